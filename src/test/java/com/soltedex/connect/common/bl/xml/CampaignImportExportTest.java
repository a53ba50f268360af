/*
 * Tests the campaign tool in five ways. The first is a JAXB round trip of an export document built
 * only from ObjectFactory objects. Then come parse errors collected in ImportOptions, and the
 * argument joining done by mergeDoubleQuotes. Next, a database export to a temporary file is
 * imported again into the same company and department. Last, main is run in testing mode on rows
 * that MailPathTrial prepares. The database tests set the standalone property and the TST process
 * themselves, and tag the names they create with nanoTime so that repeated runs do not clash.
 */
package com.soltedex.connect.common.bl.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrorix.xsd.connect.v10r4.campaign.Attribute;
import com.renrorix.xsd.connect.v10r4.campaign.AudienceModel;
import com.renrorix.xsd.connect.v10r4.campaign.Campaign;
import com.renrorix.xsd.connect.v10r4.campaign.Event;
import com.renrorix.xsd.connect.v10r4.campaign.EventDetail;
import com.renrorix.xsd.connect.v10r4.campaign.Filter;
import com.renrorix.xsd.connect.v10r4.campaign.ObjectFactory;
import com.renrorix.xsd.connect.v10r4.campaign.Segment;
import com.renrorix.xsd.connect.v10r4.campaign.SegmentationModel;
import com.renrorix.xsd.connect.v10r4.campaign.SolriTraConnect;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.MasterDataTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.server.cm.MailPathTrial;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXB;

import org.junit.Test;

/**
 * The campaign tool: its XML document (v10r4), its command line, and an export and import
 * through the MariaDB on loopback that database.properties names.
 */
public class CampaignImportExportTest
{
	/**
	 * An export document, built the way the export fills it, is written and read back whole:
	 * the campaign, the event with its details, the audience model with its filters and the
	 * segmentation model with its segments, linked by name.
	 */
	@Test
	public void exportDocumentRoundTrip()
	{
		// exp collects every object passed to addToExport into the root object that
		// getExportObject returns.
		ObjectFactory of = new ObjectFactory();
		CampaignImportExport exp = new CampaignImportExport();

		Event evt = of.createEvent();
		evt.setName("Purchase");
		evt.setCompanyId(7);
		evt.setSingle(true);
		// The detail goes into the event's own list before the event is added, and the read-back
		// expects to find it there.
		EventDetail det = of.createEventDetail();
		det.setName("amount");
		det.setType(3);
		det.setSeeded(true);
		evt.getEventDetail().add(det);
		exp.addToExport(evt);

		// The read-back below checks that every one of these numeric fields comes back unchanged.
		AudienceModel am = of.createAudienceModel();
		am.setName("Buyers");
		am.setCompanyId(7);
		am.setDepartmentId(1001);
		am.setType(2);
		am.setStatus(1);
		am.setEventId(1005);
		Filter f = of.createFilter();
		f.setTableName("CUSTOMER_MASTER");
		f.setColumnName("EMAIL");
		f.setOperator("like");
		am.getFilter().add(f);
		exp.addToExport(am);

		SegmentationModel sm = of.createSegmentationModel();
		sm.setName("Regions");
		sm.setDepartmentId(1001);
		Segment north = of.createSegment();
		north.setName("North");
		north.setOrder(1);
		sm.getSegment().add(north);
		exp.addToExport(sm);

		// This draft exists only to be replaced by the campaign of the same name below. The
		// read-back expects one campaign, with description "final".
		Campaign first = of.createCampaign();
		first.setName("Spring Sale");
		first.setDescription("first draft");
		exp.addToExport(first);
		Campaign camp = of.createCampaign();
		camp.setName("Spring Sale");
		camp.setDescription("final");
		// The campaign refers to the event, the audience model and the segmentation model by name,
		// so these strings must match the names set above.
		camp.setEvent("Purchase");
		camp.setAudience("Buyers");
		camp.setSegment("Regions");
		Attribute attr = of.createAttribute();
		attr.setName("City");
		attr.setCompanyId(7);
		camp.getAttribute().add(attr);
		// Same name: replaces the first draft.
		exp.addToExport(camp);

		StringWriter xml = new StringWriter();
		// Marshals the SolriTraConnect root as a whole, and the root element must be named after
		// it.
		JAXB.marshal(exp.getExportObject(), xml);
		assertTrue(xml.toString(), xml.toString().contains("<SolriTraConnect>"));
		// An exact string match: the detail must be an empty element with its attributes in this
		// order. A change to the schema's attribute order or form breaks this check.
		assertTrue(xml.toString(), xml.toString().contains("<EventDetail name=\"amount\" type=\"3\" seeded=\"true\"/>"));

		// Reads the text back into the root type, so every assert below checks what survived the
		// XML.
		SolriTraConnect back = JAXB.unmarshal(new StringReader(xml.toString()), SolriTraConnect.class);
		assertEquals(1, back.getCampaign().size());
		Campaign c = back.getCampaign().get(0);
		assertEquals("final", c.getDescription());
		assertEquals("Buyers", c.getAudience());
		assertEquals("City", c.getAttribute().get(0).getName());
		assertEquals(7, c.getAttribute().get(0).getCompanyId());
		// seeded was never set on the attribute, so it reads back as false.
		assertFalse(c.getAttribute().get(0).isSeeded());

		Event e = back.getEvent().get(0);
		assertTrue(e.isSingle());
		assertEquals("amount", e.getEventDetail().get(0).getName());
		assertEquals(3, e.getEventDetail().get(0).getType());
		assertTrue(e.getEventDetail().get(0).isSeeded());

		AudienceModel a = back.getAudienceModel().get(0);
		assertEquals("Buyers", a.getName());
		assertEquals(1001, a.getDepartmentId());
		assertEquals(2, a.getType());
		assertEquals(1, a.getStatus());
		assertEquals(1005, a.getEventId());
		assertEquals("EMAIL", a.getFilter().get(0).getColumnName());

		SegmentationModel s = back.getSegmentationModel().get(0);
		assertEquals("Regions", s.getName());
		assertEquals("North", s.getSegment().get(0).getName());
		// The segment's order comes back as a boxed Integer, so it is compared as an object.
		assertEquals(Integer.valueOf(1), s.getSegment().get(0).getOrder());
	}

	/**
	 * A file that does not parse is reported in the options' errors and imports nothing.
	 */
	@Test
	public void unparsableFileImportsNothing()
	{
		// options collects the errors that importFromXML reports.
		CampaignImportExport.ImportOptions options = new CampaignImportExport.ImportOptions();
		// The truncated XML does not parse; importFromXML returns an empty list rather than
		// throwing.
		assertTrue(CampaignImportExport.importFromXML(
				new ByteArrayInputStream("<SolriTraConnect><Campaign".getBytes()), options).isEmpty());
		// Exactly one error is expected, and it starts with "Invalid file".
		assertEquals(1, options.getErrors().size());
		assertTrue(options.getErrors().get(0).startsWith("Invalid file"));
	}

	/**
	 * Campaign names split by the shell are joined again between double quotes.
	 */
	@Test
	public void quotedCampaignNamesAreJoined()
	{
		// "\"Spring" and "Sale\"" are joined with one space into "Spring Sale". The empty argument
		// is dropped, and the rest keep their order.
		assertArrayEquals(new String[] { "export", "out.xml", "Spring Sale", "-all" },
				CampaignImportExport.mergeDoubleQuotes(new String[] { "export", "out.xml", "\"Spring", "Sale\"", "", "-all" }));
		try
		{
			// A quote that opens and never closes throws IllegalArgumentException.
			CampaignImportExport.mergeDoubleQuotes(new String[] { "export", "\"Spring" });
			fail("an open quote must be refused");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	/** A one-word campaign name in double quotes loses its quotes and leaves the next argument. */
	@Test
	public void quotedOneWordCampaignName()
	{
		// A token that both starts and ends with a quote only loses its quotes, and "-all" stays a
		// separate argument.
		assertArrayEquals(new String[] { "export", "out.xml", "Spring", "-all" },
				CampaignImportExport.mergeDoubleQuotes(new String[] { "export", "out.xml", "\"Spring\"", "-all" }));
	}

	/**
	 * A campaign with its event, audience model, segmentation model and campaign attribute is
	 * exported from the database to a file and imported again as a new campaign of the same
	 * department, with a new event and new models.
	 */
	@Test
	public void campaignIsExportedToFileAndImportedAgain() throws Exception
	{
		// These settings must be made before the first table access, because this class has no
		// @BeforeClass to make them.
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
		// Appended to each created name, so that every run stores new rows.
		String tag = " " + System.nanoTime();
		// New campaigns take mail farm 1 and language 1, the seeded defaults.
		seedDefault(MailFarmTable.getInstance(), "Default");
		// Language 1 is inserted only when no row with ID 1 exists yet.
		seedDefault(LanguageTable.getInstance(), "English");

		// A fresh company, with one department and one language, owns every row this test creates.
		CompanyRow company = (CompanyRow) CompanyTable.getInstance().createRow();
		company.setName("Company" + tag);
		company.update();
		long companyId = company.getID();
		DepartmentRow dept = (DepartmentRow) DepartmentTable.getInstance().createRow();
		dept.setCompanyID(companyId);
		dept.setName("Default");
		dept.update();
		LanguageRow lang = (LanguageRow) LanguageTable.getInstance().createRow();
		lang.setCompanyID(companyId);
		lang.setName("English");
		lang.update();

		EventRow evt = (EventRow) EventTable.getInstance().createRow();
		evt.setCompanyID(companyId);
		evt.setName("Purchase" + tag);
		evt.setSingleCustomer(true);
		evt.update();
		// Created through the event, so the detail belongs to it. The later assert reads it back
		// as the copy's first parameter.
		EventDetailRow det = EventDetailTable.getInstance().createRow(evt);
		det.setName("amount");
		det.setDataType(3);
		det.update();

		TargetingQueryRow tq = (TargetingQueryRow) TargetingQueryTable.getInstance().createRow();
		tq.setCompanyID(companyId);
		tq.setDepartmentID(dept.getID());
		tq.setName("Buyers" + tag);
		tq.update();
		// The filter is created from the stored query, so it belongs to that query; the copy's
		// first filter must carry its column name.
		TQFilterRow filter = tq.createFilter();
		filter.setTableName("CUSTOMER_MASTER");
		filter.setColumnName("EMAIL");
		filter.setOperator("like");
		filter.update();

		SegmentModelRow sm = (SegmentModelRow) SegmentModelTable.getInstance().createRow();
		sm.setCompanyID(companyId);
		sm.setDepartmentID(dept.getID());
		sm.setName("Regions" + tag);
		sm.update();
		SegmentRow north = sm.createSegment();
		north.setName("North");
		north.setOrder(1);
		north.update();

		AttributeRow city = (AttributeRow) AttributeTable.getInstance().createRow();
		city.setCompanyID(companyId);
		city.setName("City" + tag);
		city.update();

		CampaignRow camp = (CampaignRow) CampaignTable.getInstance().createRow();
		camp.setType(CampaignRow.STANDARD_CAMPAIGN);
		camp.setCompanyID(companyId);
		camp.setDepartmentID(dept.getID());
		camp.setLanguageID(lang.getID());
		camp.setName("Spring Sale" + tag);
		camp.setEvent(evt);
		camp.setTargetingQuery(tq);
		camp.setSegmentModel(sm);
		camp.update();
		// addDemoGroup returns a link row that must be stored itself. The copy is expected to have
		// exactly one attribute.
		camp.addDemoGroup(city).update();

		// The file is removed when the JVM exits.
		File file = File.createTempFile("campaign", ".xml");
		file.deleteOnExit();
		CampaignImportExport.exportToXML(file, camp);

		CampaignImportExport.ImportOptions options = new CampaignImportExport.ImportOptions();
		// The target company and department are those of the original, so the import lands beside
		// the campaign it copies.
		options.setCompanyId(companyId);
		options.setDepartmentId(dept.getID());
		List<CampaignRow> imported = CampaignImportExport.importFromXML(new FileInputStream(file), options);
		// The errors collected in options serve as the failure message, so a failed import shows
		// why.
		assertEquals(options.getErrors().toString(), 1, imported.size());

		// The campaign is read again by its ID, so the asserts check what was stored rather than
		// the returned object.
		CampaignRow copy = (CampaignRow) CampaignTable.getInstance().getRow(imported.get(0).getID());
		// The copy gets a new ID but keeps the name. Likewise, the event gets a new ID but keeps
		// its name and its "amount" detail.
		assertTrue(copy.getID() != camp.getID());
		assertEquals(camp.getName(), copy.getName());
		assertEquals(lang.getID(), copy.getLanguageID());
		assertEquals(dept.getID(), copy.getDepartmentID());
		assertTrue(copy.getEvent().getID() != evt.getID());
		assertEquals(evt.getName(), copy.getEvent().getName());
		assertEquals("amount", ((EventDetailRow) copy.getEvent().getParameters().elementAt(0)).getName());
		assertEquals(tq.getName(), copy.getTargetingQuery().getName());
		assertEquals("EMAIL", ((TQFilterRow) copy.getTargetingQuery().getFilters().elementAt(0)).getColumnName());
		assertEquals("North", ((SegmentRow) copy.getSegmentModel().getSegments().elementAt(0)).getName());
		// Of the original's links, only the single campaign attribute is expected on the copy.
		assertEquals(1, copy.getAttributes().size());
	}

	/**
	 * The command line validates the message of a campaign's interaction: the message reads the
	 * senders of its department for the user the tool runs as.
	 */
	@Test
	public void commandLineValidatesMessages() throws Exception
	{
		System.setProperty("connect.standalone", "true");
		// Prepares the rows for the campaign whose ID is MailPathTrial.ID, which main then
		// validates.
		MailPathTrial.campaignRows(1);
		// Testing mode is switched on before main runs. The test passes if main returns without
		// throwing.
		CampaignImportExport.setTestingMode();
		CampaignImportExport.main(new String[] { "validate", Long.toString(MailPathTrial.ID) });
	}

	/**
	 * Stores a row with ID 1 and the given name only when the table has no row 1. An existing row
	 * is kept as it is, whatever its name.
	 */
	private static void seedDefault(MasterDataTable table, String name)
	{
		if (table.getRow(1L) == null)
		{
			MasterDataRow row = (MasterDataRow) table.createRow();
			row.setID(1L);
			row.setName(name);
			row.update();
		}
	}
}
