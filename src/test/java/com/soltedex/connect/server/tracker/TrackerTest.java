package com.soltedex.connect.server.tracker;

import static com.soltedex.connect.server.tracker.TrackerTrial.INSTANCE_TRACKER;
import static com.soltedex.connect.server.tracker.TrackerTrial.LINK;
import static com.soltedex.connect.server.tracker.TrackerTrial.LINK_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tracker, as the monitor starts it, answers tracked links over HTTP on loopback: a click is
 * redirected to the link's URL and an open gets a one-pixel GIF, and both are logged to storage,
 * from which the profiler records them in CLICK_HISTORY. Needs the MariaDB of
 * src/main/resources/database.properties; the rows are those of TrackerTrial.
 */
public class TrackerTest
{
	/**
	 * Rows are counted per customer, instance and link. A click (LINK) and an open (-3) on
	 * INSTANCE_TRACKER therefore count apart.
	 */
	private static final String CLICK_HISTORY =
		"select count(*) from CLICK_HISTORY where CUSTOMER_ID = ? and INSTANCE_ID = ? and LINK_ID = ?";

	@BeforeClass
	public static void startTracker() throws Exception
	{
		TrackerTrial.start();
	}

	@Test
	public void clickIsRedirectedAndRecorded() throws Exception
	{
		HttpURLConnection click = TrackerTrial.track(TrackerTrial.link(INSTANCE_TRACKER, LINK));
		assertEquals(302, click.getResponseCode());
		assertEquals(LINK_URL, click.getHeaderField("Location"));
		assertNotNull("customer cookie", click.getHeaderField("Set-Cookie"));

		// The click's entry sits in a storage file that has not been handed over yet. Tracking an
		// open of INSTANCE_PUSH after it fills that file, which sends the click on to the
		// profiler.
		TrackerTrial.pushLogs();
		assertEquals(TrackerTrial.output(), 1, TrackerTrial.awaitCount(1, CLICK_HISTORY,
			TrackerTrial.CUSTOMER, INSTANCE_TRACKER, LINK));
	}

	@Test
	public void openIsAnsweredWithGifAndRecorded() throws Exception
	{
		// Link id -3 is the open used throughout these tests, answered with the GIF rather than a
		// redirect.
		HttpURLConnection open = TrackerTrial.track(TrackerTrial.link(INSTANCE_TRACKER, -3));
		assertEquals(200, open.getResponseCode());
		assertEquals("image/gif", open.getContentType());

		TrackerTrial.pushLogs();
		assertEquals(TrackerTrial.output(), 1, TrackerTrial.awaitCount(1, CLICK_HISTORY,
			TrackerTrial.CUSTOMER, INSTANCE_TRACKER, -3));
	}

	/**
	 * Under the seeded tracker settings, a click link that the composer writes into a message
	 * names this machine's tracker: the click reaches it and is redirected to the link's URL.
	 */
	@Test
	public void composedLinkReachesTheTracker() throws Exception
	{
		HttpURLConnection click = (HttpURLConnection) new URL(TrackerTrial.composedLink()).openConnection();
		// Redirects are not followed, so the 302 and its Location can be read. LINK_URL is on an
		// .invalid host, which never resolves.
		click.setInstanceFollowRedirects(false);
		assertEquals(302, click.getResponseCode());
		assertEquals(LINK_URL, click.getHeaderField("Location"));
	}

	/**
	 * The customer cookie of a click on the tracker's own port is one that a browser keeps: a
	 * domain that it names is the host clicked (an IP address, here), without the port.
	 */
	@Test
	public void clickCookieIsKeptByTheBrowser() throws Exception
	{
		HttpURLConnection click = TrackerTrial.track(TrackerTrial.link(TrackerTrial.INSTANCE_PUSH, LINK));
		boolean kept = false;
		// Index 0 is the status line, which has a null key, so the scan starts at 1. Every
		// Set-Cookie header is checked, since getHeaderField by name returns only the last one.
		for (int i = 1; click.getHeaderFieldKey(i) != null; i++)
			if (click.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie"))
				for (HttpCookie cookie : HttpCookie.parse(click.getHeaderField(i)))
					kept |= cookie.getName().equals("kc_customer")
						&& (cookie.getDomain() == null || cookie.getDomain().equals(click.getURL().getHost()));
		assertTrue(click.getResponseCode() + " " + click.getHeaderFields(), kept);
	}

	/**
	 * A link that names no known link id is neither redirected nor given a cookie.
	 */
	@Test
	public void unknownLinkGetsEmptyAnswer() throws Exception
	{
		// The plain link goes out as the path as it is, because links.properties holds no secured
		// form for link 990099.
		HttpURLConnection unknown = TrackerTrial.request("GET", TrackerTrial.link(INSTANCE_TRACKER, 990099));
		assertEquals(200, unknown.getResponseCode());
		assertEquals(0, unknown.getInputStream().readAllBytes().length);
		assertEquals(null, unknown.getHeaderField("Set-Cookie"));
	}

	/**
	 * Only the invite-a-friend and unsubscribe forms are posted; a click link is not.
	 */
	@Test
	public void postToClickLinkIsRefused() throws Exception
	{
		// This is the plain, unsecured path of the click link, sent with POST.
		assertEquals(400, TrackerTrial.request("POST", TrackerTrial.link(INSTANCE_TRACKER, LINK)).getResponseCode());
	}
}
