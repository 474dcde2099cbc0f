/*
 * STAND-IN for the EJB container, a host that is not part of this code. It is not shipped in the war:
 * stubs/override-web.xml registers it for `mvn jetty:run` and the tests.
 * For each context-param `ejb.<JNDI name>` = "<local home interface> <bean class>" it binds, in the JNDI that Jetty
 * provides, a home whose create() returns the local interface; each call on it is handed on to a new bean.
 */
package ejbhost;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class EjbContainerStub implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		try {
			InitialContext jndi = new InitialContext();
			for (Enumeration names = context.getInitParameterNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				if (!name.startsWith("ejb."))
					continue;
				String[] classes = context.getInitParameter(name).trim().split("\\s+");
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				Class home = loader.loadClass(classes[0]);
				Class bean = loader.loadClass(classes[1]);
				Class local = home.getMethod("create").getReturnType();
				Object localView = Proxy.newProxyInstance(loader, new Class[] { local }, (proxy, method, args) -> {
					try {
						Method target = bean.getMethod(method.getName(), method.getParameterTypes());
						return target.invoke(bean.getDeclaredConstructor().newInstance(), args);
					} catch (InvocationTargetException ex) {
						throw ex.getCause();
					}
				});
				jndi.rebind(name.substring(4), Proxy.newProxyInstance(loader, new Class[] { home },
						(proxy, method, args) -> "create".equals(method.getName()) ? localView : method.invoke(localView, args)));
			}
		} catch (Exception ex) {
			throw new IllegalStateException("EJB container stand-in: " + ex, ex);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
