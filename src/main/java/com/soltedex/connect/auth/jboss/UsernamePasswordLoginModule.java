package com.soltedex.connect.auth.jboss;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.jboss.security.SimplePrincipal;

/**
 * Base of a user name and password JAAS login module, laid out as the JBoss one is: login() asks
 * the callback handler for the name and password and checks them with validatePassword against
 * getUsersPassword(); commit() puts the user's principal and the groups of getRoleSets() into the
 * subject, and logout() takes them out again.
 * The JBoss base (org.jboss.security.auth.spi.UsernamePasswordLoginModule) cannot serve on this
 * JDK, since its role groups are java.security.acl.Group, so the role groups here are Group.
 */
public abstract class UsernamePasswordLoginModule implements LoginModule
{
	private Subject subject;

	private CallbackHandler callbackHandler;

	private String username;

	private Principal identity;

	private Group[] roleSets;

	private boolean loginOk;

	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map<String, ?> sharedState, Map<String, ?> options)
	{
		this.subject = subject;
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Reads the name and password and checks them.
	 * @throws FailedLoginException when the password does not match
	 */
	public boolean login() throws LoginException
	{
		// Reset first so that commit returns false after a failed login.
		loginOk = false;
		if (callbackHandler == null)
		{
			throw new LoginException("No CallbackHandler to read the user name and password");
		}
		NameCallback nameCallback = new NameCallback("User name: ");
		PasswordCallback passwordCallback = new PasswordCallback("Password: ", false);
		try
		{
			callbackHandler.handle(new Callback[] { nameCallback, passwordCallback });
		}
		catch (IOException e)
		{
			throw (LoginException) new LoginException(e.toString()).initCause(e);
		}
		catch (UnsupportedCallbackException e)
		{
			throw (LoginException) new LoginException("CallbackHandler does not support: " + e.getCallback()).initCause(e);
		}
		username = nameCallback.getName();
		char[] password = passwordCallback.getPassword();
		// getPassword returned a copy, so clearing the callback does not clear the array in hand.
		passwordCallback.clearPassword();
		String inputPassword = (password == null) ? null : new String(password);

		// getUsersPassword reads getUsername(), so username must be set before this call. A null
		// password is passed on as null.
		if (!validatePassword(inputPassword, getUsersPassword()))
		{
			throw new FailedLoginException("Password Incorrect/Password Required");
		}
		// identity is set only after a successful check.
		identity = new SimplePrincipal(username);
		loginOk = true;
		return true;
	}

	/**
	 * Adds the user's principal and role groups to the subject once login succeeded.
	 */
	public boolean commit() throws LoginException
	{
		if (!loginOk)
		{
			return false;
		}
		Set<Principal> principals = subject.getPrincipals();
		principals.add(identity);
		// Kept so that logout removes the same group objects.
		roleSets = getRoleSets();
		for (int g = 0; g < roleSets.length; g++)
		{
			principals.add(roleSets[g]);
		}
		return true;
	}

	public boolean abort() throws LoginException
	{
		// After abort, commit returns false until a new login succeeds.
		loginOk = false;
		username = null;
		identity = null;
		return true;
	}

	/**
	 * Takes the principal and role groups that commit added out of the subject.
	 */
	public boolean logout() throws LoginException
	{
		Set<Principal> principals = subject.getPrincipals();
		// Works even when commit never ran, with identity or roleSets null.
		if (identity != null)
		{
			principals.remove(identity);
		}
		if (roleSets != null)
		{
			for (int g = 0; g < roleSets.length; g++)
			{
				principals.remove(roleSets[g]);
			}
		}
		loginOk = false;
		return true;
	}

	/**
	 * @return the name given at login
	 */
	protected String getUsername()
	{
		return username;
	}

	/**
	 * @return the stored password of the user named by getUsername(), or null when there is none
	 */
	protected abstract String getUsersPassword() throws LoginException;

	/**
	 * @return true when the password given at login is the right one
	 */
	protected abstract boolean validatePassword(String inputPassword, String expectedPassword);

	/**
	 * @return the groups of principals (roles) of the user who logged in
	 */
	protected abstract Group[] getRoleSets() throws LoginException;
}
