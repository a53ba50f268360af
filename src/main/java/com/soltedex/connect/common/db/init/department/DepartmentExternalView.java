/*
 * Gathers department rows for the table object's company from every XML file configured under the
 * Department key, merging each file's parsed rows into one array kept on the instance. Parse and
 * validation failures are logged and rethrown as a load failure carrying the original message, so
 * callers handle one exception type. After loading, the merged rows stay readable through
 * getExternalData.
 */
package com.soltedex.connect.common.db.init.department;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

public final class DepartmentExternalView extends AbstractExternalView {
	public DepartmentExternalView(DepartmentTableObject to) {
		super(to);
	}

	/**
	 * No validator is used for departments
	 */
	public Validator createValidator() {
		return null;
	}

	/**
	 * This method loads data from the external xml files
	 */
	public DataRowArray loadExternalData() throws LoadDataException {
		CompanyRow company = getTableObject().getCompany();
		try {
			Log.println("Loading external data for Department ...");
			DepartmentParser parser = DepartmentParser.getInstance();
			// The parser singleton keeps rows per URI, so setting each URI in turn discards the
			// previous file's rows before getData builds the next file's rows.
			VArray URIs = Setup.getInstance().getURIs("Department");
			for (int i = 0; i < URIs.size(); i++) {
				String uri = (String) URIs.elementAt(i);
				parser.setURI(uri);
				DataRowArray parsedData = parser.getData(company);
				// The merge goes into the field rather than a local, so the value returned is also
				// what getExternalData hands out later.
				departments = DataUtil.addDataRowArrays(departments, parsedData);
			}
			Log.println("Loading external data for Department successful");
			return departments;
		} catch (ParseException pe) {
			LoadDataException lde = new LoadDataException("Department", "Department", pe.getMessage());
			lde.writeToLog();
			throw lde;
		} catch (ValidationException ve) {
			LoadDataException lde = new LoadDataException("Department", "Department", ve.getMessage());
			lde.writeToLog();
			throw lde;
		}
	}

	public DataRowArray getExternalData() {
		return departments;
	}

	private DataRowArray departments;
}
