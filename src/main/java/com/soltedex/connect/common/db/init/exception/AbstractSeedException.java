package com.soltedex.connect.common.db.init.exception;

import com.solritra.common.logging.Errors;

/**
 * The super class of the exception framework for
 * seeding the database. It is derived
 * from java.lang.Exception.
 * <p>
 * Among the contextual values of each exception are:
 * <ul>
 *   <li> fileName to set the XML file name. The XML file contains
 *   the seed data definitions.
 *   <li> tagName to set the XML tag name. The XML file contains
 *   the seed data definitions.
 * </ul>
 * <p>
 * Reasons for having an own exception framework:
 * <ul>
 * <li>It allows for the addition of useful methods.
 * <li>It allows for defining a consistent pattern for exception definition.
 * </ul>
 */
public abstract class AbstractSeedException extends Exception
{
  /**
   * For debugging and also for inheriting.
   */
  public AbstractSeedException(String message)
  {
    super(message);
  }


  /**
   * For using in derived classes.
   */
  public AbstractSeedException(String exceptionName,
                               String bizTypeName,
                               String tableObjectName,
                               String message)
  {
    super(message);
    this.exceptionName = exceptionName;
    this.bizTypeName = bizTypeName;
    this.tableObjectName = tableObjectName;
  }


  /**
   * To provide the XML filename that triggered the exception.
   * This will help the developer identify the file opened at
   * the time of the exception.
   *
   * @param fileName  The XML filename
   */
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }


  /**
   * To provide the XML tag name that triggered the exception.
   *
   * @param tagName  The XML tag name
   */
  public void setTagName(String tagName)
  {
    this.tagName = tagName;
  }


  /**
   * To display the exception in one parsable string.
   */
  public String toString()
  {
    // Fields are joined with "." in a fixed order: exception name, business type, table object,
    // file, tag, then the message. Null or blank fields are skipped along with their delimiter, so
    // the parts present shift left.
    StringBuffer exceptionString = new StringBuffer();

    // Each field counts only if it is non-null and not whitespace-only, the same test writeToLog
    // uses.
    if (this.exceptionName != null && this.exceptionName.trim().length() > 0) {
      exceptionString.append(this.exceptionName);
      exceptionString.append(delimiter);
    }

    if (this.bizTypeName != null && this.bizTypeName.trim().length() > 0) {
      exceptionString.append(this.bizTypeName);
      exceptionString.append(delimiter);
    }

    if (this.tableObjectName != null &&
        this.tableObjectName.trim().length() > 0) {
      exceptionString.append(this.tableObjectName);
      exceptionString.append(delimiter);
    }

    if (this.fileName != null && this.fileName.trim().length() > 0) {
      exceptionString.append(this.fileName);
      exceptionString.append(delimiter);
    }

    if (this.tagName != null && this.tagName.trim().length() > 0) {
      exceptionString.append(this.tagName);
      exceptionString.append(delimiter);
    }

    // The message is always appended, even if null, in which case the text "null" ends the string.
    exceptionString.append(super.getMessage());

    return new String(exceptionString);
  }


  /**
   * It is required to write an exception to the log.
   */
  public void writeToLog()
  {
    // Get the exception name.
    if (this.exceptionName != null && this.exceptionName.trim().length() > 0) {
      Errors.println("Exception name: " + this.exceptionName);
    }

    // Get business type name.
    if (this.bizTypeName != null && this.bizTypeName.trim().length() > 0) {
      Errors.println("Business Type name: " + this.bizTypeName);
    }

    // Get table object name.
    if (this.tableObjectName != null &&
        this.tableObjectName.trim().length() > 0) {
      Errors.println("Table Object name: " + this.tableObjectName);
    }

    // Get XML file name.
    if (this.fileName != null && this.fileName.trim().length() > 0) {
      Errors.println("XML file name: " + this.fileName);
    }

    // Get the tag name.
    if (this.tagName != null && this.tagName.trim().length() > 0) {
      Errors.println("XML tag name: " + this.tagName);
    }

    // Only the message is checked here; toString appends it unconditionally.
    String message = super.getMessage();

    // A null or blank message is left out of the log, unlike toString.
    if (message != null && message.trim().length() > 0) {
      Errors.println("Message: " + message);
    }
  }

  /**
   * These fields are package-private, so subclasses in this package can read them directly.
   * fileName and tagName stay null until their setters are called.
   */
  String exceptionName;
  String bizTypeName;
  String tableObjectName;
  String fileName;
  String tagName;

  /**
   * The delimiter is a "." and is not escaped, so a name containing a dot makes the string
   * ambiguous to split.
   */
  private static String delimiter = ".";
}
