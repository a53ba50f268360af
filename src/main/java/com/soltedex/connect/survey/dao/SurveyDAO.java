/*
 * Moves surveys between persistence and SurveyModel: it loads one survey by id or a filtered list,
 * saves new or changed surveys, deletes them and checks for duplicate names. Every public method
 * wraps its work in TransRunner.doit and rethrows a LocalizedException as DataAccessException.
 * createSurveyModel is the one conversion from Survey to model, and both loaders use it. Saving a
 * model without an id also creates the rule set the survey points to, and writes both new ids back
 * into the model.
 */
package com.soltedex.connect.survey.dao;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.query.ALogicalExpr;
import com.solritra.persistence.query.ConditionExpr;
import com.solritra.persistence.transaction.TransBooleanBody;
import com.solritra.persistence.transaction.TransObjectBody;
import com.solritra.persistence.transaction.TransRunner;
import com.solritra.persistence.transaction.TransVoidBody;
import com.solritra.rulesurveys.rules.RuleSet;
import com.solritra.rulesurveys.survey.Survey;
import com.soltedex.connect.survey.model.SurveyModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

@Name("surveyDAO")
@Scope(ScopeType.APPLICATION)
@Startup
public class SurveyDAO {

	public SurveyModel load(final String surveyID) {
		try {
			return (SurveyModel) TransRunner.doit("", new TransObjectBody() {

				@Override
				public Object run() throws Exception {
					Survey survey = Survey.Fetch(surveyID);
					return createSurveyModel(survey);
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}
	}

	/**
	 * Department and company ids are stored as BigDecimal and narrowed with longValue into the
	 * model's long fields.
	 */
	public SurveyModel createSurveyModel(Survey survey) {
		SurveyModel surveyModel = new SurveyModel();
		surveyModel.setName(survey.getName());
		surveyModel.setDescription(survey.getDescription());
		surveyModel.setId(survey.getSurveyID());
		surveyModel.setRuleSetID(survey.getRuleSetID());
		surveyModel.setTopicType(survey.getTopicType());
		surveyModel.setDefaultURL(survey.getDefaultURL());
		surveyModel.setDepartmentID(survey.getDepartmentID().longValue());
		surveyModel.setCompanyID(survey.getCompanyID().longValue());
		return surveyModel;
	}

	public List<SurveyModel> loadSurveys(final List<Long> departmentsIDList, final long companyId) {

		final List<SurveyModel> surveyModels = new ArrayList<SurveyModel>();
		try {
			TransRunner.doit("", new TransVoidBody() {

				@Override
				public void run() throws Exception {
					ALogicalExpr condition = null;

					// surveys of the given company within any of the given departments
					ConditionExpr expr = new ConditionExpr(Survey.getServerClassDesc().getFieldDesc(10),
							ConditionExpr.EQUAL, new BigDecimal(companyId));
					condition = ConditionExpr.makeConjunction(new Object[] { expr,
							new ConditionExpr(Survey.getServerClassDesc().getFieldDesc(9), ConditionExpr.IN,
									departmentsIDList) });
					Vector surveyList = Survey.selectObjects(condition, null);
					for (Enumeration surveys = surveyList.elements(); surveys.hasMoreElements();) {
						Survey survey = (Survey) surveys.nextElement();
						// Null entries are skipped, and every other survey is converted within the
						// same transaction body.
						if (survey != null) {
							surveyModels.add(createSurveyModel(survey));
						}
					}
				}

			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}
		return surveyModels;
	}

	public void save(final SurveyModel surveyModel) {
		try {
			TransRunner.doit("", new TransVoidBody() {

				@Override
				public void run() throws Exception {
					// A new survey first gets a rule set, created with a fresh key and named after
					// the survey plus "_rule_set", so survey "Intake" gets rule set
					// "Intake_rule_set". The survey is then created pointing at that rule set.
					// Both keys are written back, so the next save of this model takes the update
					// branch.
					if (surveyModel.getId() == null) {
						String ruleSetId = RuleSet.CreateKey("00");
						RuleSet.Create(ruleSetId, surveyModel.getName() + "_rule_set", "", "type");
						String id = Survey.CreateKey("00");
						Survey.Create(id, surveyModel.getDescription(), surveyModel.getName(), surveyModel
								.getTopicType(), ruleSetId, surveyModel.getDefaultURL(), null, "US", "EN", new BigDecimal(surveyModel
								.getDepartmentID()), new BigDecimal(surveyModel.getCompanyID()));
						surveyModel.setId(id);
						surveyModel.setRuleSetID(ruleSetId);
					} else {
						// On update, the survey's id and rule set link are not changed.
						Survey survey = Survey.FetchExclusive(surveyModel.getId());
						survey.setName(surveyModel.getName());
						survey.setDescription(surveyModel.getDescription());
						survey.setDefaultURL(surveyModel.getDefaultURL());
						survey.setTopicType(surveyModel.getTopicType());
						survey.setDepartmentID(new BigDecimal(surveyModel.getDepartmentID()));
						survey.setCompanyID(new BigDecimal(surveyModel.getCompanyID()));
					}
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}
	}

	public void delete(final String surveyID) {
		try {
			TransRunner.doit("", new TransVoidBody() {

				@Override
				public void run() throws Exception {
					Survey survey = Survey.FetchExclusive(surveyID);
					survey.DeleteSelf();
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}
	}

	/**
	 * Reports whether another survey already uses surveyName: a survey found by that name counts
	 * unless its id equals surveyId. Example: checking "Intake" for survey S1 returns false when
	 * the only "Intake" is S1 itself, and true when it belongs to S2. With a null surveyId, any
	 * survey found by name counts, because String.equals(null) is false.
	 */
	public boolean surveyExists(final String surveyName, final String surveyId) {
		try {
			return TransRunner.doit("", new TransBooleanBody() {

				@Override
				public boolean run() throws Exception {
					Survey survey = Survey.FetchSurveyByName(surveyName);
					return (survey != null) && !survey.getSurveyID().equals(surveyId);
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}
	}

}
