/*
 * Checks whether the logged-in user may open a module, using tba_modrgt grants to the user or to
 * groups that list the user. It also supplies the page, parameter name and value used to redirect
 * when the check fails.
 */
package enterbean;

import common.db.DBManipulation1;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 模块权限: 模块授予用户或权限组(tba_modrgt), 无权限时转到提示页
 */
public class RgtMod {
	/** 无权限提示页, 相对于 /servlet/<模块> */
	private static final String NORIGHT_URL = "../norights.jsp";

	/**
	 * 当前登录用户可否使用模块: 模块授予了该用户, 或授予了该用户所在的权限组
	 */
	public static boolean havPrm(HttpServletRequest request, String mod_id) throws SQLException {
		// Passing false creates no new session; with no session or no usr_id the answer is false
		// without a database call.
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("usr_id") == null)
			return false;
		String usr_id = session.getAttribute("usr_id").toString().trim();
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// A grant counts if it is made to the user directly or to a group in which the user is
			// a type 'U' member; members of subgroups are not followed.
			ArrayList al = dbManipulation.execSQL("select count(*) from tba_modrgt where c_modid = ? and (c_usrid = ?"
					+ " or c_grpnum in (select c_prmgrpnum from ta_prmgrpdtl where c_dtltype = 'U' and c_dtlnum = ?))", 1, mod_id, usr_id, usr_id);
			// count(*) comes back as a string, hence the parse.
			return Integer.parseInt((String) ((ArrayList) al.get(0)).get(0)) > 0;
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/** 无权限时转到的页面 */
	public static String getToUrl(String mod_id) {
		// Every module gets the same page; mod_id is not used.
		return NORIGHT_URL;
	}

	/** 转到页面时带的参数名 */
	public static String getSesNam(String mod_id) {
		return "mod_id";
	}

	/** 转到页面时带的参数值: 模块 */
	public static String getSesVal(String mod_id) {
		return mod_id;
	}
}
