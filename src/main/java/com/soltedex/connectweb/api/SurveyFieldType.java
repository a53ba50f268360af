package com.soltedex.connectweb.api;

/**
 * The kinds of survey field; the constant's name is stored as a field's type.
 */
public enum SurveyFieldType
{
	/**
	 * Only the constant's name is stored, and SurveyManager reads it back with valueOf, so
	 * renaming a constant breaks saved fields; display names may change.
	 */
	TextEntry("Text Entry"),
	MultiLineTextEntry("Multi-line Text Entry"),
	Integer("Integer"),
	Decimal("Decimal"),
	Date("Date"),
	Boolean("Boolean"),
	Attribute("Customer Attribute"),
	Preference("Customer Preference"),
	/** A text shown in the survey, which takes no answer. */
	FixedText("Fixed Text");

	private final String displayName;

	private SurveyFieldType(String displayName)
	{
		this.displayName = displayName;
	}

	/**
	 * @return the name shown to a user
	 */
	public String getDisplayName()
	{
		return displayName;
	}
}
