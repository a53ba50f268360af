package com.soltedex.connectweb.rule;

/**
 * The types of the arguments that the customer rule actions take one per customer value.
 */
public enum CustomerRuleArgumentType
{
	/** A property of the customer; the argument's name is the property's. */
	Field,
	/** A customer attribute; the argument's name is the attribute's id. */
	Attribute,
	/** A customer preference; the argument's name is the preference's id. */
	Preference
}
