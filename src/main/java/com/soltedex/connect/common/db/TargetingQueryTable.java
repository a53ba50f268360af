/*
 * Serves as the single access point for the TARGETING_QUERY_MASTER table. It builds where clauses
 * for audience lookups, counts usage by department, creates audience rows for campaigns,
 * deep-copies a query with its filters and values, and finds the SMS filter ID. Audience lookups
 * share one pattern: audience type, an ID at or above MIN_NORMAL_ID so reserved queries are left
 * out, and the company bound as a parameter. Constant parts are spliced into the SQL text, while
 * company and department IDs are mostly bound with addParam in the same order as their
 * placeholders.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class TargetingQueryTable extends CompanyDataTable
{
	/**
	 * This is the cached ID of the SMS filter. A value of -1 means not found yet, and
	 * getSMSFilterID treats any value up to 0 the same way.
	 */
	private long _mSMSFilterID = -1;
	
	private final static TargetingQueryTable table = new TargetingQueryTable();
	
	public static TargetingQueryTable getInstance() { return table; }
	
	private TargetingQueryTable()
	{
		super(Tables.TARGETING_QUERIES);
	}

	@Override
	protected long getMinNormalId() {
		return TargetingQueryRow.MIN_NORMAL_ID;
	}
	

	public VArray getAudiences(UserRow user)
	{
		String where = 
			"TQ_TYPE_CODE = " + TargetingQueryRow.AUDIENCE_TQ +
			"\n and TARGETING_QUERY_ID >= " + TargetingQueryRow.MIN_NORMAL_ID +
			"\n and COMPANY_ID = ?";
		
		DataSelect ds = new DataSelect(where);
		ds.addParam(user.getCompanyID());
		ds.setOrder("name");
		
		return getRows(ds);
	}
	

	/**
	 * Return all named audience.
	 */
	public VArray getNamedAudiences(UserRow user)
	{
		String where = 
			"TQ_TYPE_CODE = " + TargetingQueryRow.AUDIENCE_TQ +
			"\n and TARGETING_QUERY_ID >= " + TargetingQueryRow.MIN_NORMAL_ID +
			"\n and COMPANY_ID = ? \n and NAME is not null";
		
		DataSelect ds = new DataSelect(where);
		ds.addParam(user.getCompanyID());
		ds.setOrder("name");
		
		return getRows(ds);
	}
	
	public TargetingQueryRow createRow(CampaignRow campaign) {
		// The event ID is copied only when the campaign has a positive one; otherwise the row
		// keeps whatever its creation gave it.
		TargetingQueryRow tq = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(campaign.getUser());
		tq.setType(TargetingQueryRow.AUDIENCE_TQ);
		
		if ( campaign.getEventID() > 0 ) {
			tq.setEventID(campaign.getEventID());
		}
		
		return tq;
	}

	/**
	 * @param department
	 * @return whether any TQs use the department.
	 */
	public boolean isDepartmentUsed( DepartmentRow department) {
		// This counts queries of every type, reserved ones included, so any query in the
		// department makes it count as used.
		DataSelect ds = new DataSelect("DEPARTMENT_ID = ?");
		ds.addParam(department.getID());
		
		long noOfUsers = getCount(ds);		
		return noOfUsers > 0;
	}
	
	/**
	 * @param user
	 * @return named audience rows associate with the user which depatrment is in user access department in.
	 */
	public DataRowArray getRowsByUser(UserRow user) 
	{
		CompanyRow company = user.getCompany();
		
		// Users with access to all departments get no department clause. Others see queries in
		// their own departments, taken from DepartmentUsersTable, or in the company's cross
		// department.
		String where =
			"TQ_TYPE_CODE = " + TargetingQueryRow.AUDIENCE_TQ +
			"\n and TARGETING_QUERY_ID >= " + TargetingQueryRow.MIN_NORMAL_ID+
			"\n and COMPANY_ID = ? " +
			(user.hasAccessToAllDepartments() ? " " : 
			"\n AND (DEPARTMENT_ID IN " +
				"(" + DepartmentUsersTable.getDepartmentFilter(user) + ")" +
				" OR DEPARTMENT_ID = " + company.getDeptCross() + ")") +
			"\n and NAME is not null" +
			"\n and DEACTIVATE_IND = 'N'";
		
		DataSelect ds = new DataSelect(where);
		ds.addParam(user.getCompanyID());
		ds.setOrder("UPDATE_DATETIME desc");		
		return getRows(ds);
	}
	
	/**
	 * @param department
	 * @param user
	 * @return named audience rows associate with the user which depatrment in user access department in.
	 */
	public DataRowArray getRowsByDepartment(DepartmentRow department, UserRow user) 
	{
		CompanyRow company = department.getCompany();
		
		String where =
			"TQ_TYPE_CODE = " + TargetingQueryRow.AUDIENCE_TQ +
			"\n and TARGETING_QUERY_ID >= " + TargetingQueryRow.MIN_NORMAL_ID+
			"\n and COMPANY_ID = ? " +
			(department.getID() == company.getDeptAll() ? " " : 
			"\n and DEPARTMENT_ID IN " +"(?," + company.getDeptCross() + ")" ) +
			"\n and NAME is not null" +
			"\n and DEACTIVATE_IND = 'N'";
		
		DataSelect ds = new DataSelect(where);
		ds.addParam(user.getCompanyID());
		// This test must mirror the one in the where clause so the number of bound parameters
		// matches the placeholders: one for the all department, two otherwise.
		if ( department.getID() != company.getDeptAll() )
			ds.addParam(department.getID());
		
		ds.setOrder("UPDATE_DATETIME desc");		
		return getRows(ds);
	}
	
	/**
	 * @param company
	 * @return array of targeting query rows which don't associated with any deparment.
	 */
	public DataRowArray getRowsWithoutDepartment(CompanyRow company)
	{
		DataSelect ds = new DataSelect();
		ds.setWhere(" COMPANY_ID = ? and DEPARTMENT_ID is null");
		ds.addParam(company.getID());
		return getRows(ds);
	}
	

	/**
	 *  Copy TQ and all related TQ_Filter and TQ_Values 
	 */
	public TargetingQueryRow copyTargetingQuery(TargetingQueryRow oriTQRow, TransactionManager tm)
	{
		// Copy TQ 
		TargetingQueryRow newTQRow = (TargetingQueryRow) oriTQRow.copy();
		// The copy's ID becomes both the suffix of the new name and the parent ID of the copied
		// filters. For example, a query named Weekly copied to ID 12 becomes Copy of
		// Weekly(ID=12).
		long tQid = newTQRow.getID();
				
		// Initialize new TQRow values
		if (oriTQRow.getName() != null && oriTQRow.getName().length() > 0) {
			newTQRow.setName("Copy of " + oriTQRow.getName() + "(ID=" + tQid + ")");
		}
		
		newTQRow.setDepartmentID(oriTQRow.getDepartmentID());
		newTQRow.setLocked(false);
		// Each copied row is written through the caller's TransactionManager, and filters are
		// copied only after the new query row.
		newTQRow.update(tm);
		
		VArray filterArr = oriTQRow.getFilters();
		int size = filterArr.size();

		// Copy Filter
		for (int i = 0; i < size; i++) {
			TQFilterRow oldFilterRow = (TQFilterRow) filterArr.elementAt(i);
			TQFilterRow newFilterRow = (TQFilterRow) oldFilterRow.copy();

			// Initialize new Filter
			newFilterRow.setTargetingQueryID(tQid);
			// The filter's new ID is read here so the copied values can point at it.
			long newFilterId = newFilterRow.getID();
			newFilterRow.update(tm);

			// Copy Filter Value
			VArray filterValArr = oldFilterRow.getValues();
			int valSize = filterValArr.size();
			for (int x = 0; x < valSize; x++) {
				TQFilterValueRow oldValRow = (TQFilterValueRow) filterValArr.elementAt(x);
				TQFilterValueRow newValRow = (TQFilterValueRow) oldValRow.copy();
				newValRow.setFilterID(newFilterId);
				newValRow.update(tm);
			}
		}

		// return the new TQRow
		return newTQRow;
	}
	
	/**
	 * Used to get the SMSFilterID; it is cached once found.
	 * 
	 * @return id of sms number filter
	 */
	public long getSMSFilterID()
	{
		// If no filter on column sms_number is found, the field stays -1 and the next call
		// searches again. If several filters match, the last one wins.
		if(_mSMSFilterID <= 0)
		{
			TargetingQueryRow tqr = (TargetingQueryRow) TargetingQueryTable.getInstance().getRow((long) TargetingQueryRow.ONLY_SMS_CUSTOMERS);

			VArray filters = tqr.getFilters();

			for (int i = 0; i < filters.size(); i++) {
				TQFilterRow filter_row = (TQFilterRow)(filters.elementAt(i));
				
				if( filter_row.getColumnName().equalsIgnoreCase("sms_number") )
				{
					_mSMSFilterID = filter_row.getID();
				}
			}
		}
		
		return _mSMSFilterID;
	}
}
