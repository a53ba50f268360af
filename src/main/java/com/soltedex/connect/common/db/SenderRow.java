/*
 * Company-owned sender row bound to a department, with the department row cached and a deactivate
 * indicator.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

public final class SenderRow extends CompanyDataRow implements DepartmentAware {
	private DepartmentRow departmentRow;
    
	
	/**
	 * With a company present, the company's default department is cached first, so setDepartmentID
	 * finds equal ids and makes no second lookup; without a company no department is set here.
	 */
	protected void setRowDefaults() {
		// Initialize department row
		CompanyRow company = this.getCompany();
		if (company != null) {
			this.departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(company.getDeptDefault());
			Debug.kcassert(this.departmentRow != null, "Default department not available");
			setDepartmentID(departmentRow.getID());
		}
	}
	
	public long getDepartmentID() {
		return this.getLong("department_id");
	}

	/**
	 * Unlike segment models, changing the department touches only this row. The cache is replaced
	 * only when one is held and the id differs; otherwise getDepartment loads it on demand.
	 */
	public void setDepartmentID(long departmentID) {
		this.setLong("department_id", departmentID);

		if (this.departmentRow != null && departmentID != this.departmentRow.getID()) {
			this.departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(departmentID);
		}
	}

	public DepartmentRow getDepartment() {
		if (this.departmentRow == null) {
			this.departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(this.getDepartmentID());
		}
		return this.departmentRow;
	}


    //*******************************************************
    // deactivate_ind
    //*******************************************************

    public boolean isDeactivate() 
	{
		return getIndicator("deactivate_ind");		
	}

	/**
	 * Only the flag changes; nothing is locked here.
	 */
	public void setDeactivate(boolean flag) 
	{
		setIndicator("deactivate_ind", flag);		
	}

}
