package com.soltedex.connect.common.db.init.exception;

/**
 * A specific exception for updating the database using
 * the Updater class.
 */
public final class UpdateDBException extends AbstractSeedException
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
  public UpdateDBException(String bizTypeName,
                         String tableObjectName,
                         String message)
  {
    // The exception name is fixed, so the first segment of toString is always "UpdateDBException".
    super("UpdateDBException", bizTypeName, tableObjectName, message);
  }


  /**
   * For debugging.
   */
  public UpdateDBException(String message)
  {
    // This constructor is used by AbstractUpdater, where only the message is reported.
    super(message);
  }
}
