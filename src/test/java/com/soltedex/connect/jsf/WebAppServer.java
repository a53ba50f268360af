package com.soltedex.connect.jsf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.jetty.plus.jaas.JAASLoginService;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.rules.ExternalResource;

/**
 * The Jetty of the web tests, on a free port of loopback, and the form posts and page reads of
 * their browser.
 */
public class WebAppServer
{
	/**
	 * Set only by start; stop needs a server that was started.
	 */
	private static Server server;
	/** The url of the running server's root. */
	public static String base;

	/**
	 * The web application for a test class (its @ClassRule): started before its tests, stopped
	 * after them.
	 */
	public static ExternalResource webApp()
	{
		return new ExternalResource()
		{
			protected void before() throws Exception
			{
				startWebApp();
			}

			protected void after()
			{
				try
				{
					stop();
				}
				catch (Exception ex)
				{
					// ExternalResource.after cannot throw checked exceptions, so a failed stop is
					// rethrown unchecked.
					throw new IllegalStateException(ex);
				}
			}
		};
	}

	/**
	 * Runs the web application (src/main/webapp) as the application server does, with the FORM
	 * login through the realm of the application's login module.
	 */
	private static void startWebApp() throws Exception
	{
		System.setProperty("jndi.ds.prefix", "java:comp/env/");
		// The JAAS configuration file is named by this property, so it is set before the realm is
		// made or any login runs.
		System.setProperty("java.security.auth.login.config", new File("src/main/webapp/WEB-INF/login.conf").getAbsolutePath());
		JAASLoginService realm = new JAASLoginService("connect");
		realm.setLoginModuleName("connect");
		// the login module's role group, as web.xml names it
		realm.setRoleClassNames(new String[] { "com.soltedex.connect.auth.jboss.SimpleGroup" });
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		webApp.setOverrideDescriptor("src/main/webapp/WEB-INF/jetty-web-override.xml");
		// the compiled pages in this build's folder, not in the shared one of /tmp named after host and port
		webApp.setTempDirectory(new File("target/jetty-tmp"));
		webApp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
			new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		// The class path's classes are found in the parent first, the one of this test run.
		webApp.setParentLoaderPriority(true);
		// The classes are those of the test's class path, which the JSP compiler can only learn from
		// a URLClassLoader above the web application's loader: this one only names them, the
		// classes and resources themselves come from the test's loader.
		List<URL> classPath = new ArrayList<URL>();
		// An empty entry in the class path becomes the working folder.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			classPath.add(new File(entry).toURI().toURL());
		}
		URLClassLoader parent = new URLClassLoader(classPath.toArray(new URL[0]), WebAppServer.class.getClassLoader())
		{
			// Finding nothing here sends every resource lookup to the parent, the test's loader,
			// so no resource is found twice through the same class path.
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
		start(webApp, realm);
	}

	/**
	 * Runs the handler, with the beans, in a Jetty on a free port of loopback.
	 */
	public static void start(Handler handler, Object... beans) throws Exception
	{
		System.setProperty("connect.standalone", "true");
		server = new Server();
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; the real one is only known once the server has
		// started.
		connector.setPort(0);
		server.addConnector(connector);
		for (Object bean : beans)
		{
			server.addBean(bean);
		}
		server.setHandler(handler);
		server.start();
		// getLocalPort is read after start, when the connector is bound.
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	public static void stop() throws Exception
	{
		server.stop();
	}

	/**
	 * Posts a form as a browser does; a redirect that answers it is not followed.
	 */
	public static HttpURLConnection post(URL target, String form) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) target.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The caller reads the 302 and its Location itself, as the FORM login answers with one.
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		// Closing sends the body; the response is read by the caller.
		out.close();
		return c;
	}

	/**
	 * Posts a form that sends a file as a browser does (multipart/form-data): the fields of the
	 * url-encoded form, then the text as a CSV file of this field; a redirect that answers it is
	 * not followed.
	 */
	public static HttpURLConnection postFile(URL target, String form, String fileField, String fileName, String text) throws IOException
	{
		// The boundary must not occur in any field or in the text, or the parts would end early.
		String boundary = "b" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		// An empty form is no fields: "".split("&") would give one empty field without a value.
		for (String field : form.isEmpty() ? new String[0] : form.split("&"))
		{
			// The limit of 2 keeps a '=' in the value: "a=b=c" is name "a", value "b=c". A field
			// without '=' throws.
			String[] nameValue = field.split("=", 2);
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
				.append(URLDecoder.decode(nameValue[0], "UTF-8")).append("\"\r\n\r\n").append(URLDecoder.decode(nameValue[1], "UTF-8")).append("\r\n");
		}
		body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
			.append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: text/csv\r\n\r\n").append(text).append("\r\n--").append(boundary).append("--\r\n");
		HttpURLConnection c = (HttpURLConnection) target.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return c;
	}

	public static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read gives -1 at the end; it gives 0 only for an empty buffer, which this one never is.
		for (int n; (n = in.read(buffer)) > 0;)
		{
			bytes.write(buffer, 0, n);
		}
		in.close();
		// Always decoded as UTF-8, whatever charset the response names.
		return bytes.toString("UTF-8");
	}
}
