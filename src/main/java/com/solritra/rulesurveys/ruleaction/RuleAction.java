package com.solritra.rulesurveys.ruleaction;

public class RuleAction 
{
}
