/*
 * Checked exception with an optional message; it extends Exception directly, so it has no
 * writeToLog or context fields.
 */
package com.soltedex.connect.common.db.init.exception;

public class DatabaseUpdateFailureException extends Exception
{
  public DatabaseUpdateFailureException()
  {
    super();
  }


  public DatabaseUpdateFailureException(String message)
  {
    super(message);
  }
}
