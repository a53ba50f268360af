/*
 * Holds a test outcome as a success flag, an optional message and a completion flag that starts
 * true until setUnComplete is called. The five static constants are shared mutable instances, so a
 * setter called on one changes it for every holder of that constant.
 */
package com.soltedex.connect.server.test;

import com.solritra.common.lib.CRMObject;

public class TestResult extends CRMObject
{
	public static final TestResult NotStarted = new TestResult(false,
			"NotStarted");

	public static final TestResult Running = new TestResult(false, "Running");
	public static final TestResult Success = new TestResult(true, "Success");
	public static final TestResult BadArgs = new TestResult(false,
		"Bad arguments");

	public static final TestResult Failure = new TestResult(false, "Failure");

	private boolean status = false;
	
	// complete by default, until setUnComplete() is called
	private boolean completeStatus = true;

	private String message = null;

	/**
	 * The message stays null with this constructor.
	 */
	public TestResult(boolean status)
	{
		this.status = status;
	}

	public TestResult(boolean status, String message)
	{
		this.status = status;
		this.message = message;
	}

	public boolean isSuccess() { return status; }

	public String getMessage() { return message; }
	
	public boolean isComplete() { return completeStatus; }
	
	public void setStatus(boolean status) { this.status = status; }	
	
	public void setMessage(String message) { this.message = message; }
	
	public void setComplete() { completeStatus = true; }
	
	public void setUnComplete() { completeStatus = false; }
}
