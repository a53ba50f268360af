/*
 * Maps a SQLException to an ErrorTypes constant by testing its vendor error code against fixed
 * sets in turn: transient codes, unique-key codes, constraint codes and invalid-SQL codes.
 * SQLState "08001" is checked only when none of these sets match. Anything left over becomes
 * DB_UNEXPECTED_ERROR.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.logging.ErrorTypes;

import java.sql.SQLException;

/**
 * Translates vendor SQL error codes into application codes: 1003 transient, 3002 (duplicate key,
 * MySQL 1062 among them), 3008, 3003, 3014 by SQLState "08001", and 3004 for anything else.
 */
public class MySQLError implements DBError {
    @Override
    public int getError(SQLException ex) {

        int code = ex.getErrorCode();

        // The transient set is shared with isErrorTransient, so a code listed there always reports
        // DB_CONNECTION_FAILURE.
        if (isErrorTransient(code)) {
            return ErrorTypes.DB_CONNECTION_FAILURE;
		}
		else if (code == 2627 || code == 1062){
			return ErrorTypes.DB_UNIQUE_KEY_VIOLATION;
		}
		else if (code == 547 
                || code == 1786 
                || code == 10055  
                || code == 11011
                || code == 11040) {
			return ErrorTypes.DB_CONSTRAINT_VIOLATION;
		}
		else if (code == 102 
                || code == 1027 
                || code == 146
                || code == 156 
                || code == 195 
                || code == 4104) {
			return ErrorTypes.DB_INVALID_SQL;
		}
        else if(ex.getSQLState()!=null && ex.getSQLState().equals("08001")) {
            return ErrorTypes.DB_LOGIN_FAILURE;
        }
		else {
			return ErrorTypes.DB_UNEXPECTED_ERROR;    	//indicating an unexpected error
		}
    }

    
    @Override
    public boolean isErrorTransient(int code) {
        switch (code) {
            case 911:
            case 4014:
            case 7885:
            case 10008:
            case 10021:
            case 14265:
            case 17147:
            case 17191:
            case 17809:
            case 17889: {
                 return true;
            }
            default: {
                return false;
            }
        }
    }

    
    @Override
    public boolean isSqlWarning(SQLException ex) {
        // No exception is ever treated as a warning.
        return false;
    }
}
