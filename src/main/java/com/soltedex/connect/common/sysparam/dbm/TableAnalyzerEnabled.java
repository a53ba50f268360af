/*
 * Defines a database-category boolean parameter, false by default, that according to its help text
 * enables table analysis to update statistics when a SQL Server database is used.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public class TableAnalyzerEnabled extends BooleanSysParam {
    private static String name = "DBM.TableAnalyzerEnabled";
    private static String help =
      "If true, Connect will run table analysis to update statistics." +
      " This is applicable only when using SQL Server database.";
    private static boolean defaultValue = false;

    /**
     * Unlike the integer parameters such as TableAnalyzeSetting, this constructor sets no label.
     */
    public TableAnalyzerEnabled() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static TableAnalyzerEnabled getInstance() {
        return (TableAnalyzerEnabled)Config.getParam(getName());
    }

}
