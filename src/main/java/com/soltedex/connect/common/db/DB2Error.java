package com.soltedex.connect.common.db;

import com.solritra.common.logging.ErrorTypes;

import java.sql.SQLException;

/**
 * db specific implementation for computing error types for DB2.
 *
 */
public class DB2Error implements DBError {

	/**
	 * using the SQLException get the error code and return the error key 
	 */
	public int getError(SQLException sqle) {

		int connectionErrorType = ErrorTypes.DB_UNEXPECTED_ERROR;
		int errorCode = sqle.getErrorCode();

		// transient errors
		if (isErrorTransient(errorCode)) {
			connectionErrorType = ErrorTypes.DB_CONNECTION_FAILURE;

		}// -803 is the vendor unique constraint value
		else if (errorCode == -803)
			connectionErrorType = ErrorTypes.DB_UNIQUE_KEY_VIOLATION;

		else if (errorCode == -530)
			connectionErrorType = ErrorTypes.DB_CONSTRAINT_VIOLATION;

		// SQL0203-SQL0216(-203 to -216), SQL0401-SQL0421(-401 to
		// -421),SQL0101,SQL0170,SQL0171,SQL0172,SQL0176,
		// SQL0180,SQL0181,SQL0182,SQL0413,SQL0518,SQL0954 map to
		// the build time error (SQL syntax error).
		// Everything else is an unknown (SQL run time) error.
		else if ((errorCode <= -203 && errorCode >= -216) || (errorCode <= -401 && errorCode >= -421) || errorCode == -101 || errorCode == -170 || errorCode == -171 || errorCode == -172 || errorCode == -176 || errorCode == -180 || errorCode == -181
				|| errorCode == -182 || errorCode == -413 || errorCode == -518 || errorCode == -954)

			connectionErrorType = ErrorTypes.DB_INVALID_SQL;

		else

			connectionErrorType = ErrorTypes.DB_UNEXPECTED_ERROR;
		// Any code not matched above keeps the default of 3004.
		return connectionErrorType;

	}
	
	public boolean isErrorTransient(int errorCode) {
		switch(errorCode)
		{
			case -30081 :
			// Only these two codes are treated as transient; everything else returns false.
			case -30080: return true;
			
		}
		return false;
	}
	
	/** Function to check if a SQLException is actually a warning 
	 * @param sqle, SQLException
	 * @return boolean, true if it is a SQL warning , false o/w
	 */
	public boolean isSqlWarning(SQLException sqle)
	{
		int errorCode = sqle.getErrorCode();
		// Only code 100 counts as a warning; every other code, including 0, is reported as not a
		// warning.
		if(errorCode == 100)
			return true;
		else
			return false;
				
	}
}
