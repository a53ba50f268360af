/*
 * Starts one background thread when the singleton is created. The thread sends heartbeat requests
 * through the Monitor service in an endless loop and reports progress for that heartbeat to
 * ProgressMonitor, where it was registered with the kill interval. Both intervals are reread on
 * every cycle.
 */
package com.soltedex.connect.server.monitor;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.ProgressMonitor;
import com.soltedex.connect.common.sysparam.monitor.TimeForVMHeartbeat;
import com.soltedex.connect.common.sysparam.monitor.TimeToMarkVMDead;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceRequest;

public final class VMProgressMonitor{


    /**
     * Created eagerly at class initialization, which also starts the heartbeat thread.
     */
    private static final VMProgressMonitor INSTANCE = new VMProgressMonitor();

    public static VMProgressMonitor getInstance() { return INSTANCE; }

    private VMProgressMonitor(){
        Debug.MOV.println("Instantiated VMProgressMonitor");
        Thread t = new Thread("VMProgressMonitor"){
            public void run(){
                Debug.MOV.println("Starting VMProgressMonitor thread");
                Service monitorService = CRMServices.createService("Monitor");
                CRMServices.startRequesting(monitorService);
                NewHeartbeat heartbeat = new NewHeartbeat();
                // Failed heartbeats are tolerated until update interval + kill interval
                // have passed since startup.
                long startup = System.currentTimeMillis();
                long killInterval = TimeToMarkVMDead.getInstance().getMillis();
                long updateInterval = TimeForVMHeartbeat.getInstance().getMillis();
                ProgressMonitor progressMonitor = ProgressMonitor.getInstance();
                progressMonitor.add(heartbeat,killInterval);
                Debug.MOV.println("Entering VMProgressMonitor thread loop");
                while(true){
                    // Progress is reported when the send succeeds or during the startup grace
                    // window. For example, with a 10 s update interval and a 30 s kill interval,
                    // failed sends in the first 40 s still count as progress.
                    if(monitorService.requestNoWait((ServiceRequest)heartbeat.clone())
                       || System.currentTimeMillis() - startup < updateInterval + killInterval)
                    {
                        progressMonitor.update(heartbeat);
                        Debug.MOV.println("Sent heartbeat: " + heartbeat.toString());
                    }else{
                        Debug.MO.println("failed to send heartbeat");
                    }
                    // Incremented on every pass, whether or not the send succeeded.
                    MonitorClient.getInstance().incrementHeartbeatsSent();
                    try{ sleep(updateInterval);
                    }catch(InterruptedException exI) {}
                    // Rereading the intervals here means parameter changes take effect from the
                    // next cycle.
                    updateInterval = TimeForVMHeartbeat.getInstance().getMillis();
                    killInterval = TimeToMarkVMDead.getInstance().getMillis();
                    progressMonitor.setUpdateInterval(heartbeat,killInterval);

                }
            }
        };
        t.start();
    }
}
