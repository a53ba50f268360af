package com.soltedex.connect.survey.ui.rules;

import java.util.Objects;

/**
 * A rule symbol given by its name, display name and type; two symbols with the same three are
 * equal.
 */
public class NamedSymbol implements RuleSymbol
{
	private final String name;
	private final String displayName;
	private final String type;

	/**
	 * @param name the symbol's name
	 * @param displayName the text shown for it, or null
	 * @param type the class name of its value, or null
	 */
	public NamedSymbol(String name, String displayName, String type)
	{
		this.name = name;
		this.displayName = displayName;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getType()
	{
		return type;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof NamedSymbol))
		{
			return false;
		}
		NamedSymbol other = (NamedSymbol) obj;
		// Null-safe: symbols whose display name or type are both null still compare equal.
		return Objects.equals(name, other.name) && Objects.equals(displayName, other.displayName) && Objects.equals(type, other.type);
	}

	public int hashCode()
	{
		// Uses the same three fields as equals; change both together.
		return Objects.hash(name, displayName, type);
	}
}
