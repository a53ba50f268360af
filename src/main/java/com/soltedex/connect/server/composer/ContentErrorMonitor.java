package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.ErrorMonitor;
import com.soltedex.connect.common.sysparam.composer.ContentFetchStopTimeSeconds;

/**
 * Extension of the ErrorMonitor class that takes our application's ideas on
 * how to treat errors and provides logic closer to our needs. We have two
 * precise differences.
 * <ol>
 * <li>a new method: isAvailable() that tells whether content may be fetched
 * for the monitored URL</li>
 * <li>enhanced functionality implemented in failed() method: when the parent
 * reports the monitor as newly stopped, this monitor also becomes
 * unavailable.</li>
 * </ol>
 * While the actual numbers of errors and escalation levels are being set from
 * the caller via the parent's addEscalation() method, this class supports the
 * mechanism of reactivating itself as well. Once MAX_STOP_TIME has elapsed
 * since the monitor became unavailable, it is reset and becomes available
 * again.
 * @see ErrorMonitor
 */
public class ContentErrorMonitor extends ErrorMonitor {

  /** Maximum amount of time in milliseconds to wait before reactivation */
  private final long MAX_STOP_TIME = ContentFetchStopTimeSeconds.getInstance().getValueNoCache() * 1000;

  /**
   * supervising element of the availability check, true if we can fetch
   * content for given url, else false
   */
  private boolean available = true;

  /** Time in milliseconds the monitor was created or last became unavailable */
  private long stopTime;

  /**
   * Constructs a ContentErrorMonitor without a message
   */
  public ContentErrorMonitor() {
    // Stop time starts at creation, so it is always set before any failure.
    stopTime = CRMTime.getCurrentMillis();
  }

  /**
   * Constructs a ContentErrorMonitor with the message passed
   * @param errorMessage
   *        the message that is being assigned to the new monitor
   */
  public ContentErrorMonitor(String errorMessage) {
    super(errorMessage);
    stopTime = CRMTime.getCurrentMillis();
  }

  /**
   * Notifies the monitor of a failure and logs the message passed.
   * @param errMsg
   *        The (debugging) message to be logged
   * @return Whether monitor has been newly stopped (due to the method call)
   */
  @Override
  synchronized public boolean failed(String errMsg) {
    // Only a newly stopped parent marks this monitor unavailable and restarts the stop clock;
    // later failures while stopped leave the time alone.
    boolean value = super.failed(errMsg);

    if (value) {
      stopTime = CRMTime.getCurrentMillis();
      available = false;
    }

    return value;
  }

  /**
   * Checks whether content may be fetched. An unavailable monitor is reset
   * once MAX_STOP_TIME has elapsed since it became unavailable.
   * @return True if the monitor is available with regards to a fetch call.
   *         This is driven by the mechanism of reactivation if we are dealing
   *         with an unavailable monitor
   */
  public boolean isAvailable() {
    if (!available) {
      // Reactivation happens lazily on this check. After a stop, the first call more than
      // MAX_STOP_TIME later clears the counts; for example, 60 seconds gives 60000 ms.
      if (CRMTime.getCurrentMillis() - stopTime > MAX_STOP_TIME) reset();
    }

    return available;
  }

  /**
   * Method that implements a simple reset functionality for the monitor: once
   * called, it makes a call to ErrorMonitor's succeeded(), thus restarting the
   * counts. It also sets the available flag to true, denoting the fact that
   * logic can again ask the method to fetch content.
   */
  synchronized private void reset() {
    available = true;
    super.succeeded();
  }
}
