/*
 * Wraps one service row of a deployment as a business object, holding its name, ID, thread limit,
 * connection limit, queue length and priority. The config-based constructor reuses an existing row
 * for the same deployment and service ID; otherwise it builds a new row from the config, and each
 * out-of-range value is logged and replaced by a default. The setters check ranges before writing
 * to the row. Category names and the two HTML arrays give a grouped, tabular view of a service,
 * and the two arrays share one column order.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.db.ServiceRow;
import com.soltedex.connect.common.db.ServiceTable;
import com.soltedex.connect.common.lib.Debug;

public class Service extends BusinessObject {

    public final static int PRIORITY_LOW = 1;
    public final static int PRIORITY_NORMAL = 2;
    public final static int PRIORITY_HIGH = 3;

    public Service(ServiceRow dataRow, BusinessObject deploy) {
        super(dataRow, deploy);
    }

    /**
     * Looks up the row by deployment ID and config ID first, so a service that already exists
     * keeps its stored values and the config is ignored.
     */
    public Service(Deployment deploy, ServiceConfig configinfo) {
        super(deploy);
        ServiceTable st = ServiceTable.getInstance();
        ServiceRow row = st.getServiceByID(deploy.getId(), configinfo.getId());
        if (row != null) {
            setDataRow(row);
            return;
        }
        // New row: each limit is set through its checking setter, and a failure falls back to a
        // fixed default instead of aborting construction. For example, a config max thread count
        // of 0 logs an error and stores 4.
        row = (ServiceRow) st.createRow();
        setDataRow(row);
        row.setDeployment(deploy.getDeployRow());
        row.setServiceID(configinfo.getId());
        setDataRow(row);
        setName(configinfo.getName());
        try {
            setMaxThreads(configinfo.getMaxThreads());
        } catch (BadValueException e) {
            Debug.CE.println(
                    "Bad Service: " + getName() + " value: "
                    + e.getMessage());
            setDefaultThread();
        }
        try {
            setMaxConnections(configinfo.getMaxConnections());
        } catch (BadValueException e) {
            Debug.CE.println(
                    "Bad Service : " + getName() + " value: "
                    + e.getMessage());
            setDefaultConnections();
        }
        try {
            setPriority(configinfo.getPriority());
        } catch (BadValueException e) {
            Debug.CE.println("Bad Service value: " + e.getMessage());
            setDefaultPriority();
        }
        try {
            setQueueLength(configinfo.getQueueLength());
        } catch (BadValueException e) {
            Debug.CE.println("Bad Service value: " + e.getMessage());
            setDefaultQueueLength();
        }
    }

    /**
     * The defaults are 4 threads, 4 connections, priority 2 (equal to PRIORITY_NORMAL) and queue
     * length 4; they write straight to the row and skip the range checks.
     */
    void setDefaultThread()
    {
        getServiceRow().setMaxThreads(4);
    }

    void setDefaultConnections()
    {
        Debug.CE.println("Set default Value for connections");
        getServiceRow().setMaxConnections(4);
    }

    void setDefaultPriority()
    {
        getServiceRow().setPriority(2);
    }

    void setDefaultQueueLength()
    {
        getServiceRow().setQueueLength(4);
    }
    ServiceRow getServiceRow() {
        return (ServiceRow) getDataRow();
    }

    /**
     * A service is read-only if it is read-only itself or if its parent deployment is.
     */
    public boolean isReadOnly() {
        boolean ro = false;
        if (getParentObject() != null) {
            ro = getParentObject().isReadOnly();
        }

        return super.isReadOnly() || ro;
    }

    public long getID() {
        return getServiceRow().getServiceID();
    }

    public String getName() {
        return getServiceRow().getName();
    }

    private void setName(String name) {
        getServiceRow().setName(name);
    }

    public int getPriority() {
        return getServiceRow().getPriority();
    }

    /**
     * Accepts only 1 to 3 (PRIORITY_LOW to PRIORITY_HIGH), so 0 or 4 throws BadValueException and
     * leaves the stored priority unchanged.
     */
    public void setPriority(int pri) throws BadValueException {
        if (pri < PRIORITY_LOW || pri > PRIORITY_HIGH) {
            throw new BadValueException("Priority ", Integer.toString(pri));
        } else {
            if( pri == PRIORITY_LOW ) {
                    getServiceRow().setPriority( 1 );
            }
            if( pri == PRIORITY_NORMAL ) {
                   getServiceRow().setPriority( 2 );
            }
            if( pri == PRIORITY_HIGH ) {
                   getServiceRow().setPriority( 3 );
            }
        }
    }

    public int getMaxThreads() {
        return getServiceRow().getMaxThreads();
    }

    /**
     * Thread count and queue length must be at least 1, while connections may be 0.
     */
    public void setMaxThreads(int mx) throws BadValueException {
        if (mx < 1) {
            throw new BadValueException("Thread ", Integer.toString(mx));
        }
        getServiceRow().setMaxThreads(mx);
    }

    public int getMaxConnections() {
        return getServiceRow().getMaxConnections();
    }

    public void setMaxConnections(int mx) throws BadValueException {
        if (mx < 0) {
            throw new BadValueException("Connection ", Integer.toString(mx));
        }
        getServiceRow().setMaxConnections(mx);
    }

    public int getQueueLength() {
        return getServiceRow().getQueueLength();
    }

    public void setQueueLength(int mx) throws BadValueException {
        if (mx < 1) {
            throw new BadValueException("QueueLength ", Integer.toString(mx));
        }
        getServiceRow().setQueueLength(mx);
    }

    /**
     * Exact, case-sensitive name match into three groups; any name not listed, including a
     * misspelled one, falls into "Debug".
     */
    public String getCategoryName() {
        String name = getName();

        if (name.equals("CMSendEmail")
                || name.equals("CMSendEmailCleanup")
                || name.equals("CMSendEmailFastPath")
                || name.equals("CMPrepStaging")
                || name.equals("CMPrepCustEvent")
                || name.equals("CMPrepHigh")
                || name.equals("CMPrepDefault")
                || name.equals("CMExecStaging")
                || name.equals("CMExecCustEvent")
                || name.equals("CMExecHigh")
                || name.equals("CMExecDefault")
                || name.equals("CMExecCleanup")
                || name.equals("MailSender")
                || name.equals("MailSenderCleanup")
                || name.equals("MailSenderFastPath")
                || name.equals("EventLoader")) {
            return "Mail Sending";
        } else if (name.equals("Tracker")
                || name.equals("ReceiveMail")) {
            return "Customer Response";
        } else if (name.equals("ProfilerLogEntry")
                || name.equals("DBMPurgeCustQi")
                || name.equals("DBMPurgeMiscQ")
                || name.equals("DBMAnalyzeQ")) {
            return "Analytics";
        }
        return "Debug";
    }

    /**
     * The column order (name with ID, threads, queue length, connections) must stay aligned with
     * getTitleHtml.
     */
    public String[] getValueToHtml() {
        String[] values = new String[4];
        values[0] = getName() + " / " + getID();
        values[1] = Integer.toString(getMaxThreads());
       values[2] = Integer.toString(getQueueLength());
       values[3] = Integer.toString(getMaxConnections());

        return values;
    }

//  Get Column Names
    public static String[] getTitleHtml() {
        String[] values = new String[4];
        values[0] = "Service Name / ID";
        values[1] = "Max Thread";
       values[2] = "QueueLength";
       values[3] = "Max Connections";

        return values;
    }
}
