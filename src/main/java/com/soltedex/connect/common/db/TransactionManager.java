package com.soltedex.connect.common.db;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.HashCache;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.lib.Debug;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

/**
*
*  This class represents a Transaction Manager.
*/ 

public class TransactionManager extends CRMObject {
	
	/**
	 * Each manager owns one connection from initConnection(); destroy() nulls it, so calls after
	 * destroy() fail.
	 */
	private Database db = null;
	private Connection conn = null;
	private CRMError error = null;
	private boolean fOpen = true;
	private Throwable trace;
	private boolean fDirty = false;

	// Prepared statement cache in the transaction manager.
	private HashCache psCache = new HashCache(0);

	// Counters to track hit/miss behavior of the PS cache.
	private static Counter psCacheHits = new Counter(CounterDefinitionConstants.DB_PS_CACHE_HITS);
	private static Counter psCacheMisses = new Counter(CounterDefinitionConstants.DB_PS_CACHE_MISSES);	


	/**
	 * Zero-length array used only as a monitor guarding vCommittments.
	 */
	private byte[] vCommittmentsLock = new byte[0];
	/**
	 * Stays null until the first addCommittable(); null means nothing is pending.
	 */
	private VArray vCommittments = null;

	//--------------- constructor
	TransactionManager(Database db) {
				
		this.db = db;
		if (Debug.DB.verbose)
			trace = new Throwable();
		//create the connection
		initConnection();
		// count is static and unsynchronized; it is only a debug tally, decremented in finalize().
		Debug.DBV.println("TransactionManager count: " + ++count + " in constructor().");
	}

	//------------- number of instances of TM
	private static int count = 0;
		
	private void initConnection() {
		conn = db.openNewConnection();
	}
	
	//-------------------------------------------------
	// isOpen()
	//-------------------------------------------------
	private boolean isOpen() {
		return fOpen;
	}

	//--------------------------------
	//isDirty()
	//--------------------------------
	public boolean isDirty() {
		return fDirty;
	}

	//--------------------------------
	//setDirty()
	//--------------------------------
	public void setDirty(boolean flag) {
		fDirty = flag;
	}

	//-------------------------------------------------
	// getDatabase()
	//-------------------------------------------------
	Database getDatabase() {
		return db;
	}

	//------------------------------------------------------
	//Create a new Statement
	//-----------------------------------------------------
	public final Statement createStatement() throws SQLException {
		return conn.createStatement();
	}


	//-------------------------------------------------
	//Create a new scrollable Statement
	//-------------------------------------------------
	public final Statement createScrollableStatement() throws SQLException {
		return conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
	}


	//-------------------------------------------------------------------------
	//Prepare a new SQL CallableStatement
	//-------------------------------------------------------------------------
	public final CallableStatement prepareCall(String sql) throws SQLException {
		return conn.prepareCall(sql);
	}



	//------------------------------------------------------------------------------------
	// Make a new PreparedStatement or reuse one from the cache. Parameters are cleared.
	//------------------------------------------------------------------------------------
	public final PreparedStatement prepareStatement(String sql) throws SQLException {

		// Removing rather than reading means a cached statement is held by one caller at a time
		// until yieldStatement(stmt, sql) puts it back.
		PreparedStatement ps = (PreparedStatement) psCache.remove(sql);

		if (ps != null) {
			psCacheHits.incrementValue();		
			// Clears bindings left from the previous use so stale values cannot leak into this
			// query.
			ps.clearParameters();
			return ps;
		}
		
        psCacheMisses.incrementValue();

		// Miss: a fresh statement on this manager's connection, cached only once it is yielded.
		return conn.prepareStatement(sql);
	}


	//-----------------------------------------------
	//Make a prepared statement with params already set
	//-----------------------------------------------
	public final PreparedStatement prepareStatement(String sql, VArray params) throws SQLException {
		PreparedStatement pstmt = prepareStatement(sql);
		// Parameters bind in list order starting at index 1; a null list leaves the statement
		// unbound.
		setArguments(pstmt, params);
		return pstmt;
	}

    /**
     * getMetaData
     */
    DatabaseMetaData getMetaData() throws SQLException {
        return conn.getMetaData();
    }	


	//-------------------------------------------------
	//Return a prepared statement to the cache unless there's an exception
	//-------------------------------------------------
	public final void yieldStatement(PreparedStatement stmt, String sql) {
		if (stmt == null)
			return;
		try {
			stmt.clearParameters();

			// At most one statement per SQL text is kept; a different one already cached under the
			// same text is closed.
			PreparedStatement psOld = (PreparedStatement) psCache.put(sql, stmt);
			if (psOld != null) {
				Database.close(psOld);
			}

			// When the same statement was yielded twice, put() returned it, so it has just been
			// closed and must not be touched further.
			if (stmt == psOld) {
				return;
			}

			// Drains and closes any further result sets so the cached statement is idle when
			// handed out again.
			while (stmt.getMoreResults()) {
				Errors.printStackTrace("inside getMoreResults()");
				ResultSet set = stmt.getResultSet();
				Database.close(set);
			}
		}
		catch (SQLException | RuntimeException se) {
			// Something's wrong with this statement: dump it. (After a failed execution the
			// MariaDB driver throws a NullPointerException from getMoreResults.)
			Debug.DBV.println(se);
			psCache.remove(sql);
			Database.close(stmt);
		}
	}

	//-------------------------------------------------
	//Close a prepared statement without returning it to the cache
	//-------------------------------------------------
	public final void yieldStatement(PreparedStatement stmt) {
		Database.close(stmt);
	}


	//-------------------------------------------------
	//Close a statement and all its results
	//-------------------------------------------------

	public final void releaseStatement(Statement stmt) {
		Database.close(stmt);
	}


	//------------------------------------------------------
	// Commit the transaction
	//----------------------------------------------------
	public boolean commit() {
		// A recorded error blocks the commit: the error is escalated and the manager closed
		// instead.
		if (hasError()) {
			escalate();
			return false;
		}
		Debug.kcassert(isOpen());
		try {
			// Committables run only after the database commit succeeds, so their side effects
			// never precede a failed commit.
			conn.commit();
			fulfillCommittments();				
			return true;
		}
		catch(SQLException ex) {
			// A failed commit records the error, so the following close() releases the manager
			// instead of pooling it.
			handleException(ex).escalate();
			close();
			return false;
		}
	}


	//----------------------------------------------------
	// Rollback the transaction
	//----------------------------------------------------
	public void rollback() {
		// Unlike commit(), an existing error is escalated but the rollback still runs and the
		// manager is not closed here.
		if(hasError()) {
			getError().escalate();
		}
		Debug.kcassert(isOpen());
		try {
			conn.rollback();
			// Pending committables are dropped because their transaction was undone.
			clearCommittments();			
		}
		catch (SQLException ex) {
			handleException(ex).escalate();
			close();
		}
	}



	/**
	 * Registered work runs once, in order of addition, after the next successful commit; a
	 * rollback or close discards it.
	 */
	protected void addCommittable(Committable c) {
		synchronized(vCommittmentsLock) {
			if (vCommittments == null) {
				vCommittments = new VArray();
			}
			vCommittments.addElement(c);
		}
	}
	

	private void fulfillCommittments() {
		synchronized(vCommittmentsLock) {
			if (vCommittments == null) {
				return;
			}
			for(int i = 0; i < vCommittments.size(); i++) {
				((Committable)vCommittments.elementAt(i)).commit();
			}
			clearCommittments();
		}
	}

	private void clearCommittments() {
		synchronized(vCommittmentsLock) {
			vCommittments = null;
		}
	}


	//----------------------------------------------------
	// Returns true if TM has an error
	//----------------------------------------------------
	public boolean hasError() {
		return (error != null);
	}


	//----------------------------------------------------
	// Gets the TM's error
	//----------------------------------------------------
	CRMError getError() {
		return error;
	}


	//----------------------------------------------------
	// Sets the TM on an error
	//----------------------------------------------------
	void setError(DatabaseError error) {
		this.error = error;
	}


	//----------------------------------------------------
	//Escalate
	//----------------------------------------------------
	void escalate() {
		Debug.kcassert(hasError());
		getError().escalate();
		close();
	}


	//---------------------------------------------------------------------------------
	//Method for handling SQLException associated with operation using this TM
	//This will attach the error to the TM and return it
	//---------------------------------------------------------------------------------
	public CRMError handleException(SQLException ex) {
		// Replaces any earlier error; hasError() stays true until setError() resets it.
		error = Database.getError(ex, db);
		return error;
	}

	//---------------------------------------------------------------------------------	
	//Method for handling SQLException associated with operation using this TM
	//This will attach the error to the TM and return it
	//---------------------------------------------------------------------------------
	public CRMError handleException(SQLException ex, String sqlCommand) {
		error = db.getError(ex, sqlCommand);
		return error;
	}

	/**
		Return true, if the connection is closed. 
	*/
	public boolean isClosed() {
		// Null after destroy(); any failure while checking is also reported as closed.
		if (conn == null) {
			return true;
		}
		boolean closed=true;
		try {
			closed=conn.isClosed();
		}
		catch(SQLException se) {
			closed=true;
			Errors.println(se);
		}
		return closed;
	}		
	

	//----------------------------------------------------
	// Releases the TM
	//----------------------------------------------------
	public final void close() {
		// Only error-free, clean managers go back for reuse; an error or a set dirty flag sends it
		// to be released instead.
		if(!hasError() && !isDirty()) {
			db.yieldTransactionManager(this);
		}
		else {
			db.releaseTransactionManager(this);
		}
		// Work not yet committed never survives a close.
		clearCommittments();
	}


	//----------------------------------------------------
	// Destructor, completly frees the TM and closes the connection
	//----------------------------------------------------
	protected void destroy() {
		clearCommittments();	
		try {
			if (!isClosed()) {
				// Cached statements are closed before their connection.
				purgePSCache();

				// After an error the rollback is skipped and the connection is just closed.
				if (!hasError()) {
					// We're closing, not committing, so we roll back before closing.
					// A failing rollback must not keep the connection from being closed.
                    try {
						conn.rollback(); 
                    } 
                    catch(SQLException e) {
						Debug.DB.println("TransactionManager.destroy(): Exception during rollback" + Util.getStackTrace(e));    
                    }
				}
				conn.close();
			}
		} catch (SQLException ex) {
			Debug.DB.println("TransactionManager.destroy(): Exception during close" + Util.getStackTrace(ex));

		}
		finally {
			// Runs even when close fails, so the manager is never treated as open again.
			conn = null;
			fOpen = false;
		}
	}
 	
	//---------------------------------------------------------------------------------	
	//close the tm on finalize
	//---------------------------------------------------------------------------------
	public void finalize() {
		// trace is set only in verbose debug mode; it records where the unclosed manager was
		// created.
		if (isOpen() && trace != null) {
			Errors.println(trace, "TM not closed before finalizer");
		}
		destroy();
		Debug.DBV.println("TransactionManager count: " + --count + " in finalize()");		
	}

	//-----------------------------------------------------
	//Sets the arguments for a pstmt based on a vector of obj
	//-----------------------------------------------------
	private void setArguments(PreparedStatement pstmt, VArray params) throws SQLException {
		int i;
		if (params == null) {
			return;
		}
		for (i = 0; i<params.size(); i++) {
			// JDBC parameter indexes are 1-based: element 0 binds to index 1.
			Database.setPSValue(pstmt, i+1, params.elementAt(i)); 
		}
	}

	void traceSession() {
		db.traceSession(conn);
	}

	/**
	 * executeQuery Helper method to execute firing and handling of
	 *      errors
	 *
	 * @param	dbQuery DBQuery
	 * @return	int 
	 */
	public int executeQuery(DBQuery dbQuery) {
		return db.executeQuery(this, dbQuery);
	}


	/**
	 * Helper method to purge the cache of old PreparedStatement(s)
	 */
	private synchronized void purgePSCache() {

		Enumeration statements = psCache.getElements();
		while (statements.hasMoreElements()) {
			Database.close((PreparedStatement) statements.nextElement());
		}

		psCache.clear();
	}

}
