/*
 * Starts an external database command-line client as a child process to run a given script file.
 * `launch` first resolves the script to a canonical path, which must exist. It then builds the
 * client's argument list from the database type reported by `Database`, and forks it. MySQL and
 * unrecognised types fail with `DatabaseUpdateFailureException` instead of starting a process.
 */
package com.soltedex.connect.common.db.init.schema;

import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.init.exception.DatabaseUpdateFailureException;

import java.io.File;
import java.io.IOException;

public final class SQLClientProcessManager {


  private SQLClientProcessManager() {
  }

  /**
   * The returned `Process` is already running; its output and exit status are only available
   * through that object.
   */
  public static final Process launch(File script)
  throws DatabaseUpdateFailureException {
    return spawn(getCommandArgs(script));
  }

  private static String[] getCommandArgs(File script)
  throws DatabaseUpdateFailureException {
    switch (Database.getType()) {
      case Database.ORACLE:
        return new String[] {"sqlplus", "/NOLOG", "@" + getScriptName(script)};
      case Database.DB2: {
        String flags = "-svtd#";
        String os = System.getProperty("os.name");
        // The check ignores case, so any `os.name` containing "windows" selects the `db2cmd`
        // wrapper; every other OS calls `db2` directly.
        if (os.toUpperCase().indexOf("WINDOWS") >= 0) {
          return new String[] {
              "db2cmd", "/w", "/i", "/c", "db2", flags, "-f", getScriptName(script)
          };
        } else {
          return new String[] {
              "db2", flags, "-f", getScriptName(script)
          };
        }
      }
      case Database.SQL: {
        // The first three login parameters are used, so the array must hold at least three
        // entries; the script path is joined to `-i` with no space.
        String[] loginParams = Database.getDB().getSQLServerLoginParameters();
        return new String[] {
            "sqlcmd", loginParams[0], loginParams[1], loginParams[2],
            "-e", "-b", "-i" + getScriptName(script)
        };
      }
      case Database.MYSQL:
        throw new DatabaseUpdateFailureException(
          "We don't use command line tools anymore - shouldn't be here");
      default:
        throw new DatabaseUpdateFailureException("Unknown database");
    }
  }

  private static final String getScriptName(File launchScript)
  throws DatabaseUpdateFailureException {
    // The existence check comes first, so a missing file reports its absolute path rather than a
    // canonicalisation error.
    if (!launchScript.exists()) {
      throw new DatabaseUpdateFailureException("Cannot find script "
          + launchScript.getAbsolutePath());
    }
    try {
      return launchScript.getCanonicalPath();
    } catch (IOException ie) {
      throw new DatabaseUpdateFailureException("Cannot access script "
          + launchScript.getAbsolutePath());
    }
  }

  private static final Process spawn(String[] cmd)
  throws DatabaseUpdateFailureException {
    try {
      // The array form of `exec` passes each element as one argument without shell parsing, so
      // script paths containing spaces stay intact.
      return java.lang.Runtime.getRuntime().exec(cmd);
    } catch (IOException ex) {
      throw new DatabaseUpdateFailureException("Failed to fork "
          + cmd[0] + ": " + ex.getMessage());
    }
  }
}
