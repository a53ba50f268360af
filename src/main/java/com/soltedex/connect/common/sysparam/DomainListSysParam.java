/*
 * Holds a list setting of domain names and returns it through getDomainList. New values are
 * checked by validateArray, which the base list calls from its constructor and its setters;
 * resolve accepts any list it is given.
 */
package com.soltedex.connect.common.sysparam;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysparam.SysParamException;

public class DomainListSysParam extends ListSysParam {

    public DomainListSysParam(String privateKey, String forHelpOnly, 
                                VArray list, boolean editable)  {
        super(privateKey, forHelpOnly, list, editable);
    }

    /**
     * Replaces the base String-element check rather than extending it; resolve's loop casts each
     * element to String instead.
     */
    public void validateArray(VArray newValue) {
        if (!resolve(newValue))
            throw new SysParamException("Invalid domains for " + getLabel());
    }

    // Domains are not actually checked; every list is accepted.
    private boolean resolve(VArray domainList) {
        for (int i = 0; i < domainList.size(); i++) {
            String domainString = (String)domainList.elementAt(i);
        }
        return true;
    }

    public VArray getDomainList() {
        return getArray();
    }
}
