package com.solritra.rulesurveys.rules;

public class BusinessRule 
{
}
