/*
 * Converts between persisted business rules, which belong to a rule set, and BusinessRuleModel
 * objects, and loads, saves and deletes them. Each public method runs its work inside
 * TransRunner.doit and turns a LocalizedException into the unchecked DataAccessException, so
 * callers see no checked persistence errors. Reads go through createBusinessRule, which also
 * resolves the rule's RuleAction to build typed arguments. Writes go through save, which chooses
 * addRule or updateRule depending on whether the model already has an id.
 */
package com.soltedex.connect.survey.dao;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.transaction.TransObjectBody;
import com.solritra.persistence.transaction.TransRunner;
import com.solritra.persistence.transaction.TransVoidBody;
import com.solritra.rulesurveys.ruleaction.RuleAction;
import com.solritra.rulesurveys.rules.BusinessRule;
import com.solritra.rulesurveys.rules.RuleSet;
import com.soltedex.connect.survey.exception.KCSurveyException;
import com.soltedex.connect.survey.model.BusinessRuleModel;
import com.soltedex.connect.survey.util.DatabaseValueConverter;
import com.soltedex.connectweb.rule.RuleParseException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

@Name("businessRuleDAO")
@Scope(ScopeType.APPLICATION)
@Startup
public class BusinessRuleDAO {
	
    /**
     * Fetches the rule set, then the rule with the given id inside it, and converts the rule to a
     * model within the same transaction body.
     */
    public BusinessRuleModel load(final String ruleSetID, final String businessRuleID) {
    	try {
			return (BusinessRuleModel) TransRunner.doit("", new TransObjectBody() {
				  
				@Override
				public Object run() throws Exception {
					RuleSet ruleSet = RuleSet.Fetch(ruleSetID);
					BusinessRule rule = ruleSet.getBusinessRule(businessRuleID);
					return createBusinessRule(rule);
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}		
	}
    
	public List<BusinessRuleModel> loadRules(final String ruleSetID) {
		// Results are collected in this final local list from inside the anonymous body, because
		// the body's run method returns nothing; null entries from the enumeration are skipped.
		final List<BusinessRuleModel> rulesList = new ArrayList<BusinessRuleModel>();
		try {
			TransRunner.doit("", new TransVoidBody() {
				  
				@Override
				public void run() throws Exception {
					RuleSet ruleSet = RuleSet.Fetch(ruleSetID);
					for (Enumeration rules = ruleSet.getBusinessRules();rules.hasMoreElements();) {
						BusinessRule rule = (BusinessRule) rules.nextElement();
						if (rule!=null) {
							rulesList.add(createBusinessRule(rule));
						}
					}
				}
			});
			
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}		
		return rulesList;
	}

	/**
	 * Copies the scalar fields, then fetches the RuleAction named by the rule so the model can
	 * interpret the rule's arguments. The stored arguments are one string split with "," as
	 * separator, so "a,b" reaches createArguments as two values. A RuleParseException from that
	 * step is rethrown as KCSurveyException.
	 */
	private BusinessRuleModel createBusinessRule(BusinessRule rule) throws KCSurveyException {
		BusinessRuleModel model = new BusinessRuleModel();
		model.setId(rule.getBusinessRuleID());
		model.setRuleSetID(rule.getRuleSetID());
		model.setRuleActionID(rule.getRuleActionID());
		model.setRuleOrder(rule.getRuleOrder());
		model.setCondition(rule.getCondition());
		model.setDestination(rule.getDestination());
		model.setObject(rule.getObject());
		model.setMethod(rule.getMethod());
		RuleAction ruleAction = RuleAction.Fetch(rule.getRuleActionID());
		try {
			model.createArguments(ruleAction,DatabaseValueConverter.splitString(rule.getArguments(),","));
		} catch (RuleParseException e) {
			throw new KCSurveyException(e);
		}
		return model;
	}

	/**
	 * Saves each model in turn through save(BusinessRuleModel), so each rule gets its own
	 * TransRunner.doit call rather than one shared call; new models receive their ids as they are
	 * added.
	 */
	public void save(List<BusinessRuleModel> rules) {
		for (BusinessRuleModel ruleModel: rules) {
			save(ruleModel);
		}
	}

	public void save(final BusinessRuleModel ruleModel) {
		try {
			TransRunner.doit("", new TransVoidBody() {
				  
				@Override
				public void run() throws Exception {
					RuleSet ruleSet = RuleSet.Fetch(ruleModel.getRuleSetID());
					// A model with an id is treated as an existing rule, fetched through
					// getBusinessRuleExclusive and overwritten; a model without an id is added as
					// a new rule.
					if (ruleModel.getId()!=null) {
						BusinessRule rule = ruleSet.getBusinessRuleExclusive(ruleModel.getId());
						updateRule(rule,ruleModel);
					} else {
						addRule(ruleModel);
					}
				}
			});		
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}
	}

	private void addRule(BusinessRuleModel ruleModel) {
		// Fetches the rule set with FetchExclusive before adding to it, then generates a new key
		// with BusinessRule.CreateKey and passes that key along with the model's fields.
		RuleSet ruleSet = RuleSet.FetchExclusive(ruleModel.getRuleSetID()); 
		String businessRuleID = BusinessRule.CreateKey("00");
		ruleSet.addBusinessRule(
				businessRuleID, 
				ruleModel.getRuleOrder(), 
				ruleModel.getCondition(), 
				ruleModel.getObject(),
				ruleModel.getMethod(), 
				ruleModel.getArgumentsString(), 
				ruleModel.getDestination(), 
				ruleModel.getRuleActionID() 
		);
		// Writing the generated key back to the model makes a later save of the same model update
		// this rule instead of adding another.
		ruleModel.setId(businessRuleID);
	}

	/**
	 * Overwrites every editable field of the rule from the model; the rule's id and rule set id
	 * are left as they were.
	 */
	private void updateRule(BusinessRule rule, BusinessRuleModel ruleModel) {
		rule.setRuleOrder(ruleModel.getRuleOrder());
		rule.setCondition(ruleModel.getCondition());
		rule.setObject(ruleModel.getObject());
		rule.setMethod(ruleModel.getMethod());
		rule.setArguments(ruleModel.getArgumentsString());
		rule.setDestination(ruleModel.getDestination());
		rule.setRuleActionID(ruleModel.getRuleActionID());
	}

	public void delete(final String ruleSetID, final String businessRuleID) {
		try {
			TransRunner.doit("", new TransVoidBody() {
				  
				@Override
				public void run() throws Exception {
					// The rule is removed through its rule set, which is fetched with
					// FetchExclusive first.
					RuleSet ruleSet = RuleSet.FetchExclusive(ruleSetID);
					ruleSet.deleteBusinessRule(businessRuleID);
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}		
	}

	/**
	 * Fetches one RuleAction by id in its own transaction body, with the same exception wrapping
	 * as the other methods.
	 */
	public RuleAction getRuleAction(final String ruleActionID) {
		try {
			return (RuleAction) TransRunner.doit("", new TransObjectBody() {
				  
				@Override
				public Object run() throws Exception {
					return RuleAction.Fetch(ruleActionID);
				}
			});
		} catch (LocalizedException e) {
			throw new DataAccessException(e);
		}		
	}

}
