package com.solritra.persistence.database;

public interface ConnectionProvider 
{
}
