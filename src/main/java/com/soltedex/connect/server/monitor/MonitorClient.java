/*
 * Runs inside each VM process and deploys that VM's configured components. startupComponent
 * records the local node id both here and in NodeVM, starts the VM socket acceptor, and calls
 * deploy. On its first call only, deploy starts local services, creates every component listed for
 * this VM by reflection, starts the dump server, and sets the exit-file timer. A component that
 * fails to start is escalated and logged, and deployment continues with the rest.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.config.NodeVMConfig;
import com.soltedex.connect.common.config.VMComponentConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.server.connection.VMSocketAcceptor;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.DumpServer;
import com.soltedex.connect.server.service.Service;

public final class MonitorClient extends CRMComponent
{
    // things that distinguish a particular VM process                 
    private int         vmid = Monitor.monitorVmId;

    /**
     * Holds 1 until startupComponent replaces it with the local node's id.
     */
    public int         nodeId = 1;
     
    /** For local VM, this means a component */
    private String      componentToRun = null;

    private boolean deployed = false;

    public static final int unassignedVmId = -1;

    private Service monitor;


    private static MonitorClient instance;

    private MonitorClient()
    {           
        super(2, "Monitor Client", "Heartbeats");
    }
        
    public static MonitorClient getInstance()
    {
        if(instance == null)
            instance = new MonitorClient();
        return instance;
    }
    
    public final  void      setVmId(int vmid){instance.vmid = vmid;}
    public final  int       getVmId(){return vmid;}
    public final int        getNodeId() {return nodeId;}
    public final  void      setNodeId(int nid) {nodeId = nid;}
    public final  String    getComponentToRun(){return componentToRun;}
    public final  void      setComponentToRun(String s){componentToRun = s;}
    
    public final void startupComponent()
    {
        // The node id is copied into NodeVM before deploy, because deployAllComponents uses
        // NodeVM's ids to find this VM's configuration.
        long nid = NodeConfig.getLocalNode().getNodeId();
        setNodeId((int)nid);
        NodeVM.getInstance().setNodeId((int)nid);
        NodeVM.getInstance().getNodeName();
        VMSocketAcceptor vMSocketAcceptor = VMSocketAcceptor.getInstance();
        vMSocketAcceptor.start();
        deploy();
        VMProgressMonitor.getInstance();
    }

    public void incrementHeartbeatsSent()
    {
        incrementObjectsProcessed();
    }

    private boolean alreadyDeployed = false;
    /**
     * alreadyDeployed makes a later call return without doing anything, so services and components
     * are started at most once per process.
     */
    private synchronized void deploy()
    {
        if(!alreadyDeployed)
        {
            alreadyDeployed = true;
            CRMServices.startLocalServices();

            // NodeVM must already have a component name; the assertion message reports its vmid.
            Debug.kcassert(NodeVM.getInstance().getComponentName() != null,
                "ComponentName is null for vmid=" + NodeVM.getInstance().getVmId());

            Debug.MO.println("MonitorClient creating component");
            deployAllComponents();
            Debug.MOV.println("MonitorClient deployed all components");
            DumpServer.start();
            Debug.MOV.println("MonitorClient started DumpServer");

            ExitFileCheck.createExitFileCheckTimer();
            Debug.MOV.println("MonitorClient created exit file check timer");
        }
    }

    public void deployAllComponents()
    {
        //look up this nvm again
        NodeVMConfig nvm = NodeVMConfig.lookupNodeVM(NodeVM.getInstance().getNodeId(),
                                                     NodeVM.getInstance().getVmId());

        VArray vmcs = nvm.getVMComponents();
        for(int i = 0; i < vmcs.size(); i ++)
        {
            VMComponentConfig vmc = (VMComponentConfig)vmcs.elementAt(i);
            ComponentConfig cc = vmc.getComponentConfig();
            Debug.kcassert(cc != null, "component id="+ vmc.getComponentId() + " but componentConfig is null"); 
            deployComponent(cc);
        }
    }

    public void deployComponent(ComponentConfig cc)
    {
        Debug.MO.println("starting component=" + cc);
        // The class name is formed as the server root package plus the configured package and
        // name; for example, package x and name Y give com.soltedex.connect.server.x.Y.
        String className = "com.soltedex.connect.server." + cc.getPackage() + '.' + cc.getName();
        try
        {
            Log.println("Starting component \"" + className + "\"");
            Class compClass = Class.forName(className);
            // Requires a public no-argument constructor and a class that extends CRMComponent;
            // otherwise the catch below handles the failure.
            CRMComponent crmComp = (CRMComponent)compClass.newInstance();
            CRMServices.startComponent(crmComp);
        }
        catch(Exception ex)
        {
            new CRMError(ErrorTypes.COMPONENT_START_FAILURE, className, ex).escalate();
            String help = (ex instanceof IllegalAccessException ) ? "  Ensure class and constructor are public." : "";
            Debug.MO.println("MonitorClient: could not start component \"" + className + '"' + help);
        }
    }
}
