/*
 * Collects SMPP server, sender and TLV settings changed since a given time into SmppServerProp
 * entries keyed by server ID. The loading constructor first reads the IDs of changed servers and
 * wraps each loaded server row in an SmppHostPort. It then loads senders and TLVs only for servers
 * not marked deleted and attaches them to the matching entries. isNewDataFetched reports whether
 * any changed server was found, and the no-argument constructor yields an empty set.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SmppSenderRow;
import com.soltedex.connect.common.db.SmppSenderTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTLVTable;
import com.soltedex.connect.common.db.SmppServerTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.connection.SmppHostPort;
import com.soltedex.connect.server.monitor.DataConfig;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * SMPP server properties loaded from the database
 *
 */
public class SmppProperties extends DataConfig implements Serializable
{
    static final long serialVersionUID = 114211010557785295L;

    /**
     * Set once, to the construction time in milliseconds.
     */
    public final long id = System.currentTimeMillis();

    /**
     * Transient, so it is not serialized and reads false on a deserialized copy.
     */
    private transient boolean foundNewData = false;

    public HashMap smppServers = new HashMap(0x014);

    public DataRowArray smppTLVs = null;

    public SmppProperties()
    {
    }

    /**
     * Loads SMPP servers, senders and TLVs modified since the given time
     *
     * @param lastSynchedTime
     *            Time of last sync-up.
     */
    public SmppProperties(Date lastSynchedTime)
    {
        VArray modifiedServers = SmppServerTable.getInstance().getSmppRecentRows(lastSynchedTime);

        if (Debug.SSV.isEnabled())
            Debug.SSV.println("Found " + (modifiedServers != null ? modifiedServers.size() : 0) + " modified server records since last update at " + lastSynchedTime);

        VArray modifiedButNotDeletedServers = new VArray();

        // Senders and TLVs are queried only when at least one server row changed; otherwise the
        // map stays empty and foundNewData stays false.
        if (modifiedServers != null && modifiedServers.size() > 0)
        {
            foundNewData = true;
            Date senderLastUpdatedAt = null;

            for (int i = 0; i < modifiedServers.size(); i++)
            {
                SmppServerProp serverProp = new SmppServerProp();
                Long serverID = (Long) modifiedServers.elementAt(i);

                SmppServerRow smppServerRow = (SmppServerRow) SmppServerTable.getInstance().getRow(serverID.longValue(), lastSynchedTime);

                // An ID whose row cannot be loaded is still kept for the sender and TLV lookup,
                // and its entry is stored without a host port.
                if (smppServerRow != null)
                {
                	SmppHostPort smppHostPort = new SmppHostPort(smppServerRow);
                    serverProp.setSmppHostPort(smppHostPort);

                    if (!smppHostPort.isDeleted())
                        modifiedButNotDeletedServers.addElement(serverID);

                    if (Debug.SSV.isEnabled())
                        Debug.SSV.println("Changed: SMPP Server id: " + serverID + " - " + smppHostPort);
                }
                else
                {
                    modifiedButNotDeletedServers.addElement(serverID);
                }
                // Every changed ID gets an entry here, including deleted servers, whose senders
                // and TLVs are not loaded.
                smppServers.put(serverID, serverProp);
            }

            if (modifiedButNotDeletedServers.size() > 0)
            {
                VArray smppSenders = SmppSenderTable.getInstance().getRows(modifiedButNotDeletedServers, null);

                HashMap senderMap = null;
                long serverId = 0;

                // Senders are grouped by runs of equal server ID. When the ID changes, the
                // finished map and its newest update time are attached to the previous server and
                // a new map starts. For example, rows for servers 7, 7, 9 give one two-entry map
                // for 7 and, after the loop, one map for 9.
                for (int index = 0; index < smppSenders.size(); index++)
                {
                    SmppSenderRow smppSenderRow = (SmppSenderRow) smppSenders.elementAt(index);

                    if (serverId != smppSenderRow.getSmppServerID())
                    {
                        // serverId starts at 0 and senderMap at null, so the first row only opens
                        // a group and attaches nothing.
                        if (senderMap != null && serverId > 0)
                        {
                            SmppServerProp serverProp = (SmppServerProp) smppServers.get(new Long(serverId));
                            serverProp.setSmppSender(senderMap);
                            serverProp.setSenderLastUpdateTime(senderLastUpdatedAt);
                        }

                        serverId = smppSenderRow.getSmppServerID();
                        senderMap = new HashMap();
                        senderLastUpdatedAt = null;
                    }

                    if (senderLastUpdatedAt == null || smppSenderRow.getUpdateDate().after(senderLastUpdatedAt))
                    {
                        senderLastUpdatedAt = smppSenderRow.getUpdateDate();
                    }

                    // Deleted senders stay in the map as keys with a null value, and a later row
                    // with the same sender ID overwrites an earlier one.
                    senderMap.put(new Long(smppSenderRow.getID()), smppSenderRow.isDeleted() ? null : smppSenderRow);
                }

                // The last run is never closed inside the loop, so it is attached here.
                if (senderMap != null && senderMap.size() > 0)
                {
                    SmppServerProp serverProp = (SmppServerProp) smppServers.get(new Long(serverId));
                    serverProp.setSmppSender(senderMap);
                    serverProp.setSenderLastUpdateTime(senderLastUpdatedAt);
                }
                // TLV lists come back already grouped by server ID, each with its own last update
                // time, and are copied onto the matching entry.
                HashMap smppServerTLVs = SmppServerTLVTable.getInstance().getServerTLVRows(modifiedButNotDeletedServers, null);
                Set set = smppServerTLVs.keySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext())
                {
                    Long serverObj = (Long) iterator.next();
                    SmppServerTLVTable.TLVList tlvList = (SmppServerTLVTable.TLVList) smppServerTLVs.get(serverObj);
                    SmppServerProp serverProp = (SmppServerProp) smppServers.get(serverObj);
                    serverProp.setSmppServerTLV(tlvList.getTLVList());
                    serverProp.setTLVLastUpdateTime(tlvList.getLastUpdatedTime());
                }
            }
        }
    }

    public HashMap getSmppServers()
    {
        return smppServers;
    }

    public DataRowArray getSmppTLVs()
    {
        return smppTLVs;
    }

    public boolean isNewDataFetched()
    {
        return this.foundNewData;
    }
}
