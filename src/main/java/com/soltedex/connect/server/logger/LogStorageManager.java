package com.soltedex.connect.server.logger;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.PreservedCounter;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.storage.AutoSyncedProducer;
import com.soltedex.connect.server.storage.ConsumerStorageManager;
import com.soltedex.connect.server.storage.ProducerStorageManager;
import com.soltedex.connect.server.storage.Storage;
import com.soltedex.connect.server.storage.StorageManager;

import java.util.Arrays;

/** Handles sharing of log storage managers between log producers and log consumers.
 *
 */
public class LogStorageManager extends CRMObject {
	/**
	 * Log type constants are indexes into producerDirnames and the per-type arrays, so they must
	 * stay contiguous from zero.
	 */
	public static final int LOG_TYPE_COMPOSER = 0;
	public static final int LOG_TYPE_SMPP_COMPOSER = 1;
	public static final int LOG_TYPE_TRACKER = 2;
	public static final int LOG_TYPE_CONVERSION = 3;
	public static final int LOG_TYPE_RECEIVER = 4;
	public static final int LOG_TYPE_SMPP_RECEIVER = 5;

	public static final int LOG_TYPE_MAIL_PROCESSOR = 6;
	public static final int LOG_TYPE_SMPP_PROCESSOR = 7;
	
	/**
	 * Consumers cover only types 0 to 5; the two processor types have no consumer directory of
	 * their own.
	 */
	private static final String consumerDirnames[] = {
													"ComposerLogs",
													"SmppComposerLogs",
													"TrackerLogs",
													"ConversionLogs",
													"ReceiverLogs",
													"SmppReceiverLogs"
													};
	/**
	 * Processor types 6 and 7 reuse the receiver directories, so their entries land in the same
	 * storage the receiver consumers read.
	 */
	private static final String producerDirnames[] = {
													"ComposerLogs" ,
													"SmppComposerLogs" ,
													"TrackerLogs" ,
													"ConversionLogs" ,
													"ReceiverLogs" ,
													"SmppReceiverLogs" ,
													"ReceiverLogs" ,
													"SmppReceiverLogs" ,
													};

	/**
	 * Sized by producerDirnames so every type, processors included, has a slot; a consumer only
	 * ever fills the first six.
	 */
	private StorageManager storageManagers[] = 
								new StorageManager[producerDirnames.length];
	private AutoSyncedProducer storageProducers[] = 
								new AutoSyncedProducer[producerDirnames.length];
	private boolean fProducer;
	
	/**
	 * Types 6 and 7 have no name here and fall through to the assertion.
	 */
	public static String getLogTypeName(int type) {
		switch(type) {
		case LOG_TYPE_COMPOSER:
			return "Composer";
		case LOG_TYPE_SMPP_COMPOSER:
			return "SMPP Composer";
		case LOG_TYPE_TRACKER:
			return "Tracker";
		case LOG_TYPE_CONVERSION:
			return "Conversion";
		case LOG_TYPE_RECEIVER:
			return "Receiver";
		case LOG_TYPE_SMPP_RECEIVER:
			return "SMPP Receiver";
		default:
			Debug.kcassert(false, "Invalid Log type: " + type);
			return "??";
		}
	}
	
	protected LogStorageManager(boolean fProducer) {
		Debug.LG.println("Creating LogStorageManager: producer = " + fProducer);
		this.fProducer = fProducer;
		// A consumer starts all six of its managers up front; a producer creates and starts each
		// one lazily on first use.
		if(!fProducer) {
			for(int i = 0; i < consumerDirnames.length; i++) {
				getStorageManager(i).start();
			}
		}
	}

	/**
	 * Consumer-only. Every index in processlog must be a consumer type below 6, or
	 * consumerDirnames is indexed out of range.
	 */
	protected synchronized LogBlock fetchNextBlock(boolean order, int processlog[]) {
		Debug.kcassert(!fProducer);
		if(order)
			return fetchNextBlockByTime(processlog);
		else
			return fetchNextBlockRandomly(processlog);
	}
	

	private synchronized LogBlock fetchNextBlockByTime(int processlog[]) {
		// finds oldest storage among the storage managers
		Debug.LG.println("Fetch next block by time.");
		// An empty processlog throws here; the caller must pass at least one type.
		int iOldest = processlog[0];
		for(int i = 1;i < processlog.length; i++) {
			if(getStorageManager(processlog[i]).hasOlderStorage(
				getStorageManager(iOldest))
			)
				iOldest = processlog[i];
		}

		Storage nextStorage = getStorageManager(iOldest).fetchNextStorage();
		if(nextStorage != null)
			return new LogBlock(nextStorage, iOldest);
		else
			return null;
	}

	private LogBlock fetchNextBlockRandomly(int processlog[]) {
		Debug.LG.println("Fetch next block randomly.");
		// Math.random() is below 1.0, so the index stays within 0 to length - 1.
		int i = (int)(Math.random() * processlog.length);
		Storage s = getStorageManager(processlog[i]).fetchNextStorage();
		if(s != null)
			return new LogBlock(s, processlog[i]);

		// Didn't get one, so now just check each manager in turn
		for(i = 0;i < processlog.length; i++) {
			s = getStorageManager(processlog[i]).fetchNextStorage();
			if(s != null)
				return new LogBlock(s, processlog[i]);
		}
		return null;
	}

	protected synchronized LogBlock fetchNextBlock(int i) {
		Debug.kcassert(!fProducer);
		Storage s = getStorageManager(i).fetchNextStorage();
		if(s != null)
			return new LogBlock(s, i);
		else
			return null;
	}

	protected synchronized AutoSyncedProducer getProducer(int logType) {
		// This is only used by the Logger class, which only creates Producer
		// storage managers.
		Debug.kcassert(fProducer);
		
		// The producer is only ever stored as a side effect of createProducerManager, which
		// getStorageManager calls for an empty slot.
		if(storageProducers[logType] == null) {
			// create the storage manager.  This will create a producer which
			// is then stored for later use.
			getStorageManager(logType);
			Debug.kcassert(storageProducers[logType] != null);
		}
		return storageProducers[logType];
	}
	
	protected synchronized StorageManager getStorageManager(int logType) {
		if(storageManagers[logType] == null) {
			Debug.LG.println("Creating " + (fProducer ? "Producer" : "Consumer") +
				" storage manager for log type " + logType);
			StorageManager sm;
			
			if(fProducer) {
				sm = createProducerManager(logType);
				// A consumer manager is not started here, because the constructor already started
				// all of them; nor is a producer manager that another type shares and started.
				if(!Arrays.asList(storageManagers).contains(sm))
					sm.start();
			} else {
				// Create a preserved counter for this manager.
				sm = new ConsumerStorageManager(consumerDirnames[logType]);
				// Returns null for an unknown type, so only types 0 to 5 get a usable counter.
				PreservedCounter pc = createUnprocessedLogCounter(logType);

				((ConsumerStorageManager)sm).setUnprocessedCounter(pc);
			}
			
			storageManagers[logType] = sm;
		}
		return storageManagers[logType];
	}
	
	/** Creates a producer storage manager for the specified log type and
	 * registers an auto synced producer for it.
	 */
	protected synchronized ProducerStorageManager createProducerManager(
		int logType) 
	{
		// Types of one directory share its manager: a VM holds one client of the directory's
		// storage service, and one manager recovers the directory's files.
		ProducerStorageManager psm = null;
		for(int i = 0; i < producerDirnames.length; i++)
			if((storageManagers[i] != null) && producerDirnames[i].equals(producerDirnames[logType]))
				psm = (ProducerStorageManager)storageManagers[i];
		if(psm == null)
			psm = new ProducerStorageManager(producerDirnames[logType]);

		// Tracker and conversion producers create their storage asynchronously; every other type
		// creates it synchronously.
		if((logType != LOG_TYPE_TRACKER) && (logType != LOG_TYPE_CONVERSION))
			psm.setSynchronousCreate(true);
		
		if((logType == LOG_TYPE_MAIL_PROCESSOR) || (logType == LOG_TYPE_SMPP_PROCESSOR))
			psm.setOverrideFlushOnCreate(true);

		// This must happen before getProducer re-checks the slot, or its assertion fails.
		storageProducers[logType] = new AutoSyncedProducer(psm);

		return psm;
	}
	
	public static PreservedCounter createUnprocessedLogCounter(int logType) {
		// Create the saved counter for this manager.
		switch (logType) {
		case LOG_TYPE_COMPOSER:
			return new PreservedCounter(
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_COMPOSER_LOG);
		case LOG_TYPE_SMPP_COMPOSER:
			return new PreservedCounter(
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_SMPP_COMPOSER_LOG);
		case LOG_TYPE_TRACKER:
			return new PreservedCounter(
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_TRACKER_LOG);
		case LOG_TYPE_CONVERSION:
			return new PreservedCounter(
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_CONVERSION_LOG);
		case LOG_TYPE_RECEIVER:
			return new PreservedCounter(
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_RECEIVER_LOG);
		case LOG_TYPE_SMPP_RECEIVER:
			return new PreservedCounter(
				CounterDefinitionConstants
						.ST_ENTRIES_UNPROCESSED_SMPP_RECEIVER_LOG);
		default:
			Errors.println(
				"cannot create preserved counter for unknown log type: "
					+ logType);
			return null;
		}
	}
}
