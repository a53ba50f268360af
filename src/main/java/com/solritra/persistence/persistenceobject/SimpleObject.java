package com.solritra.persistence.persistenceobject;

import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.metadata.ServerFieldDesc;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.query.ALogicalExpr;
import com.solritra.persistence.query.ConditionExpr;
import com.solritra.persistence.query.QueryResult;
import com.solritra.persistence.query.QuerySpec;
import com.solritra.persistence.query.manager.QueryManager;
import com.solritra.persistence.transaction.Transaction;

import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

/**
 * A persistent object: one row of the table of its class, whose field 0 is the key. It is read,
 * made and deleted inside a transaction; a changed field is written when the transaction commits.
 */
public class SimpleObject
{
	/**
	 * One shared SecureRandom serves every thread that makes keys.
	 */
	private static final SecureRandom random = new SecureRandom();

	private final ServerClassDesc classDesc;
	private Object[] values;

	/**
	 * @param classDesc the description of the object's class
	 */
	protected SimpleObject(ServerClassDesc classDesc)
	{
		this.classDesc = classDesc;
		values = new Object[classDesc.getFieldCount()];
	}

	/**
	 * Makes a new key: the prefix followed by 16 random hexadecimal digits, e.g.
	 * "00" gives "003F2A9C04B17E55D1".
	 *
	 * @param prefix the start of the key
	 * @return the key
	 */
	public static String CreateKey(String prefix)
	{
		// %016X always gives exactly 16 upper-case digits; a negative long is written as its two's
		// complement, e.g. -1 gives FFFFFFFFFFFFFFFF. Uniqueness rests only on randomness.
		return prefix + String.format("%016X", Long.valueOf(random.nextLong()));
	}

	/**
	 * Takes the values of the object's row; called by {@link QueryResult} when the row is read.
	 *
	 * @param rowValues the values, by field number
	 */
	public void load(Object[] rowValues)
	{
		// The array is taken, not copied. It must have one entry per field.
		values = rowValues;
	}

	/**
	 * @param id the field's number
	 * @return the field's value: a String, Integer, BigDecimal or Timestamp, or null
	 */
	protected Object getValue(int id)
	{
		return values[id];
	}

	/**
	 * @param id the number of a field of an INTEGER column
	 * @return its value, 0 for null
	 */
	protected int getInt(int id)
	{
		// Only for Integer values; any other type throws ClassCastException.
		return values[id] != null ? ((Integer) values[id]).intValue() : 0;
	}

	/**
	 * Changes a field; the object is written when the transaction commits.
	 *
	 * @param id the field's number
	 * @param value the new value
	 */
	protected void setValue(int id, Object value)
	{
		// Setting an equal value writes nothing and marks nothing; nulls compare fine. BigDecimal
		// equality counts scale, so 1.0 to 1.00 counts as a change.
		if (!Objects.equals(values[id], value))
		{
			values[id] = value;
			Transaction.markChanged(this);
		}
	}

	/**
	 * Reads the objects of a class.
	 *
	 * @param classDesc the class
	 * @param condition the condition, or null for all
	 * @param orderBy the fields to sort on, or null
	 * @param exclusive true to lock the rows until the transaction ends
	 * @return the objects
	 */
	protected static Vector selectObjects(ServerClassDesc classDesc, ALogicalExpr condition, IFieldDesc[] orderBy, boolean exclusive)
	{
		QuerySpec querySpec = new QuerySpec(classDesc);
		// Every field is selected in field order, so a row's values line up with the field
		// numbers.
		for (Iterator it = classDesc.getFieldDescs(); it.hasNext();)
		{
			querySpec.addSelectItem((IFieldDesc) it.next());
		}
		querySpec.setCondition(condition);
		for (int i = 0; orderBy != null && i < orderBy.length; i++)
		{
			querySpec.addOrderItem(orderBy[i]);
		}
		QueryResult queryResult = new QueryResult(ServerClassManager.get());
		PreparedStatement stmt = QueryManager.executeQuery(querySpec, exclusive, queryResult);
		Vector objects = new Vector();
		try
		{
			ResultSet rs = stmt.getResultSet();
			while (rs.next())
			{
				objects.addElement(queryResult.nextObject(rs));
			}
		}
		catch (SQLException e)
		{
			// The method declares no checked exception, so the value abort returns must be
			// unchecked. It is thrown to the caller.
			throw Transaction.abort(null, e);
		}
		finally
		{
			// The statement is closed even after a failure. The connection belongs to the
			// transaction and stays open.
			QueryManager.close(stmt);
		}
		return objects;
	}

	/**
	 * Reads the first object of a class that meets a condition.
	 *
	 * @return the object, or null if none does
	 * @see #selectObjects(ServerClassDesc, ALogicalExpr, IFieldDesc[], boolean)
	 */
	protected static SimpleObject fetch(ServerClassDesc classDesc, ALogicalExpr condition, boolean exclusive)
	{
		Vector objects = selectObjects(classDesc, condition, null, exclusive);
		// All matching rows are read and the first is kept. With no order, which row comes first
		// is up to the database.
		return objects.isEmpty() ? null : (SimpleObject) objects.firstElement();
	}

	/**
	 * Reads an object by its key.
	 *
	 * @return the object, or null if there is none with that key
	 */
	protected static SimpleObject fetch(ServerClassDesc classDesc, String key, boolean exclusive)
	{
		return fetch(classDesc, new ConditionExpr(classDesc.getFieldDesc(0), ConditionExpr.EQUAL, key), exclusive);
	}

	/**
	 * Makes an object and inserts its row.
	 *
	 * @param classDesc the class
	 * @param fieldValues the values, by field number, the key first
	 * @return the object
	 */
	protected static SimpleObject create(ServerClassDesc classDesc, Object[] fieldValues)
	{
		SimpleObject object = (SimpleObject) classDesc.newObject();
		// The given array becomes the object's values. It must hold every field in field order,
		// key first, since its length sets the column list.
		object.values = fieldValues;
		StringBuffer columns = new StringBuffer();
		StringBuffer parameters = new StringBuffer();
		for (int i = 0; i < fieldValues.length; i++)
		{
			// For OptionList this builds "INSERT INTO OPTION_LIST (OPTIONLISTID, NAME) VALUES (?,
			// ?)".
			columns.append(i > 0 ? ", " : "").append(classDesc.getFieldDesc(i).getColumnName());
			parameters.append(i > 0 ? ", ?" : "?");
		}
		// Starting at field 0 binds every value in order, with no key after them.
		object.execute("INSERT INTO " + classDesc.getTableName() + " (" + columns + ") VALUES (" + parameters + ")", 0);
		return object;
	}

	/**
	 * Writes the object's fields to its row; called by the transaction when it commits.
	 */
	public void store()
	{
		StringBuffer sql = new StringBuffer("UPDATE ").append(classDesc.getTableName()).append(" SET ");
		// Starts at field 1 so the key is never changed. OptionList gives "UPDATE OPTION_LIST SET
		// NAME = ? WHERE OPTIONLISTID = ?".
		for (int i = 1; i < values.length; i++)
		{
			sql.append(i > 1 ? ", " : "").append(classDesc.getFieldDesc(i).getColumnName()).append(" = ?");
		}
		sql.append(" WHERE ").append(classDesc.getFieldDesc(0).getColumnName()).append(" = ?");
		execute(sql.toString(), 1);
	}

	/**
	 * Deletes the object's row.
	 */
	public void DeleteSelf()
	{
		// Passing the field count as the first field skips the value loop, so the key becomes
		// parameter 1.
		execute("DELETE FROM " + classDesc.getTableName() + " WHERE " + classDesc.getFieldDesc(0).getColumnName() + " = ?",
			values.length);
	}

	/**
	 * Runs a statement whose parameters are the field values from a first field to the last,
	 * followed by the key when the first is not the key.
	 */
	private void execute(String sql, int firstField)
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			int parameter = 1;
			for (int i = firstField; i < values.length; i++)
			{
				ServerFieldDesc fieldDesc = (ServerFieldDesc) classDesc.getFieldDesc(i);
				if (values[i] == null)
				{
					// setNull needs the column's SQL type, which the field description gives.
					stmt.setNull(parameter++, fieldDesc.getSQLType());
				}
				else
				{
					stmt.setObject(parameter++, values[i]);
				}
			}
			// The key is bound last to fill the WHERE placeholder that ends UPDATE and DELETE.
			if (firstField > 0)
			{
				stmt.setObject(parameter, values[0]);
			}
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			throw Transaction.abort(null, e);
		}
		finally
		{
			QueryManager.close(stmt);
		}
	}
}
