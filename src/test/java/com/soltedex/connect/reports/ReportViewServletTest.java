package com.soltedex.connect.reports;

import static com.soltedex.connect.jsf.WebAppServer.base;
import static com.soltedex.connect.server.test.Sql.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.ReportTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.jsf.WebAppServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report designs of src/main/resources/install/reports, imported with the report tool and
 * rendered to HTML by ReportViewServlet (in Jetty on loopback) for the seeded administrator, from
 * the seeded database that database.properties names.
 */
public class ReportViewServletTest
{
	/**
	 * Registers the report named by the parameter "report", for the user of the parameter "user",
	 * in the session's reports bridge, as the report menu does, and answers with its url.
	 */
	public static class OpenReportServlet extends HttpServlet
	{
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
			// The answer is the report's url, which the test fetches next; "user" must be a
			// number, or parseLong throws.
			response.getWriter().print(ReportRegistry.getReportUrl(request, request.getParameter("report"), Long.parseLong(request.getParameter("user"))));
		}
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		// The servlet also answers the paths below its mapping, such as SERVLET_MAPPING +
		// "/?format=html".
		context.addServlet(ReportViewServlet.class, ReportViewServlet.SERVLET_MAPPING + "/*");
		context.addServlet(OpenReportServlet.class, "/open");
		WebAppServer.start(context);
		// URL connections keep the session cookie through this default cookie manager, so the
		// report that /open registers is found by the servlet in the same session.
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		WebAppServer.stop();
	}

	/**
	 * Every report of the menu renders; the campaign summary holds a campaign's day of statistics.
	 */
	@Test
	public void menuReportsRenderToHtml() throws Exception
	{
		List<String> args = new ArrayList<String>();
		args.add("import");
		for (File design : new File("src/main/resources/install/reports").listFiles())
		{
			args.add(design.getPath());
		}
		// Every design of the folder is imported, as the report tool's "import" command does, so
		// that every report of the menu exists before it is opened.
		ReportTable.main(args.toArray(new String[0]));

		DataTable.setDefaultProcess("TST");
		UserRow admin = UserTable.getInstance().getRowByLogin("administrator");
		CampaignRow campaign = (CampaignRow) CampaignTable.getInstance().createRow(admin);
		// The nanoTime suffix makes the name new on each run, so the summary's match is this
		// campaign and not one left by an earlier run.
		campaign.setName("Summary" + System.nanoTime());
		campaign.setDepartmentID(admin.getDepartmentRow().getID());
		campaign.update();
		// Today's statistics for the campaign; 4321 messages sent is the number looked for in the
		// summary.
		sql("INSERT INTO MSG_DAY_AGG (MESSAGE_ID, CAMPAIGN_ID, INSTANCE_ID, SEGMENT_ID, STAT_DAY, TOTAL_MSGS_SENT) VALUES (?, ?, ?, ?, ?, ?)",
			0L, campaign.getID(), 0L, 0L, new Timestamp(System.currentTimeMillis()), 4321L);

		for (ReportRegistry.ReportType type : ReportRegistry.ReportType.values())
		{
			// The inner get registers the report and answers its url; the outer get renders it in
			// the same session.
			String html = get(get("/open?report=" + type + "&user=" + admin.getID()));
			assertTrue(type + ": " + html, html.contains("<html") && html.contains("Campaign"));
		}
		String summary = get(get("/open?report=CampaignSummary&user=" + admin.getID()));
		assertTrue(summary, summary.contains(campaign.getName()) && summary.contains("4321"));
	}

	/**
	 * Asked for in html alone, with no report folder, the servlet serves the report the session
	 * rendered last.
	 */
	@Test
	public void htmlFormatAloneServesTheLastRenderedReport() throws Exception
	{
		UserRow admin = UserTable.getInstance().getRowByLogin("administrator");
		String summary = get(get("/open?report=CampaignSummary&user=" + admin.getID()));
		// The summary is rendered first in this test, so the result does not depend on the order
		// in which the tests run.
		assertEquals(summary, get(ReportViewServlet.SERVLET_MAPPING + "/?format=html"));
	}

	/**
	 * The PDF of a report seen in html has the pages of its design, not the one long page of the
	 * html.
	 */
	@Test
	public void pdfOfAReportSeenInHtmlHasThePagesOfItsDesign() throws Exception
	{
		UserRow admin = UserTable.getInstance().getRowByLogin("administrator");
		get(get("/open?report=CampaignSummary&user=" + admin.getID()));
		Matcher box = Pattern.compile("/MediaBox\\[[^\\]]*\\]").matcher(get(ReportViewServlet.SERVLET_MAPPING + "/?format=pdf"));
		assertTrue(box.find());
		// 595 by 842 points is an A4 page; the one long page of the html would be taller.
		assertEquals("/MediaBox[0 0 595 842]", box.group());
	}

	/**
	 * Fetches base + path and reads the whole body as UTF-8; the stream is closed even when
	 * reading fails.
	 */
	private static String get(String path) throws IOException
	{
		InputStream in = new URL(base + path).openStream();
		try
		{
			return IOUtils.toString(in, StandardCharsets.UTF_8.name());
		}
		finally
		{
			in.close();
		}
	}
}
