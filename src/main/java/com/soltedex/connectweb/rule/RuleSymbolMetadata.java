package com.soltedex.connectweb.rule;

public class RuleSymbolMetadata 
{
}
