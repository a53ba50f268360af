package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHMsgSegLinkDemoAggRow;
import com.soltedex.connect.common.db.PHMsgSegLinkDemoAggTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainDemoAggStats;

import java.util.Date;

/**
 * Purges MSG_SEG_LINK_DEMO_AGG rows whose UPDATE_DATETIME is at or before the cutoff. It uses the
 * same retention setting as the demo segment aggregate purge.
 */
public class PurgeMsgSegLinkDemoAgg extends PurgeModule
{
			 public long process(PurgeScheduleRow psr)
			 {
				 // if transactions are allowed and we're at the right time of the day,
				 if (!PurgeManager.canPurge())
					 return 0;

				 // ...and it's a new day...
				 if (PurgeManager.newDay(today))
				 {
					 // Updates today first, so a second call on the same day makes newDay() false.
					 setDates();

					 // ...purge msg_seg_link_demo_agg table according to parameters set
					 return purgeAggregates();
				 }
				 return 0;
			 }

			 public int start()
			 {
				 // reduce the "running" status of all purge rows to pending; they will be picked up by "process()"
				 VArray vphmslda = PHMsgSegLinkDemoAggTable.getInstance().getInProcessRows();
				 for (int i=0; i<vphmslda.size(); i++)
				 {
					 PHMsgSegLinkDemoAggRow phmslda = (PHMsgSegLinkDemoAggRow)vphmslda.elementAt(i);
					 phmslda.setStatus(PHRow.NEW);
					 phmslda.update();
				 }
				 return vphmslda.size();
			 }

			 // instance fields
			 private long today = 0;
			 private Date todayDate = null;

			 private long purgeAggregates()
			 {
				 // Finds or creates today's log row. A row that is not pending (10) is left alone
				 // and 0 is returned.
				 PHMsgSegLinkDemoAggRow phmslda = PHMsgSegLinkDemoAggTable.getInstance().getRow(todayDate);
				 if (phmslda == null)
				 {
					 phmslda = PHMsgSegLinkDemoAggTable.getInstance().createRow(todayDate);
					 phmslda.update();
				 }
				 // only pending purges are run
				 if (phmslda.getStatus() != PHRow.NEW)
					 return 0;

				 Debug.DBMVV.println("Send to Misc. purge handler: Purge MsgSegLinkDemoAgg.");
				 long retain = CRMTime.getRealElapsed(CRMTime.getCurrentDate(), getRetentionDate());
				 handle(phmslda, retain);

				 return rows;
			 }

			 private void handle(PHMsgSegLinkDemoAggRow phmslda, long retentionMillis)
			 {
				 reset();

				 // Example: with 30 days of retention, the cutoff is now minus 2,592,000,000 ms.
				 long cutoffTime = CRMTime.getCurrentMillis() - retentionMillis;
				 Date cutoffDate = new Date(cutoffTime);

				 jobString = "msgseglinkdemoagg" + " before " + CRMTime.getDateString(cutoffDate);
				 log       = phmslda;

				 // columns identifying each row to delete
				 query     = "select LINK_ID, MESSAGE_ID, SEGMENT_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, INSTANCE_ID " +
						 "from MSG_SEG_LINK_DEMO_AGG "  +
						 "where UPDATE_DATETIME <= ?";
				 qArgs = new VArray();
				 qArgs.addElement(cutoffDate);

				 // The placeholder order must match the dArgs order below, because dArgs element j
				 // binds to parameter j+1.
				 vDML.addElement("delete from MSG_SEG_LINK_DEMO_AGG " +
						 "where LINK_ID = ? and MESSAGE_ID = ? and " +
						 "SEGMENT_ID = ? and ATTRIBUTE_ID = ? and " +
						 "ATTRIBUTE_VALUE = ? and INSTANCE_ID = ?");

				 // Keys for the above DML, found within the returned result set
				 dArgs.addElement(new String("LINK_ID"));
				 dArgs.addElement(new String("MESSAGE_ID"));
				 dArgs.addElement(new String("SEGMENT_ID"));
				 dArgs.addElement(new String("ATTRIBUTE_ID"));
				 dArgs.addElement(new String("ATTRIBUTE_VALUE"));
				 dArgs.addElement(new String("INSTANCE_ID"));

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
