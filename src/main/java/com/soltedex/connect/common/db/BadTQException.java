package com.soltedex.connect.common.db;

import com.solritra.common.lib.Util;

import java.sql.SQLException;

/**
 * TQException specific to an invalid SQL query
 */
public class BadTQException extends TQException {
  private SQLException sqlex = null;

  public BadTQException(String message, SQLException ex) {
    super(message);
    sqlex = ex;
  }

  public BadTQException(String message) {
    super(message);
  }

  /** Get Message from SQLException */
  public String getSQLMessage() {
    // Null when no SQLException was supplied; otherwise the exception's short class name and its
    // message, joined by ": ".
    return (sqlex == null) ? null : (Util.getShortName(sqlex) + ": " + sqlex.getMessage());
  }
}
