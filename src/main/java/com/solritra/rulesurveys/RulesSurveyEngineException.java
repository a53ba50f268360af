package com.solritra.rulesurveys;

public class RulesSurveyEngineException extends Exception
{
}
