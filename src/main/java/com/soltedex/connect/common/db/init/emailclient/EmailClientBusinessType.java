/*
 * Supplies the email-client business type with two table objects for the same company:
 * EmailClientTableObject first, then XMailerTableObject.
 */
package com.soltedex.connect.common.db.init.emailclient;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

/**
 * @see com.soltedex.connect.common.db.init.fw.AbstractBusinessType
 */
public final class EmailClientBusinessType extends AbstractBusinessType
{
	
	public EmailClientBusinessType(CompanyRow val)
	{
		super(val);
	}
	
	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractBusinessType#createTOList()
	 */
	public ArrayList<AbstractTableObject>  createTOList()
	{
		// Capacity 2 matches the two objects added, and the list order places email clients ahead
		// of XMailerTableObject.
		ArrayList<AbstractTableObject> TOList = new ArrayList<AbstractTableObject>(2);
		
		EmailClientTableObject eMailClientTO = new EmailClientTableObject(getCompany());
		TOList.add(eMailClientTO);
		XMailerTableObject xmailerTO = new XMailerTableObject(getCompany());
		TOList.add(xmailerTO);
		
		return TOList;
	}
}
