package com.soltedex.connectweb.rule;

public class RuleParseException extends Exception
{
}
