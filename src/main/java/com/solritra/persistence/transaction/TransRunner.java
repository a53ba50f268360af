package com.solritra.persistence.transaction;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.PersistenceException;
import com.solritra.persistence.i18n.IMiscStringResourceCodes;
import com.solritra.persistence.logger.Logger;

import java.util.concurrent.Callable;

/**
 * Runs a piece of work in a transaction of its own: it commits when the work ends normally and
 * rolls back when the work throws.
 */
public final class TransRunner
{
	private TransRunner()
	{
	}

	/**
	 * @param name the transaction's name, for the messages
	 * @param body the work
	 * @return what the work gives
	 * @throws LocalizedException if the work or the commit fails
	 */
	public static Object doit(String name, TransObjectBody body) throws LocalizedException
	{
		// Every overload wraps its body as a Callable, so begin, commit and rollback happen only
		// in run.
		return run(name, () -> body.run());
	}

	/**
	 * @see #doit(String, TransObjectBody)
	 */
	public static boolean doit(String name, TransBooleanBody body) throws LocalizedException
	{
		return ((Boolean) run(name, () -> Boolean.valueOf(body.run()))).booleanValue();
	}

	/**
	 * @see #doit(String, TransObjectBody)
	 */
	public static String doit(String name, TransStringBody body) throws LocalizedException
	{
		return (String) run(name, () -> body.run());
	}

	/**
	 * @see #doit(String, TransObjectBody)
	 */
	public static void doit(String name, TransVoidBody body) throws LocalizedException
	{
		run(name, () -> {
			body.run();
			return null;
		});
	}

	private static Object run(String name, Callable<Object> body) throws LocalizedException
	{
		try
		{
			// This is kept out of the try whose finally rolls back. If the thread already has a
			// transaction, begin throws, and that transaction must not be rolled back here.
			Transaction.begin();
		}
		catch (PersistenceException e)
		{
			throw new LocalizedException(IMiscStringResourceCodes.PER_TransactionFailed, name, e);
		}
		try
		{
			Object result = body.call();
			// commit(true) ends the transaction, so the rollback in finally finds none and does
			// nothing.
			Transaction.commit(true);
			return result;
		}
		catch (LocalizedException e)
		{
			// A LocalizedException passes through unwrapped, so its own message is kept.
			throw e;
		}
		catch (Exception e)
		{
			Logger.debug(TransRunner.class, "Transaction \"" + name + "\" failed: " + e);
			throw new LocalizedException(IMiscStringResourceCodes.PER_TransactionFailed, name, e);
		}
		finally
		{
			// Ends a transaction that did not commit; after a commit the thread has none left.
			Transaction.rollback();
		}
	}
}
