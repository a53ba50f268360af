package com.solritra.persistence.query;

public class ConditionExpr 
{
}
