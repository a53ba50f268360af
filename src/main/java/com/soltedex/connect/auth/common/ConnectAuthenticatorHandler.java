/*
 * Looks up and checks user credentials against the USER_MASTER table, reached through a JNDI data
 * source. Construction loads settings from a classpath properties file, falling back to built-in
 * defaults, and then may put a prefix in front of the data source name. Each query method gets a
 * connection through a fresh JNDI lookup and closes it in a finally block. validatePassword builds
 * on getUserPassword, which reads the stored encrypted value of an enabled user and decrypts it
 * through the crypto provider before a plain string comparison. Group membership is not read from
 * the database: every user gets the single configured group name.
 */
package com.soltedex.connect.auth.common;

import com.soltedex.connect.common.lib.crypto.CryptoException;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ConnectAuthenticatorHandler {

  /**
   * Resolved from the classpath root, because a "/" is put in front of it when the file is opened.
   */
  private static final String    PROPERTIES_FILE = "connectauth.properties";
  private static final String        PROP_DATASOURCE = "connectauth.datasourcename";
  private static final String        PROP_GROUPNAME = "connectauth.groupname";
    private static final String        PROP_VERBOSE = "connectauth.verbose";

    /**
     * Defaults that getProperty falls back to when the file or a key is missing.
     */
    private static final String    DATASOURCE_NAME = "jdbc/BRICK_STREET_SOFTWARE_CONNECT_DS";
    private static final String    GROUP_NAME = "CONNECT_ADMIN_GROUP";

    // Optional prefix prepended to the data source name for the JNDI lookup.
    private String jndiPrefix;
    /**
     * JNDI name used by every lookup; loadProperties sets it first and the constructors may then
     * put a prefix in front of it.
     */
    private String datasourceName;

   /**
    * Returned as the only group of every user by getUserGroups.
    */
   private String           groupName;

  // Debug/verbose
  private boolean  verbose = false;

  private void log(String msg) {
    System.out.println(msg);
  }
  
  private void log(String msg, Throwable th) {
    System.out.println(msg);
    th.printStackTrace();
  }
  
  /**
   * With no file, props stays empty and every getProperty returns its default. If load throws, the
   * catch skips the assignments below, so verbose stays false and datasourceName and groupName
   * stay null.
   */
  private void loadProperties() {
    Properties props = new Properties();
    InputStream in = null;
    
    try {
      in = this.getClass().getResourceAsStream("/" + PROPERTIES_FILE);
      if (in == null) {
        log("CONNECT.AUTH: WARNING: unable to find " +
            PROPERTIES_FILE + " on CLASSPATH; using defaults.");

      } else {
        props.load(in);
      }

      String  pval = props.getProperty(PROP_VERBOSE, "false");
      // Only "true" in any letter case turns verbose on; any other value leaves it false.
      if ("true".equalsIgnoreCase(pval)) {
        verbose = true;
      }
      
      datasourceName = props.getProperty(PROP_DATASOURCE, DATASOURCE_NAME);
      groupName = props.getProperty(PROP_GROUPNAME, GROUP_NAME);

    } catch (Exception x) {
      log("CONNECT.AUTH: ERROR: properties load failed", x);
      
    } finally {
      if (in != null) {
        // Close errors are swallowed so they cannot replace the outcome of the load.
        try { in.close(); } catch (Exception x) {}
      }
    }
  }


      /**
       * loadProperties must run first so the prefix is applied to the configured name; for
       * example, prefix "ctx/" and name "jdbc/X" give "ctx/jdbc/X".
       */
      public ConnectAuthenticatorHandler() throws AuthenticationHandlerException {
        loadProperties();
        
    // Set data source name from VM parameter(s).
        jndiPrefix = System.getProperty("jndi.ds.prefix");
        // Without the jndi.ds.prefix system property, the configured name is used unchanged.
        if (jndiPrefix != null) {
          datasourceName = jndiPrefix + datasourceName;
        }

      if (verbose) {
        log("CONNECT.AUTH: data source: " + datasourceName);
      }
      
      if (verbose) {
        log("CONNECT.AUTH: group name: " + groupName);
      }
      }

      /**
       * The prefix is always put in front; a null argument adds the text "null", by Java string
       * concatenation.
       */
      public ConnectAuthenticatorHandler(String datasourcePrefix) throws AuthenticationHandlerException {
        loadProperties();
        
    // Set data source name from the prefix that was passed in.
          datasourceName = datasourcePrefix + datasourceName;

        if (verbose) {
            log("CONNECT.AUTH: data source: " + datasourceName);
        }
        
        if (verbose) {
            log("CONNECT.AUTH: group name: " + groupName);
        }
      }


    /**
     * Creates a new InitialContext on every call, so each openConnection repeats the lookup; a
     * NamingException is wrapped with the name that failed.
     */
    private DataSource getDatasource() throws AuthenticationHandlerException {
      try {
        InitialContext initialContext = new InitialContext();
        return ((DataSource) initialContext.lookup(datasourceName));
      } catch (NamingException e) {
        if (verbose) {
            log("CONNECT.AUTH: exception looking up data source " + datasourceName, e);
        }
        throw new AuthenticationHandlerException(
            "Lookup data source " + datasourceName, e);
      }
    }
    
    /**
     * Counts only enabled rows (DISABLED_IND 'N'); a count above 0 gives true, and no result row
     * gives false. The connection is closed in finally even when the query throws.
     */
    public boolean userExists(String username)
                    throws AuthenticationHandlerException {
        Connection connection = openConnection();
        try {
            try{
                PreparedStatement statement = connection.prepareStatement("SELECT count(*) FROM USER_MASTER WHERE USER_LOGIN=? AND DISABLED_IND = 'N'");
                statement.setString(1, username);
                ResultSet rs = statement.executeQuery();

                boolean result = false;
                if (rs.next()) {
                    Integer count = rs.getInt(1);
                    result = (count.intValue() > 0);
                }
                
                if (verbose) {
                  log("CONNECT.AUTH: userExists(" + username + ") --> " + result);
                }
                return result;
            } catch (SQLException e) {
                throw new AuthenticationHandlerException("User Lookup " + username, e);
            }
        } finally {
          closeConnection(connection);
        }
    }
    
      /**
       * Returns null for an unknown or disabled login or for a null PASSWORD column; otherwise it
       * returns the decrypted cleartext. Only the first matching row is read.
       */
      public String getUserPassword(String username) throws
              AuthenticationHandlerException {
        Connection connection = openConnection();
        try {
            try {
                PreparedStatement statement = connection.prepareStatement(
                    "SELECT PASSWORD FROM USER_MASTER WHERE USER_LOGIN=? AND DISABLED_IND = 'N'");
                statement.setString(1, username);
                ResultSet rs = statement.executeQuery();
                if (!rs.next()) {
                  return null;
                }

                String password = rs.getString(1);
                if (password == null) {
                    if (verbose) {
                       log("CONNECT.AUTH: got null password for " + username);
                    }
                    return null;
                }

                if (verbose) {
                  log("CONNECT.AUTH: got non-null encrypted password for " + username);
                }

                // The stored value must be base64 text of the ciphertext, as
                // decryptFromBase64Encoded expects.
                String  cleartext = decryptPassword(password);

                if (verbose) {
                  log("CONNECT.AUTH: successfully decrypted password for " + username);
                }
                
                return cleartext;

            } catch (Exception e) {
              if (verbose) {
                log("CONNECT.AUTH: ERROR: getUserPassword", e);
              }
              throw new AuthenticationHandlerException("Get password for " + username, e);
            }
        } finally {
          closeConnection(connection);
        }
    }
    
    /**
     * A lookup failure passes straight up from getDatasource; only a SQLException from
     * getConnection is wrapped here.
     */
    private Connection openConnection() throws AuthenticationHandlerException {
        Connection connection = null;
        try {
            connection = getDatasource().getConnection();
        } catch (SQLException e) {
            throw new AuthenticationHandlerException("open connection", e);
        }
        return connection;
    }
    
    /**
     * Errors are printed, not thrown, so closing in a finally block never replaces the method's
     * result or exception.
     */
    private void closeConnection(Connection connection) {
        try {
            connection.close();
        } catch(SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The userName argument is not used; each call returns a new list holding groupName alone.
     */
    public List getUserGroups(String userName) {
      List<String> groups = new ArrayList<String>();
      groups.add(groupName);
      return groups;
    }


      /**
       * The check is an exact, case-sensitive match on the decrypted value, and an unknown,
       * disabled or passwordless user gives false. Lookup or decryption failures are thrown, not
       * turned into false, and the log hides the password.
       */
      public boolean validatePassword(String username, String passwordWant) throws
              AuthenticationHandlerException {
        String  pass = getUserPassword(username);
        if (pass == null) {
          return false;
        }

        boolean result = pass.equals(passwordWant);

        if (verbose) {
          log("CONNECT.AUTH: validatePassword(" + username + ",***) --> "
              + result);
        }
        
        return result;
    }


    /**
     * The inverse of decryptPassword: it encrypts and returns base64 text in the form
     * getUserPassword reads back.
     */
    private String encryptPassword(String passwordWant) throws AuthenticationHandlerException {
        try {
            CryptoProvider cryptoProvider = CryptoProviderFactory.getCryptoProvider();
            return cryptoProvider.encryptAndBase64Encode(passwordWant);
        } catch (CryptoException e) {
            throw new AuthenticationHandlerException("Error encrypting password:", e);
        }
    }

    /**
     * Turns a stored base64 value back into cleartext; crypto errors are rethrown as
     * AuthenticationHandlerException.
     */
    private String decryptPassword(String password) throws AuthenticationHandlerException {
        try {
            CryptoProvider cryptoProvider = CryptoProviderFactory.getCryptoProvider();
            return cryptoProvider.decryptFromBase64Encoded(password);
        } catch (CryptoException e) {
            throw new AuthenticationHandlerException("Error decrypting password:", e);
        }
    }

}
