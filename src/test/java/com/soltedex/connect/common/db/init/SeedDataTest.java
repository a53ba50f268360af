package com.soltedex.connect.common.db.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.bl.sysreport.SysReport;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumn;
import com.soltedex.connect.common.bl.sysreport.SysReportList;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DomainRow;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.db.init.attribute.AttributeParser;
import com.soltedex.connect.common.db.init.code.CodeBusinessType;
import com.soltedex.connect.common.db.init.domain.DomainParser;
import com.soltedex.connect.common.db.init.domain.DomainTableObject;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.emailclient.EmailClientBusinessType;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.report.SystemReportBusinessType;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.ColumnDefinition;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.gui.reporter.ReportDate;
import com.soltedex.connect.gui.sysrep.SysReportListPage;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seed data of src/main/resources/install, loaded by the seeding's own business types (as
 * SeedLoader runs them from SeedSetup.xml) into the seeded database that database.properties names.
 */
public class SeedDataTest
{
	private static CompanyRow company;

	@BeforeClass
	public static void setUp()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("SED");
		Setup.getInstance().setSetupURI(new File("src/main/resources").getAbsolutePath(), "SeedSetup.xml");
		company = (CompanyRow) CompanyTable.getInstance().getRowByName("Default");
	}

	/**
	 * Type and status codes are named by the codes of the row's table, else by the GLOBAL ones.
	 */
	@Test
	public void codesNameTypesAndStatuses() throws Exception
	{
		new CodeBusinessType(company).updateSeedData();

		CampaignRow campaign = (CampaignRow) CampaignTable.getInstance().createRow();
		campaign.setType(CampaignRow.EVENT_CAMPAIGN);
		assertEquals("Event", campaign.getTypeName());
		UserRow user = (UserRow) UserTable.getInstance().createRow();
		user.setStatus(UserRow.STATUS_ACTIVE);
		assertEquals("Active", user.getStatusName());
		assertEquals("Custom", CodeTable.getInstance().decode("rptime", ReportDate.CUSTOM));
		assertEquals("Very verbose", CodeTable.getInstance().decode("debug_setting_code", 3));
	}

	/**
	 * A message body is saved with its built-in e-mail client, and the AOL client is found by its
	 * domain.
	 */
	@Test
	public void emailClientsTakeMessageBodies() throws Exception
	{
		new EmailClientBusinessType(company).updateSeedData();

		MessageBody body = new MessageBody((MessageRow) MessageTable.getInstance().createRow(), EmailClientRow.CLIENT_ID_DEFAULT_HTML);
		body.setContentURL("http://127.0.0.1/offer.html");
		TransactionManager tm = Database.getDB().getTransactionManager();
		try
		{
			body.update(tm);
			assertEquals("HTML", body.getEmailClientName());
		}
		finally
		{
			tm.rollback();
			tm.close();
		}
		assertEquals(EmailClientRow.CLIENT_ID_AOL_TEXT, EmailClientTable.getInstance().getEmailClientByDomain("aol.com").getID());
	}

	/**
	 * The seeded company "Default" is the default company, whose departments its administrator
	 * and the server account are in, as the Users page shows them.
	 */
	@Test
	public void seededUsersAreInDepartmentsOfTheDefaultCompany() throws Exception
	{
		assertEquals(CompanyRow.DEFAULT_COMPANY, company.getID());
		CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("administrator"));
		try
		{
			assertEquals("Default", new User(UserTable.getInstance().getRowByLogin("administrator")).getDepartmentName());
			assertEquals("Default", new User(UserTable.getInstance().getRowByLogin("server")).getDepartmentName());
		}
		finally
		{
			CRMRuntime.getInstance().unsetUser();
		}
	}

	/**
	 * The server account, which the server processes take by its login, is seeded without a
	 * password that anyone could guess from its name.
	 */
	@Test
	public void serverAccountTakesNoPasswordOfItsName() throws Exception
	{
		UserRow server = UserTable.getInstance().getRowByLogin("server");
		assertFalse(server.getPassword().equals("server"));
		assertFalse(server.getPassword().equals(""));
	}

	/**
	 * A second company seeded from the same domain and attribute files gets rows of its own, with
	 * its own company ID, not the rows built for the company before it.
	 */
	@Test
	public void secondCompanyFromTheSameFilesGetsItsOwnRows() throws Exception
	{
		Config.init(); // the system parameters that the domain table reads, as SeedLoader loads them
		CompanyRow second = (CompanyRow) CompanyTable.getInstance().createRow();
		second.setID(company.getID() + 1);

		File domains = File.createTempFile("Domain", ".xml");
		domains.deleteOnExit();
		Files.write(domains.toPath(), ("<Domains><Domain><Domain-ID>2</Domain-ID><Name>example.com</Name>"
			+ "<Display-Ind>true</Display-Ind><Company-ID>100</Company-ID></Domain></Domains>").getBytes("UTF-8"));
		DomainParser domainParser = DomainParser.getInstance();
		domainParser.setURI(domains.getAbsolutePath());
		assertEquals(company.getID(), ((DomainRow) domainParser.getData(company).elementAt(0)).getCompanyID());
		assertEquals(second.getID(), ((DomainRow) domainParser.getData(second).elementAt(0)).getCompanyID());

		AttributeParser attributeParser = AttributeParser.getInstance();
		attributeParser.setURI((String) Setup.getInstance().getURIs("Attribute").elementAt(0));
		assertEquals(company.getID(), ((AttributeRow) attributeParser.getAttributeData(company).elementAt(0)).getCompanyID());
		assertEquals(second.getID(), ((AttributeRow) attributeParser.getAttributeData(second).elementAt(0)).getCompanyID());
	}

	/**
	 * The reply handlers are seeded, also when seeded again, under the IDs that the receiver and
	 * the profiler look them up by.
	 */
	@Test
	public void replyHandlersAreSeededUnderTheirFixedIds() throws Exception
	{
		new SeedReplyHandlers().create(UserTable.getInstance().getRowByLogin("administrator"));

		Object[][] handlers = {
			{ReplyHandlerRow.CONTEXT_NOT_FOUND_HANDLER_ID, "ContextNotFoundHandler"},
			{ReplyHandlerRow.UNEXPECTED_REPLY_HANDLER_ID, "UnexpectedReplyHandler"},
			{ReplyHandlerRow.AUTO_REPLY_HANDLER_ID, "AutoReplyHandler"},
			{ReplyHandlerRow.PERSISTENT_BOUNCE_HANDLER_ID, "PersistentBounceHandler"},
			{ReplyHandlerRow.TEMPORARY_BOUNCE_HANDLER_ID, "TemporaryBounceHandler"},
			{ReplyHandlerRow.UNSUBSCRIBE_HANDLER_ID, "UnsubscribeHandler"},
			{ReplyHandlerRow.ACTIVE_DBL_PERMISSION_HANDLER_ID, "ActiveDblPermissionsHandler"},
			{ReplyHandlerRow.CUST_EMAIL_PROPERTIES_HANDLER_ID, "CustEmailPropertiesHandler"},
			{ReplyHandlerRow.CHANGE_TO_TEXT_HANDLER_ID, "ChangeToTextHandler"},
			{ReplyHandlerRow.SMS_PERSISTENT_BOUNCE_HANDLER_ID, "SMSPersistentBounceHandler"},
			{ReplyHandlerRow.SMS_CONTEXT_NOT_FOUND_HANDLER_ID, "SMSContextNotFoundHandler"},
			{ReplyHandlerRow.SMS_UNSUBSCRIBE_HANDLER_ID, "SMSUnsubscribeHandler"},
			{ReplyHandlerRow.CHALLENGE_HANDLER_ID, "ChallengeReplyHandler"},
			{ReplyHandlerRow.SPAMFBL_HANDLER_ID, "SpamFBLReplyHandler"}};
		for (Object[] handler : handlers)
		{
			ReplyHandlerRow row = (ReplyHandlerRow) ReplyHandlerTable.getInstance().getRow((Long) handler[0]);
			assertEquals("com.soltedex.connect.server.receiver." + handler[1], row == null ? null : row.getClassName());
		}
	}

	/**
	 * The system report page opens on its default report, which shows the e-mails and SMS sent,
	 * undeliverable and bounced.
	 */
	@Test
	public void systemReportPageFindsItsDefaultReport() throws Exception
	{
		new SystemReportBusinessType(company).updateSeedData();

		SysReportList reports = SysReport.getSysReportList();
		SysReport shown = null;
		for (int i = 0; i < reports.size(); i++)
		{
			if (SysReportListPage.DEFAULT_REPORT.equals(reports.getSysReportAt(i).getName()))
			{
				shown = reports.getSysReportAt(i);
			}
		}
		String columns = "";
		for (int i = 0; i < shown.getSysReportDisplayColumnList().size(); i++)
		{
			columns += ((SysReportDisplayColumn) shown.getSysReportDisplayColumnList().elementAt(i)).getName() + "; ";
		}
		assertEquals(6, shown.getSysReportDisplayColumnList().size());
		assertTrue(columns, columns.contains(ColumnDefinition.COLUMN_NAME_MS_MESSAGES_SENT + ";"));
	}

	/**
	 * A table whose update fails (here on a domain row written without the process that last
	 * updated it) gives its transaction back instead of keeping it open.
	 */
	@Test
	public void failedTableUpdateGivesItsTransactionBack() throws Exception
	{
		Config.init(); // the system parameters that the domain table reads, as SeedLoader loads them
		DomainRow row = (DomainRow) DomainTable.getInstance().createRow();
		row.setName("failed" + System.nanoTime() + ".example.com");
		row.setCompanyID(company.getID());
		row.update();
		TransactionManager tm = Database.getDB().getTransactionManager();
		PreparedStatement stmt = tm.prepareStatement("update DOMAIN_MASTER set UPDATE_PROCESS = null where DOMAIN_ID = ?");
		stmt.setLong(1, row.getID());
		stmt.executeUpdate();
		tm.yieldStatement(stmt);
		tm.commit();
		tm.close();
		try
		{
			DomainTableObject domains = new DomainTableObject(company);
			domains.loadDBData();
			domains.loadExternalData();
			try
			{
				domains.updateDB();
				fail("a domain row without update process");
			}
			catch (NullPointerException expected)
			{
			}
			tm = Database.getDB().getTransactionManager();
			tm.close();
			assertSame(domains.getTM(), tm);
		}
		finally
		{
			row.delete();
		}
	}

	/**
	 * A domain file with an empty name is refused each time it is read, not taken the second
	 * time with the domains read before the empty one.
	 */
	@Test
	public void domainFileWithEmptyNameIsRefusedAgain() throws Exception
	{
		Config.init(); // the system parameters that the domain table reads, as SeedLoader loads them
		File domains = File.createTempFile("Domain", ".xml");
		domains.deleteOnExit();
		Files.write(domains.toPath(), ("<Domains><Domain><Domain-ID>2</Domain-ID><Name>example.com</Name>"
			+ "<Display-Ind>true</Display-Ind><Company-ID>100</Company-ID></Domain>"
			+ "<Domain><Domain-ID>3</Domain-ID><Name></Name><Display-Ind>true</Display-Ind>"
			+ "<Company-ID>100</Company-ID></Domain></Domains>").getBytes("UTF-8"));
		DomainParser domainParser = DomainParser.getInstance();
		domainParser.setURI(domains.getAbsolutePath());
		for (int i = 0; i < 2; i++)
		{
			try
			{
				domainParser.getData(company);
				fail("read " + (i + 1) + ": an empty name");
			}
			catch (ParseException expected)
			{
			}
		}
	}
}
