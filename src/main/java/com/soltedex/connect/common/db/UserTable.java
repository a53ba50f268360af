/*
 * Reads and writes user rows of USER_MASTER through one shared instance, and keeps a logon history
 * in USER_LOGON_INFO. Most lookups build a DataSelect with a where clause and bound parameters,
 * may AND it with the company filter that getCompanyUserFilter builds for the calling user, and
 * pass it to the inherited getRow or getRows. The name-based verifyLogin encrypts the given
 * password before matching the stored column, while the id-based one compares the stored value
 * directly. The logon-info methods use plain JDBC statements on a TransactionManager that each
 * call opens and closes.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Password;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/* A UserTable object is a representation of the user database table.
 */

public class UserTable extends CompanyDataTable {

	/**
	 * Created when the class loads; the private constructor keeps it the only instance, and
	 * getInstance hands it to every caller.
	 */
	private static UserTable table = new UserTable();

	public static UserTable getInstance() {
		return UserTable.table;
	}

	private UserTable() {
		super("USER_MASTER");
	}

	public DataRowArray getRows() {
		// Filters to a positive USER_ID and orders by login, with no company filter.
		DataSelect ds = new DataSelect("USER_ID > 0");
		ds.setOrder("USER_LOGIN");
		return getRows(ds);
	}

	public DataRowArray getRows(UserRow user, boolean includeSeedlistUsers, int maxRows) {
		// Starts from the company filter for the given user, so only that company's users are
		// selected.
		DataSelect ds = getCompanyUserFilter(user);

		if (includeSeedlistUsers==false) {
			// A null SEEDLIST_IND counts as not a seedlist user, so such rows stay in the result.
			ds.and(new DataSelect("(SEEDLIST_IND = 'N' OR SEEDLIST_IND is null )"));
		}

		ds.setMaxRows(maxRows);
		ds.setOrder("user_login");
		return getRows(ds);
	}

	//--------------

	public UserRow getRowByLogin(String login) {
		return getRowByLogin(login, true); // exclude the delete rows
	}
	public UserRow getRowByLogin(String login, boolean excludeDeletedRows) {
		// Deleted rows are dropped only when excludeDeletedRows is true; with false, a deleted
		// login can still be found.
		DataSelect ds = new DataSelect("USER_LOGIN = ?");
		ds.addParam(login);
		ds.setExcludeDeletedRows(excludeDeletedRows);
		return (UserRow) getRow(ds);
	}
	public UserRow getRowByLoginAndCompany(UserRow user, String login, boolean excludeDeletedRows) {
		DataSelect ds = new DataSelect("USER_LOGIN = ? ");
		ds.addParam(login);
		ds.setExcludeDeletedRows(excludeDeletedRows);
		// The row must match the login and also pass the company filter for user, so a login that
		// belongs to another company gives no row.
		DataSelect ds1 = getCompanyUserFilter(user);
		ds.and(ds1);
		return (UserRow) getRow(ds);
	}
	// if no '%' or '_' in the login string search for exact user. If found return the
	// single user in the dra (return null if nothing found)
	// if '%' or '_' found then do a "like" search and return the results
	public DataRowArray getRowByPartialLoginAndCompany(UserRow user, String login, boolean includeSeedlistUsers, int maxRows) {
        DataRowArray dra = null;

		// An underscore also takes the LIKE path because LIKE treats it as a one-character
		// wildcard: 'j_smith' matches 'jasmith' as well as 'j_smith'.
		if ((login.contains("_")) || (login.contains("%"))) {
			DataSelect ds = getCompanyUserFilter(user);
			DataSelect ds1 = new DataSelect("USER_LOGIN like ?");
			ds1.addParam(login);
			ds.and(ds1);

			if (includeSeedlistUsers==false) {
				ds.and(new DataSelect("(SEEDLIST_IND = 'N' OR SEEDLIST_IND is null )"));
			}

			ds.setOrder("USER_LOGIN");
			ds.setMaxRows(maxRows);
			dra = getRows(ds);
		} else {
			// The exact path passes false, so deleted rows can be returned here, and
			// includeSeedlistUsers and maxRows are not applied; no match leaves dra null rather
			// than empty.
			UserRow userRow = getRowByLoginAndCompany(user, login, false);
			if (userRow != null) {
				dra = new DataRowArray(1);
				dra.addElement(userRow);
			}
		}
		return dra;
	}

	public UserRow verifyLogin(String name, String password) {
	// Check the user table for a row matching name/password.
	// If found the row is returned else null

		if ((name == null) || name.equals(""))
			return null;

		// An empty or null name or password returns null before any query runs.
		if ((password == null) || password.equals(""))
			return null;

		DataSelect ds = new DataSelect("USER_LOGIN = ? and PASSWORD = ?");
		ds.addParam(name);
		// The column holds the encrypted form, so the given password is encrypted before binding;
		// login and password must match in the same row.
		ds.addParam(Password.encrypt(password));
		return (UserRow) this.getRow(ds);
	}
	
	// specialized verifyLogin using userId. Instead of searching DB for the userId
	// and password entered, this method gets the stored password value from the
	// UserRow identified by userId and compares it with 'password' as given.
	// If they are equal, returns the UserRow, else it returns null.
	
	public UserRow verifyLogin(long userId, String password) {

		if ((password == null) || password.equals(""))
			return null;

		UserRow user = getRowByUserID(userId);
		
		// Unlike the name overload, no encryption is applied: password is compared with the stored
		// value exactly as passed.
		if (user != null && user.getPassword().equals(password)) {
			return user;
		} else {
			return null;
		}
	}

	public VArray getRows(ProfileRow profile) {
		// Selects users whose PROFILE_ID equals the profile's id, with no company filter and no
		// ordering.
		DataSelect ds = new DataSelect("PROFILE_ID = ?");
		ds.addParam(profile.getID());
		return getRows(ds);
	}

	public UserRow getRowByUserID(long user_id) {
		DataSelect ds = new DataSelect("USER_ID = ?");
		ds.addParam(user_id);
		return (UserRow) getRow(ds);
	}

	public UserRow getRowByUserIDAndCompanyID(long user_id, UserRow user) {
		DataSelect ds = new DataSelect("USER_ID = ? ");
		ds.addParam(user_id);
		// A user id that exists but falls outside the caller's company filter gives no row.
		DataSelect ds1 = getCompanyUserFilter(user);
		ds.and(ds1);
		return (UserRow) getRow(ds);
	}

	public UserRow getRowByUserIDDeletedNotExcluded(long user_id) {
		DataSelect ds = new DataSelect("USER_ID = ?");
		ds.addParam(user_id);
		// Turns off the exclusion of deleted rows, so deleted users are found too.
		ds.setExcludeDeletedRows(false);
		return (UserRow) getRow(ds);
	}
	public UserRow getRowByCustomerID(long customer_id) {
		DataSelect ds = new DataSelect("CUSTOMER_ID = ?");
		ds.addParam(customer_id);
		return (UserRow) getRow(ds);
	}

	public UserRow getRowByCustomerIDAndCompanyID(long customer_id, UserRow user) {
		DataSelect ds = new DataSelect("CUSTOMER_ID = ? ");
		ds.addParam(customer_id);
		// As with the user-id lookup, the customer's user must also pass the company filter for
		// user.
		DataSelect ds1 = getCompanyUserFilter(user);
		ds.and(ds1);
		return (UserRow) getRow(ds);
	}


	/**
	 * Collects each user's customer in input order and skips users with no customer, so the result
	 * can be shorter than users; every element must be a UserRow or the cast fails.
	 */
	public static VArray getCustomersFromUsers(VArray users) {
		VArray customers = new VArray();
		for (int i = 0; i < users.size(); i++) {
			UserRow user = (UserRow) users.elementAt(i);
			if (user.getCustomer() != null) {
				customers.addElement(user.getCustomer());
			}
		}
		return customers;
	}

	public boolean isDepartmentUsed(DepartmentRow department) {
		// The count comes from DepartmentUsersTable; a count of one or more means the department
		// is used.
		long noOfUsers = DepartmentUsersTable.getInstance().getCount(department);
		return noOfUsers > 0;
	}

	// Selects the company's rows, deleted ones included, that have no status code.
	public DataRowArray getRowsWithoutStatusCode(CompanyRow company) {

		DataSelect ds = new DataSelect();
		ds.setWhere(" COMPANY_ID = ? AND STATUS_CODE is null ");
		ds.setExcludeDeletedRows(false);
		ds.addParam(company.getID());
		return getRows(ds);
	}

	
	public void addLogonInfo(UserRow user, HttpServletRequest request) {
		String sqlInsert = "INSERT INTO USER_LOGON_INFO (USER_ID, LOGON_DATETIME, REMOTE_ADDRESS) VALUES (?,?,?)";
		TransactionManager tm = Database.getDB().getTransactionManager();
		PreparedStatement stmt = null;
		try {
			// Each call opens its own transaction manager, inserts one row stamped with the
			// current time and the request's remote address, and commits.
			stmt = tm.prepareStatement(sqlInsert);
			int columnIdx=1;
			stmt.setLong( columnIdx++, user.getID() );
			stmt.setObject( columnIdx++, new Timestamp (new java.util.Date().getTime()) );
			stmt.setString( columnIdx++, request.getRemoteAddr() );
			stmt.executeUpdate();
			tm.commit();	
		}
		catch( SQLException e ) {
			e.printStackTrace();
			// The failure is logged and swallowed, so the caller carries on without the logon
			// record.
			Debug.CE.println("SQLException when trying to insert logon info for user with user_id " +
			user.getID() +". SQLException = " + e.getMessage() );
			return;
		}
		finally {
			// Runs on success and failure alike: the statement is closed first, then the
			// transaction manager.
			try{
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			tm.close();
		}
	}
	
	public Date getLastLogonDate(UserRow user) {
		// MAX yields one row even when the user has no logons; its value is then SQL NULL, so
		// getTimestamp returns null.
		String sqlSelect = "SELECT MAX(LOGON_DATETIME) FROM USER_LOGON_INFO WHERE USER_ID = ?";
		TransactionManager tm = Database.getDB().getTransactionManager();
		PreparedStatement stmt = null;
		try {
			stmt = tm.prepareStatement(sqlSelect);
			int columnIdx=1;
			stmt.setLong( columnIdx++, user.getID() );
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
			    // A Timestamp is a java.util.Date, so it is returned as is; under JDBC, closing
			    // the statement in finally also closes rs.
			    return rs.getTimestamp(1);
			} else
			  return null;
		}
		catch( SQLException e ) {
			e.printStackTrace();
			Debug.CE.println("SQLException when trying to get last logon info for user with user_id " +
			user.getID() +". SQLException = " + e.getMessage() );
			// Errors are logged and reported as null, the same result as a user with no logon
			// history.
			return null;
		}
		finally {
			try{
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			tm.close();
		}
	}


}
