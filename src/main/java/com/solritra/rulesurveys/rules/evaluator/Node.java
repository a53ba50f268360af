package com.solritra.rulesurveys.rules.evaluator;

public interface Node 
{
}
