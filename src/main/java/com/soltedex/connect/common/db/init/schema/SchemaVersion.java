package com.soltedex.connect.common.db.init.schema;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.init.exception.DatabaseUpdateFailureException;
import com.soltedex.connect.common.lib.Debug;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * This class is used to determine the state of the local
 * database for the purpose of determining whether upgrade
 * or migration work is required and for reporting errors.
 */

public class SchemaVersion {

  // Version reported for an empty schema
  static final int EMPTY = -1;
  // Version reported when tables exist but no version row is present
  static final int NO_ROW = 0;


  // SysParamRow is a private class for saving values
  // read from the system parameters table.
  private static class SysParamRow {
    public int id;
    public String name;
    public String value;
  }

  /**
   * Get a system parameter row by name.
   * <ol>
   *  <li>Retrieve the system parameter row that matches the NAME
   *      parameter in the input.</li>
   *  <li>Allocate and return a SysParamRow object
   *      containing the retrieved values.</li>
   * </ol>
   * @param   conn    A database connection.
   * @param   name    The name of the parameter to retrieve.
   * @return          A new SysParamRow, or null if the parameter
   *      was not found.
   * @exception SQLException    Any database access failures will
   *      result in an SQL exception.
   */
  static SysParamRow getSysParamRowByName(Connection conn, String name)
  throws SQLException {
    String sql = "SELECT SYSTEM_PARAMETER_ID, NAME, "
        + "PARAMETER_VALUE FROM SYSTEM_PARAMETERS WHERE NAME = ?";
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = conn.prepareStatement(sql);
      ps.setString(1, name);
      rs = ps.executeQuery();
      if (rs.next()) {
        int id = rs.getInt(1);
        String spname = rs.getString(2);
        String value = rs.getString(3);
        SysParamRow row = new SysParamRow();
        row.id = id;
        row.name = spname;
        row.value = value;
        return row;
      }
      return null;
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception x) {}
      }
      if (ps != null) {
        try {
          ps.close();
        } catch (Exception x) {}
      }
    }
  }



  /**
   * Set the schema version row to the base version, creating it
   * if necessary, and mark it as updated by the upgrader.
   * @param conn An open JDBC connection to the provider DB instance.
   * @param sysdate The full expression to be inserted in SQL when
   *           the system date is needed.
   */

  static SysParamRow setToBase(Connection conn, String sysdate)
  throws java.sql.SQLException {
    SysParamRow spr
        = getSysParamRowByName(conn, "DB.SchemaVersion");
    // With no version row, one is inserted with ID 1 under autocommit. The caller's autocommit
    // setting is restored even on failure. An insert failure is logged and rethrown.
    if (spr == null) {
      // Create a new parameter entry
      PreparedStatement ps = null;
      // Change the autocommit option to true
      boolean autocommit = conn.getAutoCommit();
      conn.setAutoCommit(true);
      try {
        String sql = "INSERT INTO SYSTEM_PARAMETERS "
            + "(NAME,SYSTEM_PARAMETER_ID,INSERT_DATETIME) "
            + "VALUES (?, ?, " + sysdate + ")";
        ps = conn.prepareStatement(sql);
        ps.setString(1, "DB.SchemaVersion");
        ps.setString(2, Integer.toString(1));
        ps.executeUpdate();
      } catch (java.sql.SQLException ex) {
        Errors.println(
            "Could not save schema version: " + ex.getMessage());
        throw ex;
      } finally {
        if (ps != null) {
          try {
            ps.close();
          } catch (Exception x) {}
        }
        conn.setAutoCommit(autocommit);
      }
      spr = getSysParamRowByName(conn, "DB.SchemaVersion");
    }
    // This always updates the row with ID 1, setting the value to base version "06000" and the
    // process to "DBU", whatever ID an existing row has.
    String sql = "UPDATE SYSTEM_PARAMETERS SET UPDATE_PROCESS = ?, "
        + "PARAMETER_VALUE = ? "
        + "WHERE SYSTEM_PARAMETER_ID = ?";
    PreparedStatement ps = null;
    boolean autocommit = conn.getAutoCommit();
    conn.setAutoCommit(true);
    try {
      ps = conn.prepareStatement(sql);
      ps.setString(1, "DBU");
      ps.setString(2, "06000");
      ps.setInt(3, 1);
      ps.executeUpdate();
    } finally {
      if (ps != null) {
        try {
          ps.close();
        } catch (Exception x) {}
      }
      conn.setAutoCommit(autocommit);
    }
    // Re-read so the returned row carries the updated value
    spr = getSysParamRowByName(conn, "DB.SchemaVersion");
    return spr;
  }

  /**
   * Build a list of all table names by obtaining all of the public static
   * fields that represent table names from the class Tables.
   */
  public static ArrayList buildTableList() {
    // Collects the values of every public static String field of Tables; fields of other types are
    // skipped. Any reflection failure fails an assertion and returns null.
    ArrayList tableList = new ArrayList();
    try {
      Class tables = Class.forName("com.soltedex.connect.common.db.Tables");
      Field[] fields = tables.getFields();
      for (int i = 0; i < fields.length; i++) {
        Field f = fields[i];
        if (Modifier.isStatic(f.getModifiers())) {
          try {
            String nameValue = (String) f.get(null);
            tableList.add(nameValue);
          } catch (ClassCastException ce) {
            // skip fields that are not table names
          }
        }
      }
      return tableList;
    } catch (Exception ex) {
      Debug.kcassert(false,
          "Exception caught: " + ex.getMessage());
      return null;
    }
  }



  /**
   * Return true if the named table does not already exist in the
   * database.
   * <p>
   * The method uses a java.sql.DatabasMetaData object.  The
   * JDBC call getTables is used with the table name provided.
   * Table names are all converted to all upper case before
   * use with metadata methods.
   *
   * @param   conn    A database connection.
   * @param   schema  The JDBC meaning of schema (usually UserId)
   * @param   tableName Name of the table in question
   * @exception SQLException    Any database access failures will
   *      result in an SQL exception.
   */
  public static boolean hasTable(Connection conn,
      String schema, String tableName)
  throws SQLException {
    ResultSet rs = null;
    try {
      DatabaseMetaData dmd = conn.getMetaData();
      // Table names are upper-cased, so this matches only catalogs that store names in upper case.
      // The given schema pattern is used as is.
      rs = dmd.getTables(null, schema,
        tableName.toUpperCase(), null);
      if (rs.next()) {
        // if a row was returned, then the table already exists
        return false;
      } else {
        // NO row => table does not exist
        return true;
      }
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception x) {}
      }
    }
  }

  /**
   * Return true if the named table does already exist in the
   * database.
   * <p>
   * The method uses a java.sql.DatabasMetaData object.  The
   * JDBC call getTables is used with the table name provided.
   * Table names are all converted to all upper case before
   * use with metadata methods.
   *
   * @param   conn    A database connection.
   * @param   schema  The JDBC meaning of schema (usually UserId)
   * @param   tableName Name of the table in question
   * @exception SQLException    Any database access failures will
   *      result in an SQL exception.
   */
  public static boolean existTable(Connection conn,
      String schema, String tableName) throws SQLException {
    boolean result = false;
    ResultSet rs = null;
    try {
      DatabaseMetaData dmd = conn.getMetaData();
      rs = dmd.getTables(null, schema,
        tableName.toUpperCase(), null);
      if (rs.next()) {
        // if a row was returned, then the table already exists
        result = true;
      }
      return result;
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception x) {}
      }
    }
  }

  /**
   * Return true if the DB denoted by the database connection
   * has none of the known tables.
   * We determine this by looking up each table name,
   * converted to upper case.
   *
   * @param conn    A database connection to the provider DB.
   * @param schema  The database owner ID.
   */
  public static boolean isEmpty(Connection conn, String schema)
  throws java.sql.SQLException {
    ResultSet rs = null;
    try {
      DatabaseMetaData dmd = conn.getMetaData();
      ArrayList tableNames = buildTableList();
      // Stops at the first known table that exists. The result set is closed and cleared on each
      // pass, so the finally block closes only the one still open.
      for (int i = 0; i < tableNames.size(); i++) {
        String tableName = (String) tableNames.get(i);
        rs = dmd.getTables(null, schema,
            tableName.toUpperCase(), null);
        if (rs.next()) {
          // if a row was returned, then the table already exists
          // so we can terminate after the first hit.
          return false;
        }
        try {
          rs.close();
        } catch (Exception x) {}
        rs = null;
      }
      return true;
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception x) {}
      }
    }
  }

  /**
   * Return true if there is a conflicting process running.
   * For new installs, the returned value may be unreliable.
   *
   * For Oracle the method attempts to grab exclusive locks on all
   * tables; if any lock cannot be obtained another process is
   * assumed to be running. For other databases the run status
   * system parameter is checked.
   *
   * @param   conn    A database connection.
   * @param   schema  The JDBC meaning of schema (usually UserId)
   * @exception SQLException    Any database access failures will
   *      result in an SQL exception.
   */
  public static boolean isRunning(Connection conn,
      String schema, int dbType)
  throws java.sql.SQLException {
    // An empty schema has nothing running. On type 1, lock contention signals another process. On
    // other types, the DE.RemoteStatus parameter must equal "true", ignoring case.
    if (isEmpty(conn, schema)) {
      return false;
    }
    if (dbType == 1) {
      // Now check the table locks
      try {
        checkLocks(conn);
        return false;
      } catch (DatabaseUpdateFailureException dfe) {
        return true;
      }
    } else {
      // Check the status flag in the properties
      SysParamRow runStatus = getSysParamRowByName(
          conn, "DE.RemoteStatus");
      if (runStatus == null) {
        return false;
      }
      return "true".equalsIgnoreCase(runStatus.value);
    }
  }


  /**
   * Return true if this install is already up-to-date.
   *
   * @param   conn    A database connection.
   * @param   schema  The JDBC meaning of schema (usually UserId)
   * @exception SQLException    Any database access failures will
   *      result in an SQL exception.
   */
  static boolean isCurrent(Connection conn, String schema)
  throws SQLException {
    // use '>=' here to accept newer versions.
    return getCurrent(conn, schema)
        >= Integer.parseInt("06000");
  }

  /**
   * Return the current (schema) version number.
   *
   * @param   conn    A database connection.
   * @param   schema  The JDBC meaning of schema (usually UserId)
   * @exception SQLException    Any database access failures will
   *      result in an SQL exception.
   */
  static int getCurrent(Connection conn, String schema)
  throws SQLException {
    // Returns -1 for an empty schema and 0 when a row is missing, depending on the counter_master
    // lookup. Otherwise the parameter value is parsed as an integer, and a non-numeric value
    // throws NumberFormatException.
    if (isEmpty(conn, schema)) {
      return EMPTY;
    }
    SysParamRow currentVersionRow
        = getSysParamRowByName(conn, "DB.SchemaVersion");
    if (currentVersionRow == null) {
      // No version row: report NO_ROW if the counter table exists,
      // otherwise mark the schema as the base version.
      if (!hasTable(conn, schema, "counter_master")) {
        return NO_ROW;
      }
      currentVersionRow = setToBase(conn, "CURRENT_TIMESTAMP");
    }
    return Integer.parseInt(currentVersionRow.value);
  }

  private static void pvassert(boolean b, int option, String errorReason)
  throws DatabaseUpdateFailureException {
    if (!b) {
      throw new DatabaseUpdateFailureException(
          DatabaseUpgrader.optionStr[option]
          + " is not a valid option:  schema "
          + errorReason);
    }
  }

  /**
   * verify the DB state is appropriate for the requested option.
   * If there is a problem with the schema this method throws
   * a DatabaseUpdateFailureException with an appropriate message.
   * No error means the operation can proceed.
   *
   * @param conn  A db connection to the provider DB.
   * @param schema  A JDBC way to provide table owner ID.
   * @param option  The update option requested.
   * @param dbType  The type of DB
   */
  static void checkValidity(Connection conn,
      String schema, int option, int dbType)
  throws DatabaseUpdateFailureException, SQLException {

    // Option 1 requires an empty schema and option 2 an installed one. Every other option also
    // requires the current version.
    switch (option) {
      case DatabaseUpgrader.INSTALL:
        pvassert(isEmpty(conn, schema), option, "not empty");
        break;
      case DatabaseUpgrader.UPGRADE:
        pvassert(!isEmpty(conn, schema), option, "not installed");
        break;
      default:
        pvassert(!isEmpty(conn, schema), option, "not installed");
        pvassert(isCurrent(conn, schema), option, "upgrade required");
        break;
    }
    if (option == DatabaseUpgrader.UPGRADE && dbType == DatabaseUpgrader.ORACLE) {
      // Oracle upgrade: make sure all table locks can be obtained
      checkLocks(conn);
      return;
    }
  }

  private static void checkLocks(Connection conn)
  throws DatabaseUpdateFailureException, SQLException {
    ArrayList tables = buildTableList();
    // An empty table list is treated as a failure, since no locks would prove anything.
    if (tables.size() == 0) {
      throw new DatabaseUpdateFailureException(
          "Not able to obtain table list");
    }

    String table = null;
    boolean autocommit = conn.getAutoCommit();
    // The locks are held only inside a manual transaction, and the finally block always rolls back
    // to release them. The caller's autocommit setting is then restored.
    try {
      conn.setAutoCommit(false);
      for (int i = 0; i < tables.size(); i++) {
        table = (String) tables.get(i);
        getTableLock(table, conn);
      }
    } catch (java.sql.SQLException se) {
      Errors.println(
          "Could not lock table " + table + ": " + se.getMessage());
      throw new DatabaseUpdateFailureException(
          "Not able to obtain all table locks");
    } finally {
      conn.rollback();
      conn.setAutoCommit(autocommit);
    }
  }

  private static void getTableLock(String table, Connection conn)
  throws SQLException {

    Statement stmt = conn.createStatement();
    try {
      // NOWAIT makes a lock already held by another session fail at once instead of blocking. Only
      // the first table that fails is reported.
      stmt.executeUpdate("lock table "
          + table + " in exclusive mode nowait");
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Exception e) {}
      }
    }
  }
}
