/*
 * Declares how many seconds SMPP waits for a response from the SMPP server. The default is 60
 * seconds, one minute, within the bounds of 30 to 1000. The setting sits in the SMPP sender
 * category and is reached through getInstance.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class SmppResponseTimeOutSeconds extends SecondSysParam {

    private static String name = "SS.SmppResponseTimeOutSeconds";
    private static String help = 
        "Read timeout for SMPP in seconds.  This is how long to wait for a response from the SMPP server.";
    private static int defaultValue = 60;
    /**
     * Even the lowest bound allows half a minute before the wait gives up.
     */
    private static int min = 30;
    private static int max = 1000;

    public SmppResponseTimeOutSeconds() {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(SystemParametersRow.CATEGORY_SMPP_SENDER);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("SMPP time-out in seconds");
    }

    public static String getName() {
        return name;
    }

    public static SmppResponseTimeOutSeconds getInstance(){
        return (SmppResponseTimeOutSeconds) Config.getParam(getName());
    }

}
