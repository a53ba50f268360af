/*
 * Supplies the single department table object that the framework processes for a company, built
 * from the company row given to the constructor.
 */
package com.soltedex.connect.common.db.init.department;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

public final class DepartmentBusinessType extends AbstractBusinessType {
	public DepartmentBusinessType(CompanyRow val) {
		super(val);
	}

	public ArrayList<AbstractTableObject> createTOList() {
		// Capacity is one because exactly one table object, bound to the same company, is added.
		ArrayList<AbstractTableObject> TOList = new ArrayList<AbstractTableObject>(1);
		DepartmentTableObject departmentTO = new DepartmentTableObject(getCompany());
		TOList.add(departmentTO);
		return TOList;
	}
}
