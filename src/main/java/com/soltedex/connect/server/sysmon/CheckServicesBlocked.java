/*
 * Detects blocked services by comparing two successive dumps of every service. Each check fetches
 * a "services" dump from all dump clients, keeps snapshots of public provider services and
 * compares each with the snapshot of the same service, node and VM from the previous check. A
 * service is reported when both snapshots show threads or queued requests while its handled count
 * has not changed. The first check only records snapshots; later checks need the previous call's
 * results, so one instance must be reused across checks.
 */
package com.soltedex.connect.server.sysmon;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployQuery;
import com.soltedex.connect.common.dump.DumpClientSet;
import com.soltedex.connect.common.dump.DumpRequest;
import com.soltedex.connect.common.dump.ServiceDump;

/**
 * Polls all services to determine when they become "blocked".
 */
class CheckServicesBlocked extends SystemCheck {

    /**
     * Snapshots from the last check that got a dump list; null until then, so nothing is compared
     * on the first run.
     */
    private ServiceProviderSnapshot[] snapshotsPrev = null;
    /**
     * Latest dump list, exposed through getDumpList; null after a check that got no list.
     */
    private DumpList dlst = null;

    public CheckServicesBlocked() {
        super ("Check services");
    }

    public void check () {
        DumpClientSet dcs = DumpClientSet.createInstanceForAll();

        Object args[] = new Object[] {
            "services"
        };

        // One dump is expected; a different count or type means some clients answered with an
        // error instead.
        int cDumpsRequested = 1;
        DumpRequest request = new DumpRequest ("fetch", args);
        VArray vDumps = dcs.fetchDumps (request);
        // The client set is closed once the dumps are fetched; only the returned list is used
        // after this.
        dcs.close();

        /* Check to see if a non-DumpList was returned to the client.  This
         * would indicate some type of failure had occured.
         */
        if (vDumps.size() == cDumpsRequested && vDumps.elementAt(0) instanceof DumpList) {
            dlst = (DumpList) vDumps.elementAt(0);
        } 
        else {
            dlst = null;
            // Every non-list dump adds its text as a failure; if several lists come back, the last
            // one is used.
            for (int i = 0; i < vDumps.size(); i++) {
                Dump dump = (Dump) vDumps.elementAt(i);
                if (dump instanceof DumpList) {
                    dlst = (DumpList) dump;
                } 
                else {
                    addFailure (dump.getText());
                }
            }
            // Returning here leaves snapshotsPrev as it was, so the next check compares against
            // the last good snapshots.
            if (dlst == null) {
                addFailure ("No service dumps were returned.");
                return;
            }
        }


        ServiceProviderSnapshot[] snapshots = getSnapshots(dlst);
        if (snapshotsPrev != null) {
            for (int j = 0; j < snapshots.length; j++) {
                ServiceProviderSnapshot snapCur = snapshots[j];
                // Services missing from the previous snapshot, such as newly started ones, have no
                // match and are not checked.
                ServiceProviderSnapshot snapPrev = findMatch(snapshotsPrev, snapCur);
                if (snapPrev != null) {
                    if (snapCur.hasBeenBlockedSince(snapPrev)) {
                        String errorDetail =
                            " - curr: processed obj=" + snapCur.objectsHandled
                            + ", thread number=" + snapCur.serviceThreadNumber
                            + ", queued obj=" + snapCur.objectsInQueue
                            + "; prev: processed obj=" + snapPrev.objectsHandled
                            + ", thread number=" + snapPrev.serviceThreadNumber
                            + ", queued obj=" + snapPrev.objectsInQueue;
                        // Component and host names come from the deploy query; if that lookup
                        // throws, the failure is reported with raw VM and node ids instead and the
                        // exception is escalated.
                        try {
                            addFailure("Service \"" + snapCur.serviceName
                                            + "\" is blocked"
                                            + " in "
                                            + DeployQuery.getInstance().getComponentName(snapCur.nodeId, snapCur.vmId)
                                            + " on " + DeployQuery.getInstance().getHostName(snapCur.nodeId)
                                            + errorDetail);
                        } 
                        catch (BusinessObjectException e) {
                            addFailure("Service \"" + snapCur.serviceName
                                            + "\" is blocked"
                                            + " in VM " + snapCur.vmId
                                            + " on node " + snapCur.nodeId
                                            + errorDetail + ".");
                            Errors.escalateCritical(e);
                        }
                    }
                }
            }
        }
        // The current snapshots become the baseline for the next check.
        snapshotsPrev = snapshots;
    }

    public DumpList getDumpList() { return dlst; }

    /**
     * Linear search by node, VM and service name; returns null when no snapshot matches.
     */
    ServiceProviderSnapshot findMatch(ServiceProviderSnapshot[] snapshotsIn,
                                      ServiceProviderSnapshot toFindIn) {
        for (int k = 0; k < snapshotsIn.length; k++) {
            ServiceProviderSnapshot snapshot = snapshotsIn[k];
            if (snapshot.equals(toFindIn)) {
                return snapshot;
            }
        }
        return null;
    }

    /**
     * Keeps only dumps that are both provider and public; all other services are not monitored.
     */
    ServiceProviderSnapshot[] getSnapshots(DumpList dlistIn) {
        VArray vSnapshots = new VArray();
        ServiceProviderSnapshot snapshot;

        VArray dumpListItemsArray = dlistIn.getDumpListItems();
        for (int i = 0; i < dumpListItemsArray.size(); i++) {
            snapshot = null;
            ServiceDump dump = (ServiceDump)dumpListItemsArray.elementAt(i);
            if (dump.isProvider() && dump.isPublic()) {
                snapshot = new ServiceProviderSnapshot(dump);
                vSnapshots.addElement(snapshot);
            }
        }

        ServiceProviderSnapshot[] snaps =
            new ServiceProviderSnapshot[vSnapshots.size()];
        vSnapshots.copyInto (snaps);
        return snaps;
    }


    /**
     * Copies the total-handled, thread and current-request counts and the identity of one service
     * at one moment.
     */
    class ServiceProviderSnapshot {
        private int objectsHandled = 0;
        private int serviceThreadNumber = 0;
        private int objectsInQueue = 0;
        private String serviceName = null;
        private int nodeId;
        private int vmId;

        ServiceProviderSnapshot(ServiceDump sdpIn) {
            objectsHandled = sdpIn.getRequestsTotal().getValue();
            serviceThreadNumber = sdpIn.getThreads().getValue();
            objectsInQueue = sdpIn.getRequestsCur().getValue();
            serviceName = sdpIn.getServiceName();
            nodeId = sdpIn.getNodeId();
            vmId = sdpIn.getVmId();
        }

        /**
         * For example, previous handled 40 with 3 queued and current handled 40 with 2 queued
         * gives true; handled rising to 41 gives false, and zero threads with an empty queue in
         * either snapshot also gives false.
         */
        boolean hasBeenBlockedSince(ServiceProviderSnapshot prevIn) {
            return ((serviceThreadNumber != 0 || objectsInQueue != 0)
                    && (prevIn.serviceThreadNumber != 0 || prevIn.objectsInQueue != 0)
                    && objectsHandled == prevIn.objectsHandled);
        }

        /**
         * Identity ignores the counters, so the same service on the same node and VM matches
         * across checks.
         */
        boolean equals(ServiceProviderSnapshot snapIn) {
            return (nodeId == snapIn.nodeId && vmId == snapIn.vmId
                    && serviceName.equals(snapIn.serviceName));
        }
    }
}
