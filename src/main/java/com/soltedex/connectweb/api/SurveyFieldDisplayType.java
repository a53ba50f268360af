package com.soltedex.connectweb.api;

/**
 * How a survey field is shown; the constant's name is stored as a field's subtype.
 */
public enum SurveyFieldDisplayType
{
	/**
	 * Only the constant's name is stored as a subtype, so renaming one orphans saved fields; a
	 * display name can change freely.
	 */
	TEXT("Text"),
	PASSWORD("Password"),
	CHECKBOX("Checkbox"),
	YESNO("Yes/No"),
	TRUEFALSE("True/False"),
	DROPDOWNMENU("Drop-down Menu"),
	RADIOBUTTONS("Radio Buttons"),
	SCROLLLIST("Scroll List"),
	CHECKBOXES("Checkboxes");

	private final String displayName;

	private SurveyFieldDisplayType(String displayName)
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
