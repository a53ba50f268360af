/*
 * Base for system checks: subclasses implement check() and call addFailure for each problem found.
 * doCheck() resets the failure list, runs the check and returns true only when no failures were
 * added, and getFailures then gives the messages from that run.
 */
package com.soltedex.connect.server.sysmon;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;

abstract class SystemCheck extends CRMObject
{
	private String description;
	/**
	 * Null until the first doCheck, so hasFailures and addFailure need doCheck to run first.
	 */
	private VArray vFailures;

	SystemCheck (String description)
	{ setDescription (description);
	}

	/**
	 * Failures are replaced on each run, so results never carry over from an earlier run.
	 */
	boolean doCheck ()
	{	clearFailures ();
		check ();
		return ! hasFailures ();
	}

	abstract void check ();

	String getDescription () { return description; }
	void setDescription (String description)
	{	this.description = description; }

	VArray getFailures () { return vFailures; }
	private void clearFailures () { vFailures = new VArray (); }
	boolean hasFailures () { return ! vFailures.isEmpty(); }
	void addFailure (String failure) { vFailures.addElement (failure); }
}
