package com.soltedex.connect.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.jetty.plus.jaas.JAASLoginService;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the web application (src/main/webapp) in Jetty on loopback, as the application server
 * does: JSP pages, JSF pages, the FORM login through the realm of the application's login module,
 * and the error page. Needs the seeded database of database.properties (MariaDB on loopback), and
 * the crypto settings the database was seeded with (system property connect.crypto.config).
 */
public class WebAppTest
{
	/** The user that the seeding makes, with its first password. */
	private static final String LOGIN = "administrator";
	private static final String PASSWORD = "CHANGE_ME";

	private static Server server;
	static String base;

	@BeforeClass
	public static void startServer() throws Exception
	{
		System.setProperty("connect.standalone", "true");
		System.setProperty("jndi.ds.prefix", "java:comp/env/");
		System.setProperty("java.security.auth.login.config", new File("src/main/webapp/WEB-INF/login.conf").getAbsolutePath());
		server = new Server();
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		JAASLoginService realm = new JAASLoginService("connect");
		realm.setLoginModuleName("connect");
		// the login module's role group, as web.xml names it
		realm.setRoleClassNames(new String[] { "com.soltedex.connect.auth.jboss.SimpleGroup" });
		server.addBean(realm);
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		webApp.setOverrideDescriptor("src/main/webapp/WEB-INF/jetty-web-override.xml");
		webApp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
			new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		webApp.setParentLoaderPriority(true);
		// The classes are those of the test's class path, which the JSP compiler can only learn from
		// a URLClassLoader above the web application's loader: this one only names them, the
		// classes and resources themselves come from the test's loader.
		List<URL> classPath = new ArrayList<URL>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			classPath.add(new File(entry).toURI().toURL());
		}
		URLClassLoader parent = new URLClassLoader(classPath.toArray(new URL[0]), WebAppTest.class.getClassLoader())
		{
			public URL findResource(String name)
			{
				return null;
			}

			public Enumeration<URL> findResources(String name)
			{
				return Collections.emptyEnumeration();
			}
		};
		webApp.setClassLoader(new WebAppClassLoader(parent, webApp));
		server.setHandler(webApp);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	@Before
	public void newBrowser()
	{
		CookieHandler.setDefault(new CookieManager());
	}

	@Test
	public void homeAsksForLogin() throws IOException
	{
		String page = get("/");
		assertTrue(page, page.contains("j_security_check"));
	}

	@Test
	public void loginReachesHomePageOfUser() throws IOException
	{
		get("/connect/home.jsp");
		String page = post("/connect/j_security_check", "j_username=" + LOGIN + "&j_password=" + URLEncoder.encode(PASSWORD, "UTF-8"));
		assertTrue(page, page.contains("Welcome, " + LOGIN + "!"));
		// the menu tree of HomePage, and the dashboard pane
		assertTrue(page, page.contains("Campaigns"));
		assertTrue(page, page.contains("Dashboard"));
	}

	@Test
	public void wrongPasswordShowsLoginAgain() throws IOException
	{
		get("/connect/home.jsp");
		String page = post("/connect/j_security_check", "j_username=" + LOGIN + "&j_password=wrong");
		assertTrue(page, page.contains("The login name or the password is wrong."));
	}

	@Test
	public void unknownPageGivesErrorPage() throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/nosuch.jsp").openConnection();
		assertEquals(404, c.getResponseCode());
		String page = read(c.getErrorStream());
		assertTrue(page, page.contains("The page /nosuch.jsp does not exist."));
	}

	private static String get(String path) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		assertEquals(200, c.getResponseCode());
		return read(c.getInputStream());
	}

	/**
	 * Posts a form; the redirects that answer it are followed.
	 */
	private static String post(String path, String form) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		assertEquals(302, c.getResponseCode());
		return get(new URL(c.getHeaderField("Location")).getFile());
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
		{
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
