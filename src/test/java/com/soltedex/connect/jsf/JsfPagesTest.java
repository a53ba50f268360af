package com.soltedex.connect.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
	 * A survey made on its page is saved, gets its tabs, and is listed.
	 */
	@Test
	public void newSurveyIsSaved() throws IOException
	{
		login();
		get("/connect/survey/SurveyList.seam");
		submit("surveys", "surveys:newSurvey");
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
		login();
		get("/connect/survey/SurveyList.seam");
		submit("surveys", "surveys:newSurvey");
		submit("survey", "survey:saveSurvey", "survey:name", "Preview" + RUN);
		submit("survey", "survey:tabFields", "survey:_idcl", "survey:tabFields");
		submit("fields", "fields:preview");
		assertTrue(page, page.contains("<h1>Preview" + RUN + "</h1>"));
		assertTrue(page, page.contains("<form method=\"post\" action=\"survey\">"));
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
		Matcher action = Pattern.compile("<form id=\"" + formId + "\"[^>]* action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, action.find());
		String[] all = new String[fields.length + 2];
		all[0] = button;
		all[1] = "x";
		System.arraycopy(fields, 0, all, 2, fields.length);
		post(action.group(1), form(all));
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
			boolean chosen = !"checkbox".equals(type) && !"radio".equals(type) || input.group(1).contains("checked");
			if (name != null && chosen && !"submit".equals(type) && !"button".equals(type))
			{
				String value = attribute(input.group(1), "value");
				fields.put(name, value == null ? "on" : value);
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
		HttpURLConnection c = WebAppServer.post(new URL(WebAppServer.base + path), form);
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
