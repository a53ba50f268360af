/*
 * Starts a node's monitoring infrastructure and moves configuration data between nodes on either
 * side of the firewall. startupComponent starts the VM socket acceptor and process manager, starts
 * the busy, exit and command file timers in multiple-node mode, starts local services, and then
 * either launches this node's VMs or runs a MonitorClient in this process. Inside the firewall, a
 * ConfigManager thread and its SmppPropManager subclass poll database version rows. They send each
 * new version to the outside nodes and mark the version done once every target has replied.
 * Outside the firewall, transfer servers provide the matching services instead. The polling thread
 * and the response handler share the remaining map and take its lock for every change.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.config.NodeVMConfig;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.config.VMComponentConfig;
import com.soltedex.connect.common.db.ComponentRow;
import com.soltedex.connect.common.db.DataUpdateVerRow;
import com.soltedex.connect.common.db.DataUpdateVerTable;
import com.soltedex.connect.common.db.SysparamUpdateRow;
import com.soltedex.connect.common.db.SysparamUpdateTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.ProgressMonitor;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.composer.SmppProperties;
import com.soltedex.connect.server.connection.VMSocketAcceptor;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.MultipleInstanceRequestor;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceInstance;
import com.soltedex.connect.server.service.ServiceInstanceMatcher;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.service.ServiceRequestor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class Monitor extends CRMComponent
{
    private Service monitor;

    /**
     * Each transfer has a request service and a response service; startupComponent makes this node
     * the requester or the provider of each one depending on which side of the firewall it sits.
     */
    private Service configTransfer;
    private Service configTransferResponse;

    private Service smppPropTransfer;
    private Service smppPropTransferResponse;

    private static Monitor instance = null;

    /**
     * Set to true only by the constructor, so it turns true once getInstance has built the
     * singleton; nothing in this class sets it back.
     */
    private static boolean monitorIsAlive = false;

    /**
     * MonitorClient uses this as its default vmid, and continueSetup assigns it explicitly when
     * everything runs in one VM.
     */
    public static final int monitorVmId = 1;

    private Monitor()
    {
        super(1, "Monitor", "Heartbeat");
        this.monitor = CRMServices.createService("Monitor");
        this.configTransfer = CRMServices.createService("ConfigTransfer");
        this.configTransferResponse = CRMServices.createService("ConfigTransferResponse");
        this.smppPropTransfer = CRMServices.createService("SmppPropTransfer");
        this.smppPropTransferResponse = CRMServices.createService("SmppPropTransferResponse");
        // getInstance is synchronized and is the only caller, so this assertion fails only if the
        // constructor is somehow reached a second time.
        Debug.kcassert(instance == null);
        monitorIsAlive = true;
    }

    public static synchronized Monitor getInstance()
    {
        if (instance == null)
            instance = new Monitor();
        return instance;
    }

    public static boolean isAlive()
    {
        return monitorIsAlive;
    }

    public void startupComponent()
    {
        Debug.MO.println("Monitor is starting");

        // The acceptor is started before continueSetup launches VMs or starts the in-process
        // client.
        VMSocketAcceptor vMSocketAcceptor = VMSocketAcceptor.getInstance();
        vMSocketAcceptor.start();

        // Called only to create the process manager singleton at this point; the returned value is
        // not kept.
        CRMProcessManager.getInstance();

        if (ServerConfig.fEnableMultipleNode)
        {
            MonitorBusyCheck busyCheck = MonitorBusyCheck.getInstance();
            busyCheck.createBusyUpdateTimer();
            
            ExitFileCheck.createExitFileCheckTimer();
            CommandFileCheck.createExitFileCheckTimer();            
        }
        continueSetup();

        NodeConfig localNode = NodeConfig.getLocalNode();
        if (localNode.isInsideFirewall())
        {
            ConfigManager configManager = new ConfigManager("ConfigTransfer");
            // The same manager object serves as the instance matcher that routes each request to
            // its destination node and as the handler for the responses, and both services are
            // registered before start() begins the polling loop.
            CRMServices.startRequesting(configTransfer, new MultipleInstanceRequestor(configManager));
            CRMServices.startProviding(configTransferResponse, configManager);
            configManager.start();

            SmppPropManager smppPropManager = new SmppPropManager("SmppPropTransfer");
            CRMServices.startRequesting(smppPropTransfer, new MultipleInstanceRequestor(smppPropManager));
            CRMServices.startProviding(smppPropTransferResponse, smppPropManager);
            smppPropManager.start();
        }
        else
        {
            ConfigTransferServer transferServer = new ConfigTransferServer();
            CRMServices.startProviding(configTransfer, transferServer);
            CRMServices.startRequesting(configTransferResponse, new
                                        MultipleInstanceRequestor(transferServer));

            //Set up the SMPP transfer connection in case SMPP services
            //are deployed on this node
            if (doesNodeHaveSMPP(NodeConfig.getLocalNode())) 
            {
                Debug.MO.println("SMPP installed on node outside firewall");
                // The SMPP transfer pair is wired only when this node hosts an SMPP sender or
                // receiver; otherwise this outside node leaves both SMPP services unused.
                SmppTransferServer smppTransferServer = new SmppTransferServer();
                Debug.MO.println("Starting SMPP Transfer services");
                CRMServices.startProviding(smppPropTransfer, smppTransferServer);
                CRMServices.startRequesting(smppPropTransferResponse, new
                                            MultipleInstanceRequestor(smppTransferServer));                
            }
        }
    }

    public static boolean doesNodeHaveSMPP(NodeConfig node)
    {
        //Determines whether an SMPP component is deployed on any VM of the node
        VArray VMs = node.getVms();
        // Scans the VMs and their components in reverse, but because only presence matters the
        // order has no effect; a node with no VMs or no components falls through to false.
        for (int j = VMs.size() - 1; j >= 0; j--) 
        {
            NodeVMConfig VM = (NodeVMConfig)VMs.elementAt(j);
            VArray components = VM.getVMComponents();
            for (int k = components.size() - 1; k >= 0; k--) 
            {
                VMComponentConfig vmcomponent = (VMComponentConfig)components.elementAt(k);
                ComponentConfig component = vmcomponent.getComponentConfig();
                if ((component.getId() == ComponentRow.COMPONENT_ID_SMPP_SENDER) || (component.getId() == ComponentRow.COMPONENT_ID_SMPP_RECEIVER))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Manages the propagation of new Config information from the database.
     */
    private class ConfigManager extends CRMThread 
        implements ServiceHandler, ServiceInstanceMatcher
    {
        /**
         * Polling interval of 30000 ms; execute also registers ten times this value, 300000 ms,
         * with the ProgressMonitor.
         */
        private static final long SLEEP_TIME = 30000;
        /**
         * Version last built and written successfully. It starts at 0, so the first poll builds
         * whenever the database version is anything other than 0; for example, id 0 and a database
         * version of 7 trigger a build.
         */
        protected long id = 0;
        /**
         * Null means there is nothing to send, either because no version has been built or because
         * the row already reports the update as done.
         */
        protected DataConfig toTransfer;
        protected int nodeId = (int)NodeConfig.getLocalNode().getNodeId();
        /**
         * handle removes entries using the incoming response as the key, so an entry disappears
         * only when a received response equals the key stored here.
         */
        HashMap remaining; //ConfigTransferResponse -> ConfigTransferRequest
        long sleepTime = SLEEP_TIME;
        String serviceName = "";
        /**
         * When true, the targets are limited to outside-firewall nodes that also host an SMPP
         * component.
         */
        boolean lookForNodeWithSmppComponent = false;

        public ConfigManager(String serviceName) 
        {
            this(serviceName, false);
        }

        public ConfigManager(String serviceName, boolean lookForNodeWithSmppComponent) 
        {
            this.serviceName = serviceName;
            this.lookForNodeWithSmppComponent = lookForNodeWithSmppComponent;
        }

        public void execute() 
        {
            // The loop calls update after every sleep, so with the default interval each pass
            // reports progress within the 300000 ms registered here.
            ProgressMonitor.getInstance().add(this, sleepTime*10);
            //look for outside firewall nodes and add them to "remaining cluster"
            VArray nodes = DeploymentConfig.getCurrent().getNodes();
            // The target list is built once when the thread starts, so nodes added to the
            // deployment later are not picked up by this thread.
            ArrayList nodesToSendUpdates = new ArrayList(); //for cases where there may be multiple nodes to send to (in the case
            //of SMPP properties, which may be installed on multiple nodes
            ServiceConfig.lookupService(serviceName);
            for (int i = nodes.size() - 1; i >= 0; --i)
            {
                NodeConfig node = (NodeConfig)nodes.elementAt(i);
                if (node.isOutsideFirewall())
                {
                    //Check if this is for Smpp transfer and if the node has SMPP installed
                    if (!lookForNodeWithSmppComponent)
                        nodesToSendUpdates.add(node);
                    else if (lookForNodeWithSmppComponent && Monitor.doesNodeHaveSMPP(node)) 
                        nodesToSendUpdates.add(node);
                }
            }
            remaining = new HashMap(nodesToSendUpdates.size());
            // values() is a live view of the map, so later clear and put calls show through
            // without fetching the collection again.
            Collection transferRequests = remaining.values();
            while (true)
            {
                // Shared with handle(); rebuilding, clearing and resending all happen under this
                // lock so that a response cannot remove an entry in the middle of a pass.
                synchronized (remaining)
                {
                    //Rebuild the pending requests when new data was read from the database
                    if (updateFromDB() && toTransfer != null) 
                    {
                        remaining.clear();
                        for (Iterator iter=nodesToSendUpdates.iterator(); iter.hasNext();)
                        {
                            NodeConfig node = (NodeConfig)iter.next();
                            remaining.put(new ConfigTransferResponse
                                          (id, (int)node.getNodeId(), nodeId),
                                          new ConfigTransferRequest(toTransfer, 
                                                                    id, nodeId, (int)node.getNodeId()));
                        }
                    }
                    // When nothing is left to send, the pending entries are dropped so that no
                    // stale request is sent again.
                    if (toTransfer == null) 
                        remaining.clear();
                    else 
                    { 
                        Service transferService = CRMServices.lookupService(serviceName);
                        // Every pass sends again each request whose node has not yet replied; a
                        // send that fails is only logged, and because its entry stays in the map
                        // it is retried after the next sleep.
                        for (Iterator iter = transferRequests.iterator(); iter.hasNext();) 
                        {
                            ConfigTransferRequest next = (ConfigTransferRequest)iter.next();
                            Debug.MO.println("tansfering data to " + serviceName);
                            // A clone is sent so that the request stored in the map is never the
                            // object handed to the service.
                            if (transferService.requestNoWait((ServiceRequest)next.clone()))
                                Debug.MO.println("sent " + next);
                            else
                                Debug.MO.println("failed to send " + next);
                        }
                    }
                }
                try
                {
                    // The loop runs for the life of the thread; an interrupt only cuts the current
                    // sleep short.
                    sleep(sleepTime);
                }
                catch(InterruptedException exI)
                {}
                ProgressMonitor.getInstance().update(this);
            }
        }

        public void handle(ServiceRequest request) 
        {
            Debug.MO.println("received " + request);
            // toTransfer is set only by updateFromDB, which execute calls after creating
            // remaining, so checking it first keeps a response that arrives early from locking a
            // null map.
            if (toTransfer != null)
            {
                synchronized (remaining)
                {
                    // done() runs only when this response removes the last entry; a duplicate
                    // response finds nothing to remove and cannot mark the version done a second
                    // time.
                    if ((toTransfer != null) && (remaining.remove(request) != null) &&
                        (remaining.size() == 0)) 
                    {
                        Debug.MO.println("removed last ConfigTransferResponse; setting update done for config " + id);
                        done();
                    }
                }
            }
        }

        public boolean matches(ServiceRequestor requestor, ServiceRequest request, ServiceInstance serviceInstance)
        {
            ConfigTransferRequest transferRequest = (ConfigTransferRequest)request;
            // Routes each transfer request only to the service instance on its destination node;
            // any request that is not a ConfigTransferRequest fails the cast.
            return transferRequest.destinationNodeId == serviceInstance.getNodeId();
        }

        /**
         * Returns true only when a newer version was built and written. If the database version
         * changes between the first read and the check that follows the build, the loop starts
         * again and rebuilds; for example, with id 5, a first read of 6 and a second read of 7
         * lead to another pass that builds from 7.
         */
        protected boolean updateFromDB() 
        {
            SysparamUpdateRow theRow;
            while (true)
            {
                Debug.MO.println("checking for new Config; current id=" + id);
                SysparamUpdateTable.getInstance();
                theRow = SysparamUpdateTable.getTheRow();
                long idFromDB = theRow.getSysParamVersion();
                if (idFromDB == id)
                    break;
                Debug.MO.println("building new Config; id=" + idFromDB);
                toTransfer = new Config();
                //now make sure the id has not changed; if it has, check again
                SysparamUpdateTable.getInstance();
                theRow = SysparamUpdateTable.getTheRow();
                if (idFromDB == theRow.getSysParamVersion())
                {
                    Debug.MO.println("writing new Config to file; id=" + idFromDB);
                    try
                    {
                        Config.writeToFile((Config)toTransfer, idFromDB);
                    }
                    catch (IOException exIO)
                    {
                        // id is left unchanged, so the next pass sees the same database version as
                        // new and retries the write.
                        toTransfer = null;
                        Errors.println("unable to write new config file:" + exIO);
                        return false;
                    }
                    id = idFromDB;
                    // A version that is already marked updated is recorded but not sent; returning
                    // true with toTransfer null makes execute clear the remaining map.
                    if (theRow.isUpdated()) 
                        toTransfer = null;
                    return true;
                }
            }
            // On an unchanged version, a row marked updated also nulls toTransfer, which stops
            // execute from resending after done() or another writer has marked the version.
            if (theRow.isUpdated()) 
                toTransfer = null;
            return false;
        }

        /**
         * Marks the current id as done in the sysparam update table.
         */
        protected void done() 
        {
            SysparamUpdateTable.setUpdateDone(id);
        }
    }

    /**
     * Runs the same polling loop against row 1 of the data update table, sends only to
     * outside-firewall nodes that host SMPP, and keeps a merged local copy when this node also
     * hosts SMPP.
     */
    private class SmppPropManager extends ConfigManager
    {
        /**
         * Passed to each new SmppProperties build; it is null on the first read and set to the
         * current time after each new version.
         */
        Date lastReadDate = null;
        /**
         * Computed once at construction from the local node's deployment.
         */
        boolean isSMPPOnLocalNode = false;
        /** Just cache one instance of props always */
        SmppProperties propInstance = null;

        public SmppPropManager(String serviceName) 
        {
            super(serviceName, true);
            isSMPPOnLocalNode = Monitor.doesNodeHaveSMPP(NodeConfig.getLocalNode());
        }

        private synchronized void setCurrentProp(SmppProperties instance)
        {
            propInstance = instance;
        }

        public synchronized SmppProperties getCurrentInstance()
        {
            return propInstance;
        }
        
        //NOTE: we only keep a merged instance of all the SMPP properties.
        //We transmit this merged instance to other nodes
        protected boolean updateFromDB() 
        {
            Debug.MO.println("****************** IN SmppPropManager = updateFromDB");
            DataUpdateVerRow theRow;
            while (true)
            {
                Debug.MO.println("checking for new Smpp properties; current id=" + id);
                DataUpdateVerTable.getInstance();
                theRow = DataUpdateVerTable.getRow(1L);
                long idFromDB = theRow.getDataVersion();         
                if (idFromDB == id)
                    break;
                Debug.MO.println("building new Smpp prop; id=" + idFromDB);
                toTransfer = new SmppProperties(lastReadDate);
                //now make sure the id has not changed; if it has, check again
                DataUpdateVerTable.getInstance();
                theRow = DataUpdateVerTable.getRow(1L);
                if (idFromDB == theRow.getDataVersion())
                {
                    // Local merging and writing happen only when the row is not already updated
                    // and the build fetched new data; in every other case toTransfer is nulled but
                    // the version is still recorded.
                    if (!theRow.isUpdated() && ((SmppProperties)toTransfer).isNewDataFetched()) 
                    {
                        if (isSMPPOnLocalNode) 
                        {
                            try
                            {
                                //NOTE:we only maintain one local and full copy of props
                                if (propInstance == null)
                                    setCurrentProp(new SmppProperties());
                                SmppTransferServer.merge(getCurrentInstance(),
                                                         (SmppProperties)toTransfer);
                                Debug.MO.println("Writing Smpp prop; id=" + idFromDB);
                                SmppTransferServer.writeToFile
                                    (getCurrentInstance(), idFromDB);
                            }
                            catch (IOException exIO)
                            {
                                // id and lastReadDate stay unchanged, so the same version is
                                // fetched and written again on the next pass.
                                toTransfer = null;
                                Errors.println("unalbe to write new smpp file:" + 
                                               exIO);
                                return false;
                            }
                        }
                    }
                    else 
                    {
                        toTransfer = null;
                    }
                    id = idFromDB;
                    // Stamped only after a version has been accepted, so the next build receives
                    // the time of this read.
                    lastReadDate = new Date(CRMTime.getCurrentMillis());
                    return true;
                }
            }
            if (theRow.isUpdated())
            {
                toTransfer = null;
            }
            return false;
        }

        /**
         * Marks row 1 of the data update table done at the current id.
         */
        protected void done() 
        {
            DataUpdateVerTable.setUpdateDone(1L, id);
        }
    }


    /**
     * Local services are started first; the node then either launches separate VM processes or, in
     * single-VM mode, runs the MonitorClient inside this process under vmid 1.
     */
    private synchronized void continueSetup()
    {
        Debug.MO.println("New Monitor: start up Component");

        NodeConfig.getLocalNode();

        CRMServices.startLocalServices();

        if (ServerConfig.fEnableMultipleVM)
        {
	    launchAllVM();
        } 
	else 
        {
            MonitorClient monClient = MonitorClient.getInstance();
            // setVmId writes to the singleton just obtained here, so the client deploys as the
            // monitor's own VM.
            monClient.setVmId(monitorVmId);
            CRMServices.startComponent(monClient);
        }
    }

    private void launchAllVM()
    {
        Debug.MO.println("launching all VM");
        // The process manager is initialized before any launch, and only VMs flagged for automatic
        // deployment are started, in list order, by their vmid.
        CRMProcessManager processManager = CRMProcessManager.getInstance();
        processManager.initialize();

        //Launch all VM on localmc node
        NodeConfig localmc = NodeConfig.getLocalNode();
        VArray /* of NodeVMConfig */ vms = localmc.getVms();
        for(int i = 0; i < vms.size(); i ++)
        {
            NodeVMConfig nvm = (NodeVMConfig) vms.elementAt(i);
            if(nvm.isDeployAuto())
            {
                int vmid = (int)nvm.getVmId();
                processManager.launchVM(new Integer(vmid));
            }
        }
    }

    public static void incrementHeartbeatsProcessed()
    {
        // This requires the singleton to exist already, because it reads instance directly instead
        // of going through getInstance.
        instance.incrementObjectsProcessed();
    }
}
