package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.DatabaseUpdateFailureException;
import com.soltedex.connect.common.db.init.schema.SQLClientProcessManager;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * db specific implementation for DB2. Handlers for creating a SQLClient process with the correct environment
 * for using it. Collecting the output and perform other tedious activities.
 *
 */

public class DB2Factory extends DatabaseFactory{

	/**
	 * #define UTF8  1208
	 */
	static final int UTF8 = 1208;
	/**
	 * #define ISO8859 819
	 */

	static final int ISO8859 = 819;

	/**
	 * #define UCS2 1200
	 */
	static final int UCS2 = 1200;
	
	public DB2Factory() {
		super();
		sqlfunc = new DB2SQLFunction();
		seq = new DB2Sequence();
		dberror = new DB2Error();
		// init must run after the helpers are set, and it reads property files from the working
		// directory, so construction fails if database.properties is missing.
		init();
	}

	private String kcHome = ".";
	private String dbConnect = null;
	private File schemaDirectory = null;
	private String dbConnectStr = null;
	private String commitStr = null;

	public static int SUCCESS_STATUS = 0;
	public static int FAILURE_STATUS = 1;

	private void init () {
		Properties props = null;

		// first try to read crm.env, if it exists. If it does not continue
		if (new File("crm.env").exists()){
			String crmProp = "crm.env";
			props = new CRMProperties("crm.env");
			kcHome = props.getProperty("KCHOME");
		}
		else {
			// resort to installer properties file
			String insProp = "install.properties"; 
			props = new CRMProperties("install.properties");
			kcHome = props.getProperty("KCHOME");
		}

		// get database connection information
		String dbProp = "database.properties";
		props = new CRMProperties("database.properties");
		dbConnectStr = props.getProperty("database.connect");

		// break it down: user/password@database
		int index = dbConnectStr.indexOf('/');
		int indexAt = dbConnectStr.indexOf('@');
		String user = dbConnectStr.substring(0,index);
		String password = dbConnectStr.substring(index+1,indexAt);
		String database = dbConnectStr.substring(indexAt+1);
		schemaDirectory = new File(kcHome + "/");
		// The trailing "#" is the statement terminator the SQLClient script uses, matching
		// "commit#" and "quit#" written to the same file.
		dbConnect = "connect to " + database + " user " + user + " using " + password + "#" ;
		commitStr = "commit#";
	}
	
	
	/**
	 * gets the unicode characterset from DB if the database is DB2
	 * @return unicode String unicode character set
	 */
	public String setUnicodeString()
	{
		String characterSet = null;
		int codepage = -1;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query = "select codepage from SYSIBM.SYSDATATYPES where name = 'VARCHAR'";
		Database db = Database.getDB();
		// Repeats until characterSet is set; a code page other than UTF-8 yields an empty string,
		// which also ends the loop, so only an exception that escalate does not throw can cause
		// another pass.
		do{
			TransactionManager tm = db.getTransactionManager();
			try
			{
				pstmt = tm.prepareStatement(query);
				rs = pstmt.executeQuery();
				
				if(rs.next())
				{
					codepage = rs.getInt(1);
				}
				if (codepage == UTF8)
				{
					characterSet = "UTF-8";
				}
				else 
				{
					// An empty string, not null, marks a non-UTF-8 database so the loop above
					// stops.
					characterSet = "";
				}
			}  
			catch(SQLException ex)
			{
				tm.handleException(ex).escalate();
			}
			finally{
				Database.close(rs);
				tm.yieldStatement(pstmt, query);
				tm.close();
			}
			
		}while(characterSet == null);
		
		return characterSet;
		
	}
	
	/**
	 * For trace support only. Does nothing for DB2.
	 */
	public void traceSession(Connection conn, String module, Timestamp traceTimestamp, boolean sqlTrace) {
		// Do nothing.
	}
	

	/**
	 * Runs runstats on the table through SQLClient. Failures are logged; always returns 0.
	 */
	public int performAnalyze(String table, int sampleParameter, boolean genHistogram) {
		
		String command = null;
		String statName = null;
		String statFileName = null;
		// Schema and table names are joined straight into the runstats command text.
		command = "runstats on table "+Database.getDB().getSchema()+"."+table+" and detailed indexes all shrlevel change#";
		statName = "STATISTICS and HISTOGRAMS";
		statFileName = "stat_" + table + ".sql";
	      
		Debug.DBMV.println("Generating " + statName + " for " + table);
		Debug.DBMVV.println(command);
		
	
		try {
		    long startTime = CRMTime.getCurrentMillis();
		    File statfile = createStatsFile(statFileName, command);
			// call SQL client to run.
			int status;
			try {
				status = execSqlClient(statfile);
			} finally {
				statfile.delete();
			}
			// A non-zero status, including -1 when the exit value could not be read, is treated as
			// failure.
			if (status != SUCCESS_STATUS)
				throw new DatabaseUpdateFailureException("SQLClient running runstats for " + table + " failed");
			long now = CRMTime.getCurrentMillis();
			long diff = CRMTime.getRealElapsed(startTime, now);
			Debug.DBMV.println("Completed: " + statName + " for " + table + " (" + diff + "ms)");
		}
		catch (Exception ex) {
			Log.enableConsoleOutput();
			Errors.println(ex.getMessage());
			Errors.println("See >=*** " + Log.getFile().getAbsolutePath());
		}
		return 0;
	}



	private File createStatsFile(String statFileName, String command) throws IOException, FileNotFoundException {
		File statfile = new File(schemaDirectory,statFileName);
		// write sql statement to SQLClient input
		PrintWriter out = new PrintWriter(new FileOutputStream(statfile));
		out.println(dbConnect);
		out.println(command);
		out.println(commitStr);
		out.println("quit#");
		out.close();
		return statfile;
	}
	
	private int execSqlClient(File statfile) throws DatabaseUpdateFailureException {
		
	    Process sqlProcess = null;
	    int exitStatus;
		try {
			// call SQLClient
		    sqlProcess = SQLClientProcessManager.launch(statfile);
			InputStreamReader isr = new InputStreamReader(sqlProcess.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// Output is drained before waitFor so the child cannot block on a full output pipe.
			while ((line = br.readLine()) != null) {
				Debug.DBMV.println(line);
			}
			
			// wait for process to finish
			sqlProcess.waitFor();
			br.close();
			isr.close();
			// Reset to -1 so that, if exitValue below throws, the method still returns -1.
			exitStatus = -1;
			
		} catch (InterruptedException te) {
		    // SQLClient process running, if any, must be killed
		    sqlProcess.destroy();
		    throw new DatabaseUpdateFailureException("main thread interrupted; SQLClient killed");
		} catch (IOException ie) {
		    throw new DatabaseUpdateFailureException("Problem with SQLClient output stream: " + ie.getMessage());
		}
		
		try {
			exitStatus = sqlProcess.exitValue(); // exit status of process
		} catch (IllegalThreadStateException te) {
			throw new DatabaseUpdateFailureException("SQLClient waited for but not finished!");
		} finally {
			// if the exit status could not be read, -1 is returned
			return exitStatus;
		}
	}
}
