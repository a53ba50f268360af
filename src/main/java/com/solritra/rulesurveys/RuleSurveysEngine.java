package com.solritra.rulesurveys;

import com.solritra.persistence.database.DatabaseAccess;
import com.solritra.persistence.database.DatabaseServer;
import com.solritra.persistence.database.ServerType;
import com.solritra.persistence.logger.Logger;
import com.solritra.persistence.logger.LoggerWriter;

import java.util.Properties;

/**
 * The rule and survey engine. The host application sets the connection provider in
 * DatabaseAccess and then starts it with its settings (default_rulesurvey.properties, overridden
 * by rulesurvey.properties).
 */
public class RuleSurveysEngine
{
	/** The setting naming the database server, a {@link ServerType} name. */
	private static final String DB_SERVER_TYPE = "DBServerType";

	/**
	 * Made when the class loads; getEngine always returns this one instance.
	 */
	private static final RuleSurveysEngine engine = new RuleSurveysEngine();

	private RuleSurveysEngine()
	{
	}

	/**
	 * @return the one instance
	 */
	public static RuleSurveysEngine getEngine()
	{
		return engine;
	}

	/**
	 * Starts the engine.
	 *
	 * @param properties the settings
	 * @param loggerWriter the writer of the engine's log, or null to keep the engine's dedicated
	 *        log
	 * @throws RulesSurveyEngineException if the database server type is missing or unknown, or no
	 *         connection provider is set
	 */
	public void start(Properties properties, LoggerWriter loggerWriter) throws RulesSurveyEngineException
	{
		if (loggerWriter != null)
		{
			// The writer is set first so that the messages below already go to it.
			Logger.setWriter(loggerWriter);
		}
		String serverType = properties.getProperty(DB_SERVER_TYPE);
		try
		{
			// String.valueOf turns a missing setting into "null", so ServerType.valueOf throws
			// IllegalArgumentException instead of NullPointerException. A missing name and an
			// unknown name then give the same message. The name must match a constant exactly,
			// case included.
			DatabaseServer.getInstance().setServerType(ServerType.valueOf(String.valueOf(serverType)));
		}
		catch (IllegalArgumentException e)
		{
			throw new RulesSurveyEngineException("Unknown " + DB_SERVER_TYPE + ": " + serverType);
		}
		// The host must set the provider before start; this check makes a missing provider fail at
		// start rather than at the first transaction.
		if (DatabaseAccess.getDatabaseAccess().getConnectionProvider() == null)
		{
			throw new RulesSurveyEngineException("No database connection provider is set");
		}
		Logger.debug(this, "Started on a " + serverType + " database");
	}
}
