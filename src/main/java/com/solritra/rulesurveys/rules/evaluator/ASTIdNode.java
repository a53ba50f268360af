package com.solritra.rulesurveys.rules.evaluator;

public class ASTIdNode 
{
}
