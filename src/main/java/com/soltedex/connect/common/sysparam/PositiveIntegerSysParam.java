/*
 * Holds an integer setting limited to [min, max] and never negative. Every write path runs
 * validateInt first; setInt and seedValue also persist the decimal text, while setValue only
 * updates the field.
 */
package com.soltedex.connect.common.sysparam;

import com.soltedex.connect.common.bl.sysparam.SysParamException;

/**
 * Non-negative integer System Parameter.
 */
public class PositiveIntegerSysParam extends SysParam {
    private int intValue = 0;
    private int min;
    private int max;

    public PositiveIntegerSysParam(String privateKey, 
                        String forHelpOnly, int intValue, 
                        int min, int max, boolean editable) {
        super(privateKey, forHelpOnly, editable);

        this.min = min;
        this.max = max;
        validateInt(intValue);
        this.intValue = intValue;
    }

    public int getType() {
        return SYSPARAM_TYPE_INTEGER;
    }

    public int getValueNoCache() {
        return intValue;
    }

    public final int getValueCache() {
        setUseCached(); 
        return getValueNoCache();
    }

    /**
     * Non-numeric text throws NumberFormatException before any range check.
     */
    public final void setValue(String value) throws NumberFormatException {
        int v = Integer.parseInt(value);
        validateInt(v);
        intValue = v;
    }

    public String convertToString() {
        return "" + intValue;
    }

    public final void setInt(int intValue) throws SysParamException {
        validateInt(intValue);
        storeStringValueToDB("" + intValue);
        this.intValue = intValue;
    }

    public void validateInt(int intValue) throws SysParamException {
        // The extra zero test rejects negatives even when min is below zero; with min 5 and max
        // 10, both 4 and 11 fail.
        if (intValue < 0 || intValue < min || intValue > max) {
            throw new SysParamException("" + intValue + 
                " is invalid input for " + getLabel() + 
                ".  Valid value is between " + min + " and " + max);
        }
    }

    public final int getInt() {
        return intValue;
    }

    /**
     * Going through setInt means the seed is validated, stored and kept in the field.
     */
    public final void seedValue(String initialValue) { 
        int v = Integer.parseInt(initialValue);
        setInt(v);
    } 
}
