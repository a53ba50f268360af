package com.solritra.common.dump;

import com.solritra.common.CommonModule;

import java.io.Serializable;

/**
 * A piece of diagnostic information that a VM sends to a dump client. Each dump knows the node
 * and VM it was made on and renders itself as text.
 */
public abstract class Dump implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int nodeId;
	private int vmId;

	/**
	 * Marks the dump with the node and VM it is made on, as the application's DumpInfoProvider
	 * tells them; both stay 0 where no provider is installed.
	 */
	public Dump()
	{
		// The provider is read when the dump is built, on the VM that makes it. Deserializing on
		// the client does not run this constructor, so the sender's ids stay.
		DumpInfoProvider provider = CommonModule.getInstance().getDumpInfoProvider();
		if (provider != null)
		{
			nodeId = provider.getNodeId();
			vmId = provider.getVMId();
		}
	}

	public int getNodeId()
	{
		return nodeId;
	}

	public void setNodeId(int nodeId)
	{
		this.nodeId = nodeId;
	}

	public int getVmId()
	{
		return vmId;
	}

	public void setVmId(int vmId)
	{
		this.vmId = vmId;
	}

	/**
	 * @return the dump as human readable text
	 */
	public abstract String getText();

	/**
	 * Merges another VM's answer to the same request into this dump. Only dumps of a kind that
	 * can be combined accept it; this one takes nothing.
	 *
	 * @return true if the dump was merged, false if it must be kept apart
	 */
	public boolean addDump(Dump dump)
	{
		// Returning false keeps this dump as a separate answer.
		return false;
	}
}
