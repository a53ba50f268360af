/*
 * Holds one user-department link from DEPARTMENT_DETAIL as two long IDs. Each call resolves either
 * side to its full row through the shared UserTable or DepartmentTable instance, and nothing is
 * cached here.
 */
package com.soltedex.connect.common.db;

public class DepartmentUsersRow extends NormalDataRow implements
        DepartmentAware {

    protected void setRowDefaults() {
    }

    public long getUserID() {
        return getLong("user_id");
    }

    public void setUserID(long userID) {
        setLong("user_id", userID);
    }

    public long getDepartmentID() {
        return getLong("department_id");
    }

    public void setDepartmentID(long departmentID) {
        setLong("department_id", departmentID);
    }

    public UserRow getUserRow() {
        return (UserRow) UserTable.getInstance().getRow(getUserID());
    }

    public DepartmentRow getDepartmentRow() {
        return (DepartmentRow) DepartmentTable.getInstance().getRow(getDepartmentID());
    }


}
