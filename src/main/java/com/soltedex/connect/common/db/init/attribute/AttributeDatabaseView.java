/*
 * Returns the attribute rows already stored in the database for one company, logging how many
 * there are. The rows come straight from the attribute table and are not changed.
 */
package com.soltedex.connect.common.db.init.attribute;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * Concrete <code>AbstractDatabaseView</code> for Attribute business type.
 * 
 */
public final class AttributeDatabaseView
	extends AbstractDatabaseView
{
    /**
     * Holds no state; the company is supplied on each load call instead.
     */
    public AttributeDatabaseView()
    {
    }

    /**
     * @see com.soltedex.connect.common.db.init.fw.AbstractDatabaseView#loadDatabaseData
     */
    @Override
	public DataRowArray loadDatabaseData(CompanyRow company)
													throws LoadDataException
	{
		Log.println("Loading database data from Attribute_Master table  ...");
		// Only the given company's rows are requested, so the count logged below is per company.
		DataRowArray attributeRows = AttributeTable.getInstance().getRows(company);
		Log.println("Number of Attribute rows in the DB from Attribute_Master table = " +
                     attributeRows.size());
		Log.println("Loading database data for Attributes from Attribute_Master table successful");
		return attributeRows;
	}
}
