package com.solritra.persistence.query;

import com.solritra.persistence.metadata.api.IClassDesc;
import com.solritra.persistence.metadata.api.IFieldDesc;

import java.util.List;
import java.util.Vector;

/**
 * What a query reads: fields of one class, a condition and an order.
 */
public class QuerySpec
{
	private final IClassDesc classDesc;
	/**
	 * The order of adding is the column order of the SELECT and the sort precedence of the ORDER
	 * BY.
	 */
	private final List<IFieldDesc> selectItems = new Vector<IFieldDesc>();
	private final List<IFieldDesc> orderItems = new Vector<IFieldDesc>();
	private ALogicalExpr condition;

	/**
	 * @param classDesc the class whose table is read
	 */
	public QuerySpec(IClassDesc classDesc)
	{
		this.classDesc = classDesc;
	}

	public IClassDesc getClassDesc()
	{
		return classDesc;
	}

	/**
	 * Adds a field to the result; the result's columns follow the order of the calls.
	 */
	public void addSelectItem(IFieldDesc fieldDesc)
	{
		selectItems.add(fieldDesc);
	}

	public List<IFieldDesc> getSelectItems()
	{
		// This is the list itself, not a copy. QueryResult keeps this same list, so items added
		// after the statement is written also change how rows are read.
		return selectItems;
	}

	/**
	 * Sorts the result on a field, ascending, after the fields added before.
	 */
	public void addOrderItem(IFieldDesc fieldDesc)
	{
		orderItems.add(fieldDesc);
	}

	public List<IFieldDesc> getOrderItems()
	{
		return orderItems;
	}

	/**
	 * @param condition the condition, or null to read every row
	 */
	public void setCondition(ALogicalExpr condition)
	{
		this.condition = condition;
	}

	public ALogicalExpr getCondition()
	{
		return condition;
	}
}
