package com.soltedex.connect.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report import/export tool (ReportTable's command line) on a company of its own in the
 * MariaDB that database.properties names.
 */
public class ReportToolTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A report file is imported under its base name for the company given, with the data source
	 * given; export writes the same text back, and refuses to overwrite a file.
	 */
	@Test
	public void importThenExport() throws Exception
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
		// The tag keeps the company name and the report name distinct across runs.
		long tag = System.nanoTime();
		CompanyRow company = (CompanyRow) CompanyTable.getInstance().createRow();
		company.setName("Reports" + tag);
		company.update();
		// The escaped umlaut checks that the UTF-8 text survives import and export unchanged.
		String jrxml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jasperReport name=\"Sales\">"
			+ "<title><band height=\"20\"/></title><!-- Ums\u00e4tze --></jasperReport>\n";
		File in = tmp.newFile("Sales" + tag + ".jrxml");
		Files.write(in.toPath(), jrxml.getBytes(StandardCharsets.UTF_8));

		ReportTable.main(new String[] { "import", "--company=Reports" + tag, "--datasource=ConnectDS", in.getPath() });
		// The report is named after the file without its .jrxml extension.
		ReportRow row = (ReportRow) ReportTable.getInstance().getRowByName("Sales" + tag, company.getID());
		assertEquals("ConnectDS", row.getDataSourceName());

		File out = new File(tmp.getRoot(), "out.jrxml");
		ReportTable.main(new String[] { "export", Long.toString(row.getID()), out.getPath() });
		assertEquals(jrxml, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		// The file is replaced by an empty one, so the second export must find it in place.
		assertTrue(out.delete() && out.createNewFile());
		ReportTable.main(new String[] { "export", Long.toString(row.getID()), out.getPath() });
		// Export refused to overwrite the file, so it stays empty.
		assertEquals(0, out.length());
	}
}
