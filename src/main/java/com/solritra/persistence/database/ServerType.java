package com.solritra.persistence.database;

public enum ServerType 
{
}
