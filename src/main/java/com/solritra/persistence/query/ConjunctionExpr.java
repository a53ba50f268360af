/*
 * Writes each held condition inside parentheses, joined by AND, e.g. "(A = ?) AND (B = ?)", adding
 * each condition's parameters in that order.
 */
package com.solritra.persistence.query;

import java.util.List;

/**
 * Conditions joined with AND, made by {@link ConditionExpr#makeConjunction}.
 */
class ConjunctionExpr extends ALogicalExpr
{
	private final Object[] exprs;

	ConjunctionExpr(Object[] exprs)
	{
		this.exprs = exprs;
	}

	public void appendSQL(StringBuffer sql, List operands)
	{
		for (int i = 0; i < exprs.length; i++)
		{
			sql.append(i > 0 ? " AND (" : "(");
			((ALogicalExpr) exprs[i]).appendSQL(sql, operands);
			sql.append(')');
		}
	}
}
