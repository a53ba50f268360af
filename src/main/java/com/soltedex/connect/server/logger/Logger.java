package com.soltedex.connect.server.logger;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.server.storage.AutoSyncedProducer;

/** Handles logging of log entries to be processed at a later time.  The log
 * entries include sent messages, replies, tracking and conversion events.
 *
 * <p><b>Note</b>: this class does <em>not</em> perform the processing
 * of the logs.  It simply writes out log entries to storage.
 *
 */
public class Logger extends LogStorageManager {
	/**
	 * A single producer-side instance is shared by every logging component in the process.
	 */
	private static Logger instance = null;

	/** Starts the logger for composer logging.
	 */
	public static void startComposerLogging() {
		start(LOG_TYPE_COMPOSER);
	}

	/** Starts the logger for SMPP composer logging.
	 */
	public static void startSmppComposerLogging() {
		start(LOG_TYPE_SMPP_COMPOSER);
	}

	/** Starts the logger for tracker logging.
	 */
	public static void startTrackerLogging() {
		start(LOG_TYPE_TRACKER);
	}

	/** Starts the logger for receiver logging.
	 */
	public static void startReceiverLogging() {
		start(LOG_TYPE_RECEIVER);
	}

    /** Starts the logger for mail processor logging.
     */
	public static void startMailProcessorLogging() {
		start(LOG_TYPE_MAIL_PROCESSOR);
	}

	/** Starts the logger for conversion logging.
	 */
	public static void startConversionLogging() {
		start(LOG_TYPE_CONVERSION);
	}

	/** Starts the logger for SMPP processor logging.
	 */
	public static void startSmppProcessorLogging() {
		start(LOG_TYPE_SMPP_PROCESSOR);
	}

    /** Starts the logger for SMPP receiver logging.
     */
	public static void startSmppReceiverLogging() {
		start(LOG_TYPE_SMPP_RECEIVER);
	}
	
	/**
	 * Forces the producer, its storage manager and the manager's start to happen now rather than
	 * on the first entry.
	 */
	private static void start(int logType) {
		Debug.LG.println("Starting Logger for block type " + logType);

		// Create the producer through which logs of this type are queued.
		getInstance().getProducer(logType);
	}
	
	/**
	 * Synchronized so two threads cannot race to build two instances with separate producers over
	 * the same directories.
	 */
	public synchronized static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}

		return instance;
	}

	private Logger() {
		super(true);
		Debug.LG.println("Logger() created.");
	}

	/** Creates a new msg sender log entry and records the message context in it.
	 *
	 * If creating the log entry fails then returns null.
	 *
	 * @param mc Message context of the message being logged
	 */
	public MsgSenderLogEntry createComposerLogEntry(MessageContext mc) {
		// Entries must belong to a real message instance; an id of zero or less fails the
		// assertion.
		Debug.kcassert( mc.getInstanceId() > 0);
		AutoSyncedProducer autoProd = getProducer(LOG_TYPE_COMPOSER);

		// Storage is checked before the entry is built, so callers must treat null as an entry
		// that cannot be logged.
		if(autoProd.ensureStorage()) {
			MsgSenderLogEntry msLog = new MsgSenderLogEntry();
			msLog.setMessageContext(mc);
			msLog.setAutoSyncedProducer(autoProd);
			return msLog;
		} else {
			// There was a problem creating the storage.  Return null.
			return null;
		}

    }

	/** Creates a new SMPP msg sender log entry and records the message context in it.
	 *
	 * If creating the log entry fails then returns null.
	 *
	 * @param mc Message context of the message being logged
	 */
	public MsgSenderLogEntry createSmppComposerLogEntry(MessageContext mc) {
		Debug.kcassert(mc.getInstanceId() > 0);
		AutoSyncedProducer autoProd = getProducer(LOG_TYPE_SMPP_COMPOSER);

		if(autoProd.ensureStorage()) {
			MsgSenderLogEntry msLog = new MsgSenderLogEntry();
			msLog.setMessageContext(mc);
			msLog.setAutoSyncedProducer(autoProd);
			// The flag set here overrides the one read from the message context, because this
			// class overrides isEmail.
			msLog.setAsEmail(false);
			return msLog;
		} else {
			// There was a problem creating the storage.  Return null.
			return null;
		}

    }

	/** Creates a new reply log entry for the email receive process.
	 */
    public ReplyLogEntry createReceiverLogEntry() {
		AutoSyncedProducer autoProd = getProducer(LOG_TYPE_RECEIVER);

		if(autoProd.ensureStorage()) {
			ReplyLogEntry rl = new ReplyLogEntry();
			rl.setAutoSyncedProducer(autoProd);
			return rl;
		} else {
			// Problem accessing storage so return null
			return null;
		}
    }
    
	/** Creates a new reply log entry for SMPP receive.
	 */
    public ReplyLogEntry createSmppReceiverLogEntry() {
    	AutoSyncedProducer autoProd = getProducer(LOG_TYPE_SMPP_RECEIVER);

        if(autoProd.ensureStorage()) {
            ReplyLogEntry rl = new ReplyLogEntry();
            rl.setAutoSyncedProducer(autoProd);
            return rl;
        } else {
            // Problem accessing storage so return null
            return null;
        }
    }    

    /** Creates a new reply log entry for the mail processor.
     */
    public ReplyLogEntry createMailProcessorLogEntry() {
        // Mail processor entries are written to the ReceiverLogs directory with flush-on-create
        // override, so the receiver consumer processes them.
        AutoSyncedProducer autoProd = getProducer(LOG_TYPE_MAIL_PROCESSOR);

        if(autoProd.ensureStorage()) {
            ReplyLogEntry rl = new ReplyLogEntry();
            rl.setAutoSyncedProducer(autoProd);
            return rl;
        } else {
            // Problem accessing storage so return null
            return null;
        }
    }
    
	/** Creates a new reply log entry for the SMPP processor.
	 */
    public ReplyLogEntry createSmppProcessorLogEntry() {
    	// SMPP processor entries share SmppReceiverLogs with SMPP receiver entries.
    	AutoSyncedProducer autoProd = getProducer(LOG_TYPE_SMPP_PROCESSOR);

        if(autoProd.ensureStorage()) {
            ReplyLogEntry rl = new ReplyLogEntry();
            rl.setAutoSyncedProducer(autoProd);
            return rl;
        } else {
            // Problem accessing storage so return null
            return null;
        }
    }

    /** Creates a new tracker log entry.
	 */
	public TrackerLogEntry createTrackerLogEntry() {
		AutoSyncedProducer autoProd = getProducer(LOG_TYPE_TRACKER);
		if(autoProd.ensureStorage()) {
			TrackerLogEntry tl = new TrackerLogEntry();
			tl.setAutoSyncedProducer(autoProd);
			return tl;
		} else {
			return null;
		}
	}

    /** Creates a new conversion log entry.
	 */
	public ConversionLogEntry createConversionLogEntry() {
		AutoSyncedProducer autoProd = getProducer(LOG_TYPE_CONVERSION);
		if(autoProd.ensureStorage()) {
			ConversionLogEntry cl = new ConversionLogEntry();
			cl.setAutoSyncedProducer(autoProd);
			return cl;
		} else {
			return null;
		}
	}

	/** Adds the specified entry to the composer log.
	 */
    public boolean putLog(MsgSenderLogEntry msLog) {
		return addLog(msLog, LOG_TYPE_COMPOSER);
    }

    
	/** Adds the specified entry to the SMPP composer log.
	 */
    public boolean putSmppComposerLog(MsgSenderLogEntry msLog) {
		return addLog(msLog, LOG_TYPE_SMPP_COMPOSER);
    }

    /** Adds the specified entry to the receiver log.
	 */
    public boolean putLog(ReplyLogEntry rl) {
		return addLog(rl, LOG_TYPE_RECEIVER);
    }

    /** Adds the specified SMSC reply entry to the SMPP receiver log.
     */
    public boolean putSmppReplyLog(ReplyLogEntry rl) {
        return addLog(rl, LOG_TYPE_SMPP_RECEIVER);
    }
    
    /** Adds the specified entry to the tracker log.
	 */
    public boolean putLog(TrackerLogEntry tkl) {
		return addLog(tkl, LOG_TYPE_TRACKER);
    }

    /** Adds the specified entry to the conversion log.
	 */
    public boolean putLog(ConversionLogEntry cl) {
		return addLog(cl, LOG_TYPE_CONVERSION);
    }

    /** Adds the specified entry to the mail processor log.
     */
    public boolean putMailProcessorLog(ReplyLogEntry rl) {
        return addLog(rl, LOG_TYPE_MAIL_PROCESSOR);
    }
    
    /** Adds the specified entry to the SMPP processor log.
     */
    public boolean putSmppProcessorLog(ReplyLogEntry rl) {
        return addLog(rl, LOG_TYPE_SMPP_PROCESSOR);
    }
    
	/** Adds a log to the specified log type.
	 * 
	 * @param logEntry Log entry that will be added to the log.
	 * @param logType Type of log to add the log entry to.
	 * @return true if the entry was added, false if it was lost
	 */
	private boolean addLog(LogEntry logEntry, int logType) {
	    // A false result means the entry was dropped and not queued; nothing retries it.
	    if(!getProducer(logType).addObject(logEntry)) {
	        // An error occured adding the log entry to the appropriate 
	        // log queue.  The information from this log entry is now lost.
			Debug.ST.println("Log entry lost: " + logEntry);
			return false;
		}
        return true;
    }
}
