package com.soltedex.connectweb.api;

public class TMDatabaseOperation implements com.solritra.persistence.transaction.DBConnectionOperation
{
}
