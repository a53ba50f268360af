package com.soltedex.connectweb.api;

/**
 * The symbols that the rules of every survey find in their context when a survey is evaluated;
 * no survey field may take one of these names.
 */
public enum GenericSurveyEvaluatorParameter
{
	/** The campaign the survey was sent in. */
	CAMPAIGN,
	/** The company of the campaign. */
	COMPANY,
	/**
	 * Adding a constant here also forbids its name for survey fields.
	 */
	CONVERSATION_NAME,
	CUSTOMER_EMAIL,
	CUSTOMER_SMSNUMBER
}
