/*
 * STAND-IN for the portal's sign-in, which is not part of this code. It is not shipped in the war:
 * stubs/override-web.xml registers it for `mvn jetty:run` and the tests.
 * It puts on the session what the sign-in sets: usr_id, stfcod (staff code) and CST_ID (tenant), for a user
 * of table ta_usr: the user named by the request parameter `signin_user` (switches user), else the one already
 * on the session, else the filter's init-param `user` (or system property `signin.user`).
 */
package signin;

import common.db.DBManipulation1;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SignInStub implements Filter {
	private String defaultUser;

	public void init(FilterConfig config) {
		defaultUser = System.getProperty("signin.user", config.getInitParameter("user"));
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) req).getSession(true);
		String user = req.getParameter("signin_user");
		if (user == null && session.getAttribute("usr_id") == null)
			user = defaultUser;
		if (user != null) {
			DBManipulation1 db = null;
			try {
				db = new DBManipulation1("usr");
				ArrayList rows = db.execSQL("select c_usrid, c_stfnum, c_cstid from ta_usr where c_usrid = ?", 3, user);
				if (rows.isEmpty())
					throw new ServletException("sign-in stand-in: no user " + user);
				ArrayList row = (ArrayList) rows.get(0);
				session.setAttribute("usr_id", row.get(0));
				session.setAttribute("stfcod", row.get(1));
				session.setAttribute("CST_ID", row.get(2));
			} catch (java.sql.SQLException ex) {
				throw new ServletException(ex);
			} finally {
				if (db != null)
					db.disConnect();
			}
		}
		chain.doFilter(req, resp);
	}

	public void destroy() {
	}
}
