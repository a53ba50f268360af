/*
 * Reads and writes the fields of a survey, copying each SurveyField to and from a
 * SurveyFieldModel. Each public method except the list save runs its work in TransRunner.doit and
 * rewraps a LocalizedException as DataAccessException. Reads use Survey.Fetch, while save and
 * delete use Survey.FetchExclusive. A model with an ID updates the existing field; one without an
 * ID gets a newly created key, which is written back to the model.
 */
package com.soltedex.connect.survey.dao;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.transaction.TransObjectBody;
import com.solritra.persistence.transaction.TransRunner;
import com.solritra.persistence.transaction.TransVoidBody;
import com.solritra.rulesurveys.survey.Survey;
import com.solritra.rulesurveys.survey.SurveyField;
import com.soltedex.connect.survey.model.SurveyFieldModel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

/**
 * Seam component named surveyFieldDAO, application-scoped and created at startup; it declares no
 * fields, so it keeps no state between calls.
 */
@Name("surveyFieldDAO")
@Scope(ScopeType.APPLICATION)
@Startup
public class SurveyFieldDAO {

  /**
   * Fetches the survey and returns the field with the given ID as a model, all within one
   * transaction.
   */
  public SurveyFieldModel load(String surveyID, String surveyFieldID) {
    try {
      return (SurveyFieldModel) TransRunner.doit("", new TransObjectBody() {
        public Object run() throws Exception {
          Survey survey = Survey.Fetch(surveyID);
          SurveyField field = survey.getSurveyField(surveyFieldID);
          return createSurveyFieldModel(field);
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
  }

  public List<SurveyFieldModel> loadFields(String surveyID) {
    final List<SurveyFieldModel> surveyFieldModels = new ArrayList<SurveyFieldModel>();
    try {
      TransRunner.doit("", new TransVoidBody() {
        public void run() throws Exception {
          Survey survey = Survey.Fetch(surveyID);
          Enumeration e = survey.getSurveyFields();
          while (e.hasMoreElements()) {
            SurveyField surveyField = (SurveyField)e.nextElement();
            // Null entries in the field enumeration are skipped; the rest are added in the
            // enumeration's order.
            if (surveyField != null) {
              surveyFieldModels.add(createSurveyFieldModel(surveyField));
            }
          }
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
    return surveyFieldModels;
  }

  private SurveyFieldModel createSurveyFieldModel(SurveyField surveyField) {
    SurveyFieldModel fieldModel = new SurveyFieldModel();
    fieldModel.setId(surveyField.getSurveyFieldID());
    fieldModel.setName(surveyField.getSurveyFieldName());
    fieldModel.setQuestion(surveyField.getQuestionText());
    fieldModel.setType(surveyField.getType());
    fieldModel.setSubtype(surveyField.getSubtype());
    // The stored flag is an int: 1 becomes true, and any other value, such as 0, becomes false.
    fieldModel.setRequired((surveyField.getIsRequired() == 1));
    fieldModel.setDefaultValue(surveyField.getDefaultValue());
    fieldModel.setDisplayLength(surveyField.getDisplayLength());
    fieldModel.setLength(surveyField.getLength());
    fieldModel.setFieldConstraint(surveyField.getFieldConstraint());
    fieldModel.setLookupObjectID(surveyField.getLookupObjectID());
    fieldModel.setFieldOrder(surveyField.getFieldOrder());
    fieldModel.setSurveyID(surveyField.getSurveyID());
    return fieldModel;
  }
  
  /**
   * Saves each model through the single-model save, so each element runs its own TransRunner.doit
   * call; an exception stops the loop after the earlier elements have already been saved.
   */
  public void save(List<SurveyFieldModel> surveyFieldModels) {
    for (SurveyFieldModel fieldModel : surveyFieldModels) {
      save(fieldModel);
    }
  }

  public void save(final SurveyFieldModel fieldModel) {
    try {
      TransRunner.doit("", new TransVoidBody() {
        public void run() throws Exception {
          Survey survey = Survey.FetchExclusive(fieldModel.getSurveyID());
          // The ID decides the path: a non-null ID updates the field fetched with
          // getSurveyFieldExclusive, and a null ID adds a new field.
          if (fieldModel.getId() != null) {
            SurveyField field = survey.getSurveyFieldExclusive(fieldModel.getId());
            updateField(field, fieldModel);
          } else {
            addField(fieldModel);
          }
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
  }

  /**
   * Runs inside the caller's transaction body and fetches the survey again with FetchExclusive
   * before adding the field under a freshly created key, with required passed as 1 or 0.
   */
  private void addField(SurveyFieldModel surveyFieldModel) {
    Survey survey = Survey.FetchExclusive(surveyFieldModel.getSurveyID());
    String surveyFieldId = SurveyField.CreateKey("00");
    survey.addSurveyField(surveyFieldId,
                          surveyFieldModel.getName(),
                          surveyFieldModel.getFieldConstraint(),
                          surveyFieldModel.getLength(),
                          surveyFieldModel.getFieldOrder(),
                          surveyFieldModel.getQuestion(),
                          surveyFieldModel.getType(),
                          surveyFieldModel.getSubtype(),
                          surveyFieldModel.getRequired() ? 1 : 0,
                          surveyFieldModel.getDefaultValue(),
                          surveyFieldModel.getDisplayLength(),
                          surveyFieldModel.getLookupObjectID());
    // Writing the key back means a second save of the same model takes the update path instead of
    // adding the field again.
    surveyFieldModel.setId(surveyFieldId);

  }

  /**
   * Copies every editable property onto the fetched field; the field ID and survey ID are left
   * unchanged, and required is stored as 1 or 0.
   */
  private void updateField(SurveyField field, SurveyFieldModel surveyFieldModel) {
    field.setSurveyFieldName(surveyFieldModel.getName());
    field.setQuestionText(surveyFieldModel.getQuestion());
    field.setFieldConstraint(surveyFieldModel.getFieldConstraint());
    field.setLength(surveyFieldModel.getLength());
    field.setFieldOrder(surveyFieldModel.getFieldOrder());
    field.setType(surveyFieldModel.getType());
    field.setSubtype(surveyFieldModel.getSubtype());
    field.setIsRequired(surveyFieldModel.getRequired() ? 1 : 0);
    field.setDefaultValue(surveyFieldModel.getDefaultValue());
    field.setDisplayLength(surveyFieldModel.getDisplayLength());
    field.setLookupObjectID(surveyFieldModel.getLookupObjectID());
  }
  
  /**
   * Deletes the field by ID from the survey fetched with FetchExclusive, within one transaction.
   */
  public void delete(final String surveyID, final String surveyFieldID) {
    try {
      TransRunner.doit("", new TransVoidBody() {
        public void run() throws Exception {
          Survey survey = Survey.FetchExclusive(surveyID);
          survey.deleteSurveyField(surveyFieldID);
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
  }
}
