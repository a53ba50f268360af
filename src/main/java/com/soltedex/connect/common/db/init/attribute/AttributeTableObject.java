/*
 * Connects the attribute table to the seeding framework for one company. Each factory method
 * returns a new object: an external view that reads attributes from XML for this table object's
 * company, a database view of the stored rows, an update rule, and an updater bound to this table
 * object.
 */
package com.soltedex.connect.common.db.init.attribute;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 * Concrete <code>AbstractTableObject</code> for Attribute table.
 * 
 */
public final class AttributeTableObject
	extends AbstractTableObject
{
    public AttributeTableObject(CompanyRow val)
    {
        super(val);
    }

    /**
     * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createExternalView
     */
    @Override
	public AbstractExternalView createExternalView()
	{
		// The view keeps this table object and reads the company from it when loading.
		return new AttributeExternalView(this);
	}

    /**
     * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createDBView
     */
    @Override
	public AbstractDatabaseView createDBView()
	{
		// The database view is stateless; the company is passed in when it loads.
		return new AttributeDatabaseView();
	}

    /**
     * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createUpdateRule
     */
    @Override
	public AbstractUpdateRule createUpdateRule()
	{
		return new AttributeUpdateRule();
	}

	/**
	 * Creates an <code>AbstractUpdater</code> using this as the table object.
	 *
	 * @return The newly created <code>AbstractUpdater</code>
	 */
    @Override
	public AbstractUpdater createUpdater(AbstractTableObject tableObject)
	{
		return new AttributeUpdater(this);
	}
}
