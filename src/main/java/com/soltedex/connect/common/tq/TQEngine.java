/*
 * Runs a queue job for one or more instance rows in two phases: prep() builds and runs a TQPrep,
 * then always closes and drops it, and getNextCustomer() creates a TQExecution on first use and
 * reads customers from it until close() releases it. The two error monitors are static, shared by
 * every engine and created once under a class lock. escalate() records a failed SQL step in one of
 * the two monitors and sleeps longer as failures repeat, while a prep that handles any rows marks
 * both monitors as succeeded and resets the count.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.ErrorMonitor;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AbortTQException;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.DBTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.TQCustomer;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.TransientTQException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.messageengine.CRMUtils;

import java.sql.SQLException;

public class TQEngine extends CRMObject
{
	/**
	 * getInstance() returns the first element; the single-instance constructors store a list of
	 * one.
	 */
	private VArray					vInstances					= null;

	private String					sql							= null;

	private TQPrep					tqp							= null;

	private TQExecution				tqx							= null;

	private DBTable					dtCust						= null;

	/**
	 * Stays 0 unless the constructor that takes an event queue ID is used.
	 */
	private long					eventQueueID				= 0;

	private boolean					firstAttempts				= true;

	/**
	 * Counts escalations on this engine since the last prep that handled rows; it sets the sleep
	 * length in escalate.
	 */
	private int						escalationCount				= 0;

	private static ErrorMonitor		transientEM					= null;

	private static ErrorMonitor		errorEM						= null;

	public TQEngine(InstanceQueueRow instance)
	{
		super();

		vInstances = new VArray();
		vInstances.addElement(instance);

		initErrorMonitors();
	}

	public TQEngine(InstanceQueueRow instance, long eventQueueID)
	{
		this(instance);

		this.eventQueueID = eventQueueID;

		initErrorMonitors();
	}

	public TQEngine(VArray vInstances)
	{
		super();

		this.vInstances = vInstances;

		initErrorMonitors();
	}

	/**
	 * This constructor also sets whether these are first attempts, and inits the error monitors
	 * like the others.
	 */
	public TQEngine(InstanceQueueRow instance, boolean firstAttempts)
	{
		super();

		vInstances = new VArray();
		vInstances.addElement(instance);

		this.firstAttempts = firstAttempts;

		initErrorMonitors();
	}

	private void initErrorMonitors()
	{
		// The class lock lets concurrent constructors create each shared monitor exactly once,
		// with escalation thresholds of 50 and 100.
		synchronized (TQEngine.class) {
			if (errorEM == null) {
				errorEM = new ErrorMonitor();
				errorEM.addEscalation(
						50,
						ErrorTypes.TQ_FAILURES);
			}
			if (transientEM == null) {
				transientEM = new ErrorMonitor();
				transientEM.addEscalation(
						100,
						ErrorTypes.TQ_TRANSIENT_FAILURES);
			}
		}
	}

	@Override
	public String toString()
	{
		// Describes whichever phase is active; returns null when neither is.
		if (tqp != null) {
			return tqp.toString();
		}
		if (tqx != null) {
			return tqx.toString();
		}
		return null;
	}

	long getEventQueueID()
	{
		return eventQueueID;
	}

	VArray getInstances()
	{
		return vInstances;
	}

	InstanceQueueRow getInstance()
	{
		return getInstance(0);
	}

	/**
	 * An index past the end returns null instead of throwing.
	 */
	InstanceQueueRow getInstance(int element)
	{
		if (element >= vInstances.size()) {
			return null;
		}

		return (InstanceQueueRow) vInstances.elementAt(element);
	}

	boolean isFirstAttempts()
	{
		return firstAttempts;
	}

	public void close()
	{
		if (tqx != null) {
			tqx.close();
			tqx = null;
		}
	}

	@Override
	public void finalize()
	{
		// Checks through assertResourceNull that prep and execution are already released, then
		// closes any execution that remains.
		Debug.assertResourceNull(tqp);
		Debug.assertResourceNull(tqx);
		close();
	}

	/**
	 * CRMUtils.shouldNotify classifies the handled error as a failure or a transient failure. The
	 * sleep blocks the calling thread and grows with escalationCount.
	 */
	void escalate(TransactionManager tm, SQLException ex)
	{
		escalationCount++;

		CRMError error = tm.handleException(ex);

		if (CRMUtils.shouldNotify(error)) {
			errorEM.failed(error.getMessage());
		}
		else {
			transientEM.failed(error.getMessage());
		}

		Util.sleepExp(escalationCount);
	}

	public void prep() throws AbortTQException, TransientTQException,
			BadTQException
	{
		// The finally block closes and clears tqp even on failure, so abortPrep after prep returns
		// does nothing. Monitors and counter are reset only when at least one row was prepped.
		try {
			tqp = new TQPrep(this);
			tqp.doPrep();

			if (tqp.getPrepCount() > 0) {
				errorEM.succeeded();
				transientEM.succeeded();

				escalationCount = 0;
			}
		}
		catch (NullPointerException ex) {
			// A NullPointerException is logged with its stack trace before it is rethrown.
			Errors.println(Util.getStackTrace(ex));
			throw ex;
		}
		finally {
			tqp.close();
			tqp = null;
		}
	}

	/**
	 * Has effect only while prep is running, since tqp is null at any other time.
	 */
	public void abortPrep()
	{
		if (tqp != null) {
			tqp.abort();
		}
	}

	private TQExecution execute()
	{
		return new TQExecution(this);
	}

	public TQCustomer getNextCustomer() throws TransientTQException,
			BadTQException
	{
		try {
			// Later calls reuse the same execution until close() clears it.
			if (tqx == null) {
				tqx = execute();
			}

			return tqx.getNextCustomer();
		}
		catch (NullPointerException ex) {
			Errors.println(Util.getStackTrace(ex));
			throw ex;
		}
	}

	/**
	 * Example: rows=500, startt=0, fetcht=200, endt=1000 prints 200 ms pre-fetch, 800 ms process
	 * and 500/sec. The early return also prevents a division by zero when no time elapsed.
	 */
	final static void printTQJobString(String job, long rows, long startt,
			long fetcht, long endt)
	{
		// We only want to print status if there were rows prepped and
		// some time elapsed
		if ((rows == 0) || (endt == startt)) {
			return;
		}

		Debug.TQ.println(job + " pre-fetch time(ms) = "
						 + String.valueOf((fetcht - startt)) + ", "
						 + "process time(ms) = "
						 + String.valueOf(endt - fetcht) + ", "
						 + rows + " rows, "
						 + String
						 .valueOf(Math.round(rows
											 * 1000.0
											 / (endt - startt)))
						 + "/sec");
	}
}
