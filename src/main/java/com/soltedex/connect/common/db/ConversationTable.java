package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;

import java.util.Date;

/**
 * Single shared table over CONVERSATION_MASTER.
 */
public class ConversationTable extends CompanyDataTable {
	
	private static ConversationTable table = new ConversationTable();
	
	public static ConversationTable getInstance(){
		return table;
	}
	
	private ConversationTable() {
		super("CONVERSATION_MASTER");
	}
	
	/**
	 * Returns all conversations of a company, including deleted ones
	 * 
	 * @param company
	 * @return VArray
	 */
	public VArray getNameRows(CompanyRow company) {
		DataSelect ds = new DataSelect();
		ds.setWhere(" COMPANY_ID = ? ");
		ds.addParam(company.getID());
		// Deleted conversations are included here, for example to check that a name is unique.
		ds.setExcludeDeletedRows(false);
		return getRows(ds);
	}
	
	public VArray getNameRows(long companyID) {
		DataSelect ds = new DataSelect();
		ds.setWhere(" COMPANY_ID = ? ");
		ds.addParam(companyID);
		ds.setExcludeDeletedRows(false);
		return getRows(ds);
	}
	
	public VArray getConversationByChunk(long startId,long chunk_count){
		// Half-open range: startId 100 with chunk 50 covers IDs 100 to 149.
		String where = " CONVERSATION_ID >= ? and CONVERSATION_ID < ? ";
		DataSelect ds = new DataSelect(where);
		ds.addParam(startId);
		ds.addParam(startId + chunk_count);
		return getRows(ds);
	}
	
    /**
     * Get all terminated conversations 
     * that are expired and hence need to be cleaned up.
     * @return DataRowArray 
     */

    public DataRowArray getTerminatedExpiredRows(Date expireDate) {

        // Matches conversations whose termination date has passed and that were last updated no
        // later than expireDate.
        DataSelect ds = new DataSelect(" TERMINATION_DATE <= ? and UPDATE_DATETIME <= ? " );
        ds.addParam(CRMTime.getCurrentDate());
        ds.addParam(expireDate);
        return getRows(ds);
    }
	
	public boolean isDepartmentUsed(DepartmentRow department){
		DataSelect ds = new DataSelect("DEPARTMENT_ID = ?");
		ds.addParam(department.getID());
		long noOfUsers = this.getCount(ds);
		return noOfUsers > 0;
	}
	
	/**
	 * Returns dataRowArray for all non system conversations for a company and 
	 * belongs to the department.
	 * 
	 * @param department
	 * @param user
	 */
	public DataRowArray getRowsByDepartment(DepartmentRow department,UserRow user) {
		
		DataSelect ds = new DataSelect();
		ds.setWhere(this.getNormalPKColumnName() + " >= ? and COMPANY_ID = ? and DEPARTMENT_ID = ?");
		ds.addParam(getMinNormalId());
		ds.addParam(user.getCompanyID());
		ds.addParam(department.getID());
		
		return getRows(ds);
	}	
	
	/**
	 * Returns the non system conversations of the user's company that
	 * belong to departments the user has access to
	 * 
	 * @param user
	 * @return DataRowArray
	 */
	public DataRowArray getRowsByUser (UserRow user){
		DataSelect ds = new DataSelect();
		// A user without access to every department sees only conversations in their departments;
		// the subquery is put straight into the SQL.
		ds.setWhere(this.getNormalPKColumnName() + " >= ? and COMPANY_ID = ? " +
						(
						user.hasAccessToAllDepartments() ? 
								" " : //no need to filter by user if has access to all departments
						  "\n and DEPARTMENT_ID" + 
							  " IN (" +	DepartmentUsersTable.getDepartmentFilter(user) + ")"
						));
		ds.addParam(getMinNormalId());
		ds.addParam(user.getCompanyID());
		return getRows(ds);
	}	
	
	/**
	 * 
	 * @param company
	 * @return DataRowArray
	 */
	public DataRowArray getRowsWithoutDepartment(CompanyRow company) {
		DataSelect ds = new DataSelect();
		// Finds rows to repair after a department is removed or was never set.
		ds.setWhere(" COMPANY_ID = ? and DEPARTMENT_ID is null");
		ds.addParam(company.getID());
		return getRows(ds);
	}
	
		public boolean isMailFarmUsed(MailFarmRow mailfarm){
			DataSelect ds = new DataSelect("MAILFARM_ID = ?");
			ds.addParam(mailfarm.getID());
			long count = this.getCount(ds);
			return count > 0;
	    }
	
		public DataRowArray getRowsWithoutMailFarm(CompanyRow company) {
			DataSelect ds = new DataSelect();
			ds.setWhere(" COMPANY_ID = ? and MAILFARM_ID is null");
			ds.addParam(company.getID());
			return getRows(ds);
		}
		
		public DataRowArray getRowsWithoutReceiverDomain(CompanyRow company) {
			DataSelect ds = new DataSelect();
			ds.setWhere(" COMPANY_ID = ? and RECVDOMAIN_ID is null");
			ds.addParam(company.getID());
			return getRows(ds);
		}
		
		public boolean isRecvDomainUsed(RecvDomainRow recvdomain){
			DataSelect ds = new DataSelect("RECVDOMAIN_ID = ?");
			ds.addParam(recvdomain.getID());
			long count = this.getCount(ds);
			return count > 0;
		}
}
