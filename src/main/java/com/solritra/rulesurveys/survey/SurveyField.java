/*
 * Maps one SURVEY_FIELD row onto a persistence object addressed by column index, the constants
 * below giving each column's position in classDesc. Survey builds, lists and fetches its questions
 * through the package-private statics, passing its own key so every lookup is bound to one survey,
 * and listing is sorted on FIELDORDER. The accessors each read or write one column; FIELDORDER and
 * ISREQUIRED are read as primitive ints and boxed on write, while the other INTEGER columns stay
 * nullable Integers.
 */
package com.solritra.rulesurveys.survey;

import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.persistenceobject.SimpleObject;
import com.solritra.persistence.query.ConditionExpr;

import java.sql.Types;
import java.util.Vector;

/**
 * A question of a survey (table SURVEY_FIELD). Its name is also the name of its column in the data
 * table of each deployment.
 */
public class SurveyField extends SimpleObject
{
	/**
	 * Positions 0 to 12 in classDesc's column array; changing that array means renumbering these
	 * and reordering the values Survey.addSurveyField passes to create.
	 */
	private static final int SURVEYFIELDID = 0;
	private static final int SURVEYID = 1;
	private static final int FIELDNAME = 2;
	private static final int FIELDCONSTRAINT = 3;
	private static final int FIELDLENGTH = 4;
	private static final int FIELDORDER = 5;
	private static final int QUESTIONTEXT = 6;
	private static final int FIELDTYPE = 7;
	private static final int SUBTYPE = 8;
	private static final int ISREQUIRED = 9;
	private static final int DEFAULTVALUE = 10;
	private static final int DISPLAYLENGTH = 11;
	private static final int LOOKUPOBJECTID = 12;

	/**
	 * Names and JDBC types pair by position; the four INTEGER columns are FIELDLENGTH, FIELDORDER,
	 * ISREQUIRED and DISPLAYLENGTH, which is why their accessors use Integer or int.
	 */
	private static final ServerClassDesc classDesc = ServerClassManager.get().register(new ServerClassDesc(SurveyField.class,
		"SURVEY_FIELD",
		new String[] { "SURVEYFIELDID", "SURVEYID", "FIELDNAME", "FIELDCONSTRAINT", "FIELDLENGTH", "FIELDORDER",
			"QUESTIONTEXT", "FIELDTYPE", "SUBTYPE", "ISREQUIRED", "DEFAULTVALUE", "DISPLAYLENGTH", "LOOKUPOBJECTID" },
		new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.VARCHAR,
			Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.VARCHAR }, null));

	private SurveyField()
	{
		super(classDesc);
	}

	/**
	 * fieldValues holds thirteen values in column order; Survey.addSurveyField puts the survey key
	 * at position 1 and boxes fieldOrder and isRequired.
	 */
	static SurveyField create(Object[] fieldValues)
	{
		return (SurveyField) create(classDesc, fieldValues);
	}

	/**
	 * Sorted on FIELDORDER only, so fields sharing an order number have no order fixed by this
	 * query; this is the order Survey.getSurveyFields gives.
	 */
	static Vector selectBySurvey(String surveyID)
	{
		return selectObjects(classDesc, new ConditionExpr(classDesc.getFieldDesc(SURVEYID), ConditionExpr.EQUAL, surveyID),
			new IFieldDesc[] { classDesc.getFieldDesc(FIELDORDER) }, false);
	}

	/**
	 * Both keys must match, so a field key of another survey gives null; exclusive is true only
	 * for Survey.getSurveyFieldExclusive's locking read.
	 */
	static SurveyField fetch(String surveyID, String surveyFieldID, boolean exclusive)
	{
		return (SurveyField) fetch(classDesc, ConditionExpr.makeConjunction(new Object[] {
			new ConditionExpr(classDesc.getFieldDesc(SURVEYFIELDID), ConditionExpr.EQUAL, surveyFieldID),
			new ConditionExpr(classDesc.getFieldDesc(SURVEYID), ConditionExpr.EQUAL, surveyID) }), exclusive);
	}

	public String getSurveyFieldID()
	{
		return (String) getValue(SURVEYFIELDID);
	}

	public String getSurveyID()
	{
		return (String) getValue(SURVEYID);
	}

	public String getSurveyFieldName()
	{
		return (String) getValue(FIELDNAME);
	}

	/**
	 * Changes only this row; a column already named after the field in a deployment's data table
	 * is not renamed here.
	 */
	public void setSurveyFieldName(String surveyFieldName)
	{
		setValue(FIELDNAME, surveyFieldName);
	}

	/**
	 * @return "AllowUserEntry", a "min:max" range, or null
	 */
	public String getFieldConstraint()
	{
		return (String) getValue(FIELDCONSTRAINT);
	}

	public void setFieldConstraint(String fieldConstraint)
	{
		setValue(FIELDCONSTRAINT, fieldConstraint);
	}

	/**
	 * @return the most characters of an answer, or null
	 */
	public Integer getLength()
	{
		return (Integer) getValue(FIELDLENGTH);
	}

	public void setLength(Integer length)
	{
		setValue(FIELDLENGTH, length);
	}

	/**
	 * Read as a primitive int, unlike the nullable Integer columns; setFieldOrder boxes it back.
	 */
	public int getFieldOrder()
	{
		return getInt(FIELDORDER);
	}

	public void setFieldOrder(int fieldOrder)
	{
		setValue(FIELDORDER, Integer.valueOf(fieldOrder));
	}

	public String getQuestionText()
	{
		return (String) getValue(QUESTIONTEXT);
	}

	public void setQuestionText(String questionText)
	{
		setValue(QUESTIONTEXT, questionText);
	}

	/**
	 * @return the name of the field's SurveyFieldType
	 */
	public String getType()
	{
		return (String) getValue(FIELDTYPE);
	}

	public void setType(String type)
	{
		setValue(FIELDTYPE, type);
	}

	/**
	 * @return the display type, or the size of a text area as "width:height"
	 */
	public String getSubtype()
	{
		return (String) getValue(SUBTYPE);
	}

	public void setSubtype(String subtype)
	{
		setValue(SUBTYPE, subtype);
	}

	/**
	 * @return 1 if an answer is required, else 0
	 */
	public int getIsRequired()
	{
		return getInt(ISREQUIRED);
	}

	/**
	 * Callers pass 1 or 0 as getIsRequired describes; the number is boxed and stored as given.
	 */
	public void setIsRequired(int isRequired)
	{
		setValue(ISREQUIRED, Integer.valueOf(isRequired));
	}

	public String getDefaultValue()
	{
		return (String) getValue(DEFAULTVALUE);
	}

	public void setDefaultValue(String defaultValue)
	{
		setValue(DEFAULTVALUE, defaultValue);
	}

	public Integer getDisplayLength()
	{
		return (Integer) getValue(DISPLAYLENGTH);
	}

	public void setDisplayLength(Integer displayLength)
	{
		setValue(DISPLAYLENGTH, displayLength);
	}

	/**
	 * @return the id of the attribute or preference the field asks for, or null
	 */
	public String getLookupObjectID()
	{
		return (String) getValue(LOOKUPOBJECTID);
	}

	public void setLookupObjectID(String lookupObjectID)
	{
		setValue(LOOKUPOBJECTID, lookupObjectID);
	}
}
