package com.soltedex.connect.common.db.init.domain;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

/**
 *    This class represents the complete business type for domain after seeding
 */
public final class DomainBusinessType extends AbstractBusinessType
{
	/**
	 * return instance of domain business type for a company
	 * @param val
	 */
	public DomainBusinessType(CompanyRow val)
	{
		super(val);
	}
	
	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractBusinessType#createTOList()
	 */
	public ArrayList<AbstractTableObject> createTOList()
	{
		// Only one table object is seeded for domains, so the list is sized to hold exactly one
		// entry.
		ArrayList<AbstractTableObject> TOList = new ArrayList<AbstractTableObject>(1);
		// The table object is bound to the company this business type was built for; every view
		// and updater it creates works on that company.
		DomainTableObject domainTO = new DomainTableObject(getCompany());
		TOList.add(domainTO);
		
		return TOList;
	}
}
