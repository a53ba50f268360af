/*
 * Keeps the shared AliasedLinkCache in step with the link table by running a timed job that
 * reschedules itself, and sends each change to clients of a versioned service. The first run, and
 * any run after the rebuild period has passed, reads every link row plus the
 * instance-to-default-URL table. Other runs read only rows changed since the previous run, less a
 * one-minute overlap. Each run passes its start time and the last rebuild time to the next run as
 * work item arguments, so those dates live in the queued work rather than in fields. startOutside
 * and stopOutside count users of the receiving server, whose handler applies broadcasts to the
 * local cache.
 */
package com.soltedex.connect.server.aliaser;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.aliaser.PeriodToSynchWithDB;
import com.soltedex.connect.common.sysparam.aliaser.RebuildDefaultTrackerLinks;
import com.soltedex.connect.common.sysparam.dbm.PeriodToRebuildLA;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.lib.WorkItem;
import com.soltedex.connect.server.service.versioned.VersionedServiceClient;
import com.soltedex.connect.server.service.versioned.VersionedServiceServer;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * <P>LinkAliaser updates AliaserCache periodically from the database
 *    and broadcasts the changes to its clients.</P>
 */
public class LinkAliaser extends CRMObject {

    /**
     * Created lazily by getInstance and used as the target of every scheduled work item.
     */
    private static LinkAliaser  instance               = null;

    /**
     * Number of startOutside calls not yet matched by stopOutside; the server exists only while
     * this is above zero.
     */
    private static int          clients                = 0;

    // for debugging
    private static long         objectsProcessed       = 0;

    /**
     * Same service name for the sending client and the receiving server, so the two meet on one
     * service.
     */
    private static final String LINK_ALIASER           = "LinkAliaser";

    private static VersionedServiceServer linkAliaserClientServer;

    /**
     * Stays null until start runs; while it is null, updateCache refreshes the local cache but
     * never broadcasts.
     */
    private VersionedServiceClient requestor;

    /**
     * Delay between runs, and the age after which a run rereads the whole table; a rebuild period
     * of zero or less turns periodic rebuilds off.
     */
    private long                PERIODICITY, REBUILD_PERIODICITY;
    /**
     * The tracker value is compared with its bounds: at the minimum no default URLs are read, at
     * the maximum no retention date is applied, and between them it counts months back.
     */
    private int                  REBUILD_DEFAULT_TRACKER_VALUE,
    REBUILD_DEFAULT_TRACKER_MAXVALUE,
    REBUILD_DEFAULT_TRACKER_MINVALUE;

    private LinkAliaser() {
        // These settings are copied into fields only here and never reassigned, so each keeps its
        // value for the life of the singleton.
        PERIODICITY = PeriodToSynchWithDB.getInstance().getMillis();

        PeriodToSynchWithDB.getInstance().registerImmutableCached();

        /*
         * rebuildperiodicity is taken from System Parameter table
        */
        REBUILD_PERIODICITY = PeriodToRebuildLA.getInstance().getMillis();
        PeriodToRebuildLA.getInstance().registerImmutableCached();

        /*
         *rebuild default tracker value is takent from system parameter table
        */
        RebuildDefaultTrackerLinks rebuildDefaultTracker = RebuildDefaultTrackerLinks.getInstance();

        REBUILD_DEFAULT_TRACKER_VALUE = rebuildDefaultTracker.getInt();
        REBUILD_DEFAULT_TRACKER_MAXVALUE = rebuildDefaultTracker.getMaximumValue();
        REBUILD_DEFAULT_TRACKER_MINVALUE = rebuildDefaultTracker.getMinimumValue();
    }

    /**
     * The second check under the class lock stops two threads that both passed the first check
     * from building two instances.
     */
    public static LinkAliaser getInstance() {
        if (instance == null) {
            synchronized(LinkAliaser.class) {
                if (instance == null) {
                    instance = new LinkAliaser();
                }
            }
        }

        return instance;
    }

    /**
     * A second call returns early, so it neither makes another client nor starts a second chain of
     * scheduled runs.
     */
    public void start() {
        if (requestor != null) {
            return;
        }

        // Prepare yourself to send result to clients
        requestor = VersionedServiceClient.createClient(LINK_ALIASER);
        startNoBroadcast();
    }

    /**
     * Schedules the first run without creating a client, so every run only updates the local
     * cache.
     */
    public void startNoBroadcast() {
        scheduleUpdateASAP();
    }

    // For debugging
    static void incrementLinksTranslated() {
        // Called once per broadcasting run, so it counts runs rather than links.
        objectsProcessed ++;
    }

    /**
     * <P>LinkAliasers gets started before LinkAliaserClient is up.
     *    Without starting LinkAliaserClient, it will not broadcast the
     *    data changes in AliaserCache.</P>
     */
    synchronized public static void startOutside() {
        // Post-increment: the first caller sees 0 and creates the server; a second caller sees 1
        // and returns.
        if (clients ++ > 0) {
            return;
        }

        linkAliaserClientServer = VersionedServiceServer.createServer(LINK_ALIASER, new LinkAliaserClientHandler());

        // Wait until the AliaserCache is ready
        AliasedLinkCache.getInstance().waitTillReady();
    }

    synchronized public static void stopOutside() {
        // Pre-decrement: with two users, the first stop leaves 1 and returns, and only the last
        // stop destroys the server.
        if (-- clients > 0) {
            return;
        }

        linkAliaserClientServer.destroy();
    }

    /**
     * Posts a work item that calls updateCache on the singleton with the two dates, after the
     * given delay in milliseconds.
     */
    private void scheduleUpdate(Date date, Date lastRebuildDate, long msDelay) {
        Object[]
        args = new Object[] {
            date, lastRebuildDate
        };

        WorkItem
        wi = new WorkItem("com.soltedex.connect.server.aliaser.LinkAliaser", "updateCache", instance, args);

        Timed.getInstance().postWork(msDelay, wi, false);
    }

    private void scheduleUpdate(Date date, Date lastRebuildDate) {
        scheduleUpdate(date, lastRebuildDate, PERIODICITY);
    }

    /**
     * Both dates are now, but the first run rebuilds anyway because fInitializing is still set.
     */
    private void scheduleUpdateASAP() {
        scheduleUpdate(
            CRMTime.getCurrentDate(),
            CRMTime.getCurrentDate(),
            Timed.getMinimumDelay());
    }

    /**
     * broadcastUpdate is never set back to true, so every later scheduled run also skips
     * broadcasting.
     */
    public void updateCacheNoBroadcast(Date date, Date lastRebuildDate) {
        broadcastUpdate = false;

        updateCache(date, lastRebuildDate);
    }

    public void updateCache(Date date, Date lastRebuildDate) {
        Debug.LA.println("passed time is " + date);

        // Taken before the table is read and passed on as the next run's date, so no change made
        // during this read falls outside the next window.
        Date
        tempDate = CRMTime.getCurrentDate();

        VArray
        newLinks;

        Hashtable instanceidToDefaultURL = new Hashtable();

        boolean
        rebuild = false;

        // The first run always reads the full table and counts as a rebuild.
        if (fInitializing == true) {
            fInitializing = false;

            newLinks = LinkTable.getInstance().getRows();

            lastRebuildDate = tempDate;

            rebuild = true;

            instanceidToDefaultURL = getInstanceDefaultURL();

        } else if (REBUILD_PERIODICITY > 0
                   && tempDate.getTime()
                   - lastRebuildDate.getTime() >= REBUILD_PERIODICITY) {

            // Periodic rebuild: with a period of 3,600,000 ms, a last rebuild at 0 ms and a run at
            // 3,600,000 ms, the difference equals the period and the table is reread.
            newLinks = LinkTable.getInstance().getRows();

            lastRebuildDate = tempDate;

            instanceidToDefaultURL = getInstanceDefaultURL();

            rebuild = true;

        } else {
            // date is the previous run's start time; a previous start of 600,000 ms reads rows
            // changed since 540,000 ms, so edits close to the boundary are read twice rather than
            // missed.
            Date
            sinceThen = new Date(date.getTime() - 60 * 1000L); // 1m overlap

            newLinks = LinkTable.getInstance().getRecent(sinceThen);

            instanceidToDefaultURL = getRecentInstanceAndDefaultURL(sinceThen);
        }

        VArray
        links = new VArray();

        // Walks the rows backwards, so links come out in reverse row order; rows without a URL are
        // dropped.
        for (int
                i = newLinks.size(); i -- > 0;) {
            LinkRow
            link = (LinkRow)newLinks.elementAt(i);

            if (link.getURL() != null) {
                links.addElement(new AliasedLinkPair(link));
            }
        }

        // The cache is set before broadcasting so that getCacheForRemote below already includes
        // these links.
        AliasedLinkCache.getInstance().set(links, rebuild, instanceidToDefaultURL);

        // Broadcast changes, if any.
        scheduleUpdate(tempDate, lastRebuildDate);

        // The next run has already been queued at this point, so it is not skipped when a
        // broadcast fails.
        if (broadcastUpdate == true && requestor != null) {
            Debug.LA.println("broad cast update!");

            // Cast update (i.e., links changed from prev.)
            AliasedLinkRequest
            partialUpdate = new AliasedLinkRequest(links, rebuild, instanceidToDefaultURL);

            // Cast new full caches (includes links changed from prev.)
            VArray
            allLinks = AliasedLinkCache.getInstance().getCacheForRemote();

            AliasedLinkRequest
            fullUpdate = new AliasedLinkRequest(allLinks, rebuild, instanceidToDefaultURL);

            // If this is the first time update, then need to send full cache
            if (requestor.getCurrentVersion() == -1) {
                // Version -1 means nothing has been sent yet, so only the full cache is sent.
                requestor.send(fullUpdate, CRMTime.getCurrentMillis());
            } else if (links.size() == 0 && instanceidToDefaultURL.size() == 0) {
                // Nothing changed, resend the current version.
                requestor.resendCurrent();
            } else {
                // Changes exist, so both the change set and the whole cache are handed to the
                // client.
                requestor.send(partialUpdate, fullUpdate);
            }

            incrementLinksTranslated();
        }
    }

    /**
     * Updates the cache and broadcasts the update with the clear content cache
     * flag set, without scheduling a further update.
     */
    public void updateCacheNoReSchedule(Date date, Date lastRebuildDate) {
        // Uses the same choice of full or incremental read as updateCache, but ignores
        // broadcastUpdate, flags both requests to clear the content cache, and queues no further
        // run; start must have run first because requestor is used without a null check.
        if (Debug.LA.isEnabled()) {
            Debug.LA.println("start updateCache");
            Debug.LA.println("passed time is " + date);
        }

        Date
        tempDate = CRMTime.getCurrentDate();

        VArray
        newLinks;

        Hashtable
        instanceidToDefaultURL = new Hashtable();

        boolean
        rebuild = false;

        if (fInitializing == true) {
            fInitializing = false;

            newLinks = LinkTable.getInstance().getRows();

            lastRebuildDate = tempDate;

            rebuild = true;

            instanceidToDefaultURL = getInstanceDefaultURL();
        } else if (REBUILD_PERIODICITY > 0
                   && tempDate.getTime()
                   - lastRebuildDate.getTime() >= REBUILD_PERIODICITY) {

            newLinks = LinkTable.getInstance().getRows();

            lastRebuildDate = tempDate;

            instanceidToDefaultURL = getInstanceDefaultURL();

            rebuild = true;

        } else {
            Date
            sinceThen = new Date(date.getTime() - 60 * 1000); // 1m overlap

            newLinks = LinkTable.getInstance().getRecent(sinceThen);

            instanceidToDefaultURL = getRecentInstanceAndDefaultURL(sinceThen);
        }

        VArray
        links = new VArray();

        for (int
                i = newLinks.size(); i -- > 0;) {
            LinkRow
            link = (LinkRow)newLinks.elementAt(i);

            if (link.getURL() != null) {
                links.addElement(new AliasedLinkPair(link));
            }
        }

        AliasedLinkCache.getInstance().set(links, rebuild, instanceidToDefaultURL);

        // Broadcast changes, if any.
        if (Debug.LA.isEnabled()) {
            Debug.LA.println("broad cast update!");
        }

        // Cast update (i.e., links changed from prev.)
        AliasedLinkRequest
        partialUpdate = new AliasedLinkRequest(links, rebuild, instanceidToDefaultURL);

        // Cast new full caches (includes links changed from prev.)
        VArray
        allLinks = AliasedLinkCache.getInstance().getCacheForRemote();

        AliasedLinkRequest
        fullUpdate = new AliasedLinkRequest(allLinks, rebuild, instanceidToDefaultURL);

        // Set on both requests so that whichever one a receiver applies, its handler also clears
        // ContentCache.
        partialUpdate.setClearContentCacheFlag(true);
        fullUpdate.setClearContentCacheFlag(true);

        if (Debug.LA.isEnabled()) {
            Debug.LA.println("requestor version: " + requestor.getCurrentVersion());
            Debug.LA.println("links size: " + links.size());
            Debug.LA.println("instanceidToDefaultURL size: " + instanceidToDefaultURL.size());
        }

        // If this is the first time update, then need to send full cache
        if (requestor.getCurrentVersion() == -1) {
            requestor.send(fullUpdate, CRMTime.getCurrentMillis());

            if (Debug.LA.isEnabled()) {
                Debug.LA.println("sent full update");
            }
        } else if (links.size() == 0 && instanceidToDefaultURL.size() == 0) {
            // Nothing changed, resend the current version.
            requestor.resendCurrent();

            if (Debug.LA.isEnabled()) {
                Debug.LA.println("resent current");
            }
        } else {
            requestor.send(partialUpdate, fullUpdate);

            if (Debug.LA.isEnabled()) {
                Debug.LA.println("sent partial update");
            }
        }

        incrementLinksTranslated();
    }

    /**
     * Full-read variant: returns an empty table at the minimum tracker value, otherwise filters by
     * the retention date, which is null at the maximum.
     */
    private Hashtable getInstanceDefaultURL() {
        if (REBUILD_DEFAULT_TRACKER_VALUE == REBUILD_DEFAULT_TRACKER_MINVALUE) {
            return new Hashtable();
        }

        Date
        recentdate = getRetentionDate();

        return getInstanceDefaultURL(recentdate);
    }

    /**
     * Incremental variant: filters by the change window instead of the retention date.
     */
    private Hashtable getRecentInstanceAndDefaultURL(Date recentdate) {
        if (REBUILD_DEFAULT_TRACKER_VALUE == REBUILD_DEFAULT_TRACKER_MINVALUE) {
            return new Hashtable();
        }

        return getInstanceDefaultURL(recentdate);
    }

    private Hashtable getInstanceDefaultURL(Date recentdate) {
        Hashtable
        instanceToUrl = null;

        instanceToUrl = InstanceQueueTable.getInstance().getInstanceAndDefaultURL(recentdate);

        return instanceToUrl;
    }

    /**
     * With a tracker value of 3, returns the current time moved back three calendar months.
     */
    private Date getRetentionDate() {
        if (REBUILD_DEFAULT_TRACKER_VALUE == REBUILD_DEFAULT_TRACKER_MINVALUE
            || REBUILD_DEFAULT_TRACKER_VALUE == REBUILD_DEFAULT_TRACKER_MAXVALUE) {
            return null;
        }

        Calendar
        cal = Calendar.getInstance();

        cal.setTime(new Date(CRMTime.getCurrentMillis()));
        cal.add(Calendar.MONTH, -REBUILD_DEFAULT_TRACKER_VALUE);

        return cal.getTime();
    }

    // Instance variables

    private boolean
    fInitializing = true;

    /**
     * Cleared by updateCacheNoBroadcast and read by updateCache before any broadcast.
     */
    private boolean
    broadcastUpdate = true;
}
