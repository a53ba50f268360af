package com.soltedex.connect.server.test;

import com.soltedex.connect.server.lib.CRMThread;

/** Thread that runs a test passed into its constructor. */

public class TestThread extends CRMThread
{
	CRMTest test = null;

	/** This new thread executes the run method on the test passed into its
		construtor. */
	public TestThread(CRMTest test)
	{
		this.test = test;
	}
	/** Called from the run method of the CRMThread.  Calls the test run
		method directly rather than waiting to be swapped in to run.  This
		thread is a one shot deal.  Exit as soon as it finishes. */
	public void execute()
	{
		// The test runs on this thread and returns when it does. A null test makes the thread end
		// at once.
		if ( test != null ) test.run();
	}
}
