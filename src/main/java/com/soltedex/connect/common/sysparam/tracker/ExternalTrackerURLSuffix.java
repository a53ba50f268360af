/*
 * Holds the external tracker URL suffix in the content category and the post-install set; its
 * setString override trims input before storing and drops null input. getInstance reads it back
 * from Config by the key TR.ExternalTrackerURLSuffix.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class ExternalTrackerURLSuffix extends StringSysParam {

	/**
	 * Fixed serial version, so serialized forms stay compatible across changes to the class.
	 */
	private static final long serialVersionUID = 1194608185275213434L;
	
	private static String name = "TR.ExternalTrackerURLSuffix";
    private static String help =
            "Specify the suffix to append to the external tracker server URL.";

    private static String defaultValue = "";

    public ExternalTrackerURLSuffix() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(SOMETIMES_MODIFIED);
        setLabel("External tracker URL suffix");
        addToPostInstall();
    }

    public static String getName() {
        return name;
    }

    public static ExternalTrackerURLSuffix getInstance() {
        return (ExternalTrackerURLSuffix) Config.getParam(getName());
    }


    /**
     * Stores the trimmed suffix; a null input is ignored.
     * @param stringInput suffix string
     * @throws SysParamException
     */
    @Override
    public void setString(String stringInput) throws SysParamException {
        // With null, nothing is stored and no exception is raised, so the previous value stays;
        // otherwise "  /x  " is stored as "/x".
        if (stringInput != null) {
            // Setting new trimmed suffix
            super.setString(stringInput.trim());
        }
    }
}
