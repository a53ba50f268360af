/*
 * Declares the SMTP read timeout that applies when messages are being resent. The default is 300
 * seconds, five minutes, more than three times the 90-second first-attempt default. The setting is
 * filed under mail sending.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class SmtpRetryReadTimeOutSeconds extends SecondSysParam {

    private static String name = "MSD.SmtpRetryReadTimeOutSeconds";
    private static String help = 
        "Read timeout for SMTP in seconds when trying to resend messages. This is how long to wait for a response from the SMTP server.";
    private static int defaultValue = 300;
    private static int min = 30;
    /**
     * The 1200-second ceiling, twenty minutes, is 200 seconds above the first-attempt ceiling of
     * 1000.
     */
    private static int max = 1200;

    public SmtpRetryReadTimeOutSeconds() {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("SMTP time-out in seconds for retries");
    }

    public static String getName() {
        return name;
    }

    public static SmtpRetryReadTimeOutSeconds getInstance(){
        return (SmtpRetryReadTimeOutSeconds) Config.getParam(getName());
    }

}
