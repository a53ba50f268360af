/*
 * Looks up a javax.sql.DataSource by JNDI name once, at construction, and hands out connections
 * from it. The name defaults to a static, settable value used by every later no-argument
 * construction. A prefix from the jndi.ds.prefix system property may be added in front. Lookup and
 * connection failures are reported through CRMError.escalate.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class JNDIDatasource {

	private static final String DATASOURCE_NAME =
		"jdbc/BRICK_STREET_SOFTWARE_CONNECT_DS";
	/**
	 * A change here affects only instances built afterward, since the name is read in the
	 * constructor.
	 */
	private static String jndiDatasourceName = DATASOURCE_NAME;
	private String datasourceName;
	private javax.sql.DataSource dataSource;

    public static void setJndiDatasourceName(String n) {
        jndiDatasourceName = n;
    }

    public static String getJndiDatasourceName() {
        return jndiDatasourceName;
    }

	public JNDIDatasource() {
		this(jndiDatasourceName);
	}

	public JNDIDatasource(String datasourceName) {
        String jndiPrefix = System.getProperty("jndi.ds.prefix");
		// An optional prefix from the jndi.ds.prefix system property is prepended
        if (jndiPrefix != null) {
            this.datasourceName = jndiPrefix + datasourceName;
        }
        else {
            this.datasourceName = datasourceName;
        }
		// The lookup runs once here, and openNewConnection reuses the resulting DataSource.
		dataSource = getDatasource();
	}

	private DataSource getDatasource() {
		try {
			InitialContext initialContext = new InitialContext();
			return (DataSource) initialContext.lookup(datasourceName);
		}
		catch (NamingException e) {
			new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR,
				"Cannot initialize JNDI datasource with name " + datasourceName, e).escalate();
		}

		// Reached only after a NamingException; the method then returns null.
		if (dataSource == null) {
			new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "JNDI Datasource is null!!").escalate();
		}
		return null;
	}

	public Connection openNewConnection() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
		}
		catch (SQLException e) {
			new CRMError(ErrorTypes.DB_CONNECTION_FAILURE, e).escalate();
		}
		// Null is returned if getConnection throws and escalate returns.
		return connection;
	}

	public void closeConnection(Connection connection) {
		try {
			connection.close();
		} catch (SQLException e) {
			// A failure to close is only printed, not escalated.
			Errors.println(e);
		}
	}

	public String getName() {
		return datasourceName;
	}
}
