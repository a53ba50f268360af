/*
 * Gives typed access to one report column definition: name, description, group, column type,
 * debug-only flag, two parallel groups of creator, type, subtype and aggregation fields, and an
 * operator code. Each accessor reads or writes one named column through the inherited getString,
 * getInt and getIndicator helpers, so nothing is derived or checked here. SysReportColumnTable
 * loads these rows by the column id held in a SysReportDisplayColumnsRow.
 */
package com.soltedex.connect.common.db;

/**
 * This is the table row class for the SysReportColumn table.
 *
 */
public final class SysReportColumnRow extends MasterDataRow {
    // ======================================================================
    // =============== BEGIN CUSTOM BUSINESS METHODS ========================
    // ======================================================================
    @Override
    public String getName() {
        return getString("name");
    }
    @Override
    public void setName(String name) {
        setString("name", name);
    }
    @Override
    public String getDescription() {
        return getString("description");
    }
    @Override
    public void setDescription(String description) {
        setString("description", description);
    }
    public String getGroupName() {
        return getString("group_name");
    }
    public void setGroupName(String groupName) {
        setString("group_name", groupName);
    }
    /**
     * The column type is stored as a plain int. No constants in this class limit its range, so
     * callers must supply a meaningful code.
     */
    public int getColumnType() {
        return getInt("column_type_code");
    }
    public void setColumnType(int type) {
        setInt("column_type_code", type);
    }
    /**
     * This is a boolean stored through the indicator helpers, not a raw string, so callers work
     * only with true and false.
     */
    public boolean isDebugOnly() {
        return getIndicator("debug_only_ind");
    }
    public void setDebugOnly(boolean debugOnly) {
        setIndicator("debug_only_ind", debugOnly);
    }
    /**
     * The fields ending in 1 and those ending in 2 mirror each other column by column. Changing
     * one group usually means changing the matching accessor in the other.
     */
    public String getCreatorName1() {
        return getString("creator_name1");
    }
    public void setCreatorName1(String name) {
        setString("creator_name1", name);
    }
    public String getTypeName1() {
        return getString("type_name1");
    }
    public void setTypeName1(String name) {
        setString("type_name1", name);
    }
    public String getSubTypeName1() {
        return getString("subtype_name1");
    }
    public void setSubTypeName1(String name) {
        setString("subtype_name1", name);
    }
    /**
     * The aggregation codes, like the operator code below, are plain ints with no validation in
     * this class.
     */
    public int getAggType1() {
        return getInt("agg_type_code1");
    }
    public void setAggType1(int type) {
        setInt("agg_type_code1", type);
    }
    public String getCreatorName2() {
        return getString("creator_name2");
    }
    public void setCreatorName2(String name) {
        setString("creator_name2", name);
    }
    public String getTypeName2() {
        return getString("type_name2");
    }
    public void setTypeName2(String name) {
        setString("type_name2", name);
    }
    public String getSubTypeName2() {
        return getString("subtype_name2");
    }
    public void setSubTypeName2(String name) {
        setString("subtype_name2", name);
    }
    public int getAggType2() {
        return getInt("agg_type_code2");
    }
    public void setAggType2(int type) {
        setInt("agg_type_code2", type);
    }
    /**
     * The operator code is stored apart from both numbered field groups.
     */
    public int getOperatorType() {
        return getInt("operator_type_code");
    }
    public void setOperatorType(int type) {
        setInt("operator_type_code", type);
    }
    // ======================================================================
    // =============== BEGIN OVERRIDDEN CALLBACKS ===========================
    // ======================================================================
    @Override
    protected void setRowDefaults() {
        // for now, do nothing
    }
}
