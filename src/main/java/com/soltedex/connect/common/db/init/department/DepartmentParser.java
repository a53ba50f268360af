/*
 * Turns a department XML file into department rows for one company, held by one lazily created
 * shared instance. Callers set the URI first and then ask for data; the same URI and company
 * return the held rows without parsing again. Each Department element's Department-ID, Name and
 * Company-ID children fill one row. Number, argument, null-pointer and XML errors are logged and
 * rethrown as a parse failure naming the file and the last tag reached.
 */
package com.soltedex.connect.common.db.init.department;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a Singleton. It reads a Department xml file and builds department rows
 * from it, caching the result until a different URI is set.
 */
public final class DepartmentParser {
	private DepartmentParser() {
	}

	/**
	 * Created on the first call; every later call returns the same instance and so shares its URI
	 * and held rows.
	 */
	public static DepartmentParser getInstance() {
		if (parser == null) {
			parser = new DepartmentParser();
		}
		return parser;
	}

	public void setURI(String uri) {
		// Setting the URI already held keeps the rows; a null argument throws NullPointerException
		// here, before getData's empty-URI check can run.
		if (!uri.equals(this.uri)) {
			data = null;
			this.uri = uri;
		}
	}

	@SuppressWarnings("unchecked")
	public DataRowArray getData(CompanyRow company) throws ParseException {
		// The cached rows are returned only for the company they were built for; another company
		// has them built again so the company-ID check is run for it.
		if (data != null && company.getID() == dataCompanyID) {
			return data;
		}

		// Records the last recognised tag so the error handlers can report where parsing stopped;
		// it stays null if the failure comes before any such tag.
		String tagName = null;
		try {
			if (uri == null || uri.trim().length() == 0) {
				ParseException pe = new ParseException("Department", "Department", "Empty or null URI for Department xml file");
				pe.setFileName(uri);
				pe.writeToLog();
				throw pe;
			}
			/*
			 * Parse the xml file to get the list of departments
			 */
			NonValidatingDOMParser parser = new NonValidatingDOMParser();
			Document document = parser.parse(uri);
			// Rows are cached only once parsing has succeeded, so a failure leaves no partial data
			// for this URI.
			DataRowArray rows = new DataRowArray();

			// Department elements are matched at any depth, in document order; child nodes with
			// other names, such as whitespace text nodes, fall through all three branches and are
			// ignored.
			NodeList departments = document.getElementsByTagName("Department");
			for (int i = 0; i < departments.getLength(); i++) {
				Node department = departments.item(i);
				NodeList departmentAttrs = department.getChildNodes();
				// An element with no Department-ID or Company-ID child keeps 0 for it, and one
				// with no Name child keeps a null name.
				long _dept_id = 0;
				String _dept_name = null;
				long _dept_comp_id = 0;
				for (int j = 0; j < departmentAttrs.getLength(); j++) {
					String xmlValue;
					Node departmentAttr = departmentAttrs.item(j);
					String attrName = departmentAttr.getNodeName();
					if (attrName.equals("Department-ID")) {
						tagName = "Department-ID";
						if (!departmentAttr.hasChildNodes()) {
							ParseException pe = new ParseException("Department", "Department", "Empty Department ID in: " + uri);
							pe.setFileName(uri);
							pe.setTagName(tagName);
							pe.writeToLog();
							throw pe;
						}
						// Only the first child node is read; Long.parseLong rejects surrounding
						// spaces, so a value of " 12" raises NumberFormatException, reported as a
						// parse failure with tag Department-ID.
						xmlValue = departmentAttr.getChildNodes().item(0).getNodeValue();
						_dept_id = Long.parseLong(xmlValue);

					}
					else if (attrName.equals("Name")) {
						tagName = "Name";
						if (!departmentAttr.hasChildNodes()) {
							ParseException pe = new ParseException("Department", "Department", "Empty Department Name in: " + uri);
							pe.setFileName(uri);
							pe.setTagName(tagName);
							pe.writeToLog();
							throw pe;
						}
						xmlValue = departmentAttr.getChildNodes().item(0).getNodeValue();
						_dept_name = xmlValue;
					}
					else if (attrName.equals("Company-ID")) {
						tagName = "Company-ID";
						if (!departmentAttr.hasChildNodes()) {
							ParseException pe = new ParseException("Department", "Department", "Empty Company ID in: " + uri);
							pe.setFileName(uri);
							pe.setTagName(tagName);
							pe.writeToLog();
							throw pe;
						}
						xmlValue = departmentAttr.getChildNodes().item(0).getNodeValue();
						_dept_comp_id = Long.parseLong(xmlValue);
					}
				}
				long company_id = company.getID();
				DepartmentRow row = (DepartmentRow) DepartmentTable.getInstance().createRow();
				// Only populate dept_id if company_id matches
				// the company ID retrieved from the XML file
				if (company_id == _dept_comp_id) {
					row.setID(_dept_id);
				}

				row.setName(_dept_name);
				row.setCompanyID(company_id);
				rows.addElement(row);
			}
			data = rows;
			dataCompanyID = company.getID();
			return data;
		} catch (NumberFormatException nfe) {
			ParseException pe = new ParseException("Department", "Department", nfe.getMessage());
			pe.setFileName(uri);
			pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;
		} catch (IllegalArgumentException iare) {
			ParseException pe = new ParseException("Department", "Department", iare.getMessage());
			pe.setFileName(uri);
			pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;
		} catch (NullPointerException npe) {
			ParseException pe = new ParseException("Department", "Department", npe.getMessage());
			pe.setFileName(uri);
			pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;
		} catch (KcXmlException kxe) {
			ParseException pe = new ParseException("Department", "Department", kxe.toString());
			pe.setFileName(uri);
			pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;
		}
	}

	private String uri = null;
	@SuppressWarnings("unchecked")
	private DataRowArray data = null;
	/**
	 * Stays 0 until a parse succeeds and is read only while data is non-null.
	 */
	private long dataCompanyID = 0;
	private static DepartmentParser parser = null;
}
