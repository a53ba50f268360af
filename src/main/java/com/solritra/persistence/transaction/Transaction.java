package com.solritra.persistence.transaction;

import com.solritra.persistence.PersistenceException;
import com.solritra.persistence.database.ConnectionException;
import com.solritra.persistence.database.ConnectionProvider;
import com.solritra.persistence.database.DatabaseAccess;
import com.solritra.persistence.i18n.IMiscStringResourceCodes;
import com.solritra.persistence.logger.Logger;
import com.solritra.persistence.persistenceobject.SimpleObject;

import java.sql.SQLException;
import java.util.Vector;

/**
 * The transaction of the current thread: one connection from the connection provider, and the
 * persistent objects changed in it, which are written when it commits.
 */
public class Transaction
{
	/**
	 * At most one transaction per thread: begin sets it and end removes it.
	 */
	private static final ThreadLocal<Transaction> current = new ThreadLocal<Transaction>();

	private final DBConnectionOperation connection;
	/**
	 * Objects are written in the order they were marked. markChanged keeps each object once,
	 * compared by equals.
	 */
	private final Vector<SimpleObject> changedObjects = new Vector<SimpleObject>();
	/**
	 * Set by abort; a commit then throws and rolls back.
	 */
	private boolean aborted;

	private Transaction(DBConnectionOperation connection)
	{
		this.connection = connection;
	}

	/**
	 * Begins a transaction on this thread.
	 *
	 * @throws PersistenceException if the thread has one already, or no connection can be had
	 */
	public static void begin()
	{
		// There is no nesting: a second begin on the same thread throws rather than replace the
		// connection.
		if (current.get() != null)
		{
			throw new PersistenceException(IMiscStringResourceCodes.PER_TransactionActive, Thread.currentThread().getName(), null);
		}
		ConnectionProvider provider = DatabaseAccess.getDatabaseAccess().getConnectionProvider();
		if (provider == null)
		{
			throw new PersistenceException(IMiscStringResourceCodes.PER_NoConnectionProvider, null, null);
		}
		try
		{
			current.set(new Transaction(provider.getConnection()));
		}
		catch (ConnectionException e)
		{
			throw new PersistenceException(IMiscStringResourceCodes.PER_ConnectionFailed, e.getMessage(), e);
		}
	}

	/**
	 * Writes the changed objects and commits. A failure rolls the transaction back and ends it.
	 *
	 * @param end true to end the transaction and give its connection back; false to go on with
	 *        the next unit of work in the same transaction
	 * @throws PersistenceException if the transaction was aborted or the commit fails
	 */
	public static void commit(boolean end)
	{
		Transaction transaction = get();
		try
		{
			// An aborted transaction never commits. The catch below rolls it back and ends it.
			if (transaction.aborted)
			{
				throw new PersistenceException(IMiscStringResourceCodes.PER_TransactionAborted, null, null);
			}
			for (int i = 0; i < transaction.changedObjects.size(); i++)
			{
				transaction.changedObjects.elementAt(i).store();
			}
			// The list is cleared only after every store succeeded. With end false, the
			// transaction goes on with an empty list.
			transaction.changedObjects.clear();
			transaction.connection.commit();
		}
		catch (SQLException e)
		{
			// rollback also ends the transaction, so after a failed commit the thread can begin a
			// new one.
			rollback();
			throw new PersistenceException(IMiscStringResourceCodes.PER_CommitFailed, e.getMessage(), e);
		}
		catch (PersistenceException e)
		{
			rollback();
			throw e;
		}
		// This is reached only after a successful commit.
		if (end)
		{
			transaction.end();
		}
	}

	/**
	 * Rolls back and ends the transaction of this thread, if it has one; the changes not yet
	 * written are dropped.
	 */
	public static void rollback()
	{
		Transaction transaction = current.get();
		if (transaction == null)
		{
			return;
		}
		try
		{
			transaction.connection.rollback();
		}
		catch (SQLException e)
		{
			Logger.error(Transaction.class, "The rollback failed", e);
		}
		finally
		{
			// The transaction ends even when the rollback fails, so the connection is always given
			// back and the thread is left with no transaction.
			transaction.end();
		}
	}

	/**
	 * Marks the transaction of this thread so that it cannot commit, and gives the exception to
	 * throw, whose throwing rolls the transaction back, e.g.
	 * <code>throw Transaction.abort(null, sqlException);</code>
	 *
	 * @param resourceCode the message's code, or null for
	 *        {@link IMiscStringResourceCodes#PER_TransactionAborted}
	 * @param cause the error
	 * @return the exception
	 */
	public static PersistenceException abort(String resourceCode, Throwable cause)
	{
		Transaction transaction = current.get();
		if (transaction != null)
		{
			// Without a transaction the exception is still returned; nothing is marked.
			transaction.aborted = true;
		}
		// cause must not be null; its message is read.
		return new PersistenceException(resourceCode != null ? resourceCode : IMiscStringResourceCodes.PER_TransactionAborted,
			cause.getMessage(), cause);
	}

	/**
	 * @return the connection of this thread's transaction
	 * @throws PersistenceException if the thread has no transaction
	 */
	public static DBConnectionOperation getConnection()
	{
		return get().connection;
	}

	/**
	 * Registers a changed object, to be written when the transaction commits.
	 *
	 * @param object the object
	 * @throws PersistenceException if the thread has no transaction
	 */
	public static void markChanged(SimpleObject object)
	{
		Transaction transaction = get();
		// A repeated mark of an equal object is ignored.
		if (!transaction.changedObjects.contains(object))
		{
			transaction.changedObjects.addElement(object);
		}
	}

	private static Transaction get()
	{
		Transaction transaction = current.get();
		if (transaction == null)
		{
			throw new PersistenceException(IMiscStringResourceCodes.PER_NoTransaction, Thread.currentThread().getName(), null);
		}
		return transaction;
	}

	private void end()
	{
		// The transaction is removed before the connection is closed, so the thread has no
		// transaction even if close throws.
		current.remove();
		connection.close();
	}
}
