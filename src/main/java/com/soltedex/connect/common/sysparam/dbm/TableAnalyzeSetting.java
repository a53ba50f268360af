/*
 * Defines a database-category integer parameter that selects how table statistics are computed.
 * The range of 1 to 2 allows exactly two choices: 1 for the ANALYZE command and 2 for the
 * DBMS_STATS package, as the help text states.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class TableAnalyzeSetting extends PositiveIntegerSysParam {

    private static String name = "DBM.TableAnalyzeSetting";
    private static String help =
    "Setting for computing table statistics. Specify 1 to compute statistics " +
    "using ANALYZE command or 2 to compute statistics using DBMS_STATS package.";
    /**
     * The default of 2 selects the DBMS_STATS route. Because min and max are 1 and 2, no third
     * mode can be configured within the declared bounds.
     */
    private static int defaultValue = 2;
    private static int min = 1;
    private static int max = 2;

    public TableAnalyzeSetting() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(NEVER_MODIFIED);
        setLabel("Setting for computing table statistics");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static TableAnalyzeSetting getInstance() {
        return (TableAnalyzeSetting)Config.getParam(getName());
    }

}
