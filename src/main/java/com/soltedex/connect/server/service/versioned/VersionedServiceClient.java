package com.soltedex.connect.server.service.versioned;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.config.NodeVMConfig;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.config.VMComponentConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.MultipleInstanceRequestor;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceInstance;
import com.soltedex.connect.server.service.ServiceInstanceMatcher;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.service.ServiceRequestor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Client class to a versioned service.
 * <p>
 * This class is used to send a message to all servers of a specific versioned
 * service. It keeps track of the versions that a server instance has received
 * and will allow the user to decide whether to resend the last message to
 * servers that have not yet received it.
 * <h3>Versions</h3>
 * <p>
 * A versioned service is different from a normal service in that the current
 * version is the state of the server. In order to force all servers to the same
 * state, a versioned service is used to tell all server instances to resend
 * the last version if they have not received it. But if the version the
 * servers have is too old, then the actual state of the server should be sent.
 * <p>
 * The protocol of sending a versioned message and resending is as follows:
 * <ul>
 *  <li>The client sends a versioned request to all servers for a versioned
 *      service.</li>
 *  <li>The servers process the message, if they have not already done
 *      so.</li>
 *  <li>A versioned response is sent back to the client.</li>
 *  <li>Based on the version of the response received, the client determines
 *      which server instances have it as the last known version and which ones
 *      need to be resent to.</li>
 * </ul>
 * <p>
 * The protocol above allows a single client to loosely synchronize a group
 * of servers by sending changes as versions. If a message is dropped, the
 * client can resend it to the server instances.
 * <p>
 * The client only synchronizes the servers it knows, which are determined
 * when the client is created. If a new server is added, a new client is
 * needed since the server state is unknown to the client.
 * <h3>Limits</h3>
 * <p>
 * The user of this class should determine how long it is reasonable to wait
 * for resends. The user should decide how long to wait before sending the
 * actual state of the servers and resetting the client in order to start over
 * with new synchronization.
 * <p>
 * To setup, this class is built on CRM Services.
 * <p>
 * This client keeps track of a single current version for all servers. If a
 * server needs to be resent to, but should receive a different version that
 * is different from what other servers need, two calls to send() should be
 * made.
 *
 * @see         VersionedServiceServer
 * @see         ServiceRequestor
 *
 */
public final class VersionedServiceClient {

    /**
     * Special value indicating no current version.
     */
    public static final long NO_CURRENT_VERSION = -1L;


    /**
     * Identifies one server VM by node id and VM id; used as the key of serverMap, so equals and
     * hashCode must agree on both fields.
     */
    private static class VM {

        public final int nodeId;

        public final int VMId;


        public VM(int nodeId, int VMId) {
            this.nodeId = nodeId;
            this.VMId = VMId;
        }


        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj instanceof VM) {
                VM other = (VM)obj;
                return other.nodeId == nodeId && other.VMId == VMId;
            }
            return false;
        }


        public int hashCode() {
            // Simple sum, so (1,2) and (2,1) share a bucket; equals still tells them apart, only
            // lookup speed suffers.
            return nodeId + VMId;
        }


        public String toString() {
            return VM.class.getName()+"[nodeId="+nodeId+",VMId="+VMId+"]";
        }
    }


    /**
     * Static variables to keep track of:
     *
     * nodeId       - local nodeId
     * VMId         - local VMId
     * clients      - VersionedServiceClients
     */
    private final static HashMap clients = new HashMap();

    /**
     * Local node and VM ids, stamped as the source on every request so servers can address the
     * response back to this VM.
     */
    private final static int nodeId = (int)NodeConfig.getLocalNode().getNodeId();

    private final static int VMId = NodeVM.getInstance().getVmId();


    private final String name;

    private boolean destroyed;

    /**
     * Contains a set of VMs that hosts the name service and the versions
     * that each server has received.
     * <p>
     * After creation it is only modified by the response handler.
     */
    private final HashMap serverMap;

    /**
     * The set of server-version pairs. Save for calling iterator to
     * save the cost of creating new objects every time.
     */
    private final Set entrySet;

    /**
     * Version of the last message to send. Used to see if servers do not match.
     */
    private Long currentVersion = new Long(NO_CURRENT_VERSION);

    /**
     * Set to true if it is determined that all servers have responded
     * with currentVersion.
     */
    private boolean current;

    /**
     * Message to send to servers with currentVersion-1, or, all servers.
     */
    private ServiceRequest lastForCurrent;

    /**
     * Message to send to servers with prior versions, but not currentVersion-1.
     */
    private ServiceRequest lastForNonCurrent;

    /**
     * Service used to send messages to servers.
     */
    private final Service service;


    /**
     * Factory method to create a VersionedServiceClient. This is needed to
     * generate clients since the users must not be allowed to create them.
     *
     * @param       name
     *                  name of versioned service
     *
     * @throws      IllegalStateException
     *                  if client is already created for name
     * @throws      NullPointerException
     *                  if name is null
     *
     */
    public static VersionedServiceClient createClient(String name) {
        if (name == null) throw new NullPointerException("name cannot be null");
        VersionedServiceClient client;
        // The check and the put happen under the same lock, so two threads cannot both create a
        // client for one name.
        synchronized (clients) {
            if (clients.containsKey(name)) {
                throw new IllegalStateException(name+" already created");
            }
            client = new VersionedServiceClient(name);
            clients.put(name,client);
            Debug.SV.println("created "+client);
        }
        return client;
    }


    /**
     * Constructor. Creates the serviceProvider for the response service.
     *
     * @param       name
     *                  name of versioned service
     *
     */
    private VersionedServiceClient(String name) {
        this.name = name;
        // The server set is fixed here; VMs that start hosting the service later are never added
        // to serverMap.
        serverMap = createServerMap(name);
        entrySet = serverMap.entrySet();

        // The response service name is the request name plus "Response"; the server side builds
        // the same name, so both must keep this suffix.
        Service responseService = CRMServices.createService(name+"Response");
        service = CRMServices.createService(name);

        // route each request to the node/vm it is addressed to
        CRMServices.startRequesting(
            service,
            new MultipleInstanceRequestor(
                new ServiceInstanceMatcher() {
                    // Delivers each request only to the one instance whose node and VM match the
                    // destination stamped on it, so the per-VM loop in send() reaches each server
                    // once.
                    public boolean matches(
                        ServiceRequestor requestor, ServiceRequest request,
                        ServiceInstance serviceInstance)
                    {
                        VersionedServiceRequest versionedRequest =
                            (VersionedServiceRequest)request;
                        return versionedRequest.destinationNodeId ==
                                serviceInstance.getNodeId() &&
                            versionedRequest.destinationVMId ==
                                serviceInstance.getVmId();
                    }
                }
            )
        );

        // Responses update serverMap here, on the service thread, while send and resend read it
        // under the same lock.
        CRMServices.startProviding(responseService, new ServiceHandler() {
            // handles a versioned response.
            public void handle(ServiceRequest request) {
                Debug.SV.println(VersionedServiceClient.this+" received "+
                    request);
                VersionedServiceResponse versionedResponse =
                    (VersionedServiceResponse)request;
                VM responseVM = new VM(
                    versionedResponse.sourceNodeId,versionedResponse.sourceVMId);
                synchronized (serverMap) {
                    // only interested if version on versionedResponse is
                    // greater than what we have.
                    Long version = (Long)serverMap.get(responseVM);
                    // Only moves a version forward, so a late response for an older version cannot
                    // lower what a server is known to have.
                    if (version < versionedResponse.version) {
                        serverMap.put(responseVM,versionedResponse.version);
                    }
                }
            }
        });
    }


    /**
     * Send a message forAll to last message received.
     *
     * @param       forAll
     *                  message, usually containing a state diff
     *
     * @throws      IllegalStateException
     *                  if destroy() called
     *
     */
    public void send(ServiceRequest forAll) {
        // The lock makes reading currentVersion and sending the next version one step; without it
        // two callers could compute the same next version. The nested lock is reentrant.
        synchronized (serverMap) {
            send(forAll,forAll,currentVersion.longValue()+1);
        }
    }


    /**
     * Send a message forAll to last message received. Set a new currentVersion.
     *
     * @param       forAll
     *                  message, usually containing a state diff
     * @param       version
     *                  new version
     *
     * @throws      IllegalStateException
     *                  if destroy() called
     * @throws      IllegalArgumentException
     *                  if version is not greater than currentVersion
     *
     */
    public void send(ServiceRequest forAll,long version) {
        // Not locked here; the three-argument send takes the lock and rejects a version not above
        // currentVersion.
        send(forAll,forAll,version);
    }


    /**
     * Send a message forCurrent to servers that have received the last
     * currentVersion and a message forNonCurrent to servers that do not.
     *
     * @param       forCurrent
     *                  message to send to servers on currentVersion-1
     * @param       forNonCurrent
     *                  message to send to servers on older than currentVersion
     *
     * @throws      IllegalStateException
     *                  if destroy() called
     *
     */
    public void send(ServiceRequest forCurrent,ServiceRequest forNonCurrent) {
        synchronized (serverMap) {
            send(forCurrent,forNonCurrent,currentVersion.longValue()+1);
        }
    }


    /**
     * Send a message forCurrent to servers that have received the last
     * currentVersion and a message forNonCurrent to servers that do not.
     * Set a new currentVersion
     *
     * @param       forCurrent
     *                  message to send to servers on currentVersion-1
     * @param       forNonCurrent
     *                  message to send to servers on older than currentVersion
     * @param       version
     *                  new version
     *
     * @throws      IllegalStateException
     *                  if destroy() called
     * @throws      IllegalArgumentException
     *                  if version is not greater than currentVersion
     *
     */
    public void send(ServiceRequest forCurrent,ServiceRequest forNonCurrent,
        long version)
    {
        // Every check, every send and every state update happen under serverMap, so responses
        // cannot change versions in the middle of a send.
        synchronized (serverMap) {
            if (destroyed) throw new IllegalStateException("instance destroyed");
            if (forCurrent == null || forNonCurrent == null) {
                throw new NullPointerException("requests cannot be null");
            }
            // Versions must strictly increase; the first send after creation must be at least 0
            // because currentVersion starts at NO_CURRENT_VERSION (-1).
            if (version <= currentVersion) {
                throw new IllegalArgumentException(
                    "version must be greater than currentVersion");
            }

            Long requestVersion = new Long(version);
            Iterator iter = entrySet.iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                VM vm = (VM)entry.getKey();
                // A server whose recorded version equals the old currentVersion is one step behind
                // the new version and gets forCurrent; every other server gets forNonCurrent.
                // Example: current 4, new 5, a server at 4 gets forCurrent, a server at 2 gets
                // forNonCurrent.
                if (entry.getValue().equals(currentVersion)) {
                    VersionedServiceRequest request =
                        new VersionedServiceRequest(forCurrent,requestVersion,
                            nodeId,VMId,vm.nodeId,vm.VMId);
                    service.requestNoWait(request);
                } else {
                    VersionedServiceRequest request =
                        new VersionedServiceRequest(
                            forNonCurrent,requestVersion,nodeId,VMId,
                            vm.nodeId,vm.VMId);
                    service.requestNoWait(request);
                }
            }

            // Saved so resendCurrent() can repeat the same pair of messages for the same version.
            lastForCurrent = forCurrent;
            lastForNonCurrent = forNonCurrent;
            currentVersion = requestVersion;
            // New version sent, so no server is known to have it yet; areAllCurrent() must
            // re-scan.
            current = false;
        }
    }


    /**
     * Resend the last message that was sent with proper semantics based on
     * what was received from servers.
     *
     * @throws      IllegalStateException
     *                  if destroy() called, or if no version to send
     *
     */
    public void resendCurrent() {
        synchronized (serverMap) {
            if (destroyed) throw new IllegalStateException("instance destroyed");
            if (currentVersion.longValue() == NO_CURRENT_VERSION) {
                throw new IllegalStateException("no version to resend");
            }

            Iterator iter = entrySet.iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                VM vm = (VM)entry.getKey();
                long version = ((Long)entry.getValue()).longValue();
                // Same split as send(): a server at currentVersion-1 gets lastForCurrent, an older
                // one gets lastForNonCurrent, and a server already at currentVersion gets nothing.
                // Example: current 5, servers at 4, 2, 5 get forCurrent, forNonCurrent, nothing.
                if (version == currentVersion-1) {
                    VersionedServiceRequest request =
                        new VersionedServiceRequest(
                            lastForCurrent,currentVersion,nodeId,VMId,vm.nodeId,
                            vm.VMId);
                    service.requestNoWait(request);
                } else if (version < currentVersion) {
                    VersionedServiceRequest request =
                        new VersionedServiceRequest(
                            lastForNonCurrent,currentVersion,nodeId,VMId,
                            vm.nodeId,vm.VMId);
                    service.requestNoWait(request);
                }
            }
        }
    }


    /**
     * Return whether all participating servers are on the current version.
     *
     * @return      true if all servers are on currentVersion
     *
     * @throws      IllegalStateException
     *                  if destroy() called
     *
     */
    public boolean areAllCurrent() {
        synchronized (serverMap) {
            if (destroyed) throw new IllegalStateException("instance destroyed");
            // Cached result; versions only rise, and send() clears the flag whenever
            // currentVersion changes.
            if (current) return true;

            // With no servers in the map this returns true at once.
            Iterator iter = serverMap.values().iterator();
            while (iter.hasNext()) {
                if (!currentVersion.equals(iter.next())) return false;
            }
            current = true;

            return true;
        }
    }


    /**
     * Return the most recent currentVersion.
     *
     * @return      current version
     * @throws      IllegalStateException
     *                  if destroy() called
     * @see         VersionedServiceClient#NO_CURRENT_VERSION
     *
     */
    public long getCurrentVersion() {
        synchronized (serverMap) {
            if (destroyed) throw new IllegalStateException("instance destroyed");
            return currentVersion;
        }
    }


    /**
     * Destroy this client.
     *
     * @throws      IllegalStateException
     *                  if client has already been destroyed
     *
     */
    public void destroy() {
        // Locks clients before serverMap, the same order as every other path that takes both, so
        // it cannot deadlock against createClient.
        synchronized (clients) {
            synchronized (serverMap) {
                if (destroyed) {
                    throw new IllegalStateException(name+" already destroyed");
                }
                CRMServices.stopProviding(
                    CRMServices.lookupService(name+"Response"));
                CRMServices.stopRequesting(CRMServices.lookupService(name));
                // Removing the name lets createClient build a new client for the same service.
                clients.remove(name);
                destroyed = true;
            }
        }
    }


    /**
     * Return info about this client.
     *
     * @return      info about this client
     *
     */
    public String toString() {
        return VersionedServiceClient.class.getName()+"[name="+name+",currentVersion="+currentVersion+",current="+current+"]";
    }


    //========================================================================//

    /**
     * Create the Server Map
     * <p>
     * Iterates through the list of VMs and adds an entry
     * to a hashmap for each VM that hosts the service
     * name
     *
     * @param       name
     *                  name of the service
     *
     * @return      servers that host the service name
     *
     */
    private static HashMap createServerMap(String name) {
        // Every server starts at NO_CURRENT_VERSION, so the first send gives all of them
        // forCurrent, since -1 equals the starting currentVersion.
        HashMap serverMap = new HashMap();
        Long initVersion = new Long(VersionedServiceClient.NO_CURRENT_VERSION);

        // get the information about this service from the deployment config
        DeploymentConfig deployment = DeploymentConfig.getCurrent();
        NodeConfig localNode = NodeConfig.getLocalNode();
        int nid = (int)localNode.getNodeId();
        int vmid = NodeVM.getInstance().getVmId();
        ServiceConfig service = ServiceConfig.lookupService(name);
        int id = (int)service.getId();
        int provideTo = service.provideTo();

        VArray nodes = null;

        // serve locally, only get local node
        // else get all the nodes
        if (provideTo == 3) {
            nodes = new VArray(1);
            nodes.addElement(localNode);
        } else {
            nodes = deployment.getNodes();
        }

        // search the nodes
        for (int i=nodes.size()-1;i>=0;i--) {
            NodeConfig node = (NodeConfig)nodes.elementAt(i);

            // check whether the service is provided to this node
            if (provideTo == 0 ||
                (provideTo == 1 &&
                    node.isInsideFirewall()) ||
                (provideTo == 2 &&
                    node.isOutsideFirewall()) ||
                (provideTo == 3))
            { 
                // search component configs on the vm
                VArray vms = node.getVms();
                for (int j=vms.size()-1;j>=0;j--) {
                    NodeVMConfig nodeVm = (NodeVMConfig)vms.elementAt(j);
                    VArray components = nodeVm.getVMComponents();

                    // check the vm components
                    for (int k=components.size()-1;k>=0;k--) {
                        VMComponentConfig vmcomponent =
                            (VMComponentConfig)components.elementAt(k);
                        ComponentConfig component =
                            vmcomponent.getComponentConfig();

                        // check if the service exists on the component
                        VArray services = component.getServices();
                        // General services count as hosted by every component, so they are
                        // appended before the id search.
                        services.append(ServiceConfig.getGeneralServices());
                        boolean found = false;
                        // found ends the search after one match, so a VM is added once per
                        // component; the map key would dedupe anyway.
                        for (int l=services.size()-1;!found&&l>=0;l--) {
                            if (((ServiceConfig)services.elementAt(l)).getId() ==
                                id)
                            {
                                // skip over the local vm
                                if (nid != (int)node.getNodeId() ||
                                    vmid != (int)nodeVm.getVmId())
                                {
                                    // add vm and version to the map
                                    serverMap.put(new VM((int)node.getNodeId(),
                                        (int)nodeVm.getVmId()),initVersion);
                                    // found the service, break out of here
                                    found = true;
                                }
                            } // bottom of service check
                        }
                    } // bottom of vm component loop
                } // bottom of vm loop


                // check component 1, hosted in vm 1 of each node
                ComponentConfig component = ComponentConfig.lookupComponent(
                    DeploymentConfig.getCurrent().getAllComponents(),
                    1L);
                VArray services = component.getServices();

                // check for the service
                services.append(ServiceConfig.getGeneralServices());

                boolean found = false;
                for (int l=services.size()-1;!found&&l>=0;l--) {
                    if (((ServiceConfig)services.elementAt(l)).getId() == id) {

                        // skip over the local vm
                        if (nid != (int)node.getNodeId() ||
                            vmid != 1)
                        {
                            // add vm and version to the map
                            serverMap.put(new VM((int)node.getNodeId(),
                                1),initVersion);
                            found = true;
                        }
                    }
                }
            } // bottom of provided-to check
        } // bottom of nodes loop

        return serverMap;
    }
}
