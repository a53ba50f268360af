/*
 * Runs the DB manager's scheduled purges. process works only inside the purge time window and only
 * on the default active deployment. It walks the schedule rows returned for the current date,
 * skips any already run in the current window, and passes each to executePurgeModule, which gets a
 * cached PurgeModule from getPurgeModule and adds up the rows it reports. executeSproc instead
 * calls a stored procedure in p_connect_purge for one schedule row, and newDay, getRetentionFactor
 * and getRetentionDate give modules their timing in RetainUnits units.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.db.PurgeScheduleTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.PurgeTimeWindow;
import com.soltedex.connect.common.sysparam.dbm.RetainUnits;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PurgeManager extends CRMObject {
	/**
	 * Maps each schedule's purge-manager name to the simple name of the PurgeModule class that
	 * handles it.
	 */
	private static HashMap<String, String> purgeModuleTable = null;

	/**
	 * Instantiated modules keyed by schedule name, so each module and the today field it keeps
	 * between runs are reused.
	 */
	private static HashMap<String, PurgeModule> purgeModules = null;

	static {
		purgeModuleTable = new HashMap<String, String>();
		purgeModules = new HashMap<String, PurgeModule>();
		purgeModuleTable.put("purge_customer_queue",
				"PurgeCustomerQueue");
		purgeModuleTable.put("purge_event_queue",
				"PurgeEvents");
		purgeModuleTable.put("purge_diagnostic_errors",
				"PurgeErrorSev4History");
		purgeModuleTable.put("purge_warning_errors",
				"PurgeErrorSev3History");
		purgeModuleTable.put("purge_error_errors",
				"PurgeErrorSev2History");
		purgeModuleTable.put("purge_critical_errors",
				"PurgeErrorSev1History");
		purgeModuleTable.put("purge_counter_history",
				"PurgeCounterHistory");
		purgeModuleTable.put("purge_cust_week_stats",
				"PurgeCustWeekStats");
		purgeModuleTable.put("purge_cust_month_stats",
				"PurgeCustMonthStats");
		purgeModuleTable.put("purge_message_history",
				"PurgeMessageHistory");
		purgeModuleTable.put("purge_reply_history",
				"PurgeReplyHistory");
		purgeModuleTable.put("purge_storage_history",
				"PurgeStorageHistory");
		purgeModuleTable.put("purge_click_history",
				"PurgeClickHistory");
		purgeModuleTable.put("purge_cust_attributes",
				"PurgeCustAttributes");
		purgeModuleTable.put("purge_cust_attributes_history",
				"PurgeCustAttributesHistory");
		purgeModuleTable.put("purge_cust_preferences",
				"PurgeCustPreferences");
		purgeModuleTable.put("purge_cust_subscriptions",
				"PurgeCustSubscriptions");
		purgeModuleTable.put("purge_cust_interest_stats",
				"PurgeCustInterestStats");
		purgeModuleTable.put("purge_msg_demo_seg_agg",
				"PurgeMsgDemoSegAgg");
		purgeModuleTable.put("purge_msg_seg_link_demo_agg",
				"PurgeMsgSegLinkDemoAgg");
		purgeModuleTable.put("purge_link_master",
				"PurgeLinkMaster");
		purgeModuleTable.put("purge_domain_day_agg",
				"PurgeDomainDayAgg");
	}

	/**
	 * The DB manager's two purge queues, whose services its start provides with the purge handler.
	 */
	private static PurgeManager custQ = new PurgeManager("CustQi");
	private static PurgeManager miscQ = new PurgeManager("MiscQ");

	// service that feeds the purge handler with purge requests
	private Service svcPurge = null;

	/**
	 * Returns null when the name is unmapped or neither class name can be instantiated; for
	 * "purge_link_master" it tries "PurgeLinkMaster", then
	 * "com.soltedex.connect.server.dbm.PurgeLinkMaster", and caches whichever succeeds.
	 */
	public static PurgeModule getPurgeModule(String name) {
		String classname;
		synchronized (purgeModuleTable) {
			classname = purgeModuleTable.get(name);
		}

		PurgeModule pm = null;
		if (classname != null) {
			synchronized (purgeModules) {
				pm = purgeModules.get(name);
				if (pm == null) {
					try {
						PurgeModule newpm = (PurgeModule) Class.forName(classname).newInstance();

						if (newpm != null) {
							pm = newpm;
							purgeModules.put(name, pm);
						}
					} catch (Exception x) {
					}
				}

				// Fall back to the class name qualified with this package
				if (pm == null) {
					// Only this qualified attempt logs its failure; the first attempt's exception
					// is dropped.
					String newclassname = "com.soltedex.connect.server.dbm." + classname;
					try {
						PurgeModule newpm = (PurgeModule) Class.forName(newclassname).newInstance();

						if (newpm != null) {
							pm = newpm;
							purgeModules.put(name, pm);
						}
					} catch (Exception x) {
						Debug.DBMV.printException(x, newclassname);
					}
				}
			}
		}

		return pm;
	}

	private PurgeManager(String name) {
		purgeModules = new HashMap<String, PurgeModule>();
		// Each queue gets its own service named DBMPurge plus the queue name, for example
		// DBMPurgeMiscQ.
		svcPurge = CRMServices.createService("DBMPurge" + name);
		Debug.DBM.println("DBMPurge" + name);
	}

	static long process() {
		if (!PurgeTimeWindow.getInstance().isInTimeWindow(CRMTime.getCurrentDate()))
			return 0L;
		// Nothing runs without a default active deployment, or on a deployment whose ID differs
		// from it.
		if ((!DeploymentTable.getInstance().existsDefaultActiveDeployment()) ||
				(DeploymentConfig.getCurrent().getId() != DeploymentTable.getInstance().getDefaultActiveDeployment()
						.getID())) {
			return 0L;
		}
		long ops = 0L;
		List<PurgeScheduleRow> proceduresToExecute = PurgeScheduleTable
				.getInstance().getProceduresToExecute(CRMTime.getCurrentDate());

		PurgeScheduleRow procedure = null;

		for (int i = 0; i < proceduresToExecute.size(); i++) {
			procedure = proceduresToExecute.get(i);
			// The first row runs whatever its own time window; each later row must also be inside
			// its window, and rows already executed in the current window are skipped.
			if ((!isAlreadyExecuted(procedure)) &&
					((i <= 0) || (procedure.isInTimeWindow(CRMTime.getCurrentDate())))) {
				ops += executePurgeModule(procedure);
			}
		}
		return ops;
	}

	/**
	 * True when the last execution is at or after the start of the current window; fields 11, 12
	 * and 5 are Calendar.HOUR_OF_DAY, MINUTE and DATE. With a 02:30 start checked at 01:00, the
	 * window began at 02:30 yesterday, so a run at 03:00 yesterday counts as done.
	 */
	private static boolean isAlreadyExecuted(PurgeScheduleRow purgeScheduleRow) {
		if (purgeScheduleRow.getExecutionDatetime() == null) {
			return false;
		}
		// Start of the most recent schedule window; yesterday's if today's start has not been reached yet
		Calendar windowStart = Calendar.getInstance();
		long startInMinutes = purgeScheduleRow.getStartHour() * 60L + purgeScheduleRow.getStartMinute();
		long nowInMinutes = windowStart.get(11) * 60L + windowStart.get(12);
		if (nowInMinutes < startInMinutes) {
			windowStart.add(5, -1);
		}
		windowStart.set(11, purgeScheduleRow.getStartHour());
		windowStart.set(12, purgeScheduleRow.getStartMinute());
		Date purgeScheduleStartTime = windowStart.getTime();
		return purgeScheduleRow.getExecutionDatetime().getTime() >= purgeScheduleStartTime.getTime();
	}

	/**
	 * For a row named purge_click_history the call is p_connect_purge.purge_click_history(-1, id),
	 * written p_connect_purge$purge_click_history on MsSql, DB2 and MySQL.
	 */
	public static void executeSproc(PurgeScheduleRow procedureToExecute) {
		String procPackageName = "p_connect_purge";
		String procedureName = procPackageName + "."
				+ procedureToExecute.getPurgeManager();

		if ((Database.isMsSql()) || (Database.isDB2()) || (Database.isMySql())) {
			procedureName = procedureName.replace('.', '$');
		}

		Debug.DBMV.println("start " + procedureName + " at "
				+ CRMTime.getCurrentRfc822Date());
		TransactionManager tm = Database.getDB().getTransactionManager();
		CallableStatement cs = null;
		try {
			cs = tm.prepareCall("{call " + procedureName + "(?, ?)}");
			cs.setInt(1, -1);
			cs.setInt(2, (int) procedureToExecute.getID());

			if ((Database.isMsSql()) || (Database.isDB2()) || (Database.isMySql()))
				cs.execute();
			else
				cs.executeQuery();
		} catch (SQLException ex) {
			Debug.DBM.println(ex);
			// After escalation the finally block still closes the statement, commits and closes
			// the transaction.
			Database.getError(ex).escalate();
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException ex) {
					Debug.DBM.println(ex);
				}
			}
			tm.commit();
			tm.close();
		}

		Debug.DBMV.println("finish " + procedureName + " at "
				+ CRMTime.getCurrentRfc822Date());
	}

	/**
	 * Exceptions from the module are logged and count as 0 rows, so process goes on with the
	 * remaining rows; the timing line is logged only when DBMV is enabled.
	 */
	public static long executePurgeModule(PurgeScheduleRow procedureToExecute) {
		String procedureName = procedureToExecute.getPurgeManager();
		PurgeModule pm = getPurgeModule(procedureName);
		if (pm == null) {
			Debug.DBM.println(procedureName + ": No Purge Module found, skipping");
			return 0L;
		}

		long ops = 0L;
		long time0 = CRMTime.getCurrentMillis();
		try {
			ops += pm.process(procedureToExecute);
		} catch (Exception x) {
			Errors.println(x, "Running purge module " + procedureName);
		}

		long elapsed = CRMTime.getCurrentMillis() - time0;
		if (Debug.DBMV.isEnabled()) {
			Debug.DBMV.println(procedureName + " purged " + Long.toString(ops) + " in "
					+ Long.toString(elapsed) + " ms");
		}
		return ops;
	}

	static void startup() {
		CRMServices.startProviding(custQ.svcPurge, new PurgeServiceHandler());
		CRMServices.startProviding(miscQ.svcPurge, new PurgeServiceHandler());
	}

	static void shutdown() {
	}

	static void restart() {
		int ops = 0;
		// Calls start on the module of every schedule row fetched with "Y", which returns
		// in-process log rows to NEW, and logs the total when it is nonzero.
		VArray purgeModules = PurgeScheduleTable.getInstance().getRows("Y");
		PurgeScheduleRow purgeMod = null;
		for (int i = 0; i < purgeModules.size(); i++) {
			purgeMod = (PurgeScheduleRow) purgeModules.elementAt(i);
			String purgeModName = purgeMod.getPurgeManager();

			PurgeModule purgeObj = null;
			try {
				purgeObj = getPurgeModule(purgeModName);
			} catch (Exception x) {
				Errors.println(x, "No purge module for " + purgeModName);
				continue;
			}

			if (purgeObj == null) {
				if (Debug.DBM.isEnabled()) {
					Debug.DBM.println("Unable to instantiate purge module for " + purgeModName);
				}
			} else {
				ops += purgeObj.start();
			}
		}

		if (ops > 0)
			Debug.DBM.println("PurgeManager restarting " + ops + " operations");
	}

	/**
	 * Returns true for any argument, so the canPurge checks in the modules never block.
	 */
	static boolean canPurge(Object obj) {
		return true;
	}

	static boolean canPurge() {
		return canPurge(null);
	}

	/**
	 * 0 means the module has never run. Otherwise it is true once more than one retention unit has
	 * elapsed; in Hours, a module that ran at 10:00 is due after 11:00.
	 */
	static boolean newDay(long today) {
		if (today == 0L)
			return true;
		long retentionFactor = getRetentionFactor();
		long now = CRMTime.getCurrentMillis();
		if (CRMTime.getRealElapsed(today, now) > retentionFactor) {
			return true;
		}
		return false;
	}

	/**
	 * Milliseconds per unit, compared ignoring case: an hour, a minute, or a day (86,400,000) for
	 * any other value.
	 */
	private static long getRetentionFactor() {
		String retainUnits = RetainUnits.getInstance().getString();
		if (retainUnits.equalsIgnoreCase( "Hours" ))
			return 3600000L;
		if (retainUnits.equalsIgnoreCase( "Minutes" )) {
			return 60000L;
		}
		return 86400000L;
	}

	/**
	 * 0 gives one second after the epoch, so no data is older than the cutoff; 30 in Days gives 30
	 * × 86,400,000 = 2,592,000,000 ms before now.
	 */
	static Date getRetentionDate(long retainScalar) {
		if (retainScalar == 0L)
			return new Date(1000L);
		long retainMillis = retainScalar * getRetentionFactor();
		return new Date(CRMTime.getCurrentMillis() - retainMillis);
	}
}
