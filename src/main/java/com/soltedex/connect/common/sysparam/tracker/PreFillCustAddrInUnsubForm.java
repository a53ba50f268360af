/*
 * Registers a boolean, false by default, that the help text ties to filling the customer email
 * address into the UnsubscribeMe form. It sits in the network category and is marked rarely
 * modified; getInstance fetches it from Config.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class PreFillCustAddrInUnsubForm extends BooleanSysParam {
    /**
     * The key spells "Prefill" with a lower-case f, unlike the class name, and getInstance looks
     * up this exact string.
     */
    private static String name = "TR.PrefillCustAddrInUnsubForm";
    private static String help = "The parameter determines if Tracker will populate the customer email address in the " +
                                 "UnsubscribeMe form";
    private static boolean defaultValue = false;

    public PreFillCustAddrInUnsubForm() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Prefill customer address in unsubscribe form");
    }

    public static String getName() {
        return name;
    }

    public static PreFillCustAddrInUnsubForm getInstance() {
        return (PreFillCustAddrInUnsubForm) Config.getParam(getName());
    }
}
