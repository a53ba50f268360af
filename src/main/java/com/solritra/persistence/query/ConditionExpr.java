package com.solritra.persistence.query;

import com.solritra.persistence.metadata.api.IFieldDesc;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A comparison of a field with a value.
 */
public class ConditionExpr extends ALogicalExpr
{
	/** The field equals the value. */
	public static final byte EQUAL = 1;
	/** The field equals one of the values of a collection. */
	public static final byte IN = 9;

	private final IFieldDesc fieldDesc;
	private final byte operator;
	private final Object value;

	/**
	 * @param fieldDesc the field
	 * @param operator {@link #EQUAL} or {@link #IN}
	 * @param value the value, a Collection for {@link #IN}
	 */
	public ConditionExpr(IFieldDesc fieldDesc, byte operator, Object value)
	{
		// Only these two operators are written by appendSQL; any other would fall to the IN branch
		// and cast the value to a Collection, so it is refused here.
		if (operator != EQUAL && operator != IN)
		{
			throw new IllegalArgumentException("Unknown operator " + operator);
		}
		this.fieldDesc = fieldDesc;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * Joins conditions with AND.
	 *
	 * @param exprs the conditions ({@link ALogicalExpr}s)
	 * @return a condition that holds when all of them hold
	 */
	public static ALogicalExpr makeConjunction(Object[] exprs)
	{
		return new ConjunctionExpr(exprs);
	}

	public void appendSQL(StringBuffer sql, List operands)
	{
		if (operator == EQUAL)
		{
			sql.append(fieldDesc.getColumnName()).append(" = ?");
			operands.add(value);
			return;
		}
		// For IN the value must be a Collection; any other type throws ClassCastException here.
		Collection values = (Collection) value;
		// An empty list matches nothing ("IN ()" is no valid SQL).
		if (values.isEmpty())
		{
			sql.append("1 = 0");
			return;
		}
		sql.append(fieldDesc.getColumnName()).append(" IN (");
		// Three values give "COL IN (?, ?, ?)" and add three operands, in the collection's
		// iteration order.
		for (Iterator it = values.iterator(); it.hasNext();)
		{
			operands.add(it.next());
			sql.append(it.hasNext() ? "?, " : "?)");
		}
	}
}
