package com.soltedex.connectweb.survey;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.PersistenceException;
import com.solritra.persistence.database.DatabaseServer;
import com.solritra.persistence.database.ServerType;
import com.solritra.persistence.i18n.IMiscStringResourceCodes;
import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.query.manager.QueryManager;
import com.solritra.persistence.transaction.TransRunner;
import com.solritra.persistence.transaction.TransVoidBody;
import com.solritra.persistence.transaction.Transaction;
import com.solritra.rulesurveys.survey.Survey;
import com.solritra.rulesurveys.survey.SurveyDeployment;
import com.solritra.rulesurveys.survey.SurveyField;
import com.soltedex.connectweb.api.SurveyFieldType;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Keeps the data tables of the survey deployments. Each deployment has a table of its own,
 * SURVDATA_ followed by the deployment's key, holding one row per answered survey: the key of its
 * owner (e.g. the customer's id), the date of the answer, and one column per survey field, named
 * after the field. The tables are registered with the server class manager, so that the results
 * of a deployment can be read through its class description.
 */
public final class SurveyManager
{
	/** The start of the name of each data table. */
	private static final String DATA_TABLE_PREFIX = "SURVDATA_";
	/** The column of the key of the answer's owner. */
	private static final String OWNER_KEY_COLUMN = "SURVDATA_OWNERKEY";
	/** The column of the date of the answer. */
	private static final String SUBMISSION_DATE_COLUMN = "SURVDATA_SUBMISSIONDATE";

	private SurveyManager()
	{
	}

	/**
	 * Makes the data table of a new deployment with the survey's fields of the moment, stores its
	 * name in the deployment and registers it.
	 *
	 * @param surveyID the survey
	 * @param surveyDeploymentID the deployment
	 * @throws LocalizedException on a database error
	 */
	public static void createSurveyDataTable(final String surveyID, final String surveyDeploymentID) throws LocalizedException
	{
		// The name depends only on the deployment's key, e.g. key "42" gives SURVDATA_42, so the
		// key must be usable in an SQL table name.
		final String tableName = DATA_TABLE_PREFIX + surveyDeploymentID;
		// Creating the table, storing its name and registering it run in one TransRunner body; any
		// failure leaves as the declared LocalizedException.
		TransRunner.doit("createSurveyDataTable", new TransVoidBody()
		{
			public void run() throws Exception
			{
				Survey survey = Survey.Fetch(surveyID);
				ServerType serverType = DatabaseServer.getInstance().getServerType();
				// Owner keys longer than 32 characters do not fit; the date column's type comes
				// from the database server.
				StringBuffer ddl = new StringBuffer("CREATE TABLE ").append(tableName).append(" (")
					.append(OWNER_KEY_COLUMN).append(" VARCHAR(32), ")
					.append(SUBMISSION_DATE_COLUMN).append(' ').append(serverType.getTimestampType());
				for (Enumeration fields = survey.getSurveyFields(); fields.hasMoreElements();)
				{
					SurveyField field = (SurveyField) fields.nextElement();
					String columnType = getColumnType(field, serverType);
					// FixedText fields take no answer and get no column.
					if (columnType != null)
					{
						// The column is named exactly as the field, so field names must be valid
						// column names, differ from each other and from the two SURVDATA_ columns.
						ddl.append(", ").append(field.getSurveyFieldName()).append(' ').append(columnType);
					}
				}
				// The table must exist before registerDataTable, which reads its columns back from
				// the database.
				execute(ddl.append(')').toString());
				// Storing the name lets initDeploymentsMetadata register the table again at the
				// next start.
				survey.getSurveyDeployment(surveyDeploymentID).setDataTableName(tableName);
				registerDataTable(tableName, survey);
			}
		});
	}

	/**
	 * Registers the data tables of all the deployments; run once when the application starts.
	 *
	 * @throws PersistenceException on a database error, or a data table that is missing
	 */
	public static void initDeploymentsMetadata()
	{
		try
		{
			TransRunner.doit("initDeploymentsMetadata", new TransVoidBody()
			{
				public void run() throws Exception
				{
					for (Iterator it = SurveyDeployment.selectObjects(null, null).iterator(); it.hasNext();)
					{
						SurveyDeployment deployment = (SurveyDeployment) it.next();
						// Deployments without a data table are skipped.
						if (deployment.getDataTableName() != null)
						{
							registerDataTable(deployment.getDataTableName(), Survey.Fetch(deployment.getSurveyID()));
						}
					}
				}
			});
		}
		catch (LocalizedException e)
		{
			// This method declares no exception, so a failure leaves as a PersistenceException.
			throw new PersistenceException(IMiscStringResourceCodes.PER_TransactionFailed, "initDeploymentsMetadata", e);
		}
	}

	/**
	 * @return the column type of a field's answer, or null for a field that takes none
	 */
	private static String getColumnType(SurveyField field, ServerType serverType)
	{
		// valueOf throws IllegalArgumentException for a stored type that names no constant.
		switch (SurveyFieldType.valueOf(field.getType()))
		{
			case TextEntry:
				// The field's length, or 255 when unset; length 40 gives VARCHAR(40).
				return "VARCHAR(" + (field.getLength() != null ? field.getLength().intValue() : 255) + ")";
			case Integer:
				return "INTEGER";
			case Decimal:
				// 28 digits in all, 10 of them after the decimal point.
				return "DECIMAL(28,10)";
			case Date:
				return serverType.getTimestampType();
			case Boolean:
			case Attribute:
				return "VARCHAR(255)";
			case FixedText:
				return null;
			default:
				// MultiLineTextEntry, and Preference, which may hold several values
				return serverType.getTextType();
		}
	}

	/**
	 * Describes a data table from its columns and registers it. A field's column is shown with the
	 * field's question.
	 */
	private static void registerDataTable(String tableName, Survey survey) throws SQLException
	{
		// Keyed in upper case because the column names read back are upper-cased below.
		Hashtable<String, String> labels = new Hashtable<String, String>();
		labels.put(OWNER_KEY_COLUMN, "Owner");
		labels.put(SUBMISSION_DATE_COLUMN, "Submission Date");
		for (Enumeration fields = survey.getSurveyFields(); fields.hasMoreElements();)
		{
			SurveyField field = (SurveyField) fields.nextElement();
			// A null or empty question falls back to the field's name.
			String question = field.getQuestionText();
			labels.put(field.getSurveyFieldName().toUpperCase(),
				question != null && question.length() > 0 ? question : field.getSurveyFieldName());
		}
		// WHERE 1 = 0 returns no rows but still gives the column metadata, so the registered
		// columns are the table's own, not the survey's current fields.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement("SELECT * FROM " + tableName + " WHERE 1 = 0");
		try
		{
			ResultSetMetaData metaData = stmt.executeQuery().getMetaData();
			int columnCount = metaData.getColumnCount();
			String[] columnNames = new String[columnCount];
			int[] sqlTypes = new int[columnCount];
			String[] localizedNames = new String[columnCount];
			for (int i = 0; i < columnCount; i++)
			{
				columnNames[i] = metaData.getColumnName(i + 1).toUpperCase();
				sqlTypes[i] = metaData.getColumnType(i + 1);
				// A column without a label, such as one whose field no longer exists, is shown by
				// its upper-cased name.
				localizedNames[i] = labels.containsKey(columnNames[i]) ? labels.get(columnNames[i]) : columnNames[i];
			}
			ServerClassManager.get().register(new ServerClassDesc(null, tableName, columnNames, sqlTypes, localizedNames));
		}
		finally
		{
			// Closed even when the query or the registration fails.
			QueryManager.close(stmt);
		}
	}

	private static void execute(String sql) throws SQLException
	{
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		try
		{
			stmt.execute();
		}
		finally
		{
			QueryManager.close(stmt);
		}
	}
}
