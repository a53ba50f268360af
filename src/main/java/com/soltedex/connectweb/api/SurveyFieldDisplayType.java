package com.soltedex.connectweb.api;

public enum SurveyFieldDisplayType 
{
}
