/*
 * Stores a setting as a list of strings, kept in text form as the entries joined by ';', or as
 * "none" when the list is empty. Values arrive as text through setValue or seedValue, or as a list
 * through setArray and the constructor; every path except an empty setValue runs the overridable
 * validateArray first. setArray and seedValue also write the text through storeStringValueToDB,
 * while setValue changes only the in-memory list. Subclasses narrow what counts as valid by
 * overriding validateArray.
 */
package com.soltedex.connect.common.sysparam;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysparam.SysParamException;

/**
 * List of Strings system parameter.
 */
public class ListSysParam extends SysParam {
    private VArray list;
    private static final char listSep = ';';
    /**
     * Matched case-insensitively on input, so "NONE" also yields an empty list.
     */
    public static final String EMPLY_LIST = "none";

    public ListSysParam(String privateKey, 
                            String forHelpOnly, VArray list, boolean editable)  {
        super(privateKey, forHelpOnly, editable);
        // Runs before any subclass field initializer, so an override must not depend on its own
        // initialized fields.
        validateArray(list);
        this.list = list;
    }

    public int getType() {
        return SYSPARAM_TYPE_LIST;
    }

    public VArray getValueNoCache() {
        return list;
    }

    public final VArray getValueCache() {
        setUseCached();
        return getValueNoCache();
    }

    /**
     * Null, empty or "none" give a fresh empty list without calling validateArray; otherwise the
     * text is split, validated, then assigned.
     */
    public final void setValue(String value) {
        if (value != null && value.length() > 0 && 
                                            !value.equalsIgnoreCase(EMPLY_LIST)) { 
            VArray arrInput = stringToArray(value);
            validateArray(arrInput);
            list = arrInput;
        } else {
            list = new VArray();
        }
    }

    /**
     * Example: ["a","b"] gives "a;b", and a one-entry list gives that entry alone.
     */
    public String convertToString() {
        if (list.size() == 0) {
            return EMPLY_LIST;
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                String ss = (String) list.elementAt(i);
                if (i == 0)
                    sb.append(ss);
                else {
                    sb.append(listSep);
                    sb.append(ss);
                }
            }
            return sb.toString();
        }
    }

    public static final VArray stringToArray(String stringInput) {
        VArray arrValue = null;
        if (stringInput.length() == 0 || stringInput.equalsIgnoreCase(EMPLY_LIST)) {
            arrValue = new VArray();
        } else {
            // Process the value
            arrValue = Parser.getTokenList(stringInput, listSep);
        }
        return arrValue;
    }

    /**
     * Calls toString on each element, so unlike convertToString, non-String elements do not throw
     * here.
     */
    public static final String arrayToString(VArray arrayInput) { 
        if (arrayInput.size() == 0) {
            return EMPLY_LIST;
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arrayInput.size(); i++) {
                String ss = arrayInput.elementAt(i).toString();
                if (i == 0)
                    sb.append(ss);
                else {
                    sb.append(listSep);
                    sb.append(ss);
                }
            }
            return sb.toString();
        }
    }
    
    /**
     * Validation comes before storage so rejected input is never written, and the field changes
     * last, after the store call returns.
     */
    public final void setArray(VArray arrayInput) throws SysParamException {
        validateArray(arrayInput);
        storeStringValueToDB(arrayToString(arrayInput));
        this.list = arrayInput;
    }
    
    public void validateArray(VArray arrayInput) throws SysParamException{
        // Check Format
        for (int i = 0; i < arrayInput.size(); i++) {
            if (!(arrayInput.elementAt(i) instanceof String))
                throw new SysParamException("Input must be an array of String");
        }
    }
    
    public final VArray getArray() {
        return list;
    }
    
    /**
     * Validates and stores the seed text but leaves the in-memory list unchanged.
     */
    public final void seedValue(String initialValue) { 
        VArray arrValue = stringToArray(initialValue);
        validateArray(arrValue);
        storeStringValueToDB(initialValue);
    } 
}
