package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.util.Date;

/**
 * Runs forever, periodically pushing back interactions whose running instance count has reached
 * the limit and, if configured, enforcing recurring quiet periods.
 */
public class TestLoadBalancer extends CRMTest {

    public TestLoadBalancer() {
        super("TestLoadBalancer");
    }

    /**
     * Variable used to indicate whether load balancer thread is currently
     * running a quiet period. If it is, everyone should wait for it to finish
     */
    public static boolean isQuietPeriodON = false;

    int maxRunningInstances = 0;
    int pollInterval        = 0;
    int pushByMinutes       = 0;
    int count               = 0;
    int quietAfterEvery     = 0;
    int quietFor            = 0;

    /**
     * Never returns; the loop below has no exit.
     */
    public TestResult loadData() {

        // Data we need to run this test
        maxRunningInstances = Numbers.getInt(getValue("Max_Running_Instances"), -1);
        // All intervals read here are in minutes.
        pollInterval = Numbers.getInt(getValue("Poll_Interval"), -1);

        // if quiet period not
        // there, ignore
        quietAfterEvery = Numbers.getInt(getValue("Quiet_After_Every"), -1);

        // this can be zero
        quietFor = Numbers.getInt(getValue("Quiet_For"), -1);

        // sanity check
        Debug.kcassert(maxRunningInstances != -1, "Max_Running_Instances undefined");
        Debug.kcassert(pollInterval != -1, "Poll_Interval undefined");

        if (quietAfterEvery == -1) {
            // set it to a very very high number
            quietAfterEvery = Integer.MAX_VALUE;
        }

        if (quietFor == -1) {
            // set it to zero minutes
            quietFor = 0;
        }

        // Interactions due within two poll intervals are checked and pushed by the same amount;
        // with Poll_Interval=5 that is 10 minutes.
        pushByMinutes = 2 * pollInterval;

        Debug.TE.println("Begin Load Balancing, maxRunningInstances = " + maxRunningInstances + "; pollInterval = " + pollInterval);

        // Not read anywhere below.
        int pollPeriodForNoInstanceStage = 5;     // minutes
        // Starting at 0 makes the balancer run immediately on the first pass.
        int timeLeftForBalancer = 0;
        int timeLeftForQuietToStart = quietAfterEvery;

        while (true) {

            updateProgress(count + " interactions rescheduled");

            if (timeLeftForBalancer == 0) {
                rescheduleForMaxRunningInstances();
                timeLeftForBalancer = pollInterval;
            }
            if (timeLeftForQuietToStart == 0) {
                enforceQuietPeriod();
                // reset quiet timer
                timeLeftForQuietToStart = quietAfterEvery;
            }

            Debug.TE.println("timeLeftForBalancer = " + timeLeftForBalancer + " , timeLeftForQuietToStart = " + timeLeftForQuietToStart + " ; @" + new Date());

            // sleep until the next of the two timers runs out
            int sleepFor = Math.min(timeLeftForBalancer, timeLeftForQuietToStart);
            Debug.TE.println("LoadBalancer sleeping for " + sleepFor + " minutes");
            Util.sleepMs(sleepFor * 60 * 1000);
            timeLeftForQuietToStart -= sleepFor;
            timeLeftForBalancer -= sleepFor;

        }
    }

    private void rescheduleForMaxRunningInstances() {

        Debug.TE.println("LoadBalancer in rescheduleForMaxRunningInstances");

        // Minutes are converted with int arithmetic before widening to long, so very large
        // pushByMinutes values overflow.
        VArray interactionsDue = InteractionTable.getInstance().getWillBePendingBy(new Date(CRMTime.getCurrentMillis() + (pushByMinutes * 60 * 1000)));

        for (int i = 0; i < interactionsDue.size(); i++) {

            // Each row waits out a pending system sync before being examined or updated.
            waitWhileFlushing();
            InteractionRow interaction = (InteractionRow)interactionsDue.elementAt(i);

            long noOfRunningInstances = InstanceQueueTable.getInstance().getRunningInstanceCountByInteraction_forTH(interaction);

            Debug.TE.println("interaction " + interaction.getID() + " has " + noOfRunningInstances + " instances");

            // if instance count >= maxRunningInstances,
            // push the interaction to a later date

            if (noOfRunningInstances >= maxRunningInstances) {
                // reschedule
                interaction.setNextDueDate(new Date(CRMTime.getCurrentMillis() + (pushByMinutes * 60 * 1000)));
                interaction.update();
                Debug.TE.println("Rescheduled interaction " + interaction.getID() + " because it had " + noOfRunningInstances + " instances running already");
                count++;
            }
        }

    }

    private void enforceQuietPeriod() {
        Debug.TE.println("LoadBalancer in enforceQuietPeriod");

        // reschedule any interactions that would run during the quiet
        // period and wait for running instances to finish, then wait
        // out the quiet period

        isQuietPeriodON = true;

        while (true) {

            // Interactions due before the quiet period would end are pushed to its end; with
            // quietFor=0 the window is only the current instant.
            VArray interactionsDue = InteractionTable.getInstance().getWillBePendingBy(new Date(CRMTime.getCurrentMillis() + (quietFor * 60 * 1000)));

            for (int i = 0; i < interactionsDue.size(); i++) {

                waitWhileFlushing();

                InteractionRow interaction = (InteractionRow)interactionsDue.elementAt(i);

                // reschedule all pending interactions to push them past the quiet period
                interaction.setNextDueDate(new Date(CRMTime.getCurrentMillis() + (quietFor * 60 * 1000)));
                interaction.update();
                Debug.TE.println("Rescheduled interaction " + interaction.getID() + " to enforce quiet period");
                count++;

            }

            // only if all instances are done, loadBalancer can proceed to wait for the quiet period
            if (InstanceQueueTable.getInstance().areAllInstancesCompleted_forTH()) {
                break;
            }
            else {
                Debug.TE.println("LoadBalancer waiting for all running instances to finish. current time: " + new Date());
                updateProgress("waiting for all instances to finish at " + new Date());
                Util.sleepMs(5 * 60 * 1000);
            }

        }
        // after instances are done, sleep for quietFor minutes
        updateProgress("Quiet period started at " + new Date());
        Debug.TE.println("Quiet period started at " + new Date());

        int timeForQPToEnd = quietFor;
        while (timeForQPToEnd > 0) {
            waitWhileFlushing();
            // Sleeps in steps of at most 5 minutes so running instances can be reported during the
            // period; 12 minutes becomes 5, 5 and 2.
            Util.sleepMs(Math.min(5, timeForQPToEnd) * 60 * 1000);
            if (!InstanceQueueTable.getInstance().areAllInstancesCompleted_forTH()) {
                Debug.TE.println("!!!! WARNING: Running instances found during quiet period at " + new Date() + "");
            }
            else {
                Debug.TE.println("LoadBalancer: just " + timeForQPToEnd + " minutes left for action!!");
            }
            timeForQPToEnd -= Math.min(5, timeForQPToEnd);
        }

        updateProgress("Quiet period finished at " + new Date());
        Debug.TE.println("Quiet period finished at " + new Date());
        isQuietPeriodON = false;
    }

    public TestResult checkResult() {
        return TestResult.Success;
    }

    /**
     * Blocks, checking every 3 minutes, only while a sync is required and not yet complete.
     */
    private void waitWhileFlushing() {
        while (!SystemSync.isSyncComplete() && SystemSync.isSyncRequired()) {
            Debug.VC_FLUSH.println("LoadBalancer: Waiting for Sync to complete");
            Util.sleepMs(3 * 60 * 1000);
        }
    }

}
