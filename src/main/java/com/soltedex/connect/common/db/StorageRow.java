/*
 * Represents one row of the storage history table, which tracks a stored file through status codes
 * and labels it with a storage type code. Most of the members are thin accessors that read or
 * write one named column through the inherited typed getters and setters. setName does the real
 * work. It stores the path with forward slashes, then parses the part below the configured storage
 * directory to fill in the type, node id, vm id, optional prefix and creation date. StorageTable
 * builds its queries from the literal values of these status and type codes.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.storage.StorageDir;

import java.io.File;
import java.util.Date;

/**
 * This is the table row class for the Storage table.
 */
public final class StorageRow extends MasterDataRow {
    // Enumerated status values
    public final static int UNPROCESSED = 0;
    /**
     * Status codes go up in steps of 10. StorageTable's count queries use the literals 30 and 40
     * for the finished states, so renumbering PROCESSED or BAD means changing those queries too.
     */
    public final static int TRANSFERRING = 10;
    public final static int TRANSFERRED = 20;
    public final static int PROCESSED = 30;
    public final static int BAD = 40;
    // Enumerated storage type values
    public final static int COMPOSER_SYNC = 1;
    /**
     * Type codes are not in numeric order (CONVERSION_LOGS is 7 and RECEIVER_MESSAGES is 5).
     * getTypeCodeFromConsumer maps folder names to them, and StorageTable.countUnflushed lists a
     * subset of them as literals.
     */
    public final static int COMPOSER_LOGS = 2;
    public final static int TRACKER_LOGS = 3;
    public final static int RECEIVER_LOGS = 4;
    public final static int CONVERSION_LOGS = 7;
    public final static int RECEIVER_MESSAGES = 5;
    public final static int ERRORS = 6;
    public final static int SYSLOGS = 8;
    public final static int ARCHIVER_LOGS = 9;
    public final static int RECEIVER_SMS = 10;
    public final static int SMPP_RECEIVER_LOGS = 11;
    public final static int SMPP_COMPOSER_LOGS = 12;
    public final static int FAX_REPLY_MESSAGES = 13;
    // ======================================================================
    // =============== BEGIN DATA ROW METHODS ===============================
    // ======================================================================
    @Override
    protected void setRowDefaults() {
        // for now, do nothing
    }

    /**
     * The status is read through the inherited getStatus, so this and isProcessed see whatever
     * value was last set or loaded.
     */
    public boolean isBad() {
        return getStatus() == BAD;
    }
    public void markBad() {
    	setStatus(BAD);
    }
    // ======================================================================
    // =============== END DATA ROW METHODS =================================
    // ======================================================================
    // ======================================================================
    // =============== BEGIN GETTERS/SETTERS ================================
    // ======================================================================
    public int getNumEntriesWritten() {
        return getInt("num_entries_written");
    }

    public void setNumEntriesWritten(int num) {
        setInt("num_entries_written", num);
    }

	/**
	 * A BAD row counts as processed here, which matches the "not in (30, 40)" filter used for
	 * unprocessed counts in StorageTable.
	 */
	public boolean isProcessed() {
		int s = getStatus();
		return (s == PROCESSED || s == BAD);
	}

	public void setProcessed(boolean processed) {
		setStatus(PROCESSED);
	}

    public int getType() {
        return getInt("storage_type_code");
    }

    public void setType(int type) {
        setInt("storage_type_code", type);
    }

    public String getPrefix() {
        return getString("prefix");
    }

    public void setPrefix(String prefix) {
        setString("prefix", prefix);
    }

    public Date getCreationDate() {
        return getDate("creation_date");
    }

    public void setCreationDate(Date date) {
        setDate("creation_date", date);
    }

    public long getNodeID() {
        return getLong("node_id");
    }

    public void setNodeID(long id) {
        setLong("node_id", id);
    }

    public long getVmID() {
        return getLong("vm_id");
    }

    public void setVmID(long id) {
        setLong("vm_id", id);
    }

    /**
     * This reads num_entries_processed, not num_entries_written.
     * StorageTable.getNumEmailsSentByInstance sums this value across rows.
     */
    public int getNumEntries() {
        return getInt("num_entries_processed");
    }

    public void setNumEntries(int num) {
        setInt("num_entries_processed", num);
    }

    public long getNumBytes() {
        return getLong("num_bytes_processed");
    }

    public void setNumBytes(long num) {
        setLong("num_bytes_processed", num);
    }

    public Date getStartDate() {
        return getDate("processing_start_date");
    }

    public void setStartDate(Date date) {
        setDate("processing_start_date", date);
    }

    public Date getFinishDate() {
        return getDate("processing_finish_date");
    }

    public void setFinishDate(Date date) {
        setDate("processing_finish_date", date);
    }
    // ======================================================================
    // =============== END GETTERS/SETTERS ==================================
    // ======================================================================
    /**
     * Reset the fully-qualified file name from the file path and extract the child attributes, such as the type
     */
    @Override
    public void setName(String name) {
        // The normalized name is stored before any parsing. If a later step throws, the name
        // column is already set but the derived columns are not.
        name = getInternalFileName(name);
        setString("name", name);

        // remove the storage dir to know where the file come from
        String folder = StorageDir.getInstance().getValueNoCache();
        // The storage directory is read fresh on each call. The name must start with that
        // directory plus one separator, or the substring offsets land in the wrong place.
        String temp = name.substring(folder.length() + 1);

        // If the tag is missing, indexOf returns -1 and the substring on the next line throws
        // StringIndexOutOfBoundsException.
        int indexOfConsumer = temp.indexOf(consumerTag);
        String consumer = temp.substring(0, indexOfConsumer);
        // Example: a storage dir of /data/storage and a name of
        // /data/storage/ComposerLogsConsumer/p1.5000.n3v7d give the consumer "ComposerLogs", and
        // so COMPOSER_LOGS.
        setType(getTypeCodeFromConsumer(consumer));
        temp = temp.substring(indexOfConsumer + consumerTag.length());

        // The suffix is everything after the last dot. In the example, temp is "p1.5000.n3v7d" and
        // the suffix is "n3v7d".
        int indexOfLastDot = temp.lastIndexOf(prefixSeparator);
        String suffix = temp.substring(indexOfLastDot + 1);
        // What remains is either "prefix.millis" or just "millis". In the example it is "p1.5000".
        temp = temp.substring(0, indexOfLastDot);

        // The first character of the suffix is skipped. The node id is the digits up to the first
        // 'v', and the vm id is the digits from there to the first 'd'. In the example these are 3
        // and 7.
        int indexOfLetterV = suffix.indexOf('v');
        long nodeId = Long.parseLong(suffix.substring(1, indexOfLetterV));
        int indexOfLetterD = suffix.indexOf("d");
        long vmId = Long.parseLong(suffix.substring(indexOfLetterV + 1, indexOfLetterD));
        setNodeID(nodeId);
        setVmID(vmId);

        // The prefix ends at the first dot. A prefix that itself contains a dot would leave text
        // that is not a number for the parseLong below.
        indexOfLastDot = temp.indexOf(prefixSeparator);
        if (indexOfLastDot != -1) { // prefix is present
            String prefix = temp.substring(0, indexOfLastDot);
            setPrefix(prefix);
            temp = temp.substring(indexOfLastDot + 1);
        }

        // Example: "5000" becomes a creation date 5000 ms after the epoch. A name with no prefix,
        // such as "5000.n3v7d", skips the prefix branch and parses the same way.
        long msCreated = Long.parseLong(temp);
        setCreationDate(new Date(msCreated));
    }

    /**
     * Converts a local file name to the internal form, which uses '/' as separator.
     */
    public static String getInternalFileName(String external) {
        // replace \ with /
    	return external.replace('\\', '/');
    }

    /**
     * This is the inverse of getInternalFileName. On a platform whose separator is '/', it returns
     * the text unchanged.
     */
    public static String getLocalFileName(String internal) {
        // replace / with the platform's file separator
    	return internal.replace('/', File.separatorChar);
    }

    /**
     * The consumer is the folder text before "Consumer/", and the match is case-sensitive. Several
     * names share a stem, such as SmppReceiver and SmppReceiverLogs, so each is compared in full.
     */
    private int getTypeCodeFromConsumer(String consumer) {
        if (consumer.equals("ComposerSyncLogs")) {
            return COMPOSER_SYNC;
        } else if (consumer.equals("ComposerLogs")) {
            return COMPOSER_LOGS;
        } else if (consumer.equals("SmppComposerLogs")) {
            return SMPP_COMPOSER_LOGS;
        } else if (consumer.equals("MailReceiver")) {
            return RECEIVER_MESSAGES;
        } else if (consumer.equals("TrackerLogs")) {
            return TRACKER_LOGS;
        } else if (consumer.equals("ReceiverLogs")) {
            return RECEIVER_LOGS;
        } else if (consumer.equals("SmppReceiverLogs")) {
            return SMPP_RECEIVER_LOGS;
        } else if (consumer.equals("ConversionLogs")) {
            return CONVERSION_LOGS;
        } else if (consumer.equals("Error")) {
            return ERRORS;
        } else if (consumer.equals("Syslog")) {
            return SYSLOGS;
        } else if (consumer.equals("MessageArchiverLogs")) {
            return ARCHIVER_LOGS;
        } else if (consumer.equals("SmppReceiver")) {
            return RECEIVER_SMS;
        } else if (consumer.equals("FaxReply")) {
            return FAX_REPLY_MESSAGES;
        } else {
            // For an unknown folder the failure goes to Debug.kcassert. If that call returns, -1
            // comes back and setName stores it as the type.
            Debug.kcassert(false, "consumer="+consumer);
            return -1;
        }
    }

    /**
     * setName uses this one constant both for the last dot, which starts the suffix, and for the
     * first dot, which ends the prefix.
     */
    public static final String prefixSeparator = ".";
    public static final String suffixSeparator = ".";
    /**
     * A folder name must end with this tag, including the slash, for setName to find the consumer.
     */
    private static final String consumerTag = "Consumer/";
 }
