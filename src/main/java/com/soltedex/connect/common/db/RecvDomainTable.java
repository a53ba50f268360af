/*
 * Gives shared access to RECEIVER_DOMAIN_MASTER. Its queries list receiver domains sorted by name,
 * either alone or together with the shared default domain.
 */
package com.soltedex.connect.common.db;

public class RecvDomainTable extends CompanyDataTable {

	private static RecvDomainTable table = new RecvDomainTable();

    public RecvDomainTable() {
		super("RECEIVER_DOMAIN_MASTER");
    }
	public static RecvDomainTable getInstance() {
		return table;
	}

	public long getMinNormalId(){
		return RecvDomainRow.MIN_NORMAL_ID;
	}

    /**
     * Retrieves the normal rows of RecvDomainTable together with the
     * default row; returns the retrieved data as a DataRowArray.
     */
    public DataRowArray getRowsWithDefault(){
	    DataSelect ds = new DataSelect();
		// Matches normal domains (ID 2 and up) plus the default (ID 1), so rows with ID 0 or below
		// are left out. lower(NAME) makes the order ignore case.
		ds.setWhere(getNormalPKColumnName() + " >= ? or " + getNormalPKColumnName() + " =  ?");

		ds.addParam(RecvDomainRow.MIN_NORMAL_ID);
		ds.addParam(RecvDomainRow.DEFAULT);
		ds.setOrder("lower(NAME)");
		return super.getRows(ds);
    }

    public DataRowArray getRowsByCompanyWithDefault(long companyId) {
		// The default domain (ID 1) is included whatever its company, so every company's list
		// contains it.
		String where = "COMPANY_ID = ? OR RECVDOMAIN_ID = ? ";
		DataSelect ds = new DataSelect(where);
		ds.addParam(companyId);
		ds.addParam(RecvDomainRow.DEFAULT);
		ds.setOrder("lower(NAME)");
		return super.getRows(ds);
	}

    public DataRowArray getRowsByCompany(long companyId ){
    	String where = " COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(companyId);
		ds.setOrder("lower(NAME)");
		return super.getRows(ds);
	}

}
