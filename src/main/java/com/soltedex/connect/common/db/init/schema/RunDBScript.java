package com.soltedex.connect.common.db.init.schema;

import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads a SQL script, splits it into statements and executes them
 * against a database connection.
 */
public class RunDBScript {
  public static final int ORACLE = 1;
  public static final int MSSQL = 2;
  public static final int DB2 = 3;
  public static final int MYSQL = 5;

  public static final String GENERIC_ATTN = "go";

  // MySQL statement terminator
  public static final String MYSQL_ATTN1 = ";";

  // Default MySQL block delimiter; replaced when a DELIMITER
  // directive is read from the script.
  public static String MYSQL_ATTN2 = "$$";

  public static final String MSSQL_NL = "\r\n";
  // Oracle attention tokens
  public static final String ORACLE_ATTN1 = ";";
  public static final String ORACLE_ATTN2 = "/";
  public static final String ORACLE_ATTN3 = "run";
  public static final String ORACLE_NL = "\n";

  public static final String SYBASE_NL = "\r\n";

  // DB2 attention tokens
  public static final String DB2_ATTN1 = ";";
  public static final String DB2_NL = "\r\n";

  private static final String PrimaryKeyNonclustered = "PRIMARY KEY NONCLUSTERED";
  private static final String Nonclustered = "NONCLUSTERED";
  private static final String Clustered = "CLUSTERED";

  private BufferedReader input;
  private Connection conn;
  private StringBuffer statement;
  private int dbtype;
  private String[] ATTN;
  private int ATTNcount;
  private int ATTNidx;
  private String NL;
  private boolean testmode = false;
  // Directives is used for template expansion of scripts
  private Properties directives;

  public boolean getTestmode() {
    return testmode;
  }

  public void setTestmode(boolean value) {
    testmode = value;
  }

  public RunDBScript(BufferedReader reader, Connection connection,
      int dbType, Properties props) {
    input = reader;
    conn = connection;
    statement = new StringBuffer();
    directives = props;
    // Each database type gets its own list of attention words and its own newline for joining
    // lines. Any other type code is rejected with an Error.
    switch (dbType) {
      case ORACLE:
        dbtype = dbType;
        ATTNcount = 4;
        ATTN = new String[4];
        ATTN[0] = GENERIC_ATTN;
        ATTN[1] = ORACLE_ATTN1;
        ATTN[2] = ORACLE_ATTN2;
        ATTN[3] = ORACLE_ATTN3;
        NL = ORACLE_NL;
        break;
      case MSSQL:
        dbtype = dbType;
        ATTNcount = 1;
        ATTN = new String[1];
        ATTN[0] = GENERIC_ATTN;
        NL = MSSQL_NL;
        break;
      case DB2:
        dbtype = dbType;
        ATTNcount = 2;
        ATTN = new String[2];
        ATTN[0] = GENERIC_ATTN;
        ATTN[1] = DB2_ATTN1;
        NL = DB2_NL;
        break;
      case MYSQL:
        dbtype = dbType;
        ATTNcount = 2;
        ATTN = new String[2];
        // The MySQL block delimiter is copied into the per-instance array here. A later DELIMITER
        // directive changes only this instance.
        ATTN[0] = MYSQL_ATTN1;
        ATTN[1] = MYSQL_ATTN2;
        NL = SYBASE_NL;
        break;
      default:
        throw new Error("Unknown database type: " + dbType);
    }
    // Test mode can also be switched on through a system property
    String testmodeProp
        = System.getProperty("connect.schema.testmode", "false");
    if ("true".equalsIgnoreCase(testmodeProp)) {
      testmode = true;
    }
  }

  /**
   * Check to see if the string is an attn
   * If its is set the ATTNidx variable to be the index in the ATTN array.
   */
  private boolean isATTN(String attn) {
    for (int i = 0; i < ATTNcount; i++) {
      if (ATTN[i].equalsIgnoreCase(attn)) {
        ATTNidx = i;
        return true;
      }
    }
    return false;
  }

  /**
   * lineEndsInATTN determines if the current line ends with a valid
   * terminator for a statement.
   */
  private boolean lineEndsInATTN(String line) {
    if (line == null) {
      return false;
    }
    String trimmed = line.trim();
    int linelen = trimmed.length();
    if (linelen == 0) {
      return false;
    }
    switch (dbtype) {
      case RunDBScript.ORACLE:
      case RunDBScript.MSSQL:
      case RunDBScript.DB2:
      case RunDBScript.MYSQL:
        if (';' == trimmed.charAt(linelen - 1)) {
          return true;
        } else {
          return false;
        }
      default:
        throw new IllegalArgumentException("Unknown DB type " + dbtype);
    }
  }

  /**
   * Append a range of characters of a string to the string buffer.
   * @param buf     The buffer to add characters to.
   * @param s       The string to copy characters from.
   * @param fromIndex The index of the first character to copy
   * @param toIndex  The index after the last character to copy.
   */
  protected void stringBufferAppend(StringBuffer buf, String s,
      int fromIndex, int toIndex) {
    for (int i = fromIndex; i < toIndex; i++) {
      char c = s.charAt(i);
      buf.append(c);
    }
  }

  /**
   * Produce a String from the input template, substituting variables.
   * Variables start with a "${" sequence, and end with a "}".
   * The characters between are the variable name, which is looked up
   * in the given properties.
   */
  protected StringBuffer executeTemplate(String template, Properties props)
  throws IOException, SQLException {
    if (props == null) {
      return null;
    }
    StringBuffer buf = new StringBuffer();
    int templen = template.length();
    for (int ptr = 0; ptr < templen; ) {
      // Get the location of the parameter
      int idx = template.indexOf("${", ptr);
      if (idx == -1) {
        stringBufferAppend(buf, template, ptr, templen);
        // we are done copying the template
        break;
      }
      // copy all characters up to the variable prefix
      stringBufferAppend(buf, template, ptr, idx);
      // advance past the prefix
      ptr = idx + 2;
      // Now, find the end of the variable name
      int idx2 = template.indexOf("}", ptr);
      if (idx2 == -1) {
        throw new IllegalArgumentException(
            "Unterminated variable " + template.substring(idx));
      }
      // Got the variable name:  look it up
      String varname = template.substring(ptr, idx2);
      String varval = props.getProperty(varname);
      if (varval == null) {
        throw new IllegalArgumentException(
            "Undefined variable: " + varname);
      }
      // Append the variable value
      buf.append(varval);
      // Resumes after the closing brace, so a value is never rescanned for further variables.
      ptr = idx2 + 1;
    }

    return buf;
  }

  /**
   * Get each batch statement from the input file
   * and execute it separately.
   * batches are ended with ATTN.
   */
  public void work(boolean verbose) throws IOException, SQLException {
    Statement dbStmt = null;
    CallableStatement callStmt = null;
    boolean codemode = false;
    boolean blockmode = false;
    // In test mode no Statement is created, and every statement is only logged.
    if (!testmode) {
      dbStmt = conn.createStatement();
    }
    String dbCmd;
    long basetime = System.currentTimeMillis();
    try {
      while (true) {
        String currLine = input.readLine();
        String originalLine = currLine;
        // At end of input, leftover text means a statement was never terminated. This fails the
        // run rather than silently dropping the statement.
        if (currLine == null) {
          if (statement.length() > 0) {
            Errors.println(
                "the following statement was never executed: ");
            Errors.println(
                statement.toString());
            throw new RuntimeException(
                "part of the script was never executed");
          }
          Log.println("*EOF*");
          break;
        }
        currLine = currLine.trim();
        int linelen = currLine.length();
        // ORACLE and DB2 specific ellisions here
        if ((dbtype == RunDBScript.DB2)
            && (linelen >= 2)
            && (currLine.charAt(0) == '-')
            && (currLine.charAt(1) == '-')) {
          // Ignore double dash comment lines.
          continue;
        } else if ((dbtype == RunDBScript.ORACLE)
        && (!codemode)
        && (linelen >= 2)
        && (currLine.charAt(0) == '-')
        && (currLine.charAt(1) == '-')) {
          // Ignore double dash comment lines.
          // Oracle allows these to be in PLSQL.
          continue;
        } else if ((dbtype == RunDBScript.ORACLE) && (linelen >= 3)) {
          // These SQL*Plus client commands are matched by prefix only. For example, a line
          // starting "SETUP" or "REMOVE" is also treated as SET or REM.
          String first3chars = currLine.substring(0, 3);
          if ("REM".equalsIgnoreCase(first3chars)) {
            Log.println(currLine);
            continue;
          } else if ((linelen >= 8)
              && "WHENEVER".equalsIgnoreCase(currLine.substring(0, 8))) {
            Log.println("SKIPPED " + currLine);
            continue;
          } else if ((linelen >= 7)
              && "CONNECT".equalsIgnoreCase(currLine.substring(0, 7))) {
            Log.println("SKIPPED " + currLine);
            continue;
          } else if ((linelen >= 4)
              && "QUIT".equalsIgnoreCase(currLine.substring(0, 4))) {
            Log.println("SKIPPED " + currLine);
            continue;
          } else if ((linelen >= 5)
              && "SPOOL".equalsIgnoreCase(currLine.substring(0, 5))) {
            Log.println("SKIPPED " + currLine);
            continue;
          }
        }
        if ((dbtype == RunDBScript.ORACLE)
            && (linelen == 1)
            && (".".equals(currLine))) {
          // Skip a lone "." line
          Log.println("SKIPPED " + currLine);
          continue;
        }
        if ((dbtype == RunDBScript.ORACLE) && (linelen >= 6)
            && ("PROMPT".equalsIgnoreCase(currLine.substring(0, 6)))) {
          // Log prompts
          Log.println(currLine);
          continue;
        }
        // SET is skipped only outside code mode, because SET can appear inside PL/SQL bodies.
        if ((!codemode) && (dbtype == RunDBScript.ORACLE)
            && (linelen >= 3)
            && ("SET".equalsIgnoreCase(currLine.substring(0, 3)))) {
          // Log SET commands
          Log.println(currLine);
          continue;
        }
        // A DELIMITER line replaces the MySQL block terminator in ATTN[1] for the rest of this
        // script and is never sent to the database. For example, "DELIMITER //;" sets the
        // terminator to "//", because one trailing ";" is dropped.
        if ((dbtype == RunDBScript.MYSQL)
            && (linelen >= 9)
            && ("DELIMITER".equalsIgnoreCase(currLine.substring(0, 9)))) {
          Log.println(currLine);
          String delim = currLine.substring(9).trim();
          if (delim.endsWith(";")) {
            delim = delim.substring(0, delim.length() - 1);
          }
          ATTN[1] = delim;
          continue;
        }

        // A line made only of whitespace produces no tokens and is ignored.
        StringTokenizer strtok = new StringTokenizer(
            currLine, "\r\n\t ", false);
        if (strtok.countTokens() == 0) {
          continue;
        }
        // Now, find out if the end of the statement has
        // been reached.
        // Is the statement complete ?
        boolean sendStmt = false;
        boolean appendLine = true;
        // A line holding only one token that matches an attention word ends the statement; the
        // token itself is not added to the statement. Matching ignores case, so "GO" and "go" both
        // count.
        if ((strtok.countTokens() == 1)
        && isATTN(strtok.nextToken())) {
          sendStmt = true;
          appendLine = false;
        }
        // Check if the line endw with ; for oracle
        if ((dbtype == RunDBScript.ORACLE)
        && (!codemode)
        && (linelen > 0)
        && (';' == currLine.charAt(linelen - 1))) {
          sendStmt = true;
          appendLine = true;
          //      Need to remove the delimeter from the statement
          currLine = currLine.substring(0, linelen - 1);
        }
        // For MySQL a trailing ";" ends the statement outside code mode and is stripped before the
        // line is appended. Inside a routine, only the current block delimiter on its own line
        // ends the statement.
        if ((dbtype == RunDBScript.MYSQL)
            && (!codemode)
            && (linelen > 0)
            && (';' == currLine.charAt(linelen - 1))) {
          sendStmt = true;
          appendLine = true;
          //      Need to remove the delimeter from the statement
          currLine = currLine.substring(0, linelen - 1);
        }

        if (appendLine) {
          // Now the text of this line can be appended to
          // the statement being accumulated.
          if (dbtype == RunDBScript.MSSQL) {
            // SQL Server only: drops the "NON" of the first "PRIMARY KEY NONCLUSTERED" on the
            // line, giving "PRIMARY KEY CLUSTERED". The match is case-sensitive, so lowercase text
            // is left unchanged.
            int pos = currLine.indexOf(PrimaryKeyNonclustered);
            if (pos >= 0) {
              int pos2 = currLine.indexOf(Nonclustered, pos);
              currLine = currLine.substring(0, pos2) + Clustered
                  + currLine.substring(pos + PrimaryKeyNonclustered.length());
            }
          }
          if (dbtype == RunDBScript.MYSQL) {
          }
          if (dbtype == RunDBScript.ORACLE) {
            String currLineLower = currLine.toLowerCase();
            // Entering code mode keeps the untrimmed original line and stops ";" from ending the
            // statement. It lasts until the next statement is sent. blockmode is set only when
            // "declare" opens the block, so the block runs through prepareCall.
            if ((currLineLower.indexOf("create package") >= 0)
            || (currLineLower.indexOf("create or replace package") >= 0)
            || (currLineLower.indexOf("create function") >= 0)
            || (currLineLower.indexOf("create or replace function") >= 0)
            || (currLineLower.indexOf("create procedure") >= 0)
            || (currLineLower.indexOf("create or replace procedure") >= 0)
            || (currLineLower.indexOf("create trigger") >= 0)
            || (currLineLower.indexOf("create or replace trigger") >= 0)
            || (currLineLower.indexOf("declare") >= 0)
            ) {
              Log.println("ENTER CODEMODE: " + currLine);
              blockmode
                  = !codemode && (currLineLower.indexOf("declare") >= 0);
              codemode = true;
            }
          }
          if (dbtype == RunDBScript.MYSQL) {
            String currLineLower = currLine.toLowerCase();
            if ((currLineLower.indexOf("create function") >= 0)
            || (currLineLower.indexOf("create or replace function") >= 0)
            || (currLineLower.indexOf("create procedure") >= 0)
            || (currLineLower.indexOf("create or replace procedure") >= 0)
            || (currLineLower.indexOf("create trigger") >= 0)
            || (currLineLower.indexOf("create or replace trigger") >= 0)
            ) {
              Log.println("ENTER CODEMODE: " + currLine);
              codemode = true;
            }
          }
          // In code mode the original untrimmed line is kept so PL/SQL or routine text keeps its
          // layout. Otherwise the trimmed line is used, with its terminator already removed.
          statement.append(codemode ? originalLine : currLine);
          statement.append(NL);
        }

        // There is no way to tell whether the at sign
        // is at the beginning of the statement!

        // If this is @cmd file and we are in command mode we
        // recurse to call the runnable in the given file.
        if ((dbtype == RunDBScript.ORACLE)
            && (currLine.startsWith("@"))) {
          int start = 1;
          if (currLine.startsWith("@@")) {
            start = 2;
          }
          String fileName;
          if (currLine.endsWith(";")) {
            fileName = currLine.substring(start, currLine.length() - 1);
          } else {
            fileName = currLine.substring(start);
          }
          statement.setLength(0);

          // Create a script object to run the
          // text in the file and recurse.
          FileReader tempBR
          = new FileReader(new File(fileName));
          BufferedReader tempReader
          = new BufferedReader(tempBR);
          RunDBScript embeddedScript
          = new RunDBScript(tempReader, conn, dbtype, directives);
          embeddedScript.work(verbose);
          continue;
        }

        // We have found the end of an individual statements;
        // Now it is time to execute it.
        if (sendStmt) {
          dbCmd = statement.toString();
          statement.setLength(0);
          if (dbCmd.trim().length() > 0) {
            // Skip Oracle "show errors" commands
            if (((dbtype == RunDBScript.ORACLE)
            && (dbCmd.indexOf("show errors") >= 0))
            ) {
              Log.println("SKIPPING " + dbCmd);
            } else {
              // Template expansion happens only when a statement is about to run, so a ${name} may
              // span several lines. An unknown or unterminated variable throws
              // IllegalArgumentException. With null directives, executeTemplate returns null, and
              // the toString call below then fails.
              StringBuffer cmdBuf = executeTemplate(dbCmd, directives);
              String dbCmd1 = dbCmd;
              dbCmd = cmdBuf.toString();
              if (verbose && (!dbCmd.equals(dbCmd1))) {
                Log.println("BEFORE TEMPLATE PROCESSING: " + dbCmd1);
              }
              Log.println("EXECUTE COMMAND: " + dbCmd);
              if (!testmode) {
                // DECLARE blocks go through a CallableStatement. All other statements, including
                // CREATE PROCEDURE text, go through the shared Statement.
                if (blockmode) {
                  callStmt = conn.prepareCall(dbCmd);
                  callStmt.execute();
                  callStmt.close();
                } else {
                  dbStmt.execute(dbCmd);
                }
              }
              long curtime = System.currentTimeMillis();
              String timenote = "";
              // A duration is reported only when more than 1000 ms have passed since the last
              // report. The base time then resets, so the figure covers all statements since that
              // report, not just this one.
              if ((curtime - basetime) > 1000) {
                timenote = " time increment "
                    + java.lang.Long.toString(curtime - basetime)
                    + " milliseconds.";
                basetime = curtime;
              }
              Log.println("*DONE*" + timenote);
            }
          }
          // Code mode and block mode always end with the statement that was just sent, even if it
          // was empty or skipped.
          if (codemode) {
            Log.println("EXIT CODEMODE");
            codemode = false;
            blockmode = false;
          }
        }
      }
    } finally {
      // Closes the reader even on failure, so this object cannot run work() a second time.
      input.close();
      if (dbStmt != null) {
        dbStmt.close();
      }
      if (callStmt != null) {
        callStmt.close();
      }
    }
  }
}
