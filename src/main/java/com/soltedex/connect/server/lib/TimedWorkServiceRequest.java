/*
 * Runs one piece of deferred work, either a WorkItem or a wrapped LocalWorkServiceRequest, on a
 * service thread and times the run. If both are set, performWork uses the WorkItem. It logs a
 * warning when the run took longer than the configured delay. When repeat is set, each finished
 * run posts the same target again through Timed, with the same delay and repeat flag.
 */
package com.soltedex.connect.server.lib;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.LocalWorkServiceRequest;
import com.soltedex.connect.server.service.ServiceThread;

/**
 * TimedWorkServiceRequest is a ServiceRequest object that runs a WorkItem
 * or another LocalWorkServiceRequest for Timed, reposting it when repeating.
 */

public class TimedWorkServiceRequest extends LocalWorkServiceRequest {
  private long delay; // milli-seconds
  private boolean repeat = false;

  private WorkItem timedWorkItem = null;
  private LocalWorkServiceRequest localWorkRequest = null;

  /**
   * Drawn from the shared static counter at construction, and used only in toString to tell
   * requests apart in the logs.
   */
  private long id = getUniqueId();

  public TimedWorkServiceRequest(long time, WorkItem workItem, boolean repeat) {
    super("TimerWork");
    this.timedWorkItem = workItem;
    delay = time;
    this.repeat = repeat;
  }

  public TimedWorkServiceRequest(long time,
                                 LocalWorkServiceRequest workRequest,
                                 boolean repeat) {
    super("TimerWork");
    this.localWorkRequest = workRequest;
    delay = time;
    this.repeat = repeat;
  }

  private static long idNext = 0; // incrementally generated unique id

  /**
   * Synchronized so that requests built on different threads never share an id; the post-increment
   * makes the first id 0.
   */
  private static synchronized long getUniqueId() {
    return idNext++;
  }

  public String toString() {
    return "#" + id + " "
        + (timedWorkItem != null ? timedWorkItem.toString()
            : "class = " + localWorkRequest.getClass().getName() + " "
            + localWorkRequest.toString());
  }

  public void performWork(ServiceThread workingTask) {
    long start = CRMTime.getCurrentMillis();

    Debug.TM.println("TimerWork: started: " + this + " at "
        + CRMTime.getCurrentDate());

    if (timedWorkItem != null) {
      timedWorkItem.doWork();
    }
    else {
      Debug.kcassert(localWorkRequest != null);
      localWorkRequest.performWork(workingTask);
    }

    long runTime = CRMTime.getCurrentMillis() - start;
    // With a delay of 5000 and a run of 7300 ms, this logs runTimeSeconds = 7 and delayTimeSeconds
    // = 5, because integer division truncates.
    if (runTime > delay) {
      Debug.SV.println("TimerWork: runTimeSeconds = " + (runTime / 1000)
          + " delayTimeSeconds = " + (delay / 1000) + " for " + this);
    }
    Debug.TM.println("TimerWork: finished: " + this + " at "
        + CRMTime.getCurrentDate()
        + " runtimeSeconds = " + (runTime / 1000));

    if (repeat) {
      if (timedWorkItem != null) {
        Timed.getInstance().postWork(delay, timedWorkItem, repeat);
      }
      else {
        Timed.getInstance().postWork(delay, localWorkRequest, repeat);
      }
    }
  }
}
