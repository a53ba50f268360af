package com.soltedex.connectweb.rule;

/**
 * A property of a business object that rules can read.
 */
public class RuleSymbolPropertyMetadata
{
	private final String propertyName;
	private final String displayName;

	/**
	 * @param propertyName the property, e.g. "emailAddress"
	 * @param displayName its name shown to a user, e.g. "Email Address"
	 */
	public RuleSymbolPropertyMetadata(String propertyName, String displayName)
	{
		// The property name is the readable bean property; the display name is only shown.
		this.propertyName = propertyName;
		this.displayName = displayName;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public String getDisplayName()
	{
		return displayName;
	}
}
