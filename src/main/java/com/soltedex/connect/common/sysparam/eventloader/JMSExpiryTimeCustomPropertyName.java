package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * Name of a custom property on the JMS request whose value sets the reply's expiry time.
 */
public final class JMSExpiryTimeCustomPropertyName extends StringSysParam {

    //Serial version id
    private static final long serialVersionUID = 1L;
    private static String name = "EL.JMSExpiryTimeCustomPropertyName";
    private static String help = "Name of the custom property set in request message to be used for setting expiry time in reply message";
    /**
     * Empty by default, meaning no property name is configured.
     */
    private static String defaultValue = "";

    /** Creates a descriptor used for registration */
    public JMSExpiryTimeCustomPropertyName() {
        super(name, help, defaultValue, true);
        this.setCategoryCode(CATEGORY_CONTENT);
        this.setUsageFrequencyCode(RARELY_MODIFIED);
        this.setLabel("Custom property for JMS reply message expiry time");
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
     * @return a String
     */
    public static String getDefaultValue() {
        // Exposes the compile-time default for callers that need it without a Config lookup.
        return defaultValue;
    }

    /**  Method to instantiate and return the current instance */
    public static JMSExpiryTimeCustomPropertyName getInstance() {
        return (JMSExpiryTimeCustomPropertyName) Config.getParam(getName());
    }
}
