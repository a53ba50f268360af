/*
 * Weekly customer stats, which buckets each entry date with CRMTime.truncToWeek and hands
 * CUST_WEEK_STATS and the Stat_Week key column to DBCustDateStats.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.TransactionManager;

import java.util.Date;

class DBCustWeekStats extends DBCustDateStats {

	DBCustWeekStats(TransactionManager tm, int logType) {
		super(tm, logType, "CUST_WEEK_STATS", "Stat_Week");
	}

	@Override
	Date getKey(Date entryDate) {
		return CRMTime.truncToWeek(entryDate);
	}

}
