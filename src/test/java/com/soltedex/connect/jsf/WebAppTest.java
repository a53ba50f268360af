package com.soltedex.connect.jsf;

import static com.soltedex.connect.jsf.WebAppServer.base;
import static com.soltedex.connect.jsf.WebAppServer.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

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
	/**
	 * Must match the password the seeding gave this user.
	 */
	private static final String PASSWORD = "CHANGE_ME";

	@ClassRule
	public static final ExternalResource SERVER = WebAppServer.webApp();

	@Before
	public void newBrowser()
	{
		// HttpURLConnection keeps its cookies in the default handler; a new one per test starts
		// each without a session, as a new browser.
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
		// The get before makes the session and the protected request that the login then redirects
		// back to.
		String page = post("/connect/j_security_check", "j_username=" + LOGIN + "&j_password=" + URLEncoder.encode(PASSWORD, "UTF-8"));
		assertTrue(page, page.contains("Welcome, " + LOGIN + "!"));
		// the menu tree of HomePage, and the dashboard pane
		assertTrue(page, page.contains("Campaigns"));
		assertTrue(page, page.contains("Dashboard"));
	}

	@Test
	public void loginAtTheJsfHomeFindsItsUser() throws IOException
	{
		get("/connect/home.seam");
		String page = post("/connect/j_security_check", "j_username=" + LOGIN + "&j_password=" + URLEncoder.encode(PASSWORD, "UTF-8"));
		// the dashboard pane reads the runtime's user, which no JSP page of this session has set
		assertTrue(page, page.contains("Welcome, " + LOGIN + "!"));
		assertFalse(page, page.contains("An Error Occurred"));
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
		// For a 404 getInputStream throws; the page body is read from the error stream.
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
		HttpURLConnection c = WebAppServer.post(new URL(base + path), form);
		// The Location may be absolute; only its path and query are kept and joined to base.
		assertEquals(302, c.getResponseCode());
		return get(new URL(c.getHeaderField("Location")).getFile());
	}
}
