/*
 * Holds one deployment node's settings (name, id, firewall side, OS type, CPU, memory, FTP login)
 * and the VMs configured on it, each a NodeVMConfig that owns its component list. createNode
 * builds a node from a NodeRow and loads its VMs through createVms, which also advances the
 * vmCount used to number new VMs. Static lookups scan the node list of
 * DeploymentConfig.getCurrent() by name or id, and getLocalNode caches the node matching NodeVM's
 * node name. The component queries gather answers by walking vmlist and asking each NodeVMConfig.
 */
package com.soltedex.connect.common.config;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.NodeRow;
import com.soltedex.connect.common.db.NodeVmRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.Password;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NodeConfig extends CRMObject implements Serializable {
	static final long serialVersionUID = -8371929279446072702L;
	private String name;

	private long nodeId;

	private boolean inside;

	private int ostype;

	private String version = "";

	private String kcHome;

	private int maxMemInMB = 32;

	private boolean autoCompSelection = true;

	private boolean defaultEnv = true;

	private String ftpUser;

	private String ftpPasswd = "";

	private int status;

	private int cpu_speed;

	private int number_of_cpu = 1;

	private VArray vmlist = new VArray();
	
	/**
	 * Starts at 1 and is raised once per VM row loaded in createVms and once per incrementVmCount
	 * call.
	 */
	private long vmCount = 1;
	
	/**
	 * Returns vmCount + 1 without changing it, so calls with no incrementVmCount between them give
	 * the same id; e.g. after loading two VM rows vmCount is 3 and this returns 4.
	 */
	public long getNextVmId(){
		return vmCount+1;
	}

	public void incrementVmCount(){
		vmCount++;
	}
	

	/**
	 * Set only by createNode and transient, so a node built by the constructors or deserialized
	 * has no row, and setNodeId or createVms on it would fail with a NullPointerException.
	 */
	private transient NodeRow nodeRow = null;

	/**
	 * Cache filled by getLocalNode; shared by every caller in the JVM.
	 */
	private static NodeConfig localnode;

	private NodeConfig() {
	}

	private NodeConfig(String name, long nodeId, boolean inside, int ostype) {
		this.name = name;
		this.nodeId = nodeId;
		this.inside = inside;
		this.ostype = ostype;
	}

	@Override
	public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append("Node: "+name+",id="+nodeId+" ");
                for( int i=0; i<vmlist.size(); i++ ){ 
                     NodeVMConfig nvm = (NodeVMConfig)vmlist.elementAt(i);
                     sb.append(nvm.toString()+" ");
                }
		return sb.toString();
	}

	public final long getNodeId() {
		return nodeId;
	}

	/**
	 * Updates the backing row as well as the field and writes it via update(), so it needs a node
	 * made by createNode.
	 */
	final void setNodeId(long id) {
		nodeId = id;
		nodeRow.setNodeID(id);
		nodeRow.update();
	}

	public final String getName() {
		return name;
	}

	public final void setName(String n) {
		name = n;
	}

	public final String getVersion() {
		return version;
	}

	public final void setVersion(String v) {
		version = v;
	}

	public final boolean isInsideFirewall() {
		return inside;
	}

	public final boolean isOutsideFirewall() {
		return !inside;
	}

	public final void setInsideFirewall(boolean f) {
		inside = f;
	}

	public final int getOSType() {
		return ostype;
	}

	/**
	 * Only type 2 maps to "sun"; every other value, including 0, gives "nt".
	 */
	public final String getOSTypeName() {
		return ostype == 2 ? "sun" : "nt";
	}

	public final void setOSType(int type) {
		ostype = type;
	}

	public final int getCPUSpeed() {
		return cpu_speed;
	}

	public final void setCPUSpeed(int speed) {
		cpu_speed = speed;
	}

	public final int getNumberOfCPU() {
		return number_of_cpu;
	}

	public final void setNumberOfCPU(int number) {
		number_of_cpu = number;
	}

	public final void setAutoComponentSelection(boolean f) {
		autoCompSelection = f;
	}

	public final boolean isAutoComponentSelection() {
		return autoCompSelection;
	}

	public final void setDefaultEnv(boolean b) {
		defaultEnv = b;
	}

	public final boolean isDefaultEnv() {
		return defaultEnv;
	}

	public final void setKCHome(String home) {
		kcHome = home;
	}

	public final void setMaxMemInMB(int mm) {
		maxMemInMB = mm;
	}

	public final void setFtpUser(String user) {
		ftpUser = user;
	}

	/**
	 * A null password is turned into "" first, so the stored value always goes through
	 * Password.encrypt.
	 */
	public final void setFtpPasswd(String pass) {
		ftpPasswd = pass;
		if (pass == null) {
			ftpPasswd = "";
		}
		ftpPasswd = Password.encrypt(ftpPasswd);
	}

	/**
	 * When defaultEnv is true the deployment-wide default wins and the stored maxMemInMB is
	 * ignored.
	 */
	public final int getMaxMemInMB() {
		if (isDefaultEnv()) {
			return DeploymentConfig.getCurrent().getDefaultMaxMemInMB();
		} else
			return maxMemInMB;
	}

	/**
	 * Copies each column of the row into a new node, keeping the row for later writes; a null
	 * version becomes "".
	 */
	public static NodeConfig createNode(NodeRow nr) {
		NodeConfig node = new NodeConfig();
		node.nodeRow = nr;
		node.name = nr.getName();
		node.nodeId = nr.getNodeID();
		node.inside = nr.isInsideFirewall();
		node.ostype = nr.getOsType();
		node.cpu_speed = nr.getCPUSpeed();
		node.number_of_cpu = nr.getNumberOfCPU();
		node.version = (nr.getVersion() == null ? "" : nr.getVersion());
		node.autoCompSelection = nr.isAutoComponentSelection();
		node.defaultEnv = nr.isDefaultEnv();
		node.kcHome = nr.getInstallPathname();
		node.maxMemInMB = nr.getMaxMemory();
		node.ftpUser = nr.getFtpUsername();
		node.ftpPasswd = nr.getFtpPassword();
		// Unlike setFtpPasswd, a null password from the row stays null and is not encrypted.
		if (node.ftpPasswd != null) {
			node.ftpPasswd = Password.encrypt(node.ftpPasswd);
		}
		node.status = nr.getStatus();
		// Must come after nodeRow is assigned, since createVms reads the VMs from it.
		node.vmlist = node.createVms();
		return node; 
	}

	/**
	 * Lower-cases the name, then returns the first node whose name matches ignoring case, or where
	 * one name is the other plus a dot suffix (e.g. "a" and "a.b") and both resolve to the same
	 * InetAddress. Because && binds tighter than ||, an exact match needs no lookup; a name that
	 * fails to resolve skips that node. Returns null if none match.
	 */
	public static NodeConfig lookupNode(String name) {
		name = name.toLowerCase();
		VArray nodeList = DeploymentConfig.getCurrent().getNodes();
		for (int i = 0; i < nodeList.size(); i++) {
			try {
				NodeConfig nodeConfig = (NodeConfig) nodeList.elementAt(i);
				// exact name, or a short/qualified form of it that resolves to the same address
				if (nodeConfig.getName().equalsIgnoreCase(name)
						|| (
								(nodeConfig.getName()
										.toLowerCase().startsWith(
												name + "."))
										||
										(name.startsWith(nodeConfig.getName()
												.toLowerCase()
												+ ".")))
										&& InetAddress.getByName(nodeConfig.getName()).equals(InetAddress.getByName(name)) ) {
					return nodeConfig;
				}
			} catch (UnknownHostException ex) {
				/* Just catch and continue */
			}
		}
		return null;

	}

	/**
	 * Looks up the local node once and caches it; if the lookup fails, kcassert reports it,
	 * localnode stays null and the next call tries again.
	 */
	public static NodeConfig getLocalNode() {
		if (localnode == null) {
			localnode = NodeConfig.lookupNode(NodeVM.getInstance()
					.getNodeName());
			Debug.kcassert(localnode != null,
					"Unable to find node in deployment: local node name = "
							+ NodeVM.getInstance().getNodeName());
		}
		return localnode;
	}

	/**
	 * Returns the first node with this id in the current deployment, or null.
	 */
	public static NodeConfig lookupNode(long id) {
		VArray nodeList = DeploymentConfig.getCurrent().getNodes();
		for (int i = 0; i < nodeList.size(); i++) {
			NodeConfig nodeConfig = (NodeConfig) nodeList.elementAt(i);
			if (nodeConfig.getNodeId() == id) {
				return nodeConfig;
			}
		}
		return null;

	}

	public VArray getVms() {
		return vmlist;
	}

	/**
	 * Builds one NodeVMConfig per VM row of nodeRow and bumps vmCount per row; the result replaces
	 * vmlist only when createNode assigns it.
	 */
	public VArray createVms(){
		VArray vml = new VArray();
		VArray vmRowList = nodeRow.getVms();
		for (int i = 0; i < vmRowList.size(); i++) {
			NodeVmRow nodeVmRow = (NodeVmRow) vmRowList.elementAt(i);
			NodeVMConfig nvm = NodeVMConfig.createNodeVM(nodeVmRow);
            vml.addElement(nvm);
            vmCount++;
		}
		return vml;		
	}
	

	public void addVm(NodeVMConfig nvmConfig) {
		vmlist.addElement(nvmConfig);
	}

	public int getVmCount(){
		return getVms()==null?0:getVms().size();
	}
	
	/**
	 * Concatenates, across all VMs, the VMComponentConfig entries whose component id equals
	 * compId.
	 */
	public VArray getVmsRunningComponent(long compId) {
		VArray runList = new VArray();
		for (int i = 0; i < vmlist.size(); i++) {
			NodeVMConfig nvm = (NodeVMConfig) vmlist.elementAt(i);
			runList.append(nvm.getVmsRunningComponent(compId));
		}
		return runList;
	}

	/**
	 * Checks only the first VM with that id; false when no VM matches.
	 */
	public boolean componentRunsOnThisVM(long vmid, long compId) {
		for (int i = 0; i < vmlist.size(); i++) {
			NodeVMConfig nvm = (NodeVMConfig) vmlist.elementAt(i);
			if (nvm.getVmId() == vmid) {
				return nvm.isComponentSelected(compId);
			}
		}
		return false;
	}

	/**
	 * Collects the component lists of all VMs; empty when there are no VMs.
	 */
	public VArray getSelectedComponents() {
		VArray selectedList = new VArray();
		if(vmlist==null)
			return selectedList;
		for (int i = 0; i < vmlist.size(); i++) {
			NodeVMConfig nvmc = (NodeVMConfig) vmlist.elementAt(i);
			VArray vmSelectedList = nvmc.getSelectedComponents();
			selectedList.append(vmSelectedList);
		}
		return selectedList;
	}

	/**
	 * Matches through getComponentConfig().getId(), scanning the combined list from all VMs.
	 */
	public boolean isComponentSelected(long compId) {
		VArray selComps = getSelectedComponents();
		for (int i = 0; i < selComps.size(); i++) {
			VMComponentConfig vmcomp = (VMComponentConfig) selComps
					.elementAt(i);
			if (vmcomp.getComponentConfig().getId() == compId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as getSelectedComponents() but leaves out every VM whose id equals that of the given
	 * VM, giving what the other VMs run.
	 */
	public VArray getSelectedComponents(NodeVMConfig nodeVMConfig) {
		VArray selectedList = new VArray();
		if (vmlist == null) {
			return selectedList;
		}
		for (int i = 0; i < vmlist.size(); i++) {
			NodeVMConfig nvmc = (NodeVMConfig) vmlist.elementAt(i);
			if (nvmc.getVmId() != nodeVMConfig.getVmId()) { // skip nodeVMConfig from the list
				VArray vmSelectedList = nvmc.getSelectedComponents();
				selectedList.append(vmSelectedList);
			}
		}
		return selectedList;
	}
}
