/*
 * Reference-counts start and stop calls so the versioned server for DomainConfigurator is created
 * by the first start and destroyed by the last stop. Its handler applies each incoming
 * DomainConfigRequest to the shared cache.
 */
package com.soltedex.connect.server.domain;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.service.versioned.VersionedServiceClient;
import com.soltedex.connect.server.service.versioned.VersionedServiceServer;

public class DomainConfigClient {
    private static int clients = 0;
    private static final String DOMAIN_CONFIGURATOR = "DomainConfigurator";
    private static VersionedServiceServer client;
    private VersionedServiceClient requestor;

    public static synchronized void start() {
        // The first start also blocks until the cache is ready; for two starts and then two stops,
        // the server is created once and destroyed when the count returns to zero.
        if (clients++ > 0) return;
        client = VersionedServiceServer.createServer(DOMAIN_CONFIGURATOR, new DomainConfigClientHandler());
        DomainConfigCache.getInstance().waitTillReady();
    }

    public static synchronized void stop() {
        if (--clients > 0) return;
        client.destroy();
    }

    private static class DomainConfigClientHandler extends CRMObject implements ServiceHandler {

        @Override
        public void handle(ServiceRequest request) {
    		// Any other request type is rejected; accepted updates go through updateCacheElements,
    		// which also rewrites the cache file.
    		if (!(request instanceof DomainConfigRequest))
    			throw new IllegalArgumentException("Expected instance of DomainConfigRequest");
    		DomainConfigRequest dcReq = (DomainConfigRequest)request;
    		DomainConfigCache.getInstance().updateCacheElements(dcReq.getDomainConfigUpdates(), dcReq.getRebuildFlag());
    	}
    }
}
