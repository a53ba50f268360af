package com.soltedex.connect.common.db.init.exception;

import com.solritra.common.logging.Errors;

/**
 * A specific exception for getting values using reflection.
 */
public final class ReflectionException extends AbstractSeedException
{
  /**
   * For DB data and the String must be in the format:
   * <exception name>.<class name>.<class field name>.<error message>
   *
   * @param message  The error message that will be displayed if writeToLog
   * is called.
   */
  public ReflectionException(String message)
  {
    super(message);
  }


  /**
   * For main modules, calling writeToLog ensures that the error messages are
   * written in the format required.
   *
   * @param message  Root error.
   * @param className  Name of the class.
   * @param fieldName  Name of the field.
   */
  public ReflectionException(String message,
                             String className,
                             String fieldName)
  {
    // The class and field names are kept in this class's own fields, not the base class ones, so
    // the inherited toString does not show them.
    super(message);
    this.className = className;
    this.fieldName = fieldName;
  }


  /**
   * Writes the exception, with the class and field names, to the log.
   */
  public void writeToLog()
  {
    // This overrides the base writeToLog. The class and field names are always printed, as "null"
    // when the message-only constructor was used.
    Errors.println("Exception name: ReflectionException");
    String msg = super.getMessage() + ", " +
                 "Class name: " + this.className + ", " +
                 "Field name: " + this.fieldName;
    Errors.println("Message: " + msg);
  }


  private String className = null;
  private String fieldName = null;
}
