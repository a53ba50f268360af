/*
 * Per-table profiling counters: flushed entry count, flushing time and processing time, under a
 * table name fixed at construction. The times can be overwritten through the setters, grown
 * through the increment methods, merged from another instance through add, and zeroed through
 * clear, which keeps the name.
 */
package com.soltedex.connect.common.dump.component;

import java.io.Serializable;

public class ProfilerTableTypeDump implements Serializable {

	private String tableName;
	private int flushedEntries;
	private long flushingTime;
	private long processingTime;

	public ProfilerTableTypeDump(String tableName) {
		this.setTableName(tableName);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getFlushedEntries() {
		return flushedEntries;
	}

	public void setFlushedEntries(int flushedEntries) {
		this.flushedEntries = flushedEntries;
	}

	public long getFlushingTime() {
		return flushingTime;
	}

	public void setFlushingTime(long flushingTime) {
		this.flushingTime = flushingTime;
	}

	/**
	 * Adds to the running flushing time, where setFlushingTime replaces it.
	 */
	public void incrementFlushingTime(long flushingTime) {
		this.flushingTime += flushingTime;
	}

	public void incrementProcessingTime(long processingTime) {
		this.processingTime += processingTime;
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}
	
	/**
	 * Sums all three counters from the given dump; the table name is left unchanged.
	 */
	public void add(ProfilerTableTypeDump dump) {
		  flushedEntries += dump.getFlushedEntries();
		  flushingTime += dump.getFlushingTime();
		  processingTime += dump.getProcessingTime();                                   	
	}

	/**
	 * Zeroes the counters but keeps tableName, which ProfilerLogTypeDump.clear depends on to keep
	 * names across resets.
	 */
	public void clear() {
		flushedEntries = 0;
		flushingTime = 0;
		processingTime = 0;
	}

}
