/*
 * Inner node of the activity tree: it owns an ordered child list, filled through addChild and
 * lookupChild, and derives its figures from the children by summing counts and seconds and
 * weighting ratios by targeted customers. expandToLevel sets the expanded flags that getElements
 * reads when it flattens the visible subtree, so a level chosen with expandToLevel shows up in the
 * next getElements call.
 */
package com.soltedex.connect.common.bl.activity;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.reporter.SystemInstancesReport;

public abstract class ActivityViewParent extends ActivityView
{
	/**
	 * Read by the parent's getElements to decide whether this node's descendants are listed.
	 */
	private boolean fExpanded = false;

	private VArray vChildViews = new VArray();

	ActivityViewParent()
	{
	}

	ActivityViewParent(long id)
	{
		super(id);
	}

	/**
	 * Linear scan that returns the first child with this ID, or null; subclasses use it to find or
	 * create the group for an instance.
	 */
	public ActivityView lookupChild(long childID)
	{
		ActivityView child;
		for (int i = 0;i < vChildViews.size();i++)
		{
			child = (ActivityView) vChildViews.elementAt(i);
			if (child.getID() == childID)
				return child;
		}
		return null;
	}

	void resetChildren()
	{
		vChildViews.removeAllElements();
	}

	public boolean isExpanded()
	{
		return fExpanded;
	}

	public void setExpanded(boolean fExpanded)
	{
		this.fExpanded = fExpanded;
	}

	/**
	 * Pre-order flattening in which each child is followed by its own visible rows when it is an
	 * expanded parent. E.g. children C1 (expanded, holding I1 and I2) and C2 (collapsed) give [C1,
	 * I1, I2, C2]; this node itself is not included.
	 */
	public com.solritra.common.lib.VArray getElements()
	{
		com.solritra.common.lib.VArray v = new com.solritra.common.lib.VArray();
		for (int i = 0;i < vChildViews.size();i++)
		{
			Object obj = vChildViews.elementAt(i);
			v.addElement(obj);
			if ((obj instanceof ActivityViewParent) && ((ActivityViewParent) obj).isExpanded())
			{
				com.solritra.common.lib.VArray vChild = ((ActivityView) obj).getElements();
				if (vChild != null)
					v.append(vChild);
			}
		}

		return v;
	}

	public com.solritra.common.lib.VArray getElements(java.util.Hashtable table)
	{
		com.solritra.common.lib.VArray v = new com.solritra.common.lib.VArray();

		for (int i = 0;i < vChildViews.size();i++)
		{
			ActivityView obj = (ActivityView) vChildViews.elementAt(i);
			v.addElement(obj);
			// Added here to check if this node is being displayed for
			// the first time. If yes, then make entry into the Hashtable.
			Long id = SystemInstancesReport.getKey(table, obj.getID());
			if (id == null)
				SystemInstancesReport.setExpanded(table, obj.getID(), false);

			if (obj instanceof ActivityViewParent)
			{
				if (SystemInstancesReport.getExpandStatus(table, obj.getID()))
				{
					// If this node was expanded previously then call
					// the getElements method.
					if (((ActivityViewParent) obj).isExpanded())
					{
						com.solritra.common.lib.VArray vChild = obj.getElements();
						if (vChild != null)
							v.append(vChild);
					}
				}
				else
				{
					// If this node was not opened before, then expand
					// to campaign level and then call getElements.
					if (((ActivityViewParent) obj).isExpanded())
					{
						// A node the table does not mark as expanded is first expanded to campaign
						// level before its rows are taken.
						obj.expandToLevel(ActivityView.CAMPAIGN_LEVEL);
						com.solritra.common.lib.VArray vChild = obj.getElements();
						if (vChild != null)
							v.append(vChild);
					}
				}
			}
		}

		return (v);
	}

	public long getCustomersTargeted()
	{
		long rc = 0;
		for (int i = 0;i < vChildViews.size();i++)
		{
			rc += ((ActivityView) vChildViews.elementAt(i)).getCustomersTargeted();
		}

		return rc;
	}

	public long getCustomersSeedlist()
	{
		long rc = 0;
		for (int i = 0;i < vChildViews.size();i++)
		{
			rc += ((ActivityView) vChildViews.elementAt(i)).getCustomersSeedlist();
		}

		return rc;
	}

	public long getTargetingSeconds()
	{
		long rc = 0;
		for (int i = 0;i < vChildViews.size();i++)
		{
			rc += ((ActivityView) vChildViews.elementAt(i)).getTargetingSeconds();
		}

		return rc;
	}

	public long getDeliverySeconds()
	{
		long rc = 0;
		for (int i = 0;i < vChildViews.size();i++)
			rc += ((ActivityView) vChildViews.elementAt(i)).getDeliverySeconds();

		return rc;
	}

	public double getRatioDelivered()
	{
		double delivered = 0;
		long prepped = 0;
		for (int i = 0;i < vChildViews.size();i++)
		{
			ActivityView child = (ActivityView) vChildViews.elementAt(i);
			// Weighted by targeted customers: ratios 0.5 over 100 and 1.0 over 300 give (50 + 300)
			// / 400 = 0.875.
			delivered += child.getRatioDelivered() * child.getCustomersTargeted();
			prepped += child.getCustomersTargeted();
		}

		double rc = 0;
		// With no targeted customers the ratio stays 0, so there is no division by zero.
		if (prepped != 0)
			rc = delivered / prepped;

		return rc;
	}

	public double getRatioProfiled()
	{
		double profiled = 0;
		long prepped = 0;
		for (int i = 0;i < vChildViews.size();i++)
		{
			ActivityView child = (ActivityView) vChildViews.elementAt(i);
			profiled += child.getRatioProfiled() * child.getCustomersTargeted();
			prepped += child.getCustomersTargeted();
		}

		double rc = 0.0;
		if (profiled != 0)
			rc = profiled / prepped;

		return rc;
	}

	VArray getChildren()
	{
		return vChildViews;
	}

	void addChild(ActivityView av)
	{
		vChildViews.addElement(av);
	}

	public void expandToLevel(int nLevel)
	{
		Debug.kcassert(nLevel >= INSTANCE_LEVEL && nLevel <= CONVERSATION_LEVEL);

		// Children are expanded to the same level first, then this node's flag is set. A
		// conversation expanded to CAMPAIGN_LEVEL shows its campaigns, while each campaign, which
		// allows only levels up to 2, stays collapsed.
		if (isExpandChildren(nLevel))
		{
			for (int i = 0;i < vChildViews.size();i++)
			{
				ActivityView temp = (ActivityView) vChildViews.elementAt(i);
				temp.expandToLevel(nLevel);
			}
			setExpanded(true);
		}
		else
			setExpanded(false);
	}
}
