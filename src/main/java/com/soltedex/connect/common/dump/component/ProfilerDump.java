/*
 * Collects profiling figures for six log types, each a ProfilerLogTypeDump created in the
 * constructor and fetched by index through getLogTypeDump, which callers use to fill or merge
 * figures. getText renders the composer, tracker, receiver and conversion dumps, in that order.
 * For each of them it writes the totals and then a DumpTable with one LogTypeDumpRow per filled
 * table slot, whose percentage columns show that table's share of the log type's summed times.
 */
package com.soltedex.connect.common.dump.component;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpRow;
import com.solritra.common.dump.DumpTable;

public class ProfilerDump extends Dump {

	private ProfilerLogTypeDump composerLogTypeDump;
	private ProfilerLogTypeDump smppComposerLogTypeDump;
	private ProfilerLogTypeDump receiverLogTypeDump;
	private ProfilerLogTypeDump trackerLogTypeDump;
	private ProfilerLogTypeDump conversionLogTypeDump;
	private ProfilerLogTypeDump smppReceiverLogTypeDump;

	/**
	 * Allocates every dump up front, so getLogTypeDump returns a usable object for indexes 0 to 5.
	 */
	public ProfilerDump() {
		composerLogTypeDump = new ProfilerLogTypeDump();
		smppComposerLogTypeDump = new ProfilerLogTypeDump();
		receiverLogTypeDump = new ProfilerLogTypeDump();
		trackerLogTypeDump = new ProfilerLogTypeDump();
		conversionLogTypeDump = new ProfilerLogTypeDump();
		smppReceiverLogTypeDump = new ProfilerLogTypeDump();
	}

	/**
	 * The index order differs from the field order: 2 is tracker and 4 is receiver. Any index
	 * outside 0 to 5 returns null.
	 */
	public ProfilerLogTypeDump getLogTypeDump(int type) {
		switch (type) {
			case 0 :
				return composerLogTypeDump;
			case 1 :
				return smppComposerLogTypeDump;
			case 2 :
				return trackerLogTypeDump;
			case 3 :
				return conversionLogTypeDump;
			case 4 :
				return receiverLogTypeDump;
			case 5 :
				return smppReceiverLogTypeDump;
		}
		return null;
	}


	/**
	 * Only four sections are written; the two smpp dumps are reachable through getLogTypeDump but
	 * do not appear in this text.
	 */
	public String getText() {

		String newLine = System.getProperty("line.separator");

		StringBuffer rc = new StringBuffer();

		if (composerLogTypeDump != null) {
            rc.append("ComposerLog:").append(newLine);
            rc.append(getEachTypeDump(composerLogTypeDump));
        }
		
		if (trackerLogTypeDump != null) {
            rc.append("TrackerLog:").append(newLine);
            rc.append(getEachTypeDump(trackerLogTypeDump));
        }
		
		if (receiverLogTypeDump != null) {
            rc.append("ReceiverLog:").append(newLine);
            rc.append(getEachTypeDump(receiverLogTypeDump));
		}
		
		if (conversionLogTypeDump != null) {
            rc.append("ConversionLog:").append(newLine);
            rc.append(getEachTypeDump(conversionLogTypeDump));
		}

		return rc.toString();

	}

	/**
	 * Writes the three totals, then a table with one row for each non-null slot among the 11 table
	 * slots, in slot order.
	 */
	private String getEachTypeDump(ProfilerLogTypeDump dump) {
		String newLine = System.getProperty("line.separator");
		StringBuffer rc = new StringBuffer();

		rc.append("\tLog Entries Processed = " + dump.getLogEntriesProcessed()).append(newLine);
        rc.append("\tProcessing Time Elapsed = " + dump.getTimeElapsedProcessing()).append(newLine);
        rc.append("\tFlushing Time Elapsed = " + dump.getTimeElapsedFlushing()).append(newLine);
        
        // one row per profiled table
        LogTypeDumpRow tableDumpRows[] = new LogTypeDumpRow[11];
        // Gives the four column headers, matching the four addColumn calls in LogTypeDumpRow.
        String listHeader[] = {"Table Name", "Log Entries Flushed", "Flushing Time", "Processing Time"};
        DumpTable dumpTable = new DumpTable(listHeader);
            
		boolean tableLogDumpCreated = false;

		// The bound of 11 matches the array size set in the ProfilerLogTypeDump constructor.
		for (int i = 0; i < 11; i++) {
			ProfilerTableTypeDump tableDump = dump.getProfilerTableTypeDumps()[i];
			if (tableDump != null) {
				tableDumpRows[i] = new LogTypeDumpRow(tableDump, dump);
				dumpTable.addRow(tableDumpRows[i]);								
			}
		}
		
		rc.append(dumpTable.getText());
		return rc.toString();
	}		
   
    /**
     * One table row: the name, the flushed entry count, and this table's flushing and processing
     * time as a rounded percentage of the totals over all filled slots of the same log type.
     */
    class LogTypeDumpRow extends DumpRow {
    	
    	LogTypeDumpRow(ProfilerTableTypeDump tableTypeDump, ProfilerLogTypeDump logTypeDump) {
    		String tableName = tableTypeDump.getTableName();
    		int logEntriesFlushed = tableTypeDump.getFlushedEntries();
			long flushingTime = tableTypeDump.getFlushingTime();
			long processingTime = tableTypeDump.getProcessingTime();		
			
            // Totals are recomputed for each row, so a table with n rows sums the slots n times.
            long totalProcessingTime = 0;
            long totalFlushingTime = 0;
            
            ProfilerTableTypeDump[] tempDumps = logTypeDump.getProfilerTableTypeDumps();
            
            // Reads every slot; slots left null add nothing to the totals.
            for (int i = 0; i < 11; i++) {
            	if (tempDumps[i] == null) {
            		continue;
            	}
            	totalProcessingTime += tempDumps[i].getProcessingTime();
            	totalFlushingTime += tempDumps[i].getFlushingTime();
            }
            
            addColumn(tableName);
    		addColumn(logEntriesFlushed);
    		// Example: flushing times of 30 and 90 give a total of 120, and the row holding 30
    		// shows Math.round(0.25 * 100) = 25%. When the total and this row's time are both
    		// zero, 0.0/0 is NaN and Math.round turns it into 0, so the column shows "0%".
    		addColumn("" + (Math.round((((double)flushingTime)/totalFlushingTime) * 100)) + "%");
    		addColumn("" + (Math.round((((double)processingTime)/totalProcessingTime) * 100)) + "%");
    	}        	           
    }   	
      	
}
