/*
 * Integer setting counted in minutes and bounded by the given minimum and maximum, with
 * conversions to seconds and milliseconds.
 */
package com.soltedex.connect.common.sysparam;

public class MinuteSysParam extends PositiveIntegerSysParam {

    public MinuteSysParam(String privateKey, 
                        String forHelpOnly, int defaultMinutes, 
                        int minMinutes, int maxMinutes, boolean editable) {

        super(privateKey, forHelpOnly, defaultMinutes, 
              minMinutes, maxMinutes, editable);
    }

    public int getMinutes() {
        return getInt();
    }

    public int getSeconds() {
        return getMinutes() * 60;
    }

    public long getMillis() {
        // The long literal makes the last multiply 64-bit: 90 minutes gives 5400 seconds and
        // 5,400,000 ms.
        return getSeconds() * 1000L;
    }
}
