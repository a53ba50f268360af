package com.soltedex.connect.common.db.init.exception;

/**
 * A specific exception for set operations on DataRowArrays
 * from the DatabaseView and ExternalView classes.
 */
public final class DBUtilException extends AbstractSeedException
{
  /**
   * For DB data and the String must be in the format:
   * <exception name>.<biz type name>.<table object name>.
   * <error message>.
   *
   * @param bizTypeName  Business type name (BusinessTypeName or "-")
   * @param tableObjectName  Table object name (TableObjectName or "-")
   * @param message  The error message.
   */
  public DBUtilException(String bizTypeName,
                         String tableObjectName,
                         String message)
  {
    // The exception name is fixed so toString and writeToLog report this type first.
    super("DBUtilException", bizTypeName, tableObjectName, message);
  }


  /**
   * For debugging.
   */
  public DBUtilException(String message)
  {
    // With this constructor only the message appears in toString and writeToLog.
    super(message);
  }
}
