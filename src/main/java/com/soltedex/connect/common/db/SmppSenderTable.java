/*
 * Reads SMPP sender rows from SMPP_SENDER_MASTER in three ways: for one server ordered by sender
 * address, for a set of server IDs with an optional update cutoff, or as a count of rows changed
 * since a date. One shared instance is created lazily under a lock.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Date;

/**
 * Table of SMPP senders.
 */
public class SmppSenderTable extends MasterDataTable {
   
    private static SmppSenderTable table = null;
    private static Object instanceLock = new Object();
    
    public SmppSenderTable() {
        super("SMPP_SENDER_MASTER");
    }

    public static SmppSenderTable getInstance() {
        // Lazily create one shared instance
        synchronized(instanceLock){
            if ( table == null ) table = new SmppSenderTable();
        }    
        return table;
    }

    public VArray getRows(SmppServerRow smppServer) {
        DataSelect ds = new DataSelect(
            "SMPPSERVER_ID = ?");
        ds.addParam(smppServer.getID());

        ds.setOrder( "SENDER_ADDRESS" );

        return getRows(ds);
    }

    /**
     * Builds one placeholder per ID. For example, IDs [5, 9] with a date give "SMPPSERVER_ID in (
     * ?,?) and UPDATE_DATETIME > ?" with params 5, 9 and the date. Each element must be a Long, or
     * the cast fails. Deleted rows are included, and SmppSenderRow.isDeleted tells them apart.
     */
    public DataRowArray getRows(VArray smppServerIds, Date updatedAfter) {
        String where = "SMPPSERVER_ID in ( ";
        for (int i = 0; i < smppServerIds.size(); i++) {
            if (i == 0) {
                where += "?";
            } else {
                where += ",?";
            }
        }
        where += ")";
        if (updatedAfter != null) {
            where += " and UPDATE_DATETIME > ?";
        }
        DataSelect ds = new DataSelect(where);
        for (int i = 0; i < smppServerIds.size(); i++) {
            Long serverId = (Long) smppServerIds.elementAt(i);

            ds.addParam(serverId);
        }
        if (updatedAfter != null) {
            ds.addParam(updatedAfter);
        }
        ds.setOrder("SMPPSERVER_ID");
        ds.setExcludeDeletedRows( false );

        return getRows(ds);
    }

    public long getChangedCount(Date since) {
        String where = "UPDATE_DATETIME > ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(since);

        ds.setOrder("SMPPSERVER_ID");

        return getCount(ds);
    }

}
