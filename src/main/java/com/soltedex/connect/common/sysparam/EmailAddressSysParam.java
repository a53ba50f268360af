/*
 * Stores a single email address as a string setting; isValid reports every value as valid, and
 * getEmailAddress returns the raw stored string, which may be null.
 */
package com.soltedex.connect.common.sysparam;

public class EmailAddressSysParam extends StringSysParam {

    public EmailAddressSysParam(String privateKey, String forHelpOnly, 
                                String emailAddress, boolean editable)  {
        super(privateKey, forHelpOnly, emailAddress, editable);
    }

    public boolean isValid() {
        return true;
    }

    public String getEmailAddress() {
        return getString();
    }
}
