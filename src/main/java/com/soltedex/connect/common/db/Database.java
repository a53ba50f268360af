package com.soltedex.connect.common.db;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.ErrorMonitor;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.PreservedCounter;
import com.soltedex.connect.common.lib.AssertionFailure;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.crypto.CryptoException;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Database access point that pools TransactionManagers.  It works either with a
 * JNDI datasource from the application server or, in standalone mode, with a
 * JDBC connection built from database.properties.  Use getDB() to obtain the
 * shared instance.
 *
 * @see TransactionManager
 */
public final class Database extends CRMObject
{
	// instrumentation counters
        private static Database instance = null;
        private Counter totalTMCAccesses = new Counter(CounterDefinitionConstants.DB_TM_CACHE_ACCESS);
	private Counter totalTMCMisses = new Counter(CounterDefinitionConstants.DB_TM_CACHE_MISS);
	private Counter totalTMPurges = new Counter(CounterDefinitionConstants.DB_TM_CACHE_PURGE);

        private Counter totalActiveTMs = new PreservedCounter(CounterDefinitionConstants.DB_TOTAL_ACTIVE_TM);
	private Counter totalIdleTMs = new PreservedCounter(CounterDefinitionConstants.DB_TOTAL_IDLE_TM);


    static private Properties jdbcProperties = null;
    public static Database getDB()
    {
		// The null check outside the lock is repeated inside init(), so two racing callers still
		// create only one instance.
		if (instance == null)
		{
			init();
		}

		return instance;
    }

    private static synchronized void createInstance()
    {
        // When called from init() the check is already done; it stays here because
        // createInstance() is also synchronized on its own.
        if (instance != null) return;
        Properties props = new CRMProperties("database.properties");
        String jdbcPropsFilename = null;
        String connString = props.getProperty("database.connect");
        if(connString != null && connString.length() > 0)
        {
            instance = new Database(connString);
        } else
        {
            connString = props.getProperty("database.connect.encrypted");
            try {
                // If database.connect.encrypted is also missing, null is passed to the decrypt
                // call.
                connString = CryptoProviderFactory.getCryptoProvider().decryptFromBase64EncodedForDB(connString);
                instance =  new Database(connString);
            } catch (CryptoException ce)
            {
                Debug.DB.printException(ce, "Can't decrypt connection string!");
                // If decryption fails, no instance is set, so getDB() returns null unless
                // escalate() ends the call.
                new CRMError(3004,"Can't decrypt connection string!").escalate();
            }
        }
    }

    public static synchronized void setInstance(String connect)
    {
        // Replaces the shared instance without stopping the purge thread of the old instance's
        // cache.
        instance = new Database(connect);
    }

    public static synchronized void resetInstance()
    {
        // Does not call cleanup(), so the old cache's purge thread keeps running.
        instance = null;
    }

    // the acceptable delta between the database and client time in milliseconds
    private final long tolerance = 15000;
    private String databaseURL = null;
    private String userAccount = null;
    private String password = null;
    private String server = null;
    private String jdbcDriver;
    private String characterSet = null;
    private ErrorMonitor errorMonitor;
    private DBTransactionManagerCache tmCache = new DBTransactionManagerCache(20);

    // Database SQL trace options
    private boolean sqlTraceOn = false, sqlTraceOneConn = false, sqlTraceOff = false;
    private String module = null;
    private Timestamp traceTimestamp = getTimestamp();
    public static final int ORACLE  = 1;
    public static final int DB2     = 2;
    public static final int SQL     = 3;
    public static final int MYSQL   = 4;


    private static int dbVendor = -1;
    /**
     * Maps database.type to the vendor constants above; any other value, including a missing one,
     * escalates and yields -1.
     */
    private static int initType()
	{
		Properties props = new CRMProperties("database.properties");
		String vendorName = props.getProperty("database.type");
		if ("db2".equals(vendorName)) {
			return DB2;
		} else if ( "oracle".equals(vendorName)) {
	   	 	return ORACLE;
		} else if ("sql".equals(vendorName)) {
			return SQL;
		} else if ("mysql".equals(vendorName)) {
			return MYSQL;
		} else {
	   		new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "Undefined Database Type !!").escalate();
	   		return -1;
		}
	}

	public static boolean isMySql() {
		return (getType() == MYSQL);
	}

	public static boolean isMsSql() {
		return (getType() == SQL);
	}

	public static boolean isOracle() {
		return (getType() == ORACLE);
	}

	public static boolean isDB2() {
		return (getType() == DB2);
	}

	public static int getType(){
		return dbVendor;
	}

    /**
     * Initialize the database instance. Connect Standalone needs to
     * use the connection string while J2EE can use JNDI lookups
     * and look into the Application server to get a connection Database
     * Instance.
     *
     * Unless the connect.standalone system property is true, the JNDI
     * datasource is used so that Connect picks up the database connection
     * settings from the application server.
     *
     */

	private static synchronized void init()
	{
		if (instance != null) return;
		initDatabaseType();
		if (useJNDIDataSource()) {
			instance = new Database(new JNDIDatasource());
		}else{
	        createInstance();
		}
	}

	private static boolean useJNDIDataSource()
	{
		boolean result = true;
		String isConnectStandalone = System.getProperty("connect.standalone");
		if ("true".equalsIgnoreCase(isConnectStandalone)) {
			result = false;
		}
		return result;
	}

    private JNDIDatasource jndiDatasource;
    private boolean jndiEnabled;

    public Database(JNDIDatasource jndiDatasource){
    	this.jndiDatasource = jndiDatasource;
        jndiEnabled = true;
        initErrorMonitor();
        validateTime();
        validateDatabaseVersion();
	}


	/**
	 * Opens a short-lived connection only to read the product name; the finally block closes it
	 * even when an early return happens.
	 */
	private static int initTypeFromJNDI() {

		JNDIDatasource datasource = new JNDIDatasource();
		Connection connection = datasource.openNewConnection();
		try {
			String databaseProductName = connection.getMetaData().getDatabaseProductName();
			// "SQL Server" is tested before the others, and matching is by substring of the
			// driver-reported product name; MariaDB counts as MySQL.
			if (databaseProductName.indexOf("SQL Server") != -1) {
				return 3;
			} else if (databaseProductName.indexOf("Oracle") != -1) {
				return 1;
			} else if (databaseProductName.indexOf("DB2") != -1) {
				return 2;
			} else if (databaseProductName.indexOf("MySQL") != -1
					|| databaseProductName.indexOf("MariaDB") != -1) {
				return 4;
			} else {
				new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "Undefined Database Type !!").escalate();
				return -1;
			}
		} catch (SQLException e) {
			new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "Cannot read database metadata !!").escalate();
			return -1;
		}finally {
			datasource.closeConnection(connection);
		}
	}

	// stops the purge thread and drops the cache
	public void cleanup()
	{
		if( null != tmCache)
		{
			tmCache.stopPurgeThread();
		    tmCache = null;
		}
	}

    private Database(String connect)
    {
        Properties dbProps = new CRMProperties("database.properties");
        // read here, so that an instance of setInstance() also hands them to the driver
        try {
            jdbcProperties = new CRMProperties("jdbc.properties");
        } catch (Exception e)
        {
            Debug.DB.printException(e, "Can't load jdbc.properties file.");
        }

        // getType() has to be resolved before this constructor runs; init() does that through
        // initDatabaseType(), but setInstance() does not.
        if(getType() == ORACLE) {
            System.setProperty("oracle.jdbc.V8Compatible", "true");
        }

        jdbcDriver = dbProps.getProperty("database.driver");
        databaseURL = dbProps.getProperty("database.url");

        try {
	  		// A missing property falls back to "1", and a non-numeric value also gives 1, meaning
	  		// a single attempt with no retry.
	  		maxConnAttempts = Integer.parseInt(
		    		dbProps.getProperty("database.connectionAttempts", "1"));
        } catch(NumberFormatException e) {
	  		maxConnAttempts = 1;
    	}

        loadDriver();

        // The connect string has the form user/password[@rest]; without '/', the user and password
        // stay null, and without '@' everything after '/' is the password.
        int index = connect.indexOf('/');
        if (index != -1)
        {
            userAccount = connect.substring(0, index);

            int indexAt = connect.indexOf('@');
            if (indexAt == -1)
                password = connect.substring(index+1);
            else
            {
                password = connect.substring(index+1, indexAt);
                // when using JDBC-Thin, the database string is of form:
                // jdbc:oracle:thin@host-name:1521:database-name
                if (getType() == ORACLE)
                    databaseURL += connect.substring(indexAt);
                // when using JDBC-MicroSoft, the database string is of form:
                // jdbc:microsoft:sqlserver://host-name:1433[;databaseName=instance-name]
                else if(getType() == SQL){
                	// For SQL Server the server is the part after '@' up to ';' or the end; for
                	// example, "u/p@host:1433;databaseName=x" gives server "host:1433".
                	index = connect.indexOf(';');
                	if (index == -1)
                		index = connect.length();
                	server = connect.substring(indexAt+1, index);

                	databaseURL += "//"+connect.substring(indexAt+1);
                }
                else if(isMySql()){
                	databaseURL += "//"+connect.substring(indexAt+1);
                }
                else
                    databaseURL += connect.substring(indexAt+1);
            }
        }
        Debug.DB.println("Database driver: '" + jdbcDriver + "', URL: '" +
                         databaseURL + "'. Attempts: '" + maxConnAttempts + "'");

        initErrorMonitor();
        validateTime();
        validateDatabaseVersion();
    };


    private void validateDatabaseVersion(){
		String mesg = null;
		if( (mesg = checkDatabaseVersionInfo()) !=  null )
	 	{
	           new CRMError(ErrorTypes.DB_VERSION_MISMATCH,mesg).escalateError();
		}
    }

    private void validateTime(){
		String mesg = null;
		if( (mesg = checkTime()) !=  null )
	 	{
	    	new CRMError(ErrorTypes.DB_TIME_MISMATCH,mesg).escalateError();
		}

       // The version check also runs here, and the constructors call validateDatabaseVersion()
       // right after, so the check and its log lines happen twice per construction.
       if( (mesg = checkDatabaseVersionInfo()) != null )
	   {
		   new CRMError(ErrorTypes.DB_VERSION_MISMATCH,mesg).escalateError();
	   }
	}


    // setup the errorMonitor to give automatic database status escalations
    private void initErrorMonitor()
    {
        int cFailuresCritical = 100;    // failures before escalating as critical
        errorMonitor = new ErrorMonitor();
        errorMonitor.addEscalation(cFailuresCritical, 3028);
    }

    // inits the encapsulated Database Factory
    // The Database Factory returns the SQLFunction Object
    // The Database Factory returns the database error object

    private static DatabaseFactory dbfactory;
    private static DatabaseFactory initDbFactory()
    {
    	initDatabaseType();
    	if(isOracle())
    		return (new OracleFactory());
    	else if(isDB2())
    		return (new DB2Factory());
    	else if(isMsSql())
    		return (new SQLServerFactory());
    	else if(isMySql())
    		return (new MySQLFactory());
    	else{
    		new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "Undefined Database !!").escalate();
    		// With an unknown vendor this returns null, and later getDbFactory() calls then throw
    		// NullPointerException.
    		return (DatabaseFactory)null;
    	}
    }

    private static void initDatabaseType(){
    	// -1 means unresolved, so a failed lookup that leaves -1 is retried on the next call.
    	if(getType() == -1) {
    		if (useJNDIDataSource()) {
    			dbVendor = initTypeFromJNDI() ;
    		}else{
    			dbVendor = initType();
    		}
    	}
    }

    public static DatabaseFactory getDbFactory()
    {
    	// Not synchronized, so concurrent first calls may each build a factory; the last
    	// assignment wins.
    	if(dbfactory == null)
    		dbfactory = initDbFactory();
    	return dbfactory;
    }


    // get the SQLFunction Object with all the DBMS functions
    public static SQLFunction getSQLFunction()
    {
    	return getDbFactory().getSQLFunction();
    }

    // retrieve all available SQL functions

    public static String MINUS = getSQLFunction().setMINUS();
    /**
     * MINUS and SYSDATE are computed during class initialization, so loading this class calls
     * getDbFactory(), which resolves the vendor type and, without connect.standalone, opens a JNDI
     * connection.
     */
    public static String SYSDATE = getSQLFunction().setSYSDATE();

    private int maxConnAttempts = 1;
    private int countConnections;
    private int maxConnections;

    public static final String CE_PROCESS = "CE";
    public static final String EL_PROCESS = "EL";
    public static final String PR_PROCESS = "PR";
    public static final String MR_PROCESS = "MR";
    public static final String SM_PROCESS = "SM";
    public static final String TE_PROCESS = "TE";
    public static final String SEED_PROCESS = "SED";
	public static final String WEBSERVICE_PROCESS = "WS";
    public static final String IMP_PROCESS = "IMP";

	// this table is used to store database info. To support a new database and jdbc
	// driver combination, update this table also.
	// columns: vendor name, database version, driver name, driver version

	String[][] databaseInfoMatrix =
	   {
	    {"Oracle","8.1.6","JDBC","8.1.6"},
	    {"Oracle","8.1.7","JDBC","8.1.7"},
	    {"Oracle","9.2.0","JDBC","9.2.0"},
	    {"Oracle","10.2.0","JDBC","10.2.0"},
	    {"Oracle","10.2.0","JDBC","11.1.0"},
	    {"Oracle","11.1.0","JDBC","11.1.0"},
	    {"Oracle","11.1.0","JDBC","11.2.0"},
	    {"SQL Server","9.00","JDBC","1.1"},
		{"SQL Server","9.00","JDBC","1.2"},
		{"SQL Server","9.00","JDBC","2.0"},
		{"SQL Server","10.00","JDBC","1.2"},
		{"SQL Server","10.00","JDBC","2.0"},
	    {"DB2/6000","07.02.0000","IBM DB2 JDBC 2.0 Type 2","07.02.0000"},
        {"DB2","SQL09","JDBC","3.1"}
	   };


	  // this function checks whether the database server version and the driver version match
	  // some available combination and logs a warning if they don't. Always returns null.
	 private String checkDatabaseVersionInfo()
	 {
		 // Whatever the metadata shows, this method returns null, so validateDatabaseVersion()
		 // never escalates; a mismatch only produces a warning line.
		 String errorMessage = null,databaseVendorName = null,
		   databaseVersion = null, databaseDriverName = null,databaseDriverVersion = null;
		 TransactionManager tm = null;

		 try
		 {
		  tm = getTransactionManager();
	      DatabaseMetaData dm = tm.getMetaData();
	      databaseVendorName = dm.getDatabaseProductName();
	      databaseVersion  = dm.getDatabaseProductVersion();
	      databaseDriverName = dm.getDriverName();
	      databaseDriverVersion  = dm.getDriverVersion();
	      errorMessage  = "Vendor Name:"+databaseVendorName+"\t"+"Version: "+
		  databaseVersion+"\n"+"Driver Name:"+databaseDriverName+"\t"+"Driver Version:"
		  +databaseDriverVersion;
		 }
		 catch( SQLException e){
           e.printStackTrace();
           return errorMessage;
		 }
		 finally{
         // tm is assigned on the first line of the try, so it is non-null here unless
         // getTransactionManager() threw.
         tm.close();
		 }
		Debug.PRV.println("Message from checkDatabaseVersion:"+ errorMessage);

	   // Matching is by substring, so the row version "9.00" matches any product version that
	   // contains that text, and the driver name "JDBC" matches any driver name that contains it.
	   for (int i=0; i<databaseInfoMatrix.length ; i++ ){

		 if( (databaseVendorName.indexOf(databaseInfoMatrix[i][0])!= -1)&&
		   (databaseVersion.indexOf(databaseInfoMatrix[i][1])!=-1)&&
		   (databaseDriverName.indexOf(databaseInfoMatrix[i][2])!=-1)&&
		   (databaseDriverVersion.indexOf(databaseInfoMatrix[i][3])!=-1) )
		  {
		   return null;
		  }
	   } // end of for loop for matrix

	  // it reach at the end of the loop without any match
	 Debug.PRV.println("WARNING: DB, JDBC driver combination not recognized: " + errorMessage);
	  return null;

	 } // end of function checkDatabaseVersionInfo()

    /**
    * This method loads the configured jdbc Driver class.
    */
    private void loadDriver()
    {
        try {
            Class driver = Class.forName(jdbcDriver);
            Debug.DBV.println("driver = " + driver + "\nLoaded " + jdbcDriver);
            // When the Driver Class is initialised, it auto creates a instance of
            // itself and registers with the DriverManager.
            // So there is no need to instantiate one.

        } catch (ClassNotFoundException ex) {
            new CRMError(ErrorTypes.JDBC_DRIVER_NOT_FOUND, jdbcDriver).escalate();
        }
    }

    /**
     * Returns the URL of the database (without user name and password)
     */
    private String getURL()
    {
        return databaseURL;
    }

    /**
     * Returns a string array that contains the parameters required to login and connect
     * including the server, userid and password
     */
    public String[] getSQLServerLoginParameters()
    {
        // Passes the password in plain text as a "-P" argument; server is set only when the
        // connect string was parsed for SQL Server.
        String[] sqlServerParameters = {"-S" + server,"-U" + getUser() , "-P"+ getPassword()};
        return sqlServerParameters;
    }


    /**
     * Returns user@URL for this Database (without password), or the
     * JNDI datasource name
     */
    @Override
    public String toString() {
    	// Direct JDBC mode: drops anything before '@' in the URL so the Oracle host part is shown
    	// without credentials.
    	if(!jndiEnabled){
    		String temp = databaseURL;
    		int index = temp.indexOf('@');
    		if(index != -1) temp = temp.substring(index+1);
    		return userAccount + '@' + temp;
    	}
    	else
    		return jndiDatasource.getName();
    }

    public String getSchema() {
    	if (getType() == SQL) {
    		return "DBO";
    	}

    	// In JNDI mode userAccount is filled lazily from connection metadata on first call and
    	// cached afterwards.
    	if (userAccount == null && jndiDatasource != null) {
    		Connection connection = null;
    		try {
    			connection = jndiDatasource.openNewConnection();
    			String username = connection.getMetaData().getUserName();
    			userAccount = username;
    		} catch (SQLException e) {
    			new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "Cannot read database metadata !!").escalate();
    		} finally {
    			try {
    				if (connection != null) {
    					jndiDatasource.closeConnection(connection);}
    			} catch (Exception x) {
    				;
    			}
    		}
    	}
    	// If the metadata read failed and escalate() returns, userAccount is still null and this
    	// throws NullPointerException.
    	return userAccount.toUpperCase();
    }

    /**
     * Returns the user account string for this Database
     */
    public String getUser() {
        return userAccount;
    }

     /**
     * Returns the database password
     */
    String getPassword()    { return password; }

    /**
      * Returns a TransactionManager, taken from the pool when one
      * is available, otherwise newly opened.
      */
    public TransactionManager getTransactionManager() {
	  // Every call counts as an access; a miss is counted only when a new manager has to be
	  // opened.
	  totalTMCAccesses.incrementValue();
          TransactionManager tm = null;
          const_tm:
          while (true) {
              tm = getTMFromPool();
              if (tm == null) {
                  tm = openNewTransactionManager();
		  totalTMCMisses.incrementValue();
                  return tm;
              } else if (tm.isClosed() || tm.hasError()) {
                  releaseTransactionManager(tm);
                  continue const_tm;
              } else {
                  break const_tm;

              }
          }
          return tm;
    }

    // retrieves a TM from the pool and does some bookkeeping
    private TransactionManager getTMFromPool() {
        TransactionManager tm = tmCache.popTransactionManager();
        if (tm != null) {
            // we found the connection we needed
            updateDebugDisplay();
            // Pooled managers may have been traced off when they were yielded, so tracing is
            // re-applied on reuse.
            if (sqlTraceOn) tm.traceSession();
            return tm;
        } else {
            return null;
        }
    }

    // create a new TM and keep track of connections to control
    synchronized TransactionManager openNewTransactionManager()
    {
        TransactionManager tm = new TransactionManager(this);
        incrementTransactionManagers();
        if (sqlTraceOn)
            tm.traceSession();
        return tm;
    }

    /**
     * Open a new JDBC connection and return to the caller.
     */
    public Connection openNewConnection()
    {
	    int connAttempts = 1;
    	int escalateCount = 0;

    	// JNDI connections are opened once with no retry loop; the pool of the application server
    	// handles retries.
    	if(jndiEnabled){
        	Connection conn = jndiDatasource.openNewConnection();
	    	try {
				// Every connection starts with auto-commit off, so callers must commit explicitly;
				// yieldTransactionManager() rolls back whatever is left.
				conn.setAutoCommit(false);
				if (getType() == DB2) {
					// DB2 connections use READ_UNCOMMITTED isolation in both the JNDI and the
					// direct path.
					conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
				}
			} catch (SQLException e) {
	            new CRMError(ErrorTypes.DB_CONNECTION_FAILURE, e).escalate();
	            return null;
			}
        	errorMonitor.succeeded();
        	return conn;
    	}
        while(true) {
	    try {
		Connection conn = null;
                Properties prop = new Properties();
                // jdbc.properties entries go first, so the user and password set below always
                // override any keys of the same name.
                if (jdbcProperties != null){
                    prop.putAll(jdbcProperties);
                }
	        prop.put("user", userAccount);
	        prop.put("password", password);
	        if (getType() == ORACLE) {
	            prop.put("oracle.jdbc.V8Compatible", "true");
	        }
		conn = DriverManager.getConnection(databaseURL, prop);

		  conn.setAutoCommit(false);
		  if(getType()== DB2)
		   conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);


                errorMonitor.succeeded();
	        return conn;
	     } catch (SQLException ex) {
                 errorMonitor.failed();
	            // When the user changes database passwords,
	            // the error message is driver-specific.
	            if (getErrorType(ex) == ErrorTypes.DB_LOGIN_FAILURE) {
	                // Reload driver to reset the cached password.
	                loadDriver();
                    new CRMError(ErrorTypes.DB_CONNECTION_FAILURE, ex).escalate();
	            } else if (connAttempts >= maxConnAttempts) {
		            // Once the attempts are used up, every further failure escalates with an
		            // increasing count passed to escalateSleep, and the loop keeps going.
		            getError(ex, this).escalateSleep(++escalateCount);
	            } else {
	                Debug.DB.println("Transient Connection Failure - " + getSQLExceptionDetails(ex));
	            	Debug.DB.println("Current information for database: " + toString()
                                                + " Current: " + countConnections + " max: " + maxConnections +
                                                " cached: " + tmCache.getSize() + " cache accesses: " + totalTMCAccesses.getValue() +
                                                " cache misses: " + totalTMCMisses.getValue() + " cache purges: " + totalTMPurges.getValue() +
                                                " active TMs: " + totalActiveTMs.getValue() + " idle TMs: " + totalIdleTMs.getValue());
                
                    // Backoff grows with the attempt number, which is incremented only on
                    // transient failures.
                    Util.sleepExp(connAttempts++);
            	}
            }
        }
    }

    /**
     * Return a TransactionManager to the pool.
     * Any open database operations are aborted.
     */
    public void yieldTransactionManager(TransactionManager tm)
    {
        // A manager closed twice is already in the pool: it is not pooled a second time.
        if( tm == null || tmCache.contains(tm) ) return;
        if (tm.isClosed()) {
            // This connection has been closed.  Release
            // any associated resources and return.
            releaseTransactionManager(tm);
            return;
        }
        // Rolls back before pooling so the next borrower never sees another caller's uncommitted
        // work.
        tm.rollback();  // the default is to rollback any pending changes
        // In JNDI mode managers are never pooled here; they are always destroyed so the connection
        // goes back to the server's pool.
        if (!jndiEnabled && !tmCache.isFull()) {
            // sqlTraceOff is true after setTrace(false), so tracing is reset on pooled managers
            // before reuse.
            if (sqlTraceOff)
                tm.traceSession();
            tmCache.pushTransactionManager(tm);
            removeFromUse(tm);
            updateDebugDisplay();
        } else {
            // the tm wasn't needed so truly release it
            releaseTransactionManager(tm);
        }
    }




    // counts a newly opened transaction manager
    private void incrementTransactionManagers()
    {
        totalActiveTMs.incrementValue();
    	countConnections++;
        if( countConnections > maxConnections )
            maxConnections = countConnections;
    	updateDebugDisplay();
    }

    // counts a released transaction manager
    private void decrementTransactionManagers()
    {
    	countConnections--;
        // The active counter is set from countConnections instead of decremented, so it stays in
        // step with the int counter.
        totalActiveTMs.setValue(new Integer(countConnections).longValue());
    	updateDebugDisplay();
    }

    private void updateDebugDisplay()
    {
        Debug.DB.updateNameValue("database: " + toString(),
                                 "current: " + countConnections + ", max: " +
                                 maxConnections + ", cached: " + tmCache.getSize());
    }

    /**
     * Destroys the given TransactionManager and updates the connection counts.
     */
    public void releaseTransactionManager(TransactionManager tm)
    {
        // Every release decrements the count, so releasing the same manager twice makes
        // countConnections too low.
        if (tm == null ) return;
        tm.destroy();
        decrementTransactionManagers();
        removeFromUse(tm);
    }
    private void removeFromUse(TransactionManager tm)
    {
    }


    // Begin Transaction Manager Cache Methods
    public int getPoolSize() {
        return tmCache.getCapacity();
    }

    public void setPoolSize(int size) {
        tmCache.setCapacity(size);
    }

    /**
     * This method will turn the SQL trace facility ON or OFF for the current database session
     * If ON, then traces created with the executeQuery method or the
     * associated super class methods will be logged
     * NOTE:  If you are having performance problems, please contact the DBA before using this method.
     * @name setTrace
     * @param trace boolean to set SQL tracing:  true == ON, false == OFF
     * @exception none
     */
    public void setTrace(boolean trace) {
        sqlTraceOn = trace;
        sqlTraceOff = !trace;
        module = "Default";
    }

    /**
     * This method will turn the SQL trace facility ON or OFF for the current database session
     * If ON, then traces created with the executeQuery method or the
     * associated super class methods will be logged
     * NOTE:  If you are having performance problems, please contact the DBA before using this method.
     * @name setTrace
     * @param trace boolean to set SQL tracing:  true == ON, false == OFF
     * @param module String to indicate the logging module for that trace
     * @exception none
     */
    public void setTrace(boolean trace, String module) {
        setTrace(trace);
        this.module = module;
    }

    /**
     * This method will turn the SQL trace facility ON or OFF for the given connection
     * If ON, then traces created with the executeQuery method or the
     * associated super class methods will be logged
     * NOTE:  If you are having performance problems, please contact the DBA before using this method.
     * @name setTrace
     * @param trace boolean to set SQL tracing:  true == ON, false == OFF
     * @param module String to indicate the logging module for that trace
     * @param conn Connection to specify a given Connection on which to trace
     * @exception none
     */
    public void setTrace(boolean trace, String module, Connection conn)
    {
        sqlTraceOneConn = trace;
        this.module = module;
        traceSession(conn);
    }

    void traceSession(Connection conn) {
        boolean sqlTrace = sqlTraceOn || sqlTraceOneConn;
        getDbFactory().traceSession(conn, module, traceTimestamp, sqlTrace );
    }

    static long getNextID(String id_column)
    {
        return getDbFactory().getSequence().getNextId( id_column );
    }

    public static String getNextIDSql(String id_column)
    {
        return getDbFactory().getSequence().getNextIdSql( id_column );
    }

    public static int performAnalyze(String table, int limit, boolean lastPass) {
        return getDbFactory().performAnalyze( table, limit, lastPass );
    }

    public static String getCharacterSet()
    {
        Database db = Database.getDB();
        return db.getUnicodeString();
    }

    private String getUnicodeString()
    {
        if(characterSet == null) characterSet = getDbFactory().setUnicodeString();
        // An empty string from the factory means no Unicode character set and is returned as null;
        // the empty string is cached, so the factory is asked only once.
        if(characterSet.equals("")) return null;
        else return characterSet;

    }

    /**
     * Sets the value into a PreparedStatement.  A java.util.Date value is
     * converted to java.sql.Timestamp first, so callers don't have to do it.
     */
    public static void setPSValue(PreparedStatement pstmt, int index, Object value)
        throws SQLException
    {
        // java.sql.Timestamp is a subclass of java.util.Date and is wrapped again too, which drops
        // its nanoseconds to milliseconds.
        if (value instanceof java.util.Date) {
            value = new java.sql.Timestamp(((java.util.Date)value).getTime());
        }
        pstmt.setObject(index, value);
    }

    public static VArray getTables()
    {
	    VArray vTables = new VArray();

	    Database db = getDB();
	    TransactionManager tm = db.getTransactionManager();

     	ResultSet rs = null;
     	try {
			DatabaseMetaData dbmd = tm.getMetaData();
    		String catalog = null;
    		String tablePattern = null;
    		String[] types = new String[]{"TABLE"};
    		rs = (dbmd.getTables(catalog, db.getSchema(), tablePattern, types));
    		while (rs.next()) {
    			String table = rs.getString(3);
				if (table != null) {
					vTables.addElement(table);
				}
    		}
     	} catch (SQLException ex) {
    		 tm.handleException(ex).escalate();
    	} finally {
    		close(rs);
    		tm.close();
    	}
	    return vTables;
    }

    public static boolean hasTable(String tableName)
    {
    	Database db = getDB();
    	// The loop retries only when escalate() returns normally after a SQLException; a
    	// successful lookup returns on the first pass.
    	while(true) {
    		TransactionManager tm = db.getTransactionManager();
    		ResultSet rs = null;
    		try {
    	        DatabaseMetaData dbmd = tm.getMetaData();
    	        String catalog = null;
    	        // Names are upper-cased before lookup, which fits databases that store identifiers
    	        // in upper case; a null tableName throws NullPointerException.
    	        rs = (dbmd.getTables(catalog, db.getSchema(), tableName.toUpperCase(), null));
    	        return rs.next();
    		} catch (SQLException ex) {
    			tm.handleException(ex).escalate();
    		} finally {
    			close(rs);
    			tm.close();
    		}
    	}
    }

    public static boolean hasTables()
    {
	    try {
			Class tables = Class.forName("com.soltedex.connect.common.db.Tables");
			Field[] fields = tables.getFields();
			for (int i = 0; i < fields.length; i++)
			{
				Field f = fields[i];
				if (Modifier.isStatic(f.getModifiers()))
				{
					try
					{
						// Only static String fields are checked; a static field of another type
						// raises ClassCastException and is skipped.
						String nameValue = (String)f.get(null);

						if(hasTable(nameValue))
						{
							return true;
						}
					}
					catch (ClassCastException ce)
					{
					}
				}
			}

			return false;
		} catch (Exception ex) {
			Debug.kcassert(false, "Exception caught: " + ex.getMessage());
			return false;
		}
    }

    public static boolean hasColumn(String tableName, String columnName)
    {
    	Database db = getDB();
    	while(true) {
    		TransactionManager tm = db.getTransactionManager();
    		ResultSet rs = null;
    		try {
    	        DatabaseMetaData dbmd = tm.getMetaData();
    	        String catalog = null;
    	        rs = (dbmd.getColumns(catalog, db.getSchema(), tableName.toUpperCase(), columnName.toUpperCase()));
    	        return rs.next();
    		} catch (SQLException ex) {
    			tm.handleException(ex).escalate();
    		} finally {
    			close(rs);
    			tm.close();
    		}
    	}
    }

    public static int getColumnType(String tableName, String columnName)
    {
    	Database db = getDB();
    	while(true) {
    		TransactionManager tm = db.getTransactionManager();
    		ResultSet rs = null;
    		try {
    	        DatabaseMetaData dbmd = tm.getMetaData();
    	        String catalog = null;
    	        rs = (dbmd.getColumns(catalog, db.getSchema(), tableName.toUpperCase(), columnName.toUpperCase()));
    	        if (rs.next()) {
    	        	// column 5 holds the JDBC data type
    	        	return rs.getInt(5);
    	        } else {
    	        	// A RuntimeException is not caught by the SQLException handler, so a missing
    	        	// column ends the loop and reaches the caller.
    	        	throw new RuntimeException("Database.getColumnType: " + tableName + "." + columnName + " not found in meta-data");
    	        }
    		} catch (SQLException ex) {
    			tm.handleException(ex).escalate();
    		} finally {
    			close(rs);
    			tm.close();
    		}
    	}
    }

    public static DatabaseError getError(SQLException ex) {   	
        return new DatabaseError(getErrorType(ex), getSQLExceptionDetails(ex), ex);
    }

    static DatabaseError getError(SQLException ex, Database db) {
        String message = "Database=" + db + "\n" + getSQLExceptionDetails(ex);
        return new DatabaseError(getErrorType(ex), message, ex);
    }

    public static DatabaseError getError(SQLException ex, Database db, String sqlCommand) {
        String message = "Database=" + db + "\n" + getSQLExceptionDetails(ex) + "; SQLCommand:" + sqlCommand;
        return new DatabaseError(getErrorType(ex), message, ex);
    }

    public DatabaseError getError(SQLException ex, String sqlCommand) {
        String message = "Database=" + this + "\n" + getSQLExceptionDetails(ex) + "; SQLCommand:" + sqlCommand;
        return new DatabaseError(getErrorType(ex), message, ex);
    }

    /**
     * Walks the getNextException chain, with one line per exception, separated by newlines.
     */
    public static synchronized String getSQLExceptionDetails(SQLException ex)
    {
        String temp = "";
        while (ex != null) {
            temp +=
                "SQLState: " + ex.getSQLState() + "; " +
                "Vendor: " + ex.getErrorCode() + "; " +
                "Message: " + ex.getMessage();
            ex = ex.getNextException();
            if (ex != null) temp += '\n';
        }
        return temp;
    }

    public static int getErrorType(SQLException ex)
    {
    	return getDbFactory().getDbError().getError(ex);
    }

    //This  Method Return whether  SQLWarning  or SQLException
    public static boolean isSqlWarning(SQLException ex)
    {
    	return getDbFactory().getDbError().isSqlWarning(ex);
    }


    /**
     * Executes a SQL query on the given DB.
     * Returns the no. of rows affected.
     * @name executeQuery
     * @param tm TransactionManager to execute query on
     * @param dbQuery DBQuery contains the sql query and parameters
     * @return number of rows affected, or 0 on error
     * @exception none
     */
    public int executeQuery(TransactionManager tm, DBQuery dbQuery)
    {
        PreparedStatement pstmt = null;
        try {
	    Debug.DBV.println(dbQuery.getQuery());
	    pstmt = tm.prepareStatement(dbQuery.getQuery(), dbQuery.getParams());
	    int cRows = pstmt.executeUpdate();
	    Debug.DBV.println("Rows affected: " + cRows);
	    return cRows;
	} catch (SQLException ex) {
	    // The result of handleException is not escalated here, so a failure returns 0 just like an
	    // update that touched no rows.
	    tm.handleException(ex);
	} finally {
	    // The statement is handed back to tm in both branches, whether or not the update
	    // succeeded.
	    if (dbQuery.isCacheable())
		tm.yieldStatement(pstmt);
	    else
		tm.releaseStatement(pstmt);
	}
	return 0;
    }

    /* Logs the database time as a connectivity check */
    public void test() {
    	TransactionManager tm = getTransactionManager();
    	Statement stmt = null;
    	ResultSet rs = null;
    	try {
    		stmt = tm.createStatement();
    		// Depends on a table named DUAL being readable; where it is absent the SQLException
    		// path runs and the connectivity check escalates.
    		rs = stmt.executeQuery("select " + SYSDATE + " from DUAL");
    		if (rs.next()) {
    			Debug.DB.println("Database.test(): " + rs.getString(1)
    			+ " (" + this + ")");
    		} else {
    			Debug.DB.println("Database.test(): failed." + " (" + this + ")");
    		}
    	} catch (SQLException ex) {
    		tm.handleException(ex).escalate();
    	} finally {
    		close(rs);
    		close(stmt);
    		tm.close();
    	}
    }

    /**
     * This method closes the given Statement.  It should be called
     * after every Statement is finished.
     */
    public static void close(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
                // Setting the parameter to null has no effect on the caller's variable.
                stmt = null;
            } catch (SQLException ex) {
                Errors.println(ex);
            }
        }
    }

    /**
     * This method closes the given ResultSet.  It should be called
     * after every ResultSet is finished.
     */
    public static void close(ResultSet rs)
    {
        if(rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (SQLException ex) {
                Errors.println(ex);
            }
        }
    }

    public static Timestamp getTimestamp()
    {
        return new Timestamp(CRMTime.getCurrentMillis());
    }

    /**
     * For debugging only, this returns a list of all drivers loaded for the VM.
     *
     */
    private static void printDriverList()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Driver List: ");
        Enumeration eDrivers = DriverManager.getDrivers();
        if(eDrivers.hasMoreElements())
        {
            while(eDrivers.hasMoreElements())
            {
                sb.append("\n    ");
                sb.append(eDrivers.nextElement().getClass().getName());
            }
        }
        else
           sb.append("empty!");

        Debug.DB.println(sb.toString());
    }

    public Date getDatabaseTime() {

		TransactionManager tm = getTransactionManager();
		Statement stmt = null;
		ResultSet rs = null;

		Date dt = null;
		try {
			stmt = tm.createStatement();
			// If DUAL is absent or unreadable the exception is logged and null is returned, which
			// makes checkTime() report no skew.
			rs = stmt.executeQuery("select " + SYSDATE + " from DUAL");

			if (rs.next()) {
				dt = rs.getTimestamp(1);
			} else {
				Debug.DB.println("Couldn't get System Date from database.");
			}
		} catch (SQLException ex) { // only thrown if DUAL not found or not readable
			Debug.DB.println("Could not find table DUAL, or could not read from DUAL");
		} finally {
			close(rs);
			close(stmt);
			tm.close();
		}
		return dt;
    }

    public String checkTime() {
    	Date databaseTime = getDatabaseTime();
    	Date localTime = new Date();
    	String mesg = null;

    	// A database time that could not be read counts as no mismatch, so startup continues
    	// silently.
    	if (databaseTime == null)
    		return mesg;//null

    	long databaseTimeLong = databaseTime.getTime();
    	long localTimeLong = localTime.getTime();

    	// construct the error message
    	if ((localTimeLong > databaseTimeLong + tolerance) || 
    		(localTimeLong < databaseTimeLong - tolerance)) {
    		mesg =  "Local time (host: " ;
    		mesg += Util.getLocalHostName() + ") = " + new Timestamp(localTimeLong) + "\n" +
    		"Database time (server: "+ this + ") = " + new Timestamp(databaseTimeLong);
    	}

    	return mesg;
    }


    // Suppresses fractional seconds if any and lets the db decide if it's
    // DATE or DATETIME information

    public static String toString(Date date)
    {
        return toString(new Timestamp(date.getTime()));
    }

    // Suppresses fractional seconds if any and lets the db decide if it's
    // DATE or DATETIME information

    public static String toString(long ms)
    {
        return toString(new Timestamp(ms));
    }

    public static String toString(Timestamp ts)
    {
        String tsString = ts.toString();
        // Cuts off the fractional part; for example, "2001-02-03 04:05:06.7" becomes "2001-02-03
        // 04:05:06".
        int index = tsString.indexOf(".");
        if (index != -1) {
            tsString = tsString.substring(0, index);
        }
	 	if(isMsSql())
	         return "convert(datetime,'" + tsString + "')";
		else if(isMySql())
			return "convert('" + tsString + "', datetime)";
		else
	         return "to_date('" + tsString + "', 'YYYY-MM-DD HH24:MI:SS')";
    }

    public static String getSQLFormattedString(Object obj)
    {
        // A null obj throws NullPointerException from toString().
        if(!(obj instanceof Date) && !(obj instanceof Timestamp)) {
            return obj.toString();
        } else
            return (getSQLFunction().toDateString(obj));
    }

    /**
     * An inner class, because releasing a manager has to update the counters of the enclosing
     * Database; transactionManagers and yieldDates are parallel lists that always change together
     * at the same index.
     */
    class DBTransactionManagerCache extends CRMObject {
	// Private variables
	private VArray transactionManagers;
	private VArray yieldDates;
	private int maxElements;
	/**
	 * Idle managers older than 600000 ms (10 minutes) are destroyed at the next purge.
	 */
	private final long msMaxAge = 600000;	// default idle connection max age in miliseconds

	public PurgeThread pThread;

	DBTransactionManagerCache(int size) {
            maxElements = size;
            transactionManagers = new VArray(maxElements);
            yieldDates = new VArray(maxElements);
            pThread = new PurgeThread();
            pThread.setDaemon(true);
            pThread.startPurgeThread(this);
        }

        boolean isEmpty() { return transactionManagers.isEmpty(); }

        /**
         * Not synchronized, so a yield racing with another yield may push past capacity by a few
         * entries.
         */
        boolean isFull() { return (transactionManagers.size() >= maxElements); }

        int getSize() { return transactionManagers.size(); }

        boolean contains(TransactionManager tm) { return transactionManagers.contains(tm); }

        // need the synchronized because we don't have thread safe put / get
        synchronized TransactionManager popTransactionManager() {
            if (isEmpty()) {
                return null;
            }

            // take the most recently yielded transaction manager
	        int index = transactionManagers.size() -1;

            TransactionManager tm =
                (TransactionManager) transactionManagers.elementAt(index);
            transactionManagers.removeElementAt(index);
            yieldDates.removeElementAt(index);

            long indexLong = new Integer(transactionManagers.size()).longValue();
                totalIdleTMs.setValue(indexLong);
            return tm;
        }

        synchronized void pushTransactionManager(TransactionManager tm)
        {
            transactionManagers.addElement(tm);
            yieldDates.addElement(new Long(System.currentTimeMillis()));

            long indexLong = new Integer(transactionManagers.size()).longValue();
            totalIdleTMs.setValue(indexLong);
        }

        int getCapacity() { return maxElements; }

        synchronized void setCapacity(int size)
        {
            // Shrinking destroys the excess from the most recent end; growing just allows more
            // pushes.
            maxElements = size;
            int i = transactionManagers.size();

            // look through existing TrxManagers
            // need to delete them if the amount in use
            // has become greater than that specified
            while (i > maxElements) {
                releaseTransactionManager(
                    (TransactionManager) transactionManagers.elementAt(i-1));
                transactionManagers.removeElementAt(i-1);
                yieldDates.removeElementAt(i-1);
                i--;
            }
        }

        synchronized void purge()
        {
            Debug.DBV.println("Start purging TM cache " + CRMTime.getCurrentDate());
            // Walks from the end, so removing index i does not shift the entries still to be
            // checked.
            for (int i = transactionManagers.size(); --i >= 0; ) {
		      long msElapsed = System.currentTimeMillis() - ((Long) yieldDates.elementAt(i)).longValue();
                if (msElapsed > msMaxAge) {
		            totalTMPurges.incrementValue();
                    releaseTransactionManager(
                        (TransactionManager) transactionManagers.elementAt(i));
                    transactionManagers.removeElementAt(i);
                    yieldDates.removeElementAt(i);
                }
            }
        }

	    public void stopPurgeThread() {
	        pThread.stopPurgeThread();
	        pThread = null;
        }

	    class PurgeThread extends Thread {
	        // private variables
	        private long sleepPeriod = 30 * 60 * 1000;  // 30 minutes between purges
	        private DBTransactionManagerCache cache = null;
	        public AtomicBoolean stopped = new AtomicBoolean(false);
	        public AtomicBoolean purging = new AtomicBoolean(false);

            PurgeThread(long msPeriodicity) {
		        super();
		        sleepPeriod = msPeriodicity;
                setName("TransactionManagerPurgeThread");
            }

            PurgeThread()
	        {
		        super();
                setName("TransactionManagerPurgeThread");
            }

            public void startPurgeThread(DBTransactionManagerCache tmCache, long msPeriodicity) {
                Debug.kcassert(tmCache != null);

                cache = tmCache;
                // start() may be called only once per Thread, so a second start call is ignored
                // while the thread is alive.
                if (!isAlive()) {
		            startThread(msPeriodicity);
                }
            }
	        private void startThread(long msPeriodicity)
            {
		        sleepPeriod = msPeriodicity;
		        this.start();
	        }

            public void startPurgeThread(DBTransactionManagerCache tmCache ) {
                startPurgeThread(tmCache, sleepPeriod);
            }

	        /**
	         * Resets the periodicity value for the purge thread.  After the next
	         * purge is performed, the reset value will be used.
	         * @param msPeriodicity Value to reset it to.
	         */
	        public void resetPeriodicity(long msPeriodicity)
	        {
    		    sleepPeriod = msPeriodicity;
	        }

	        /**
	         * Sets the stopped flag so the thread ends after its current sleep,
	         * and runs one last purge.  The stop is not synchronous: this method
	         * returns without waiting for the thread to end.
	         */
	        public void stopPurgeThread()
	        {
	            // The sleeping thread is not interrupted; it leaves the loop only after its
	            // current sleep ends.
	            stopped.set(true);
	            // Runs on the caller's thread and blocks on the cache lock if a purge is in
	            // progress.
	            doPurge();
	        }

	        @Override
	        public void run() {
	            try {
	    	        Debug.DBV.println("Starting " + getName() + " and going to sleep for " +
                                              sleepPeriod / (1000 * 60) + " minutes");
			        // The first purge happens only after a full period, so nothing is purged in
			        // the first 30 minutes.
			        Thread.sleep(sleepPeriod);
	    	        Debug.DBV.println(getName() + " waking up ...");

	                while (!stopped.get()) {
	                    Debug.DBV.println("Woke up....and calling cache.purge()");
	            	    doPurge();
		            Debug.DBV.println("Going to sleep for " + sleepPeriod / 1000 + " seconds.");
			        Thread.sleep(sleepPeriod);
		            }
                } catch (OutOfMemoryError ome) {
		    // Out of memory ends the process instead of just ending this thread.
		    CRMRuntime.getInstance().exit(Util.getStackTrace(ome));
                } catch (AssertionFailure af) {
                    new CRMError(ErrorTypes.INTERNAL_INCONSISTENCY, af).escalateCritical();
                } catch (Throwable t) {
                    new CRMError(ErrorTypes.UNEXPECTED_EXCEPTION, t).escalateCritical();
                }
	        }

	        /**
	         * Purges the cache unless a purge is already in progress.
	         */
            private void doPurge()
	        {
	            // getAndSet makes the check and the claim one step, so a stop-time purge and a
	            // periodic purge never run at the same time.
	            if (!purging.getAndSet(true))
	            {
	        		try {
                        cache.purge();
		    	    } finally {
	                // now set purging flag back to false so other calls to doPurge can
	                // actually go in and perform a purge
                            purging.set(false);
                        }
	            }
            }
        } // end class PurgeThread
    } // end class DBTransactionManagerCache
}
