/*
 * Reads department rows of the DEPARTMENT_MASTER table through one shared instance. Each company
 * has two special department rows, found by the IDs its row returns from getDeptAll and
 * getDeptCross. The plain getRows variants leave out both, while the getAll... variants keep one
 * or both. User-scoped queries limit department IDs with a subquery built by
 * DepartmentUsersTable.getDepartmentFilter, and getDepartmentsIDList picks between the user-scoped
 * list and the company-wide list by the user's access flag.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.CRMRuntime;

import java.util.ArrayList;
import java.util.List;

public class DepartmentTable extends CompanyDataTable {

	/**
	 * The queries in this class do not use these fixed IDs and names; they take the special
	 * department IDs from the company row instead.
	 */
	public static final long DEFCO_ALL_DEPARTMENTS = 1L;
	public static final long DEFCO_DEFAULT_DEPARTMENT = 100L;
	public static final long DEFCO_CROSS_DEPARTMENT = 2L;
	public static final String ALL_DEPARTMENTS_NAME = "All Departments";
	public static final String DEFAULT_DEPARTMENT_NAME = "Default";
	public static final String CROSS_DEPARTMENT_NAME = "Cross Department";
	
	/**
	 * The instance is created when the class loads, and the static helpers below read through it
	 * even though the constructor is public.
	 */
	private static DepartmentTable table = new DepartmentTable();

	public DepartmentTable() {
		super("DEPARTMENT_MASTER");
	}

	public
	static DepartmentTable getInstance() {
		return table;
	}

	public
	static DepartmentRow getAllDepartmentsRow(CompanyRow company) {
		// The lookup is by the ID the company row holds, and the cast assumes that getRow returns
		// a DepartmentRow for this table.
		return (DepartmentRow) table.getRow(company.getDeptAll());
	}

	public
	static DepartmentRow getCrossDepartmentRow(CompanyRow company) {
		return (DepartmentRow) table.getRow(company.getDeptCross());
	}


	public @Override 
	DataRowArray getRows() {
		// The no-argument form scopes its result to the company the runtime currently holds.
		CompanyRow company = CRMRuntime.getInstance().getCompany();
		return getRows(company);
	}

	public @Override 
	DataRowArray getRows(CompanyRow company) {
		DataSelect ds = new DataSelect();
		// Leaves out the company's two special rows; the three placeholders are filled in order
		// with the all-departments ID, the cross-department ID and the company ID.
		ds.setWhere(getNormalPKColumnName() + " NOT IN (?,?) AND COMPANY_ID = ?");
		ds.addParam(company.getDeptAll());
		ds.addParam(company.getDeptCross());
		ds.addParam(company.getID());
		return getRows(ds);
	}

	public
	DataRowArray getRowsByUser(UserRow user) {
		CompanyRow company = user.getCompany();
		DataSelect ds = new DataSelect();
		// The subquery text is spliced into the SQL with the user ID already embedded, so only the
		// three ? placeholders take parameters.
		ds.setWhere(getNormalPKColumnName() + " NOT IN (?,?) AND COMPANY_ID = ? and DEPARTMENT_ID IN (" + 
		DepartmentUsersTable.getDepartmentFilter(user) + ")");
		ds.addParam(company.getDeptAll());
		ds.addParam(company.getDeptCross());
		ds.addParam(company.getID());
		return getRows(ds);
	}

    public DataRowArray getAllRowsByUser(UserRow user) {
        CompanyRow company = user.getCompany();
        DataSelect ds = new DataSelect();
        // Unlike getRowsByUser, this keeps the special rows whenever the user is linked to them.
        ds.setWhere(" COMPANY_ID = ? and DEPARTMENT_ID IN (" + DepartmentUsersTable.getDepartmentFilter(user) + ")");
        ds.addParam(company.getID());
        return getRows(ds);
    }


	public
	DataRowArray getAllDepartmentsMinusCross(CompanyRow company) {
		DataSelect ds = new DataSelect();
		// Keeps the all-departments row and drops only the cross-department row.
		ds.setWhere(getNormalPKColumnName() + " != ? AND COMPANY_ID = ?");
		ds.addParam(company.getDeptCross());
		ds.addParam(company.getID());
		return getRows(ds);
	}

	public
	DataRowArray getAllRows(CompanyRow company) {
		DataSelect ds = new DataSelect();
		ds.setWhere("COMPANY_ID = ?");
		ds.addParam(company.getID());
		return getRows(ds);
	}

	public
	VArray getNameRows() {
		DataSelect ds = new DataSelect();
		// Deleted rows are included and there is no company filter, so this returns the
		// departments of every company.
		ds.setExcludeDeletedRows(false); 
		return getRows(ds);
	}

	public
	VArray getNameRows(long companyId) {
		DataSelect ds = new DataSelect(" COMPANY_ID = ? ");
		ds.addParam(companyId);
		ds.setExcludeDeletedRows(false);
		return getRows(ds);
	}
	
	public List<Long> getDepartmentsIDList(UserRow user) {
		DataRowArray departmentsList = null;
		// A user with access to all departments gets every normal department of the company; any
		// other user gets only the departments linked in DEPARTMENT_DETAIL. Both lists leave out
		// the two special rows.
		if (user.hasAccessToAllDepartments()) {
			departmentsList = this.getRows(user.getCompany());
		} else {
			departmentsList = this.getRowsByUser(user);
		}

		List<Long> departmentsIDList = new ArrayList<Long>();
		for (int i=0; i<departmentsList.size(); i++) {
			departmentsIDList.add(((DepartmentRow) departmentsList.elementAt(i)).getID());
		}
		
		return departmentsIDList;
		
	}
}
