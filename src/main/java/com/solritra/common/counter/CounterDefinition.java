package com.solritra.common.counter;

import com.solritra.common.lib.VArray;

import java.io.Serializable;

/**
 * Names a counter: the component that creates it, what it counts (type), the kind of figure
 * (subtype: COUNT, MIN, MAX, TOTALS...) and how several readings combine (aggregate type). Two
 * definitions with the same creator, type and subtype name the same counter, also when one of them
 * was read from another VM.
 */
public class CounterDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Aggregate type codes; they match the AGG_TYPE values that the definitions are built with.
	 */
	private static final int AGG_TYPE_MAX = 2;
	private static final int AGG_TYPE_MIN = 3;

	/**
	 * Every distinct definition made in this VM, in order of creation.
	 */
	private static VArray counterDefinitions = new VArray();

	private String creatorName;
	private String typeName;
	private String subtypeName;
	private int aggType;

	/**
	 * Makes a definition and records it in the list of known definitions, unless an equal one is
	 * already there.
	 */
	public CounterDefinition(String creatorName, String typeName, String subtypeName, int aggType)
	{
		this.creatorName = creatorName;
		this.typeName = typeName;
		this.subtypeName = subtypeName;
		this.aggType = aggType;

		synchronized (counterDefinitions)
		{
			for (int i = 0; i < counterDefinitions.size(); i++)
			{
				if (equals(counterDefinitions.elementAt(i)))
				{
					// If an equal definition is already listed, it keeps its place. This object
					// still works and equals it, but getCounterDefinitions never returns it.
					return;
				}
			}
			counterDefinitions.addElement(this);
		}
	}

	/**
	 * @return a copy of the list of distinct definitions made so far
	 */
	public static VArray getCounterDefinitions()
	{
		VArray rc = new VArray();
		synchronized (counterDefinitions)
		{
			for (int i = 0; i < counterDefinitions.size(); i++)
			{
				rc.addElement(counterDefinitions.elementAt(i));
			}
		}
		return rc;
	}

	public String getCreatorName()
	{
		return creatorName;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public String getSubtypeName()
	{
		return subtypeName;
	}

	public int getAggType()
	{
		return aggType;
	}

	public boolean isCountType()
	{
		// The subtype checks are exact and case-sensitive, and a null subtype matches none of
		// them.
		return "COUNT".equals(subtypeName);
	}

	public boolean isMinType()
	{
		return "MIN".equals(subtypeName);
	}

	public boolean isMaxType()
	{
		return "MAX".equals(subtypeName);
	}

	public boolean isTotalsType()
	{
		return "TOTALS".equals(subtypeName);
	}

	/**
	 * @return true when readings are combined by keeping the largest
	 */
	boolean isAggMax()
	{
		// Any aggType other than these two codes makes CounterDump combine readings by summing.
		return aggType == AGG_TYPE_MAX;
	}

	/**
	 * @return true when readings are combined by keeping the smallest
	 */
	boolean isAggMin()
	{
		return aggType == AGG_TYPE_MIN;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof CounterDefinition))
		{
			return false;
		}
		CounterDefinition other = (CounterDefinition) o;
		// aggType is left out of equality, so definitions that differ only in it count as the same
		// counter.
		return same(creatorName, other.creatorName) && same(typeName, other.typeName)
			&& same(subtypeName, other.subtypeName);
	}

	public int hashCode()
	{
		// Built from the same three names that equals compares, so equal definitions always give
		// equal hashes.
		return toString().hashCode();
	}

	/**
	 * @return creator/type/subtype
	 */
	public String toString()
	{
		return creatorName + "/" + typeName + "/" + subtypeName;
	}

	private static boolean same(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}
}
