/*
 * Represents one system parameter: name, value, description, label, a category code and a
 * usage-frequency code, with int constants listing the known codes. getValue always returns a
 * string, turning a missing value into an empty one and trimming by default. SystemParametersTable
 * builds its name-to-value map from these rows.
 */
package com.soltedex.connect.common.db;

/**
 * This is the table row class for the SystemParameters table.
 *
 */
public final class SystemParametersRow extends MasterDataRow {
    // Enumerated category values.
    public static final int SCHEMA_VERSION_ID = 1;
    /**
     * These are the values meant for category_code. setCategoryCode accepts any int and does not
     * check it against them.
     */
    public static final int CATEGORY_DEBUG = 0;
    public static final int CATEGORY_I18N = 1;
    public static final int CATEGORY_CONTENT = 2;
    public static final int CATEGORY_NETWORK = 3;
    public static final int CATEGORY_MAIL_RECEIVING = 4;
    public static final int CATEGORY_MAIL_SENDING = 5;
    public static final int CATEGORY_DATABASE = 6;
    public static final int CATEGORY_NOTIFICATION = 7;
    public static final int CATEGORY_SMPP_SENDER = 8;
    public static final int CATEGORY_SMPP_RECEIVER = 9;
    public static final int CATEGORY_CONNECTWEB = 10;
    public static final int CATEGORY_INSTALL = 99;

    // Enumerated usage frequency values.
    public static final int SOMETIMES_MODIFIED = 1;
    /**
     * These are the values meant for usage_freq_code, and they are likewise not enforced by
     * setUsageFrequencyCode.
     */
    public static final int RARELY_MODIFIED = 2;
    public static final int NEVER_MODIFIED = 3;
    public static final int NOT_MODIFIABLE = 4;

    // ======================================================================
    // =============== BEGIN DATA ROW METHODS ===============================
    // ======================================================================
    @Override
    protected void setRowDefaults() {
        // for now, do nothing
    }
    // ======================================================================
    // =============== BEGIN CUSTOM FIELD ACCESSORS =========================
    // ======================================================================
    public String getValue() {
        // The no-argument form always trims. Call getValue(false) to keep leading and trailing
        // whitespace.
        return getValue(true);
    }
    public String getValue(boolean trim) {
        String s = getString("parameter_value");
        // A null column becomes "", so callers never receive null from getValue.
        if (s == null) {
            s = "";
        }
        else if (s.length() > 0 && trim) {
            s = s.trim();
        }
        return s;
    }
    public void setValue(String value) {
    	// The value is written exactly as given. Any whitespace is kept in the column and trimmed
    	// only when it is read.
    	setString("parameter_value", value, false);
    }
    @Override
    public void setDescription(String desc) {
        setString("description", desc, true);
    }
    public int getCategoryCode() {
        return getInt("category_code");
    }
    public void setCategoryCode(int category) {
        setInt("category_code", category);
    }
    public int getUsageFrequencyCode() {
        return getInt("usage_freq_code");
    }
    public void setUsageFrequencyCode(int usageFrequency) {
        setInt("usage_freq_code", usageFrequency);
    }
    public String getLabel() {
        return getString("label");
    }
    public void setLabel(String label) {
        setString("label", label, false);
    }
}
