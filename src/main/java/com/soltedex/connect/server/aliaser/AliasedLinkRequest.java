/*
 * Message carrying a batch of aliased link pairs, a rebuild flag and an instance-id-to-default-URL
 * table, matching the three arguments of AliasedLinkCache.set(VArray, boolean, Hashtable). It is
 * typed as AliasedLinkRequest for the routed service layer and can target one service instance.
 */
package com.soltedex.connect.server.aliaser;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.RoutedServiceRequest;
import com.soltedex.connect.server.service.ServiceInstance;

import java.util.Hashtable;

/**
* A <code>AliasedLinkRequest</code> carries aliased link pairs and the
* default URL of each instance to aliaser service instances.
*/
public class AliasedLinkRequest extends RoutedServiceRequest
{

    /**
     * Starts empty, but the setter and constructors may replace it with null; size() guards that
     * case.
     */
    private VArray linkIdPairs = new VArray();

    /**
     * When passed to AliasedLinkCache.set, true replaces the tables instead of merging into them.
     */
    private boolean rebuild = false;

    private boolean clearContentCacheFlag = false;

// store instance id - URL pairs
    private Hashtable instanceToUrl = new Hashtable();

/**
* Empty Constructor.
*/
    public AliasedLinkRequest()
    {
        setServiceRequestType("AliasedLinkRequest");
    }

    /**
     * Keeps the given list and table by reference, not as copies.
     */
    AliasedLinkRequest(VArray linkIdPairs, boolean rebuild, Hashtable toUrl)
    {
        setServiceRequestType("AliasedLinkRequest");
        this.linkIdPairs = linkIdPairs;
        this.rebuild = rebuild;
        this.instanceToUrl = toUrl;
    }

    /**
     * Targets one service instance; rebuild stays false and the instance table empty.
     */
    AliasedLinkRequest(ServiceInstance si, VArray linkIdPairs)
    {
        super(si);
        setServiceRequestType("AliasedLinkRequest");
        this.linkIdPairs = linkIdPairs;
    }

    public Object clone()
    {
        // The copy shares the same list and table, is built without the service instance argument,
        // and starts with clearContentCacheFlag false.
        return new AliasedLinkRequest(linkIdPairs, rebuild, instanceToUrl);
    }

    public VArray getAliasedLinkPairs()
    {
        return linkIdPairs;
    }

    public Hashtable getInstanceToUrl()
    {
        return instanceToUrl;
    }

    public void setInstanceToUrl(Hashtable instanceToUrl)
    {
        this.instanceToUrl = instanceToUrl;
    }

    public boolean getRebuildFlag()
    {
        return rebuild;
    }

    public void setAliasedLinkPairs(VArray linkIdPairs)
    {
        this.linkIdPairs = linkIdPairs;
    }

    public boolean matches(ServiceInstance serviceInstance)
    {
        Debug.LA.println("match: node: " + getNodeId() + " vmId: " + getVmId());
        Debug.LA.println("serviceInstance: node: " +
                serviceInstance.getNodeId() + " vmId: " + serviceInstance.getVmId());
        // Only adds logging; the decision is the parent's.
        return super.matches(serviceInstance);
    }

    public long size()
    {
        // 0 for a null list.
        return (linkIdPairs == null) ? 0 : linkIdPairs.size();
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(256);
        buffer.append("AliasedLinkRequest { ").append(super.toString());
        buffer.append("\r\n");
        int i = linkIdPairs.size();
        // Pairs are printed last to first, one per line.
        while (i-- > 0)
        {
            buffer.append(linkIdPairs.elementAt(i)).append("\r\n");
        }

        buffer.append("}\r\n");

        return buffer.toString();
    }

    public boolean hasClearContentCacheFlag()
    {
        return this.clearContentCacheFlag;
    }

    public void setClearContentCacheFlag(boolean clearContentCacheFlag)
    {
        this.clearContentCacheFlag = clearContentCacheFlag;
    }


}
