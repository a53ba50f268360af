/*
 * Describes one service endpoint: a service id at a given node and VM, in either the provider or
 * the requestor role, with an availability flag and a timestamp. Every instance takes a
 * per-instance id from a class-wide generator, except when the six-argument constructor copies one
 * in. getPeers walks the current deployment configuration to build the counterpart endpoints of
 * this one: requestors of the service when this is a provider, and providers when this is a
 * requestor. The static lookupService helpers return the first entry in a VArray of these objects
 * that matches a service id, and optionally a VM id.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.config.NodeVMConfig;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.config.VMComponentConfig;
import com.soltedex.connect.common.lib.Cloner;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.UniqueIdGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceStatus extends CRMObject implements Cloneable, Serializable {
	
	/**
	 * Service id, set from the svcId constructor argument; getPeers compares it against configured
	 * and requested service ids.
	 */
	int id = 0;
	int nid = 0;
	int vmid = 0;
	boolean available = false;
	boolean isAProvider = false;
	/**
	 * Zero until setTimeStamp stores the current wall-clock time in milliseconds.
	 */
	private long timeStamp;
	/**
	 * Loaded once at class initialization. In getPeers a requestor also matches a component that
	 * lists none of its services, as long as the service id appears in this list.
	 */
	private static final VArray GENERAL_SERVICES = ServiceConfig.getGeneralServices();

    // Unique id for each ServiceStatus instance.
    // Node id + vm id + service id + role alone do not identify an instance,
    // so every instance gets its own id.
    public int uniqueId = 0;
    /**
     * Shared by all instances and seeded with the low 32 bits of the current time in milliseconds,
     * because the int cast truncates the long.
     */
    private static UniqueIdGenerator idGenerator = new UniqueIdGenerator((int)System.currentTimeMillis());

    public final int getUniqueId(){ return uniqueId; }

    /**
     * Advances the shared generator on every call, even when the caller does not store the result.
     */
    public final int getNewUniqueId(){ return idGenerator.getNextId(); }

	public ServiceStatus(int svcId, int nid, int vmid, boolean av, boolean isProv){
		this.id = svcId;
		this.nid = nid;
		this.vmid = vmid;
		this.available = av;
		this.isAProvider = isProv;
        // Draws a fresh id, so two statuses built from identical arguments still differ by
        // uniqueId.
        uniqueId = getNewUniqueId();
	}
	
    // Constructor that keeps a given unique id, used to copy an object
    public ServiceStatus(int svcId, int nid, int vmid, boolean av, boolean isProv, int uniqueId){
        this.id = svcId;
        this.nid = nid;
        this.vmid = vmid;
        this.available = av;
        this.isAProvider = isProv;
        this.uniqueId = uniqueId;
    }

	/**
	 * @return List of peers who either provide/require the current service
	 */
	public List getPeers(){
		List peers = new ArrayList();
		DeploymentConfig deployment = DeploymentConfig.getCurrent();
		NodeConfig localNode = NodeConfig.getLocalNode();
		ServiceConfig service = ServiceConfig.lookupService(id);
		VArray nodes = null;
		VArray VMs = null;
		int k, l;
		// 0 = all peers, 1 = inside peers, 2 = outside peers, 3 = local peers
		int provideTo = service.provideTo();
		// The two branches apply the firewall tests in opposite directions. With provideTo 1, a
		// provider looks for peers on inside nodes, while a requestor looks for providers on
		// outside nodes. Value 2 is the mirror case.
		if (isAProvider) {
			/* This is a provider service, get all components that have this as a service request */
			if (provideTo == 3) {
				// Value 3 limits the search to the local node, and the firewall test below then
				// always passes.
				nodes = new VArray(1);
				nodes.addElement(localNode);
			}
			else {
				nodes = deployment.getNodes();
			}

			// Nodes, VMs and components are all scanned from last to first, so peers appear in
			// reverse configuration order.
			for (int i = nodes.size() - 1; i >= 0; i--) {
				NodeConfig n = (NodeConfig) nodes.elementAt(i);

				if (provideTo == 0 ||
						provideTo == 1 && n.isInsideFirewall() ||
						provideTo == 2 && n.isOutsideFirewall() ||
						provideTo == 3) {
					VMs = n.getVms();
					for (int j = VMs.size() - 1; j >= 0; j--) {
						NodeVMConfig VM = (NodeVMConfig) VMs.elementAt(j);
						VArray components = VM.getVMComponents();
						for (k = components.size() - 1; k >= 0; k--) {
							VMComponentConfig vmcomponent = (VMComponentConfig) components.elementAt(k);
							ComponentConfig component = vmcomponent.getComponentConfig();
							long[] servicesRequested = component.getServicesRequested();

							boolean found = false;
							// The found flag and the break stop the scan of one component's
							// requested ids at its first match, so each component adds at most one
							// peer. Two matching components on the same VM therefore add two
							// entries for that node and VM.
							for (l = 0; !found && l < servicesRequested.length; l++) {
								if (servicesRequested[l] == this.id) {
									// Skips the endpoint at this status's own node and VM, so a
									// status never lists itself. The scan then carries on through
									// the remaining requested ids.
									if (!(this.nid == (int) n.getNodeId() && this.vmid == (int) VM.getVmId())) {
										peers.add(new ServiceStatus(this.id,
												(int) n.getNodeId(),
												(int) VM.getVmId(),
												true,
												false));
										found = true;
										break;
									}
								}
							}
						}
					}

					// Pick the services on the ADMIN VM
					long vmId = 1;
					// Looked up once per selected node, and any match is added with VM id 1 for
					// that node whether or not the node's own VM list contains it.
					ComponentConfig component = ComponentConfig.lookupComponent(
							DeploymentConfig.getCurrent().getAllComponents(),
							vmId);
					long[] servicesRequested = component.getServicesRequested();
					boolean found = false;
					for (l = 0; !found && l < servicesRequested.length; l++) {
						if (servicesRequested[l] == this.id) {
							if (!(this.nid == (int) n.getNodeId() && this.vmid == (int) vmId)) {
								peers.add(new ServiceStatus(this.id,
										(int) n.getNodeId(),
										(int) vmId,
										true,
										false));
								found = true;
								break;
							}
						}
					}
				}
			}


		} else {
			/* This is a requestor service, get all nodes that offer this service */
			if (provideTo == 3) {
				nodes = new VArray(1);
				nodes.addElement(localNode);
			}
			else {
				nodes = deployment.getNodes();
			}

			for (int i = nodes.size() - 1; i >= 0; i--) {
				NodeConfig n = (NodeConfig) nodes.elementAt(i);

				if (provideTo == 0 ||
						provideTo == 1 && n.isOutsideFirewall() ||
						provideTo == 2 && n.isInsideFirewall() ||
						provideTo == 3) {

					VMs = n.getVms();
					for (int j = VMs.size() - 1; j >= 0; j--) {
						NodeVMConfig VM = (NodeVMConfig) VMs.elementAt(j);
						VArray components = VM.getVMComponents();
						for (k = components.size() - 1; k >= 0; k--) {
							VMComponentConfig vmcomponent = (VMComponentConfig) components.elementAt(k);
							ComponentConfig component = vmcomponent.getComponentConfig();
							VArray services = component.getServices();
							boolean found = false;
							for (l = services.size() - 1; !found && l >= 0; l--) {
								if (((ServiceConfig) services.elementAt(l)).getId() == this.id) {
									if (!(this.nid == (int) n.getNodeId() && this.vmid == (int) VM.getVmId())) {
										peers.add(new ServiceStatus(this.id,
												(int) n.getNodeId(),
												(int) VM.getVmId(),
												true,
												true));
										found = true;
										break;
									}
								}
							}

							// General services are provided by every component
							for (l = GENERAL_SERVICES.size() - 1; !found && l >= 0; l--) {
								if (((ServiceConfig) GENERAL_SERVICES.elementAt(l)).getId() == this.id) {
									if (!(this.nid == (int) n.getNodeId() && this.vmid == (int) VM.getVmId())) {
										peers.add(new ServiceStatus(this.id,
												(int) n.getNodeId(),
												(int) VM.getVmId(),
												true,
												true));
										found = true;
										break;
									}
								}
							}
						}
					}


					// Pick the services on the ADMIN VM
					long vmId = 1;
					ComponentConfig component = ComponentConfig.lookupComponent(
							DeploymentConfig.getCurrent().getAllComponents(),
							vmId);
					VArray services = component.getServices();
					boolean found = false;
					for (l = services.size() - 1; !found && l >= 0; l--) {
						if (((ServiceConfig) services.elementAt(l)).getId() == this.id) {
							if (!(this.nid == (int) n.getNodeId() && this.vmid == (int) vmId)) {
								peers.add(new ServiceStatus(this.id,
										(int) n.getNodeId(),
										(int) vmId,
										true,
										true));
								found = true;
								break;
							}
						}
					}
				}
			}
		}
		// Callers get a read-only view. The list is empty when no configured endpoint matches.
		return Collections.unmodifiableList(peers);
	}

	public Object clone(){
		return Cloner.cloneObject(this);
	}
	
	 public final boolean isAvailable(){ return this.available; }
	 public final void setAvailable(boolean f){this.available = f; }

	 public final int getNodeId(){ return this.nid; }
	 public final void setNodeId(int nodeId){ this.nid = nodeId; }
	 
	 public final int getId(){ return this.id; }
	 public final int getVmId(){ return this.vmid; }

	 public final boolean isAProvider(){ return this.isAProvider; }
	 public final void setTimeStamp(){ timeStamp = System.currentTimeMillis(); }
	 public final long getTimeStamp(){ return timeStamp; }

	 /**
	  * Compares only the node id and ignores the VM id, so a status on any VM of the local node
	  * counts as local.
	  */
	 public final boolean isLocalToThisNode(){ return NodeVM.getInstance().getNodeId() == this.nid; }

	 public void handleChanges(ServiceStatus rcv){
	 }
	 public void handleChanges(){
	 }



	 /**
	  * Linear scan that returns the first entry matching both service id and VM id, or null when
	  * none matches. Role and node id are not compared.
	  */
	 public static final ServiceStatus lookupService(VArray vSvcs, int svcId, int vmid){
		 ServiceStatus st;
		 for(int i = 0;i < vSvcs.size();i++){
			 st = (ServiceStatus)vSvcs.elementAt(i);
			 if(st.getId() == svcId && st.getVmId() == vmid) return st;
		 }
		 return null;
	 }

	 /**
	  * Matches on service id alone. When the same service sits on several VMs or nodes, the
	  * earliest entry in the array wins.
	  */
	 public static final ServiceStatus lookupService(VArray vSvcs, int svcId){
		 ServiceStatus st;
		 for(int i = 0;i < vSvcs.size();i++){
			 st = (ServiceStatus)vSvcs.elementAt(i);
			 if(st.getId() == svcId) return st;
		 }
		 return null;
	 }
	public String toString(){
		// Prints node, VM and service id, then the role; for example, (4,2,17,prv) is a provider
		// of service 17 on node 4, VM 2.
		return("("+nid+","+vmid+","+id+","+(this.isAProvider() ? "prv" : "req")+")");
	}
}
