/*
 * Data access for the SMPP_SERVER_TLV table, which links SMPP servers to TLV definitions and holds
 * each link's value and status. The simple lookups build a DataSelect and hand it to the inherited
 * row methods. getServerTLVRows instead runs a join with SMPP_TLV_MASTER and groups the results
 * per server into TLVList objects that also carry the newest update time of each group. Status
 * 9999 marks a removed link: getRow does not match it, and getServerTLVRows keeps its TLV id
 * mapped to null instead of to a TLV object.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.server.composer.SmppTLVObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

public class SmppServerTLVTable extends NormalDataTable
{
	/**
	 * Shared instance, created on the first getInstance call under instanceLock.
	 */
	private static SmppServerTLVTable table = null;
	private static Object instanceLock = new Object();
    // ---------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------
    public SmppServerTLVTable()
	{
		super("SMPP_SERVER_TLV");
	}
    // ---------------------------------------------------------------------
    // getInstance
    // ---------------------------------------------------------------------
    public static SmppServerTLVTable getInstance()
	{
		// The lock makes concurrent first callers create one instance between them.
		synchronized (instanceLock)
		{
			if (table == null)
			{
				table = new SmppServerTLVTable();
			}
		}
		return table;
	}

    // ---------------------------------------------------------------------
    // getRows for server
    // ---------------------------------------------------------------------
    public VArray getRows(SmppServerRow smppServer)
    {
	// Rows for one server, ordered by tlv_id.
	DataSelect ds = new DataSelect("SMPPSERVER_ID = ?");
	ds.addParam(smppServer.getID());
	ds.setOrder("tlv_id");
	return(getRows(ds));
    }

	//	---------------------------------------------------------------------
	// getRow
	//	---------------------------------------------------------------------
	public SmppServerTLVRow getRow(SmppServer smppServer, SmppTLVRow tlvRow )
	{

			// Status 9999 rows are excluded, so a removed link is not matched.
			String where =  "SMPPSERVER_ID = ? and TLV_ID = ?";

		where += " and STATUS_CODE != 9999";
		DataSelect ds = new DataSelect(where);
		ds.addParam(smppServer.getID());
		ds.addParam(tlvRow.getID());

		return (SmppServerTLVRow) getRow(ds);
	}

    // ---------------------------------------------------------------------
    // createRow for server
    // ---------------------------------------------------------------------
    public SmppServerTLVRow createRow(SmppServerRow smppServer, SmppTLVRow tlvRow)
	{
		// Only the two key columns are filled here; the value and status keep whatever createRow
		// gave them.
		SmppServerTLVRow row = (SmppServerTLVRow) createRow();
		row.setSmppServerID(smppServer.getID());
		row.setTLVID(tlvRow.getID());
		return row;
    }

		public boolean exists(SmppTLVRow smppTLVRow)
	{
		// Matches on TLV_ID alone across every server, so this is true when any server uses the
		// TLV; SmppTLVRow.canDelete depends on this.
		DataSelect ds = new DataSelect("TLV_ID= ?");
		ds.addParam(smppTLVRow.getID());

		return (exists(ds));
	}



    // ---------------------------------------------------------------------
    // getServerTLVRows
    // ---------------------------------------------------------------------
    public HashMap getServerTLVRows(VArray smppServerIds, Date updatedAfter) 
	{
		// The inner join adds each TLV's type and length bounds from SMPP_TLV_MASTER; a link whose
		// TLV id has no master row is not returned.
		String sql = "select SMPP_SERVER_TLV.SMPPSERVER_ID, SMPP_SERVER_TLV.TLV_ID, SMPP_TLV_MASTER.TLV_TYPE," +
						"SMPP_TLV_MASTER.TLV_MIN_LEN,  SMPP_TLV_MASTER.TLV_MAX_LEN, SMPP_SERVER_TLV.TLV_VALUE, SMPP_SERVER_TLV.UPDATE_DATETIME, SMPP_SERVER_TLV.STATUS_CODE " + 
						" from SMPP_SERVER_TLV, SMPP_TLV_MASTER " +
						" where SMPP_SERVER_TLV.TLV_ID = SMPP_TLV_MASTER.TLV_ID and SMPP_SERVER_TLV.SMPPSERVER_ID in ( ";

		PreparedStatement pstmt = null;
		TransactionManager tm = null;
		ResultSet rs = null;
		Database db = null;
		Date latestUpdate = null;
		VArray params = new VArray();
		HashMap serverIdToTLVMap = new HashMap();

		try 
		{
			// One placeholder per server id, so three ids give "in ( ?,?,?)".
			for (int i = 0; i < smppServerIds.size(); i++)
			{
				if (i == 0) 
				{
					sql += "?";
				}
				else
				{
					sql += ",?";
				}
			}
			sql += ")";

			if (updatedAfter != null)
			{
				sql += " and SMPP_SERVER_TLV.UPDATE_DATETIME > ?";
			}

			// The ordering is required because the loop below starts a new group whenever the
			// server id changes; unsorted rows would split a server into several groups, and each
			// later group would replace the earlier one in the map.
			sql += " order by SMPP_SERVER_TLV.SMPPSERVER_ID";

			db = Database.getDB();
			tm = db.getTransactionManager();

			// Parameters are added in placeholder order, the server ids first and then
			// updatedAfter. Each id must be a Long, or the cast throws and the generic catch
			// leaves the map empty.
			for (int i = 0; i < smppServerIds.size(); i++) 
			{
				Long serverId = (Long) smppServerIds.elementAt(i);
				params.addElement(serverId);
			}

			if (updatedAfter != null)
			{
				params.addElement(updatedAfter);
			}
	
			pstmt = tm.prepareStatement(sql, params);
			rs = pstmt.executeQuery();
	
			// A serverId of 0 means no group has started; only positive ids are flushed inside the
			// loop.
			long serverId = 0;
			HashMap tlvMap = null;
	
			while (rs.next())
			{
				long smppServerId = rs.getLong(1);
				long id = rs.getLong(2);
				int type = rs.getInt(3);
				int tlv_min_len = rs.getInt(4);
				int tlv_max_len = rs.getInt(5);
				String value = rs.getString(6);
				java.util.Date updateTime = rs.getTimestamp(7);
				int status_code = rs.getInt(8);
	
				try
				{
					// When the server id changes, the finished group is stored with its newest
					// update time, and a new map and time start for the next server.
					if (serverId != smppServerId) 
					{
						if (tlvMap != null && serverId > 0)
						{
							TLVList tlvList = new TLVList(tlvMap, latestUpdate);
							serverIdToTLVMap.put(new Long(serverId), tlvList);
						}
	
						tlvMap = new HashMap();
						serverId = smppServerId;
						latestUpdate = null;
					}
	
					if ( status_code != 9999 )
					{
						// If SmppTLVObject throws IgnoreTLVException, the row is skipped: nothing
						// is put in the map and latestUpdate does not change for it.
						SmppTLVObject tlvObject = new SmppTLVObject(id, type, tlv_min_len, tlv_max_len, value);
						tlvMap.put(new Long(id), tlvObject);
					}
					else
					{
						// A removed link keeps its TLV id as a key, mapped to null.
						tlvMap.put(new Long(id), null);
					}
	
					// Keeps the latest UPDATE_DATETIME in the group; for times of 10:00, 10:05 and
					// 10:02, latestUpdate ends at 10:05.
					if (latestUpdate == null || updateTime.after(latestUpdate))
					{
						latestUpdate = updateTime;
					}
				}
				catch(SmppTLVObject.IgnoreTLVException ignore)
				{
				}
			}
			// Stores the last group, which no id change flushes; unlike inside the loop, an empty
			// group is left out here.
			if (tlvMap != null && tlvMap.size() > 0) 
			{
				TLVList tlvList = new TLVList(tlvMap, latestUpdate);
				serverIdToTLVMap.put(new Long(serverId), tlvList);
			}
		}
		catch (java.sql.SQLException e) 
		{
			// After an SQL error the method still returns the map, holding the groups stored
			// before the failure.
			tm.handleException(e);
			tm.releaseStatement(pstmt);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			// Closes the result set and returns the statement and transaction on every path.
			Database.close(rs);
			tm.yieldStatement(pstmt);
			tm.close();
		}
		return serverIdToTLVMap;
	}

	/**
	 * One server's group: a map from TLV id (Long) to SmppTLVObject, or to null for status 9999,
	 * together with the newest update time among the rows it accepted.
	 */
	public class TLVList
	{
		HashMap tlvList = null;
		Date lastUpdatedAt = null;

		public TLVList(HashMap tlvList, Date lastUpdatedAt)
		{
			this.tlvList = tlvList;
			this.lastUpdatedAt = lastUpdatedAt;
		}

		public HashMap getTLVList()
		{
			return tlvList;
		}

		public Date getLastUpdatedTime()
		{
			return lastUpdatedAt;
		}

	}

}
