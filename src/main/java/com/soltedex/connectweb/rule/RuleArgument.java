package com.soltedex.connectweb.rule;

/**
 * An argument of a business rule: a parameter of the rule's action, and the symbol or literal
 * bound to it. A business rule stores each argument as "type:name=binding" (see
 * {@link #getBusinessRuleExpression}); two arguments are the same parameter when their types and
 * names are equal.
 */
public class RuleArgument implements Cloneable
{
	private String type;
	private String displayName;
	private String name;
	private String universe;
	private String binding;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the name of the ParameterUniverseType that the binding is chosen from
	 */
	public String getUniverse()
	{
		return universe;
	}

	public void setUniverse(String universe)
	{
		this.universe = universe;
	}

	/**
	 * @return the symbol or the quoted literal given to the parameter, or null
	 */
	public String getBinding()
	{
		return binding;
	}

	public void setBinding(String binding)
	{
		this.binding = binding;
	}

	/**
	 * @return the argument as a business rule stores it, e.g. "Text:city=homeCity", or "Text:city="
	 *         while it is not bound
	 */
	public String getBusinessRuleExpression()
	{
		// A null binding is written as nothing after '=', which createFromBusinessRule reads back
		// as null.
		return type + ":" + name + "=" + (binding != null ? binding : "");
	}

	/**
	 * Reads an argument stored by a business rule; only its type, name and binding are known then.
	 *
	 * @param expression the argument as {@link #getBusinessRuleExpression} writes it
	 * @return the argument
	 * @throws RuleParseException if the expression has no ':' followed by a '='
	 */
	public static RuleArgument createFromBusinessRule(String expression) throws RuleParseException
	{
		int colon = expression.indexOf(':');
		// The search for '=' starts after the colon, so the type cannot hold ':' and the name
		// cannot hold '=', while the binding may hold both; "Text:city=a=b" gives binding "a=b".
		int equals = expression.indexOf('=', colon + 1);
		if (colon < 0 || equals < 0)
		{
			throw new RuleParseException("Invalid business rule argument : " + expression);
		}
		// The display name and universe are not stored, so they stay null here.
		RuleArgument argument = new RuleArgument();
		argument.setType(expression.substring(0, colon));
		argument.setName(expression.substring(colon + 1, equals));
		String binding = expression.substring(equals + 1);
		// An empty binding becomes null, matching what getBusinessRuleExpression writes for an
		// unbound argument.
		argument.setBinding(binding.length() > 0 ? binding : null);
		return argument;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof RuleArgument))
		{
			return false;
		}
		RuleArgument other = (RuleArgument) obj;
		// Binding, display name and universe are ignored; String.valueOf makes two null types or
		// names equal. hashCode uses the same two values.
		return String.valueOf(type).equals(String.valueOf(other.type)) && String.valueOf(name).equals(String.valueOf(other.name));
	}

	public int hashCode()
	{
		return String.valueOf(type).hashCode() * 31 + String.valueOf(name).hashCode();
	}

	public Object clone()
	{
		try
		{
			// A shallow copy is enough, since every field is an immutable String.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}
}
