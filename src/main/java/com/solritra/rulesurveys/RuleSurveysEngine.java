package com.solritra.rulesurveys;

public class RuleSurveysEngine 
{
}
