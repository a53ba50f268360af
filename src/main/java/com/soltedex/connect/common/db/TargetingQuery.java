package com.soltedex.connect.common.db;

import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.tq.TQEngine;

import java.util.Date;

public final class TargetingQuery extends TQEngine {
	
	private Date datePrepStart = null;
	private Date datePrepEnd = null;
	
	public Date getPrepStartDate() {
		return datePrepStart;
	}

	public Date getPrepEndDate() {
		return datePrepEnd;
	}	
	
	
	public TargetingQuery(InstanceQueueRow instance, boolean firstAttempts) {
		super(instance,firstAttempts);
	}

	
	public TargetingQuery(InstanceQueueRow instance, long eventQueueID) {
		super(instance,eventQueueID);
	}

	
	public TargetingQuery(VArray vInstances) {
		super(vInstances);
	}


	/**
	 * Retries super.prep() with no limit while it throws TransientTQException, waiting longer
	 * after each failure, up to a minute. AbortTQException is rethrown at once; it is caught
	 * before TransientTQException, which matters only if it is a subtype. Any other exception
	 * leaves the loop too.
	 */
	@Override
	public final void prep() throws TransientTQException,BadTQException {
		datePrepStart = new Date();
		// retry until prep succeeds or fails with a non-transient error
		int failures = 0;
		while (true) {
			try {
				super.prep();
				return;
			} catch (AbortTQException e) {
				throw e;
			} catch (TransientTQException e) {
				Debug.TQ.println("Prep transient failure " + e.getMessage());
				Util.sleepExp(failures++);
				continue;
			} finally {
				// Runs on every attempt, so after a retry the end date records the latest attempt,
				// while the start date stays at the first one.
				datePrepEnd = new Date();
			}
		}
	}
	

}
