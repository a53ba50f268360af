/*
 * Conversation-scoped editor for one survey and its fields, business rules and deployments, each
 * backed by an injected DAO. The survey is loaded lazily from surveyId on the first getInstance
 * call and cached until save clears it. The three lists are filled by Seam factories, or by their
 * getters on first read. Each add, delete, move or duplicate on a list renumbers positions where
 * needed and then writes the list back through its DAO. duplicateSurvey works apart from the
 * lists: it copies a survey with its stored fields and rules under a fresh name.
 */
package com.soltedex.connect.survey.ui.beans;

import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.survey.dao.BusinessRuleDAO;
import com.soltedex.connect.survey.dao.SurveyDAO;
import com.soltedex.connect.survey.dao.SurveyDeploymentDAO;
import com.soltedex.connect.survey.dao.SurveyFieldDAO;
import com.soltedex.connect.survey.exception.KCSurveyRuntimeException;
import com.soltedex.connect.survey.model.BusinessRuleModel;
import com.soltedex.connect.survey.model.SurveyDeploymentModel;
import com.soltedex.connect.survey.model.SurveyFieldModel;
import com.soltedex.connect.survey.model.SurveyModel;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.datamodel.DataModel;

@Name("SurveyHome")
@Scope(ScopeType.CONVERSATION)
public class SurveyHome  implements Serializable 
{ 
	@In (value="surveyDeploymentDAO") private SurveyDeploymentDAO surveyDeploymentDAO;
	@In (value="surveyFieldDAO") private SurveyFieldDAO surveyFieldDAO;
	@In (value="surveyDAO") private SurveyDAO surveyDAO;
	@In (value="businessRuleDAO") private BusinessRuleDAO businessRuleDAO;
	
	/**
	 * Key of the survey being edited; SurveyListPage.editSurvey sets it, and save replaces it with
	 * the saved survey's id.
	 */
	private String surveyId;
	/**
	 * Cached survey; being transient it is not serialized with the conversation, and getInstance
	 * rebuilds it when null.
	 */
	private transient SurveyModel survey;
	
	/**
	 * Seam DataModel lists outjected for the page tables; surveyFields and surveyRules stay null
	 * until their factory or getter runs, and the add methods need them loaded.
	 */
	@DataModel private List<SurveyFieldModel> surveyFields;
	@DataModel private List<BusinessRuleModel> surveyRules;
	@DataModel private List<SurveyDeploymentModel> surveyDeployments;
	
	/**
	 * Loads the stored survey when an id is known, otherwise starts a blank one for a new survey.
	 */
	protected SurveyModel createInstance() 
	{
		if (surveyId != null) 
			return surveyDAO.load(surveyId);
		
		return new SurveyModel();
	}

	public SurveyModel getInstance() 
	{
		if (survey == null) 
			survey = createInstance();
		
		return survey;
	}

	/**
	 * Only forces the lazy load of the survey; the returned instance is discarded.
	 */
	public void wire() 
	{
		getInstance();
	}
	
	/**
	 * Requires survey to be loaded already. It stamps the session user's company, saves, keeps the
	 * id and drops the cached object, so the next getInstance reloads it from the store by id.
	 */
	public String save() 
	{
		UserRow user = KCFacesUtils.getSessionUserRow();
		survey.setCompanyID(user.getCompanyID());
		surveyDAO.save(survey);
		surveyId = survey.getId();
		survey = null;
		
		return "success";
	}
	
	private boolean validate()
	{
		return !surveyDAO.surveyExists(survey.getName(), survey.getId());
	}
	
	public String revert()
	{		
		return "success";
	}

	public boolean isPersisted() 
	{
		return survey != null && survey.isPersisted();
	}
	
	/**
	 * Gives "valid" only when the id resolves to a persisted survey; a new blank survey gives
	 * "invalid".
	 */
	public String validateEntityFound()
	{
		getInstance();
		return this.isPersisted() ? "valid" : "invalid";
	}
	
	public String getSurveyId()
	{
		return this.surveyId;
	}

	public void setSurveyId(String surveyID) 
	{
		this.surveyId = surveyID;
	}

	@Factory("surveyFields")
	public void loadFields()
	{
		// Fields are keyed by surveyId alone, so this reads whatever id is set at call time.
		this.surveyFields = surveyFieldDAO.loadFields(this.surveyId);
	}
	
	public void addField(SurveyFieldModel field)
	{
		// The new field's order equals the current count, placing it last: with three fields at
		// orders 0 to 2 it gets 3.
		field.setFieldOrder(this.surveyFields.size());
		field.setSurveyID(this.surveyId);
				
		this.surveyFields.add(field);
		saveFields();
	}

	public void saveFields()
	{
		this.surveyFieldDAO.save(this.surveyFields);
	}
	
	public void deleteField(SurveyFieldModel field)
	{
		// An unsaved field exists only in the list, so only persisted ones need a delete in the
		// store.
		if (field.isPersisted())
		{
			this.surveyFieldDAO.delete(this.surveyId, field.getId());
		}
		
		this.surveyFields.remove(field);
		
		// Renumbering closes the gap, e.g. orders 0,1,2 become 0,1 after the middle field is
		// removed.
		setFieldsOrder();
		saveFields();
	}
	
	public SurveyFieldModel revertField(SurveyFieldModel fieldModel)
	{
		if (fieldModel != null && fieldModel.isPersisted())
		{
			// Swaps the edited field in the list for its stored copy; the field must be in
			// surveyFields, where indexOf finds it through its equals.
			SurveyFieldModel revertedField = surveyFieldDAO.load(
					fieldModel.getSurveyID(), fieldModel.getId());
			
			int index = this.surveyFields.indexOf(fieldModel);
			this.surveyFields.set(index, revertedField);
			
			return revertedField;
		}
		
		return null;
	}
	
	public void moveFieldUp(SurveyFieldModel field)
    {
		if (this.surveyFields == null) return;
		
		// Example: with [a,b,c], moving c gives index 2, c is removed and re-added at 1, giving
		// [a,c,b]; the first element or an absent one (index -1) stays put, but the list is still
		// renumbered and saved.
		int index = this.surveyFields.indexOf(field);
		if (index > 0) 
		{
			this.surveyFields.remove(index);
			this.surveyFields.add(index - 1, field);
		}
		
		setFieldsOrder();
		saveFields();		
    }
    
	public void moveFieldDown(SurveyFieldModel field)
    {
		if (this.surveyFields == null) return;
		
		int index = this.surveyFields.indexOf(field);
		// The bound excludes the last element, which cannot move further down.
		if (index >= 0 && index < this.surveyFields.size() - 1) 
		{
			this.surveyFields.remove(index);
			this.surveyFields.add(index + 1, field);    		
		}
		
		setFieldsOrder();
		saveFields();				
    }    
    
    /**
     * Sets each field's order to its list position from 0, overwriting earlier values.
     */
    public void setFieldsOrder()
    {
        int index = 0;
        
        for (SurveyFieldModel fieldModel : this.surveyFields)
        {
        	fieldModel.setFieldOrder(index++);
        }    	
    }
    
	public List<SurveyFieldModel> getSurveyFields()
	{
		// the rule window reads the fields on pages that have not loaded them
		if (this.surveyFields == null)
		{
			loadFields();
		}
		return this.surveyFields;
	}
	
	public List<BusinessRuleModel> getBusinessRules()
	{
		// the validators read the rules on pages that have not loaded them
		if (this.surveyRules == null)
		{
			// Loads the survey first because rules are keyed by its rule-set id, not by the survey
			// id.
			getInstance();
			loadRules();
		}
		return this.surveyRules;
	}
	
	@Factory("surveyRules")
	public void loadRules()
	{
		this.surveyRules = businessRuleDAO.loadRules(getInstance().getRuleSetID());
	}
	
	public void addBusinessRule(BusinessRuleModel rule)
	{
		// As with fields, a new rule is appended with order equal to the current count; survey
		// must already be loaded for its rule-set id.
		rule.setRuleOrder(surveyRules.size());
		rule.setRuleSetID(survey.getRuleSetID());
		
		this.surveyRules.add(rule);
		saveRules();		
	}
	
	public void moveRuleUp(BusinessRuleModel rule)
    {
		if (this.surveyRules == null) return;
		
		int index = this.surveyRules.indexOf(rule);
		if (index > 0) 
		{
			this.surveyRules.remove(index);
			this.surveyRules.add(index - 1, rule);
		}
		
		setRulesOrder();
		saveRules();		
    }
    
	public void moveRuleDown(BusinessRuleModel rule)
    {
		if (this.surveyRules == null) return;
		
		int index = this.surveyRules.indexOf(rule);
		if (index >= 0 && index < surveyRules.size() - 1) 
		{
			this.surveyRules.remove(index);
			this.surveyRules.add(index + 1, rule);    		
		}
		
		setRulesOrder();
		saveRules();				
    }	
	
    /**
     * Same 0-based renumbering as setFieldsOrder, applied to rules.
     */
    public void setRulesOrder()
    {
        int index = 0;
        
        for (BusinessRuleModel rule : this.surveyRules)
        {
        	rule.setRuleOrder(index++);
        }    	
    }
	
	public void deleteRule(BusinessRuleModel rule)
	{
		if (rule.isPersisted())
		{
			// The store delete needs both the rule-set id and the rule id.
			this.businessRuleDAO.delete(rule.getRuleSetID(), rule.getId());
		}
		
		this.surveyRules.remove(rule);
		
		setRulesOrder();
		saveRules();
	}
	
	public void saveRules()
	{
		this.businessRuleDAO.save(surveyRules);
	}
	
	public BusinessRuleModel revertRule(BusinessRuleModel ruleModel)
	{
		if (ruleModel != null && ruleModel.isPersisted())
		{
			BusinessRuleModel revertedRule = businessRuleDAO.load(
				ruleModel.getRuleSetID(), ruleModel.getId());
			
			int index = this.surveyRules.indexOf(ruleModel);
			this.surveyRules.set(index, revertedRule);
			
			return revertedRule;
		}
		
		return null;
	}
	
	@Factory("surveyDeployments")
	public void loadDeployments()
	{
		getInstance();
		// An unsaved survey has no stored deployments, so an empty list is used, which keeps
		// addDeployment and getLocked working.
		if (this.isPersisted())
			this.surveyDeployments = surveyDeploymentDAO.loadDeployments(this.survey.getId());		
		else
			this.surveyDeployments = new ArrayList<SurveyDeploymentModel>();
	}
	
	public SurveyDeploymentModel revertDeployment(SurveyDeploymentModel deployment)	
	{
		// Returns the stored copy of a persisted deployment, or null for a null or unsaved one;
		// surveyDeployments is left as it is.
		if (deployment != null && deployment.isPersisted())
			return surveyDeploymentDAO.load(
				deployment.getSurveyID(), deployment.getSurveyDeploymentID());
		
		return null;
	}
	
	public void addDeployment(SurveyDeploymentModel deployment)
	{
		deployment.setSurveyID(this.surveyId);
		surveyDeployments.add(deployment);	
		saveDeployments();
	}
	
	public void saveDeployments()
	{
    	// Deployments are saved one by one, whereas fields and rules go to their DAO as whole
    	// lists.
    	for (SurveyDeploymentModel deploymentModel : this.surveyDeployments)
    	{
    		surveyDeploymentDAO.save(deploymentModel);
    	}
	}
	
	public void deleteDeployment(SurveyDeploymentModel deployment)
	{
		if (deployment.isPersisted())
			surveyDeploymentDAO.delete(deployment);
		
		surveyDeployments.remove(deployment);
		saveDeployments();
	}
	
	public BusinessRuleModel duplicateRule(BusinessRuleModel rule)
	{
		BusinessRuleModel newRule = null;
		
		try
		{
			// A clone failure is rethrown unchecked, so callers need no checked handling.
			newRule = (BusinessRuleModel)rule.clone();
		}
		catch (CloneNotSupportedException e) 
		{
			throw new KCSurveyRuntimeException(e);
		}
		
		// The duplicate is appended at the end and keeps every other cloned value, including its
		// rule-set id.
		newRule.setRuleOrder(this.surveyRules.size());
		this.surveyRules.add(newRule);
		saveRules();
		
		return newRule;
	}
	
	public SurveyFieldModel duplicateField(SurveyFieldModel field)
	{
		SurveyFieldModel newField = null;
		
		try
		{
			newField = (SurveyFieldModel)field.clone();
		}
		catch (CloneNotSupportedException e) 
		{
			throw new KCSurveyRuntimeException(e);
		}
		
		newField.setFieldOrder(this.surveyFields.size());

    	// Picks a name no field uses yet: the base name first, then base_1, base_2 and so on.
    	// Suffixes go on the clone's own name, so with "q" and "q_1" present, duplicating "q"
    	// yields "q_2", and duplicating "q_1" yields "q_1_1".
    	int index = 1;
    	String newFieldName;
    	boolean fieldNameFound = true;
    	newFieldName = newField.getName();
    	
    	while (fieldNameFound)
    	{
    		fieldNameFound = false;
    		
        	for (SurveyFieldModel fieldModel : this.surveyFields)
        	{
        		if (fieldModel.getName().equals(newFieldName)) 
        		{
        			fieldNameFound = true;
        			break;
        		}
        	}
        	
        	if (fieldNameFound)
        	{
        		newFieldName = newField.getName() + "_" + index;
        		index++;
        	}
    	}	
    	
    	newField.setName(newFieldName);		
		this.surveyFields.add(newField);
		saveFields();
		
		return newField;
	}
	
	public SurveyModel duplicateSurvey(SurveyModel survey)
	{
		SurveyModel newSurvey = null;
		
		try
		{
			newSurvey = (SurveyModel)survey.clone();
		}
		catch (CloneNotSupportedException e) 
		{
			throw new KCSurveyRuntimeException(e);
		}
		
		// Tries name_1, name_2 and onward until surveyExists reports a free name; with "Intake_1"
		// taken, the copy of "Intake" is named "Intake_2".
		int index = 1;
    	while (surveyDAO.surveyExists(
    		survey.getName() + "_" + index, survey.getId())) index++;
		
    	newSurvey.setName(survey.getName() + "_" + index);
    	
    	// Only a stored survey has fields and rules to copy; an unsaved one is returned renamed
    	// but not saved.
    	if (survey.isPersisted())
    	{
    		// copy survey
        	surveyDAO.save(newSurvey);
        	
        	// copy fields
    		List<SurveyFieldModel> fields = 
    			surveyFieldDAO.loadFields(survey.getId());
    		
    		for (SurveyFieldModel field : fields)
    		{
    			try
    			{
    				SurveyFieldModel newField = (SurveyFieldModel)field.clone();
    				// Each copied field points at the new survey's id, which is read after the
    				// survey was saved.
    				newField.setSurveyID(newSurvey.getId());
    				surveyFieldDAO.save(newField);
    			}
    			catch (CloneNotSupportedException e) 
    			{
    				throw new KCSurveyRuntimeException(e);
    			}
    		}

    		// copy business rules
    		List<BusinessRuleModel> rules = 
    			businessRuleDAO.loadRules(survey.getRuleSetID());
    		
    		for (BusinessRuleModel rule : rules)
    		{
    			try
    			{
    				BusinessRuleModel newRule = (BusinessRuleModel)rule.clone();
    				// Copied rules point at the new survey's rule-set id instead of the
    				// original's.
    				newRule.setRuleSetID(newSurvey.getRuleSetID());
    				businessRuleDAO.save(newRule);
    			}
    			catch (CloneNotSupportedException e) 
    			{
    				throw new KCSurveyRuntimeException(e);
    			}
    		}	    		
    	}
    	
		return newSurvey;
	}
	
	public List<SurveyDeploymentModel> getSurveyDeployments()
	{
		if (this.surveyDeployments == null)
		{
			getInstance();
			loadDeployments();
		}
		return this.surveyDeployments;
	}
	
	/**
	 * A survey counts as locked once it has at least one deployment; the deployments are loaded
	 * first if needed.
	 */
	public boolean getLocked()
	{
		return getSurveyDeployments().size() > 0;
	}
}
