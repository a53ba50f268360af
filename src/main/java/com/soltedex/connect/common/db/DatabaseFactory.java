package com.soltedex.connect.common.db;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * The helpers are static, so every factory instance shares the same sqlfunc, seq and dberror; they
 * stay null until something assigns them.
 */
public abstract class DatabaseFactory 
{
	protected static SQLFunction sqlfunc = null;
	protected static Sequence seq = null;
	protected static DBError dberror = null;
	
	public DatabaseFactory()
	{}
	
	/*
	 * Returns an object that provides database specific sql functions
	 */
	public SQLFunction getSQLFunction()
	{
		return sqlfunc;
	}
	
	/*
	 * Returns an object that provides database specific sql functions for handling sequences
	 */
	public Sequence getSequence()
	{
		return seq;
	}
	
	/*
	 *  Returns an object that abstracts some database specific error messages
	 */
	public DBError getDbError()
	{
		return dberror;
	}
	
	/*
	 * Prepare the database session to accept a unicode stream at its end
	 */
	public abstract String setUnicodeString();
	
	/*
	 * Enable or Disable trace on a particular session. Used for performance debugging purpose
	 */
	public abstract void traceSession(Connection con, String processId, Timestamp runId, boolean enable);

	/**
	 * percentSample is a percentage of the table's rows to sample.
	 */
	public abstract int performAnalyze(String table, int percentSample, boolean analyzeIndices); 	
}
