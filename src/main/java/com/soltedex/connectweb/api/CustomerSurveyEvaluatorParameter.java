package com.soltedex.connectweb.api;

/**
 * The symbols that the rules of a customer survey find in their context, besides the generic
 * ones; no survey field may take one of these names.
 */
public enum CustomerSurveyEvaluatorParameter
{
	/** The customer who answers the survey. */
	CUSTOMER
}
