/*
 * Links a component id to a node id and a VM id, built either from plain ids or from a stored
 * VmComponentRow. The private constructor leaves the two createVMComponent factories as the only
 * way to get an instance.
 */
package com.soltedex.connect.common.config;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.VmComponentRow;

import java.io.Serializable;

public class VMComponentConfig extends CRMObject implements Serializable
{
    private long nodeId;
    private long vmId;
    private long compId;
    /**
     * Set only by the row-based factory; it is transient, so it is null after deserialization.
     */
    private transient VmComponentRow vmCompRow;

	private VMComponentConfig() {}

    public final String toString() {
        return "nodeId=" + nodeId + " vmId=" + vmId + " compId=" + compId;
    }

	public long getComponentId() {
		return compId;
	}

	/**
	 * Resolves compId against the current deployment's components on each call, so nothing is
	 * cached here.
	 */
	public String getComponentName() {
		return this.getComponentConfig().getName();
	}
	
	public ComponentConfig getComponentConfig() {
		return ComponentConfig.lookupComponent(DeploymentConfig.getCurrent().getAllComponents(), compId);
	}
	
	public long getVmId() {
		// Reads the vmId field, which is set whether or not a row is attached.
		return vmId;
	}
	
	public void setVmId(int vmid) {
		// Changes the vmId field, and the row when one is attached.
		vmId = vmid;
		if (vmCompRow != null) vmCompRow.setVmID(vmid);
	}
	
	public long getNodeId() {
		return nodeId;
	}
	
	/**
	 * No row is attached, so setVmId changes only the field.
	 */
	public static VMComponentConfig createVMComponent(long nodeId, long vmId, long compId) {
		VMComponentConfig vmComp = new VMComponentConfig();
		vmComp.nodeId = nodeId;
		vmComp.vmId = vmId;
		vmComp.compId = compId;
		return vmComp;		
	}
    
    public static VMComponentConfig createVMComponent(VmComponentRow vmcRow) {
        VMComponentConfig vmComp = new VMComponentConfig();
        vmComp.vmCompRow = vmcRow;
        vmComp.nodeId = vmcRow.getNodeID();
        vmComp.vmId = vmcRow.getVmID();
        vmComp.compId = vmcRow.getComponentID();        
        return vmComp;        
    }
    
    /**
     * Returns null when no node VM matches the ids, otherwise that node VM's component list.
     */
    public static VArray lookupVMComponents(long nodeId, long vmId) {
        NodeVMConfig nvmConfig = NodeVMConfig.lookupNodeVM(nodeId, vmId);
        if ( nvmConfig == null ) return null;
        return nvmConfig.getVMComponents();
    }    
    
}
