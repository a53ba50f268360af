package com.soltedex.connect.common.db.init.exception;

/**
 * A specific exception for loading or parsing data into
 * the DatabaseView and ExternalView classes.
 */
public final class LoadDataException extends AbstractSeedException
{
  /**
   * For DB data and the String must be in the format:
   * <exception name>.<biz type name>.<table object name>.
   * <error message>.
   *
   * @param bizTypeName  Business type name (BusinessTypeName or "-")
   * @param tableObjectName  Table object name (TableObjectName or "-")
   * @param message  Error message.
   */
  public LoadDataException(String bizTypeName,
                         String tableObjectName,
                         String message)
  {
    // The exception name is fixed, so the first segment of toString is always "LoadDataException".
    super("LoadDataException", bizTypeName, tableObjectName, message);
  }


  /**
   * For debugging.
   */
  public LoadDataException(String message)
  {
    // With this constructor the business type and table object stay null and are omitted from the
    // output.
    super(message);
  }
}
