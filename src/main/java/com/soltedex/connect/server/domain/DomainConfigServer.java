/*
 * Polls the domain table on a timer and pushes changes to the DomainConfigurator clients. start
 * creates the client once and queues an immediate run; each updateCache run queues the next one
 * after the sync period, carrying the last rebuild time forward. A run is a full rebuild on the
 * first call and whenever the rebuild period has elapsed; otherwise it compares each row with the
 * local cache and keeps only new or changed configs. The resulting list goes out in a
 * DomainConfigRequest.
 */
package com.soltedex.connect.server.domain;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DomainRow;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.domaincfg.DCPeriodToSynchWithDB;
import com.soltedex.connect.common.sysparam.domaincfg.PeriodToRebuildDomainConfigCache;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.lib.WorkItem;
import com.soltedex.connect.server.service.versioned.VersionedServiceClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DomainConfigServer extends CRMObject {
    private static final String DOMAIN_CONFIGURATOR = "DomainConfigurator";
    private VersionedServiceClient requestor;
    private long periodicity;
    private long rebuildPeriodicity;
    /**
     * Forces the first updateCache run to rebuild.
     */
    private boolean fInitializing = true; //initializing before the first cache update.
    private static DomainConfigServer instance = new DomainConfigServer();

    public static DomainConfigServer getInstance() {
        return instance;
    }

    private DomainConfigServer() {
    	// Both periods are read once here and stay fixed for the life of the singleton.
    	periodicity = DCPeriodToSynchWithDB.getInstance().getMillis();
    	DCPeriodToSynchWithDB.getInstance().registerImmutableCached();

        rebuildPeriodicity = PeriodToRebuildDomainConfigCache.getInstance().getMillis();
        PeriodToRebuildDomainConfigCache.getInstance().registerImmutableCached();
    }

    public void start() {
        // A second start does nothing, so only one chain of timed updates runs.
        if (requestor != null) return;
        requestor = VersionedServiceClient.createClient(DOMAIN_CONFIGURATOR);
        scheduleUpdateASAP();
    }
    
    private void scheduleUpdate(Date date, Date lastRebuildDate, long msDelay) {
        Object[] args = {date, lastRebuildDate};
        // The work item names updateCache and passes the two dates in its parameter order.
        WorkItem wi = new WorkItem("com.soltedex.connect.server.domain.DomainConfigServer",
                    "updateCache", instance, args);
        Timed.getInstance().postWork(msDelay, wi, false);
    }
    private void scheduleUpdate(Date date, Date lastRebuildDate) {
    	scheduleUpdate(date, lastRebuildDate, periodicity);
    }
    private void scheduleUpdateASAP() {
        scheduleUpdate(CRMTime.getCurrentDate(), CRMTime.getCurrentDate(), Timed.getMinimumDelay());
    }

    // Called at each time interval to look for domain configuration updates
    public void updateCache(Date date, Date lastRebuildDate) {
        // The passed date is only logged; elapsed time is measured from the current clock.
        Debug.CM.println("passed time is " + date);
        Date tempDate = CRMTime.getCurrentDate();
        boolean rebuild = false;
        List<DomainConfig> updatedCache = new ArrayList<DomainConfig>();
        if(fInitializing) {
            fInitializing = false;
            // The rebuild time is reset to now so the next periodic rebuild counts from this run.
            lastRebuildDate = tempDate;
            rebuild = true;
        } else if (rebuildPeriodicity > 0 && (tempDate.getTime() - lastRebuildDate.getTime()) >= rebuildPeriodicity) {
            lastRebuildDate = tempDate;
            rebuild = true;
        }
        DataRowArray rows = DomainTable.getInstance().getAllRows();
        for (int i = 0; i < rows.size(); i++) {
            DomainRow row = (DomainRow)rows.elementAt(i);
            DomainConfig domainConfig = new DomainConfig(row);
            if (! rebuild) {
                // Incremental runs update the local cache as they go, so the list holds only
                // configs that were new or changed.
                boolean updated = DomainConfigCache.getInstance().updateCacheElement(domainConfig);
                if (updated)
                    updatedCache.add(domainConfig);
            } else {
                updatedCache.add(domainConfig);
            }
        }
        // Rebuild runs replace the local cache with every row at once, which also releases readers
        // waiting for the first fill.
        if (rebuild)
            DomainConfigCache.getInstance().resetCacheElements(updatedCache);
        // Passing tempDate and the possibly reset rebuild time keeps the rebuild clock running
        // across runs.
        scheduleUpdate(tempDate, lastRebuildDate);
        DomainConfigRequest request = new DomainConfigRequest(updatedCache, rebuild);
        // With no current version the request is sent with the current time as second argument;
        // with an empty change list the current version is resent instead of an empty request;
        // otherwise the request itself is passed as both arguments.
        if(requestor.getCurrentVersion() == -1)
            requestor.send(request, CRMTime.getCurrentMillis());
        else if (updatedCache.size() == 0)
                requestor.resendCurrent();
        else
            requestor.send(request, request);
    }
}
