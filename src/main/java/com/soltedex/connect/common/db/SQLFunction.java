/*
 * Defines, for one database dialect, builders that return SQL text for common expressions such as
 * date arithmetic, NVL, DECODE and hints. Callers put the returned strings into queries, e.g. the
 * NVL fragment in the report menu filter.
 */
package com.soltedex.connect.common.db;

/**
 *	Interface that defines the SQL Function to use for common operations.	
 */
public interface SQLFunction
{
	public String setMINUS();
	public String setSYSDATE();
	public String addTime(String source, int time);
	public String addTime(String source, int time, String timeUnit);
	public String subTime(String source, int time);
	public String subTime(String source, int time, String timeUnit);
	public String truncTime(String source);
	public String truncTime(String source, String timeUnit);
	public String decode(String source, String output, String match);
	public String decode(String source, String output, String match, String defaultValue);
	/**
	 * Returns an expression that yields nullValue when source is null; both arguments are inserted
	 * as SQL text, so string literals must carry their own quotes, as in "'N'".
	 */
	public String getNVL(String source, String nullValue);
	public String toNumberString(String source);
	public String getSQLHint(String hint);
	public String toDateString(Object obj);
	public String diffTime(String timeA, String timeB);
	
}
