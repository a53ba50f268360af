package com.soltedex.connect.common.db.init.attribute;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.AttributeValueRow;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.SeedLoader;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

import java.util.Hashtable;

/**
 * The AttributeValue updater class .
 */

public final class AttributeValueUpdater extends AbstractUpdater {

	/**
	 * Constructor to initialize the super
	 */
	AttributeValueUpdater (AttributeValueTableObject attributeValueTableObject) {
		super(attributeValueTableObject);

		/*
		 * Initializing hash table with attributeId as key and Attribute name as
		 * value using AttributeRow for the existing attributes in the DB and
		 * the external file
		 */
		CompanyRow company = attributeValueTableObject.getCompany();
		// The name maps are built once, when the updater is created, from the attribute rows in
		// the database and in the parsed file.
		DataRowArray dbData = AttributeTable.getInstance().getRows(company);
		DataRowArray extData = null;
		try {
			// A parse failure stops the construction, as the name maps cannot be built without
			// the file data.
			extData = AttributeParser.getInstance().getAttributeData(company);
		} catch (ParseException Ex) {
			Ex.printStackTrace();
			throw new IllegalStateException("Attribute data could not be parsed", Ex);
		}
		dbAttributeNames = getHashTableFromDataRowArray(dbData);
		extAttributeNames = getHashTableFromDataRowArray(extData);
	}

	/** Update based on the actions defined
	 *  @param action : The update action to be taken
	 */
	@Override
	public boolean handleAction(int action) throws UpdateDBException {

		TransactionManager tm = getTableObject().getTM();
		CompanyRow company = getTableObject().getCompany();
		

		switch (action) {

		// Inserting difference in the external view into the DB
		case UpdateSequence.INSERT_DIFF:
			Log
					.println("Inserting new AttributeValues from external file to database ...");
			DataRowArray diffArray = getDifference(company);
			// This logs the number of rows about to be inserted, not the size of the whole
			// external view.
			Log.println("External data size for AttributeValues before new addition = "
					+ diffArray.size());
			
			diffArray.update(tm);
			Log
					.println("Inserting new AttributeValues from external file to database successful");
			break;
		default:
			UpdateDBException ue = new UpdateDBException("Attributes",
					"Attribute", "Invalid action = " + action
							+ " for Attribute");
			ue.writeToLog();
			throw ue;
		} // switch

		return true;
	}

/**
	 * Returns the AttributeValues of the external view that are not yet in
	 * the database. An external row is a duplicate when a database row has
	 * an attribute of the same name and the same value. A row that is kept
	 * gets the ID of the last database attribute with the same name, if
	 * there is one.
	 * 
	 * @param company
	 *            The company being loaded
	 * @return DataRowArray The diffArray containing the external rows to
	 *         insert.
	 */
	
	private DataRowArray getDifference(CompanyRow company) {

		AbstractTableObject tableObject = getTableObject();

		DataRowArray dataBaseData = tableObject.getDatabaseView().getData();
		DataRowArray externalData = tableObject.getExternalView().getData();
		DataRowArray diffArray = new DataRowArray();

		/*
		 * comparing each attributeValue in externalView to the attributeValues
		 * in DB by attribute name and value; only those with no equal DB
		 * entry are added to the returned DataRowArray
		 */
		for (int i = 0; i < externalData.size(); i++) {
			AttributeValueRow extAttributeValueRow = (AttributeValueRow) externalData
					.elementAt(i);
			long extattributeID = extAttributeValueRow.getAttributeID();
			String extValue = extAttributeValueRow.getValue();
			boolean duplicate = false;
			long matchedDBAttributeID = extattributeID;
			for (int j = 0; j < dataBaseData.size(); j++) {
				AttributeValueRow dbAttributeValueRow = (AttributeValueRow) dataBaseData
						.elementAt(j);
				long dbattributeID = dbAttributeValueRow.getAttributeID();
				String dbValue = dbAttributeValueRow.getValue();
				if (areNamesEqual(extattributeID, dbattributeID)) {
					// The ID is updated on every name match, not just the first, so the last
					// matching DB row decides. Example: DB rows with IDs 5 and 7 have the same
					// name and values "a" and "b"; an external row with value "c" is kept with ID
					// 7.
					matchedDBAttributeID = dbattributeID;
					// A null external value throws a NullPointerException here once a name has
					// matched.
					if (extValue.equals(dbValue)) {
						duplicate = true;
						break;
					}
				}
			}// for
			if (false == duplicate) {
				// When no DB attribute has the same name, the row keeps its external attribute ID.
				extAttributeValueRow.setAttributeID(matchedDBAttributeID);
				diffArray.addElement(extAttributeValueRow);
			}
		}// for
		return diffArray;
	}

	// ------------------Attribute_Value_Master specific methods
	// ---------------------------------

	/*
	 * Maps each attribute ID (as a string) to its name; rows without a name
	 * are skipped and reported as a warning.
	 */
	Hashtable getHashTableFromDataRowArray(DataRowArray attributeRowData) {
		boolean hasNullNameValues = false;
		Hashtable hashAttributeIDtoName = new Hashtable();
		for (int i = 0; i < attributeRowData.size(); i++) {
			long attributeID = ((AttributeRow) attributeRowData.elementAt(i))
					.getID();
			String name = ((AttributeRow) attributeRowData.elementAt(i))
					.getName();
			if (name == null) {
				hasNullNameValues = true;
			} else {
				// IDs are used as string keys, so lookups must also convert the long ID to a
				// string; with duplicate IDs the last name read wins.
				hashAttributeIDtoName.put(new Long(attributeID).toString(),
						name);
			}
		}
		if (hasNullNameValues) {
			Log
					.println("Warning! Some null attribute value names have been found.");
			SeedLoader.setWarnings(true);
		}
		return hashAttributeIDtoName;
	}

	/**
	 * This method return a boolean value (true if name corresponding the
	 * AttributeID in external View is equal to the name corresponding
	 * AttributeID in Database
	 * 
	 * @param externalAttributeId
	 *            The Attribute ID in the external view
	 * @param dataBaseAttributeId
	 *            The Attribute ID in the data base
	 * @return Boolean
	 */
	boolean areNamesEqual(long externalAttributeId, long dataBaseAttributeId) {
		String extName = (String) extAttributeNames.get(new Long(
				externalAttributeId).toString());
		// An ID with no name in either map never matches, so its values are always treated as new.
		if (null == extName) {
			return false;
		}
		String dbName = (String) dbAttributeNames.get(new Long(
				dataBaseAttributeId).toString());
		if (null == dbName) {
			return false;
		}
		return (extName.equals(dbName)) ? true : false;
	}

	private Hashtable dbAttributeNames = new Hashtable();
	private Hashtable extAttributeNames = new Hashtable();
}
