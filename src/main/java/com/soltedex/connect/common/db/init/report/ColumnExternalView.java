/*
 * Collects report column rows from every external XML file that Setup lists under "Column". Each
 * file goes through the shared ColumnParser, and the results are merged into one DataRowArray held
 * in the columns field. loadExternalData must run first, because getData returns that field and
 * getColumnNames walks it, and until then it is null. Parse and validation failures are logged and
 * rethrown as LoadDataException.
 */
package com.soltedex.connect.common.db.init.report;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportColumnRow;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

public final class ColumnExternalView extends AbstractExternalView{

	/**
	 * Rows accumulated from all parsed files. The field is not reset between loadExternalData
	 * calls, so a second call merges onto the rows from the first.
	 */
	private DataRowArray columns;
	
	/**
	 * constructs a new ColumnExternalView object from a ColumnTableObject
     * 
	 */
	public ColumnExternalView(ColumnTableObject parent) {
		super(parent);
	}

	public Validator createValidator() {
		return new ColumnValidator(this);
	}
	
	/**
	 * Returns one name per row in row order, with duplicates kept.
	 */
	public VArray getColumnNames() throws ParseException{
		
		VArray columnNames = new VArray();
		
		for (int i = 0; i < columns.size(); i++) {
			SysReportColumnRow tempRow = (SysReportColumnRow) columns.elementAt(i);
			columnNames.addElement(tempRow.getName());
		}
		
		return columnNames;
	}
	
	/**
	 * works the main logic of loading the external data
     * 
	 * @throws LoadDataException 
	 * @return DataRowArray of SysReportColumnRow objects
	 */		
	public DataRowArray loadExternalData() throws LoadDataException{
		
		try{
			
			Log.println("Loading external data for Columns ...");
			
			ColumnParser parser = ColumnParser.getInstance();	
			// Files are parsed in the order Setup returns them. An empty list leaves columns as it
			// was.
			VArray URIs = Setup.getInstance().getURIs("Column");
			
			for (int i = 0; i < URIs.size(); i++) {
				String uri = (String) URIs.elementAt(i);			
				parser.setURI(uri);
				DataRowArray parsedData = parser.getData();
				columns = DataUtil.addDataRowArrays(columns, parsedData);
			}

			Log.println("Loading external data for Columns successful");

			return columns;

			
		}catch(ParseException pe){
			LoadDataException lde = new LoadDataException("System Report","Column", pe.getMessage());
			lde.writeToLog();
			throw lde;
		}catch(ValidationException ve){
			LoadDataException lde = new LoadDataException("System Report","Column", ve.getMessage());
			lde.writeToLog();
			throw lde;
		}

	}
	
	/**
	 * returns a DataRowArray of this ColumnExternalView's data contents
	 * 
	 * @return DataRowArray of this ColumnExternalView's parsed data
	 */	
	public DataRowArray getData(){
		return columns;
	}
	
}
