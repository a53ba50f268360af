/*
 * Keeps a list setting of email addresses and returns it through getEmailAddressList.
 * validateArray throws SysParamException only when resolve rejects the list, and resolve accepts
 * every list, so this override also drops the base String-element check.
 */
package com.soltedex.connect.common.sysparam;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysparam.SysParamException;

public class EmailAddressListSysParam extends ListSysParam {

    public EmailAddressListSysParam(String privateKey, String forHelpOnly, 
                                VArray emailAddresses, boolean editable)  {
        super(privateKey, forHelpOnly, emailAddresses, editable);
    }

    /**
     * Called by the base constructor and setters; an exception here stops the list from being
     * stored.
     */
    public void validateArray(VArray emailAddresses) {
        if (!resolve(emailAddresses))
            throw new SysParamException(
                                    "Invalid email addresses for " + getLabel());
    }

    // Addresses are not actually checked; every list is accepted.
    private boolean resolve(VArray emailAddresses) {
		return true;
    }

    public VArray getEmailAddressList() {
        return getArray();
    }
}
