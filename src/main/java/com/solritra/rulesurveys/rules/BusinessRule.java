/*
 * Maps rows of table BUSINESS_RULE to objects whose values are held by the SimpleObject base and
 * read or set through the index constants below. The package-level lookups find a rule set's rules
 * sorted by rule order, or one rule by rule set and rule ID. They build conditions that the SQL
 * analyzer writes as parameterized WHERE clauses.
 */
package com.solritra.rulesurveys.rules;

import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.persistenceobject.SimpleObject;
import com.solritra.persistence.query.ConditionExpr;

import java.sql.Types;
import java.util.Vector;

/**
 * A rule of a rule set (table BUSINESS_RULE): when its condition holds, it calls the method of
 * its rule action with its arguments and keeps the result under its destination name.
 */
public class BusinessRule extends SimpleObject
{
	/**
	 * Each index is the position of its column in the name and type arrays registered below.
	 */
	private static final int BUSINESSRULEID = 0;
	private static final int RULESETID = 1;
	private static final int RULEORDER = 2;
	private static final int RULECONDITION = 3;
	private static final int RULEOBJECT = 4;
	private static final int RULEMETHOD = 5;
	private static final int ARGUMENTS = 6;
	private static final int DESTINATION = 7;
	private static final int RULEACTIONID = 8;

	/**
	 * Registers the class under its table when the class loads, so the class manager can name it
	 * for query rows. RULEORDER is INTEGER and is read as an Integer; each other column is read as
	 * a String.
	 */
	private static final ServerClassDesc classDesc = ServerClassManager.get().register(new ServerClassDesc(BusinessRule.class,
		"BUSINESS_RULE",
		new String[] { "BUSINESSRULEID", "RULESETID", "RULEORDER", "RULECONDITION", "RULEOBJECT", "RULEMETHOD", "ARGUMENTS",
			"DESTINATION", "RULEACTIONID" },
		new int[] { Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
			Types.VARCHAR, Types.VARCHAR }, null));

	private BusinessRule()
	{
		super(classDesc);
	}

	static BusinessRule create(Object[] fieldValues)
	{
		return (BusinessRule) create(classDesc, fieldValues);
	}

	/**
	 * Writes "RULESETID = ? ... ORDER BY RULEORDER", so rules with orders 3, 1, 2 come back as 1,
	 * 2, 3.
	 */
	static Vector selectByRuleSet(String ruleSetID)
	{
		return selectObjects(classDesc, new ConditionExpr(classDesc.getFieldDesc(RULESETID), ConditionExpr.EQUAL, ruleSetID),
			new IFieldDesc[] { classDesc.getFieldDesc(RULEORDER) }, false);
	}

	/**
	 * Writes "(BUSINESSRULEID = ?) AND (RULESETID = ?)", with the two IDs as parameters in that
	 * order; exclusive is passed on to the base fetch.
	 */
	static BusinessRule fetch(String ruleSetID, String businessRuleID, boolean exclusive)
	{
		return (BusinessRule) fetch(classDesc, ConditionExpr.makeConjunction(new Object[] {
			new ConditionExpr(classDesc.getFieldDesc(BUSINESSRULEID), ConditionExpr.EQUAL, businessRuleID),
			new ConditionExpr(classDesc.getFieldDesc(RULESETID), ConditionExpr.EQUAL, ruleSetID) }), exclusive);
	}

	public String getBusinessRuleID()
	{
		return (String) getValue(BUSINESSRULEID);
	}

	public String getRuleSetID()
	{
		return (String) getValue(RULESETID);
	}

	public int getRuleOrder()
	{
		return getInt(RULEORDER);
	}

	/**
	 * Boxed to Integer, the type a read of this INTEGER column gives, so set and read values
	 * match.
	 */
	public void setRuleOrder(int ruleOrder)
	{
		setValue(RULEORDER, Integer.valueOf(ruleOrder));
	}

	/**
	 * @return the condition, an expression of the condition evaluator, or null to run always
	 */
	public String getCondition()
	{
		return (String) getValue(RULECONDITION);
	}

	public void setCondition(String condition)
	{
		setValue(RULECONDITION, condition);
	}

	/**
	 * @return the class whose method the rule calls
	 */
	public String getObject()
	{
		return (String) getValue(RULEOBJECT);
	}

	public void setObject(String object)
	{
		setValue(RULEOBJECT, object);
	}

	public String getMethod()
	{
		return (String) getValue(RULEMETHOD);
	}

	public void setMethod(String method)
	{
		setValue(RULEMETHOD, method);
	}

	/**
	 * @return the arguments, separated by commas
	 */
	public String getArguments()
	{
		return (String) getValue(ARGUMENTS);
	}

	public void setArguments(String arguments)
	{
		setValue(ARGUMENTS, arguments);
	}

	/**
	 * @return the name the result is kept under, or null
	 */
	public String getDestination()
	{
		return (String) getValue(DESTINATION);
	}

	public void setDestination(String destination)
	{
		setValue(DESTINATION, destination);
	}

	public String getRuleActionID()
	{
		return (String) getValue(RULEACTIONID);
	}

	public void setRuleActionID(String ruleActionID)
	{
		setValue(RULEACTIONID, ruleActionID);
	}
}
