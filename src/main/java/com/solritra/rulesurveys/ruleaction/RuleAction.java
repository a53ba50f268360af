package com.solritra.rulesurveys.ruleaction;

import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.persistenceobject.SimpleObject;
import com.solritra.persistence.query.ALogicalExpr;

import java.sql.Types;
import java.util.Vector;

/**
 * An action that business rules can take (table RULE_ACTION): a method of a class, with the
 * description of its parameters as three lists separated by commas, one entry per parameter:
 * the name expressions ("type:displayName[:name]"), the types and the universes of their values.
 */
public class RuleAction extends SimpleObject
{
	/**
	 * Indexes into the field values. Each must equal the position of its column name in the array
	 * below, e.g. PARAMETERNAMES = 7 is the eighth name.
	 */
	private static final int RULEACTIONID = 0;
	private static final int RULEACTIONNAME = 1;
	private static final int DESCRIPTION = 2;
	private static final int CATEGORY = 3;
	private static final int ACTIONCLASS = 4;
	private static final int METHODNAME = 5;
	private static final int RETURNTYPE = 6;
	private static final int PARAMETERNAMES = 7;
	private static final int PARAMETERTYPES = 8;
	private static final int PARAMETERUNIVERSES = 9;

	/**
	 * The class is registered when it loads. The table name lets QueryResult find this class for
	 * rows of RULE_ACTION. All columns are VARCHAR, so every value is read as a String.
	 */
	private static final ServerClassDesc classDesc = ServerClassManager.get().register(new ServerClassDesc(RuleAction.class,
		"RULE_ACTION",
		new String[] { "RULEACTIONID", "RULEACTIONNAME", "DESCRIPTION", "CATEGORY", "ACTIONCLASS", "METHODNAME", "RETURNTYPE",
			"PARAMETERNAMES", "PARAMETERTYPES", "PARAMETERUNIVERSES" },
		new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
			Types.VARCHAR, Types.VARCHAR, Types.VARCHAR }, null));

	private RuleAction()
	{
		super(classDesc);
	}

	/**
	 * @return the rule action, or null if there is none with that key
	 */
	public static RuleAction Fetch(String ruleActionID)
	{
		return (RuleAction) fetch(classDesc, ruleActionID, false);
	}

	/**
	 * @param condition the condition, or null for all
	 * @param orderBy the fields to sort on, or null; field 1 is the name
	 * @return the rule actions
	 */
	public static Vector selectObjects(ALogicalExpr condition, IFieldDesc[] orderBy)
	{
		return selectObjects(classDesc, condition, orderBy, false);
	}

	public String getRuleActionID()
	{
		return (String) getValue(RULEACTIONID);
	}

	public String getRuleActionName()
	{
		return (String) getValue(RULEACTIONNAME);
	}

	public String getDescription()
	{
		return (String) getValue(DESCRIPTION);
	}

	public String getCategory()
	{
		return (String) getValue(CATEGORY);
	}

	/**
	 * @return the class whose method the action calls
	 */
	public String getActionClass()
	{
		return (String) getValue(ACTIONCLASS);
	}

	public String getMethod()
	{
		return (String) getValue(METHODNAME);
	}

	/**
	 * @return the class of the method's result, or null for none
	 */
	public String getReturnType()
	{
		return (String) getValue(RETURNTYPE);
	}

	public String getParameterNames()
	{
		// Entry i here, in getParameterTypes and in getParameterUniverses describe the same
		// parameter, so the three lists must have the same number of entries.
		return (String) getValue(PARAMETERNAMES);
	}

	public String getParameterTypes()
	{
		return (String) getValue(PARAMETERTYPES);
	}

	public String getParameterUniverses()
	{
		return (String) getValue(PARAMETERUNIVERSES);
	}
}
