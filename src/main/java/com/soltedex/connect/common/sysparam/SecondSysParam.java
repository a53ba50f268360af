/*
 * Integer setting counted in seconds, with a millisecond view.
 */
package com.soltedex.connect.common.sysparam;

public class SecondSysParam extends PositiveIntegerSysParam {

    public SecondSysParam(String privateKey, 
                          String forHelpOnly, int defaultSeconds, 
                          int min, int max, boolean editable) {

        super(privateKey, forHelpOnly, defaultSeconds, min, max,  editable);
    }
    
    public int getSeconds() {
        return getInt();
    }
    
    public long getMillis() {
        // Multiplying by 1000L widens to long, so 3,000,000 seconds gives 3,000,000,000 ms without
        // int overflow.
        return getInt() * 1000L;
    }
    
   
}
