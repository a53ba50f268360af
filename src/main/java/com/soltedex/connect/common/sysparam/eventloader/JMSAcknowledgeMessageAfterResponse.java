package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Chooses when a JMS request is acknowledged: after the response is sent (true) or as soon as it
 * is read (false).
 */
public final class JMSAcknowledgeMessageAfterResponse extends BooleanSysParam {

    //Serial version id
    private static final long serialVersionUID = 1L;
    private static String name = "EL.JMSAcknowledgeMessageAfterResponse";
    private static String help = "If true, Connect will acknowledge request jms message after sending "
                               + "the response message to response queue. If false, Connect will acknowledge "
                               + "request message immediately after reading from queue.";
    /**
     * Defaults to true, so a request is acknowledged only after its response is sent, not as soon
     * as it is read.
     */
    private static boolean defaultValue = true;

    /** Creates a descriptor used for registration */
    public JMSAcknowledgeMessageAfterResponse() {
        super(name, help, defaultValue, true);
        this.setCategoryCode(CATEGORY_NETWORK);
        this.setUsageFrequencyCode(RARELY_MODIFIED);
        this.setLabel("Send acknowledge after sending response message");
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
    public static JMSAcknowledgeMessageAfterResponse getInstance() {
        return (JMSAcknowledgeMessageAfterResponse) Config.getParam(getName());
    }
}
