/*
 * Turns a day's processed-entry count, elapsed milliseconds and remaining backlog into an hourly
 * rate and a time-to-complete estimate, all computed once in the constructor. While too little
 * time has elapsed, both estimates are NaN, except that an empty backlog gives a zero time
 * estimate.
 */
package com.soltedex.connect.common.bl.realtime;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.sysparam.sys.MinTimeToCalculateProfilerPerformance;

public class LogAnalysis extends CRMObject {

  private long entriesProcessedToday;
  private long timeSpentToday; // in MS
  private double processingRate;
  private double remaining;
  private double timeRemaining;

  LogAnalysis(long entriesProcessedToday, long timeSpentToday, double remaining) {
    this.remaining = remaining;

    this.entriesProcessedToday = entriesProcessedToday;
    this.timeSpentToday = timeSpentToday;

	long timeIntervalInMinutes = MinTimeToCalculateProfilerPerformance.getInstance().getValueNoCache();

    // The parameter value is multiplied by 1000 and compared with elapsed milliseconds, so a value
    // of 5 sets a 5000 ms threshold.
    if (timeSpentToday < timeIntervalInMinutes * 1000) {
      processingRate = Double.NaN;
      if (remaining == 0) {
        timeRemaining = 0;
      }
      else {
        timeRemaining = Double.NaN;
      }
    }
    else {
      // Entries per hour: 120 entries in 600,000 ms gives 120 * 3,600,000 / 600,000 = 720.
      processingRate = (double) (entriesProcessedToday * 60 * 60 * 1000) /
          timeSpentToday;
      // Milliseconds left at today's pace: 60 remaining with the figures above gives 60 * 600,000
      // / 120 = 300,000.
      timeRemaining = remaining * timeSpentToday / entriesProcessedToday;
    }
  }

  public double getProcessingRate() {
    return processingRate;
  }

  public double getRemaining() {
    return remaining;
  }

  public double getEstimateTimeToComplete() {
    return timeRemaining;
  }

  // helper methods
  long getTimeSpentToday() {
    return timeSpentToday;
  }

  long getEntriesProcessedToday() {
    return entriesProcessedToday;
  }

}
