/*
 * Holds one network rule from a source name to a destination name, with its list of services and a
 * protocol label, for which the TCP and UDP constants are provided.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BaseBusinessObject;

/**
 * <code>NetConfig</code> is the class to handle the network information.
 */

public class NetConfig extends BaseBusinessObject {
    public static final String TCP = "TCP";
    public static final String UDP = "UDP";

    private String source;
    private String destination;
    private VArray services;
    private String protocol;

    public NetConfig(String source, String dest, VArray services, String prot) {
        this.source = source;
        this.destination = dest;
        this.services = services;
        this.protocol = prot;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * Joins the service entries in list order, each followed by one space, so entries "7001" and
     * "7002" give "7001 7002 "; each entry must be a String or the cast fails.
     */
    public String getServices() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < services.size(); i++) {
            b.append((String)services.elementAt(i));
            b.append(" ");
        }
        return b.toString();
    }

    public String getProtocol() {
        return protocol;
    }
}
