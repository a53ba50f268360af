package com.soltedex.connect.common.lib;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.VMComponentConfig;

// Singleton holding the port number, node number, and vm number of current JVM.
public class NodeVM extends CRMObject {

    private String name = null;

    // basePort :   base port value
    // nodeId   :   Host machine Id
    // vmId     :   VM number in the machine, normally, if there is only one VM
    //              on a machine, vmId is 1. If there are more than 1 VMs, vmId
    //              can be 1, 2, 3...

    private int basePort = 0;
    private int nodeId = 0;
    private int vmId = 0;
    private int vmPort = 0;

    private int leaderPort = 0;
    private int monitorPort = 0;

    private Signature signature;

    private static NodeVM instance = null;

    private NodeVM() {
    }

    // singleton
    public static NodeVM getInstance() {
        if (instance == null) {
            instance = new NodeVM();
        }
        return instance;
    }

    public void setNodeName(String nodeName) {
        name = nodeName;
    }

    public String getNodeName() {
        return name;
    }

    /**
     * return a string with available Component on current Node(VM)
     *
     * @return String, the component name
     */
    public String getComponentName() {
        if (nodeId == 0) {
            // no node been selected, just return null
            return null;
        } 
        if (getVmId() == 1) {
            // vmId == 1 means the monitor vm
            return "Monitor";
        } 
        
        // Other VMs
        VArray vmcs = VMComponentConfig.lookupVMComponents(getNodeId(), getVmId());
        Debug.kcassert(vmcs != null, "No Component find for node: " 
                    + getNodeId() + "" + getVmId());

        String name = "";

        for (int i=0; i < vmcs.size(); i++) {
            VMComponentConfig vmc =
                    (VMComponentConfig) vmcs.elementAt(i);
            if (vmc != null) {
                if (name.length() != 0) {
                    name = name + "_"; // connect name with "_"
                }
                name = name + vmc.getComponentName();
            }
        }// for

        return name;
    }

    /**
     * set the virtual machine id
     *
     * @param int v virtual machine id
     */
    public void setVmId(int v) {
        vmId = v;
    }

    public int getVmId() {
        return vmId;
    }

    /**
     * set the machine id
     *
     * @param int n machine id
     */
    public void setNodeId(int n) {
        nodeId = n;
    }

    public int getNodeId() {
        return nodeId;
    }

    public int getLocalVMPort() {        
        return vmPort;
    }
    
    public int getMonitorPort() {
        return monitorPort;
    }
    public int getLeaderPort() {
        return leaderPort;
    }

    public static int getPort(int baseport, int vmid) {
        Debug.kcassert( vmid != 0, "getPort: vmid=0");
        return baseport + vmid - 1;
    }
    
    public static int getPort(int vmid) {
        return getPort( getInstance().basePort, vmid );
    }

    /**
     * set the base port number
     *
     * @param String bp : base port number
     */
    public static void setBasePort(String bp) {
        int bPort = Numbers.getInt(bp, 0);
        getInstance().basePort = bPort;
        getInstance().monitorPort = bPort;
        getInstance().vmPort = getPort(bPort, getInstance().vmId);
    }
    
    public int getBasePort() {
        return basePort;
    }
    
    public void setSignature(Signature sign) {
        signature = sign;
    }
    
    public Signature getSignature () {
        return signature;
    }
    
    public String getNVMString() {
        return "n" + getNodeId() +
                "v" + getVmId() + 
                "d" + DeploymentConfig.getInstance().getId();
    }    
}
