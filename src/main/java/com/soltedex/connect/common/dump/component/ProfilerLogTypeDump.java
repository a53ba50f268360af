/*
 * Aggregates profiling figures for one log type: totals for entries processed and elapsed
 * processing and flushing time, plus 11 slots of per-table figures. add merges another dump into
 * this one by summing the totals and, slot by slot, adding the table figures. clear then zeroes
 * everything in place, so the same object can be merged into again.
 */
package com.soltedex.connect.common.dump.component;

import java.io.Serializable;

public class ProfilerLogTypeDump implements Serializable {

	/**
	 * Each index stands for one table, so add merges only slots at the same index. A slot stays
	 * null until something fills it.
	 */
	private ProfilerTableTypeDump[] profTableDumps;
	/**
	 * These three totals are package-private; classes in this package can write them directly as
	 * well as through the setters.
	 */
	int numberLogEntriesProcessed;
	long timeElapsedProcessing;
	long timeElapsedFlushing;

	public ProfilerLogTypeDump() {
		// one slot per profiled table
		profTableDumps = new ProfilerTableTypeDump[11];
	}

	public ProfilerTableTypeDump[] getProfilerTableTypeDumps() {
		return profTableDumps;
	}

	public int getLogEntriesProcessed() {
		return numberLogEntriesProcessed;
	}

	public void setLogEntriesProcessed(int numberLogEntriesProcessed) {
		this.numberLogEntriesProcessed = numberLogEntriesProcessed;
	}

	public long getTimeElapsedProcessing() {
		return timeElapsedProcessing;
	}

	public void setTimeElapsedProcessing(long timeElapsedProcessing) {
		this.timeElapsedProcessing = timeElapsedProcessing;
	}

	public long getTimeElapsedFlushing() {
		return timeElapsedFlushing;
	}

	public void setTimeElapsedFlushing(long timeElapsedFlushing) {
		this.timeElapsedFlushing = timeElapsedFlushing;
	}
	
	/**
	 * Sums the incoming totals into this dump, then merges each non-null incoming slot into the
	 * slot at the same index.
	 */
	public void add(ProfilerLogTypeDump dump) {
		  numberLogEntriesProcessed += dump.getLogEntriesProcessed();
		  timeElapsedProcessing += dump.getTimeElapsedProcessing();
		  timeElapsedFlushing += dump.getTimeElapsedFlushing();
		  
		  for (int i = 0; i < 11; i++) {
		  	 ProfilerTableTypeDump tempTableTypeDump = dump.getProfilerTableTypeDumps()[i];
		  	 if (tempTableTypeDump == null) {
		  	 	continue;
		  	 }
		  	 
		  	 // On first sight of a slot, creates an empty entry that copies only the table name,
		  	 // so the add below supplies all of the counts.
		  	 if (profTableDumps[i] == null) {
				profTableDumps[i] = new ProfilerTableTypeDump(tempTableTypeDump.getTableName());
			}
		  	
		  	// Example: a slot holding 5 flushed entries merged with an incoming 3 ends at 8, and
		  	// flushing and processing times are summed the same way.
		  	profTableDumps[i].add(dump.getProfilerTableTypeDumps()[i]);
		  }
	}
	
	/**
	 * Resets all counters in place while keeping the table names. Every slot must already be
	 * filled, which add guarantees for each slot the incoming dump had filled.
	 */
	public void clear() {
		numberLogEntriesProcessed = 0;
		timeElapsedProcessing = 0; 
		timeElapsedFlushing = 0;
		
		for (int i = 0; i < 11; i++) {
			profTableDumps[i].clear();
		}						
	}	

}
