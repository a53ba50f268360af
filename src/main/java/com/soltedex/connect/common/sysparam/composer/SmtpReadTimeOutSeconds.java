/*
 * Declares how many seconds to wait for an SMTP server's reply on a first send. The default is 90
 * seconds, one and a half minutes, within the bounds of 30 to 1000. It is filed under mail
 * sending.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class SmtpReadTimeOutSeconds extends SecondSysParam {

    private static String name = "MS.SmtpReadTimeOutSeconds";
    private static String help = 
        "Read timeout for SMTP in seconds.  This is how long to wait for a response from the SMTP server.";
    private static int defaultValue = 90;
    /**
     * The retry counterpart, MSD.SmtpRetryReadTimeOutSeconds, uses the same lower bound but allows
     * waits of up to 1200 seconds.
     */
    private static int min = 30;
    private static int max = 1000;

    public SmtpReadTimeOutSeconds() {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("SMTP time-out in seconds");
    }

    public static String getName() {
        return name;
    }

    public static SmtpReadTimeOutSeconds getInstance(){
        return (SmtpReadTimeOutSeconds) Config.getParam(getName());
    }

}
