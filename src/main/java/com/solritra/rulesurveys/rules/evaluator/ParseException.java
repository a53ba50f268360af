package com.solritra.rulesurveys.rules.evaluator;

public class ParseException extends Exception
{
}
