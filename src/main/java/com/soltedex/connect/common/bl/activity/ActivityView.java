/*
 * Base node of a tree of activity views organised by the four levels below, holding id, name,
 * type, status and next attempt time. The defaults describe a leaf: it never expands, has no
 * elements, and addInstanceView fails its assertion, so only subclasses that group instances
 * override it. The six abstract getters supply the figures each node reports.
 */
package com.soltedex.connect.common.bl.activity;

import com.soltedex.connect.common.lib.Debug;

public abstract class ActivityView extends com.solritra.common.lib.CRMObject
{
	/**
	 * Stays -1 until it is set by the id constructor or by setID.
	 */
	private long id = -1;
	private String name = "";
	private String type = "";
	private String status="";
	private java.util.Date nextAttempt = null;

	/* levels 1 - 4 (increasing abstraction) */
	public static final int INSTANCE_LEVEL = 1;
	public static final int INTERACTION_LEVEL = 2;
	public static final int CAMPAIGN_LEVEL = 3;
	public static final int CONVERSATION_LEVEL = 4;

	ActivityView()
	{
	}

	ActivityView(long id)
	{
		this.id = id;
	}

	/**
	 * A leaf never shows children at any level; parents override this to choose the levels at
	 * which they do.
	 */
	public boolean isExpandChildren(int nLevel)
	{
		return false;
	}

	public void expandToLevel(int nLevel)
	{
	}

	final void setStatus(String status)
	{
		this.status= status;
	}

	public String getStatus()
	{
		return this.status;
	}
	
	final void setID(long id)
	{
		this.id = id;
	}

	public final long getID()
	{
		return id;
	}

	final void setName(String name)
	{
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}

	final void setType(String type)
	{
		this.type = type;
	}

	public final String getType()
	{
		return type;
	}

	/**
	 * Null marks a node with no child rows; parents check for it before appending.
	 */
	public com.solritra.common.lib.VArray getElements()
	{
		return null;
	}

	public void setNextAttempt(java.util.Date nextAttempt)
	{
		this.nextAttempt = nextAttempt;
	}

	public java.util.Date getNextAttempt()
	{
		return nextAttempt;
	}

	void addInstanceView(InstanceView iv)
	{
		Debug.kcassert(false, "addInstance(this = " + this + ", iv = " + iv + ")");
	}

	public abstract long getCustomersTargeted();

	public abstract long getCustomersSeedlist();

	public abstract long getTargetingSeconds();

	public abstract long getDeliverySeconds();

	public abstract double getRatioDelivered();

	public abstract double getRatioProfiled();
}
