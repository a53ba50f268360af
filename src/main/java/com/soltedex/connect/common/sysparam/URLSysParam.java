/*
 * Holds a URL as a string setting and rejects text that java.net.URL cannot parse. validateString
 * overrides the empty base check and runs from the StringSysParam constructor and setters. getURL
 * returns the stored text.
 */
package com.soltedex.connect.common.sysparam;

import com.soltedex.connect.common.bl.sysparam.SysParamException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL system parameter.
 */
public class URLSysParam extends StringSysParam {
    
    private URL url = null;

    public URLSysParam(String privateKey, String forHelpOnly, 
                                                String path, boolean editable) {
        super(privateKey, forHelpOnly, path, editable);
    }

    public void validateString(String stringInput) 
                                                throws SysParamException {
        try {
            // Empty text skips parsing, so "" is always accepted as a value.
            if(isEmpty(stringInput)) {
                return;
            }else {
                url = new URL(stringInput);
            }
        } catch (MalformedURLException ex) {
            throw new SysParamException(stringInput + 
                                        " is a Malformed URL String");
        }
    }

    public String getURL(){
        return getString();
    }
    
    private boolean isEmpty(String stringInput) {
        if(stringInput.equals("")) {
            return true;
        }
        return false;
    }
    
}
