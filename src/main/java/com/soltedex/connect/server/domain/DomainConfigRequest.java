/*
 * Carries a list of domain configs and a flag telling the receiver whether to replace its whole
 * cache or apply the configs one by one. The server builds these, and the client handler reads
 * them back through the getters.
 */
package com.soltedex.connect.server.domain;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.RoutedServiceRequest;
import com.soltedex.connect.server.service.ServiceInstance;

import java.util.List;

public class DomainConfigRequest extends RoutedServiceRequest {

    private static String REQUEST_NAME = "DomainConfigRequest";
    // rebuild the whole cache or only apply the updates?
    private boolean rebuild;
    List<DomainConfig> domainUpdates;

    /**
     * Leaves the list null, so size reports zero.
     */
    DomainConfigRequest() {
        setServiceRequestType(REQUEST_NAME);
    }

    DomainConfigRequest(List<DomainConfig> domainUpdates, boolean rebuild) {
        setServiceRequestType(REQUEST_NAME);
        this.domainUpdates = domainUpdates;
        this.rebuild = rebuild;
    }

    /**
     * Leaves rebuild false, so a request built this way is applied as incremental updates.
     */
    DomainConfigRequest(ServiceInstance si, List<DomainConfig> domainUpdates) {
        super(si);
        setServiceRequestType(REQUEST_NAME);
        this.domainUpdates = domainUpdates;
    }

    @Override
    public Object clone() {
        // The copy shares the same list reference and rebuild flag.
        return new DomainConfigRequest(domainUpdates, rebuild);
    }

    public List<DomainConfig> getDomainConfigUpdates() {
        return domainUpdates;
    }

    public boolean getRebuildFlag() {
        return rebuild;
    }

    @Override
    public boolean matches(ServiceInstance serviceInstance) {
        // Logs node and VM identifiers of both the request and the candidate instance, then leaves
        // the decision to the parent.
        Debug.CM.println("match: node: " + getNodeId() + " vmId: " + getVmId());
        Debug.CM.println("serviceInstance: node: " + serviceInstance.getNodeId() + " vmId: " + serviceInstance.getVmId());
        return super.matches(serviceInstance);
    }

    public long size() {
        return domainUpdates == null ? 0 : domainUpdates.size();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(256);
        buffer.append(REQUEST_NAME).append(" { ").append(super.toString());
        buffer.append("\r\n");
        // Lists updates from the last to the first, each on its own line.
        int i = domainUpdates.size();
        while(i-- > 0)
            buffer.append(domainUpdates.get(i)).append("\r\n");
        buffer.append("}\r\n");
        return buffer.toString();
    }
}
