package com.soltedex.connectweb.survey;

public class SurveyManager 
{
}
