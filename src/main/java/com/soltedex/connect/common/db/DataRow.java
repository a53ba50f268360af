package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.lib.Debug;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * One record of a DataTable. The values are held by column index in the order of the table's
 * column list; a row read from the database starts unmodified, a row from DataTable.createRow
 * starts new and gets its defaults from setRowDefaults.
 *
 * update() writes the row: a new row is inserted, a stored row has its changed columns updated
 * by primary key. The audit columns (insert_/update_ datetime, user, process), where the table
 * has them, are filled on the way: an insert fills both sets, an update the update_ set. The row
 * counts as stored once the transaction that wrote it commits; if that transaction fails
 * instead, the next write in another transaction repeats the lost one.
 *
 * @see DataTable
 * @see DataRowArray
 */
public abstract class DataRow extends CRMObject implements Serializable
{
	/**
	 * Names of the audit columns; filled by insert and update, never copied.
	 */
	private static final String[] AUDIT_COLUMNS = {
		"INSERT_DATETIME", "INSERT_USER", "INSERT_PROCESS",
		"UPDATE_DATETIME", "UPDATE_USER", "UPDATE_PROCESS" };

	private DataTable table;
	private Object[] values;
	/**
	 * The values as last read or written, for discard().
	 */
	private Object[] original;
	/**
	 * modified[i] is true when values[i] changed since the last read or write. It picks the
	 * columns of the update statement.
	 */
	private boolean[] modified;
	private boolean fNew = true;
	private boolean fReadOnly = false;
	private UserRow user = null;
	private String process = null;

	/**
	 * The state before the last write, kept until the transaction of that write commits: if it
	 * never does, the next write starts from this state again.
	 */
	private transient TransactionManager pendingTm = null;
	/**
	 * The pending fields hold fNew and the union of the modified flags from before every write
	 * made in pendingTm.
	 */
	private boolean pendingNew;
	private boolean[] pendingModified;

	/**
	 * Sets the values of a brand-new row; called once by DataTable.createRow.
	 */
	protected abstract void setRowDefaults();

	/**
	 * Initialises a new row of the given table for the given user (may be null).
	 */
	protected void init(DataTable table, UserRow user)
	{
		this.table = table;
		int cColumns = table.getColumnCount();
		values = new Object[cColumns];
		// A new row's original is all null. Key lookups then fall back to values, and discard
		// drops the defaults too.
		original = new Object[cColumns];
		modified = new boolean[cColumns];
		fNew = true;
		setUser(user);
		// Runs after the arrays and user are set, because the defaults go through the setters and
		// so count as modified.
		setRowDefaults();
	}

	/**
	 * Initialises a row from the current record of a result set whose columns are the table's
	 * columns, in the table's order.
	 */
	protected void init(DataTable table, ResultSet rs) throws SQLException
	{
		this.table = table;
		int cColumns = table.getColumnCount();
		values = new Object[cColumns];
		modified = new boolean[cColumns];
		for (int i = 0; i < cColumns; i++)
		{
			// Result set columns count from 1, the column list from 0.
			values[i] = readValue(rs, i + 1, table.getColumn(i).getType());
		}
		// A row read from the database starts with no column marked modified.
		original = values.clone();
		fNew = false;
	}

	private static Object readValue(ResultSet rs, int index, int type) throws SQLException
	{
		switch (type)
		{
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// Every date or time column reads as a Timestamp, so getDate can cast any of them.
				return rs.getTimestamp(index);
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIT:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				// Every numeric column reads as a BigDecimal, so no precision is lost and same()
				// compares by value.
				return rs.getBigDecimal(index);
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return rs.getBytes(index);
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return rs.getString(index);
			default:
				return rs.getObject(index);
		}
	}

	//---------------------------------------------------------------- state

	public String getTableName()
	{
		return table.getName();
	}

	protected final String getNormalPKColumnName()
	{
		return table.getNormalPKColumnName();
	}

	public boolean isNew()
	{
		return fNew;
	}

	/**
	 * True when a value was set since the row was last read or written.
	 */
	public boolean isModified()
	{
		for (int i = 0; i < modified.length; i++)
		{
			if (modified[i])
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A read-only row is never written to the database: update, insert and delete leave it
	 * alone.
	 */
	public boolean isReadOnly()
	{
		return fReadOnly;
	}

	public void setReadOnly(boolean flag)
	{
		fReadOnly = flag;
	}

	/**
	 * Called on every row read while DataTable.setRespectReadOnly is on.
	 */
	public void setReadOnly()
	{
		setReadOnly(true);
	}

	/**
	 * Tables whose every change is to be traced override this with true: their writes are
	 * recorded in the log, with the user and process that made them.
	 */
	public boolean isAuditedTable()
	{
		return false;
	}

	/**
	 * Rows that can be locked against changes override this.
	 */
	public boolean isLocked()
	{
		return false;
	}

	public UserRow getUser()
	{
		return user;
	}

	/**
	 * The user whose ID goes into the insert_user and update_user columns.
	 */
	public void setUser(UserRow user)
	{
		this.user = user;
	}

	/**
	 * The process name that goes into the insert_process and update_process columns.
	 */
	public void setProcess(String process)
	{
		this.process = process;
	}

	/**
	 * Drops the unsaved changes of the row: its values return to those last read or written.
	 */
	public static void discard(DataRow row)
	{
		// Cloned so that later sets into values leave original untouched.
		row.values = row.original.clone();
		row.modified = new boolean[row.values.length];
	}

	//---------------------------------------------------------------- values

	/**
	 * The JDBC type of the column (see java.sql.Types).
	 */
	protected int getColumnType(String columnName)
	{
		return table.getColumn(columnName).getType();
	}

	private int index(String columnName)
	{
		return table.getColumnIndex(columnName);
	}

	private Object getValue(String columnName)
	{
		return values[index(columnName)];
	}

	private void setValue(String columnName, Object value)
	{
		int i = index(columnName);
		// Only a real change marks the column. Setting Long 5 over a stored BigDecimal 5.00 leaves
		// the flag as it was.
		if (!same(values[i], value))
		{
			values[i] = value;
			modified[i] = true;
		}
	}

	private static boolean same(Object a, Object b)
	{
		if (a == null || b == null)
		{
			return a == b;
		}
		if (a instanceof Number && b instanceof Number)
		{
			// compareTo ignores scale, so 5 and 5.00 are the same here, where BigDecimal.equals
			// would say they differ.
			return toDecimal(a).compareTo(toDecimal(b)) == 0;
		}
		if (a instanceof Date && b instanceof Date)
		{
			// Compared by milliseconds, so a Timestamp and a Date for the same instant count as
			// the same.
			return ((Date) a).getTime() == ((Date) b).getTime();
		}
		if (a instanceof byte[] && b instanceof byte[])
		{
			// Arrays are compared by content, not by identity.
			return java.util.Arrays.equals((byte[]) a, (byte[]) b);
		}
		return a.equals(b);
	}

	private static BigDecimal toDecimal(Object value)
	{
		if (value instanceof BigDecimal)
		{
			return (BigDecimal) value;
		}
		if (value instanceof Double || value instanceof Float)
		{
			// Goes through the text so that 0.1 stays 0.1 instead of the binary expansion new
			// BigDecimal(double) gives.
			return new BigDecimal(value.toString());
		}
		if (value instanceof Number)
		{
			return BigDecimal.valueOf(((Number) value).longValue());
		}
		// Surrounding blanks are trimmed, so " 12 " parses. Non-numeric text throws
		// NumberFormatException.
		return new BigDecimal(value.toString().trim());
	}

	/**
	 * The value as text; null when the column is null.
	 */
	public String getString(String columnName)
	{
		Object value = getValue(columnName);
		if (value == null)
		{
			return null;
		}
		if (value instanceof BigDecimal)
		{
			// toPlainString avoids exponent form, e.g. 1E+3 reads "1000".
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	/**
	 * Same as setString(columnName, value, false).
	 */
	public void setString(String columnName, String value)
	{
		setString(columnName, value, false);
	}

	/**
	 * Sets a character column. A value longer than the column (counted in bytes of the
	 * database's Unicode character set, where it has one) is cut to fit when truncate is true;
	 * otherwise it throws DBInvalidStringLenException, whose message reads
	 * "TABLE.COLUMN=value(length > size)".
	 */
	public void setString(String columnName, String value, boolean truncate)
	{
		DataColumn column = table.getColumn(columnName);
		// Only CHAR/VARCHAR/NCHAR/NVARCHAR are checked, and only when a size is known (over 0).
		// null is never checked.
		if (value != null && isCharacterType(column.getType()) && column.getSize() > 0)
		{
			int length = getLength(value);
			if (length > column.getSize())
			{
				if (!truncate)
				{
					throw new DBInvalidStringLenException(table.getName() + "." + column.getName()
						+ "=" + value + "(" + length + " > " + column.getSize() + ")");
				}
				// Drops one char at a time until the byte length fits. With UTF-8 and size 4,
				// "abcé" is 5 bytes and ends as "abc".
				while (getLength(value) > column.getSize())
				{
					value = value.substring(0, value.length() - 1);
				}
			}
		}
		setValue(columnName, value);
	}

	private static boolean isCharacterType(int type)
	{
		return type == Types.CHAR || type == Types.VARCHAR
			|| type == Types.NCHAR || type == Types.NVARCHAR;
	}

	private static int getLength(String value)
	{
		String charset = Database.getCharacterSet();
		if (charset == null)
		{
			// Without a database character set the length is counted in Java chars.
			return value.length();
		}
		try
		{
			return value.getBytes(charset).length;
		}
		catch (UnsupportedEncodingException ex)
		{
			return value.length();
		}
	}

	/**
	 * The value as a number; 0 when the column is null.
	 */
	public long getLong(String columnName)
	{
		Object value = getValue(columnName);
		// Fractions are cut off: 2.7 reads 2. A null column is indistinguishable from 0.
		return (value == null ? 0L : toDecimal(value).longValue());
	}

	public void setLong(String columnName, long value)
	{
		setValue(columnName, new Long(value));
	}

	public int getInt(String columnName)
	{
		// Values beyond the int range wrap.
		return (int) getLong(columnName);
	}

	public void setInt(String columnName, int value)
	{
		setValue(columnName, new Integer(value));
	}

	public double getDouble(String columnName)
	{
		Object value = getValue(columnName);
		return (value == null ? 0.0 : toDecimal(value).doubleValue());
	}

	public void setDouble(String columnName, double value)
	{
		setValue(columnName, new Double(value));
	}

	public float getFloat(String columnName)
	{
		return (float) getDouble(columnName);
	}

	public void setFloat(String columnName, float value)
	{
		setValue(columnName, new Float(value));
	}

	/**
	 * The value as a date; null when the column is null.
	 */
	public Date getDate(String columnName)
	{
		Object value = getValue(columnName);
		// A new Date is returned, so callers cannot change the stored value.
		return (value == null ? null : new Date(((Date) value).getTime()));
	}

	public void setDate(String columnName, Date date)
	{
		// Stored as a Timestamp, the same type readValue gives for date columns.
		setValue(columnName, date == null ? null : new Timestamp(date.getTime()));
	}

	public byte[] getBytes(String columnName)
	{
		return (byte[]) getValue(columnName);
	}

	public void setBytes(String columnName, byte[] bytes)
	{
		setValue(columnName, bytes);
	}

	/**
	 * Text of a character column, or of a binary column (a LONGBLOB in the MySQL schema) that
	 * holds the text in UTF-8.
	 */
	public char[] getChars(String columnName)
	{
		Object bytes = getValue(columnName);
		// A byte[] value is decoded as UTF-8; anything else goes through getString.
		String value = (bytes instanceof byte[]) ? new String((byte[]) bytes, java.nio.charset.StandardCharsets.UTF_8) : getString(columnName);
		return (value == null ? null : value.toCharArray());
	}

	public void setChars(String columnName, char[] chars)
	{
		setValue(columnName, chars == null ? null : new String(chars));
	}

	/**
	 * Indicator columns hold 'Y' or 'N'; null reads as false.
	 */
	public boolean getIndicator(String columnName)
	{
		String value = getString(columnName);
		// Trimmed and case-insensitive, so "y " is true; any other value is false.
		return (value != null && value.trim().equalsIgnoreCase("Y"));
	}

	public void setIndicator(String columnName, boolean flag)
	{
		setString(columnName, flag ? "Y" : "N");
	}

	/**
	 * True when the indicator holds a value at all, whether 'Y' or 'N'.
	 */
	public boolean isIndicatorSet(String columnName)
	{
		String value = getString(columnName);
		return (value != null && value.trim().length() > 0);
	}

	/**
	 * The character at position index of the FLAGS column; a blank when that flag was never
	 * set.
	 */
	public char getFlagChar(int index)
	{
		String flags = getString("flags");
		return (flags == null || flags.length() <= index ? ' ' : flags.charAt(index));
	}

	/**
	 * Sets one character of the FLAGS column, padding the positions before it with blanks.
	 */
	public void setFlagChar(int index, char c)
	{
		String flags = getString("flags");
		StringBuffer sb = new StringBuffer(flags == null ? "" : flags);
		while (sb.length() <= index)
		{
			sb.append(' ');
		}
		sb.setCharAt(index, c);
		// Goes through setString, so a FLAGS value grown past the column size throws
		// DBInvalidStringLenException.
		setString("flags", sb.toString());
	}

	public boolean getFlag(int index)
	{
		return getFlagChar(index) == 'Y';
	}

	public void setFlag(int index, boolean flag)
	{
		setFlagChar(index, flag ? 'Y' : 'N');
	}

	/**
	 * True when the flag holds a value at all, whether 'Y' or 'N'.
	 */
	public boolean isFlagSet(int index)
	{
		return getFlagChar(index) != ' ';
	}

	/**
	 * The name of the code held in the column, from CODE_MASTER: the codes of this row's table
	 * come first, then the GLOBAL ones.
	 */
	public String decode(String columnName)
	{
		String column = columnName.toUpperCase();
		int code = getInt(columnName);
		String name = CodeTable.getInstance().decode(table.getName(), column, code);
		// The table lookup returns "TABLE.COLUMN.code" when it has no name; only then are the
		// GLOBAL codes asked. A null column decodes as code 0.
		if (name.equals(table.getName() + "." + column + "." + code))
		{
			name = CodeTable.getInstance().decode(column, code);
		}
		return name;
	}

	//---------------------------------------------------------------- copies and text

	/**
	 * A new row of the same table holding this row's values, except the generated key (which the
	 * table gives it anew) and the audit columns.
	 */
	public DataRow copy()
	{
		// createRow applies the defaults first; the skipped columns keep them.
		DataRow copy = table.createRow(user);
		for (int i = 0; i < values.length; i++)
		{
			String name = table.getColumnName(i);
			if (isAuditColumn(name) || (table.hasNormalPK() && name.equalsIgnoreCase(getNormalPKColumnName())))
			{
				continue;
			}
			copy.values[i] = values[i];
			// Every copied column is marked modified, even a null one.
			copy.modified[i] = true;
		}
		copy.process = process;
		return copy;
	}

	private static boolean isAuditColumn(String name)
	{
		for (int i = 0; i < AUDIT_COLUMNS.length; i++)
		{
			if (AUDIT_COLUMNS[i].equalsIgnoreCase(name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A short text for log lines: the table, the key values and the name, if the table has one.
	 */
	public String getBrief()
	{
		StringBuffer sb = new StringBuffer(table.getName());
		sb.append('(');
		boolean first = true;
		for (int i = 0; i < values.length; i++)
		{
			if (table.isPKColumn(i))
			{
				if (!first)
				{
					sb.append(", ");
				}
				sb.append(table.getColumnName(i)).append('=').append(values[i]);
				first = false;
			}
		}
		sb.append(')');
		if (table.hasColumn("NAME"))
		{
			sb.append(" \"").append(getString("NAME")).append('"');
		}
		return sb.toString();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(table.getName());
		sb.append('{');
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
			{
				sb.append(", ");
			}
			sb.append(table.getColumnName(i)).append('=');
			sb.append(values[i] instanceof byte[] ? "<" + ((byte[]) values[i]).length + " bytes>" : String.valueOf(values[i]));
		}
		return sb.append('}').toString();
	}

	//---------------------------------------------------------------- writes

	/**
	 * Writes the row in a transaction of its own, retried until it commits.
	 */
	public void update()
	{
		committed(this::update);
	}

	/** A write of the row within a transaction. */
	private interface Write<E extends Exception>
	{
		void to(TransactionManager tm) throws E;
	}

	/**
	 * Runs a write in a transaction of its own, retried until it commits.
	 */
	private <E extends Exception> void committed(Write<E> write) throws E
	{
		// Each attempt gets a new transaction, so restoreUncommitted brings back what a failed
		// attempt lost. An exception ends the loop after tm is closed.
		while (true)
		{
			TransactionManager tm = Database.getDB().getTransactionManager();
			try
			{
				write.to(tm);
				if (tm.commit())
				{
					return;
				}
			}
			finally
			{
				tm.close();
			}
		}
	}

	public void update(UserRow user)
	{
		setUser(user);
		update();
	}

	public void update(TransactionManager tm, UserRow user)
	{
		setUser(user);
		update(tm);
	}

	/**
	 * Inserts a new row (or, if its key exists already, updates that row) or updates the changed
	 * columns of a stored row. Returns true when a row was written.
	 */
	public boolean update(TransactionManager tm)
	{
		if (fReadOnly)
		{
			return false;
		}
		// Must come before the fNew test: a lost insert makes the row new again.
		restoreUncommitted(tm);
		if (fNew)
		{
			try
			{
				insert(tm);
				return true;
			}
			catch (DBRowExistsException ex)
			{
				// The key exists, so the stored row is updated instead. Its insert_ audit columns
				// are put back and unmarked, so the values set for this insert never overwrite
				// them.
				fNew = false;
				// The first three audit names are the insert_ ones; the update_ ones are refreshed
				// by updateRow.
				for (int i = 0; i < 3; i++)
				{
					if (table.hasColumn(AUDIT_COLUMNS[i]))
					{
						int column = index(AUDIT_COLUMNS[i]);
						values[column] = original[column];
						modified[column] = false;
					}
				}
			}
		}
		return updateRow(tm);
	}

	/**
	 * Inserts the row in a transaction of its own, retried until it commits.
	 *
	 * @throws DBRowExistsException when a row with the same key exists
	 */
	public void insert() throws DBRowExistsException
	{
		committed(this::insert);
	}

	/**
	 * Inserts the row, whatever its state, with every column that holds a value.
	 *
	 * @throws DBRowExistsException when a row with the same key exists; the transaction stays
	 *         usable
	 */
	public void insert(TransactionManager tm) throws DBRowExistsException
	{
		if (fReadOnly)
		{
			return;
		}
		restoreUncommitted(tm);
		// One timestamp serves both the insert_ and the update_ datetime.
		Timestamp now = Database.getTimestamp();
		Long userID = (user == null ? null : new Long(user.getID()));
		setAudit("INSERT_DATETIME", now);
		setAudit("INSERT_USER", userID);
		setAudit("INSERT_PROCESS", process);
		setAudit("UPDATE_DATETIME", now);
		setAudit("UPDATE_USER", userID);
		setAudit("UPDATE_PROCESS", process);

		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		int cValues = 0;
		for (int i = 0; i < values.length; i++)
		{
			// Null columns are left out of the statement, so the database's own defaults apply to
			// them.
			if (values[i] != null)
			{
				if (cValues++ > 0)
				{
					names.append(", ");
					marks.append(", ");
				}
				names.append(table.getColumnName(i));
				marks.append('?');
			}
		}
		String query = "insert into " + table.getName() + " (" + names + ")\nvalues (" + marks + ")";
		if (Debug.DBV.verbose)
		{
			Debug.DBV.println(query + "\n" + this);
		}

		PreparedStatement pstmt = null;
		try
		{
			pstmt = tm.prepareStatement(query);
			int index = 0;
			for (int i = 0; i < values.length; i++)
			{
				if (values[i] != null)
				{
					// The parameter index counts bound columns only, matching the order of names.
					bind(pstmt, ++index, i);
				}
			}
			pstmt.executeUpdate();
			written(tm);
		}
		catch (SQLException ex)
		{
			// Only a unique-key violation becomes DBRowExistsException, which update() catches;
			// other errors go to tm.
			if (Database.getErrorType(ex) == ErrorTypes.DB_UNIQUE_KEY_VIOLATION)
			{
				throw new DBRowExistsException(Database.getSQLExceptionDetails(ex));
			}
			tm.handleException(ex, query);
		}
		finally
		{
			// Runs on every path, including when prepareStatement failed and pstmt is null.
			tm.yieldStatement(pstmt, query);
		}
	}

	/**
	 * Only the audit columns the caller left empty are filled on insert.
	 */
	private void setAudit(String columnName, Object value)
	{
		// A null value, e.g. no user, leaves the column empty.
		if (table.hasColumn(columnName) && values[index(columnName)] == null && value != null)
		{
			setValue(columnName, value);
		}
	}

	private boolean updateRow(TransactionManager tm)
	{
		if (!isModified())
		{
			// An unchanged row writes nothing, and its audit columns stay as they are.
			return false;
		}
		if (table.hasColumn("UPDATE_DATETIME"))
		{
			// The datetime is always refreshed. User and process are set only when known, so
			// otherwise the stored ones stay.
			setValue("UPDATE_DATETIME", Database.getTimestamp());
		}
		if (table.hasColumn("UPDATE_USER") && user != null)
		{
			setValue("UPDATE_USER", new Long(user.getID()));
		}
		if (table.hasColumn("UPDATE_PROCESS") && process != null)
		{
			setValue("UPDATE_PROCESS", process);
		}

		StringBuffer sets = new StringBuffer();
		for (int i = 0; i < values.length; i++)
		{
			if (modified[i])
			{
				if (sets.length() > 0)
				{
					sets.append(", ");
				}
				sets.append(table.getColumnName(i)).append(" = ?");
			}
		}
		String query = "update " + table.getName() + " set " + sets + "\nwhere " + getKeyWhere();
		if (Debug.DBV.verbose)
		{
			Debug.DBV.println(query + "\n" + this);
		}

		PreparedStatement pstmt = null;
		try
		{
			pstmt = tm.prepareStatement(query);
			int index = 0;
			for (int i = 0; i < values.length; i++)
			{
				if (modified[i])
				{
					bind(pstmt, ++index, i);
				}
			}
			// Key parameters follow the set parameters.
			bindKey(pstmt, index);
			int cRows = pstmt.executeUpdate();
			written(tm);
			// false when no stored row matched the key.
			return cRows > 0;
		}
		catch (SQLException ex)
		{
			tm.handleException(ex, query);
			return false;
		}
		finally
		{
			tm.yieldStatement(pstmt, query);
		}
	}

	/**
	 * Deletes the row in a transaction of its own, retried until it commits.
	 */
	public void delete()
	{
		committed(this::delete);
	}

	/**
	 * Deletes the stored row by its key; afterwards the row counts as new, so that update()
	 * would insert it again.
	 */
	public void delete(TransactionManager tm)
	{
		// A new row has nothing stored to delete.
		if (fReadOnly || fNew)
		{
			return;
		}
		String query = "delete from " + table.getName() + "\nwhere " + getKeyWhere();
		Debug.DBV.println(query + "\n" + getBrief());

		PreparedStatement pstmt = null;
		try
		{
			pstmt = tm.prepareStatement(query);
			bindKey(pstmt, 0);
			pstmt.executeUpdate();
			if (isAuditedTable())
			{
				Log.println("AUDIT delete " + getBrief() + " by user "
					+ (user == null ? "-" : String.valueOf(user.getID())) + ", process " + process);
			}
			// The row counts as new again, with every non-null column marked, so a later update
			// inserts it with the same values.
			fNew = true;
			for (int i = 0; i < modified.length; i++)
			{
				modified[i] = (values[i] != null);
			}
		}
		catch (SQLException ex)
		{
			tm.handleException(ex, query);
		}
		finally
		{
			tm.yieldStatement(pstmt, query);
		}
	}

	/**
	 * Reads the stored values of the row again, dropping unsaved changes.
	 */
	public void reload()
	{
		reload(null);
	}

	public void reload(TransactionManager tm)
	{
		DataSelect ds = new DataSelect(getKeyWhere());
		// Deleted rows are included, so any stored row with this key is found.
		ds.setExcludeDeletedRows(false);
		for (int i = 0; i < values.length; i++)
		{
			if (table.isPKColumn(i))
			{
				// Parameters go by key order, counted from 0. The original key is preferred, so a
				// row whose key was changed still finds its stored record.
				ds.setParamAt(table.getColumn(i).getPKOrder() - 1, original[i] != null ? original[i] : values[i]);
			}
		}
		ds.setTransactionManager(tm);
		DataRow stored = table.getRow(ds);
		// When no stored row is found, the row is left unchanged.
		if (stored != null)
		{
			values = stored.values;
			original = stored.original;
			modified = stored.modified;
			fNew = false;
			// The row now matches the database, so there is no lost write left to bring back.
			pendingTm = null;
		}
	}

	/**
	 * "PK1 = ? and PK2 = ?", in key order.
	 */
	private String getKeyWhere()
	{
		int cKeys = table.getPKColumnCount();
		Debug.kcassert(cKeys > 0, table.getName() + " has no primary key");
		String[] keys = new String[cKeys];
		for (int i = 0; i < values.length; i++)
		{
			if (table.isPKColumn(i))
			{
				// Placed by key position, not column position: a column with key order 2 at index
				// 0 goes second.
				keys[table.getColumn(i).getPKOrder() - 1] = table.getColumnName(i) + " = ?";
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cKeys; i++)
		{
			sb.append(i > 0 ? " and " : "").append(keys[i]);
		}
		return sb.toString();
	}

	/**
	 * Binds the key values after the first index parameters.
	 */
	private void bindKey(PreparedStatement pstmt, int index) throws SQLException
	{
		for (int i = 0; i < values.length; i++)
		{
			if (table.isPKColumn(i))
			{
				// The original key targets the stored row even after the key was changed. A new
				// row has no original, so its current value is used.
				Object key = (original[i] != null ? original[i] : values[i]);
				// With 3 set columns, index is 3, so key order 1 binds at parameter 4.
				Database.setPSValue(pstmt, index + table.getColumn(i).getPKOrder(), key);
			}
		}
	}

	private void bind(PreparedStatement pstmt, int index, int column) throws SQLException
	{
		if (values[column] == null)
		{
			// setNull needs the column's JDBC type.
			pstmt.setNull(index, table.getColumn(column).getType());
		}
		else
		{
			Database.setPSValue(pstmt, index, values[column]);
		}
	}

	/**
	 * After a successful statement: the row now matches the database, but until tm commits the
	 * earlier state is kept, and is brought back by the next write in another transaction.
	 */
	private void written(TransactionManager tm)
	{
		if (isAuditedTable())
		{
			Log.println("AUDIT " + (fNew ? "insert " : "update ") + getBrief() + " by user "
				+ (user == null ? "-" : String.valueOf(user.getID())) + ", process " + process);
		}
		// On the first write in tm, the state before it is saved and a commit hook registered.
		// Later writes in the same tm add their changed columns, so a lost transaction redoes them
		// all.
		if (pendingTm != tm)
		{
			pendingTm = tm;
			pendingNew = fNew;
			pendingModified = modified.clone();
			tm.addCommittable(new Committable()
			{
				public void commit()
				{
					pendingTm = null;
				}
			});
		}
		else
		{
			for (int i = 0; i < modified.length; i++)
			{
				pendingModified[i] |= modified[i];
			}
		}
		fNew = false;
		// original now holds what the statement wrote, for discard and the key of later writes.
		original = values.clone();
		modified = new boolean[values.length];
	}

	private void restoreUncommitted(TransactionManager tm)
	{
		// Pending state from another transaction means that one has not committed, so its write
		// counts as lost.
		if (pendingTm != null && pendingTm != tm)
		{
			// A row whose insert was lost is new again.
			fNew = fNew || pendingNew;
			for (int i = 0; i < modified.length; i++)
			{
				modified[i] |= pendingModified[i];
			}
			pendingTm = null;
		}
	}
}
