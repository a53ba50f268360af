/*
 * Singleton access to SEGMENT_MODEL_MASTER, with queries that pick segment models by department or
 * by what a user may see, and a deep copy of a model with its segments and their targeting
 * queries. The listing queries keep only ids at or above SegmentModelRow.MIN_NORMAL_ID and only
 * models not deactivated, newest update first.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class SegmentModelTable extends CompanyDataTable {
	
	private static SegmentModelTable table = new SegmentModelTable();
	
	public static SegmentModelTable getInstance() {
		return table;
	}

	private SegmentModelTable() {
		super("SEGMENT_MODEL_MASTER");
	}

	protected long getMinNormalId() {
		return SegmentModelRow.MIN_NORMAL_ID;
	}

	/**
	 * Counts by DEPARTMENT_ID alone, with no company or id-range filter.
	 */
	public boolean isDepartmentUsed(DepartmentRow department) {
		DataSelect ds = new DataSelect("DEPARTMENT_ID = ?");
		ds.addParam(department.getID());
		long noOfUsers = this.getCount(ds);
		
		return (noOfUsers > 0);
	}

	public DataRowArray getRowsByDepartment(DepartmentRow department, UserRow user) {
		CompanyRow company = department.getCompany();
		DataSelect ds = new DataSelect();
		// For the company's all-departments department no department filter is added and two
		// parameters are bound. Otherwise the filter matches the given department or the company's
		// cross department, whose id is written into the SQL, so a third parameter is bound below.
		// The company id comes from the user, not from the department.
		ds.setWhere(this.getNormalPKColumnName() + " >= ? and COMPANY_ID = ? " +
					( (department.getID() == company.getDeptAll()) ? " " : " and DEPARTMENT_ID IN (?," + company.getDeptCross()+")") +
					"\n and DEACTIVATE_IND = 'N'");
		ds.addParam(this.getMinNormalId());
		ds.addParam(user.getCompanyID());
		if (department.getID() != company.getDeptAll()) {
			ds.addParam(department.getID());			
		}
		
		ds.setOrder("UPDATE_DATETIME desc");
		return this.getRows(ds);
	}

	public DataRowArray getRowsByUser(UserRow user) {
		CompanyRow company = user.getCompany();
		DataSelect ds = new DataSelect();
		// The department filter from DepartmentUsersTable and the cross department id are written
		// into the SQL text, so only two parameters are bound whatever the user's access.
		ds.setWhere(this.getNormalPKColumnName() + " >= ? and COMPANY_ID = ? " +
					(user.hasAccessToAllDepartments() ? " " : "\n and (DEPARTMENT_ID IN (" + DepartmentUsersTable.getDepartmentFilter(user) + ") OR DEPARTMENT_ID = "+ company.getDeptCross() +")") +
					"\n and DEACTIVATE_IND = 'N'");
		ds.addParam(this.getMinNormalId());
		ds.addParam(user.getCompanyID());
		ds.setOrder("UPDATE_DATETIME desc");
		return this.getRows(ds);
	}
	
	public DataRowArray getRowsWithoutDepartment(CompanyRow company) {
		DataSelect ds = new DataSelect();
		// Unlike the listings above, this keeps deactivated models and ids below the normal range.
		ds.setWhere(" COMPANY_ID = ? and DEPARTMENT_ID is null");
		ds.addParam(company.getID());
		return this.getRows(ds);
	}
	
	// oriSegmentModelRow - original segment model row
	// tm - transaction manager
    // return cloned segment model row
    public SegmentModelRow copySegmentModelRow(SegmentModelRow oriSegmentModelRow, TransactionManager tm)
    {
        SegmentModelRow newSegmentModelRow = (SegmentModelRow)oriSegmentModelRow.copy();
        long segId = newSegmentModelRow.getID();
        // The name carries the copy's id, e.g. original "Spring" copied as id 57 becomes "Copy of
        // Spring(ID=57)".
        newSegmentModelRow.setName("Copy of " + oriSegmentModelRow.getName() + "(ID=" + segId + ")");
        newSegmentModelRow.setDepartmentID(oriSegmentModelRow.getDepartmentID());
        newSegmentModelRow.setLocked(false);
        newSegmentModelRow.update(tm);
        
        // Traverse and copy original enhanced segments and tie the cloned
        // segments to cloned targetingqueries then tie the cloned segments to the cloned segment model
        VArray segArr = oriSegmentModelRow.getSegments();
        int size = segArr.size();
        for(int i=0 ; i < size; i++)
        {
        	SegmentRow oldSegmentRow = (SegmentRow)segArr.elementAt(i);
        	SegmentRow newSegmentRow = (SegmentRow)oldSegmentRow.copy();
           	
        	TargetingQueryRow oriTQRow = oldSegmentRow.getTargetingQuery();
            // Check if the target query has a null value since some segments do not come with any targetingQuery like left-overs
            if(oriTQRow!=null)
            {
	        	TargetingQueryRow newTQRow = TargetingQueryTable.getInstance().copyTargetingQuery(oriTQRow, tm);
	        	newSegmentRow.setTargetingQueryID(newTQRow.getID());
            }
        	
        	newSegmentRow.setSegmentModelID(segId);
        	newSegmentRow.update(tm);
        }
        
        return newSegmentModelRow;
    }
}
