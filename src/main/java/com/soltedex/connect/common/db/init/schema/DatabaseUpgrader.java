package com.soltedex.connect.common.db.init.schema;

import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.DatabaseUpdateFailureException;
import com.soltedex.connect.common.db.init.exception.DirectoryNotFoundException;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;
import com.soltedex.connect.common.messageengine.MessageEngineConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Executes a schema install and/or upgrade script depending on db type.
 */
public class DatabaseUpgrader {
	
	
	
	// db types
    public static final int ORACLE = 1;
    public static final int SQL    = 2;
    public static final int DB2    = 3;
    public static final int MYSQL  = 4;

    /** The installation home directory. */
    private String homeDir                   = null;
    
    private String dbConnect                = null;

    /** The sub-directory of homeDir with the schema files of the appropriate db type. */
    private File schemaDirectory            = null;
    /**
     * Holds INSTALL, UPGRADE or UPDATE and indexes optionStr.
     */
    private int option                      = 0;
    private int dbType                      = 0;
    private String dbURL                    = null;
    private String dbUser                   = null;
    private String dbPass                   = null;
    private String dbSysdate                = null;
    private String dbSchema                 = null;
    private String dbDatabase               = null;
    private String dbServer					= null;
    private boolean useSQLPlus              = false;
    private boolean testmode                = false;

    private Connection dbConn               = null;
    private Properties bindings             = null;

    public static int SUCCESS_STATUS        =0;
    public static int FAILURE_STATUS        =1;    
    public static String PROPERTIES_FILE_TEXT ="status, Result=SUCCESS/FAILURE";

    /**
     * Option values. Each value indexes its name in optionStr.
     */
    static final int INVALID    = 0;
    static final int INSTALL	= 1;
    static final int UPGRADE	= 2;
    static final int UPDATE 	= 3;
    static final String[] optionStr = {
        "invalid"
        , "install"
        , "upgrade"
        , "update"
        };


    /**
     * Initializes the database information from the given database properties file.
     */
    private void setDbProps(Properties dbProps) {
        String typeprop   = dbProps.getProperty("database.type");
        String connect    = dbProps.getProperty("database.connect");
        if ((connect == null) || (connect.length() == 0)) {
        	// Without a plain connect string, the encrypted one is decrypted so that
        	// user and password can be taken from it.
        	String connString = dbProps.getProperty("database.connect.encrypted");
        	try {
					// The decrypted value replaces connect and is parsed exactly like a plain
					// database.connect.
					connString = CryptoProviderFactory.getCryptoProvider().decryptFromBase64EncodedForDB(connString);
					connect = connString;
				} catch (Exception e) {
					throw new RuntimeException("Can't decrypt connection string!",e);
				}
        }
        
        
        String driver     = dbProps.getProperty("database.driver");
        dbURL    = dbProps.getProperty("database.url");

        try {
            // A missing database.driver property also ends here, as an IllegalArgumentException.
            Class.forName(driver);
        } catch (Exception x) {
           throw new IllegalArgumentException("Error loading driver class "+driver);
        }
        if ("oracle".equalsIgnoreCase(typeprop)) {
        	dbType = ORACLE;
        	dbSysdate = "SYSDATE";
            schemaDirectory = new File(homeDir+"/initdb/oracle/");
            
            // If database.use.SQLPlus = true & URL is defined as OCI,
            // the system will execute the database scripts using the SQL*Plus command instead of the JDBC API calls
        	String prop = dbProps.getProperty("database.use.SQLPlus");
 			if ((prop != null) && (prop.equalsIgnoreCase("true")))
 			{
 				// SQL*Plus is used only when both the property is true and the URL is an OCI URL.
 				// Otherwise Oracle scripts run over JDBC.
 				if (dbURL.indexOf(":oci:") >= 0) useSQLPlus = true;
 			}
         
        } else if ("sql".equalsIgnoreCase(typeprop)) {
        	dbType = SQL;
        	dbSysdate = "GETDATE()";
            schemaDirectory = new File(homeDir+"/initdb/sql/");
        } else if ("mysql".equalsIgnoreCase(typeprop)) {
            dbType = MYSQL;
            dbSysdate = "NOW()";
            schemaDirectory = new File(homeDir+"/initdb/mysql/");
        } else if ("db2".equalsIgnoreCase(typeprop)) {
        	dbType = DB2;
        	dbSysdate = "CURRENT TIMESTAMP";
            schemaDirectory = new File(homeDir+"/initdb/db2/");
        } else {
            throw new IllegalArgumentException("UNKNOWN database.type: "+typeprop);
        }
        // The connect string has the form user/password@rest. Without a '/', dbUser, dbPass and
        // dbDatabase stay null. Without an '@', only user and password are set and dbURL is used
        // as configured. For example, "scott/tiger@orcl" gives user "scott", password "tiger" and
        // database "orcl".
        int index = connect.indexOf('/');
        if (index != -1) {
            dbUser = connect.substring(0,index);
            int indexAt = connect.indexOf('@');
            if (indexAt == -1) {
                dbPass = connect.substring(index+1);
            } else {
                dbPass = connect.substring(index+1,indexAt);
                dbDatabase = connect.substring(indexAt+1);
                // For Oracle the "@rest" part, '@' included, is appended to database.url. So
                // "@orcl" turns "jdbc:oracle:thin:" into "jdbc:oracle:thin:@orcl".
                if (dbType == ORACLE){
                	dbURL = dbURL + connect.substring(indexAt);
                }
                else if (dbType == SQL){
                	index = connect.indexOf(';');
                	dbServer = connect.substring(indexAt+1, index);           	
                	// dbServer ends up as the text between '@' and the first ';', and dbDatabase
                	// as the text after the first '='. For example,
                	// "u/p@host:1433;databaseName=crm" gives server "host:1433", database "crm"
                	// and URL suffix "//host:1433;databaseName=crm".
                	index = dbDatabase.indexOf(';');
                	dbServer = dbDatabase.substring(0, index);
                	index = dbDatabase.indexOf('=');
                	dbDatabase = dbDatabase.substring(index+1);
                	dbURL = dbURL + "//" + connect.substring(indexAt+1);
                }else if (dbType == MYSQL){
                    // host:port/schema?parameters
                    dbURL = dbURL + "//" + connect.substring(indexAt+1);
                    // The schema is the text after the last '/' and before the last '?'. For
                    // example, "u/p@db1:3306/crm?useSSL=false" gives schema "crm". With no '?', it
                    // runs to the end of the string.
                    int lqpos = dbDatabase.lastIndexOf('?');
                    int lspos = dbDatabase.lastIndexOf('/') + 1;
                    if (lqpos >= 0) {
                        dbSchema = dbDatabase.substring(lspos, lqpos);
                    } else {
                        dbSchema = dbDatabase.substring(lspos);
                    }
                }else {
                	dbURL = dbURL + connect.substring(indexAt+1);
                }
            }
        }
        
     	// Oracle and DB2 derive the schema from dbUser, so their connect string must contain a
     	// '/'. For MySQL the schema is set only if the connect string had an '@'.
     	switch(dbType){
	 		case ORACLE:	dbSchema = dbUser.toUpperCase();          // Oracle's schema is the uppercase username
	 						// This line is written into the Oracle driver script only when SQL*Plus
	 						// runs it, so that SQL*Plus logs on with the same credentials.
	 						dbConnect = "connect " + dbUser + "/" + dbPass + "@" + dbDatabase + ";";
	 						break;
	 		case SQL:		dbSchema = "DBO";                        // SQL's schema is "dbo"
	 						break;
	 		case MYSQL:		// schema already taken from the connect string
	 			break;
	 		default:// DB2's schema is the uppercase username
	 				dbSchema = dbUser.toUpperCase();
	 				break;
	 		}
        Debug.DB.println("Database driver: '"+driver+"', URL: '"+ dbURL+"'");
    }

    private void loadBindings() throws IOException {
        bindings    = new Properties();
        File bindingsFile   = new File(schemaDirectory, "schema.properties");
        // Without schema.properties the bindings are empty, not null.
        if (bindingsFile.isFile()) {
            FileInputStream fis  = null;
            try {
                fis  = new FileInputStream(bindingsFile);
                bindings.load(fis);
            } finally {
                if (fis != null) fis.close();
            }
        }
    }

    private void openDbConnection() throws SQLException {
        if (!testmode) {
            // In test mode dbConn stays null.
            dbConn = DriverManager.getConnection(dbURL, dbUser, dbPass);
        }
    }

    private void closeDbConnection() {
        if (dbConn != null) {
            try {
                dbConn.close();
            } catch (Exception x) {}
        }
    }

    /** Creates an upgrader for the given home directory and option. */
    private DatabaseUpgrader(String homeDir, int option) {
    	this.homeDir = homeDir;
        this.option  = option;
    } // end constructor

    /**
     * Usage: SQL update will be performed.
     * @param args A single argument will specify the option for updating. See DatabaseUpgrader.optionStr[].
     */
    public static void main(String args[]) {
   
        int option = UPDATE;
        
	    // With no argument or an empty one, UPDATE is used.
	    if ((args.length == 0) || (args[0].equals(""))) {
			// Use UPDATE as default.
		} else {
			
			if (args[0].equalsIgnoreCase("update")) {
				option = UPDATE;
			} else if (args[0].equalsIgnoreCase("upgrade")) {
				option = UPGRADE;
			} else if (args[0].equalsIgnoreCase("install")) {
				option = INSTALL;
			} else if (args[0].equalsIgnoreCase("-file")) {
				Log.println("Found -file option");
				if (args.length != 2) {
					Log.println("Found -file option but args.length !=2");
				}else{
					Log.println("start executing sql file");
					testSQLFile(args[1]);
					Log.println("end executing sql file");
				}
				// The -file path returns without starting MessageEngineConfig and without calling
				// System.exit.
				return;
			}
          else {
				System.out.println("Invalid option specified: "+ args[0]);
				System.exit (FAILURE_STATUS);
			}
		}
	    
        MessageEngineConfig.getInstance().start();
        
	    int result = process(option);
	    System.exit (result);
	    
    } // end main

    /** Helper method to return an initialized DatabaseUpgrader. */
    private static DatabaseUpgrader init(int option) throws SQLException {
    	String insProp = "install.properties";
		Properties props = new CRMProperties(insProp);
		String kcHome = props.getProperty("KCHOME");
	
		String dbProp = "database.properties";
        props = new CRMProperties(dbProp);
        
        Log.init("DatabaseUpgrader");
		Log.println("Initializing DatabaseUpgrader with option:" + option);
 	     
		DatabaseUpgrader dbu = new DatabaseUpgrader(kcHome, option);
		dbu.setDbProps(props);
		
        dbu.openDbConnection();
        
        return dbu;
    }

    private static void testSQLFile(String fileName) {
        try {
            File f = new File(fileName);
            DatabaseUpgrader dbu = init(INSTALL);
            dbu.loadBindings();
            dbu.execSqlFile(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int installSchema() {
        return process(INSTALL);
    }

    public static int upgradeSchema() {
        return process(UPGRADE);
    }

    /**
     * Prepares to call the working method, update().
     * Consults SchemaVersion to decide which SQL script to call.
     * @return SUCCESS_STATUS (0) : Update was successful <br>
     *         FAILURE_STATUS (1) : Update failed
     * */
    public static int updateSchema() {
        return process(UPDATE);
    }
    
    private static int process( int option )
    {
    	String insProp = "install.properties";
		Properties props = new CRMProperties(insProp);
		String kcHome = props.getProperty("KCHOME");
	
		String dbProp = "database.properties";
        props = new CRMProperties(dbProp);
        
        Log.init("DatabaseUpgrader");
        // An INSTALL or UPGRADE pass is always followed by an UPDATE pass, so alterddl files newer
        // than the base schema are applied too. Each pass builds a fresh upgrader and connection.
        // The loop ends after the UPDATE pass or at the first failure.
        while(true) {
            Log.println("Initializing DatabaseUpgrader with option:" + option);
            
            // Output log file that will be used
            Log.println("Log file: " + Log.getFile().getAbsolutePath());
            
            DatabaseUpgrader dbu = new DatabaseUpgrader(kcHome, option);
            dbu.setDbProps(props);
            try {

                dbu.loadBindings();
            } catch (IOException x) {
                Errors.println(x, "Error loading template bindings");
                return FAILURE_STATUS;
            }

            // Test mode opens no connection and skips every SchemaVersion call. Scripts are still
            // generated.
            String testmodeProp = System.getProperty("connect.schema.testmode", "false");
            if ("true".equalsIgnoreCase(testmodeProp)) {
                dbu.testmode = true;
            }
            
            try {
                dbu.openDbConnection();
            } catch (Exception x) {
                Errors.println(x, "Error opening db connection");
                return FAILURE_STATUS; // exit with failure status when connect fails
            }

            // Console output is turned off while scripts run, so their output goes only to the log
            // file. Both outcomes below turn it back on.
            Log.disableConsoleOutput();

            boolean update_success = dbu.update();
			
            dbu.closeDbConnection();

            if (!update_success) {
                Log.enableConsoleOutput();
                Log.println(optionStr[option] + " schema failed");
                return FAILURE_STATUS; // return failure status if any scripts fail to execute
            }

            Log.enableConsoleOutput();
            Log.println(optionStr[option] + " schema successful");
            // SMPP files are deleted after every successful pass, so an INSTALL followed by its
            // UPDATE deletes them twice.
            deleteSMPPConfigFiles(kcHome);
            if (option == INSTALL || option == UPGRADE) {
                option = UPDATE;
            } else
                break;
        }
        
        return SUCCESS_STATUS; // return success status if all scripts succeed
    }
    
    /*
     * Delete the SMPP configuration files (smpp<number>.dat) in the home directory
     * so that they are consistent with the new schema.
     */    
    private static void deleteSMPPConfigFiles(String kcHome) {
    	FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
               if (name.startsWith("smpp") && (name.endsWith(".dat"))) {
                   try {
                       // Only names of the form smpp<number>.dat are accepted. "smpp12.dat"
                       // matches; "smpp.dat" and "smppx.dat" fail the parse and are kept.
                       Long.parseLong(name.substring("smpp".length(), name.length() - ".dat".length()));
                        return true;
                   } catch (NumberFormatException exNF) {
                         // Not one of ours
                         return false;
                   }
            }
               return false;
            }
         };

         // list returns null when kcHome is not a readable directory. In that case nothing is
         // deleted.
         String[] propFiles = new File(kcHome).list(filter);
         if (propFiles != null) {
             for (int i=0;i < propFiles.length;i++) {
                 new File(kcHome, propFiles[i]).delete();
                 Log.println("Delete SMPP dat file " + propFiles[i]);
             }
        }  
     }

    /**
     * Determines if this option can skip the update.
     * Only an upgrade is skipped, and only when the database schema version is already current.
     * */
    private boolean canSkip(int option) throws SQLException {
        // INSTALL and UPDATE are never skipped.
        return option == UPGRADE && !testmode && SchemaVersion.isCurrent(dbConn, dbSchema);
    }

    /**
	 * Builds the driver script for the update or install and runs it. Returns false if anything fails.
	 * Exceptions are logged to the console via Errors.
     */
    private boolean update() {

        try {
            if( canSkip(option) ) {
                Log.println(optionStr[option] + " schema skipped, already done");
                return true;
            }

            if(!schemaDirectory.isDirectory()) {
                throw new DirectoryNotFoundException("Could not find " + schemaDirectory.getAbsolutePath());
            }

    	    File updateFile = null;
    	    
            if (!testmode) {
            	// Validity is checked before the current version is read and before any script is
            	// built.
            	SchemaVersion.checkValidity(dbConn, dbSchema, option, dbType);
            }

            // This is the previous schema version the database had prior to the update, as read from the target database

            int current_schema;
            if (!testmode) {
                current_schema = SchemaVersion.getCurrent(dbConn, dbSchema);
            } else {
                current_schema = 0;
            }

    	    int exec_result = -1;
    	    switch (option) {
    	    case INSTALL:
    	    case UPGRADE:
                // For example, INSTALL reads "install.sql" and writes the driver script
                // "db_install.sql" in the schema directory.
                updateFile = createUpdateFile(new File(schemaDirectory, optionStr[option]+".sql"));
                switch (dbType)
                {
    	    		case ORACLE: exec_result = execOracleSql(updateFile);
    	    		break;
                    default: exec_result = execSqlFile (updateFile);
    	    		break;
    	    	}

    	    	if(exec_result != SUCCESS_STATUS)
    	        {
    	        	throw new DatabaseUpdateFailureException ("SQLClient failed");
    	        }
    	    	if (!testmode) {
    	    	    // The version is reset to the base only after the install or upgrade script
    	    	    // succeeded. The following UPDATE pass then picks alterddl files newer than
    	    	    // that base.
    	    	    SchemaVersion.setToBase(dbConn, dbSysdate);
    	    	}
    	    	break;
    	    default:

    	        // Files are chosen relative to the version read before this run, current_schema.
    	        AlterddlFileLocator adf =
    	            new AlterddlFileLocator(schemaDirectory, current_schema);

                updateFile = createUpdateFile(adf);
                switch (dbType)
                {
    	    		case ORACLE: exec_result = execOracleSql(updateFile);
    	    		break;
                    default: exec_result = execSqlFile (updateFile);
    	    		break;
    	    	}
                if(exec_result != SUCCESS_STATUS)
    	        {
    	        	throw new DatabaseUpdateFailureException ("SQLClient failed");
    	        }
            }
    	    
    	    return true;
        } catch (Exception ex) {
            // Console output is re-enabled here because process() disabled it before calling
            // update().
            Log.enableConsoleOutput();
            Errors.println(ex.getMessage());
            Errors.println("See >=*** " + Log.getFile().getAbsolutePath());
            return false;
        }
    }
    
    private int execOracleSql(File file) 
        throws DatabaseUpdateFailureException
    {
    	int exec_result = 0;
    	
    	if(useSQLPlus)
    		exec_result = execSqlClient (file);
		else
			exec_result = execSqlFile (file);
		
		return exec_result;
    	}
    
    private PrintWriter getUpdatePrintWriter(File updateFile)
    	throws IOException, FileNotFoundException
    {
    	PrintWriter out = new PrintWriter(new FileOutputStream(updateFile));

        if (dbType == ORACLE)
        {
            // These directives make SQL*Plus exit with status 1 on any error, which execSqlClient
            // returns as failure.
            out.println("WHENEVER SQLERROR EXIT 1;");
            out.println("WHENEVER OSERROR EXIT 1;");
            if (useSQLPlus) out.println(dbConnect);
        }
        return out;
    }
    
    private void closeUpdatePrintWriter(PrintWriter out)
	throws IOException, FileNotFoundException
    {
        if (option == INSTALL)
        {
        	appendOutput(out, new File(schemaDirectory, "gen_views.sql"));
        }
        // Oracle regenerates packages and triggers on every run. Other types do so only on
        // install.
        if (option == INSTALL || dbType == ORACLE)
        {
        	appendOutput(out, new File(schemaDirectory, "gen_packages.sql"));
            appendOutput(out, new File(schemaDirectory, "gen_triggers.sql"));
        }

        
        // Note: when db type is SQL or MYSQL, no command is needed at the end of the update script. 
        if (dbType != SQL && dbType != MYSQL){
	        if (dbType == DB2) {
	            out.println("quit #");
	        }
	        else {
	            out.println("quit;");
	        }
        }
        out.close();
    }

    private void appendConnectwebInstallScript(PrintWriter out)
    	throws IOException, SQLException
    {
    	// The connectweb install script is included whenever the Survey table is absent, and
    	// always in test mode.
    	if (testmode || !SchemaVersion.existTable(dbConn, dbSchema, "Survey")) {
    		// The connectweb tables are missing, so include the connectweb install script.
    		String connectwebPath = new File(schemaDirectory, "connectweb").toString();
            File connectwebFile = new File(connectwebPath, "install.sql");
            appendOutput(out, connectwebFile);
        }
    }
    

    /** creates a monolithic update file for either INSTALL or UPGRADE */
    private File createUpdateFile( File baseFile )
        throws IOException, SQLException
    {
        File updateFile = new File(schemaDirectory, "db_" + baseFile.getName());
        PrintWriter out = getUpdatePrintWriter(updateFile);

        appendOutput(out, baseFile);
        
        appendConnectwebInstallScript(out);
        
        closeUpdatePrintWriter(out);
        
        return updateFile;
    }


    /** creates a monolithic update file for UPDATE */
    private File createUpdateFile(AlterddlFileLocator adf)
        throws IOException, FileNotFoundException, SQLException
    {
        // For example, current version 42 gives "update_from_v42.sql".
        File updateFile = new File(schemaDirectory, "update_from_v" + (testmode ? 0 : SchemaVersion.getCurrent(dbConn, dbSchema)) + ".sql");   		
        PrintWriter out = getUpdatePrintWriter(updateFile);
        
        // The connectweb tables are created before any alterddl file runs.
        appendConnectwebInstallScript(out);
  
        File ddlFile = null;

        // Read each alterddl file and insert a statement to update the SYSTEM_PARAMETERS table
        // with the latest version number.
        while( (ddlFile = adf.getNextFile()) != null )
        {
            Debug.DB.println("Selected " + ddlFile.getCanonicalPath());

            //begin transaction for SQL server
            if (dbType == SQL) {
                // For SQL Server, "go" ends a batch, so each alterddl file, its version update and
                // its commit run as separate batches.
                out.println("begin transaction;");
            	out.println("go");
            }
            
            appendOutput(out, ddlFile);
            
            // The version row is updated after each file, followed by a commit, so the stored
            // version advances one file at a time.
            out.println(
                "update SYSTEM_PARAMETERS set PARAMETER_VALUE = '"
                + AlterddlFilter.getVersionString(ddlFile.getName()) + "'"
                + ",UPDATE_PROCESS = 'DBU'"
                + ",UPDATE_DATETIME="
                + dbSysdate
                + " where NAME = 'DB.SchemaVersion'"
                + (dbType==DB2 ? "#" : ";"));
            
            // end transaction for SQL server
            if (dbType == SQL) {
            	out.println("go");
            }
            
            // commit every file (besides commits in the called files)
            out.println("commit" + (dbType == DB2 ? "#" : ";"));
            
            // end transaction batching for SQL server
            if (dbType == SQL) {
            	out.println("go");
            }      
        }
        
        closeUpdatePrintWriter(out);
        
        return updateFile;        
    }

    /**
     * Copies the file into the argument print stream.
     * Strips whitespace from the line and looks for embedded files.
     * @param out cannot be null.
     * @param fappend the file to insert; cannot be null.
     */
    private void appendOutput( PrintWriter out, File fappend )
        throws IOException, FileNotFoundException
    {

        FileReader fr = new FileReader(fappend);
        BufferedReader br = new BufferedReader(fr);
        String line = null;

        if (dbType == ORACLE) {
            // PROMPT echoes the name of each included file in SQL*Plus output.
            out.println("PROMPT " + fappend);
        }

       while( (line = br.readLine()) != null )
        {
            // Lines are trimmed, so include directives are recognised even when indented.
            line = line.trim();
            if (!processEmbeddedFile(out, line)) {
            	out.println(line);
            }
        }
        br.close();
    }
    /**
     * Special lines meant to import other files. Handles separate treatment for Oracle/otherDB.
     */
    private static String singleDelim = "@";
    private static String doubleDelim = "@@";
    private static String mssqlDelim = ":r";
    private static String mysqlDelim = "source ";
    private static String SPOOL = "spool ";
    private static String SPOOL_OFF = "spool off";


	   /**
     * Special lines meant to import other files. Handles separate treatment for Oracle/otherDB.
     * @param line Does nothing if the line doesn't start with a known special character.
     * @return true if the line was handled and written to the print writer.
     */
    private final boolean processEmbeddedFile(PrintWriter out, String line)
        throws IOException, FileNotFoundException
    {
        File embeddedFile = null;

        // "@@" is tested before "@" because every "@@" line also starts with "@". For Oracle, "@@"
        // stays a SQL*Plus include with an absolute path instead of being inlined.
        if (dbType == ORACLE && line.startsWith(doubleDelim)) {
        	embeddedFile = new File(schemaDirectory, line.substring(2));
        	out.println(singleDelim + embeddedFile.getCanonicalPath());
			return true;

		} else if (((dbType == ORACLE) || (dbType == DB2))
				&& line.startsWith(singleDelim)) {
			// For Oracle and DB2, a single "@" inlines the file's contents, recursively, through
			// appendOutput.
			embeddedFile = new File(schemaDirectory, line.substring(1));
			appendOutput(out, embeddedFile);
			return true;

		} else if ((dbType == SQL) && line.toLowerCase().startsWith(mssqlDelim)) {
			// For example, ":r views.sql" inlines schema/views.sql.
			embeddedFile = new File(schemaDirectory, line.substring(2).trim());
			appendOutput(out, embeddedFile);
			return true;

		} else if ((dbType == MYSQL)
				&& line.toLowerCase().startsWith(mysqlDelim)) {
			embeddedFile = new File(schemaDirectory, line.substring(
					mysqlDelim.length()).trim());
			appendOutput(out, embeddedFile);
			return true;
		} else if ((dbType == ORACLE)
				&& line.length() > SPOOL.length()
				&& line.substring(0, SPOOL.length()).equalsIgnoreCase(SPOOL)
				&& !line.substring(0, SPOOL_OFF.length()).equalsIgnoreCase(
						SPOOL_OFF)) {
			embeddedFile = new File(schemaDirectory, line
					.substring(SPOOL.length()));
			out.println(SPOOL + embeddedFile.getCanonicalPath());
			return true;

		} else if (dbType == ORACLE && line.indexOf(doubleDelim) != -1) {
			// read in the file that set a variable to a path
			// @@ this flag should be in place of the actual filename
			int begIndex = line.indexOf(doubleDelim);
			int endIndex = line.indexOf("'", begIndex);
			embeddedFile = new File(schemaDirectory, line.substring(
					begIndex + 2, endIndex));
			out.println(line.substring(0, begIndex) + singleDelim
					+ embeddedFile.getCanonicalPath()
					+ line.substring(endIndex));
			return true;

		} else {
			return false;
		}
	}
    
   
    
    /**
	 * Runs the update file over the JDBC connection.
	 * @return 0 if successful, -1 if not successful.
	 */
    private int execSqlFile(File updateFile) {
		int script_dbtype;
		int result = 0;
	
		BufferedReader reader   = null;
		try {
			FileReader finput   = new FileReader(updateFile);
	
			reader    = new BufferedReader(finput);
	
			// RunDBScript script type codes
			switch (dbType)
			{
				case ORACLE:	script_dbtype = RunDBScript.ORACLE; break;
				
				case DB2:		script_dbtype = RunDBScript.DB2; break;
				
				case SQL:		script_dbtype = RunDBScript.MSSQL; break;
	
				case MYSQL:		script_dbtype = RunDBScript.MYSQL; break;
				
				default:		throw new IllegalArgumentException("Unknown DB type: " + dbType);
			}
			
			// Run the script
			RunDBScript runScript   = new RunDBScript(reader, dbConn, script_dbtype, bindings);
			// Any failure reported as SQLException or IOException yields -1.
			runScript.work(true);
			
		} catch (SQLException x) {
			System.err.println("Exception opening DB connection");
			x.printStackTrace(System.err);
			result = -1;
		} catch (IOException iox) {
			System.err.println("IO Exception");
			iox.printStackTrace(System.err);
			result = -1;
		} finally{
			// Close the reader
			if (reader != null) try { reader.close(); } catch(Exception x) {}
		}
		
		return result;
	} //  execSQLFile
 
    /**
     * Executes the update script with the SQL*Plus utility and returns its exit code.
     * SQL*Plus will exit with value greater than 0 if one of the called scripts fails.
     * @return 0 : success
     * @return >0 : failure
     */
     private int execSqlClient(File updateFile) throws DatabaseUpdateFailureException {
        Process sqlProcess = null;
        int exitStatus;

        try {
            sqlProcess = SQLClientProcessManager.launch(updateFile);
            // read the SQLClient stdout/stderr and log. This returns upon process termination.
            InputStreamReader isr = new InputStreamReader(sqlProcess.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while((line = br.readLine()) != null) {
                Log.println(line);
            }
            sqlProcess.waitFor();
            br.close();
            exitStatus = -1;
        } catch( InterruptedException te ) {
            sqlProcess.destroy();
            throw new DatabaseUpdateFailureException("main thread interrupted; SQLClient killed");
        } catch( IOException ie ) {
            throw new DatabaseUpdateFailureException("Problem with SQLClient output stream: " + ie.getMessage());
        }

        try {
            // The returned value is the SQL*Plus exit code; 0 means success.
            exitStatus = sqlProcess.exitValue();
        } catch( IllegalThreadStateException te ) {
            throw new DatabaseUpdateFailureException("SQLClient waited for but not finished!");
        }

        return exitStatus;
    }

} // end DatabaseUpgrader
