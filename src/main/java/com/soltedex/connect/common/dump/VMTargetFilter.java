package com.soltedex.connect.common.dump;

import com.solritra.common.lib.InvalidArgumentException;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.config.VMComponentConfig;

/** Filter for components defined in a deployment. */
public class VMTargetFilter extends VMFilter {
    /** Target VM Locations */
    private VArray vmLocationsArray = new VArray();

    /** Accepts a VM only if it is one of the target locations. */
    public boolean acceptVM(VMLocation vmLocationIn) {
		// Starts false so a VM rejected by the base filter, or missing from the target list, is
		// never accepted.
		boolean rc = false;
		if (super.acceptVM(vmLocationIn)) {
            // find in the array
            for(int i = 0; i < vmLocationsArray.size(); i++) {
                // Matching goes by VMLocation.equals, so what counts as the same VM depends on how
                // that class defines equality.
                if (vmLocationIn.equals((VMLocation) vmLocationsArray.elementAt(i))) {
                    rc = true;
                    break;
                }
            }
        }
		return rc;
	}
    
    /** Constructor creates filter list */
    public VMTargetFilter(VArray vDeploymentListIn) throws InvalidArgumentException {
        // A null or empty list is rejected here, so the target array built below always has at
        // least one entry.
        if (vDeploymentListIn == null || vDeploymentListIn.size() == 0) {
            throw new InvalidArgumentException("Deployment list is invalid");
        }
		for(int i = 0; i < vDeploymentListIn.size(); i++) {
            VMComponentConfig vmcomponent = (VMComponentConfig) vDeploymentListIn.elementAt(i);
            // The node name is taken from the node config, so each component's node id must
            // resolve to a configured node.
            vmLocationsArray.addElement(new VMLocation(NodeConfig.lookupNode(vmcomponent.getNodeId()).getName(),
                                                (int) vmcomponent.getNodeId(), (int) vmcomponent.getVmId()));
        }
    }
    
    /** 
     * Constructor loads filter list from the known VM locations.
     * Accepts a string of node/vm combinations, comma separated.
     * Throws InvalidArgumentException if one or more of them are invalid.
     */
    public VMTargetFilter(String deploymentListIn) throws InvalidArgumentException {
        // Each comma separated item has the form "n<node>v<vm>" or "n<node>". For example, "n2v3"
        // gives node 2 and VM 3, and "n2" gives node 2 with all its VMs.
        VArray vDeploymentItemsArray = Parser.getTokenList(deploymentListIn, ',');
        
        // Targets are only taken from this list of known locations. An item that names no known VM
        // adds nothing, and no error is raised for it.
        VArray vAllVMLocationsArray = DumpClientSet.getAllVMLocations();
        
        for(int i = 0; i < vDeploymentItemsArray.size(); i++) {
            String nodevm = (String) vDeploymentItemsArray.elementAt(i);

            // The first 'v' splits the node part from the VM part. Position 0 holds a prefix
            // character that is skipped and never checked.
            int index = nodevm.indexOf('v');
            int nodeId = 0;
            // A VM id of 0 means no VM was given, so an explicit "v0" is treated the same as
            // "n<node>" and selects every VM on that node.
            int vmId =0;
            try {
                if(index != -1) {
                    nodeId = Integer.parseInt(nodevm.substring(1,index));
                    vmId = Integer.parseInt(nodevm.substring(index+1));
                } else {
                    nodeId = Integer.parseInt(nodevm.substring(1));
                }
            }catch(NumberFormatException nfe) {
                // Only numeric parse failures are reported here. An item shorter than its prefix
                // can still raise StringIndexOutOfBoundsException.
                throw new InvalidArgumentException(
                    "Invalid node/vm in target: "+(String) vDeploymentItemsArray.elementAt(i));
            }
                
            // check if user specified the VmId
            if(vmId != 0) {
                // check in the vAllVMLocationsArray if the locations exist
                // if yes, add it in the vmLocationsArray
                for(int j=0; vAllVMLocationsArray != null && j < vAllVMLocationsArray.size(); j++) {
                    if(( ((VMLocation) vAllVMLocationsArray.elementAt(j)).getNodeId() == nodeId) &&
                        (vmId == ((VMLocation) vAllVMLocationsArray.elementAt(j)).getVmId())) {
                        // The host name is copied from the known location, because the input
                        // string carries only the ids.
                        vmLocationsArray.addElement(
                            new VMLocation(((VMLocation) vAllVMLocationsArray.
                                                elementAt(j)).getHostName(), nodeId, vmId));
                        // Stops at the first match, so a node/VM pair is added at most once per
                        // item. Repeated items still add duplicates.
                        break;
                    }
                }
            } else {
                 // locations were specified w/o the vmId.
                 // Check in the vAllVMLocationsArray if the locations match nodeId.
                 // If yes, add those locations in the vmLocationsArray
                 for(int j = 0; vAllVMLocationsArray != null && j < vAllVMLocationsArray.size(); j++) {
                     // With no VM id, every known VM on the node is added, in the order of the
                     // known locations list.
                     if(((VMLocation) vAllVMLocationsArray.elementAt(j)).getNodeId() == nodeId) {
                           vmLocationsArray.addElement(
                           new VMLocation(((VMLocation) vAllVMLocationsArray.elementAt(j)).getHostName(),
                                          nodeId,
                                          ((VMLocation) vAllVMLocationsArray.elementAt(j)).getVmId()));
                     } // if...
                 } // for
            } // else
        }
    }
    
}
