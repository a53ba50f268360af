/*
 * Maps one SURVEY_DEPLOYMENT row onto a persistence object whose columns are read and written by
 * their position in the column list registered in classDesc. Survey creates, lists and fetches
 * deployments through the package-private statics, passing its own key, so each lookup stays
 * inside one survey. The getters and setters each touch one column by its index.
 */
package com.solritra.rulesurveys.survey;

import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.persistenceobject.SimpleObject;
import com.solritra.persistence.query.ALogicalExpr;
import com.solritra.persistence.query.ConditionExpr;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/**
 * A time during which a survey is on line (table SURVEY_DEPLOYMENT); the answers given during it
 * are rows of its data table.
 */
public class SurveyDeployment extends SimpleObject
{
	/**
	 * Positions in classDesc's column array; DEPLOYMENTURL (6) and DESCRIPTION (7) have no
	 * constant or accessor in this class and get their values through create.
	 */
	private static final int SURVEYDEPLOYMENTID = 0;
	private static final int SURVEYID = 1;
	private static final int DEPLOYMENTNAME = 2;
	private static final int STARTDATE = 3;
	private static final int ENDDATE = 4;
	private static final int DATATABLENAME = 5;

	/**
	 * Registered once when the class loads; names and JDBC types pair by position, so both arrays,
	 * these constants and the value order of Survey.addSurveyDeployment must change together.
	 */
	private static final ServerClassDesc classDesc = ServerClassManager.get().register(new ServerClassDesc(
		SurveyDeployment.class, "SURVEY_DEPLOYMENT",
		new String[] { "SURVEYDEPLOYMENTID", "SURVEYID", "DEPLOYMENTNAME", "STARTDATE", "ENDDATE", "DATATABLENAME",
			"DEPLOYMENTURL", "DESCRIPTION" },
		new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR,
			Types.VARCHAR, Types.VARCHAR }, null));

	private SurveyDeployment()
	{
		super(classDesc);
	}

	/**
	 * fieldValues holds eight values in column order; Survey.addSurveyDeployment puts its own key
	 * at position 1.
	 */
	static SurveyDeployment create(Object[] fieldValues)
	{
		return (SurveyDeployment) create(classDesc, fieldValues);
	}

	/**
	 * Filters on SURVEYID alone and passes no sort fields, so this query fixes no order for the
	 * deployments it returns.
	 */
	static Vector selectBySurvey(String surveyID)
	{
		return selectObjects(classDesc, new ConditionExpr(classDesc.getFieldDesc(SURVEYID), ConditionExpr.EQUAL, surveyID),
			null, false);
	}

	/**
	 * Both keys must match, so a deployment key of another survey gives null, which lets Survey's
	 * lookup and delete ignore it; unlike SurveyField.fetch there is no lock flag and the read is
	 * always the plain one.
	 */
	static SurveyDeployment fetch(String surveyID, String surveyDeploymentID)
	{
		return (SurveyDeployment) fetch(classDesc, ConditionExpr.makeConjunction(new Object[] {
			new ConditionExpr(classDesc.getFieldDesc(SURVEYDEPLOYMENTID), ConditionExpr.EQUAL, surveyDeploymentID),
			new ConditionExpr(classDesc.getFieldDesc(SURVEYID), ConditionExpr.EQUAL, surveyID) }), false);
	}

	/**
	 * @param condition the condition, or null for all
	 * @param orderBy the fields to sort on, or null
	 * @return the deployments
	 */
	public static Vector selectObjects(ALogicalExpr condition, IFieldDesc[] orderBy)
	{
		return selectObjects(classDesc, condition, orderBy, false);
	}

	public String getSurveyDeploymentID()
	{
		return (String) getValue(SURVEYDEPLOYMENTID);
	}

	public String getSurveyID()
	{
		return (String) getValue(SURVEYID);
	}

	public String getDeploymentName()
	{
		return (String) getValue(DEPLOYMENTNAME);
	}

	public void setDeploymentName(String deploymentName)
	{
		setValue(DEPLOYMENTNAME, deploymentName);
	}

	public Timestamp getStartDate()
	{
		return (Timestamp) getValue(STARTDATE);
	}

	public void setStartDate(Timestamp startDate)
	{
		setValue(STARTDATE, startDate);
	}

	public Timestamp getEndDate()
	{
		return (Timestamp) getValue(ENDDATE);
	}

	public void setEndDate(Timestamp endDate)
	{
		setValue(ENDDATE, endDate);
	}

	/**
	 * @return the table of the answers, or null before it is made
	 */
	public String getDataTableName()
	{
		return (String) getValue(DATATABLENAME);
	}

	public void setDataTableName(String dataTableName)
	{
		setValue(DATATABLENAME, dataTableName);
	}
}
