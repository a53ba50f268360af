/*
 * Single table object for COMPANY_MASTER, created eagerly and reachable only through getInstance.
 */
package com.soltedex.connect.common.db;

public class CompanyTable extends MasterDataTable {

    private static CompanyTable table = new CompanyTable();

    public static CompanyTable getInstance() {
        return table;
    }

    private CompanyTable() {
        super("COMPANY_MASTER");
    }
}
