package com.soltedex.connect.survey.ui.rules;

public class NamedSymbol implements RuleSymbol
{
}
