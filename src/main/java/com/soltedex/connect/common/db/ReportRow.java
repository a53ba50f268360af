package com.soltedex.connect.common.db;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 *	Data Row for Agent Defined Report
 */
public class ReportRow extends CompanyDataRow {
    public static final String COL_REPORT_ID = "REPORT_ID";
    public static final String COL_ORDER_NO = "ORDER_NO";
    public static final String COL_NAME = "NAME";
    public static final String COL_DESCRIPTION = "DESCRIPTION";
    public static final String COL_CONTENT = "CONTENT";
    public static final String COL_INSERT_DATETIME = "INSERT_DATETIME";
    public static final String COL_UPDATE_DATETIME = "UPDATE_DATETIME";
    public static final String COL_SHOW_IN_MENU_IND = "SHOW_IN_MENU_IND";
    /**
     * Holds a JNDI name; left null, the report engine uses the default datasource.
     */
    public static final String COL_DATASOURCE = "DATASOURCE";
    

    protected void setRowDefaults() {
        //No defaults to set
    }
    
    public String getName() {
        return getString(COL_NAME);
    }

    public String getDescription() {
        return getString(COL_DESCRIPTION);
    }

    public int getOrder() {
        return getInt(COL_ORDER_NO);
    }

    public String getContent() {
        // String.valueOf of a char array copies its characters; a null array
        // yields null content.
        char[] chars = getChars(COL_CONTENT);
        return null != chars ? String.valueOf(chars) : null;
    }

    public void setName(String name) {
        setString(COL_NAME, name);
    }

    public void setDescription(String description) {
        setString(COL_DESCRIPTION, description);
    }

    public void setOrder(int order) {
        setInt(COL_ORDER_NO, order);
    }

    public void setContent(String content) {
        // A null content is stored as a null column rather than an empty array.
        setChars(COL_CONTENT, null != content ? content.toCharArray() : null);
    }
    
    /** Convenience method to set report content from a file. **/
    public void setContent(File file) throws IOException {
        // Reads the file with the platform default charset.
        setContent(FileUtils.readFileToString(file));
    }

    public boolean isShowInMenu() {
        // Read through the row's indicator helpers rather than as a boolean column.
        return isIndicatorSet(COL_SHOW_IN_MENU_IND);
    }
    
    public void setShowInMenu(boolean value) {
        setIndicator(COL_SHOW_IN_MENU_IND, value);
    }
    
    /** JNDI datasource name of the datasource to be used for this report. **/
    public String getDataSourceName() {
    	return getString(COL_DATASOURCE);
    }
    
    
    /** Set database jndi name of the datasource to be used for this report**/
    public void setDataSourceName(String dataSourceName) {
    	setString(COL_DATASOURCE, dataSourceName);
    }

}
