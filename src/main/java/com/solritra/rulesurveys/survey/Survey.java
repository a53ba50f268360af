package com.solritra.rulesurveys.survey;

import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.metadata.api.IServerClassDesc;
import com.solritra.persistence.persistenceobject.SimpleObject;
import com.solritra.persistence.query.ALogicalExpr;
import com.solritra.persistence.query.ConditionExpr;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A survey (table SURVEY): its questions are its {@link SurveyField}s, its rules a rule set, and
 * each {@link SurveyDeployment} puts it on line for a time. Deleting a survey deletes its fields
 * and deployments (the tables cascade), not its rule set.
 */
public class Survey extends SimpleObject
{
	/**
	 * Positions in the column list of classDesc; getValue and setValue address columns by them.
	 */
	private static final int SURVEYID = 0;
	private static final int DESCRIPTION = 1;
	private static final int NAME = 2;
	private static final int TOPICTYPE = 3;
	private static final int RULESETID = 4;
	private static final int DEFAULTURL = 5;
	/**
	 * ERRORURL, COUNTRY and LANGUAGE, at 6 to 8, have no constant and no accessors here;
	 * DEPARTMENTID is 9 because positions follow the list.
	 */
	private static final int DEPARTMENTID = 9;
	private static final int COMPANYID = 10;

	/**
	 * Column names and SQL types pair by position. Moving a column shifts the constants above and
	 * the argument order of Create. DEPARTMENTID and COMPANYID are DECIMAL, matching the
	 * BigDecimal casts in their getters.
	 */
	private static final ServerClassDesc classDesc = ServerClassManager.get().register(new ServerClassDesc(Survey.class, "SURVEY",
		new String[] { "SURVEYID", "DESCRIPTION", "NAME", "TOPICTYPE", "RULESETID", "DEFAULTURL", "ERRORURL", "COUNTRY",
			"LANGUAGE", "DEPARTMENTID", "COMPANYID" },
		new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
			Types.VARCHAR, Types.VARCHAR, Types.DECIMAL, Types.DECIMAL }, null));

	/**
	 * Private: surveys come from Create and the fetch and select methods.
	 */
	private Survey()
	{
		super(classDesc);
	}

	/**
	 * @return the description of the class; its fields are numbered in the order of
	 *         {@link #Create}'s arguments, e.g. 9 for the department and 10 for the company
	 */
	public static IServerClassDesc getServerClassDesc()
	{
		// The registered description itself, so callers can build conditions and sort orders for
		// selectObjects from its field descriptions.
		return classDesc;
	}

	/**
	 * Stores a new survey.
	 *
	 * @param surveyID its key
	 * @param description its description
	 * @param name its name, unique among the surveys
	 * @param topicType the name of its SurveyType
	 * @param ruleSetID the rule set of its rules
	 * @param defaultURL the page it is shown with
	 * @param errorURL the page shown when it cannot be, or null
	 * @param country its country code, e.g. "US"
	 * @param language its language code, e.g. "EN"
	 * @param departmentID its department
	 * @param companyID its company
	 * @return the survey
	 */
	public static Survey Create(String surveyID, String description, String name, String topicType, String ruleSetID,
		String defaultURL, String errorURL, String country, String language, BigDecimal departmentID, BigDecimal companyID)
	{
		// Values in column order, which is the order of the arguments.
		return (Survey) create(classDesc, new Object[] { surveyID, description, name, topicType, ruleSetID, defaultURL,
			errorURL, country, language, departmentID, companyID });
	}

	/**
	 * @return the survey, or null if there is none with that key
	 */
	public static Survey Fetch(String surveyID)
	{
		return (Survey) fetch(classDesc, surveyID, false);
	}

	/**
	 * Reads the survey and locks it until the transaction ends.
	 *
	 * @return the survey, or null if there is none with that key
	 */
	public static Survey FetchExclusive(String surveyID)
	{
		return (Survey) fetch(classDesc, surveyID, true);
	}

	/**
	 * @return the survey of that name, or null
	 */
	public static Survey FetchSurveyByName(String name)
	{
		// Matches the name exactly; false reads without a lock, as in Fetch.
		return (Survey) fetch(classDesc, new ConditionExpr(classDesc.getFieldDesc(NAME), ConditionExpr.EQUAL, name), false);
	}

	/**
	 * @param condition the condition, or null for all
	 * @param orderBy the fields to sort on, or null
	 * @return the surveys
	 */
	public static Vector selectObjects(ALogicalExpr condition, IFieldDesc[] orderBy)
	{
		// false: no lock, as in Fetch.
		return selectObjects(classDesc, condition, orderBy, false);
	}

	public String getSurveyID()
	{
		return (String) getValue(SURVEYID);
	}

	public String getDescription()
	{
		return (String) getValue(DESCRIPTION);
	}

	public void setDescription(String description)
	{
		setValue(DESCRIPTION, description);
	}

	public String getName()
	{
		return (String) getValue(NAME);
	}

	public void setName(String name)
	{
		setValue(NAME, name);
	}

	public String getTopicType()
	{
		return (String) getValue(TOPICTYPE);
	}

	public void setTopicType(String topicType)
	{
		setValue(TOPICTYPE, topicType);
	}

	/**
	 * The rule set key has no setter here.
	 */
	public String getRuleSetID()
	{
		return (String) getValue(RULESETID);
	}

	public String getDefaultURL()
	{
		return (String) getValue(DEFAULTURL);
	}

	public void setDefaultURL(String defaultURL)
	{
		setValue(DEFAULTURL, defaultURL);
	}

	public BigDecimal getDepartmentID()
	{
		return (BigDecimal) getValue(DEPARTMENTID);
	}

	public void setDepartmentID(BigDecimal departmentID)
	{
		setValue(DEPARTMENTID, departmentID);
	}

	public BigDecimal getCompanyID()
	{
		return (BigDecimal) getValue(COMPANYID);
	}

	public void setCompanyID(BigDecimal companyID)
	{
		setValue(COMPANYID, companyID);
	}

	/**
	 * @return the fields, in field order
	 */
	public Enumeration getSurveyFields()
	{
		// Sorted on FIELDORDER by SurveyField.selectBySurvey.
		return SurveyField.selectBySurvey(getSurveyID()).elements();
	}

	/**
	 * @return the field, or null if the survey has none with that key
	 */
	public SurveyField getSurveyField(String surveyFieldID)
	{
		return SurveyField.fetch(getSurveyID(), surveyFieldID, false);
	}

	/**
	 * Reads a field and locks it until the transaction ends.
	 *
	 * @return the field, or null if the survey has none with that key
	 */
	public SurveyField getSurveyFieldExclusive(String surveyFieldID)
	{
		return SurveyField.fetch(getSurveyID(), surveyFieldID, true);
	}

	/**
	 * Stores a new field of the survey; the arguments are its values, see {@link SurveyField}.
	 *
	 * @return the field
	 */
	public SurveyField addSurveyField(String surveyFieldID, String surveyFieldName, String fieldConstraint, Integer length,
		int fieldOrder, String questionText, String type, String subtype, int isRequired, String defaultValue,
		Integer displayLength, String lookupObjectID)
	{
		// Values in the column order of SurveyField, this survey's key second. fieldOrder and
		// isRequired are boxed, while length and displayLength may stay null.
		return SurveyField.create(new Object[] { surveyFieldID, getSurveyID(), surveyFieldName, fieldConstraint, length,
			Integer.valueOf(fieldOrder), questionText, type, subtype, Integer.valueOf(isRequired), defaultValue,
			displayLength, lookupObjectID });
	}

	/**
	 * Deletes a field of the survey; a key the survey has not is ignored.
	 */
	public void deleteSurveyField(String surveyFieldID)
	{
		// Looked up under this survey's key, so a field with the same key in another survey is
		// left alone.
		SurveyField field = getSurveyField(surveyFieldID);
		if (field != null)
		{
			field.DeleteSelf();
		}
	}

	/**
	 * @return the deployments
	 */
	public Vector getSurveyDeployments()
	{
		// Unsorted, and returned as the Vector itself, not as an Enumeration like the fields.
		return SurveyDeployment.selectBySurvey(getSurveyID());
	}

	/**
	 * @return the deployment, or null if the survey has none with that key
	 */
	public SurveyDeployment getSurveyDeployment(String surveyDeploymentID)
	{
		// No locking variant: SurveyDeployment.fetch always reads without a lock.
		return SurveyDeployment.fetch(getSurveyID(), surveyDeploymentID);
	}

	/**
	 * Stores a new deployment of the survey; its data table is made afterwards.
	 *
	 * @param surveyDeploymentID its key
	 * @param deploymentName its name
	 * @param startDate when it starts, or null
	 * @param endDate when it ends, or null
	 * @param dataTableName the table of its answers, or null before it is made
	 * @param deploymentURL where it is on line, or null
	 * @param description its description, or null
	 * @return the deployment
	 */
	public SurveyDeployment addSurveyDeployment(String surveyDeploymentID, String deploymentName, Timestamp startDate,
		Timestamp endDate, String dataTableName, String deploymentURL, String description)
	{
		// Values in the column order of SurveyDeployment, this survey's key second.
		return SurveyDeployment.create(new Object[] { surveyDeploymentID, getSurveyID(), deploymentName, startDate, endDate,
			dataTableName, deploymentURL, description });
	}

	/**
	 * Deletes a deployment of the survey, not its data table; a key the survey has not is ignored.
	 */
	public void deleteSurveyDeployment(String surveyDeploymentID)
	{
		// Only the row goes; the table named by getDataTableName stays.
		SurveyDeployment deployment = getSurveyDeployment(surveyDeploymentID);
		if (deployment != null)
		{
			deployment.DeleteSelf();
		}
	}
}
