/*
 * Builds the pieces that seed the domain table for one company. The external view reads domain
 * XML, and the database view loads that company's DomainTable rows. The update rule matches rows
 * by name, and the updater carries out the rule's actions using this object's views.
 */
package com.soltedex.connect.common.db.init.domain;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 *  Domain TableObject for Seeding
 */
public final class DomainTableObject extends AbstractTableObject
{
	
	/**
	 * returns instance of domain table Object for a company
	 * @param val
	 */
	public DomainTableObject(CompanyRow val)
	{
		// The base class keeps the company, and getCompany() returns it. The external view passes
		// it to the domain parser, which puts its ID on each parsed row that carries a Company-ID
		// tag.
		super(val);
	}

	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createExternalView()
	 */
	public AbstractExternalView createExternalView ()
	{
		return new DomainExternalView (this);
	}

	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createDBView()
	 */
	public AbstractDatabaseView createDBView()
	{
		// No table object is passed because the company arrives later as the argument of
		// loadDatabaseData.
		return new DomainDatabaseView ();
	}
	
	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createUpdateRule()
	 */
	public AbstractUpdateRule createUpdateRule ()
	{
		return new DomainUpdateRule ();
	}
	
	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createUpdater(com.soltedex.connect.common.db.init.fw.AbstractTableObject)
	 */
	public AbstractUpdater createUpdater(AbstractTableObject tableObject)
	{
		// The updater is bound to this object rather than to the argument, so it always reads this
		// object's views and rule.
		return new DomainUpdater (this);
	}
}
