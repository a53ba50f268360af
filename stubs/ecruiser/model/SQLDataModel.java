/*
 * Stand-in for ecruiser.model.SQLDataModel of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;

import simplica.util.DataSource;
import simplica.util.SQLSelector;

/**
 * The rows of an SQL SELECT, with the model's filter as extra condition and its sort keys as
 * ORDER BY. Rows are read a block at a time, each one as a map from column label to value (the
 * columns in SELECT order, labels found ignoring case).
 * <p>
 * A subclass may supply the selector and the connection by overriding prepareDB, and the row
 * objects by overriding buildCache.
 */
public class SQLDataModel extends ECDataModel
{
	private static final int BLOCK_SIZE = 100;

	/** The selector that builds the statements; made by prepareDB. */
	protected SQLSelector sqlSelector;
	/** The connection the statements run on; opened by prepareDB. */
	protected Connection connection;
	/** The rows read, from row cacheStart on. */
	protected List<Object> cache = new ArrayList<Object>();

	private DataSource dataSource;
	private String sqlSelect;
	private int cacheStart;
	private boolean cacheValid;
	private int rowCount;
	private int rowIndex = -1;

	/**
	 * A model whose subclass supplies the selector and the connection.
	 */
	public SQLDataModel()
	{
	}

	/**
	 * @param dataSource the source of the connections and of the SQL translator
	 */
	public SQLDataModel(DataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * @return the base SELECT statement
	 */
	public String getSqlSelect()
	{
		return sqlSelect;
	}

	/**
	 * @param sqlSelect the base SELECT statement, without ORDER BY
	 */
	public void setSqlSelect(String sqlSelect)
	{
		this.sqlSelect = sqlSelect;
		sqlSelector = null;
		clearCache();
		setDirty(true);
	}

	/**
	 * @return the base SELECT statement
	 */
	public Object getWrappedData()
	{
		return sqlSelect;
	}

	/**
	 * @param data the base SELECT statement, or null for none
	 */
	public void setWrappedData(Object data)
	{
		setSqlSelect((String) data);
	}

	public void clearCache()
	{
		cache.clear();
		cacheValid = false;
	}

	public int getRowCount()
	{
		if (sqlSelect == null)
		{
			return -1;
		}
		if (!cacheValid)
		{
			cacheStart = 0;
			prepareCache();
		}
		return rowCount;
	}

	public boolean isRowAvailable()
	{
		return rowIndex >= 0 && rowIndex < getRowCount();
	}

	public Object getRowData()
	{
		if (!isRowAvailable())
		{
			throw new IllegalArgumentException("row " + rowIndex + " is unavailable");
		}
		if (rowIndex < cacheStart || rowIndex >= cacheStart + cache.size())
		{
			cacheStart = rowIndex - rowIndex % BLOCK_SIZE;
			prepareCache();
		}
		return cache.get(rowIndex - cacheStart);
	}

	public int getRowIndex()
	{
		return rowIndex;
	}

	public void setRowIndex(int index)
	{
		if (index < -1)
		{
			throw new IllegalArgumentException("illegal index " + index);
		}
		rowIndex = index;
	}

	/**
	 * Makes the selector and opens the connection when missing.
	 *
	 * @throws SQLException when no connection can be opened
	 */
	protected void prepareDB() throws SQLException
	{
		if (sqlSelector == null)
		{
			sqlSelector = new SQLSelector(dataSource.getSqlTranslator());
			sqlSelector.setSelectBase(getSqlSelect());
		}
		if (connection == null)
		{
			connection = dataSource.getConnection();
		}
	}

	/**
	 * Counts the rows and reads the block of rows that starts at cacheStart; a connection got
	 * from the data source is given back.
	 *
	 * @throws FacesException on a database error
	 */
	protected void prepareCache()
	{
		try
		{
			prepareDB();
			rowCount = sqlSelector.count(connection, getFilter());
			cache.clear();
			PreparedStatement ps = sqlSelector.prepareSelect(connection, getFilter(), getSortInfo());
			try
			{
				ps.setMaxRows(cacheStart + BLOCK_SIZE);
				ResultSet rs = ps.executeQuery();
				for (int i = 0; i < cacheStart && rs.next(); i++)
				{
					// skip the rows before the block
				}
				buildCache(rs, BLOCK_SIZE);
			}
			finally
			{
				ps.close();
			}
			cacheValid = true;
		}
		catch (SQLException e)
		{
			throw new FacesException("Cannot read the rows of " + sqlSelect, e);
		}
		finally
		{
			if (dataSource != null && connection != null)
			{
				try
				{
					dataSource.releaseConnection(connection);
				}
				catch (SQLException e)
				{
					// the connection is unusable: nothing to give back
				}
				connection = null;
			}
		}
	}

	/**
	 * Appends the next rows of a result set to the cache, each as a map.
	 *
	 * @param rs the result set, on the row before the first one to read
	 * @param limit the most rows to read
	 * @throws SQLException on a database error
	 */
	protected void buildCache(ResultSet rs, int limit) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 0; i < limit && rs.next(); i++)
		{
			Map<String, Object> row = new RowMap();
			for (int c = 1; c <= md.getColumnCount(); c++)
			{
				row.put(md.getColumnLabel(c), rs.getObject(c));
			}
			cache.add(row);
		}
	}

	/**
	 * A row: columns in SELECT order, found by label ignoring case.
	 */
	private static class RowMap extends LinkedHashMap<String, Object>
	{
		public Object get(Object key)
		{
			if (containsKey(key) || !(key instanceof String))
			{
				return super.get(key);
			}
			for (Map.Entry<String, Object> e : entrySet())
			{
				if (e.getKey().equalsIgnoreCase((String) key))
				{
					return e.getValue();
				}
			}
			return null;
		}
	}
}
