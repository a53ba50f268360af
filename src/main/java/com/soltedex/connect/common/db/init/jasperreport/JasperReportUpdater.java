/*
 * Applies the actions chosen by JasperReportUpdateRule to the report table. Inserting missing rows
 * is left to the base updater. Updating existing rows copies report content from XML rows onto
 * stored rows with the same name, then updates the stored array through the table object's
 * transaction manager. Data and transaction manager are captured once, in the constructor.
 */
package com.soltedex.connect.common.db.init.jasperreport;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ReportRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * Updater for jasperreport table.
 *
 */
public  class JasperReportUpdater extends AbstractUpdater {

	/** JasperReportTableObject **/
	private JasperReportTableObject jasperReportTableObject;

	/** TransactionManager **/
	private TransactionManager tm;

	/** DataRowArray from database **/
	private DataRowArray dbData;
	
	/** DataRowArray from XML file **/
	private DataRowArray extData;
	
	/**
	 * Constructor
	 */
	public JasperReportUpdater(JasperReportTableObject object) {
		super(object);
		this.jasperReportTableObject = (JasperReportTableObject)getTableObject();
	    this.tm = getTableObject().getTM();
		// Both arrays are taken from the views at construction, so if a view later replaces its
		// data array, this updater does not see the new one.
		this.dbData = jasperReportTableObject.getDatabaseView().getData();
		this.extData = jasperReportTableObject.getExternalView().getData();
	}
	
	/** @see com.soltedex.connect.common.db.init.fw.AbstractUpdater#handleAction(int) */
	public boolean handleAction(int action) throws UpdateDBException {
		JasperReportTableObject tableObject = (JasperReportTableObject)getTableObject();
		tableObject.getDatabaseView().getData();
		tableObject.getExternalView().getData();
		tableObject.getTM();
		tableObject.getUpdateRule().getMatchType();
		
		// Any action other than INSERT_DIFF and UPDATE_EXISTING is logged and thrown as
		// UpdateDBException; true is returned only after a handled action completes.
		switch (action){                                     
            case UpdateSequence.INSERT_DIFF: // insert
            	Log.println("Inserting all jasperReports that are not available in Database...");
                super.handleAction(action);
                Log.println("Inserting jasperReports from external file to database successful");
                break;
            case UpdateSequence.UPDATE_EXISTING: // update existing
                  Log.println("Updating all jasperReports that are inserted and updated by SED...");
                  updateExisting();
                  Log.println("Updating all jasperReports that are inserted and updated by SED successful");
                  break;
            default:
                UpdateDBException ue = 
                    new UpdateDBException ("JasperReport", "JasperReport", "Invalid action = " + action + " for Code");
                    ue.writeToLog();
                throw ue;
		}
		return true;
    }
	
    /**
     * Copies the content of each external report onto the database report with the same name.
     */
    private void updateExisting(){
        // Each stored row takes the content of the first XML row with an equal name; stored rows
        // with no match keep their content, and only content is copied, not order, description or
        // menu flag.
        for (int i=0;i<dbData.size();i++){                
        	ReportRow dbReportRow = (ReportRow) dbData.elementAt(i);
            for (int j=0 ; j<extData.size(); j++){
            	ReportRow extReportRow = (ReportRow)extData.elementAt(j);
            	if (dbReportRow.getName().equals(extReportRow.getName())){
            		dbReportRow.setContent(extReportRow.getContent());
            		
            		break;
                }
            }
        }

    	// update is called once on the whole stored array after the loop, through the captured
    	// transaction manager.
    	dbData.update(tm);                
    }
}
