package com.solritra.rulesurveys.rules.evaluator;

public class ConditionEvaluatorException extends Exception
{
}
