/*
 * Runs the JAAS login module outside a container. A system property makes JNDI use Jndi, whose
 * proxy context answers every lookup with a proxy DataSource that opens new database connections.
 * userWithPassword stores one user with a unique login once, before any test runs. context builds
 * a LoginContext whose only module is ConnectLoginModule, marked REQUIRED, and whose callback
 * handler answers with the given name and password. The tests log in and out and check which
 * principals the subject holds afterwards.
 */
package com.soltedex.connect.auth.jboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.crypto.TempCrypto;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.sql.DataSource;

import org.jboss.security.SimplePrincipal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JAAS login module without a container: the data source comes from a small JNDI context
 * over the project's database (MariaDB on loopback, as database.properties names it), and the
 * stored passwords are encrypted with the crypto settings of TempCrypto.
 */
public class ConnectLoginModuleTest
{
	/**
	 * Set once in userWithPassword and shared by both tests.
	 */
	private static String login;

	/**
	 * Serves the data source that the module looks up, whatever its configured name, with
	 * connections of the project's database.
	 */
	public static class Jndi implements InitialContextFactory
	{
		/**
		 * The environment is ignored, and each call builds new proxies.
		 */
		public Context getInitialContext(Hashtable<?, ?> environment)
		{
			final DataSource ds = (DataSource) proxy(DataSource.class, new InvocationHandler()
			{
				// Every DataSource method, whatever its name or arguments, answers with a newly
				// opened connection.
				public Object invoke(Object p, Method m, Object[] a)
				{
					return Database.getDB().openNewConnection();
				}
			});
			return (Context) proxy(Context.class, new InvocationHandler()
			{
				public Object invoke(Object p, Method m, Object[] a) throws Exception
				{
					// Any lookup name gets the same data source. close does nothing, and every
					// other Context method throws, so an unexpected use of the context fails the
					// test with the method's name.
					if (m.getName().equals("lookup"))
					{
						return ds;
					}
					if (m.getName().equals("close"))
					{
						return null;
					}
					throw new UnsupportedOperationException(m.getName());
				}
			});
		}
	}

	/**
	 * The proxy implements only the given interface and is defined in the test class's own loader.
	 */
	private static Object proxy(Class<?> type, InvocationHandler handler)
	{
		return Proxy.newProxyInstance(ConnectLoginModuleTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@BeforeClass
	public static void userWithPassword() throws Exception
	{
		// Must run before setPassword below, so the stored password is encrypted with these
		// settings.
		TempCrypto.install();
		// Must be set before the module creates an InitialContext, because the factory is read
		// from this property at that point.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");

		// The nanoTime suffix keeps the login from clashing with users stored by earlier runs.
		login = "ann" + System.nanoTime();
		UserRow user = (UserRow) UserTable.getInstance().createRow();
		user.setLogin(login);
		user.setPassword("s3cret");
		// Writes the user row, so the module can find it by login.
		user.update();
	}

	private static LoginContext context(Subject subject, final String name, final String password) throws Exception
	{
		Configuration config = new Configuration()
		{
			// The realm name is ignored, and every call returns one entry with an empty option
			// map.
			public AppConfigurationEntry[] getAppConfigurationEntry(String realm)
			{
				return new AppConfigurationEntry[] { new AppConfigurationEntry(ConnectLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap()) };
			}
		};
		CallbackHandler handler = new CallbackHandler()
		{
			// Expects the module to ask for the name first and the password second; any other
			// order or type fails the cast.
			public void handle(Callback[] callbacks)
			{
				((NameCallback) callbacks[0]).setName(name);
				((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
			}
		};
		// "connect" is only passed to the configuration above, which ignores it.
		return new LoginContext("connect", subject, handler, config);
	}

	/**
	 * The right password logs the user in with the admin role; logout takes both out again.
	 */
	@Test
	public void rightPasswordLogsInWithAdminRole() throws Exception
	{
		Subject subject = new Subject();
		LoginContext lc = context(subject, login, "s3cret");
		lc.login();
		// A successful login must add both the user's principal and a group named "Roles" that
		// holds "ADMINUSER".
		assertTrue(subject.getPrincipals().contains(new SimplePrincipal(login)));
		Group roles = subject.getPrincipals(Group.class).iterator().next();
		assertEquals("Roles", roles.getName());
		assertTrue(roles.isMember(new SimplePrincipal("ADMINUSER")));

		lc.logout();
		// Logout must remove every principal, not just the roles.
		assertTrue(subject.getPrincipals().isEmpty());
	}

	/**
	 * A wrong password and an unknown user are both refused, and nothing enters the subject.
	 */
	@Test
	public void wrongPasswordAndUnknownUserAreRefused() throws Exception
	{
		// The first attempt uses the stored login with a wrong password. The second uses an
		// unknown login, the stored one plus "x", with the right password.
		String[][] tries = { { login, "guess" }, { login + "x", "s3cret" } };
		for (String[] attempt : tries)
		{
			Subject subject = new Subject();
			try
			{
				context(subject, attempt[0], attempt[1]).login();
				fail("logged in as " + attempt[0] + " with " + attempt[1]);
			}
			catch (FailedLoginException expected)
			{
				// Only FailedLoginException is caught, so any other login error fails the test.
				assertTrue(subject.getPrincipals().isEmpty());
			}
		}
	}
}
