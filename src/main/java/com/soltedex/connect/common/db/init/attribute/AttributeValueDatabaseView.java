/*
 * Loads every Attribute_Value_Master row for one company through the AttributeValueTable singleton
 * and returns them unchanged, logging before the load, the row count, and success.
 */
package com.soltedex.connect.common.db.init.attribute;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.AttributeValueTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

public final class AttributeValueDatabaseView extends AbstractDatabaseView
{
	@Override
	public DataRowArray loadDatabaseData(CompanyRow company)
			throws LoadDataException
	{
		
			Log.println("Loading database data Attribute_Value_Master"
					+ " table...");
			// Nothing here catches exceptions, so any runtime failure from getRows reaches the
			// caller unchanged.
			DataRowArray attributeValueRows = AttributeValueTable
					.getInstance().getRows(company);
			Log.println("Number of AttributeValue"
					+ " rows in the DB from Attribute_Value_Master table = "
					+ attributeValueRows.size());
			Log.println("Loading database data for AttributeValue"
					+ "s from Attribute_Value_Master table successful");
			return attributeValueRows;
		
	}
}
