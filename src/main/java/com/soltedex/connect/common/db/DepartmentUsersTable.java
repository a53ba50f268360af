/*
 * Manages the DEPARTMENT_DETAIL link table, which ties users to departments, through one instance
 * with a private constructor. Rows are created, read, counted and deleted by department ID, by
 * user ID or by both. The delete variants can join a caller's transaction. getDepartmentFilter
 * returns SQL text rather than rows, and DepartmentTable embeds that text as a subquery.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class DepartmentUsersTable extends NormalDataTable {

	private static DepartmentUsersTable table = new DepartmentUsersTable();

	private DepartmentUsersTable() {
		super("DEPARTMENT_DETAIL");
	}

	public static DepartmentUsersTable getInstance() {
		return table;
	}

	public DepartmentUsersRow createRow(DepartmentRow aDept, UserRow anUser) {
		DepartmentUsersRow aRow = (DepartmentUsersRow) createRow();
		aRow.setDepartmentID(aDept.getID());
		aRow.setUserID(anUser.getID());
		return aRow;
	}

    /**
     * This overload passes the user to createRow(UserRow), but the stored user ID comes from the
     * userID argument, so the two can differ.
     */
    public DepartmentUsersRow createRow(long departmentID,  long userID, UserRow anUser) {
        DepartmentUsersRow aRow = (DepartmentUsersRow) createRow(anUser);
        aRow.setDepartmentID(departmentID);
        aRow.setUserID(userID);
        return aRow;
    }

    public DepartmentUsersRow createRow(long departmentID,  long userID) {
        DepartmentUsersRow aRow = (DepartmentUsersRow) createRow();
        aRow.setDepartmentID(departmentID);
        aRow.setUserID(userID);
        return aRow;
    }

	public DataRowArray getRows(DepartmentRow aDepartment) {
		DataSelect ds = new DataSelect();
		ds.setWhere("DEPARTMENT_ID = ?");
		ds.addParam(aDepartment.getID());
		return getRows(ds);
	}

	public DataRowArray getRows(UserRow anUser) {
		DataSelect ds = new DataSelect();
		ds.setWhere("USER_ID = ?");
		ds.addParam(anUser.getID());
		return getRows(ds);
	}

    /**
     * Both IDs are bound as parameters, and the cast assumes getRow returns a DepartmentUsersRow.
     */
    public DepartmentUsersRow getRow(UserRow userRow, DepartmentRow departmentRow) {
        DataSelect ds = new DataSelect();
        ds.setWhere("USER_ID = ? AND DEPARTMENT_ID = ?");
        ds.addParam(userRow.getID());
        ds.addParam(departmentRow.getID());
        return (DepartmentUsersRow) getRow(ds);
    }
    
    public DepartmentUsersRow  getRow(long userRowId, long departmentRowId) {
    	DataSelect ds = new DataSelect();
    	ds.setWhere("USER_ID = ? AND DEPARTMENT_ID = ?");
    	ds.addParam(userRowId);
    	ds.addParam(departmentRowId);
    	return (DepartmentUsersRow) getRow(ds);
    }

	public int deleteRows(DepartmentRow aDepartment) {
		DataDeletion dd = new DataDeletion();
		dd.setWhere("DEPARTMENT_ID = ?");
		dd.addParam(aDepartment.getID());
		return deleteRows(dd);
	}

	public int deleteRows(UserRow anUser) {
		DataDeletion dd = new DataDeletion();
		dd.setWhere("USER_ID = ?");
		dd.addParam(anUser.getID());
		return deleteRows(dd);
	}
	
	public int deleteRows(UserRow anUser, TransactionManager transaction) {
		DataDeletion dd = new DataDeletion();
		dd.setWhere("USER_ID = ?");
		dd.addParam(anUser.getID());
		// A null transaction leaves the deletion with the DataDeletion's default handling, so one
		// method serves both standalone callers and transactional callers.
		if(transaction != null) {
			dd.setTransactionManager(transaction);
		}
		return deleteRows(dd);
	}	

	public int deleteRows(DepartmentRow aDepartment, TransactionManager transaction) {
		DataDeletion dd = new DataDeletion();
		dd.setWhere("DEPARTMENT_ID = ?");
		dd.addParam(aDepartment.getID());
		if(transaction != null) {
			dd.setTransactionManager(transaction);
		}
		return deleteRows(dd);
	}
	
	public long getCount(DepartmentRow aDepartment) {
		DataSelect ds = new DataSelect("DEPARTMENT_ID = ?");
		ds.addParam(aDepartment.getID());
		return getCount(ds);
	}

	//for getting list of users given Department.
	public VArray getDepartmentUsers(DepartmentRow aDepartment) {
		// Each link costs one more lookup to resolve its UserRow, and the result keeps the order
		// that getRows returned.
		VArray temp = getRows(aDepartment);
		VArray usersArray = new VArray() ;
		for(int i=0;i < temp.size();i++)
		{
			DepartmentUsersRow departmentUsersRow =(DepartmentUsersRow) temp.elementAt(i);
			usersArray.addElement(departmentUsersRow.getUserRow());
					
		}
		return usersArray;
	}
    
    //to get Department given user.
    public DepartmentUsersRow getRow(UserRow user) {
    	DataRowArray temp = getRows(user);
    	// If the user belongs to several departments, only the first returned link is given; null
    	// covers both a null array and a user with no links.
    	if ( temp != null && temp.size() != 0) {
    		return (DepartmentUsersRow) temp.elementAt(0);
    	} else {
    		return null;
    	}
    }
    
	public static String getDepartmentFilter(UserRow user) {
		// For example, user ID 42 gives "SELECT DEPARTMENT_ID FROM DEPARTMENT_DETAIL WHERE USER_ID
		// = 42". The ID is a long, so the appended text is always a number.
		return "SELECT DEPARTMENT_ID " +
		"FROM DEPARTMENT_DETAIL WHERE USER_ID = "+user.getID();
	}
}
