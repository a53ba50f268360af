/*
 * Company master row holding three department ids in the dept_all, dept_cross and dept_default
 * columns. ConversationRow.initDepartment reads dept_default to pick the department for new
 * conversations.
 */
package com.soltedex.connect.common.db;

public final class CompanyRow extends MasterDataRow {

    public static final int DEFAULT_COMPANY = 100;

    @Override
    protected void setRowDefaults() {
    }

	public long getDeptAll() {
		return getLong("dept_all");
	}

	public void setDeptAll(long deptID) {
		setLong("dept_all", deptID);
	}
    
	public long getDeptCross() {
		return getLong("dept_cross");
	}

	public void setDeptCross(long deptID) {
		setLong("dept_cross", deptID);
	}
    
	public long getDeptDefault() {
        return getLong("dept_default");
    }

    public void setDeptDefault(long deptID) {
        setLong("dept_default", deptID);
    }
}
