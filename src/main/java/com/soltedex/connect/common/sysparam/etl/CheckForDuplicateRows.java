package com.soltedex.connect.common.sysparam.etl;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Boolean switch read by the ETL PL/SQL package, on by default, for marking duplicate rows as
 * errors.
 */
public class CheckForDuplicateRows extends BooleanSysParam {

    /**
     * Registry key under which Config stores this parameter.
     */
    private static String name = "ETL.CheckForDuplicateRows";
    private static String help = "If true, ETL PL/SQL package checks for duplicate rows in ETL tables and marks them as errors.";
    private static boolean defaultValue = true;

    /** Creates a descriptor used for registration */
    public CheckForDuplicateRows() {
        super(name, help, defaultValue, true);
        this.setCategoryCode(CATEGORY_DATABASE);
        this.setUsageFrequencyCode(NEVER_MODIFIED);
    }

    /**
     * Returns the name of this parameter.
     * 
     * @return a String
     */
    public static String getName() {
        return name;
    }

    /**
     * Method to instantiate and return the current instance
     */
    public static CheckForDuplicateRows getInstance() {
        return (CheckForDuplicateRows) Config.getParam(getName());
    }

}
