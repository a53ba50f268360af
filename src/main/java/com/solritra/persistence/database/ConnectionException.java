package com.solritra.persistence.database;

public class ConnectionException extends Exception
{
}
