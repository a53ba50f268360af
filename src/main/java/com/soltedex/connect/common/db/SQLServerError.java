/*
 * Turns a SQL Server SQLException into one of the shared ErrorTypes codes. Transient vendor codes
 * are checked first and count as a connection failure, then fixed sets of codes are mapped to
 * unique key, constraint and invalid SQL errors. SQL state 08001 maps to a login failure, and
 * anything else is unexpected.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.logging.ErrorTypes;

import java.sql.SQLException;

/**
 *  Class that contains the error handing for Exceptions from SQL Server
 */
public class SQLServerError
    implements DBError
{
    public int getError(SQLException ex)
    {
        // The vendor error code is used, not the SQL state, for every check except the login
        // check.
        int code = ex.getErrorCode();
        
        // This check runs first, so a code in the transient list is reported as a connection
        // failure even if a later rule would also match it.
        if (isErrorTransient(code))
            return ErrorTypes.DB_CONNECTION_FAILURE;
            
        if (code == 2627)
            return ErrorTypes.DB_UNIQUE_KEY_VIOLATION;
        if (code == 547 || code == 1786 || code == 10055 || code == 11011 || code == 11040)
            return ErrorTypes.DB_CONSTRAINT_VIOLATION;
        //Invalid SQL
        if (code == 102 || code == 1027 || code == 146 || code == 156 || code == 195 || code == 4104)
            return ErrorTypes.DB_INVALID_SQL;
        //Invalid Connection
        if (ex.getSQLState() != null && ex.getSQLState().equals("08001"))
            return ErrorTypes.DB_LOGIN_FAILURE;
            
        return ErrorTypes.DB_UNEXPECTED_ERROR;
    }

    //Actual transient connections.
    
    public boolean isErrorTransient(int code)
    {
        // Only the listed codes count as transient; every other code, including zero, returns
        // false.
        switch (code)
        {
            case 911:
            case 4014:
            case 7885:
            case 10008:
            case 10021:
            case 14265:
            case 17147:
            case 17191:
            case 17809:
            case 17889:
                return true;
        }
        return false;
    }

    /*
     * Warnings from SQL Server are discarded
     */
    public boolean isSqlWarning(SQLException ex)
    {
        // Returns false for every exception.
        return false;
    }
  
}
