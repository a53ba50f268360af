package com.soltedex.connect.common.sysparam;

/**
 * Domain-name string parameter; isValid checks the uncached value through resolve.
 */
public class DomainSysParam extends StringSysParam {

    public DomainSysParam(String privateKey, String forHelpOnly, 
                                String domainName, boolean editable)  {
        super(privateKey, forHelpOnly, domainName, editable);
    }

    public boolean isValid() {
        // Always true, since resolve accepts every value.
        return resolve(getValueNoCache());
    }

    // The domain is not actually checked; every value is accepted.
    private boolean resolve(String domainName) {
        return true;
    }
}
