/*
 * Starts the web application in an embedded Jetty for the tests and lets each test act as a
 * browser against it. base() starts the server once and returns its root URL. Browser builds every
 * request on that URL, keeps one session in its cookie store and keeps the last response for
 * status and header checks.
 */
package web;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The program as `mvn jetty:run` joins it, for the tests: Jetty on a free port of localhost, serving
 * src/main/webapp with its web.xml, its JSPs and the stand-ins of stubs/override-web.xml.
 */
public class WebApp {
	private static String base;

	/**
	 * Synchronized so that tests running in parallel start a single server. Nothing here stops it,
	 * so every later call reuses it.
	 */
	public static synchronized String base() throws Exception {
		if (base == null) {
			// Port 0 lets the system pick a free port, which is read back from the connector once
			// the server has started.
			Server server = new Server(new java.net.InetSocketAddress("localhost", 0));
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			context.setOverrideDescriptor("stubs/override-web.xml");
			// Classes on the test classpath take precedence over the webapp's own, so the app and
			// the tests share one set of database and bean classes.
			context.setParentLoaderPriority(true);
			// The Env and Plus configurations give the app a JNDI context, and
			// AnnotationConfiguration scans for annotated servlets and listeners.
			context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
					new MetaInfConfiguration(), new FragmentConfiguration(), new EnvConfiguration(), new PlusConfiguration(),
					new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
			server.setHandler(context);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	/** One user's browser: keeps its session cookie, follows no redirect. */
	public static class Browser {
		/**
		 * The standard client follows no redirects unless told to, so 3xx answers reach the tests
		 * unchanged.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		public HttpResponse<String> last;

		/** Signs in as the given user of ta_usr (through the sign-in stand-in). */
		public Browser(String user) throws Exception {
			get("/index.html?signin_user=" + user);
		}

		public String get(String path) throws Exception {
			return send(HttpRequest.newBuilder(URI.create(base() + path)).GET());
		}

		/** Posts a form: name, value, name, value, ... */
		public String post(String path, String... form) throws Exception {
			StringBuilder body = new StringBuilder();
			// Pairs are joined with & and each part is URL-encoded, so "a", "1", "b", "x y" gives
			// a=1&b=x+y. An odd count fails with ArrayIndexOutOfBoundsException on the last name.
			for (int i = 0; i < form.length; i += 2)
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
			return send(HttpRequest.newBuilder(URI.create(base() + path))
					.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)));
		}

		private String send(HttpRequest.Builder request) throws Exception {
			last = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
			return last.body();
		}
	}
}
