/*
 * Adapts the application's JNDI-backed connections to the simplica DataSource type. Connections
 * are opened from a JNDIDatasource and closed one at a time on release, so there is no pool to
 * close, and the driver and URL settings are ignored. getSqlTranslator picks an SQL dialect
 * translator from the database type the first time it is asked and keeps it, unless a setter
 * replaces it.
 */
package com.soltedex.connect.survey.dao;

import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.JNDIDatasource;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import simplica.util.DataSource;
import simplica.util.ReflectionException;
import simplica.util.ReflectionUtils;
import simplica.util.translator.DefaultSQLTranslator;
import simplica.util.translator.MySQLTranslator;
import simplica.util.translator.OracleSQLTranslator;
import simplica.util.translator.SQLServerTranslator;
import simplica.util.translator.SQLTranslator;

public class KCDataSource extends DataSource {

    private SQLTranslator sqlTranslator;
	private JNDIDatasource dataSource = new JNDIDatasource();
	
    public KCDataSource() {
		// Driver and URL are passed as null because getConnection takes connections from the JNDI
		// source instead.
		super(null,null);
	}
	
	@Override
	public Connection getConnection() throws SQLException {
		return dataSource.openNewConnection();
	}
	
	@Override
	public void closeConnectionPool(){
	}

	@Override
    public SQLTranslator getSqlTranslator() {
		if (sqlTranslator != null) {
			return sqlTranslator;
		}
    	// Example: when Database.getType() returns Database.MYSQL, a MySQLTranslator is built and
    	// cached. Any type other than ORACLE, SQL or MYSQL gets DefaultSQLTranslator.
    	int dbType = Database.getType();
		if (dbType == Database.ORACLE)
		{
			sqlTranslator = new OracleSQLTranslator();
		} else if (dbType == Database.SQL)
		{
			sqlTranslator = new SQLServerTranslator();
		} else if (dbType == Database.MYSQL)
		{
			sqlTranslator = new MySQLTranslator();
		} else
		{
			sqlTranslator = new DefaultSQLTranslator();
		}
		return sqlTranslator;
    }

    public void setSqlTranslator(SQLTranslator filterTranslator) {
        this.sqlTranslator = filterTranslator;
    }

    /**
     * Builds the translator from a class name by reflection; the class must implement
     * SQLTranslator, or the cast throws ClassCastException.
     */
    public void setSQLTranslator(String converterClass) throws InvocationTargetException, ReflectionException {
        this.sqlTranslator = (SQLTranslator) ReflectionUtils.newInstance(converterClass);
    }

	@Override
	public void releaseConnection(Connection connection) throws SQLException { 
		try {
			// A close failure is rethrown unchecked, carrying only the original message.
			connection.close();
		} catch (SQLException e) {
			throw new RuntimeException("SQLException : " + e.getMessage());
		}
	}

	@Override
	public void setDriver(String driver) throws ClassNotFoundException {
	}
	@Override
	public String getDriver(){
		return null;
	}

	@Override
	public void setUrl(String url) {
	}
	@Override
	public String getUrl(){
		return null;
	}
}
