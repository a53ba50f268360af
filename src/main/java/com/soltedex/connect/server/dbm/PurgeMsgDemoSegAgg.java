package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHMsgDemoSegAggRow;
import com.soltedex.connect.common.db.PHMsgDemoSegAggTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainDemoAggStats;

import java.util.Date;

/**
 * Purges MSG_DEMO_SEG_AGG rows whose UPDATE_DATETIME is at or before the retention cutoff. It runs
 * at most once per new day.
 */
public class PurgeMsgDemoSegAgg extends PurgeModule
{
			public long process(PurgeScheduleRow psr)
			{
				// if transactions are allowed and we're at the right time of the day,
				if (!PurgeManager.canPurge())
					return 0;

				// ...and it's a new day...
				if (PurgeManager.newDay(today))
				{
					// Refreshed before purging, so newDay() compares against this run's time and
					// the log row is keyed to today.
					setDates();

					// ...purge msg_demo_seg_agg table according to parameters set
					return purgeAggregates();
				}
				return 0;
			}

			public int start()
			{
				// reduce the "running" status of current purge rows to pending; they will be picked up by "process()"
				VArray vphmdsa = PHMsgDemoSegAggTable.getInstance().getInProcessRows();
				for(int i = 0; i < vphmdsa.size(); i++)
				{
					PHMsgDemoSegAggRow phmdsa = (PHMsgDemoSegAggRow) vphmdsa.elementAt(i);
					phmdsa.setStatus(PHRow.NEW);
					phmdsa.update();
				}
				return vphmdsa.size();
			}

			// instance fields
			private long today = 0;
			private Date todayDate = null;

			// purge msg_demo_seg_agg entries older than the retention period
			private long purgeAggregates()
			{
				// One log row per day. A status other than 10 means the row is already running or
				// done, so the purge is not repeated.
				PHMsgDemoSegAggRow phmdsa = PHMsgDemoSegAggTable.getInstance().getRow(todayDate);
				if (phmdsa == null)
				{
					phmdsa = PHMsgDemoSegAggTable.getInstance().createRow(todayDate);
					phmdsa.update();
				}
				// only pending purges are run
				if (phmdsa.getStatus() != PHRow.NEW)
					return 0;
				Debug.DBMVV.println("Send to Misc. purge handler: Purge MsgDemoSegAgg.");
				// The retention period in milliseconds is the time from the retention date to now.
				// It is subtracted from the current time to get the cutoff.
				long retain = CRMTime.getRealElapsed(CRMTime.getCurrentDate(), getRetentionDate());
				handle(phmdsa, retain);
				return rows;
			}

			private void handle(PHMsgDemoSegAggRow phmdsa, long retentionMillis)
			{
				reset();

				long cutoffTime = CRMTime.getCurrentMillis() - retentionMillis;
				Date cutoffDate = new Date(cutoffTime);

				jobString = "msgdemosegagg" + " before " + CRMTime.getDateString(cutoffDate);
				log       = phmdsa;
				// columns identifying each row to delete
				query     = "select MESSAGE_ID, SEGMENT_ID, INSTANCE_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE " +
						"from MSG_DEMO_SEG_AGG " +
						"where UPDATE_DATETIME  <= ?" ;

				qArgs = new VArray();
				qArgs.addElement(cutoffDate);

				// All five selected columns are bound in order to this single delete. Because it
				// is also the last statement, binding starts at "keys", which reset() leaves at 0.
				vDML.addElement("delete from MSG_DEMO_SEG_AGG where MESSAGE_ID = ? and SEGMENT_ID = ? "+
						"and INSTANCE_ID = ? and ATTRIBUTE_ID = ? and ATTRIBUTE_VALUE = ?");

				dArgs.addElement(new String("MESSAGE_ID"));
				dArgs.addElement(new String("SEGMENT_ID"));
				dArgs.addElement(new String("INSTANCE_ID"));
				dArgs.addElement(new String("ATTRIBUTE_ID"));
				dArgs.addElement(new String("ATTRIBUTE_VALUE"));

				performPurge();
			}

			private void setDates()
			{
				today = CRMTime.getCurrentMillis();
				todayDate = new Date(today);
			}

			private Date getRetentionDate()
			{
				return PurgeManager.getRetentionDate(RetainDemoAggStats.getInstance().getInt());
			}

}
