package com.solritra.rulesurveys.rules.evaluator;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A symbol of a condition: the name of a survey field or of a rule's result, or a property of an
 * object symbol written "object.property" (e.g. "CUSTOMER.email").
 */
public class ASTIdNode extends SimpleNode
{
	private final String identifier;

	ASTIdNode(String identifier)
	{
		// No operator and no value; the evaluate below replaces SimpleNode's, which would give
		// null.
		super(null, null);
		this.identifier = identifier;
	}

	/**
	 * @return the symbol's name as written
	 */
	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * @return the symbol's value: the context's value of that name, else the property of the
	 *         object symbol before the first dot
	 */
	Object evaluate(Map context) throws ConditionEvaluatorException
	{
		// A whole name in the context wins over the dotted reading, and a name mapped to null
		// gives null, not an error.
		if (context != null && context.containsKey(identifier))
		{
			return context.get(identifier);
		}
		int dot = identifier.indexOf('.');
		// Without a name before a dot, or with the object symbol missing or null, the symbol is
		// unknown.
		Object object = (context != null && dot > 0) ? context.get(identifier.substring(0, dot)) : null;
		if (object == null)
		{
			throw new ConditionEvaluatorException("Unknown symbol: " + identifier);
		}
		try
		{
			// The rest may hold more dots, read as a nested path: "CUSTOMER.address.city" reads
			// address.city.
			return PropertyUtils.getProperty(object, identifier.substring(dot + 1));
		}
		catch (Exception e)
		{
			throw new ConditionEvaluatorException("Cannot read " + identifier, e);
		}
	}
}
