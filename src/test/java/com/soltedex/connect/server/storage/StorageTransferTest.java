package com.soltedex.connect.server.storage;

import static org.junit.Assert.assertEquals;

import com.soltedex.connect.server.test.Sql;
import com.soltedex.connect.server.tracker.TrackerTrial;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tracker's logger writes its entries to a producer storage file; once the file is full, the
 * producer hands it over to the consumer of the profiler's VM, which records it in
 * STORAGE_HISTORY, and the profiler marks it processed with its count of entries. Needs the
 * MariaDB of src/main/resources/database.properties; the rows are those of TrackerTrial.
 */
public class StorageTransferTest
{
	@BeforeClass
	public static void startTracker() throws Exception
	{
		TrackerTrial.start();
	}

	@Test
	public void producerStorageIsTransferredAndProcessed() throws Exception
	{
		TrackerTrial.track(TrackerTrial.link(TrackerTrial.INSTANCE_STORAGE, TrackerTrial.LINK));
		// This is taken right after tracking and before pushLogs hands the file over.
		File storage = TrackerTrial.newestLogFile();

		TrackerTrial.pushLogs();
		// The % matches any folder before the consumer's, e.g. "/data/TrackerLogsConsumer/"
		// followed by the file name.
		String row = "%/TrackerLogsConsumer/" + storage.getName();
		assertEquals(TrackerTrial.output(), 1, TrackerTrial.awaitCount(1, "select count(*) from STORAGE_HISTORY"
			+ " where NAME like ? and STATUS_CODE = 30", row));
		// The one entry tracked above is the only entry of the file.
		assertEquals(1, Sql.count("select NUM_ENTRIES_PROCESSED from STORAGE_HISTORY where NAME like ?", row));
	}
}
