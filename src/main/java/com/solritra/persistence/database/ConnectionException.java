package com.solritra.persistence.database;

/**
 * Thrown by a {@link ConnectionProvider} that cannot give a connection.
 */
public class ConnectionException extends Exception
{
}
