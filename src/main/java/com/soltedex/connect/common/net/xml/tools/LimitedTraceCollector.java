/*
 * Collects trace entries of four severity levels in memory, keeping at most a fixed number set at
 * construction. Each level method stamps the entry with the current date and appends it only while
 * the list has room, so the earliest entries are kept and later ones are silently dropped. Callers
 * read entries through a list iterator or as text from toString.
 */
package com.soltedex.connect.common.net.xml.tools;

import com.solritra.common.lib.CRMTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class LimitedTraceCollector {

	public enum TraceLevel {
		INFO, 
		WARNING, 
		ERROR, 
		FATAL 
	}

	public class TraceEntry {
		private Date date;
		private TraceLevel level;
		private Throwable exception;
		private String message;

		public Date getDate() {
			return date;
		}

		public TraceLevel getLevel() {
			return level;
		}

		public String getMessage() {
			return message;
		}
	
		public Throwable getException() {
			return exception;
		}

		public TraceEntry(Date date, TraceLevel level, String msg, Throwable ex) {
			this.date = date;
			this.level = level;
			this.message = msg;
			this.exception = ex;
		}
	}
	
	/**
	 * Entries are kept in the order they were added.
	 */
	private List<TraceEntry> traces = new ArrayList<TraceEntry>();
	private int maxEntries;
	
	public LimitedTraceCollector(int maxEntries) {
		// Accepts 0 to 1000 inclusive; with 0, every call to the level methods is ignored.
		if (0 > maxEntries || maxEntries > 1000)
			throw new java.lang.IllegalArgumentException(
				"Max 1000 entries can be collected: " + Integer.toString(maxEntries));
		this.maxEntries = maxEntries;
	}

	public void warning(String msg, Throwable ex) {
		if (shouldCollect())
			traces.add(new TraceEntry(CRMTime.getCurrentDate(), TraceLevel.WARNING, msg, ex));
	}
	
	public void info(String msg, Throwable ex) {
		if (shouldCollect())
			traces.add(new TraceEntry(CRMTime.getCurrentDate(), TraceLevel.INFO, msg, ex));
	}

	public void error(String msg, Throwable ex) {
		if (shouldCollect())
			traces.add(new TraceEntry(CRMTime.getCurrentDate(), TraceLevel.ERROR, msg, ex));
	}

	public void fatal(String msg, Throwable ex) {
		if (shouldCollect())
			traces.add(new TraceEntry(CRMTime.getCurrentDate(), TraceLevel.FATAL, msg, ex));
	}

	/**
	 * Returns an iterator over the stored list itself, so removing or setting through it changes
	 * the collected entries.
	 */
	public ListIterator<TraceEntry> getTraceIterator() {
		return traces.listIterator();
	}

	private boolean shouldCollect() {
		// With maxEntries 10, the first ten calls are stored and the eleventh and later are
		// dropped.
		return traces.size() < maxEntries;
	}

	public String toString() {
		// Writes one line per entry as date, level, message and exception separated by spaces; a
		// null message or exception prints as "null".
		StringBuffer sb = new StringBuffer();
		for (TraceEntry te : traces)
			sb.
			append(te.date).append(' ').
			append(te.level.toString()).append(' ').
			append(te.message).append(' ').
			append(te.exception).append(System.getProperty("line.separator"));
		return sb.toString();
	}
}
