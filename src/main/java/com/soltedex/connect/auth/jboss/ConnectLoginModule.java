/*
 * A login module that connects ConnectAuthenticatorHandler to its base class's username and
 * password login. The constructor reads the debug flag from the ConnectDebugAuth system property
 * and creates the handler. It overrides three protected hooks: getUsersPassword fetches the stored
 * password, validatePassword checks again through the handler, and getRoleSets grants one fixed
 * role.
 */
package com.soltedex.connect.auth.jboss;

import com.soltedex.connect.auth.common.AuthenticationHandlerException;
import com.soltedex.connect.auth.common.ConnectAuthenticatorHandler;

import javax.security.auth.login.LoginException;

import org.jboss.security.SimplePrincipal;

public class ConnectLoginModule extends UsernamePasswordLoginModule
{
    private ConnectAuthenticatorHandler authenticatorHandler;


  /**
   * Static, so it is shared by all instances, and each construction reads the system property
   * again.
   */
  static private boolean debug; // Toggles debug output with  System.out.println(<message>);


    public ConnectLoginModule()
    {
      debug = "true".equals(System.getProperty("ConnectDebugAuth"));
      try {
          // If the handler cannot be built, the stack trace is printed and authenticatorHandler
          // stays null.
          authenticatorHandler = new ConnectAuthenticatorHandler();
      } catch(AuthenticationHandlerException e) {
          e.printStackTrace();
      }
    }

  private void printDebugMessage(String message)
  {
    if(debug)
    {
      System.out.println(message);
    }
  }

  private void printDebugException(Exception exception)
  {
    if(debug)
    {
      exception.printStackTrace(System.out);
    }
  }

    /**
     * Returns the decrypted password, or null for an unknown or disabled user. Handler failures
     * become a LoginException that keeps only the message.
     */
    protected String getUsersPassword() throws LoginException
    {
      String username = getUsername();
      printDebugMessage("Provided username is " + username);
        try {
          String userPass = authenticatorHandler.getUserPassword(username);
          if(userPass != null)
          {
            printDebugMessage("Password not empty for " + username);
          }
            return userPass;
        } catch (AuthenticationHandlerException e) {
          throw new LoginException(e.getMessage());
        }
    }

    /**
     * Every user gets the same result: one group named "Roles" that holds the single ADMINUSER
     * principal.
     */
    protected Group[] getRoleSets() throws LoginException
    {
      printDebugMessage("Adding roles for " + getUsername());
        String[] roles = new String[0];
        getUsername();
        roles = new String[]{"ADMINUSER"};

        Group[] groups = {new SimpleGroup("Roles")};
        for (int r = 0; r < roles.length; r++)
        {
            SimplePrincipal role = new SimplePrincipal(roles[r]);
            groups[0].addMember(role);
        }
        return groups;
    }

  /**
   * Checks again through the handler with the current username, so expectedPassword does not
   * affect the result. Handler errors count as a failed login instead of being thrown.
   */
  protected boolean validatePassword(String inputPassword, String expectedPassword)
  {
     printDebugMessage("Validating password for " + getUsername());
    try
    {
      boolean valid = authenticatorHandler.validatePassword(getUsername(), inputPassword);
      if(valid)
      {
        printDebugMessage("Password valid for " + getUsername());
      }
      else
      {
        printDebugMessage("Password invalid for " + getUsername());
      }
      return valid;
    }
    catch(AuthenticationHandlerException e)
    {
      printDebugMessage("Exception on authentication " + e.getMessage());
      printDebugException(e);
      return false;
    }
  }
}
