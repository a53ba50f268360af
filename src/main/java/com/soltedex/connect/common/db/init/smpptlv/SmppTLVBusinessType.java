/*
 * Builds the table-object list for the SmppTLV business type. The list holds one
 * SmppTLVTableObject, bound to the company given at construction, for the init framework to
 * process.
 */
package com.soltedex.connect.common.db.init.smpptlv;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

public final class SmppTLVBusinessType extends AbstractBusinessType
{
	public SmppTLVBusinessType( CompanyRow Company )
	{
		super( Company );
	}

	public ArrayList<AbstractTableObject> createTOList()
	{
		// The capacity is 1 because exactly one table object is added.
		ArrayList<AbstractTableObject> TOList = new ArrayList<AbstractTableObject>(1);
		SmppTLVTableObject smpptlvTO = new SmppTLVTableObject( getCompany() );
		TOList.add( smpptlvTO );

		return TOList;
	}
}
