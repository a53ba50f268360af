package com.solritra.rulesurveys.rules;

public class RuleSet 
{
}
