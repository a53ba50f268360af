/*
 * Extends the ecruiser SQL data model to choose an SQL dialect translator from the configured
 * database type. It opens its own connection on demand and closes it after each cache fill.
 * prepareDB supplies the selector and connection lazily. An optional ResultSetExtractor turns each
 * result row into the cached object.
 */
package com.soltedex.connect.gui.campaign.ecruiser;

import com.soltedex.connect.common.db.Database;

import ecruiser.model.SQLDataModel;

import java.sql.ResultSet;
import java.sql.SQLException;

import simplica.util.SQLSelector;
import simplica.util.translator.DB2Translator;
import simplica.util.translator.MySQLTranslator;
import simplica.util.translator.OracleSQLTranslator;
import simplica.util.translator.SQLServerTranslator;
import simplica.util.translator.SQLTranslator;

public class SQLDataModelBS extends SQLDataModel {
    private ResultSetExtractor resultSetExtractor;

    public SQLDataModelBS(ResultSetExtractor resultSetExtractor) {
        this.resultSetExtractor = resultSetExtractor;
    }

    protected void prepareDB() throws SQLException {
        // The selector is built once and reused. An unknown type throws before the selector is
        // assigned, so the next call tries again.
        if (sqlSelector == null) {
            SQLTranslator sqlTranslator = null;
            // database type codes: 1 Oracle, 2 DB2, 3 SQL Server, 4 MySQL
            switch (Database.getType()) {
                case Database.ORACLE:
                    sqlTranslator = new OracleSQLTranslator();
                    break;
                case Database.DB2:
                    sqlTranslator = new DB2Translator();
                    break;
                case Database.SQL:
                    sqlTranslator = new SQLServerTranslator();
                    break;
                case Database.MYSQL:
                    sqlTranslator = new MySQLTranslator();
                    break;
                default:
                    throw new IllegalStateException("Unknown database type");
            }
            sqlSelector = new SQLSelector(sqlTranslator);
            sqlSelector.setSelectBase(getSqlSelect());
        }
        if (null == connection) {
            // A new connection is opened after every prepareCache, because that method closes and
            // clears the connection.
            connection = Database.getDB().openNewConnection();
        }
    }

    protected void buildCache(ResultSet rs, int limit) throws SQLException {
        if (resultSetExtractor != null) {
            // Reads at most limit rows; for example, limit 20 over 5 rows stores 5 objects. The
            // loop calls rs.next() itself, so extract runs once per row with the cursor already
            // positioned.
            for (int i = 0; i < limit && rs.next(); i++) {
                cache.add(resultSetExtractor.extract(rs));
            }
        } else {
            super.buildCache(rs, limit);
        }
    }

    protected void prepareCache() {
        try {
            super.prepareCache();
        } finally {
            // The finally block releases the connection even when the superclass throws. Setting
            // it to null makes prepareDB open a fresh connection next time.
            if (null != connection) {
                try {
                    connection.close();
                } catch (SQLException se) {

                }
                connection = null;
            }
        }
    }

    public interface ResultSetExtractor {
        Object extract(ResultSet rs) throws SQLException;
    }
}
