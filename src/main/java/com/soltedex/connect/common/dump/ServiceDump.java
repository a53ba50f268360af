/*
 * Holds one service's name, run status, public flag and five counters, and renders them as a
 * nine-column table row. A null counter is shown as 0 in a value column and as an empty string in
 * a rate column. Both rate columns are derived from the counters: requests per second from the
 * total-requests counter and bytes per second from the bytes-transferred counter.
 */
package com.soltedex.connect.common.dump;

import com.solritra.common.dump.DumpListItem;
import com.solritra.common.dump.DumpRow;
import com.soltedex.connect.common.lib.SimpleCounter;

public class ServiceDump extends DumpListItem
{
    private String serviceName;

    private String runStatus;

    /**
     * Each counter may be null; getCounterValue and getCounterRate handle that case.
     */
    private SimpleCounter countThreadsCur;

    private SimpleCounter countRequestsCur;

    private SimpleCounter countRequestsTotal;

    private SimpleCounter countConnections;

    private SimpleCounter countBytesTransferred;

    private boolean isPublic;

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public String getRunStatus()
    {
        return runStatus;
    }

    public void setRunStatus(String runStatus)
    {
        this.runStatus = runStatus;
    }

    public SimpleCounter getThreads()
    {
        return countThreadsCur;
    }

    public void setThreads(SimpleCounter countThreadsCur)
    {
        this.countThreadsCur = countThreadsCur;
    }

    public SimpleCounter getRequestsCur()
    {
        return countRequestsCur;
    }

    public void setRequestsCur(SimpleCounter countRequestsCur)
    {
        this.countRequestsCur = countRequestsCur;
    }

    public SimpleCounter getRequestsTotal()
    {
        return countRequestsTotal;
    }

    public void setRequestsTotal(SimpleCounter countRequestsTotal)
    {
        this.countRequestsTotal = countRequestsTotal;
    }

    public SimpleCounter getConnections()
    {
        return countConnections;
    }

    public void setConnections(SimpleCounter countConnections)
    {
        this.countConnections = countConnections;
    }

    public SimpleCounter getBytesTransferred()
    {
        return countBytesTransferred;
    }

    public void setBytesTransferred(SimpleCounter countBytesTransferred)
    {
        this.countBytesTransferred = countBytesTransferred;
    }

    /**
     * Must match the column order of getDumpRow, since each header labels the value at the same
     * position.
     */
    public static final String[] dumpTableHeaders =
    {
        "Service name", "Status", "Threads", "Reqs Cur", "Reqs Total",
        "Reqs/sec", "Connections", "Bytes Xfer", "Bytes/sec"
    };

    public DumpRow getDumpRow()
    {
        DumpRow row = new DumpRow();

        row.addColumn(getServiceName());
        row.addColumn(getRunStatus());
        row.addColumn(getCounterValue(getThreads()));
        row.addColumn(getCounterValue(getRequestsCur()));
        row.addColumn(getCounterValue(getRequestsTotal()));
        row.addColumn(getCounterRate(getRequestsTotal()));
        row.addColumn(getCounterValue(getConnections()));
        row.addColumn(getCounterValue(getBytesTransferred()));
        row.addColumn(getCounterRate(getBytesTransferred()));

        return row;
    }

    /**
     * A service counts as a provider only when its total-requests counter has been set.
     */
    public boolean isProvider()
    {
        return (countRequestsTotal != null);
    }

    public String getCounterRate(SimpleCounter c)
    {
        return (c == null) ? "" : c.getRateString();
    }

    public int getCounterValue(SimpleCounter c)
    {
        return (c == null) ? 0 : c.getValue();
    }

    public void setIsPublic(boolean isPublicIn)
    {
        isPublic = isPublicIn;
    }

    public boolean isPublic()
    {
        return isPublic;
    }
}
