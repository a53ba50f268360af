package com.soltedex.connect.common.db.init.exception;

/**
 * A specific exception while validating the external data output
 * in the ExternalDataView class and also while the loading the
 * external data in the ExternalView class.
 */
public final class ValidationException extends AbstractSeedException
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
  public ValidationException(String bizTypeName,
                             String tableObjectName,
                             String message)
  {
    // The exception name is fixed, so the first segment of toString is always
    // "ValidationException".
    super("ValidationException", bizTypeName, tableObjectName, message);
  }


  /**
   * For debugging.
   */
  public ValidationException(String message)
  {
    // With this constructor the business type and table object are omitted from the output.
    super(message);
  }
}
