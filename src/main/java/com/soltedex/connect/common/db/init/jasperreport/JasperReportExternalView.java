/*
 * Builds the report rows defined in external XML. It asks Setup for every URI configured under the
 * JasperReport key, parses each with the shared JasperReportParser and merges the results into one
 * array. The company comes from the table object, so the view must be built with the table object
 * of the company being loaded. Parse and validation failures reach the framework as
 * LoadDataException.
 */
package com.soltedex.connect.common.db.init.jasperreport;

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

/**
 * ExternalView for jasperreport table.
 */
public class JasperReportExternalView extends AbstractExternalView {
	
	/**
	 * Holds the rows merged across URIs; it starts null, so with no configured URIs a first call
	 * to loadExternalData returns null.
	 */
	private DataRowArray jasperreports;
    /**
     * Constructor.
     * @param object the table object
     */
    public JasperReportExternalView(JasperReportTableObject object) {
        super(object);
    }
    
    /** @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#createValidator() */
	public Validator createValidator() {
		// no validator needed for jasperReport
		return null;
	}


    /** @see AbstractExternalView#loadExternalData() */
    public DataRowArray loadExternalData() throws LoadDataException {
        CompanyRow company = getTableObject().getCompany();

        try{
        	Log.println("Loading external data for JasperReport ...");
            JasperReportParser parser = JasperReportParser.getInstance();
            VArray URIs = Setup.getInstance().getURIs("JasperReport");
            
			for (int i=0;i<URIs.size();i++){
				String uri = (String) URIs.elementAt(i);
				// Setting the URI clears the parser's cached rows, so each file is parsed afresh
				// instead of handing back the previous file's rows.
				parser.setURI(uri);
				DataRowArray parsedData =  parser.getData(company);
								
				jasperreports = DataUtil.addDataRowArrays(jasperreports, parsedData);
			}
            
            Log.println("Loading external data for Jasperreport successful");
            return jasperreports;
        } catch(ParseException pe){            
            LoadDataException lde = new LoadDataException("JasperReport","JasperReport", pe.getMessage());
            lde.writeToLog();
            throw lde;
        } catch(ValidationException ve){   	
            LoadDataException lde = new LoadDataException("JasperReport", "JasperReport",ve.getMessage());
            lde.writeToLog();
            throw lde;
        }
    }
}
