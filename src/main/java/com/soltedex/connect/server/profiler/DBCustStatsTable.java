/*
 * Buffers per-customer statistic increments in memory and writes them to one customer stats table
 * in batches when flush runs. update files each customer under a CustStatsPermutation and merges
 * it with any pending permutation that has the same customer and key. flush walks each distinct
 * pending permutation and asks the table which of its customers already have a row. It updates
 * those rows by overwriting date columns and adding to counter columns, and inserts the remaining
 * customers by selecting them from CUSTOMER_MASTER. setDataColumns must run before flush, because
 * the insert and update statements both build their column lists from it.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongDictionary;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

abstract class DBCustStatsTable extends DBProfilerTable {
	private TransactionManager tm = null;
	private String tableName;
	private String keyColumn;
	private String[] dataColumns;

	/**
	 * Holds the pending increments until the next flush. Both update and flush synchronize on this
	 * table, so no increment can arrive while flush is iterating over the cache or clearing it.
	 */
	private CustStatsCache statsCache = new CustStatsCache();

	/**
	 * Passed as the limit to packElements, which produces the comma-separated id chunks that each
	 * statement places in its IN clause.
	 */
	private static final int maxElementsInList = 253;

	DBCustStatsTable(TransactionManager tm, String tableName, String keyColumn) {
		this.tm = tm;
		this.tableName = tableName;
		this.keyColumn = keyColumn;
	}

	@Override
	protected void setDataColumns(String[] dataColumns) {
		this.dataColumns = dataColumns;
	}

	/**
	 * Only touches the in-memory cache; nothing reaches the database until flush.
	 */
	final synchronized void update(long customerId, CustStatsPermutation perm) {
		statsCache.update(customerId, perm);
	}

	@Override
	synchronized void flush() throws SQLException {
		long msStart = CRMTime.getCurrentMillis();
		// Walks the distinct permutations. statsCache.size() also counts permutations, not
		// customers, so the "entries" in the log and in the dump are permutation counts.
		Enumeration ePerms = statsCache.getPermutations();
		while (ePerms.hasMoreElements()) {
			flushEntry((CustStatsPermutation) ePerms.nextElement());
		}
		long msFlushingTime = CRMTime.getCurrentMillis() - msStart;
		Debug.PR.println("Flushed " + statsCache.size() + " entries: "
				+ Util.getShortName(this)
				+ ": total flushing time=" + msFlushingTime + " millisecs.");
		getProfilerTableTypeDump().setFlushingTime(msFlushingTime);
		// The size is read before clear on the next line; in the other order it would always
		// report zero.
		getProfilerTableTypeDump().setFlushedEntries(statsCache.size());
		// This line is reached only if every flushEntry succeeded. An SQLException skips it and
		// leaves the pending entries in the cache.
		statsCache.clear();
	}

	private void flushEntry(CustStatsPermutation perm) throws SQLException {
		LongDictionary customerIds = statsCache.getCustomerList(perm);
		// The list can be empty because removeCustomer leaves a permutation's emptied list in
		// place when its only customer is merged into another permutation.
		if (customerIds.isEmpty()) {
			return;
		}

		int cTotal = customerIds.size();

		/*
		 * Update customers which already exist
		 */
		LongDictionary customerIdsUpdate = fetchCustomersToUpdate( perm,  customerIds);
		int cUpdated = customerIdsUpdate.size();
		if (cUpdated > 0 ) {
			updateCustomers(perm, customerIdsUpdate);
			// Removes the found ids from the cache's own list in place, so the list that remains
			// is exactly the customers still to insert. The assert checks that every fetched id
			// was in the list.
			int removed = customerIds.subtract(customerIdsUpdate);
			Debug.kcassert(removed == customerIdsUpdate.size());
		}

		/*
		 * Insert the remaining customers, which have no row yet
		 */
		int cInserted = customerIds.size();
		if (cInserted > 0) {
			insertCustomers(perm, customerIds);
		}

		// For example, with 10 pending customers of which 4 already have rows: 4 are updated and 6
		// inserted, and 10 == 4 + 6.
		Debug.kcassert(cTotal == cUpdated + cInserted);
		Debug.PRV.println("flushEntry: updated=" + cUpdated + "; inserted=" + cInserted + " { " + perm.toString() + " }");
	}

	/**
	 * Fetch a list of customers which already exist for this permutation.
	 * These will need to be updated for this permutation.
	 * @throws SQLException
	 */
	private LongDictionary fetchCustomersToUpdate(CustStatsPermutation perm, LongDictionary customerIds) throws SQLException {
		// With a key, rows are limited to that key, bound as parameter 1. Without one, the WHERE
		// clause starts directly with the CUSTOMER_ID test.
		String keyFrag = perm.getKey() == null
			? ""
			: keyColumn + " = ?  and ";
		String baseQuery = "select CUSTOMER_ID " +
			"  from " + tableName.toUpperCase() + " where " + keyFrag;

		VArray custIdLists = customerIds.packElements(",", maxElementsInList);
		LongDictionary customersToUpdate = new LongDictionary();
		for (int i = 0; i < custIdLists.size(); i++) {
			String custIdList = (String) custIdLists.elementAt(i);
			// A blank chunk ends the loop early.
			if (custIdList.trim().length() < 1) break; //no more ids

			String query = baseQuery +
				" CUSTOMER_ID in (" + custIdList + ")";
			Debug.DBV.println("fetchCustomersToUpdate: query:\n" + query);
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = tm.prepareStatement(query);
				if (perm.getKey() != null) {
					Database.setPSValue(stmt, 1, perm.getKey());
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					// Collects every id returned across all chunks; the result may be smaller than
					// the input list but never contains an id outside it.
					customersToUpdate.put(rs.getLong(1));
				}
			} finally {
				Database.close(rs);
				tm.releaseStatement(stmt);
			}
		}
		return customersToUpdate;
	}

	/**
	 * Insert a list of customers which don't exist for this permutation.
	 * @throws SQLException
	 */
	private void insertCustomers(CustStatsPermutation perm, LongDictionary customerIds) throws SQLException {
		// Each entry starts with ", " so the list can follow UPDATE_DATETIME directly. The key
		// column comes last, so perm.getValueList() in the select must yield values in this same
		// order.
		String dataColumnString = "";
		for (int i = 0; i < dataColumns.length; i++) {
			dataColumnString += ", " + dataColumns[i];
		}

		if (perm.getKey() != null) {
			dataColumnString += ", " + keyColumn;
		}

		String baseQuery = "insert into " + tableName.toUpperCase() + " (" +
			" CUSTOMER_ID, UPDATE_DATETIME " + dataColumnString + ")" +
			" select CUSTOMER_ID, " + Database.SYSDATE + " " + perm.getValueList() +
			" from CUSTOMER_MASTER ";
		VArray custIdLists = customerIds.packElements(",", maxElementsInList);
		int rowsInserted = 0;
		for (int i = 0; i < custIdLists.size(); i++) {
			String custIdList = (String) custIdLists.elementAt(i);
			if (custIdList.trim().length() < 1) break; //no more ids

			String query = baseQuery +
				" where CUSTOMER_ID in (" + custIdList + ")";
			Debug.DBV.println("insertCustomers: query:\n" + query);
			PreparedStatement stmt = null;
			try {
				stmt = tm.prepareStatement(query);
				rowsInserted += stmt.executeUpdate();
			} finally {
				tm.releaseStatement(stmt);
			}
		}
		Debug.assertSkip(rowsInserted == customerIds.size(),
				"rowsInserted (" + rowsInserted + ") not equal insert list ("
					+ customerIds.size() +")");
	}

	private void updateCustomers(CustStatsPermutation perm, LongDictionary customerIds) throws SQLException {
		String dataColumnString = "";
		for (int i = 0; i < dataColumns.length; i++) {
			dataColumnString += ", ";

			String columnName = dataColumns[i];
			// The suffix test ignores case. A column such as Last_Open_Date takes the bound value,
			// while a counter becomes NVL(col, 0) + ?. For example, a NULL counter given an
			// increment of 3 ends up as 3.
			if (columnName.toLowerCase().endsWith("_date")) {
				// date columns are overwritten, counters are incremented
				dataColumnString += columnName + " = ? ";
			}
			else {
				dataColumnString += columnName + " = " + Database.getSQLFunction().getNVL(columnName, "0") + " + ? ";
			}
		}
		String keyFrag = perm.getKey() == null
			? ""
			: keyColumn + " = ?  and ";

		String baseQuery = "update " + tableName.toUpperCase() + " " +
			"  set UPDATE_DATETIME = ? " + dataColumnString +
			" where " + keyFrag ;
		VArray custIdLists = customerIds.packElements(",", maxElementsInList);
		int rowsUpdated = 0;
		for (int i = 0; i < custIdLists.size(); i++) {
			String custIdList = (String) custIdLists.elementAt(i);
			if (custIdList.trim().length() < 1) break; //no more ids

			String query = baseQuery +
				" CUSTOMER_ID in (" + custIdList + ")";
			Debug.DBV.println("updateCustomers: query:\n" + query);
			PreparedStatement stmt = null;
			try {
				stmt = tm.prepareStatement(query);
				stmt.setTimestamp(1, Database.getTimestamp());
				// Parameter 1 is the update timestamp. The data columns' placeholders follow from
				// index 2 in column order, and the key placeholder, when present, comes after them
				// in the WHERE clause.
				perm.setValues(2, stmt);
				rowsUpdated += stmt.executeUpdate();
			} finally {
				tm.releaseStatement(stmt);
			}
		}
		// Each listed id was found by fetchCustomersToUpdate, so one row per id is expected.
		Debug.kcassert(rowsUpdated == customerIds.size());
	}

	/**
	 * Two indexes kept in step: a customer-and-key string mapped to its pending permutation, and
	 * each permutation mapped to the set of customer ids waiting under it.
	 */
	class CustStatsCache extends CRMObject {
		private Hashtable htabCustToPerm;
		private Hashtable htabPermToCustIDs;

		CustStatsCache() {
			clear();
		}

		/**
		 * Replaces both tables with fresh ones instead of emptying them.
		 */
		void clear() {
			htabCustToPerm = new Hashtable(101);
			htabPermToCustIDs = new Hashtable(101);
		}

		synchronized void update(long customerId, CustStatsPermutation perm) {
			// The lookup key uses only the customer id and perm.getKey(). A new permutation with
			// the same key therefore finds the customer's pending one even when its values differ.
			CustStatsPermutation oldPerm = (CustStatsPermutation)
					htabCustToPerm.get(getCustPermKey(customerId, perm));
			if (oldPerm != null) {
				// merge the pending values into the new permutation
				removeCustomer(oldPerm, customerId);
				// For example, if customer 42 is pending under P with key k and Q arrives with key
				// k, 42 leaves P's list and is filed under P + Q.
				perm = CustStatsPermutation.add(oldPerm, perm);
			}
			addCustomer(perm, customerId);
		}

		private void addCustomer(CustStatsPermutation perm, long customerId) {
			LongDictionary custList = (LongDictionary) htabPermToCustIDs.get(perm);
			if (custList == null) {
				custList = new LongDictionary();
				htabPermToCustIDs.put(perm, custList);
			}
			custList.put(customerId);
			htabCustToPerm.put(getCustPermKey(customerId, perm), perm);
		}

		private void removeCustomer(CustStatsPermutation perm, long customerId) {
			htabCustToPerm.remove(getCustPermKey(customerId, perm));
			LongDictionary custList = (LongDictionary) htabPermToCustIDs.get(perm);
			if (custList != null) {
				custList.remove(customerId);
			}
		}

		Enumeration getPermutations() {
			return htabPermToCustIDs.keys();
		}

		int size() {
			return htabPermToCustIDs.size();
		}

		LongDictionary getCustomerList(CustStatsPermutation perm) {
			return (LongDictionary) htabPermToCustIDs.get(perm);
		}

		/**
		 * Produces "42" for customer 42 without a key, and "42_" followed by the key otherwise.
		 */
		private String getCustPermKey(long customerId, CustStatsPermutation perm) {
			String key = "" + customerId;
			if (perm.getKey() != null) {
				key += "_" + perm.getKey();
			}
			return key;
		}
	}

}
