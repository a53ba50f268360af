package com.soltedex.connectweb.rule;

public enum CustomerRuleArgumentType 
{
}
