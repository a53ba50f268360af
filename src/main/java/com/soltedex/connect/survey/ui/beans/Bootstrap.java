/*
 * Starts the rule-survey engine when Seam creates this application-scoped startup component,
 * because the constructor calls init. A static flag lets only the first call do the work. init
 * installs the GUI runtime and builds the engine properties from a classpath default file,
 * overlaid by an optional external file. If no connection provider is registered yet, it registers
 * one backed by the shared transaction manager and records the database server type in those
 * properties. It then starts the engine with the properties and loads deployment metadata through
 * the survey manager.
 */
package com.soltedex.connect.survey.ui.beans;

import com.solritra.persistence.database.ConnectionException;
import com.solritra.persistence.database.ConnectionProvider;
import com.solritra.persistence.database.DatabaseAccess;
import com.solritra.persistence.database.ServerType;
import com.solritra.persistence.logger.Logger;
import com.solritra.persistence.transaction.DBConnectionOperation;
import com.solritra.rulesurveys.RuleSurveysEngine;
import com.solritra.rulesurveys.RulesSurveyEngineException;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.gui.lib.GUIRuntime;
import com.soltedex.connect.survey.exception.InitializationException;
import com.soltedex.connect.survey.util.KCSurveyLogger;
import com.soltedex.connectweb.api.TMDatabaseOperation;
import com.soltedex.connectweb.survey.SurveyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

@Name(value="Bootstrap")
@Scope(value = ScopeType.APPLICATION)
@Startup
public class Bootstrap {

	
	private static String EXTERNAL_PROPERTIES_FILE_PROPERTY = "ruleSurveyProperties";
	private static String EXTERNAL_PROPERTIES_FILE = "rulesurvey.properties";
	private static String KCSURVEY_HOME = "KCSURVEY_HOME";
	private static String DEDICATED_LOGGER = "UseDedicatedLogger";

	/**
	 * Static, so the guard covers every Bootstrap instance loaded by this class loader, not only
	 * this one.
	 */
	private static final AtomicBoolean initialized = new AtomicBoolean(false);
	
	public Bootstrap(){
		init();
	}

	public void init() {
		// getAndSet flips the flag before any work is done, so only the first caller runs the
		// body; a later call returns at once even if the first one threw part-way.
		if (initialized.getAndSet(true)) {
			return;
		}
		Logger.debug(this, "Initializing GUI Runtime");
		CRMRuntime.setInstance(new GUIRuntime());
		Properties ruleSurveyProperties = loadConfigProperties();

		// Boolean.valueOf is true only for the text "true" in any case; a missing key gives false,
		// which picks the KCSurveyLogger branch below.
		boolean useDedicatedLogger = Boolean.valueOf(ruleSurveyProperties.getProperty(DEDICATED_LOGGER));
		// The server type is written only when this class installs the provider, and it must be
		// written before start because the same Properties object is handed to the engine.
		if (DatabaseAccess.getDatabaseAccess().getConnectionProvider() == null) {
			setConnectionProvider();
			putServerType(ruleSurveyProperties);
		}

		try {
			if (useDedicatedLogger) {
				RuleSurveysEngine.getEngine().start(ruleSurveyProperties, null);
			} else {
				RuleSurveysEngine.getEngine().start(ruleSurveyProperties, new KCSurveyLogger());
			}
		} catch (RulesSurveyEngineException e) {
			// Wraps the checked engine failure in an unchecked exception so that component startup
			// fails.
			throw new InitializationException(e);
		}
		Logger.debug(this, "Initializing metadata");
		SurveyManager.initDeploymentsMetadata();
		Logger.debug(this, "Metadata initialized");
		Logger.debug(this, "Connect started");
	}

	private Properties loadConfigProperties() {
		Properties ruleSurveyProperties = new Properties();
		try {
			InputStream defaultPropertiesStream = DatabaseAccess.class.getClassLoader().getResourceAsStream("default_rulesurvey.properties");
			// If the resource is absent, getResourceAsStream returns null and load throws, which
			// the broad catch turns into an InitializationException.
			ruleSurveyProperties.load(defaultPropertiesStream);
		} catch (Exception e) {
			throw new InitializationException("Cannot read default properties file ", e);
		}
		
		// The ruleSurveyProperties system property wins; otherwise KCSURVEY_HOME plus
		// rulesurvey.properties is used, e.g. KCSURVEY_HOME=/opt/kc gives
		// /opt/kc/rulesurvey.properties on Unix; with neither set, only the defaults apply.
		String kcSurveyPropertiesFile = System.getProperty(EXTERNAL_PROPERTIES_FILE_PROPERTY);
		
		if(kcSurveyPropertiesFile == null){
			String kcSurveyHome = System.getenv(KCSURVEY_HOME);
			if(kcSurveyHome!=null){
				kcSurveyPropertiesFile = kcSurveyHome + File.separator + EXTERNAL_PROPERTIES_FILE;
			}
		}
		if(kcSurveyPropertiesFile!=null){
			try{
				FileInputStream inputStream = new FileInputStream(kcSurveyPropertiesFile);
				Properties externalProperties = new Properties();
				externalProperties.load(inputStream);
				// putAll lets any key in the external file replace the default of the same name.
				ruleSurveyProperties.putAll(externalProperties);
			}catch (FileNotFoundException e) {
				throw new InitializationException("Cannot read config properties file "+kcSurveyPropertiesFile,e);
			}catch (IOException e) {
				throw new InitializationException("Cannot read config properties file "+kcSurveyPropertiesFile,e);
			}
		}
		return ruleSurveyProperties;
	}

	protected void setConnectionProvider() {
		DatabaseAccess.getDatabaseAccess().setConnectionProvider(new ConnectionProvider() {
			public DBConnectionOperation getConnection()throws ConnectionException {
				// The transaction manager is fetched on every call rather than cached, so each
				// request wraps whatever Database holds at that moment.
				TransactionManager transactionManager = Database.getDB().getTransactionManager();
				return new TMDatabaseOperation (transactionManager);   
			}
		});
	}
	

	private void putServerType(Properties ruleSurveyProperties) {
		// database type codes: 3 = MS SQL Server, 1 = Oracle, 4 = MySQL, 2 = DB2
		if (Database.getType() == Database.SQL) {
			ruleSurveyProperties.put("DBServerType", ServerType.MSSQLSERVER.name());
		} else if (Database.getType() == Database.ORACLE) {
			ruleSurveyProperties.put("DBServerType", ServerType.ORACLE.name());
		} else if (Database.getType() == Database.MYSQL) {
			ruleSurveyProperties.put("DBServerType", ServerType.MYSQL.name());
		} else if (Database.getType() == Database.DB2) {
			ruleSurveyProperties.put("DBServerType", ServerType.DB2.name());
		} else {
			// Any other type aborts init before the engine is started.
			throw new IllegalArgumentException("Unsupported db server type");
		}
	}
}
