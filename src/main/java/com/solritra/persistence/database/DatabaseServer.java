package com.solritra.persistence.database;

public class DatabaseServer 
{
}
