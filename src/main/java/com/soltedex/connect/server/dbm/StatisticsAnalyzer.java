package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;

import java.util.Date;

/**
 * StatisticsAnalyzer services DB and bounce statistics analysis.
 *
 */
class StatisticsAnalyzer extends CRMObject {

    /**
     * Created during class loading, so the analyze service exists before startup is called.
     */
    private static StatisticsAnalyzer sa = new StatisticsAnalyzer("AnalyzeQ");

    /**
     * DBStatistics handles DB stats.
     */
    private static DBStatistics dbs = new DBStatistics();

    /**
     * BounceStatistics handles bounce stats.
     */
    private static BounceStatistics bs = new BounceStatistics();

    // service used to feed analyzer with work items
    private Service svcAnalyze = null;


    /**
     * The service name is the prefix DBM plus the given name, e.g. DBMAnalyzeQ.
     */
    private StatisticsAnalyzer(String name) {
        svcAnalyze = CRMServices.createService("DBM" + name);
        Debug.DBM.println("DBM" + name);

    }

    /**
     * Sum of operations done by both analyzers in this pass.
     */
    static int process() {
        int ops = 0;
        ops += dbs.process();
        ops += bs.process();
        return ops;
    }

    // Start/Stop
    static void startup() {
        sa.start();
    }

    static void shutdown() {
        sa.stop();
    }

    /**
     * Restarts only the two analyzers; the analyze service keeps being provided.
     */
    static void restart() {
        dbs.start();
        bs.start();
    }

    /**
     * start() - start up handler
     */
    private void start() {
        CRMServices.startProviding(svcAnalyze, new AnalyzeServiceHandler());
    }

    /**
     * stop() - shutdown handler
     */
    private void stop() {
        CRMServices.stopProviding(svcAnalyze);
    }

    // Access methods

    /**
     * canAnalyze - does the service have enough slots for another analyzer thread?
     * @return  True or False depending on whether there are available slots.
     */
    static boolean canAnalyze() {
        // False when the service has no free slot, so callers should check this before analyze.
        return DBManager.haveSlot(sa.svcAnalyze);
    }

    /**
     * analyze - passes the request on to the analyze service
     * @param asr  The analysis service request.
     */
    static void analyze (AnalyzeServiceRequest asr) {
        sa.svcAnalyze.request(asr);
    }

    /**
     * newDay - is this a new day?
     * @param  today  the date to compare against the current date
     * @return  True if at least a day has passed since the given date, false otherwise.
     */
    static boolean newDay(Date today) {
        Date now = CRMTime.getCurrentDate();
        // A full 86400000 ms must pass since today; a date earlier on the same calendar day never
        // counts.
        if (CRMTime.getRealElapsed(today, now) < 86400000L) {
            return false;
        }
        else {
            return true;
        }
    }
}
