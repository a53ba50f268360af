package com.soltedex.connect.common.db;

/**
 * TQException - exceptions related to the TQ engine
 */
public class TQException extends Exception
{
  public TQException()
  {
    super();
  }

  /**
   * The message becomes the exception's detail text.
   */
  public TQException(String msg)
  {
    super(msg);
  }
  
}
