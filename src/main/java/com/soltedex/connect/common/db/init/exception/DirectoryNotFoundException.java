/*
 * Extends Exception directly rather than AbstractSeedException, so it carries only a message and
 * has no writeToLog.
 */
package com.soltedex.connect.common.db.init.exception;

/**
 * Checked exception for directories.
 */
public class DirectoryNotFoundException extends Exception
{
  public DirectoryNotFoundException()
  {
    super();
  }


  public DirectoryNotFoundException(String message)
  {
    super(message);
  }
}
