package com.soltedex.connect.common.db;

/**
 * Singleton access layer over GROUP_MASTER.
 */
public class GroupTable extends CompanyDataTable {
	private static GroupTable table = new GroupTable();

	public static GroupTable getInstance() {
		return table;
	}

	private GroupTable() {
		super("GROUP_MASTER");
	}

    // get a company's groups that have no status code
    public DataRowArray getRowsWithoutStatusCode(CompanyRow company){
        DataSelect ds = new DataSelect();
        String where = " COMPANY_ID = ? AND STATUS_CODE is null ";
        ds.setWhere(where);
        // do not filter out rows by status code
        ds.setExcludeDeletedRows(false);
        ds.addParam(company.getID());
        return getRows(ds);
    }

}
