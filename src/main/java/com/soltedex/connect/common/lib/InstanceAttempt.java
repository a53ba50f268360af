package com.soltedex.connect.common.lib;

import com.solritra.common.lib.Numbers;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;

import java.io.File;
import java.io.FilenameFilter;

/**
 * One execution attempt of an instance, also usable as a filter for the
 * files named after that attempt.
 */
public class InstanceAttempt implements FilenameFilter
{
	private String name;
	private long instanceId;

	private int executionAttempt;
	public long getInstanceId() { return instanceId; }
	public long getExecutionAttempt() { return executionAttempt; }

	public InstanceAttempt(long instanceId, int executionAttempt)
	{
		super();
		this.instanceId = instanceId;
		this.executionAttempt = executionAttempt;
		this.name = "NONE";
	}
	/**
	 * Parses a file name such as "872886694#8.doc" into instance 872886694 and attempt 8. The
	 * attempt ends at the first '.', and a '.' before the '#' makes substring throw.
	 */
	public InstanceAttempt(String sz)
	{
		this.name = sz;
		// 872886694#8.doc
		int ichPound = sz.indexOf('#');
		Debug.kcassert(ichPound > 0);

		int ichStorageName = sz.indexOf(".");
		Debug.kcassert(ichStorageName > 0);

		String instance = sz.substring(0, ichPound);
		String attempt = sz.substring(ichPound+1, ichStorageName);
		// A number that fails to parse becomes 0, which the asserts below reject.
		this.instanceId = Numbers.getLong(instance, 0L);
		this.executionAttempt = Numbers.getInt(attempt, 0);

		Debug.kcassert(instanceId > 0);
		Debug.kcassert(executionAttempt > 0);
	}

	/**
	 * Get the instance queue row of this attempt.
	 * @return the instance queue row
	 */
	public InstanceQueueRow getInstanceQueueRow()
	{
		InstanceQueueRow iqr = (InstanceQueueRow)InstanceQueueTable.getInstance().getRow(instanceId);
		Debug.kcassert(iqr != null, "Bad instanceId!  Parsed " + this.name + " got " + this);
		return iqr;
	}

	/**
	 * Has this instance attempt been synced wholly?  That is, were there no more attempts?
	 * @return true if this attempt has been synced
	 */
	public boolean hasBeenSynced()
	{
		InstanceQueueRow iqr = getInstanceQueueRow();
		// For a recyclable instance, an attempt counts as synced up to the last synced attempt.
		// Otherwise it counts as synced once a later attempt has started.
		if (iqr.isRecyclable())
		{
			return (this.executionAttempt <= iqr.getLastSyncedExecutionAttempt());
		}
		else
		{
			return (this.executionAttempt < iqr.getExecutionAttempt());
		}
	}

	/**
	 * Check if filename starts with the InstanceAttempt to which this is being compared.  Should be filename in the
	 * form <instanceid>#<attempt>.<filetype>  and the target is:
	 *    <instanceid>#<attempts>.    <== NOTE the period at the end!
	 */
	public boolean accept(final File dir, final String filename)
	{
		// The trailing "." keeps "87#1" from matching "87#12.doc".
		return filename.startsWith(this.toString() + ".");
	}

	public String toString()
	{
		return "" + instanceId + "#" + executionAttempt;
	}
	public int hashCode()
	{
		// The attempt is shifted 16 bits so that it mixes with the low bits of the instance id.
		// Only the low 32 bits of the id take part.
		return ((executionAttempt << 16) ^ (int)instanceId);
	}
	public boolean equals(Object o)
	{
		if (!(o instanceof InstanceAttempt))
		{
			return false;
		}
		InstanceAttempt ia = (InstanceAttempt)o;
		return ia.instanceId == instanceId && ia.executionAttempt == executionAttempt;
	}
}
