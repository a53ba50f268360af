/*
 * Declares the boolean switch that makes SMS sending synchronous. It defaults to false, so sending
 * stays asynchronous until the switch is set. Its category comes qualified from
 * SystemParametersRow, while the neighbouring settings use the unqualified names.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class SmppEnableSendSync extends BooleanSysParam {

    private static String name = "SS.SmppEnableSendSync";
    private static String help =
        "If set to true, the SMS messages will be sent synchronously. " +
        "Default is asyncronous communication.";
    private static boolean defaultValue = false;

    public SmppEnableSendSync() {
        super(name, help, defaultValue, true);
        setCategoryCode(SystemParametersRow.CATEGORY_SMPP_SENDER);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Send SMS messages in syncronous mode?");
    }

    public static String getName() {
        return name;
    }

    public static SmppEnableSendSync getInstance(){
        // Looks up the instance by the same key that getName returns.
        return (SmppEnableSendSync) Config.getParam(getName());
    }

}
