package com.soltedex.connect.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.server.test.Sql;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The JSF pages of the web application, used as a browser does, in the Jetty of WebAppServer: the
 * menu and the buttons of the home page post its form with the event they name (ec_event), the
 * pages of a survey post their own forms. Needs what WebAppTest needs (the seeded database).
 */
public class JsfPagesTest
{
	/** Makes the names of the objects a run makes its own. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	/** The last page, whose form the next post submits. */
	private String page;

	@ClassRule
	public static final ExternalResource SERVER = WebAppServer.webApp();

	/**
	 * A campaign made with New campaign opens on its page, and the campaign list shows it.
	 */
	@Test
	public void newCampaignIsListed() throws IOException
	{
		login();
		event("home:menu:node:1.0");
		event("home:mainPane:newCampaign:onclick");
		assertTrue(page, page.contains("home:windowsPane:campaignBasicInfoWindow"));
		event("home:windowsPane:saveBasicInfo:onclick", "home:windowsPane:name", "Campaign " + RUN);
		assertTrue(page, page.contains("Campaign Campaign " + RUN));
		event("home:mainPane:backToList:onclick");
		assertTrue(page, page.contains(">Campaign " + RUN + "<"));
	}

	/**
	 * An SMS message that expires in 1 day and 5 hours shows that span, hours and all, once saved.
	 */
	@Test
	public void smsValidityKeepsItsHours() throws Exception
	{
		Object status = Sql.value("select STATUS_CODE from SMPP_SERVER_MASTER where SMPPSERVER_ID = 1");
		Sql.sql("update SMPP_SERVER_MASTER set STATUS_CODE = 1 where SMPPSERVER_ID = 1");
		try
		{
			login();
			event("home:menu:node:1.0");
			event("home:mainPane:newCampaign:onclick");
			event("home:windowsPane:saveBasicInfo:onclick", "home:windowsPane:name", "Sms " + RUN);
			event("home:mainPane:newInteraction:onclick");
			event("home:windowsPane:sendingMode:onchange", "home:windowsPane:sendingMode", "1", "home:windowsPane:interactionName", "Sms");
			event("home:windowsPane:editExternalExpiration:onclick");
			post("/connect/home.seam", form("smsValidityPeriod", "3"));
			event("home:windowsPane:saveSmsValidity:onclick", "home:windowsPane:days", "1", "home:windowsPane:hours", "5");
			assertTrue(page, page.contains("Expire in 1day 5hours "));
		}
		finally
		{
			Sql.sql("update SMPP_SERVER_MASTER set STATUS_CODE = ? where SMPPSERVER_ID = 1", status);
		}
	}

	/**
	 * The customer browser finds a customer by the start of its last name, and only customers that
	 * match.
	 */
	@Test
	public void customerSearchFilters() throws IOException
	{
		login();
		event("home:menu:node:0.3");
		event("home:mainPane:newCustomer:onclick");
		event("home:windowsPane:saveCustomer:onclick", "home:windowsPane:customerEmail", RUN + "@example.com",
			"home:windowsPane:lastName", "Filtered" + RUN, "home:windowsPane:altCustomerId", "4711", "home:windowsPane:postalCode", "10115");
		assertTrue(page, page.contains("Customer " + RUN + "@example.com"));
		event("home:mainPane:backToCustomers:onclick");
		event("home:mainPane:search:onclick", "home:mainPane:searchBy", "LAST_NAME", "home:mainPane:searchValue", "Filtered" + RUN.substring(0, 3));
		assertTrue(page, page.contains(RUN + "@example.com"));
		event("home:mainPane:search:onclick", "home:mainPane:searchBy", "LAST_NAME", "home:mainPane:searchValue", "NoSuchName" + RUN);
		assertFalse(page, page.contains(RUN + "@example.com"));
		assertTrue(page, page.contains(">0 customers<"));
	}

	/**
	 * The customer browser finds a customer by a last name with a dot in it.
	 */
	@Test
	public void customerIsFoundByNameWithADot() throws IOException
	{
		login();
		event("home:menu:node:0.3");
		event("home:mainPane:newCustomer:onclick");
		event("home:windowsPane:saveCustomer:onclick", "home:windowsPane:customerEmail", "Dot" + RUN + "@example.com",
			"home:windowsPane:lastName", "St.Dot" + RUN);
		event("home:mainPane:backToCustomers:onclick");
		event("home:mainPane:search:onclick", "home:mainPane:searchBy", "LAST_NAME", "home:mainPane:searchValue", "St.Dot" + RUN);
		assertTrue(page, page.contains("Dot" + RUN + "@example.com"));
	}

	/**
	 * A survey made on its page is saved, gets its tabs, and is listed.
	 */
	@Test
	public void newSurveyIsSaved() throws IOException
	{
		login();
		get("/connect/survey/SurveyList.seam");
		submit("surveys", "surveys:newSurvey", "surveys:_idcl", "surveys:newSurvey", "conversationPropagation", "none");
		submit("survey", "survey:saveSurvey", "survey:name", "Survey" + RUN);
		assertTrue(page, page.contains("The survey is saved."));
		assertTrue(page, page.contains("survey:tabFields"));
		get("/connect/survey/SurveyList.seam");
		assertTrue(page, page.contains(">Survey" + RUN + "<"));
	}

	/**
	 * Preview on the fields of a survey shows the survey's own page, its form posting to the action
	 * of CW.SurveyFormAction.
	 */
	@Test
	public void surveyPreviewShowsItsPage() throws IOException
	{
		newSurvey("Preview" + RUN, "survey:tabFields");
		submit("fields", "fields:preview");
		assertTrue(page, page.contains("<h1>Preview" + RUN + "</h1>"));
		assertTrue(page, page.contains("<form method=\"post\" action=\"survey\">"));
	}

	/**
	 * A report of the menu shows that report in its frame, not the one the session rendered last.
	 */
	@Test
	public void reportMenuShowsChosenReport() throws IOException
	{
		login();
		event("home:menu:node:2.0");
		assertTrue(page, frame().contains("Campaign Summary"));
		event("home:menu:node:2.4");
		assertTrue(page, frame().contains("Campaign Clicks"));
	}

	/**
	 * The filter window of a report opens before the report's frame has rendered it.
	 */
	@Test
	public void reportFilterOpensBeforeItsFrame() throws IOException
	{
		login();
		event("home:menu:node:2.0");
		event("home:mainPane:reportFilter:onclick");
		assertTrue(page, page.contains("home:windowsPane:applyReportFilter"));
	}

	/**
	 * Choosing a dashboard in the list shows its elements.
	 */
	@Test
	public void chosenDashboardIsShown() throws IOException
	{
		login();
		event("home:mainPane:newDashboard:onclick");
		event("home:windowsPane:newElement:onclick", "home:windowsPane:name", "Report" + RUN);
		post("/connect/home.seam", form("home:windowsPane:elementType", "3"));
		event("home:windowsPane:saveElement:onclick", "home:windowsPane:elementName", "Bounces");
		event("home:windowsPane:saveDashboard:onclick");
		event("home:mainPane:newDashboard:onclick");
		event("home:windowsPane:saveDashboard:onclick", "home:windowsPane:name", "Empty" + RUN);
		assertFalse(page, page.contains("/connect/reports/view/"));
		Matcher report = Pattern.compile("<option value=\"(\\d+)\"[^>]*>[^<]*Report" + RUN + "<").matcher(page);
		assertTrue(page, report.find());
		post("/connect/home.seam", form("home:mainPane:dashboards", report.group(1)));
		assertTrue(page, page.contains("/connect/reports/view/"));
	}

	/**
	 * A filter saved on a segment is listed under it.
	 */
	@Test
	public void segmentFilterIsListed() throws IOException
	{
		login();
		event("home:menu:node:0.2");
		event("home:mainPane:newSegmentModel:onclick");
		event("home:windowsPane:saveSegmentModel:onclick", "home:windowsPane:segmentModelName", "Segments" + RUN);
		event("home:mainPane:segments:0:newSegmentFilter:onclick");
		event("home:windowsPane:saveSegmentFilter:onclick", "home:windowsPane:segmentFilterFields:value1", RUN);
		assertTrue(page, page.contains("home:mainPane:segments:0:segmentFilters:0:editSegmentFilter"));
	}

	/**
	 * A customer saved without an e-mail address stays in its window, which asks for one.
	 */
	@Test
	public void customerWithoutEmailIsAskedForIt() throws IOException
	{
		login();
		event("home:menu:node:0.3");
		event("home:mainPane:newCustomer:onclick");
		event("home:windowsPane:saveCustomer:onclick", "home:windowsPane:lastName", "NoEmail" + RUN);
		assertTrue(page, page.contains("customerEmail: Validation Error"));
	}

	/**
	 * A customer attribute of several values is edited one value a line, and a value with a space
	 * stays one value.
	 */
	@Test
	public void attributeValuesAreEditedOneALine() throws Exception
	{
		long id = ((Number) Sql.value("select max(PREFERENCE_ID) from PREFERENCE_MASTER")).longValue() + 1;
		Sql.sql("insert into PREFERENCE_MASTER (PREFERENCE_ID, UNIQUE_IND, DATA_TYPE_CODE, BOUNDED_IND, NAME, STATUS_CODE, COMPANY_ID)"
			+ " values (?, 'Y', 12, 'N', ?, 1, 100)", id, "Hobbies " + RUN);
		try
		{
			login();
			event("home:menu:node:0.3");
			event("home:mainPane:newCustomer:onclick");
			event("home:windowsPane:saveCustomer:onclick", "home:windowsPane:customerEmail", "Hobbies" + RUN + "@example.com");
			Matcher row = Pattern.compile(">Hobbies " + RUN + "<.*?(home:mainPane:attributes:\\d+:)editAttribute").matcher(page);
			assertTrue(page, row.find());
			event(row.group(1) + "editAttribute:onclick");
			Matcher values = Pattern.compile("<textarea name=\"(" + row.group(1) + "[^\"]+)\"").matcher(page);
			assertTrue(page, values.find());
			event(row.group(1) + "saveAttribute:onclick", values.group(1), "rock climbing\nchess");
			assertTrue(page, page.contains(">chess, rock climbing<"));
		}
		finally
		{
			Sql.sql("delete from CUST_PREFERENCES where PREFERENCE_ID = ?", id);
			Sql.sql("delete from PREFERENCE_MASTER where PREFERENCE_ID = ?", id);
		}
	}

	/**
	 * The View link of a campaign's audience opens the customer list of its conversation (a table,
	 * empty for a new conversation).
	 */
	@Test
	public void audienceViewOpensCustomerList() throws IOException
	{
		login();
		event("home:menu:node:0.0");
		event("home:mainPane:newConversation:onclick");
		event("home:windowsPane:saveConversation:onclick", "home:windowsPane:conversationName", "Conversation" + RUN);
		event("home:menu:node:1.0");
		event("home:mainPane:newCampaign:onclick");
		event("home:windowsPane:saveBasicInfo:onclick", "home:windowsPane:name", "Audience " + RUN);
		event("home:mainPane:selectConversation:onclick");
		Matcher row = Pattern.compile("value=\"(\\d+)\"[^>]*/></td><td>Conversation" + RUN + "<").matcher(page);
		assertTrue(page, row.find());
		event("home:windowsPane:selectObject:onclick", "home:windowsPane:objects:selected", row.group(1));
		Matcher view = Pattern.compile("id=\"home:mainPane:viewAudience\"[^>]*window.open\\(&quot;(.+?)&quot;").matcher(page);
		assertTrue(page, view.find());
		get(new URL(new URL(WebAppServer.base + "/connect/home.seam"), view.group(1).replace("&amp;", "&")).getFile());
		assertTrue(page, page.contains("<table"));
	}

	/**
	 * A deployment of a survey is saved, and the results page shows a column for each field of
	 * the survey once the deployment is chosen.
	 */
	@Test
	public void surveyDeploymentResultsAreShown() throws IOException
	{
		newSurvey("Results" + RUN, "survey:tabFields");
		submit("fields", "fields:newField");
		ecSubmit("fields", "fields:saveField:onclick", "fields:name", "age", "fields:question", "Age" + RUN);
		submit("fields", "fields:tabDeployments", "fields:_idcl", "fields:tabDeployments");
		ecSubmit("deployments", "deployments:newDeployment:onclick");
		ecSubmit("deployments", "deployments:okBtn:onclick");
		ecSubmit("deployments", "deployments:saveDeployment:onclick", "deployments:name", "Deployment" + RUN,
			"deployments:startDate", "01/01/2020", "deployments:endDate", "12/31/2099");
		assertTrue(page, page.contains("The deployment is saved."));
		submit("deployments", "deployments:tabResults", "deployments:_idcl", "deployments:tabResults");
		Matcher deployment = Pattern.compile("<option value=\"([^\"]+)\">Deployment" + RUN + "<").matcher(page);
		assertTrue(page, deployment.find());
		ecSubmit("results", "results:deployment:onchange", "results:deployment", deployment.group(1));
		assertTrue(page, page.contains(">Age" + RUN + "</a></th>"));
	}

	/**
	 * A new deployment that encloses a saved one of the survey, or starts before it and has no
	 * end, is refused; the survey, opened again from the survey list, shows its fields locked.
	 */
	@Test
	public void enclosingSurveyDeploymentIsRefused() throws IOException
	{
		newSurvey("Enclosing" + RUN, "survey:tabDeployments");
		ecSubmit("deployments", "deployments:newDeployment:onclick");
		ecSubmit("deployments", "deployments:okBtn:onclick");
		ecSubmit("deployments", "deployments:saveDeployment:onclick", "deployments:name", "Inner" + RUN,
			"deployments:startDate", "01/01/2090", "deployments:endDate", "12/31/2090");
		assertTrue(page, page.contains("The deployment is saved."));
		ecSubmit("deployments", "deployments:newDeployment:onclick");
		ecSubmit("deployments", "deployments:okBtn:onclick");
		ecSubmit("deployments", "deployments:saveDeployment:onclick", "deployments:name", "Outer" + RUN,
			"deployments:startDate", "01/01/2089", "deployments:endDate", "12/31/2091");
		assertTrue(page, page.contains("The dates overlap another deployment of this survey."));
		ecSubmit("deployments", "deployments:saveDeployment:onclick", "deployments:name", "Open" + RUN,
			"deployments:startDate", "01/01/2089", "deployments:endDate", "");
		assertTrue(page, page.contains("The dates overlap another deployment of this survey."));
		login();
		get("/connect/survey/SurveyList.seam");
		ecSubmit("surveys", "surveys:filter:onclick", "surveys:filterValue", "Enclosing" + RUN);
		Matcher row = Pattern.compile("id=\"(surveys:surveyTable:\\d+):surveyName\">Enclosing" + RUN + "<").matcher(page);
		assertTrue(page, row.find());
		submit("surveys", row.group(1) + ":editSurvey");
		submit("survey", "survey:tabFields", "survey:_idcl", "survey:tabFields");
		assertTrue(page, page.contains("value=\"New field\" disabled=\"disabled\""));
	}

	/**
	 * Filter on the results page of a survey with no deployment chosen shows the page again.
	 */
	@Test
	public void surveyResultsFilterWithoutDeployment() throws IOException
	{
		newSurvey("Filter" + RUN, "survey:tabResults");
		ecSubmit("results", "results:filter:onclick");
		assertTrue(page, page.contains("<form id=\"results\""));
	}

	/**
	 * The header of the home page (home, department, log out) stays after a menu choice.
	 */
	@Test
	public void homeHeaderStaysAfterMenuChoice() throws IOException
	{
		login();
		event("home:menu:node:1.0");
		assertTrue(page, page.contains("id=\"home:goHome\""));
	}

	/**
	 * A filter on a date attribute is saved with the date entered, and described by it.
	 */
	@Test
	public void dateFilterIsSaved() throws IOException
	{
		newAudienceFilterOn("Dates" + RUN, "Birth Date");
		event("home:windowsPane:saveAudienceFilter:onclick", "home:windowsPane:audienceFilterFields:dateValue1", "1980-05-17");
		assertTrue(page, page.contains("Customers where Birth Date is after or on May 17, 1980"));
	}

	/**
	 * A filter on a date attribute between two counts of days after the launch is saved.
	 */
	@Test
	public void daysFromLaunchFilterIsSaved() throws IOException
	{
		newAudienceFilterOn("Days" + RUN, "Birth Date");
		String fields = "home:windowsPane:audienceFilterFields:";
		post("/connect/home.seam", form(fields + "dateEntered", "false", fields + "operator", "8"));
		event("home:windowsPane:saveAudienceFilter:onclick", fields + "beforeOrAfter1", "10", fields + "beforeOrAfter2", "30",
			fields + "beforeOrAfter", "2");
		assertTrue(page, page.contains("Birth Date is between 10 to 30 day(s) following the launch date"));
	}

	/**
	 * New survey, pressed after a survey was shown, opens an empty survey.
	 */
	@Test
	public void newSurveyAfterSurveyIsEmpty() throws IOException
	{
		newSurvey("Shown" + RUN, "survey:tabSurvey");
		submit("survey", "survey:tabList", "survey:_idcl", "survey:tabList", "conversationPropagation", "end");
		submit("surveys", "surveys:newSurvey", "surveys:_idcl", "surveys:newSurvey", "conversationPropagation", "none");
		assertTrue(page, page.contains("name=\"survey:name\" id=\"survey:name\" />"));
	}

	/**
	 * A rule of a survey is saved with the customer action chosen in the rule action window.
	 */
	@Test
	public void surveyRuleWithCustomerActionIsSaved() throws IOException
	{
		newSurvey("Rules" + RUN, "survey:tabRules");
		submit("rules", "rules:newRule");
		assertTrue(page, page.contains(">Update Customer<"));
		Matcher action = Pattern.compile("value=\"(\\d+)\"[^>]*/></td><td>Create Customer<").matcher(page);
		assertTrue(page, action.find());
		ecSubmit("rules", "rules:ruleActions:onselect", "rules:ruleActions:selected", action.group(1));
		ecSubmit("rules", "rules:chooseActionOk:onclick");
		ecSubmit("rules", "rules:saveRule:onclick");
		assertTrue(page, page.contains("The rule is saved."));
	}

	/**
	 * OK in the rule action window with no action chosen asks for one.
	 */
	@Test
	public void ruleActionOkWithoutChoiceAsksForOne() throws IOException
	{
		newSurvey("NoAction" + RUN, "survey:tabRules");
		submit("rules", "rules:newRule");
		ecSubmit("rules", "rules:chooseActionOk:onclick");
		assertTrue(page, page.contains("Please select a rule action."));
	}

	/**
	 * Export of a campaign's conversation opens the export window, whose Export gives the script
	 * that downloads the customers. Opened on a conversation without customers, and then in the
	 * same session on one of two customers, it offers the columns and writes both customers with
	 * their fields.
	 */
	@Test
	public void conversationExportDownloads() throws IOException
	{
		twoCustomersImported("Two" + RUN, "B");
		campaignWithConversation("None" + RUN);
		event("home:mainPane:exportConversation:onclick");
		event("home:mainPane:selectConversation:onclick");
		Matcher row = Pattern.compile("value=\"(\\d+)\"[^>]*/></td><td>Two" + RUN + "<").matcher(page);
		assertTrue(page, row.find());
		event("home:windowsPane:selectObject:onclick", "home:windowsPane:objects:selected", row.group(1));
		event("home:mainPane:exportConversation:onclick");
		assertTrue(page, page.contains("<td>LAST_NAME</td>"));
		String home = page;
		page = page.substring(page.indexOf("<form id=\"wndPane:customer-export-form\""));
		String export = form("ec_event", "wndPane:customer-export-form:exportCustomers:onclick");
		page = home;
		post("/connect/home.seam", export);
		Matcher download = Pattern.compile("window.open\\('([^']+)'\\)").matcher(page);
		assertTrue(page, download.find());
		get("/connect/" + download.group(1));
		assertTrue(page, page.contains(">BE</CustomerAttribute>") && page.contains(">HH</CustomerAttribute>"));
	}

	/**
	 * A CSV file of two customers is imported into a conversation from the customer list.
	 */
	@Test
	public void customersAreImported() throws IOException
	{
		twoCustomersImported("Import" + RUN, "A");
		assertTrue(page, page.contains("2 customers were imported."));
	}

	/**
	 * An import run without a file stays in its window, which asks for one.
	 */
	@Test
	public void importWithoutFileIsAskedForIt() throws IOException
	{
		campaignWithConversation("NoFile" + RUN);
		event("home:menu:node:0.3");
		event("home:mainPane:importCustomers:onclick");
		event("home:windowsPane:importNext:onclick");
		Matcher conversation = Pattern.compile("<option value=\"(\\d+)\">NoFile" + RUN + "<").matcher(page);
		assertTrue(page, conversation.find());
		event("home:windowsPane:importRun:onclick", "home:windowsPane:importConversation", conversation.group(1));
		assertTrue(page, page.contains("Please choose a file to import."));
	}

	/**
	 * Makes a conversation and a campaign of that name, and imports into the conversation a CSV file
	 * of two customers (ids with this prefix) from the customer list.
	 */
	private void twoCustomersImported(String name, String prefix) throws IOException
	{
		campaignWithConversation(name);
		event("home:menu:node:0.3");
		event("home:mainPane:importCustomers:onclick");
		String csv = prefix + "1," + name + ".1@example.com,,Smith,Ann,,,,,Berlin,,,,,,,,,BE\n"
			+ prefix + "2," + name + ".2@example.com,,Jones,Bob,,,,,Hamburg,,,,,,,,,HH\n";
		upload("home:windowsPane:importFile", csv, "ec_event", "home:windowsPane:importNext:onclick");
		Matcher conversation = Pattern.compile("<option value=\"(\\d+)\">" + name + "<").matcher(page);
		assertTrue(page, conversation.find());
		event("home:windowsPane:importRun:onclick", "home:windowsPane:importConversation", conversation.group(1));
	}

	/**
	 * The scripts of a page with a chart define the client classes of the components, and the
	 * chart's movie is there.
	 */
	@Test
	public void chartScriptsDefineClientClasses() throws IOException
	{
		login();
		event("home:mainPane:newDashboard:onclick");
		event("home:windowsPane:newElement:onclick", "home:windowsPane:name", "Chart" + RUN);
		post("/connect/home.seam", form("home:windowsPane:elementType", "7"));
		event("home:windowsPane:saveElement:onclick", "home:windowsPane:elementName", "Status");
		event("home:windowsPane:saveDashboard:onclick");
		String home = page;
		StringBuilder scripts = new StringBuilder();
		Matcher src = Pattern.compile("<script type=\"text/javascript\" src=\"([^\"]+)\"").matcher(home);
		while (src.find())
		{
			get(src.group(1).replace("&amp;", "&"));
			scripts.append(page);
		}
		for (String defined : new String[] { "bs.jsf.Frame = ", "bs.jsf.IconButton = ", "bs.jsf.Chart = ", "var swfobject", "JSON.stringify = " })
		{
			assertTrue(defined + " in " + scripts, scripts.toString().contains(defined));
		}
		get("/images/open-flash-chart.swf");
	}

	/**
	 * The home page goes on after more clicks in the frame of the surveys than MyFaces keeps views
	 * by default.
	 */
	@Test
	public void homeOutlastsClicksInFrame() throws IOException
	{
		login();
		String home = page;
		get("/connect/survey/SurveyList.seam");
		for (int i = 0; i < 25; i++)
		{
			ecSubmit("surveys", "surveys:filter:onclick");
		}
		page = home;
		event("home:menu:node:1.0");
		assertTrue(page, page.contains("home:mainPane:newCampaign"));
	}

	/**
	 * Logs in as WebAppTest does, through the GUI's start page that keeps the user in the session.
	 */
	private void login() throws IOException
	{
		CookieHandler.setDefault(new CookieManager());
		get("/connect/home.jsp");
		post("/connect/j_security_check", "j_username=administrator&j_password=CHANGE_ME");
		assertTrue(page, page.contains("home:menu"));
	}

	/**
	 * Logs in, makes a survey on its page and opens one of its tabs.
	 */
	private void newSurvey(String name, String tab) throws IOException
	{
		login();
		get("/connect/survey/SurveyList.seam");
		submit("surveys", "surveys:newSurvey", "surveys:_idcl", "surveys:newSurvey", "conversationPropagation", "none");
		submit("survey", "survey:saveSurvey", "survey:name", name);
		submit("survey", tab, "survey:_idcl", tab);
	}

	/**
	 * Logs in, makes an audience model of that name and opens a new filter of it on the customer
	 * attribute of that name.
	 */
	private void newAudienceFilterOn(String model, String attribute) throws IOException
	{
		login();
		event("home:menu:node:0.1");
		event("home:mainPane:newAudienceModel:onclick");
		event("home:windowsPane:saveAudienceModel:onclick", "home:windowsPane:audienceModelName", model);
		event("home:mainPane:newAudienceFilter:onclick");
		Matcher option = Pattern.compile("<option value=\"([^\"]+)\"[^>]*>" + attribute + "<").matcher(page);
		assertTrue(page, option.find());
		post("/connect/home.seam", form("home:windowsPane:audienceFilterFields:filterAttribute", option.group(1)));
	}

	/**
	 * Logs in, makes a conversation and a campaign of that name that targets it, and shows the
	 * campaign.
	 */
	private void campaignWithConversation(String name) throws IOException
	{
		login();
		event("home:menu:node:0.0");
		event("home:mainPane:newConversation:onclick");
		event("home:windowsPane:saveConversation:onclick", "home:windowsPane:conversationName", name);
		event("home:menu:node:1.0");
		event("home:mainPane:newCampaign:onclick");
		event("home:windowsPane:saveBasicInfo:onclick", "home:windowsPane:name", name);
		event("home:mainPane:selectConversation:onclick");
		Matcher row = Pattern.compile("value=\"(\\d+)\"[^>]*/></td><td>" + name + "<").matcher(page);
		assertTrue(page, row.find());
		event("home:windowsPane:selectObject:onclick", "home:windowsPane:objects:selected", row.group(1));
	}

	/**
	 * Posts the home page's form as a browser sends a form with a file (multipart/form-data): the
	 * file input with a CSV file of the text, and some field values.
	 */
	private void upload(String fileInput, String text, String... fields) throws IOException
	{
		answered(WebAppServer.postFile(new URL(WebAppServer.base + "/connect/home.seam"), form(fields), fileInput, "customers.csv", text));
	}

	/**
	 * Posts the home page's form with an event of one of its components, and some field values.
	 */
	private void event(String event, String... fields) throws IOException
	{
		String[] all = new String[fields.length + 2];
		all[0] = "ec_event";
		all[1] = event;
		System.arraycopy(fields, 0, all, 2, fields.length);
		post("/connect/home.seam", form(all));
	}

	/**
	 * Posts a form of a page of its own with one of its buttons, and some field values.
	 */
	private void submit(String formId, String button, String... fields) throws IOException
	{
		postForm(formId, button, "x", fields);
	}

	/**
	 * Posts a form of a page of its own with the event of one of its components, and some field
	 * values.
	 */
	private void ecSubmit(String formId, String event, String... fields) throws IOException
	{
		postForm(formId, "ec_event", event, fields);
	}

	/**
	 * Posts a form of a page of its own with a name and value, and some field values.
	 */
	private void postForm(String formId, String name, String value, String... fields) throws IOException
	{
		Matcher action = Pattern.compile("<form id=\"" + formId + "\"[^>]* action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, action.find());
		String[] all = new String[fields.length + 2];
		all[0] = name;
		all[1] = value;
		System.arraycopy(fields, 0, all, 2, fields.length);
		post(action.group(1), form(all));
	}

	/**
	 * @return the page of the frame of the last page, which stays the last page
	 */
	private String frame() throws IOException
	{
		Matcher src = Pattern.compile("<iframe [^>]*src=\"([^\"]+)\"").matcher(page);
		assertTrue(page, src.find());
		return read((HttpURLConnection) new URL(WebAppServer.base + src.group(1)).openConnection());
	}

	/**
	 * @return the data a browser sends with the form of the last page (the fields of the first
	 * form), the given name and value pairs in place of the fields of those names
	 */
	private String form(String... nameValues) throws IOException
	{
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String form = page.substring(page.indexOf("<form"), page.indexOf("</form>"));
		Matcher input = Pattern.compile("<input ([^>]*)>").matcher(form);
		while (input.find())
		{
			String type = attribute(input.group(1), "type");
			String name = attribute(input.group(1), "name");
			boolean box = "checkbox".equals(type) || "radio".equals(type);
			boolean chosen = !box || input.group(1).contains("checked");
			if (name != null && chosen && !"submit".equals(type) && !"button".equals(type))
			{
				String value = attribute(input.group(1), "value");
				fields.put(name, value == null ? box ? "on" : "" : value);
			}
		}
		Matcher select = Pattern.compile("<select ([^>]*)>(.*?)</select>", Pattern.DOTALL).matcher(form);
		while (select.find())
		{
			Matcher option = Pattern.compile("<option value=\"([^\"]*)\"( selected)?").matcher(select.group(2));
			String value = null;
			while (option.find())
			{
				if (value == null || option.group(2) != null)
				{
					value = option.group(1);
				}
			}
			if (value != null)
			{
				fields.put(attribute(select.group(1), "name"), value);
			}
		}
		Matcher textArea = Pattern.compile("<textarea ([^>]*)>([^<]*)</textarea>").matcher(form);
		while (textArea.find())
		{
			fields.put(attribute(textArea.group(1), "name"), textArea.group(2));
		}
		for (int i = 0; i < nameValues.length; i += 2)
		{
			fields.put(nameValues[i], nameValues[i + 1]);
		}
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet())
		{
			data.append(data.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(field.getValue().replace("&amp;", "&"), "UTF-8"));
		}
		return data.toString();
	}

	private static String attribute(String attributes, String name)
	{
		Matcher m = Pattern.compile("(?:^|\\s)" + name + "=\"([^\"]*)\"").matcher(attributes);
		return m.find() ? m.group(1) : null;
	}

	private void get(String path) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(WebAppServer.base + path).openConnection();
		page = read(c);
	}

	/**
	 * Posts a form; a redirect that answers it is followed.
	 */
	private void post(String path, String form) throws IOException
	{
		answered(WebAppServer.post(new URL(WebAppServer.base + path), form));
	}

	/** Reads the page that answers a post, following its redirect. */
	private void answered(HttpURLConnection c) throws IOException
	{
		if (c.getResponseCode() == 302)
		{
			get(new URL(c.getHeaderField("Location")).getFile());
			return;
		}
		page = read(c);
	}

	private static String read(HttpURLConnection c) throws IOException
	{
		assertEquals(200, c.getResponseCode());
		return WebAppServer.read(c.getInputStream());
	}
}
