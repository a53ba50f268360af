package com.soltedex.connect.survey.ui.beans;

import com.solritra.rulesurveys.ruleaction.RuleAction;
import com.soltedex.connect.survey.dao.BusinessRuleDAO;
import com.soltedex.connect.survey.model.BusinessRuleModel;

import java.io.Serializable;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * Provides an entity for a currently selected business rule being edited
 */
@Name("RuleHome")
@Scope(ScopeType.CONVERSATION)
public class RuleHome implements Serializable
{
	@In("businessRuleDAO")
	private BusinessRuleDAO businessRuleDAO;
	/**
	 * The rule being added or edited; EditRulesPage sets it on open and clears it on cancel.
	 */
	private BusinessRuleModel instance;

	public BusinessRuleModel getInstance()
	{
		return instance;
	}

	public void setInstance(BusinessRuleModel instance)
	{
		this.instance = instance;
	}
	
	/** Returns the rule action for the supplied business rule.*/
	public RuleAction getRuleAction(BusinessRuleModel rule)
	{
		if (rule.getRuleActionID() == null)
		{
			return null;
		}
		return businessRuleDAO.getRuleAction(rule.getRuleActionID());
	}
}
