/*
 * Reads a vendor error code from an SQLException and classifies it as transient or as a warning.
 */
package com.soltedex.connect.common.db;

import java.sql.SQLException;

public interface DBError {

    boolean isErrorTransient(int errorCode);

    boolean isSqlWarning(SQLException ex);

    int getError(SQLException ex);

}
