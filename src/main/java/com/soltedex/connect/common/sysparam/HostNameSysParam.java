/*
 * Holds a host name as a string setting and checks it by name resolution. isValid reads the value
 * through getValueNoCache, which turns a null value into "none", so an unset name passes through
 * the placeholder rule in resolve. Any other name is looked up with InetAddress.getByName, which
 * can block on a network lookup.
 */
package com.soltedex.connect.common.sysparam;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostNameSysParam extends StringSysParam {
    
    private InetAddress inetAddress = null;
    
    public HostNameSysParam(String privateKey, String forHelpOnly,
                        String hostname, boolean editable) {
        super(privateKey, forHelpOnly, hostname, editable);
    }

    public boolean isValid() {
        return resolve(getValueNoCache());
    }

    private boolean resolve(String hostname) {
        // Placeholder values are accepted without a lookup
        if (hostname.equalsIgnoreCase("unused") 
            || hostname.equalsIgnoreCase("none"))
            return true;

        boolean resolved = true;
        try {
            // Resolve host name
            InetAddress.getByName(hostname);
        } 
        catch (UnknownHostException e) {
            resolved = false;
        }
        return resolved;
    }

    public String getHostName() {
        return getString();
    }
}
