/*
 * Holds a text setting whose validity rule is the overridable validateString, which is empty here.
 * The constructor, setValue and setString all validate first; setString and seedValue also persist
 * the text. A null value reads as "none" through getValueNoCache and convertToString, but as null
 * through getString.
 */
package com.soltedex.connect.common.sysparam;

import com.soltedex.connect.common.bl.sysparam.SysParamException;

/**
 * String system parameter.
 */
public class StringSysParam extends SysParam {
    private String value;

    public int getType() {
        return SYSPARAM_TYPE_STRING;
    }

    public StringSysParam(String privateKey, String forHelpOnly, String value, boolean editable)  {
        super(privateKey, forHelpOnly, editable);
        // Runs inside this constructor before subclass field initializers, so overrides see their
        // own fields unset.
        validateString(value);
        this.value = value;
    }

    public String getValueNoCache() {
        if (value == null) {
            return "none";
        }
        return value;
    }


    public final String getValueCache() {
        setUseCached();
        return getValueNoCache();
    }

    /**
     * Updates the field only; nothing is written to storage.
     */
    public void setValue(String value) {
        validateString(value);
        this.value = value;
    }

    public String convertToString() {
        if (value != null) {
            return value;
        } else {
            return "none";
        }
    }

    public void setString(String stringInput) throws SysParamException {
        validateString(stringInput);
        storeStringValueToDB(stringInput);
        value = stringInput;
    }
    
    /** 
     *  Empty method; accepts any value. Subclasses override it to validate.
     */
    public void validateString(String stringInput) throws SysParamException {
    }
    
    public final String getString() {
        return value;
    }
    
    public final void seedValue(String initialValue) { 
        setString(initialValue);
    } 
}
