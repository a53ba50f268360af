package com.solritra.persistence.query.analyzer;

public class SQLAnalyzer 
{
}
