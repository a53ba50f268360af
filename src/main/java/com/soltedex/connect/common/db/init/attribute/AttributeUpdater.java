package com.soltedex.connect.common.db.init.attribute;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.SeedLoader;
import com.soltedex.connect.common.db.init.exception.DBUtilException;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * The Attribute updater class .
 */

public final class AttributeUpdater extends AbstractUpdater {
	/**
	 * These field initializers run before the constructor body, so they read the table object that
	 * the super constructor has just stored; the views must already hold their data by then.
	 */
	private AttributeTableObject attributeTableObject = (AttributeTableObject) getTableObject();
    private TransactionManager tm = getTableObject().getTM();
    private DataRowArray dbData = attributeTableObject.getDatabaseView()
            .getData();
    private DataRowArray extData = attributeTableObject.getExternalView()
            .getData();
	
	/**
	 * MATCH_BY_COLUMN_NAME has the same value that AttributeUpdateRule.createMatchType returns;
	 * the two must stay in step.
	 */
	private final int MATCH_BY_NAME = 1;
	private final int MATCH_BY_COLUMN_NAME = 2;
	 /**
    * Constructor; tm, dbData and extData are taken
    * from the table object.
    */
	AttributeUpdater(AttributeTableObject attributeTableObject) {
		super(attributeTableObject);
		}
	
	@Override
	public boolean handleAction(int action) throws UpdateDBException {

		// Only the codes 2, 4 and 6 added by AttributeUpdateRule are handled; any other code is
		// logged and thrown as an UpdateDBException.
		switch (action) {

		case UpdateSequence.INSERT_DIFF:
			insertDifference();
			break;

		case UpdateSequence.DELETE_DIFF:
			deleteDifference();
			break;

		case UpdateSequence.UPDATE_EXISTING:
			updateExisting();
			break;

		default:
			UpdateDBException ue = new UpdateDBException("Attributes",
					"Attribute", "Invalid action = " + action
							+ " for Attribute");
			ue.writeToLog();
			throw ue;
		}

		return true;
	}
	
	
	/** DESCRIPTION: 
	 * In this step, insert the difference between the external and DB views 
	 * (difference located in the external view)
	 * into the database.
	 */
	private void insertDifference() throws UpdateDBException {

		try {
			// Both calls read the same two views, so a new row that is not row-per-attribute and
			// has a name can land in both arrays and be written twice.
			DataRowArray extendedAttributeArray = getDifference(extData, dbData, 1);
			DataRowArray standardAttributeArray = getDifference(extData, dbData, 2);
			
			Log
			.println("Inserting new Attributes from external file to database ...");
			extendedAttributeArray.update(tm);
			standardAttributeArray.update(tm);
			Log
					.println("Inserting new Attributes from external file to database successful");
		} catch (DBUtilException e) {
			UpdateDBException ve = new UpdateDBException(e.getMessage());
			ve.writeToLog();
			throw ve;
		}

	}
	
	
	/**	DESCRIPTION: 
	 * In this step, delete the difference between the external and DB views 
	 * (difference located in the DB view)
	 * from the database.
	 */
	private void deleteDifference() throws UpdateDBException {

		try {
			// Rows that are row-per-attribute never come back from this call, so only column-based
			// attributes missing from the external file are touched here.
			DataRowArray diffArray = getDifference(dbData, extData, MATCH_BY_COLUMN_NAME);
            for(int i=0;i<diffArray.size();i++)
            {
            	AttributeRow deleteRow=(AttributeRow)diffArray.elementAt(i);
            	// Only column-per-attribute rows are given status 9999 before the write; other
            	// rows in the array are written with their status unchanged.
            	if(deleteRow.isColumnPerAttribute())
            	{
	            	((AttributeRow) diffArray.elementAt(i)).setStatus(AttributeRow.STATUS_DELETED);
            	}
            }
           
			diffArray.update(tm);
		} catch (DBUtilException e) {
			UpdateDBException ve = new UpdateDBException(e.getMessage());
			ve.writeToLog();
			throw ve;
		}
	}
	
	
	/**	DESCRIPTION:
	 * In this step, update the existing column-per-attribute information 
	 * in the database, using the external file.
	 * Rows are matched by ExtTableValueField; the following fields contained 
	 * in the external file will overwrite/update the existing entry in the database:
	 * DataType
	 * Bounded
	 * DisplayCode	
	 */
	private void updateExisting(){
		// For each column-per-attribute DB row, the first external row with the same
		// ExtTableValueField, ignoring case, wins; a DB row with no match keeps its values, and
		// every DB row is written back.
		for(int  i=0;i<dbData.size();i++)
		{
			AttributeRow dbAttributeRow=(AttributeRow)dbData.elementAt(i);
			if(dbAttributeRow.isColumnPerAttribute())
			{
				for(int j=0;j<extData.size();j++)
				{
					AttributeRow extAttributeRow=(AttributeRow)extData.elementAt(j);
					// A DB row whose ExtTableValueField is null throws a NullPointerException
					// here.
					if(dbAttributeRow.getExtTableValueField().equalsIgnoreCase(extAttributeRow.getExtTableValueField()))
					{
						dbAttributeRow.setBounded(extAttributeRow.isBounded());
						dbAttributeRow.setDataType(extAttributeRow.getDataType());
						dbAttributeRow.setDisplayCode(extAttributeRow.getDisplayCode());
						break;
					}
				}
			}
		}
		dbData.update(tm);
	}
	/**
	 * This API will provide difference (packaged in a DataRowArray object) 
	 * between two DataRowArrays. The diff array will contain the items 
	 * in source that are not in dest.
	 * 
	 * MATCH_BY_NAME matches rows by attribute name; rows with a null name 
	 * are skipped and reported as a warning.
	 * MATCH_BY_COLUMN_NAME matches rows that are not row-per-attribute 
	 * by ExtTableValueField, ignoring case.
	 * 
	 * @param srcData 	The DataRowArray object whose equivalent elements 
	 * are searched for in destData, and which may not be returned as a result 
	 * if an equivalent element exists.  
	 * All the unique elements not in destData will be returned in diffArray.
	 * @param destData 	The DataRowArray object whose equivalent elements 
	 * are searched for in srcData.
	 * @param matchType 	The int value identifying whether elements in an array 
	 * should be matched by name or by column name.
	 * 
	 * @return DataRowArray 	The diffArray containing all the elements in srcData 
	 * but not in destData.
	 * @throws DBUtilException if the match type is invalid
	 */
	public DataRowArray getDifference(DataRowArray srcData, DataRowArray destData, int matchType)
			throws DBUtilException {
		// The search is quadratic: every source row is compared with every destination row, and
		// the first match ends the inner loop.
		String srcName = null;
		String destName = null;
		boolean hasNullNameValues = false;
		DataRowArray diffArray = new DataRowArray();

		for (int i = 0; i < srcData.size(); i++) {
			AttributeRow srcRow = (AttributeRow) srcData.elementAt(i);
			boolean matched = false;
			if (MATCH_BY_NAME == matchType) {
				srcName = srcRow.getName();
				if (srcName != null) {
					for (int j = 0; j < destData.size(); j++) {
						AttributeRow destRow = (AttributeRow) destData
								.elementAt(j);
						destName = destRow.getName();
						// A null name on a destination row only raises the warning flag; that row
						// can never match, so the scan goes on.
						if (destName == null) {
							hasNullNameValues = true;
						} else if (srcName.equals(destName)) {
							matched = true;
							break;
						}

					}

					if (false == matched) {
						diffArray.addElement(srcRow);
					}
				} else {
					// A source row with a null name is neither matched nor returned, so it is
					// never inserted.
					hasNullNameValues = true;
				}
			} else if (MATCH_BY_COLUMN_NAME == matchType) {
				// Row-per-attribute source rows are skipped outright under this match type and
				// never appear in the result.
				if(!srcRow.isRowPerAttribute())
				{
					srcName = srcRow.getExtTableValueField();
					for(int j=0;j<destData.size();j++){
						AttributeRow destRow = (AttributeRow) destData.elementAt(j);
						// A null ExtTableValueField on a source row throws a NullPointerException;
						// on a destination row it simply fails to match.
						if(srcName.equalsIgnoreCase(destRow.getExtTableValueField()))
						{
							matched=true;
							break;
						}
					}
					if(false==matched)
					{
						diffArray.addElement(srcRow);

					}

				}

			} else {
				// The match type is checked inside the loop, so an empty srcData returns an empty
				// array even for an invalid type.
				DBUtilException due = new DBUtilException("Invalid Match Type");
				due.writeToLog();
				throw due;
			}
		} // outer loop

		// The warning is given once per call however many null names were seen, and it also marks
		// the whole seed load as having warnings.
		if (hasNullNameValues) {
			Log.println("Warning! Some null attribute names have been found.");
			SeedLoader.setWarnings(true);
		}

		return diffArray;
	}

}
