/*
 * Represents one targeting query record of a company, with typed getters and setters over its
 * type, event, lock, deactivate and department columns, plus reserved ID constants. Filters are
 * not held on the row but fetched from TQFilterTable, keyed by this row. The department is kept
 * twice, as the department_id column and as a cached DepartmentRow, and the setters keep the two
 * in step.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

/**
 *  Targeting Queries are used to create Segments and Audiences within Connect.
 *  A TQ consists of 1:N filters which specify criteria against customers.  
 */
public final class TargetingQueryRow extends CompanyDataRow implements DepartmentAware {
	
	/**
	 * These are the values for the tq_type_code column read by getType and setType. The table's
	 * audience queries filter on AUDIENCE_TQ.
	 */
	public final static int SEGMENT_TQ = 1;
	public final static int AUDIENCE_TQ = 2;
	public final static int FOLLOWUP_TQ = 3;

	/**
	 * Reserved Segment IDs
	 */	
	public final static int VALID = 1;
	public final static int ALL_SUBSCRIBERS = 1;
	public final static int ALL_VALID_CUSTOMERS = 2;
	public final static int ALL_OPTING_IN = 3;
	public final static int ALL_OPTING_OUT = 4;
	public final static int ONLY_SMS_CUSTOMERS = 5;
	
	/**
	 * isReserved compares IDs with this bound using less-than, so IDs 1 through 4 count as
	 * reserved.
	 */
	public final static int MIN_NORMAL_ID = 5;


	/**
	 * The department is set before the other defaults, taken from the row's company. If the
	 * company is null, the department stays unset.
	 */
	protected void setRowDefaults() {
		initDepartment();
		setStatus(VALID);
		setEventID(0);
	}
	
	/**
	 * Set Department Default
	 */
	public void initDepartment()
	{
		CompanyRow dDepartmentCompany = this.getCompany();
		if ( dDepartmentCompany != null )
		{
			// The cache is filled before setDepartmentID runs, so that method sees a matching ID
			// and does not look the row up again.
			this.departmentRow = (DepartmentRow) DepartmentTable.getInstance().getRow( dDepartmentCompany.getDeptDefault() );
			Debug.kcassert(departmentRow != null, "Default department not available");
			this.setDepartmentID( departmentRow.getID() );
		}
	}
	

	/*
	 * Property: Type 
	 */
	public int getType() {
		return getInt("tq_type_code");
	}
	
	public void setType(final int type) {
		setInt("tq_type_code", type);
	}
	
	
	/*
	 * Property: EventID
	 */
	public long getEventID() {
		return getLong("event_id");
	}
	
	public void setEventID(final long id) {
		setLong("event_id", id);
	}

	
	/*
	 * Filter Array
	 */
	public VArray getFilters() {
		return TQFilterTable.getInstance().getRows(this);
	}
	
	
	/*
	 * Create Filter
	 */
	public TQFilterRow createFilter() {
		return TQFilterTable.getInstance().createRow(this);
	}
	
	
 	public boolean isReserved() {
		return ( getID() < TargetingQueryRow.MIN_NORMAL_ID );
	}
	
	
	/**
	 * Is this TQ locked
	 */
	public boolean isLocked() {
		return getIndicator("lockdown_ind");
	}

	
	/**
	 * Set Lock
	 */
	public void setLocked(final boolean locked) {
		setIndicator("lockdown_ind", locked);
	}
	
	
	private DepartmentRow departmentRow;

	/**
	 * @return the department id.
	 */
	public long getDepartmentID() {
		return getLong("department_id");
	}
	

	public void setDepartmentID(final long departmentID) {
		setLong("department_id", departmentID);
		
		// update cached dept row to match
		if ((departmentRow != null) && (departmentID != departmentRow.getID())) {
			// Only an already cached row is refreshed to the new ID. When none is cached,
			// getDepartment loads it lazily on first use.
			departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(departmentID);
		}
	}
	
	
	/*
	 * Property: DepartmentRow 
	 */
	public DepartmentRow getDepartment() {
		if (departmentRow == null) {
			departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(getDepartmentID());
		}

		return departmentRow;
	}
	public void setDepartment(DepartmentRow aDepartmentRow) {
		// A null argument is ignored, leaving both the column and the cache as they were.
		if ( aDepartmentRow != null )
		{
			departmentRow = aDepartmentRow;
			this.setLong("department_id", departmentRow.getID());
		}
	}
	
	 public boolean isDeactivate() {
          return getIndicator("deactivate_ind");
     }

     public void setDeactivate(final boolean lock) {
		 // Deactivating also locks the query, but reactivating leaves the lock as it is.
		 if (lock) {
		 setLocked(true);
		 }
          setIndicator("deactivate_ind", lock);
     }

}
