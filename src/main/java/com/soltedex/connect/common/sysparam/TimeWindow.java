/*
 * Treats a two-entry list of "hour:minute" strings as a daily begin and end time and tests whether
 * an instant falls between them. isInTimeWindow stores the instant in now first, because getTime
 * anchors each parsed time to midnight of that day. A window whose end is earlier than its begin
 * is taken to run past midnight.
 */
package com.soltedex.connect.common.sysparam;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.bl.sysparam.SysParamException;

import java.util.Date;

public class TimeWindow extends ListSysParam {

    private static int beginTimeIndex = 0;
    private static int endTimeIndex = 1;  
    private String name = null;
    
    private Date now = null;
    
    public TimeWindow(String privateKey, String forHelpOnly, 
                           VArray defaultValue, boolean editable) {
        super(privateKey, forHelpOnly, defaultValue, editable);
        name = privateKey;
     }
     
    /**
     * Only the entry count is checked; the format is checked later, when getTime parses each
     * entry.
     */
    public void validateArray(VArray arrayInput) {
        if (arrayInput.size() != 2)
            throw new SysParamException("Invalid input for " + getLabel());   
     }     
     
    private long getBeginTime() {
        String beginTime = (String)getArray().elementAt(beginTimeIndex);
        return getTime(beginTime);
    }
 
    private long getEndTime() {
        String endTime = (String)getArray().elementAt(endTimeIndex);
        return getTime(endTime);
    }

    private long getTime(String sTime) {
        VArray timeParts = Parser.getTokenList(sTime,':');
 
        int hour = new Integer((String)timeParts.elementAt(0)).intValue();
        int minute = new Integer((String)timeParts.elementAt(1)).intValue();
        if (hour > 23 || minute > 59) new CRMError(ErrorTypes.SYSPARAM_INVALID,
                           "Time of Day is invalid: " + name + " value=" + sTime).escalateCritical();
        // Example: "07:30" becomes midnight of now plus 450 minutes, expressed in epoch
        // milliseconds.
        return  CRMTime.addMinutesToDate(CRMTime.truncToDay(now),hour*60 + minute).getTime();
    }
    
    public boolean isInTimeWindow(Date now) {
        this.now = now;
        long beginTime = getBeginTime();
        long endTime = getEndTime();
        // Window wraps past midnight
        if (endTime < beginTime) {
            if (now.getTime() < endTime) {
                beginTime -= 24*60*60*1000;
            } else {
                endTime  += 24*60*60*1000;
            }
        }
        // Both bounds are exclusive, so the exact begin or end instant is outside the window.
        return (now.getTime() > beginTime && now.getTime() < endTime);
    }
    
}
