/*
 * Holds the progress of one processing component, namely its name, status, object counter and
 * start time, and renders it as a DumpRow whose columns follow dumpTableHeaders.
 */
package com.soltedex.connect.common.dump;

import com.solritra.common.dump.DumpListItem;
import com.solritra.common.dump.DumpRow;
import com.soltedex.connect.common.lib.SimpleCounter;

public class ComponentDump extends DumpListItem {
  private String runStatus;
  private String objectName;
  private SimpleCounter countObjectsTotal;
  private long msStarted;

  public String getRunStatus() {
    return runStatus;
  }

  public void setRunStatus(String runStatus) {
    this.runStatus = runStatus;
  }

  public String getObjectName() {
    return objectName;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public SimpleCounter getObjectsTotal() {
    return countObjectsTotal;
  }

  public void setObjectsTotal(SimpleCounter countObjectsTotal) {
    this.countObjectsTotal = countObjectsTotal;
  }

  public long getMsStarted() {
    return msStarted;
  }

  public void setMsStarted(long msStarted) {
    this.msStarted = msStarted;
  }

  /**
   * Order must match the columns added in getDumpRow: five headers for five columns.
   */
  public static final String[] dumpTableHeaders = { "Object name", "Status",
      "Objs proc", "Objs/sec", "Started at" };

  public DumpRow getDumpRow() {
    DumpRow row = new DumpRow();
    row.addColumn(getObjectName());
    row.addColumn(getRunStatus());
    // The counter must be set before this is called; if it is null, getObjectsTotal().getValue()
    // throws NullPointerException.
    row.addColumn(getObjectsTotal().getValue());
    row.addColumn(getObjectsTotal().getRateString());
    // msStarted is read as milliseconds since the epoch, as java.util.Date expects.
    java.util.Date dateStarted = new java.util.Date(msStarted);
    // Formatted in the default date-time style using the JVM default locale and time zone.
    row.addColumn(java.text.DateFormat.getDateTimeInstance().format(dateStarted));
    return row;
  }
}
