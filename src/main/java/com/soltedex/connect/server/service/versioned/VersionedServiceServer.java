package com.soltedex.connect.server.service.versioned;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.MultipleInstanceRequestor;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceInstance;
import com.soltedex.connect.server.service.ServiceInstanceMatcher;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.service.ServiceRequestor;

import java.util.HashMap;

/**
 * Server class to a versioned service.
 * <p>
 * This class is used to create a server which services requests for a
 * particular service and provides version checking.
 * <p>
 * For information about versioned services, refer to
 * VersionedServiceClient.
 * <h3>Limits</h3>
 * <p>
 * This class does not check the contents of the service requests. It uses the
 * version number to determine what to do.
 * <h3>Synchronization</h3>
 * <p>
 * Request handling is synchronized on the internal service handler, so that
 * a version is handled at most once and currentVersion is updated together
 * with the handling of the message.
 * <p>
 * To setup, this class is built on CRM Services.
 *
 * @see         VersionedServiceClient
 * @see         ServiceHandler
 *
 */
public final class VersionedServiceServer {

    /**
     * Token class associating a server to the number of servers that have
     * been created.
     */
    private static class ServerData {

        /**
         * The one registered server for a name, paired with how many servers have been created
         * under that name.
         */
        public final VersionedServiceServer server;

        public int instanceCount;


        public ServerData(VersionedServiceServer server) {
            this.server = server;
            instanceCount = 1;
        }
    }


    /**
     * Static variables to keep track of:
     *
     * servers      - VersionedServiceServers
     */
    private final static HashMap servers = new HashMap();


    private final String name;

    private boolean destroyed;


    /**
     * Factory method. Allows instances of this class to be used.
     * <p>
     * Note: It keeps track of the number of instances created per name so
     * that destroy can work.
     *
     * @param       name
     *                  name of versioned service
     * @param       handler
     *                  message handler that actually processes the message.
     *
     * @throws      NullPointerException
     *                  if name is null
     * @throws      NullPointerException
     *                  if handler is null
     *
     */
    public static VersionedServiceServer createServer(String name,
        ServiceHandler handler) {
        if (name == null) throw new NullPointerException("name cannot be null");
        if (handler == null) {
            throw new NullPointerException("handler cannot be null");
        }
        VersionedServiceServer server;
        // Unlike the client, several servers may share a name; all of them are counted so only the
        // last destroy stops the shared services.
        synchronized (servers) {
            server = new VersionedServiceServer(name,handler);
            ServerData data = (ServerData)servers.get(name);
            if (data == null) {
                servers.put(name,new ServerData(server));
            } else {
                data.instanceCount++;
            }
            Debug.SV.println("created "+server);
        }
        return server;
    }


    /**
     * Constructor. Creates service provider for receiving messages.
     *
     * @param       name
     *                  name of versioned service
     * @param       handler
     *                  message handler to actually process messages.
     */
    private VersionedServiceServer(String name,final ServiceHandler handler) {
        this.name = name;

        // Create the request and response services
        Service responseService = CRMServices.createService(
            name + "Response");
        Service service = CRMServices.createService(name);

        // Create response requestor that finds the correct node/vm for
        // the response
        CRMServices.startRequesting(
            responseService,
            new MultipleInstanceRequestor(
                new ServiceInstanceMatcher() {
                    public boolean matches(
                        ServiceRequestor requestor, ServiceRequest request,
                        ServiceInstance serviceInstance)
                    {
                        VersionedServiceResponse versionedResponse =
                            (VersionedServiceResponse)request;
                        return versionedResponse.destinationNodeId ==
                                serviceInstance.getNodeId() &&
                            versionedResponse.destinationVMId ==
                                serviceInstance.getVmId();
                    }
                }
            )
        );

        // Start up versioned service provider
        CRMServices.startProviding(service,new ServiceHandler() {
            // Highest version handled by this provider so far; starts at NO_CURRENT_VERSION so any
            // version 0 or above is handled.
            private long currentVersion = VersionedServiceClient.NO_CURRENT_VERSION;

            public void handle(ServiceRequest request) {
                Debug.SV.println(VersionedServiceServer.this+" received "+
                    request);
                VersionedServiceRequest versionedRequest =
                    (VersionedServiceRequest)request;
                long requestVersion =
                    versionedRequest.version.longValue();
                // Check if the version is greater than currentVersion.
                // If so, need to handle request and update currentVersion.
                if (currentVersion < requestVersion) {
                    // Synchronized so that concurrent requests don't handle
                    // the same version twice.
                    synchronized (this) {
                        if (currentVersion < requestVersion) {
                            // The handler runs before currentVersion moves, so if it throws, the
                            // version is not recorded and a resend will try it again.
                            handler.handle(versionedRequest.request);
                            currentVersion = requestVersion;
                        }
                    }
                }
                // A response is sent even for versions already handled, so the client learns the
                // server has them and stops resending.
                responseService.requestNoWait(
                    versionedRequest.createResponse());
            }
        });
    }


    /**
     * Destroy this server. If this is the last server, then the underlying
     * service is stopped so that if another server is recreated it will
     * return with a clean version setup.
     *
     * @throws      IllegalStateException
     *                  if server has already been destroyed
     *
     */
    public void destroy() {
        synchronized (servers) {
            if (destroyed) {
                throw new IllegalStateException(name+" already destroyed");
            }
            ServerData data = (ServerData)servers.get(name);
            data.instanceCount--;
            destroyed = true;
            // The shared services stop only when the last server for the name is destroyed; the
            // provider and its version are then dropped, so a new server starts from no version.
            if (data.instanceCount == 0) {
                CRMServices.stopProviding(CRMServices.lookupService(name));
                CRMServices.stopRequesting(
                    CRMServices.lookupService(name+"Response"));
                servers.remove(name);
            }
        }
    }


    /**
     * Return info about this server.
     *
     * @return      info about this server
     *
     */
    public String toString() {
        return VersionedServiceServer.class.getName()+"[name="+name+"]";
    }
}
