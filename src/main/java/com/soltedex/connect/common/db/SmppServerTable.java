/*
 * Data access for SMPP_SERVER_MASTER, the company-scoped table of SMPP servers, offered as a
 * lazily created shared instance. Most queries build a DataSelect and pass it to inherited row
 * methods. The recent and active listings leave out ids below getMinNormalId (2) and treat status
 * 1 as active. getSmppServerSenderMap and getSmppRecentRows run raw SQL joins through a
 * TransactionManager obtained from Database, and each closes its result set, statement and
 * transaction in finally.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.NameIDCouple;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SmppServerTable extends CompanyDataTable {

	/**
	 * Created on the first getInstance call, guarded by instanceLock.
	 */
	private static SmppServerTable table = null;

	private static Object instanceLock = new Object();

	// ---------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------

	public SmppServerTable() {
		super("SMPP_SERVER_MASTER");
	}

	// ---------------------------------------------------------------------
	// getInstance
	// ---------------------------------------------------------------------

	public static SmppServerTable getInstance() {
		synchronized (instanceLock) {
			if (table == null) {
				table = new SmppServerTable();
			}
		}
		return table;
	}

	// ---------------------------------------------------------------------
	// getRecent
	// ---------------------------------------------------------------------

	public DataRowArray getRecent(java.util.Date since) {
		// Only ids from getMinNormalId upward are returned, so ids 0 and 1 are left out.
		String where = getNormalPKColumnName() + " >= ?";
		if (since != null) {
			where += "and UPDATE_DATETIME > ?";
		}

		where += " and (STATUS_CODE = 1";

		where += " or PREV_STATUS_CODE = 1)";
		// Returns rows where either STATUS_CODE or PREV_STATUS_CODE is 1.
		DataSelect ds = new DataSelect(where);
		// Parameters follow placeholder order: the minimum id first, then since when it is given.
		ds.addParam(new Long(getMinNormalId()));
		if (since != null) {
			ds.addParam(since);
		}
		ds.setOrder("SMPPSERVER_ID");
		return getAllRows(ds);
	}

	// ---------------------------------------------------------------------
	// getCurrentOrPrevActiveRows
	// ---------------------------------------------------------------------
	public DataRowArray getCurrentOrPrevActiveRows() {
		DataSelect ds = new DataSelect();
		String where = getNormalPKColumnName() + " >= ?";
		where += " and (STATUS_CODE = 1";
		where += " or PREV_STATUS_CODE = 1)";
		ds.setWhere(where);
		ds.addParam(new Long(getMinNormalId()));
		// Orders by NAME only when the table has that column; otherwise the database chooses the
		// order.
		if (hasColumn("NAME"))
			ds.setOrder("NAME");
		return getAllRows(ds);
	}

	// ---------------------------------------------------------------------
	// getMinNormalId
	// ---------------------------------------------------------------------

	public long getMinNormalId() {
		// Fixed lower bound for ordinary server ids; getSmppRecentRows binds the same 2 as a
		// literal.
		return 2L;
	}

	// ---------------------------------------------------------------------
	// getActiveCount
	// ---------------------------------------------------------------------
	public long getActiveCount() {
		// Counts only STATUS_CODE 1, unlike the listings above, which also accept PREV_STATUS_CODE
		// 1.
		String where = "STATUS_CODE = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(new Integer(1));
		return getCount(ds);
	}

	public MasterDataRow getRowEvenIfDeleted(long id) {
		// An id of 0 returns null without querying.
		if (id == 0) {
			return null;
		}
		DataSelect ds = new DataSelect(getNormalPKColumnName() + " = ? ");
		ds.addParam(new Long(id));
		// Turning off the deleted-row filter lets a deleted server still be found by its id.
		ds.setExcludeDeletedRows(false);
		return (MasterDataRow) getRow(ds);
	}

	public MasterDataRow getRow(long id, java.util.Date updatedAfter) {
		if (id == 0) {
			return null;
		}
		// With updatedAfter, the row is returned only if it changed after that time; otherwise
		// this is the same lookup as getRowEvenIfDeleted.
		String where = getNormalPKColumnName() + " = ? ";
		if (updatedAfter != null) {
			where += " and UPDATE_DATETIME > ?";
		}
		DataSelect ds = new DataSelect(where);
		ds.addParam(new Long(id));
		if (updatedAfter != null) {
			ds.addParam(updatedAfter);
		}

		ds.setExcludeDeletedRows(false);
		return (MasterDataRow) getRow(ds);
	}

	// server (name, id) ~ list of senders (address, id)
	// ---------------------------------------------------------------------
	public Hashtable getSmppServerSenderMap(UserRow userRow) {
		// Joins active servers of the user's company with their senders whose status is not 9999.
		// Rows come sorted by server name and then sender address, and the loop below groups
		// consecutive rows that share a server id.
		String sql = "select SERVER.SMPPSERVER_ID, SERVER.NAME, SERVER.FLAGS, SENDER.SMPP_SENDER_ID, SENDER.SENDER_ADDRESS "
				+ "from  SMPP_SERVER_MASTER SERVER, SMPP_SENDER_MASTER SENDER "
				+ "where SERVER.SMPPSERVER_ID = SENDER.SMPPSERVER_ID AND SERVER.STATUS_CODE = 1 "
				+ "and SENDER.STATUS_CODE != 9999 and SERVER.COMPANY_ID = " + userRow.getCompanyID()
				+ " order by SERVER.NAME, SENDER.SENDER_ADDRESS ASC";

		PreparedStatement pstmt = null;
		TransactionManager tm = null;
		ResultSet rs = null;
		Database db = null;
		Hashtable smppServerSenderMap = new Hashtable();

		try {
			db = Database.getDB();
			tm = db.getTransactionManager();
			pstmt = tm.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// -1 means no server has been seen yet.
			long prevSmppServerID = -1;
			VArray senderList = null;
			NameIDCouple server = null;
			boolean defaultSmppPresent = false;

			while (rs.next()) {
				Long smppServerID = new Long(rs.getInt(1));
				String smppServerName = rs.getString(2);

				String flags = rs.getString(3);
				// FLAGS is read character by character, and position 1 equal to 'Y' or 'y' on any
				// returned row sets defaultSmppPresent; for example "NY" sets it, while "N" or
				// null does not.
				if (flags != null) {
					if (1 < flags.length()) { // 0 is of no interest now

						if (Character.toUpperCase(flags.charAt(1)) == 'Y') { // 1 : DEFAULT_SMPP
							defaultSmppPresent = true;
						}
					}
				}

				Long smppSenderID = new Long(rs.getInt(4));
				String smppSenderName = rs.getString(5);

				// When the server id changes, the previous server and its sender list are stored,
				// and a new pair starts.
				if (smppServerID.longValue() != prevSmppServerID) { // a new server starts
					if (server != null && senderList != null) { // push the previous
																// server ~
																// senderlist
																// mapping
						smppServerSenderMap.put(server, senderList);
					}
					server = new NameIDCouple(smppServerName, smppServerID.longValue());
					senderList = new VArray();
					prevSmppServerID = smppServerID.longValue();
				}

				senderList.addElement(new NameIDCouple(smppSenderName, smppSenderID.longValue()));
			}
			// Stores the last server, which no id change flushes.
			if (server != null && senderList != null)
				smppServerSenderMap.put(server, senderList); // push the last
																// server ~
																// senderlist
																// mapping

			if (defaultSmppPresent) {
				// If any server has the default flag, a "Default" entry with id 1 and an empty
				// sender list is added.
				smppServerSenderMap.put(new NameIDCouple("Default", 1), new VArray());
			}

		} catch (java.sql.SQLException e) {
			// After an SQL error, the map holds the servers stored before the failure.
			tm.handleException(e);
			tm.releaseStatement(pstmt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Database.close(rs);
			tm.yieldStatement(pstmt);
			tm.close();
		}
		return smppServerSenderMap;
	}

	// ---------------------------------------------------------------------
	public VArray getSmppServerMsgModes(long smppServerID) {
		VArray nameIdCouple = new VArray();

		SmppServerRow row = (SmppServerRow) getRow(smppServerID);
		String modes = row.getMsgModes();
		// The default server, or an empty MsgModes, yields a single entry for the SMSC default
		// mode. Otherwise MsgModes is a ';'-separated list of numeric mode ids: "1;3" gives modes
		// 1 and 3, named by SmppServerRow.getMsgModeName. A token that is not a number throws
		// NumberFormatException out of this method.
		if (row.getID() == SmppServerRow.DEFAULT || modes == null || modes.length() == 0) {
			nameIdCouple.addElement(new NameIDCouple(SmppServerRow.MODE_SMSC_DEFAULT_NAME, SmppServerRow.MODE_SMSC_DEFAULT));
		} else {
			StringTokenizer st = new StringTokenizer(modes, ";");
			while (st.hasMoreTokens()) {
				int id = Integer.parseInt(st.nextToken());
				nameIdCouple.addElement(new NameIDCouple(SmppServerRow.getMsgModeName(id), id));
			}
		}
		return nameIdCouple;
	}

	public VArray getSmppRecentRows(java.util.Date since) {
		String sql = "";

		PreparedStatement pstmt = null;
		TransactionManager tm = null;
		ResultSet rs = null;
		Database db = null;

		// database type 1 uses the (+) outer join syntax
		sql = "select distinct(SERVER.SMPPSERVER_ID) "
				+ "from SMPP_SENDER_MASTER SENDER, SMPP_SERVER_MASTER SERVER "
				+ (Database.getType() == Database.ORACLE ? ", SMPP_SERVER_TLV TLV"
						: "left outer join SMPP_SERVER_TLV TLV on " + "TLV.SMPPSERVER_ID = SERVER.SMPPSERVER_ID")
				+ " where SERVER." + getNormalPKColumnName() + " >= ?";

		// With since, a server counts as recent if the server, any of its senders or any of its
		// TLV links changed after that time; the same date is bound to all three placeholders.
		if (since != null)
			sql += " and (SERVER.UPDATE_DATETIME > ? or SENDER.UPDATE_DATETIME > ? or TLV.UPDATE_DATETIME > ?)";
		// The sender join is an inner join, so a server with no sender row is never returned.
		sql += " " + "and (SERVER.STATUS_CODE = 1 or SERVER.PREV_STATUS_CODE = 1 ) "
				+ "and SENDER.SMPPSERVER_ID = SERVER.SMPPSERVER_ID";

		if (Database.getType() == Database.ORACLE)
			sql += " and TLV.SMPPSERVER_ID(+) = SERVER.SMPPSERVER_ID";

		VArray smppServerIDs = new VArray();

		try {

			VArray params = new VArray();
			// Bound in the same order as the placeholders: the minimum id (the same 2 as
			// getMinNormalId), then since three times.
			params.addElement(new Long(2L));
			if (since != null) {
				params.addElement(since);
				params.addElement(since);
				params.addElement(since);
			}

			db = Database.getDB();
			tm = db.getTransactionManager();
			pstmt = tm.prepareStatement(sql, params);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// distinct lists each server once however many senders or TLVs match, and each id
				// is stored as a Long, the type getServerTLVRows casts to.
				Long smppServerID = new Long(rs.getInt(1));
				smppServerIDs.addElement(smppServerID);
			}

		} catch (java.sql.SQLException e) {
			tm.handleException(e);
			tm.releaseStatement(pstmt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Database.close(rs);
			tm.yieldStatement(pstmt);
			tm.close();
		}

		return smppServerIDs;
	}

	/**
	 * Returns all SMPP server rows, including deleted ones, not just the
	 * active ones.
	 */
	public VArray getSmppServerRows() {
		DataSelect ds = new DataSelect();
		ds.setExcludeDeletedRows(false);
		return getRows(ds);
	}

}
