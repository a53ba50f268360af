package com.soltedex.connect.common.lib;

/**
 * A unit of work run on a thread of a {@link TaskManager}.
 */
public interface Task
{
	/**
	 * Does the work; runs on a thread of the task manager.
	 */
	public void doTask();
}
