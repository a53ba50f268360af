package com.soltedex.connect.common.db;

/**
 * Table to manage composer senders.
 * The set of senders as well as a specified sender are company specific.
 */
public class SenderTable extends CompanyDataTable {
    
    /**
     * The single shared instance is built eagerly when the class loads, so getInstance never
     * returns null.
     */
    private static SenderTable table = new SenderTable();

    /**
     * Get an instance of the SenderTable.
     * @return a SenderTable object
     */
    public static SenderTable getInstance() {
        return table;
    }

    private SenderTable() {
        super("SENDER_MASTER");
    }

    /**
     * Check whether a department is used by any sender.
     * @param department     the department
     * @return true if department is used
     */
    public boolean isDepartmentUsed(DepartmentRow department) {
        // Counts every sender row with this department, including deactivated ones, because no
        // DEACTIVATE_IND filter is added.
        DataSelect ds = new DataSelect("DEPARTMENT_ID = ?");
        ds.addParam(department.getID());
        long noOfUsers = getCount(ds);
        return (noOfUsers > 0);
    }

    /**
     * Get all active sender rows belonging to a given department in the user's company.
     * The company cross-department is also considered for a department.
     *
     * @param department     the department
     * @param user whose company is searched
     * @return a array of SenderRow objects.
     */
    public DataRowArray getRowsByDepartment(
        DepartmentRow department, UserRow user) {

        CompanyRow company = department.getCompany();

        DataSelect ds = new DataSelect();
        // The cross-department value is concatenated into the SQL text, not bound, so it must be a
        // numeric literal. The department itself stays a bound parameter.
        ds.setWhere(getNormalPKColumnName() + " >= ? and COMPANY_ID = ?"
            + " and DEPARTMENT_ID IN (?,"
            + company.getDeptCross() + ")"
            + " and DEACTIVATE_IND = 'N'"
        );

        // Parameters bind in placeholder order: minimum normal id, company, then department.
        // Reordering the where clause means reordering these calls.
        ds.addParam(getMinNormalId());
        // The company filter comes from the user, not from the department, so a department of
        // another company yields no rows.
        ds.addParam(user.getCompanyID());
        ds.addParam(department.getID());

        return getRows(ds);
    }

    /**
     * Get the rows visible to a user including all rows for company cross-department.
     * Exclude deactivated profiles.
     *
     * @param user
     * @return a DataRowArray objects.
     */
    public DataRowArray getRowsByUser(UserRow user) {
        CompanyRow company = user.getCompany();

        DataSelect ds = new DataSelect();
        // Users with access to all departments get no department filter. Others see the
        // cross-department rows plus those from their own department filter, which is spliced into
        // the SQL as text.
        ds.setWhere(getNormalPKColumnName()
            + " >= ? and COMPANY_ID = ?"
            + (
                user.hasAccessToAllDepartments()
                    ? " "
                    : "\n and (DEPARTMENT_ID =" + company.getDeptCross()
                        + "  OR DEPARTMENT_ID IN ("
                        + DepartmentUsersTable.getDepartmentFilter(user)
                        + "))"
                )
            + " and DEACTIVATE_IND = 'N'"
        );

        // Only two parameters are bound here, because the department part of the query holds
        // literal values, not placeholders.
        ds.addParam(getMinNormalId());
        ds.addParam(user.getCompanyID());
        return getRows(ds);
    }

    /**
     * Get all senders without departments.
     *
     * @param company           the company
     * @return array of senders
     */
    public DataRowArray getRowsWithoutDepartment(CompanyRow company) {
        DataSelect ds = new DataSelect();
        // No minimum id or deactivation filter is applied, so default and deactivated senders with
        // a null department are returned too.
        ds.setWhere(" COMPANY_ID = ? and DEPARTMENT_ID is null");
        ds.addParam(company.getID());

        return getRows(ds);
    }
}
