/*
 * Maps Oracle SQLException error codes onto the shared ErrorTypes codes. The transient-code list
 * is checked first, so any code on it is reported as a connection failure before the other
 * mappings are tried.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.logging.ErrorTypes;

import java.sql.SQLException;

public class
OracleError implements DBError
{
    
    /** Analyze a SQLException and return an error code
      */
    public int getError(SQLException ex)
    {
        int errcode = ex.getErrorCode();
        int e;
        if (isErrorTransient(errcode)) {
            return ErrorTypes.DB_CONNECTION_FAILURE;
        }
        
        // The SQLState is only consulted once no vendor code above or below has matched.
        if (errcode == 1) {
            e = ErrorTypes.DB_UNIQUE_KEY_VIOLATION;
        }
        else if (errcode == 2291) {
            e = ErrorTypes.DB_CONSTRAINT_VIOLATION;
        }
        else if (errcode == 1555) {
            e = 2016;
        }
        else if (errcode >= 900 && errcode <= 999) {
            e = ErrorTypes.DB_INVALID_SQL;
        }
        else if (errcode == 604) {
            // error 604 is an error at recursive SQL level;
            // report the nested error if there is one
            SQLException exNext = ex.getNextException();
            // Recursion follows the chained exception, so a 604 wrapping code 1 reports a
            // unique-key violation; with no chained exception it falls back to an unexpected
            // error.
            e = (exNext != null ? getError(exNext) : ErrorTypes.DB_UNEXPECTED_ERROR);
        }
        else if (ex.getSQLState() != null && ex.getSQLState().equals("08001")) {
            e = ErrorTypes.DB_LOGIN_FAILURE;
        }
        else {
            e = ErrorTypes.DB_UNEXPECTED_ERROR;
        }
        
        return e;
    }
    
    /**
     * Only the listed codes return true; every other code, including 0, falls through the switch
     * and leaves rc false.
     */
    public boolean isErrorTransient(int errCode)
    {
        boolean rc = false;
        switch (errCode) {
            case 18:
            case 20:
            case 1033:
            case 1034:
            case 1041:
            case 1089:
            case 1092:
            case 3113:
            case 3114:
            case 12203:
            case 12500:
            case 12535:
            case 12545:
            case 12547:
            case 12571:
                rc = true;
        }
        return rc;
    }

    /**
     * Always false, so no Oracle exception is treated as a warning.
     */
    public boolean isSqlWarning(SQLException ex)
    {
    	return false;	
    }
}
