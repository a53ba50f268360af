package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Upper limit on Event Listener threads that parse XML messages.
 */
public final class MaxParsingThread extends PositiveIntegerSysParam {

    private static String name = "EL.MaxParsingThread";
    private static String help = "The max number of threads for event listener to parse XML message.";
    /**
     * Default of 4 threads, accepted from 1 to 100. MaxSavingThread defaults higher, at 16.
     */
    private static int defaultValue = 4;
    private static int min = 1;
    private static int max = 100;

    /** Creates a descriptor used for registration */
    public MaxParsingThread() {
        super(name, help, defaultValue, min, max, false);
        this.setCategoryCode(CATEGORY_MAIL_RECEIVING);
        this.setUsageFrequencyCode(RARELY_MODIFIED);
        this.setLabel("Max XML parsing threads");
    }

    /** Returns the name of this parameter.
    * 
    * @return a String
    */
    public static String getName() {
        return name;
    }

    /**  Method to instantiate and return the current instance */
    public static MaxParsingThread getInstance() {
        return (MaxParsingThread) Config.getParam(getName());
    }

}
