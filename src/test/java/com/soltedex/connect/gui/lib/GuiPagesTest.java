package com.soltedex.connect.gui.lib;

import static com.soltedex.connect.jsf.WebAppServer.base;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.jsf.WebAppServer;
import com.soltedex.connect.server.test.Sql;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The pages of the servlet/JSP GUI in the web application, run in Jetty as in
 * com.soltedex.connect.jsf.WebAppTest: a browser logs in, and clicks its way through the pages as
 * their script does (fireKCEvent posts the page's form to the section's controller with the event
 * and its parameters). Needs the seeded database of database.properties (MariaDB on loopback), and
 * the crypto settings the database was seeded with (system property connect.crypto.config).
 */
public class GuiPagesTest
{
	private static final String LOGIN = "administrator";
	private static final String PASSWORD = "CHANGE_ME";

	private static final Pattern HIDDEN = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">");
	private static final Pattern ACTION = Pattern.compile("<form name=\"mainForm\" method=\"post\" action=\"([^\"]*)\"");
	private static final Pattern QUESTION = Pattern.compile("confirm\\(('[^)]*')\\)");

	/** The page the browser shows, and where it came from. */
	private String page;
	private URL url;

	@ClassRule
	public static final ExternalResource SERVER = WebAppServer.webApp();

	/** Logs in through the login form; the GUI's entry (home.jsp) then keeps the user in the session. */
	@Before
	public void logIn() throws IOException
	{
		CookieHandler.setDefault(new CookieManager());
		new URL(base + "/connect/home.jsp").openConnection().getInputStream().close();
		HttpURLConnection c = WebAppServer.post(new URL(base + "/connect/j_security_check"),
			"j_username=" + LOGIN + "&j_password=" + URLEncoder.encode(PASSWORD, "UTF-8"));
		assertEquals(302, c.getResponseCode());
		c = (HttpURLConnection) new URL(base + "/connect/home.jsp").openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
	}

	@Test
	public void adminListShowsSeededAttributes() throws IOException
	{
		get("/connect/admin2/admin.jsp");
		assertTrue(page, page.contains("<h1>Administration</h1>"));
		click("Attributes");
		assertTrue(page, page.contains("<h1>Customer attributes</h1>"));
		assertTrue(page, page.contains(">Email Address</a>"));
	}

	@Test
	public void adminGroupIsMadeThenDeletedAfterTheQuestion() throws IOException
	{
		String name = "Group " + System.nanoTime();
		get("/connect/admin2/admin.jsp");
		click("Groups");
		click("New");
		assertTrue(page, page.contains("<h1>Group</h1>"));
		click("OK", "name", name);
		assertTrue(page, page.contains("<h1>Groups</h1>"));
		int row = rowOf(name);
		fire("com.soltedex.connect.gui.lib.ListDeleteEvent", "" + row, "null");
		assertNotNull(page, question());
		answer(true);
		assertFalse(page, page.contains(name));
	}

	@Test
	public void campaignIsMadeFromItsDefinitionForm() throws IOException
	{
		String name = "Campaign " + System.nanoTime();
		get("/connect/camp/campaign.jsp");
		assertTrue(page, page.contains("<h1>Campaigns</h1>"));
		click("New");
		String department = firstOption("department_id");
		click("Next", "name", name, "objective", "made by a test", "type", "1", "department_id", department, "language", "1", "priority_code", "1");
		assertTrue(page, page.contains("<h1>Target of campaign " + name + "</h1>"));
		click("Campaigns");
		click("Search", "campaignsearchvalue", name, "statusFilter", "0", "timeFilter", "0");
		assertTrue(page, page.contains(">" + name + "</a>"));
	}

	@Test
	public void campaignIsNotMadeUnderTheNameOfTheFirstCampaign() throws Exception
	{
		get("/connect/camp/campaign.jsp");
		click("New");
		String department = firstOption("department_id");
		click("Next", "name", "Campaign " + System.nanoTime(), "type", "1", "department_id", department, "language", "1", "priority_code", "1");
		String first = (String) Sql.value("select name from campaign_master where company_id = (select company_id from user_master where user_login = ?) order by campaign_id", LOGIN);
		click("Campaigns");
		click("New");
		click("Next", "name", first, "type", "1", "department_id", department, "language", "1", "priority_code", "1");
		assertTrue(page, page.contains("alert('A campaign named " + first + " already exists."));
	}

	/** A new campaign whose save failed keeps the department chosen when its page is shown again with its type. */
	@Test
	public void unsavedCampaignKeepsItsDepartmentWhenShownAgain() throws Exception
	{
		long department = ((Number) Sql.value("select max(department_id) + 1 from department_master")).longValue();
		Sql.sql("insert into department_master (department_id, company_id, name, status_code) values (?, 100, ?, 1)", department, "Department " + department);
		Sql.sql("insert into department_detail (department_id, user_id) select ?, user_id from user_master where user_login = ?", department, LOGIN);
		try
		{
			String name = "Campaign " + System.nanoTime();
			get("/connect/camp/campaign.jsp");
			click("New");
			click("Next", "name", name, "type", "1", "department_id", firstOption("department_id"), "language", "1", "priority_code", "1");
			click("Campaigns");
			click("New");
			String[] form = { "name", name, "objective", "kept", "type", "1", "department_id", "" + department, "language", "1", "priority_code", "1" };
			click("Next", form);
			assertTrue(page, page.contains("alert('A campaign named " + name + " already exists."));
			fire(UIEvent.class.getName(), "null", "null", form);
			assertTrue(page, page.contains("<option selected value=\"" + department + "\">"));
		}
		finally
		{
			Sql.sql("delete from department_detail where department_id = ?", department);
			Sql.sql("delete from department_master where department_id = ?", department);
		}
	}

	@Test
	public void conversationMadeForACampaignLeadsBackToIt() throws IOException
	{
		String name = campaignWithConversation("Campaign ");
		assertTrue(url.toString(), url.getPath().endsWith("/connect/camp/campaign.jsp"));
		assertTrue(page, page.contains("<h1>Target of campaign " + name + "</h1>"));
		assertTrue(page, page.contains("Conversation of " + name));
	}

	/** A new conversation named as the first conversation of the company is refused, not saved again. */
	@Test
	public void conversationNamedAsTheFirstOneIsRefused() throws Exception
	{
		get("/connect/cust/customers.jsp");
		click("Conversations");
		click("New");
		click("OK", "name", "Conversation " + System.nanoTime(), "description", "", "department", firstOption("department"));
		assertTrue(page, page.contains("<h1>Conversations</h1>"));
		Object name = Sql.value("select name from conversation_master where company_id = 100 order by conversation_id");
		click("New");
		click("OK", "name", (String) name, "description", "", "department", firstOption("department"));
		assertTrue(page, page.contains("alert("));
		assertEquals(1, Sql.count("select count(*) from conversation_master where name = ?", name));
	}

	@Test
	public void viewAskedForDirectlyGoesThroughItsController() throws IOException
	{
		get("/connect/admin2/senderList.jsp");
		assertTrue(url.toString(), url.getPath().endsWith("/connect/admin2/admin.jsp"));
		assertTrue(page, page.contains("<h1>Senders</h1>"));
	}

	@Test
	public void customerBrowserAlertsWhenNoCustomerIsFound() throws IOException
	{
		get("/connect/cust/customers.jsp");
		click("Customer browser");
		click("Search", "searchtype", "17", "searchvalue", "nobody-" + System.nanoTime() + "@nowhere.example", "conversation", "0");
		assertTrue(page, page.contains("<h1>Customer browser</h1>"));
		assertTrue(page, page.contains("alert("));
	}

	@Test
	public void systemReportIsMadeUnderTheNameTyped() throws IOException
	{
		String name = "Report " + System.nanoTime();
		get("/connect/sysRep/reports.jsp");
		click("New report");
		assertTrue(page, page.contains("<input type=\"text\" size=\"50\" name=\"report\" value=\"\">"));
		click("OK", "report", name);
		assertTrue(page, page.contains("<h1>System reports</h1>"));
		assertTrue(page, page.contains(">" + name + "</option>"));
	}

	/** A customer made in the customer browser starts active, with no birth date chosen. */
	@Test
	public void newCustomerIsActiveWithoutBirthDate() throws IOException
	{
		String email = "new-" + System.nanoTime() + "@nowhere.example";
		get("/connect/cust/customers.jsp");
		click("Customer browser");
		click("New customer");
		assertTrue(page, page.contains("<option selected value=\"12\"></option>"));
		assertTrue(page, page.contains("<input type=\"checkbox\" name=\"status\" value=\"1\" CHECKED>"));
		click("OK", "emailAddress", email, "month", "12", "day", "32", "year", "", "status", "1");
		assertTrue(page, page.contains("<h1>Customer browser</h1>"));
		assertFalse(page, page.contains("alert("));
	}

	@Test
	public void audienceFilterByRecencyIsOffered() throws IOException
	{
		String name = "Audience " + System.nanoTime();
		get("/connect/cust/customers.jsp");
		click("Audiences");
		click("New");
		click("New filter", "name", name);
		answer(true, "name", name);
		click("Next", "type", "2");
		assertTrue(page, page.contains("<h1>Filter</h1>"));
	}

	@Test
	public void monitorPagesOfOtherSectionsAreReachedFromTheAdministration() throws IOException
	{
		get("/connect/admin2/admin.jsp");
		click("Real time");
		assertTrue(url.toString(), url.getPath().endsWith("/connect/realtime/realtime.jsp"));
		assertTrue(page, page.contains("<h1>Real time monitor</h1>"));
		get("/connect/admin2/admin.jsp");
		click("Deployments");
		assertTrue(url.toString(), url.getPath().endsWith("/connect/deploy/deployment.jsp"));
		assertTrue(page, page.contains("<h1>Deployments</h1>"));
	}

	@Test
	public void systemReportIsOpenedForChange() throws IOException
	{
		get("/connect/sysRep/reports.jsp");
		click("Change the report");
		assertTrue(page, page.contains("<h1>System report</h1>"));
	}

	/**
	 * An automated main message (one trial wins) is rolled out through the schedule page of
	 * automated messages, which leads on to the approval.
	 */
	@Test
	public void automatedMessageRollOutIsScheduled() throws IOException
	{
		newTrialMessage();
		click("New content");
		click("OK", "name", "Content", "param", "1", "subject", "Hello", "text", base + "/connect/login.jsp");
		Matcher content = Pattern.compile("<input type=\"radio\" name=\"(\\w+)\" value=\"(\\d+)\"").matcher(page);
		assertTrue(page, content.find());
		click("Campaign", content.group(1), content.group(2));
		click("New message");
		fire("com.soltedex.connect.gui.lib.UIEvent", "null", "null", "name", "Automated", "type", "4");
		click("Next", "name", "Automated", "type", "4");
		click("Next", "winner_criteria", "1", "logical_oper", "1");
		click("Campaign");
		click("Roll out the chosen messages", "index", "1");
		click("Schedule the chosen messages", "index", "0");
		assertTrue(page, page.contains("<h1>Roll out: schedule of automated messages</h1>"));
		assertTrue(page, page.contains("<li>Automated</li>"));
		click("Next");
		assertTrue(page, page.contains("<h1>Roll out: approval</h1>"));
	}

	/**
	 * An attachment refused for its position stays in the fields of the content page as typed.
	 */
	@Test
	public void refusedAttachmentKeepsItsFields() throws IOException
	{
		newTrialMessage();
		click("New content");
		click("Add", "name", "Content", "param", "1", "subject", "Hello", "text", base + "/connect/login.jsp", "attachmentName", "Terms", "attachmentUrl", base + "/terms.txt", "attachmentPosition", "");
		assertTrue(page, page.contains("alert("));
		assertTrue(page, page.contains("<input type=\"text\" name=\"attachmentName\" value=\"Terms\">"));
	}

	/**
	 * A content's parameter is saved by the OK of its page, the drop-down of the parameter list
	 * leads to the page of the chosen type, and the send modes of a content are offered.
	 */
	@Test
	public void contentParametersAreMadeOfTheChosenType() throws IOException
	{
		newTrialMessage();
		click("New content");
		assertTrue(page, page.contains(">Mail farm</option>"));
		click("Parameters", "name", "Content", "param", "1", "subject", "Hello", "text", base + "/connect/login.jsp");
		click("New");
		click("OK", "name", "first", "attribute", "0");
		assertTrue(page, page.contains(">first</a>"));
		fire("com.soltedex.connect.gui.lib.UIEvent", "1", "null", "type", "3");
		click("New");
		assertTrue(page, page.contains("<h1>Parameter: frequency</h1>"));
	}

	/**
	 * Date attributes, free and bounded, that a customer has no value for are shown empty in the
	 * customer browser, and a value is stored by OK with no question first.
	 */
	@Test
	public void customerAttributesShowDatesWithoutValue() throws IOException
	{
		String name = "Date " + System.nanoTime();
		get("/connect/admin2/admin.jsp");
		click("Attributes");
		click("New");
		click("OK", "name", name, "attributeType", "1", "select", "93", "bounded", "2", "selectType", "1");
		click("New");
		click("OK", "name", name + " bounded", "attributeType", "1", "select", "93", "bounded", "1", "valu1e", "01/01/2020", "selectType", "1");
		click("Attributes", profile(newCustomerOpened()));
		assertTrue(page, page.contains(">" + name + "</a></td><td></td>"));
		assertTrue(page, page.contains(">" + name + " bounded</a></td><td></td>"));
		click(name);
		click("OK", "value", "03/04/2021");
		assertEquals(page, null, question());
		assertTrue(page, page.contains(">" + name + "</a></td><td>03/04/2021</td>"));
	}

	@Test
	public void segmentNameTypedIsKeptByItsSegment() throws IOException
	{
		String name = newSegmentation();
		click(name);
		assertTrue(page, page.contains("<input type=\"text\" name=\"segName\" value=\"Gold\">"));
	}

	/** A segmentation of equal sizes takes a name for each of its segments, the last one too. */
	@Test
	public void equalSegmentsAreNamedEach() throws IOException
	{
		get("/connect/cust/customers.jsp");
		click("Segmentations");
		click("New", "type", "2");
		assertTrue(page, page.contains("<input type=\"text\" name=\"segName\" value=\"2/2\">"));
	}

	/** The customers of a campaign's audience, exported from its target page. */
	@Test
	public void campaignAudienceIsExported() throws IOException
	{
		String name = campaignWithConversation("Audience ");
		click("Summary");
		String email = newCustomerOpened();
		click("Subscriptions", profile(email));
		Matcher conversation = Pattern.compile("name=\"index\" value=\"(\\d+)\"></td><td>" + Pattern.quote("Conversation of " + name) + "<").matcher(page);
		assertTrue(page, conversation.find());
		click("Save", "index", conversation.group(1));
		get("/connect/camp/campaign.jsp");
		click("Target");
		Matcher audience = Pattern.compile("ExportCustomerListEvent','exportDefine.jsp','([^']*camp=\\d+)'").matcher(page);
		assertTrue(page, audience.find());
		fire("com.soltedex.connect.gui.lib.ExportCustomerListEvent", "exportDefine.jsp", unescapeJs(audience.group(1)));
		click("Make the file", "xml", "html");
		Matcher file = Pattern.compile("<a href=\"(exportCustomers.jsp\\?[^\"]*)\">Download the file</a>").matcher(page);
		assertTrue(page, file.find());
		read(new URL(url, file.group(1)));
		assertTrue(page, page.contains(email));
	}

	@Test
	public void campaignIsDownloadedAsXmlFromTheList() throws IOException
	{
		String name = campaignWithConversation("Download ");
		click("Summary");
		click("Campaigns");
		click("Search", "campaignsearchvalue", name, "statusFilter", "0", "timeFilter", "0");
		click("Export");
		assertTrue(url.toString(), url.getPath().endsWith("/connect/common/download"));
		assertTrue(page, page.contains("<Campaign ") && page.contains(" name=\"" + name + "\""));
	}

	/**
	 * The launch of a main message sent to all segments of its campaign's segmentation, at the start
	 * typed on the schedule page after roll out now was unchecked on an earlier visit, is approved
	 * once its customers are counted.
	 */
	@Test
	public void launchOfAMessageToAllSegmentsIsApproved() throws IOException, InterruptedException
	{
		String segmentation = newSegmentation();
		get("/connect/admin2/admin.jsp");
		click("Senders");
		click("New");
		click("OK", "name", "Sender", "department", firstOption("department"));
		campaignWithConversation("Trials ");
		fire("com.soltedex.connect.gui.lib.UpdateAndGoEvent", "campaignTargetSegmentList.jsp", "null");
		Matcher model = Pattern.compile("name=\"index\" value=\"(\\d+)\"></td><td>" + Pattern.quote(segmentation) + "<").matcher(page);
		assertTrue(page, model.find());
		click("OK", "index", model.group(1));
		click("Summary");
		click("New message");
		click("Next", "name", "Main", "type", "2", "segment", "1");
		click("New content");
		click("OK", "name", "Content", "param", "1", "subject", "Hello", "sender", firstOption("sender"), "text", base + "/connect/connect.css");
		Matcher content = Pattern.compile("<input type=\"radio\" name=\"(\\w+)\" value=\"(\\d+)\"").matcher(page);
		assertTrue(page, content.find());
		click("Links", content.group(1), content.group(2));
		fire("com.soltedex.connect.gui.lib.UIEvent", "-1", "3");
		click("Campaign");
		click("Roll out the chosen messages", "index", "0");
		click("Schedule the chosen messages", "index", "0");
		fire("com.soltedex.connect.gui.lib.UIEvent", "999", "null");
		click("Previous");
		click("Schedule the chosen messages", "index", "0");
		String year = "" + (Calendar.getInstance().get(Calendar.YEAR) + 2);
		click("Next", "month1", "4", "day1", "10", "year1", year, "hour1", "9", "minute1", "0", "ampm1", "0", "frequency_type", "once");
		assertTrue(page, page.contains("<td>May 10, " + year));
		click("Customers");
		click("Count the customers of the chosen messages", "index", "1");
		for (int i = 0; i < 50 && !page.contains("<td>Main</td><td>0 (counted"); i++)
		{
			Thread.sleep(200);
			click("Customers");
		}
		click("Approval");
		click("Approve", "index", "0", "content_type", "aContent");
		click("Approve", "index", "0", "launch_type", "aLaunch");
		assertTrue(page, page.contains("<tr><td>Main</td><td>administrator</td><td>administrator</td></tr>"));
	}

	@Test
	public void systemReportColumnFieldsAreNamed() throws IOException
	{
		get("/connect/sysRep/reports.jsp");
		click("Change the report");
		assertTrue(page, page.contains("<input type=\"text\" size=\"50\" name=\"name\">"));
		assertTrue(page, page.contains("<input type=\"checkbox\" name=\"enabled\" >"));
	}

	/** Makes a customer in the customer browser and opens its profile; gives its e-mail address. */
	private String newCustomerOpened() throws IOException
	{
		String email = "new-" + System.nanoTime() + "@nowhere.example";
		get("/connect/cust/customers.jsp");
		click("Section home");
		click("Customer browser");
		click("New customer");
		click("OK", profile(email));
		click("Search", "searchtype", "17", "searchvalue", email, "conversation", "0");
		fire("com.soltedex.connect.gui.lib.ListSelectAndGoEvent", "0", "cbProfile.jsp");
		return email;
	}

	/** The fields of a customer's profile page: active, with this e-mail address and no birth date. */
	private static String[] profile(String email)
	{
		return new String[] { "emailAddress", email, "month", "12", "day", "32", "year", "", "status", "1" };
	}

	/** Makes a segmentation by filters whose one segment is named Gold; gives its name, in the list shown. */
	private String newSegmentation() throws IOException
	{
		String name = "Segmentation " + System.nanoTime();
		get("/connect/cust/customers.jsp");
		click("Segmentations");
		click("New", "type", "1");
		click("OK", "name", name, "department", firstOption("department"), "segName", "Gold");
		return name;
	}

	/** The wireless domains of a file are stored, and the page lists them. */
	@Test
	public void wirelessDomainsOfAFileAreImported() throws IOException
	{
		String domain = System.nanoTime() + ".example";
		HttpServer files = serve("/domains.xml", "<domains><domainName name=\"sms." + domain + "\"/><domainName name=\"mms." + domain + "\"/></domains>");
		try
		{
			get("/connect/admin2/admin.jsp");
			click("Wireless domains");
			click("Import");
			click("Import", "name", "http://127.0.0.1:" + files.getAddress().getPort() + "/domains.xml");
			assertTrue(page, page.contains("<li>sms." + domain + "</li><li>mms." + domain + "</li>"));
		}
		finally
		{
			files.stop(0);
		}
	}

	/** A TLV value saved for an SMPP server is shown when the server is opened again. */
	@Test
	public void smppServerTlvValueIsShownAgain() throws IOException
	{
		String tlv = "TLV " + System.nanoTime();
		String server = "SMSC " + System.nanoTime();
		get("/connect/admin2/admin.jsp");
		click("SMPP TLVs");
		click("New");
		click("OK", "tlvId", "" + System.nanoTime() % 1000000000, "tlvName", tlv, "tlvType", "0", "tlvDesc", "");
		get("/connect/admin2/admin.jsp");
		click("SMPP servers");
		click("New");
		click("TLV values", "name", server, "hostName", "127.0.0.1", "serverPort", "2775", "userLogin", "smsc", "version", "1", "numMsgsPerSec", "1", "numOfConn", "1");
		click(tlv);
		click("OK", "value", "1");
		click("Save");
		click(server);
		click("TLV values");
		assertTrue(page, page.contains(">" + tlv + "</a></td><td>Empty</td><td>true</td>"));
	}

	/** The page sends its message to the destination through the provider the factory names. */
	@Test
	public void jmsDestinationSendsItsMessage() throws IOException
	{
		String broker = "vm://gui" + System.nanoTime() + "?broker.persistent=false";
		get("/connect/admin2/admin.jsp");
		click("JMS connection factories");
		click("New");
		click("OK", "name", "ConnectionFactory", "jndiUrl", broker, "jndiContext", "org.apache.activemq.jndi.ActiveMQInitialContextFactory", "deploymentName", "0");
		Matcher row = Pattern.compile("ListSelectAndGoEvent','(\\d+)','jmsConnectionFactoryDefine.jsp'\\)\">ConnectionFactory</a></td><td>" + Pattern.quote(broker)).matcher(page);
		assertTrue(page, row.find());
		fire("com.soltedex.connect.gui.lib.ListSelectAndGoEvent", row.group(1), "jmsDestinationDefine.jsp");
		click("OK", "iName", "dynamicQueues/kc.gui", "iUsername", "", "iPassword", "", "oName", "", "oUsername", "", "oPassword", "");
		fire("com.soltedex.connect.gui.lib.SublistSelectAndGoEvent", row.group(1), "0", "eventP3", "jmsDestinationSend.jsp");
		click("Send", "iUsername", "", "iPassword", "", "kcxml", "<event/>");
		assertTrue(page, page.contains("alert('The message has been sent.')"));
	}

	/** The purge managers are listed, and each leads to its schedules. */
	@Test
	public void purgeManagerSchedulesAreReached() throws IOException
	{
		get("/connect/admin2/admin.jsp");
		click("Purge managers");
		click("Counter history");
		assertTrue(page, page.contains("<h1>Schedules of purge manager Counter history</h1>"));
	}

	/** A link that the check found not valid, once accepted, shows as unverifiable and is not offered again. */
	@Test
	public void acceptedLinkIsUnverifiable() throws IOException
	{
		HttpServer files = serve("/offer.html", "<a href=\"" + base + "/connect/no-such-page.html\">Offer</a>");
		String name;
		try
		{
			name = campaignWithConversation("Links ");
			click("Summary");
			click("New message");
			click("Next", "name", "Trial", "type", "1");
			click("New content");
			click("OK", "name", "Content", "param", "1", "subject", "Hello", "text", "http://127.0.0.1:" + files.getAddress().getPort() + "/offer.html");
			click("Campaign", "index", "0");
			click("Trial");
			click("Links");
		}
		finally
		{
			files.stop(0);
		}
		get("/connect/admin2/admin.jsp");
		click("Links");
		Matcher campaign = Pattern.compile("value=\"(\\d+)\"></td><td>" + Pattern.quote(name) + "<").matcher(page);
		assertTrue(page, campaign.find());
		click("Next", "index", campaign.group(1));
		click("Next", "index", "0");
		assertTrue(page, page.contains("<td>Not valid</td>"));
		click("Accept");
		assertTrue(page, page.contains("<td>Unverifiable</td><td></td>"));
	}

	/** The links of a message's bodies show their check, and an accepted one shows as unverifiable and is not offered again. */
	@Test
	public void acceptedMessageLinkIsUnverifiable() throws IOException
	{
		HttpServer files = serve("/offer.html", "<a href=\"" + base + "/connect/login.jsp\">Login</a> <a href=\"http://127.0.0.1:9/offer.html\">Offer</a>");
		try
		{
			newTrialMessage();
			click("New content");
			String content = "http://127.0.0.1:" + files.getAddress().getPort() + "/offer.html";
			click("OK", "name", "Content", "param", "1", "subject", "Hello", "text", content, "html", content);
			click("Campaign", "index", "0");
			click("Trial");
			click("Links");
			click("Check all");
		}
		finally
		{
			files.stop(0);
		}
		assertTrue(page, page.contains("<td>http://127.0.0.1:9/offer.html</td><td>Not valid</td>"));
		click("Accept");
		click("Accept");
		assertEquals(page, 3, page.split(Pattern.quote("<td>" + base + "/connect/login.jsp</td><td>Valid</td><td></td>")).length);
		assertEquals(page, 3, page.split(Pattern.quote("<td>http://127.0.0.1:9/offer.html</td><td>Unverifiable</td><td></td>")).length);
	}

	/** The links of a message page that includes itself are shown: the page is included once. */
	@Test
	public void linksOfPageIncludingItselfAreShown() throws IOException
	{
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String content = "http://127.0.0.1:" + files.getAddress().getPort() + "/offer.html";
		files.createContext("/offer.html", exchange -> {
			byte[] body = ("<a href=\"" + base + "/connect/login.jsp\">Login</a> <%includeUrl(" + content + ")%>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		files.start();
		try
		{
			newTrialMessage();
			click("New content");
			click("OK", "name", "Content", "param", "1", "subject", "Hello", "text", content, "html", content);
			click("Campaign", "index", "0");
			click("Trial");
			click("Links");
		}
		finally
		{
			files.stop(0);
		}
		assertTrue(page, page.contains("<td>" + base + "/connect/login.jsp</td>"));
	}

	/** Serves the text at this path of a server on loopback, until the server is stopped. */
	private static HttpServer serve(String path, String text) throws IOException
	{
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext(path, exchange -> {
			byte[] body = text.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		files.start();
		return files;
	}

	/**
	 * Two customer imports (importCustomers.jsp, the upload servlet) in one web app keep all their
	 * rows, and a save made after them is stored: an import gives its transaction manager back once.
	 */
	@Test
	public void twoImportsKeepTheirRowsAndASaveAfterThemIsStored() throws Exception
	{
		String run = "-" + System.nanoTime() + "@nowhere.example";
		Object conversation = Sql.value("select conversation_id from conversation_master where name = ?",
			"Conversation of " + campaignWithConversation("Imports "));
		for (int i = 0; i < 2; i++)
		{
			upload(new URL(base + "/connect/common/upload?conversationId=" + conversation), "customers.csv",
				"ACTIVE_EMAIL_ADDRESS,LAST_NAME\n" + i + "a" + run + ",A\n" + i + "b" + run + ",B\n");
			post(new URL(url, "upload"), "selectedConversation=" + conversation + "&selectedDepartment="
				+ firstOption("selectedDepartment") + "&linesToSkip=1&Columns=1&Columns=3");
			assertTrue(page, page.contains("2 rows inserted."));
		}
		assertEquals(4, Sql.count("select count(*) from customer_master where active_email_address like ?", "%" + run));
		String group = "Group" + run;
		get("/connect/admin2/admin.jsp");
		click("Groups");
		click("New");
		click("OK", "name", group);
		assertEquals(1, Sql.count("select count(*) from group_master where name = ?", group));
	}

	/** Two users who upload files of the same name each import their own. */
	@Test
	public void filesOfTheSameNameFromTwoUsersAreImportedApart() throws Exception
	{
		String run = "-" + System.nanoTime() + "@nowhere.example";
		Object conversation = Sql.value("select conversation_id from conversation_master where name = ?",
			"Conversation of " + campaignWithConversation("Imports "));
		URL target = new URL(base + "/connect/common/upload?conversationId=" + conversation);
		upload(target, "customers.csv", "ACTIVE_EMAIL_ADDRESS,LAST_NAME\nfirst" + run + ",A\n");
		CookieHandler first = CookieHandler.getDefault();
		logIn();
		upload(target, "customers.csv", "ACTIVE_EMAIL_ADDRESS,LAST_NAME\nsecond" + run + ",B\n");
		CookieHandler.setDefault(first);
		post(new URL(base + "/connect/common/upload"), "selectedConversation=" + conversation
			+ "&selectedDepartment=100&linesToSkip=1&Columns=1&Columns=3");
		assertTrue(page, page.contains("1 rows inserted."));
		assertEquals(1, Sql.count("select count(*) from customer_master where active_email_address = ?", "first" + run));
	}

	/**
	 * A seed list imported into a group, on a connection whose request no page has served (the
	 * runtime's user is that of the request the upload servlet serves), makes both its customers
	 * members of the group.
	 */
	@Test
	public void seedListImportedIntoAGroupJoinsIt() throws Exception
	{
		String run = "-" + System.nanoTime() + "@nowhere.example";
		get("/connect/admin2/admin.jsp");
		click("Groups");
		click("New");
		click("OK", "name", "Seeds" + run);
		Object group = Sql.value("select group_id from group_master where name = ?", "Seeds" + run);
		upload(new URL(base + "/connect/common/upload?groupId=" + group), "seeds.csv", "ACTIVE_EMAIL_ADDRESS,LAST_NAME\na" + run + ",A\nb" + run + ",B\n");
		// the page read again on a connection closed after it, so that the import comes on a new one:
		// on the kept one, its server thread may still hold a page's request of that connection
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestProperty("Connection", "close");
		answered(c, url);
		post(new URL(url, "upload"), "selectedGroup=" + group + "&selectedDepartment=" + firstOption("selectedDepartment")
			+ "&linesToSkip=1&seedlist=on&Columns=1&Columns=3");
		assertTrue(page, page.contains("2 rows inserted."));
		assertEquals(2, Sql.count("select count(*) from group_detail where group_id = ?", group));
	}

	/** The import form sent again after its import, whose file is then no longer kept, says that the import failed. */
	@Test
	public void importWithoutItsFileFails() throws Exception
	{
		post(new URL(base + "/connect/common/upload"), "selectedConversation=0&selectedDepartment=100&linesToSkip=1&Columns=1");
		assertTrue(page, page.contains("The import failed."));
	}

	/** An import whose uploaded file is no longer there says that the import failed. */
	@Test
	public void importWhoseFileIsGoneFails() throws Exception
	{
		String name = "gone" + System.nanoTime() + ".csv";
		upload(new URL(base + "/connect/common/upload"), name, "ACTIVE_EMAIL_ADDRESS\nann@nowhere.example\n");
		File[] kept = new File("target/jetty-tmp/uploads").listFiles((dir, stored) -> stored.endsWith("-" + name));
		assertEquals(1, kept.length);
		assertTrue(kept[0].delete());
		post(new URL(base + "/connect/common/upload"), "selectedConversation=0&selectedDepartment=100&linesToSkip=1&Columns=1");
		assertTrue(page, page.contains("The import failed."));
	}

	/** Makes a campaign, and a new conversation for it from its target page; gives the campaign's name. */
	private String campaignWithConversation(String prefix) throws IOException
	{
		String name = prefix + System.nanoTime();
		get("/connect/camp/campaign.jsp");
		click("New");
		String department = firstOption("department_id");
		click("Next", "name", name, "type", "1", "department_id", department, "language", "1", "priority_code", "1");
		click("Choose");
		click("New conversation");
		assertTrue(url.toString(), url.getPath().endsWith("/connect/cust/customers.jsp"));
		assertTrue(page, page.contains("<h1>Conversation </h1>"));
		String[] form = { "name", "Conversation of " + name, "description", "", "department", department };
		click("Back to the campaign", form);
		answer(true, form);
		return name;
	}

	/**
	 * Makes a campaign with a conversation, and a trial message of it whose content page is shown; its
	 * name sorts after the campaigns that other tests look for in the first page of a list.
	 */
	private void newTrialMessage() throws IOException
	{
		campaignWithConversation("Trials ");
		click("Summary");
		click("New message");
		click("Next", "name", "Trial", "type", "1");
	}

	/** Posts a file as the form of importCustomers.jsp does (multipart, its field "file"). */
	private void upload(URL target, String name, String content) throws IOException
	{
		answered(WebAppServer.postFile(target, "", "file", name, content), target);
	}

	/** Fires the event of the link or button of the page with this label, with these form fields (name, value...). */
	private void click(String label, String... fields) throws IOException
	{
		String text = label.replace("&", "&amp;");
		Matcher m = Pattern.compile("<a href=\"(javascript:fireKCEvent\\([^\"]*\\))\">" + Pattern.quote(text) + "</a>"
			+ "|<input type=\"button\" value=\"" + Pattern.quote(text) + "\" onclick=\"(javascript:fireKCEvent\\([^\"]*\\))\"").matcher(page);
		assertTrue("no " + label + " in " + page, m.find());
		String script = m.group(1) != null ? m.group(1) : m.group(2);
		Matcher args = Pattern.compile("'([^']*)'").matcher(script);
		List<String> values = new ArrayList<String>();
		while (args.find())
		{
			values.add(unescapeJs(args.group(1)));
		}
		fire(values.get(0), values.get(1), values.get(2), fields);
	}

	/** Posts the page's form as fireKCEvent does: its hidden fields, the event, and these fields. */
	private void fire(String event, String p1, String p2, String... fields) throws IOException
	{
		Map<String, String> form = new LinkedHashMap<String, String>();
		Matcher m = HIDDEN.matcher(page);
		while (m.find())
		{
			form.put(m.group(1), m.group(2).replace("&amp;", "&").replace("&quot;", "\""));
		}
		form.put("event", event);
		form.put("eventP1", p1);
		form.put("eventP2", p2);
		for (int i = 0; i < fields.length; i += 2)
		{
			form.put(fields[i], fields[i + 1]);
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet())
		{
			body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		Matcher action = ACTION.matcher(page);
		assertTrue(page, action.find());
		post(new URL(url, action.group(1)), body.toString());
	}

	/** The question the page asks (UIEvent.confirm), or null. */
	private String question()
	{
		Matcher m = QUESTION.matcher(page);
		return m.find() ? m.group(1) : null;
	}

	/** Answers the page's question as its script does: the same event again, with msgResponse. */
	private void answer(boolean ok, String... fields) throws IOException
	{
		Matcher m = Pattern.compile("fireKCEvent\\('([^']*)', '([^']*)', '([^']*)'\\);").matcher(page);
		assertTrue(page, m.find());
		String[] all = new String[fields.length + 2];
		System.arraycopy(fields, 0, all, 0, fields.length);
		all[fields.length] = "msgResponse";
		all[fields.length + 1] = ok ? "1" : "2";
		fire(unescapeJs(m.group(1)), unescapeJs(m.group(2)), unescapeJs(m.group(3)), all);
	}

	/** The index of the list row whose link shows this text. */
	private int rowOf(String text)
	{
		Matcher m = Pattern.compile("ListSelectAndGoEvent','(\\d+)','[^']*'\\)\">" + Pattern.quote(text) + "</a>").matcher(page);
		assertTrue(page, m.find());
		return Integer.parseInt(m.group(1));
	}

	/** The value of the first option, other than -1, of a select of the page. */
	private String firstOption(String select)
	{
		Matcher m = Pattern.compile("<select name=\"" + select + "\">.*?<option[^>]* value=\"(\\d+)\"", Pattern.DOTALL).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	private static String unescapeJs(String s)
	{
		Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		return m.appendTail(sb).toString();
	}

	private void get(String path) throws IOException
	{
		read(new URL(base + path));
	}

	/** Reads a page, following the redirects that answer it. */
	private void read(URL target) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) target.openConnection();
		c.setInstanceFollowRedirects(false);
		answered(c, target);
	}

	private void post(URL target, String form) throws IOException
	{
		answered(WebAppServer.post(target, form), target);
	}

	private void answered(HttpURLConnection c, URL target) throws IOException
	{
		int code = c.getResponseCode();
		if (code == 302)
		{
			read(new URL(target, c.getHeaderField("Location")));
			return;
		}
		url = target;
		page = WebAppServer.read(code < 400 ? c.getInputStream() : c.getErrorStream());
		assertEquals(page, 200, code);
	}

	/**
	 * A user whose profile allows no administration, moved to the administration's attributes
	 * without update, is told so and stays where he is.
	 */
	@Test
	public void moveWithoutUpdateToTheAdministrationNeedsItsPermission() throws Exception
	{
		String login = "clerk" + System.nanoTime();
		UserRow admin = UserTable.getInstance().getRowByLogin(LOGIN);
		CRMRuntime.getInstance().setUser(admin);
		UserRow user = (UserRow) UserTable.getInstance().createRow();
		user.setLogin(login);
		user.setPassword(PASSWORD);
		user.setProfileID(((Number) Sql.value("select profile_id from profile_master where name = ?", "Seedlist Profile")).longValue());
		user.setCompanyID(admin.getCompanyID());
		user.setDefaultDepartmentID(admin.getDefaultDepartmentID());
		user.update();
		CRMRuntime.getInstance().unsetUser();
		CookieHandler.setDefault(new CookieManager());
		new URL(base + "/connect/home.jsp").openConnection().getInputStream().close();
		assertEquals(302, WebAppServer.post(new URL(base + "/connect/j_security_check"),
			"j_username=" + login + "&j_password=" + URLEncoder.encode(PASSWORD, "UTF-8")).getResponseCode());

		get("/connect/camp/campaign.jsp");
		fire(GoOtherWizardNoUpdateEvent.class.getName(), "attributeList.jsp", GoToWizardEvent.W_ADMIN);
		assertFalse(page, page.contains("<h1>Customer attributes</h1>"));
		assertTrue(page, page.contains("You do not have permission to administer the system."));
	}

	/** A date format that is not valid is shown as typed in the import's answer. */
	@Test
	public void invalidDateFormatOfAnImportIsShownAsTyped() throws IOException
	{
		URL upload = new URL(base + "/connect/common/upload");
		assertEquals(302, WebAppServer.postFile(upload, "", "file", "customers.csv", "ACTIVE_EMAIL_ADDRESS\nann@nowhere.example\n").getResponseCode());
		post(upload, "linesToSkip=1&Columns=1&dateTimeFormat=" + URLEncoder.encode("<jj/MM/aaaa>", "UTF-8"));
		assertTrue(page, page.contains("The date format &lt;jj/MM/aaaa&gt; is not valid"));
	}

	/** Set when the class NotAnEvent below is initialised. */
	static boolean notAnEventInitialised;

	/**
	 * An event named by a class that is no event is refused before the class is initialised or
	 * made: its static initialiser does not run.
	 */
	@Test
	public void classThatIsNoEventIsNotMadeForAnEvent() throws IOException
	{
		get("/connect/admin2/admin.jsp");
		try
		{
			fire("com.soltedex.connect.gui.lib.NotAnEvent", "", "");
		}
		catch (AssertionError refused)
		{
			// the page of a refused event is an error page
		}
		assertFalse(notAnEventInitialised);
	}
}

/** A class that is no event; its static initialiser shows whether it was initialised. */
class NotAnEvent
{
	static
	{
		GuiPagesTest.notAnEventInitialised = true;
	}
}
