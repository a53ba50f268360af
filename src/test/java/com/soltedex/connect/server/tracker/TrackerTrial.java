package com.soltedex.connect.server.tracker;

import static com.soltedex.connect.server.test.Sql.count;
import static com.soltedex.connect.server.test.Sql.sql;
import static org.junit.Assert.fail;

import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.lib.crypto.LinkCryptoUtil;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.profiler.Profiler;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.TrialProcess;
import com.soltedex.connect.server.test.ServerBehindLicence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A server VM for the tests, started behind the licence check in a working directory of its own,
 * with the components as the monitor starts them: the link aliaser (as the conversation manager
 * starts it), the profiler and the tracker, whose HTTP port is a free port on loopback. A storage
 * holding one log entry counts as full (ST.FileSizeThrottle 1 KB), so the tracker's next entry
 * hands it over to the profiler's consumer.
 * <p>
 * The test side starts it once per test VM, after writing the rows that it tracks: a customer, a
 * campaign with a message and a segment, a link, and one instance per test class
 * (INSTANCE_TRACKER, INSTANCE_PROFILER, INSTANCE_STORAGE), plus INSTANCE_PUSH, whose opens only
 * push the entries before them on to the profiler. The VM secures the links it is given (as the
 * composer secures the links of a message) into links.properties, once its tracker has started,
 * with the click link of LINK for INSTANCE_PUSH as the composer writes it into a message.
 */
public class TrackerTrial
{
	/**
	 * These are the ids of the rows that writeRows deletes and rewrites on every start. Rows of
	 * other ids are left alone.
	 */
	public static final long CUSTOMER = 990001;
	public static final long CAMPAIGN = 990001;
	public static final long MESSAGE = 990001;
	public static final long SEGMENT = 990001;
	public static final long LINK = 990001;
	public static final String LINK_URL = "http://example.invalid/landing";
	/**
	 * Each test class tracks on an instance of its own, so one class's counts never include
	 * another's entries.
	 */
	public static final long INSTANCE_TRACKER = 990001;
	public static final long INSTANCE_PROFILER = 990002;
	public static final long INSTANCE_STORAGE = 990003;
	public static final long INSTANCE_PUSH = 990004;
	private static final long[] INSTANCES = { INSTANCE_TRACKER, INSTANCE_PROFILER, INSTANCE_STORAGE, INSTANCE_PUSH };

	private static Process process;
	private static File workDir;
	private static int port;
	private static Properties links;

	/**
	 * The server VM: args are the tracker's port and the plain links to secure.
	 */
	public static void main(String[] args) throws Exception
	{
		ServerBehindLicence.start();
		// Both parameters are set after the start-up steps read the system parameters and before
		// the components start. The tracker then listens on the port given, and storage counts 1
		// KB as full.
		Config.getParam("TR.HttpPort").setValue(args[0]);
		Config.getParam("ST.FileSizeThrottle").setValue("1");
		Properties secured = new Properties();
		// Keys are the plain links, so get() can look up the secured form by the plain one.
		for (int i = 1; i < args.length; i++)
			secured.setProperty(args[i], LinkCryptoUtil.secure(args[i]));
		CRMServices.startLocalServices();
		LinkAliaser.getInstance().start();
		CRMServices.startComponent(new Profiler());
		CRMServices.startComponent(new Tracker());
		MessageContext context = new MessageContext();
		context.setCustomerId(CUSTOMER);
		context.setInstanceId(INSTANCE_PUSH);
		StringBuffer composed = new StringBuffer();
		// The composed link is built after the tracker has started, as the composer would write it
		// for CUSTOMER on INSTANCE_PUSH.
		AliasedLinkCache.getInstance().aliasURL(composed, context, AliasedLinkCache.getInstance().getID(LINK_URL, 100), false, null);
		secured.setProperty("composed", composed.toString());
		// links.properties is written last; the test side treats its presence as the end of
		// start-up.
		FileOutputStream out = new FileOutputStream("links.properties");
		secured.store(out, null);
		out.close();
		System.out.println("TRACKER STARTED port=" + args[0]);
	}

	/**
	 * Writes the rows and starts the server VM, once; returns when the tracker takes connections.
	 */
	public static synchronized void start() throws Exception
	{
		// The VM starts once per test VM; later calls return at once.
		if (process != null)
			return;
		System.setProperty("connect.standalone", "true");
		writeRows();
		workDir = Files.createTempDirectory("tracker-vm").toFile();
		// The system hands out a free port, which is closed here and passed to the VM as
		// TR.HttpPort.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		List<String> args = new ArrayList<String>();
		args.add(Integer.toString(port));
		// Each instance gets its click (LINK) and its open (-3). Only these plain links can be
		// given to get() and track().
		for (long instance : INSTANCES)
		{
			args.add(link(instance, LINK));
			args.add(link(instance, -3));
		}
		// Errors are merged into output.txt, which output() reads for failure messages.
		process = new ProcessBuilder(TrialProcess.command(TrackerTrial.class.getName(), args.toArray(new String[0]))).directory(workDir).redirectErrorStream(true)
			.redirectOutput(new File(workDir, "output.txt")).start();
		// The server VM is killed when the test VM exits.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				process.destroyForcibly();
			}
		});
		// The wait is up to 120 s, polled every 500 ms. It fails at once if the VM has already
		// exited.
		long end = System.currentTimeMillis() + 120000;
		while (!isListening())
		{
			if (!process.isAlive() || System.currentTimeMillis() > end)
				fail("tracker VM did not start:\n" + output());
			Thread.sleep(500);
		}
		links = new Properties();
		FileInputStream in = new FileInputStream(new File(workDir, "links.properties"));
		links.load(in);
		in.close();
	}

	private static boolean isListening()
	{
		try
		{
			new Socket("127.0.0.1", port).close();
			// An open port alone is not enough: links.properties is written only after the tracker
			// starts, so its presence marks the end of main.
			return new File(workDir, "links.properties").exists();
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * The server VM's output so far.
	 */
	public static String output() throws Exception
	{
		return new String(Files.readAllBytes(new File(workDir, "output.txt").toPath()));
	}

	/**
	 * The plain form of a tracked link: customer.instance.event.link.
	 */
	public static String link(long instance, long linkId)
	{
		// The event field is always 0. For example, link(990004, -3) gives "990001.990004.0.-3".
		return CUSTOMER + "." + instance + ".0." + linkId;
	}

	/**
	 * The click link of LINK for INSTANCE_PUSH, as the composer writes it into a message.
	 */
	public static String composedLink()
	{
		return links.getProperty("composed");
	}

	/**
	 * The URL of the secured link at the tracker.
	 */
	public static String url(String plainLink) throws Exception
	{
		return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(links.getProperty(plainLink), "UTF-8");
	}

	/**
	 * The tracker's answer to a GET of the secured link, not followed.
	 */
	public static HttpURLConnection get(String plainLink) throws Exception
	{
		// The secured form is URL-encoded to serve as the path.
		return request("GET", URLEncoder.encode(links.getProperty(plainLink), "UTF-8"));
	}

	public static HttpURLConnection request(String method, String path) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
		c.setRequestMethod(method);
		c.setInstanceFollowRedirects(false);
		// Reading the status here sends the request now. Unlike getInputStream, it does not throw
		// on 4xx answers.
		c.getResponseCode();
		return c;
	}

	/**
	 * As get, for a link that the tracker logs: returns once the log entry is in storage (the
	 * answer goes out before the entry is written), in a storage file of its own, as the entry
	 * before it filled the last one.
	 */
	public static HttpURLConnection track(String plainLink) throws Exception
	{
		File before = newestLogFile();
		HttpURLConnection c = get(plainLink);
		// This waits up to 100 × 100 ms = 10 s for a non-empty storage file other than the one
		// before. After that it returns without failing.
		for (int i = 0; i < 100 && (newestLogFile() == null || newestLogFile().equals(before)); i++)
			Thread.sleep(100);
		return c;
	}

	/**
	 * An open of INSTANCE_PUSH: its log entry finds the storage before it full, which goes to
	 * the profiler.
	 */
	public static void pushLogs() throws Exception
	{
		track(link(INSTANCE_PUSH, -3));
	}

	/**
	 * The newest of the tracker's storage files that holds an entry, or null; the names begin
	 * with the time of creation.
	 */
	public static File newestLogFile()
	{
		File newest = null;
		// listFiles gives null while the folder does not yet exist. Empty files are skipped.
		File[] files = new File(workDir, "storage/TrackerLogsProducer").listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isFile() && files[i].length() > 0
				&& (newest == null || files[i].getName().compareTo(newest.getName()) > 0))
				newest = files[i];
		return newest;
	}

	/**
	 * Waits up to a minute for the query's count to reach min; returns the last count.
	 */
	public static long awaitCount(long min, String query, Object... params) throws Exception
	{
		// The count is polled each second for up to 60 s. The last count is returned even when it
		// is below min, so the assertion shows the real value.
		long end = System.currentTimeMillis() + 60000;
		long count = count(query, params);
		while (count < min && System.currentTimeMillis() < end)
		{
			Thread.sleep(1000);
			count = count(query, params);
		}
		return count;
	}

	private static void writeRows() throws Exception
	{
		// The ids are numbers, so they are written into the IN list as text.
		String instances = "(" + INSTANCE_TRACKER + "," + INSTANCE_PROFILER + "," + INSTANCE_STORAGE + "," + INSTANCE_PUSH + ")";
		// Rows are deleted before the rows they name: history and queue rows first, then the
		// masters, with the campaign last. This is the reverse of the inserts.
		for (String table : new String[] { "CLICK_HISTORY", "MSG_DAY_AGG", "MSG_SEG_LINK_AGG", "MSG_TRACK_SEG_AGG",
			"MSG_DEMO_SEG_AGG", "MSG_SEG_LINK_DEMO_AGG", "INSTANCE_QUEUE" })
			sql("delete from " + table + " where INSTANCE_ID in " + instances);
		for (String table : new String[] { "CUST_RECENT_STATS", "CUST_WEEK_STATS", "CUST_MONTH_STATS",
			"CUST_INTEREST_STATS", "CUSTOMER_MASTER" })
			sql("delete from " + table + " where CUSTOMER_ID = ?", CUSTOMER);
		sql("delete from LINK_MASTER where LINK_ID = ?", LINK);
		sql("delete from MESSAGE_MASTER where MESSAGE_ID = ?", MESSAGE);
		sql("delete from SEGMENT_MASTER where SEGMENT_ID = ?", SEGMENT);
		sql("delete from CAMPAIGN_MASTER where CAMPAIGN_ID = ?", CAMPAIGN);

		sql("insert into CUSTOMER_MASTER (CUSTOMER_ID, EMAIL_LOWER, ACTIVE_EMAIL_ADDRESS, COMPANY_ID, STATUS_CODE)"
			+ " values (?, 'tracked@example.invalid', 'tracked@example.invalid', 100, 1)", CUSTOMER);
		sql("insert into CAMPAIGN_MASTER (CAMPAIGN_ID, COMPANY_ID, NAME, STATUS_CODE, INSERT_DATETIME, UPDATE_DATETIME) values (?, 100, 'tracked', 1, now(), now())", CAMPAIGN);
		sql("insert into MESSAGE_MASTER (MESSAGE_ID, CAMPAIGN_ID, NAME, STATUS_CODE) values (?, ?, 'tracked', 1)", MESSAGE, CAMPAIGN);
		sql("insert into SEGMENT_MASTER (SEGMENT_ID, NAME, STATUS_CODE) values (?, 'tracked', 1)", SEGMENT);
		// Every instance uses the same message and segment.
		for (long instance : INSTANCES)
			sql("insert into INSTANCE_QUEUE (INSTANCE_ID, MESSAGE_ID, SEGMENT_ID, NAME, STATUS_CODE)"
				+ " values (?, ?, ?, 'tracked', 1)", instance, MESSAGE, SEGMENT);
		sql("insert into LINK_MASTER (LINK_ID, TRACK_LINK_CLICK_IND, PATTERN_IND, ACTUAL_URL, CLICK_VALUE,"
			+ " COMPANY_ID, NAME, STATUS_CODE) values (?, 'Y', 'N', ?, 5, 100, 'tracked', 1)",
			LINK, LINK_URL);
	}
}
