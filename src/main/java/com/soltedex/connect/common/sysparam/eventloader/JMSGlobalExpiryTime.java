package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Seconds after which a JMS reply message expires.
 */
public final class JMSGlobalExpiryTime extends PositiveIntegerSysParam {

    //Serial version id
    private static final long serialVersionUID = 1L;
    private static String name = "EL.JMSGlobalExpiryTime";
    private static String help = "The number of seconds after the JMS reply message will expire";
    /**
     * Default is 0. The accepted range is 0 to 999999999 seconds.
     */
    private static int defaultValue = 0;
    private static int min = 0;
    private static int max = 999999999;

    /** Creates a descriptor used for registration */
    public JMSGlobalExpiryTime() {
        // Default and bounds are passed to the superclass. No category code is set here.
        super(name, help, defaultValue, min, max, true);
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

    /**  Method to instantiate and return the current instance */
    public static JMSGlobalExpiryTime getInstance() {
        return (JMSGlobalExpiryTime) Config.getParam(getName());
    }
}
