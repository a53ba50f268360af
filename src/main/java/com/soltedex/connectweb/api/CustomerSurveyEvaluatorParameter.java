package com.soltedex.connectweb.api;

public enum CustomerSurveyEvaluatorParameter 
{
}
