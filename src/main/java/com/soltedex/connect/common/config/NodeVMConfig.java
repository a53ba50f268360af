/*
 * Holds one VM on a node: its ids, auto-deploy flag, memory limit, priority and the list of
 * VMComponentConfig entries it runs. Instances come only from two factories: one for a new VM
 * numbered from its NodeConfig, one that loads a stored NodeVmRow and its component rows. The
 * query methods scan vmCompList by component id, and NodeConfig combines their answers over its
 * VMs.
 */
package com.soltedex.connect.common.config;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.NodeVmRow;
import com.soltedex.connect.common.db.VmComponentRow;
import com.soltedex.connect.common.db.VmComponentTable;
import com.soltedex.connect.common.lib.Debug;

import java.io.Serializable;

public class NodeVMConfig extends CRMObject implements Serializable {
	
	private long nodeId;
	
	private long vmId;

	private boolean auto = true;
	
	private int maxmem;
	
	private int pri = 0;

    /**
     * Set only by the row-based factory; transient, so absent on new or deserialized instances.
     */
    private transient NodeVmRow nodeVmRow = null;
    
    /**
     * Null after the constructors; both factories set it, and the scanning methods and toString
     * need it non-null.
     */
    private VArray vmCompList = null;
    
    private NodeVMConfig(){
    	
    }
	
	private NodeVMConfig(long nodeId, long vmId, boolean autoDeploy, int maxmem, int pri){
		this.nodeId = nodeId;
		this.vmId = vmId; 
		this.auto = autoDeploy;
		this.maxmem =  maxmem;
		this.pri = pri;	
	}
	
	/**
	 * @return Returns the nodeId.
	 */
	public long getNodeId() {
		return nodeId;
	}
	
	/**
	 * @return Returns the vmId.
	 */
	public long getVmId() {
		return vmId;
	}
	
	/**
	 * @return Returns the auto.
	 */
	public boolean isDeployAuto() {
		return auto;
	}
	
	/**
	 * @param f The auto to set.
	 */
	public void setDeployAuto(boolean f) {
		auto = f;
	}
	
	/**
	 * @return Returns the maxmem.
	 */
	public int getMaxMem() {
		return maxmem;
	}
	
	/**
	 * @param mMax The maxmem to set.
	 */
	public void setMaxMem(int mMax) {
		maxmem = mMax;
	}
	
	/**
	 * @return Returns the pri.
	 */
	public int getPriority() {
		return pri;
	}
	
	/**
	 * @param p The pri to set.
	 */
	public void setPriority(int p) {
		pri = p;
	}
	
	
	
	/**
	 * Makes an unsaved VM for the node with priority 1 and an empty component list.
	 */
	public static NodeVMConfig createNodeVM(NodeConfig node){
		NodeVMConfig nodeVm = new NodeVMConfig();
		nodeVm.nodeId = node.getNodeId();
		// getNextVmId does not advance the counter, so the caller must call incrementVmCount
		// before making another VM or the ids repeat.
		nodeVm.vmId = node.getNextVmId();	
		nodeVm.pri = 1;
		nodeVm.vmCompList = new VArray();
		return nodeVm;
	}
	/**
	 * Copies id, priority, memory and auto-deploy from the row, then loads the VM's components.
	 */
	public static NodeVMConfig createNodeVM(NodeVmRow nvr){
		NodeVMConfig nodeVm = new NodeVMConfig();
		nodeVm.nodeVmRow = nvr;
		nodeVm.nodeId = nvr.getNodeID();
	    nodeVm.vmId = nvr.getVmID();
		nodeVm.nodeId = nvr.getNodeID();
	    nodeVm.pri = nvr.getPriority();
	    nodeVm.setMaxMem(nvr.getMaxMemory());
	    nodeVm.setDeployAuto(nvr.isAutoDeploy());
	    // Runs after nodeVmRow is assigned, since createVMComponents queries by that row.
	    nodeVm.vmCompList = nodeVm.createVMComponents();
	    return nodeVm;
	}
	
	/**
	 * Finds the node by id, then the first of its VMs with vmId; null if either is missing.
	 */
	public static NodeVMConfig lookupNodeVM(long nodeId, long vmId){
		NodeConfig nodeConfig = NodeConfig.lookupNode(nodeId);
		if(nodeConfig == null)
			return null;
		VArray nodeVmList = nodeConfig.getVms();
		if(nodeVmList == null)
			return null;
		for (int i = 0; i < nodeVmList.size(); i++) {
			NodeVMConfig nodeVm = (NodeVMConfig) nodeVmList.elementAt(i);
			if(nodeVm.getVmId()== vmId)
				return nodeVm;		
		}

		return null;
	}
	
	public VArray getVMComponents()
	{
		return vmCompList;			
	}
	
	/**
	 * Wraps each component row of nodeVmRow in a VMComponentConfig, in the order VmComponentTable
	 * returns them.
	 */
	public VArray createVMComponents(){
		VArray vcl = new  VArray();             	
		VArray vmCompRowList = VmComponentTable.getInstance().getVmComponents(nodeVmRow);	
		for(int i=0;i<vmCompRowList.size();i++) {
			VmComponentRow vmCompRow = (VmComponentRow)vmCompRowList.elementAt(i);
            VMComponentConfig vmc = VMComponentConfig.createVMComponent(vmCompRow);
            vcl.addElement(vmc);    	        
		}
		return vcl;				
	}
	
	public void addVMComponent(VMComponentConfig vmComp) {
		vmCompList.addElement(vmComp);
	}
	
	/**
	 * Returns every entry for compId on this VM, so duplicates in the list appear more than once.
	 */
	public VArray getVmsRunningComponent(long compId) {
		VArray runList = new VArray();      	        
		for(int i=0;i<vmCompList.size();i++) {
            VMComponentConfig vmc = (VMComponentConfig)vmCompList.elementAt(i);
            if (vmc.getComponentId() == compId) {
            	runList.addElement(vmc);
            }
		}
		return runList;
	}
	/**
	 * Logs the outcome to Debug.CE on every call, match or not.
	 */
	public boolean isComponentSelected(long compId) {
		for (int i=0; i<vmCompList.size(); i++) {
			if (((VMComponentConfig)vmCompList.elementAt(i)).getComponentId() == compId) {
				Debug.CE.println("CompID "+compId+" selected");
				return true;
			}
		}
		Debug.CE.println("CompID "+compId+" not selected");
		return false;
	}

	/**
	 * Hands back vmCompList itself rather than a new list.
	 */
	public VArray getSelectedComponents() {
		return getVMComponents();
	}

	@Override
	public String toString(){
		 StringBuffer sb = new StringBuffer();
		 sb.append("nvm: "+vmId);
		 sb.append(" components: ");
 		 VArray vmcs = getVMComponents();	
		 for(int i=0;i<vmcs.size();i++){ 
			 VMComponentConfig vmc = (VMComponentConfig)vmcs.elementAt(i);
			 sb.append(vmc.getComponentId()+" ");
		 	}
		 return sb.toString(); 
	}

}
