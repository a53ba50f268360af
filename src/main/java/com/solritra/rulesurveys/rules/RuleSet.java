package com.solritra.rulesurveys.rules;

import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.persistenceobject.SimpleObject;

import java.sql.Types;
import java.util.Enumeration;

/**
 * The business rules of a survey (table RULE_SET), run in rule order. Deleting a rule set deletes
 * its rules (the table cascades).
 */
public class RuleSet extends SimpleObject
{
	/**
	 * Position of the key in the column list of classDesc; getValue reads columns by position.
	 */
	private static final int RULESETID = 0;

	/**
	 * Registered once, when the class loads. Column names and SQL types are paired by position, so
	 * the values given to create must follow the same order.
	 */
	private static final ServerClassDesc classDesc = ServerClassManager.get().register(new ServerClassDesc(RuleSet.class,
		"RULE_SET", new String[] { "RULESETID", "NAME", "DESCRIPTION", "RULESETTYPE" },
		new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR }, null));

	/**
	 * Private: rule sets come from Create, Fetch and FetchExclusive.
	 */
	private RuleSet()
	{
		super(classDesc);
	}

	/**
	 * Stores a new rule set.
	 *
	 * @param ruleSetID its key
	 * @param name its name
	 * @param description its description
	 * @param type its type
	 * @return the rule set
	 */
	public static RuleSet Create(String ruleSetID, String name, String description, String type)
	{
		// Values in column order: key, name, description, type.
		return (RuleSet) create(classDesc, new Object[] { ruleSetID, name, description, type });
	}

	/**
	 * @return the rule set, or null if there is none with that key
	 */
	public static RuleSet Fetch(String ruleSetID)
	{
		return (RuleSet) fetch(classDesc, ruleSetID, false);
	}

	/**
	 * Reads the rule set and locks it until the transaction ends.
	 *
	 * @return the rule set, or null if there is none with that key
	 */
	public static RuleSet FetchExclusive(String ruleSetID)
	{
		return (RuleSet) fetch(classDesc, ruleSetID, true);
	}

	public String getRuleSetID()
	{
		return (String) getValue(RULESETID);
	}

	/**
	 * @return the rules, in rule order
	 */
	public Enumeration getBusinessRules()
	{
		return BusinessRule.selectByRuleSet(getRuleSetID()).elements();
	}

	/**
	 * @return the rule, or null if the rule set has none with that key
	 */
	public BusinessRule getBusinessRule(String businessRuleID)
	{
		return BusinessRule.fetch(getRuleSetID(), businessRuleID, false);
	}

	/**
	 * Reads a rule and locks it until the transaction ends.
	 *
	 * @return the rule, or null if the rule set has none with that key
	 */
	public BusinessRule getBusinessRuleExclusive(String businessRuleID)
	{
		return BusinessRule.fetch(getRuleSetID(), businessRuleID, true);
	}

	/**
	 * Stores a new rule of the rule set; the arguments are its values, see {@link BusinessRule}.
	 *
	 * @return the rule
	 */
	public BusinessRule addBusinessRule(String businessRuleID, int ruleOrder, String condition, String object, String method,
		String arguments, String destination, String ruleActionID)
	{
		// Values in the column order of BusinessRule, with this rule set's key second; the rule
		// order is boxed to an Integer.
		return BusinessRule.create(new Object[] { businessRuleID, getRuleSetID(), Integer.valueOf(ruleOrder), condition,
			object, method, arguments, destination, ruleActionID });
	}

	/**
	 * Deletes a rule of the rule set; a key the rule set has not is ignored.
	 */
	public void deleteBusinessRule(String businessRuleID)
	{
		// Looked up under this rule set's key, so a rule with the same key in another rule set is
		// left alone. Read without a lock.
		BusinessRule rule = getBusinessRule(businessRuleID);
		if (rule != null)
		{
			rule.DeleteSelf();
		}
	}
}
