/*
 * Holds one lazily created instance that opens as many transaction managers as the
 * NumberOfLookupTMs parameter asks for and prepares two CLICK_HISTORY count queries on each one.
 * The statements go into two blocking pools, one for each query. A caller takes a statement with
 * getPSFirstClick or getPSFirstRead, binds customer, instance and event queue ids, and must hand
 * it back through the matching release method. Once all statements are out, later callers wait on
 * the pool's semaphore. cleanup closes the transaction managers that own every pooled statement.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Semaphore;
import com.soltedex.connect.common.sysparam.profiler.NumberOfLookupTMs;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Random;

/**
 *   This class keeps track of prepared statements used in the profiler
 */
public final class ProfilerPSPool extends CRMObject {
	private static ProfilerPSPool	instance = null;
	/**
	 * Static, but filled by the private constructor, so they hold the single instance's
	 * statements: one for each transaction manager whose prepareStatement succeeded.
	 */
	private static Pool checkFirstClickPool;
	private static Pool checkFirstReadPool;
	TransactionManager tms[];
	
	
	/**
	 * Counts a customer's rows for one instance and event queue where LINK_ID is not -3; the three
	 * parameters bind in that order.
	 */
	private static final String sqlCheckFirstClick = "select count(*)"+
	"\tfrom CLICK_HISTORY"+
	"\t\t\twhere CUSTOMER_ID = ? "+
	"\t\t and  INSTANCE_ID = ? "+
	"\t\t and  EVENT_QUEUE_ID = ?"+
	"\t and  LINK_ID != -3";
	
	/**
	 * Same filter as sqlCheckFirstClick but with LINK_ID equal to -3, so the two queries split the
	 * same rows between them.
	 */
	private static final String sqlCheckFirstRead ="select count(*) from CLICK_HISTORY"+
	"\t\t\twhere CUSTOMER_ID = ? "+
	"\t\t and  INSTANCE_ID = ? "+
	"\t\t and  EVENT_QUEUE_ID = ?"+
	"\t and  LINK_ID = -3";
	
	public static ProfilerPSPool getInstance() {
		if (instance == null) {
			synchronized(ProfilerPSPool.class) {
				if (instance == null)
					instance = new ProfilerPSPool();
			}
		}
		return instance;
	}
	
	private ProfilerPSPool() {
		NumberOfLookupTMs.getInstance().registerImmutableCached();
		// This count sets the pool sizes; with 0 both pools stay empty and every acquire waits.
		int noOfTms = NumberOfLookupTMs.getInstance().getInt();
		tms = new TransactionManager[noOfTms];
		for(int i =0; i< noOfTms; i++)
			tms[i] = Database.getDB().getTransactionManager();
		// The pools can only be built after tms is filled, because each statement is prepared on
		// one of those managers.
		createFirstClickPool();
		createFirstReadPool();
	}
	
	private void createFirstClickPool() {
		checkFirstClickPool = new Pool();
		for(int i=0; i<tms.length; i++) {
			try {
				// Seeding goes through release, so after the loop the semaphore holds one permit
				// per statement; for example, 3 managers with no errors give 3 permits.
				checkFirstClickPool.release(tms[i].prepareStatement(sqlCheckFirstClick));
			} catch(SQLException se) {
				// A failed prepare is only printed, which leaves this pool one statement short.
				Debug.PR.println(se);
			}
		}
	}
	
	public PreparedStatement getPSFirstClick() {
		return (PreparedStatement)checkFirstClickPool.acquire();
	}
	
	public void releasePSFirstClick(PreparedStatement ps) {
		checkFirstClickPool.release(ps);
	}
	
	private void createFirstReadPool() {
		checkFirstReadPool = new Pool();
		for(int i=0; i<tms.length; i++) {
			try {
				checkFirstReadPool.release(tms[i].prepareStatement(sqlCheckFirstRead));
			} catch(SQLException se) {
				Debug.PR.println(se);
			}
		}
	}
	
	public PreparedStatement getPSFirstRead() {
		return (PreparedStatement) checkFirstReadPool.acquire();
	}
	
	public void releasePSFirstRead(PreparedStatement ps) {
		checkFirstReadPool.release(ps);
	}
	
	/**
	 * Closes the managers that own the pooled statements; setting tms to null tells finalize that
	 * cleanup already ran.
	 */
	void cleanup() {
		for(int i=0; i<tms.length; i++)
			tms[i].close();
		tms = null;
	}
	public void finalize() {
		if (tms != null)
			cleanup();
	}
	
	/**
	 * A FIFO queue: startEntry is the head, endEntry the tail, and the semaphore's permits match
	 * the queued entries.
	 */
	class Pool {
		
		private String poolName;
		private Semaphore poolSemaphore;
		private PoolEntry startEntry;
		private PoolEntry endEntry;
		
		Pool() {
			this( (new StringBuffer()).append("pool").append(new Random()).toString());
		}
		
		Pool(String poolName) {
			this.poolName = poolName;
			// Starting at zero permits makes acquire wait until the first release.
			this.poolSemaphore = new Semaphore(0);
		}
		
		/**
		 *   Acquires an object from the pool, blocking on the
		 *   semaphore until one is available.
		 */
		private Object acquire() {
			Debug.PRV.println((new StringBuffer()).append("acquiring object from pool ").append(poolName).append(", queuesize: ").append(poolSemaphore.getQueueSize()).toString());
			// Waiting for a permit before taking the lock means an entry is already linked,
			// because release links the entry before adding the permit.
			poolSemaphore.acquire();
			Object obj;
			synchronized(this) {
				obj = startEntry.getEntry();
				startEntry = startEntry.getNext();
			}
			Debug.PRV.println((new StringBuffer()).append("object acquired ").append(obj).toString());
			return obj;
		}
		
		private synchronized void release (Object release) {
			
			// For releases A, B, C: A becomes the head with no tail, B becomes the tail linked
			// from A, and C is appended after B.
			if (startEntry == null) {
				startEntry = new PoolEntry(release, null);
				endEntry = null;
			} else if (endEntry == null) {
				endEntry = new PoolEntry(release, null);
				startEntry.setNext(endEntry);
			} else {
				PoolEntry t = new PoolEntry(release, null);
				endEntry.setNext(t);
				endEntry = endEntry.getNext();
			}
			// The permit is added only after the entry is linked, so a woken acquire finds it.
			poolSemaphore.release();
			Debug.PRV.println((new StringBuffer()).append("releaseed object ").append(release).append(" to pool ").append(poolName).toString());
		}
		
		
	}
	class PoolEntry {
		private Object entry;
		private PoolEntry next = null;
		PoolEntry (Object entry, PoolEntry next) {
			this.entry = entry;
			this.next = next;
		}
		
		private Object getEntry () {
			return entry;
		}
		
		private PoolEntry getNext () {
			return next;
		}
		
		private void setNext (PoolEntry entry) {
			next = entry;
		}
		
		private boolean isEnd() {
			return next == null ? true :false;
		}
	}
}
