package com.solritra.persistence.database;

public class DatabaseAccess 
{
}
