package com.soltedex.connect.common.db.init.exception;

/**
 * A specific exception for parsing code data or files into
 * the ExternalView class.
 */
public final class ParseException extends AbstractSeedException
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
  public ParseException(String bizTypeName,
                        String tableObjectName,
                        String message)
  {
    // The exception name is fixed, so the first segment of toString is always "ParseException".
    super("ParseException", bizTypeName, tableObjectName, message);
  }


  /**
   * For debugging.
   */
  public ParseException(String message)
  {
    // With this constructor only the message is reported.
    super(message);
  }
}
