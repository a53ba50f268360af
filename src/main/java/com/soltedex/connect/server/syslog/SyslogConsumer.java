/*
 * Reads stored batches of counter snapshots ("Syslog" storage) and writes each one as a counter
 * history row in the database. start() loads deployment settings and launches one daemon thread,
 * which loops forever, fetching the next storage, processing it inside one transaction and
 * removing it only after a commit succeeds. Snapshots whose counter definition has no matching
 * counter row are skipped and not counted.
 */
package com.soltedex.connect.server.syslog;

import com.solritra.common.counter.CounterSnapshot;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.db.CounterHistoryRow;
import com.soltedex.connect.common.db.CounterHistoryTable;
import com.soltedex.connect.common.db.CounterRow;
import com.soltedex.connect.common.db.CounterTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.storage.ConsumerStorageManager;
import com.soltedex.connect.server.storage.Storage;
import com.soltedex.connect.server.sysmon.SystemManager;

import java.util.Date;

/**
 *	Consume the instrumentation objects and store them
 */
public class SyslogConsumer extends CRMObject {
	/**
	 * Set once by start(); the assert stops a second start.
	 */
	private static SyslogConsumer instance;

	private SyslogConsumerDaemon syslogConsumerDaemon = new SyslogConsumerDaemon();

	/**
	 * Source of storages; the daemon starts it before its first fetch and removes each storage
	 * after it is committed.
	 */
	private ConsumerStorageManager consumer;

	public static void start() {
		Debug.kcassert (instance == null);

		// Deployment settings are loaded before the daemon runs, since processing looks up node
		// configuration for every stored row.
		DeploymentConfig.initializeDeploymentFromDB();

		instance = new SyslogConsumer();
		instance.syslogConsumerDaemon.start();
	}

	public SyslogConsumer() {
		consumer = new ConsumerStorageManager("Syslog");
	}

	class SyslogConsumerDaemon extends CRMThread {
		public void execute() {
			updateCurrentService("Syslog Consumer Daemon");

			Debug.HS.println ("Syslog Consumer starte...");
			consumer.start();

			while (true) {
				updateStatus("Waiting for syslogs");

				// A null result means nothing is waiting, so the thread sleeps 5 seconds and polls
				// again.
				Storage storage = consumer.fetchNextStorage();

				if (storage == null) {
					Util.sleepMs (5000);
				} else {
					int cObjectsProcessed;

					updateStatus("Processing syslogs");
					// retry until the storage has been committed
					while ((cObjectsProcessed = processStorage(storage)) < 0) {
						Util.sleepMs (5000);
					}

					// Only the count from the committed attempt is reported to the system manager,
					// so failed attempts add nothing.
					SystemManager.addSystemManagerObjectProcessed(cObjectsProcessed);

					Debug.HS.println ("Processed " + cObjectsProcessed + " syslog objects");
					updateStatus("Removing syslog storage");

					// Removal happens only after the commit loop exits, so a storage is never
					// dropped before its rows are saved.
					consumer.removeStorage(storage);
				}
			}
		}

		/**
		 * Process all objects in the storage.
		 * 
		 * Returns number of objects processed, or negative if there was a problem.
		 */
		private int processStorage(Storage storage) {
			// All rows and the processed-count update share this one transaction, so they commit
			// or fail together.
			TransactionManager tm = Database.getDB().getTransactionManager();
			int snapshotCount = 0;
			Object obj;

			while ((obj = storage.getNextObject()) != null) {
				CounterSnapshot snapshot = (CounterSnapshot) obj;
				CounterHistoryRow chr = (CounterHistoryRow) CounterHistoryTable.getInstance()
					.createRow();
				// The counter is found by creator, type and subtype name; with no match, cr is
				// null and the snapshot is skipped.
				CounterRow cr = CounterTable.getInstance().getRow(snapshot.getCounterDefinition().getCreatorName(),
																  snapshot.getCounterDefinition().getTypeName(),
																  snapshot.getCounterDefinition().getSubtypeName());

				if (cr != null) {
					Debug.HS.println ("Counter id = " + cr.getID());

					chr.setCounterID(cr.getID());
					chr.setValue(snapshot.getValue());
					chr.setStartDate(new Date(snapshot.getStartTime()));
					// End date is start plus elapsed time, e.g. start 1000 ms and timeFromStart
					// 500 ms give an end of 1500 ms.
					chr.setEndDate(new Date(snapshot.getStartTime() + snapshot.getTimeFromStart()));
					chr.setNodeID(storage.getNodeId());
					chr.setVmID(storage.getVmId());

					// The node's display name is stored with each row next to its numeric node id.
					NodeConfig nc = NodeConfig.lookupNode(storage.getNodeId());
					chr.setNodeName(nc.getName());

					chr.update(tm);

					Debug.HS.println ("Consume Syslog " + snapshot + " from n" + storage.getNodeId() + "v" + storage.getVmId());
					snapshotCount++;
				}
			}

			storage.updateProcessed (tm, snapshotCount);

			try {
				// A failed commit returns -1, which makes the caller retry; the finally closes the
				// transaction in both cases.
				return tm.commit() ? snapshotCount : -1;
			} finally {
				tm.close();
			}
		}
	}
}
