/*
 * Declares the host name offered in the SMTP HELO/EHLO greeting, under the MSD.-prefixed key
 * SmtpHostName. It defaults to "none" and is filed in the network category. getInstance returns
 * the instance that Config holds for that key.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.HostNameSysParam;

public final class SmtpHostName extends HostNameSysParam {

    private static String name = "MSD.SmtpHostName";
    private static String help =
        "Host name to be used in SMTP HELO/EHLO greeting. Only use if needed!!";
    /**
     * "none" is the same literal default that MS.SimpleEmailServer uses.
     */
    private static String defaultValue = "none";

    public SmtpHostName() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("SMTP host name");
    }

    public static String getName() {
        return name;
    }

    /**
     * Gets the instance of SmtpHostName
     * registered with the Config class.
     *
     * @return the SmtpHostName instance
     */
    public static SmtpHostName getInstance(){
        return (SmtpHostName) Config.getParam(getName());
    }

}
