package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Upper limit on Event Listener threads that save XML messages.
 */
public final class MaxSavingThread extends PositiveIntegerSysParam {

    private static String name = "EL.MaxSavingThread";
    private static String help = "The max number of threads for event listener to save XML message.";
    /**
     * Default of 16 threads, accepted from 1 to 100. MaxParsingThread defaults lower, at 4.
     */
    private static int defaultValue = 16;
    private static int min = 1;
    private static int max = 100;

    /** Creates a descriptor used for registration */
    public MaxSavingThread() {
        super(name, help, defaultValue, min, max, false);
        this.setCategoryCode(CATEGORY_MAIL_RECEIVING);
        this.setUsageFrequencyCode(RARELY_MODIFIED);
        this.setLabel("Max saving threads");
    }

    /** Returns the name of this parameter.
    * 
    * @return a String
    */
    public static String getName() {
        return name;
    }

    /**  Method to instantiate and return the current instance */
    public static MaxSavingThread getInstance() {
        return (MaxSavingThread) Config.getParam(getName());
    }

}
