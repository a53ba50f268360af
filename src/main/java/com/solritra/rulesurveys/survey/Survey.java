package com.solritra.rulesurveys.survey;

public class Survey 
{
}
