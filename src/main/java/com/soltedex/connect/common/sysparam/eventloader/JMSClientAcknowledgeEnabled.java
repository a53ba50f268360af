package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * True selects JMS client acknowledge mode and false selects AUTO mode.
 */
public final class JMSClientAcknowledgeEnabled extends BooleanSysParam {

    //Serial version id
    private static final long serialVersionUID = 1L;
    private static String name = "EL.JMSClientAcknowledgeEnabled";
    private static String help = "If true, Connect will use Client mode for acknowledge, else will use AUTO mode.";
    /**
     * Defaults to client mode. JMSAcknowledgeMessageAfterResponse decides when, within that mode,
     * a request is acknowledged.
     */
    private static boolean defaultValue = true;

    /** Creates a descriptor used for registration */
    public JMSClientAcknowledgeEnabled() {
        super(name, help, defaultValue, true);
        this.setCategoryCode(CATEGORY_NETWORK);
        this.setUsageFrequencyCode(RARELY_MODIFIED);
        this.setLabel("Client Acknowledge Mode for reading JMS messages");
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
     * Returns the default value of this parameter.
     * 
     * @return a boolean
     */
    public static boolean getDefaultValue() {
        // Exposes the compile-time default for callers that need it without a Config lookup.
        return defaultValue;
    }

    /**  Method to instantiate and return the current instance */
    public static JMSClientAcknowledgeEnabled getInstance() {
        return (JMSClientAcknowledgeEnabled) Config.getParam(getName());
    }
}
