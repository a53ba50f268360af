package com.soltedex.connect.server.dbm;

import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.server.service.ServiceRequest;

/**
 *  A request for the AnalyzeService.<br><br>
 *
 *  You must pass either a table name or a Customer row
 *  (the req'd args must be set before sending the request
 *  to the service)
 */

public class AnalyzeServiceRequest
    extends ServiceRequest
{
    /**
     * Exactly one of table or customer should be set; the handler checks table first.
     */
    private String table;
    /**
     * Defaults to 0 when setLimit is never called.
     */
    private int    rowsToScan = 0;
    private CustomerRow cr = null;

    AnalyzeServiceRequest()
    {
        super ("AnalyzeServiceRequest");
    }

    void setTable (String table)
    {
        this.table = table;
    }

    void setLimit (int rowsToScan)
    {
        this.rowsToScan = rowsToScan;
    }

    void setCustomer (CustomerRow cr)
    {
        this.cr = cr;
    }

    String getTable()
    {
        return table;
    }

    int getLimit()
    {
        return rowsToScan;
    }

    CustomerRow getCustomer()
    {
        return cr;
    }
}
