package com.solritra.persistence.query.manager;

public class QueryManager 
{
}
