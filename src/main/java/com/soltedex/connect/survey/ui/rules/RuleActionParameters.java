/*
 * Splits a rule action's parameter names, types and universes on commas and pairs them by position
 * into raw parameters. This happens once, at construction.
 */
package com.soltedex.connect.survey.ui.rules;

import com.solritra.rulesurveys.ruleaction.RuleAction;
import com.soltedex.connect.survey.util.DatabaseValueConverter;

import java.util.ArrayList;
import java.util.List;

public class RuleActionParameters {
	private RuleAction ruleAction;
	private List<RuleActionParameter> rawRuleArgumentList = new ArrayList<RuleActionParameter>();
	
	public RuleActionParameters(RuleAction ruleAction) {
		this.ruleAction = ruleAction;
		parse();
	}
	
	private void parse() {
		String[] parameterNameExpressions = DatabaseValueConverter.splitString(ruleAction.getParameterNames(), ",");
		String[] parameterTypes = DatabaseValueConverter.splitString(ruleAction.getParameterTypes(), ",");
		String[] parameterUniverses = DatabaseValueConverter.splitString(ruleAction.getParameterUniverses(), ",");
		// The name list sets the parameter count. With no names, the list stays empty.
		if(parameterNameExpressions != null) {
			for(int i = 0; i < parameterNameExpressions.length; i++) {
				RuleActionParameter rawRuleArgument = new RuleActionParameter();
				rawRuleArgument.setNameExpression(parameterNameExpressions[i]);
				// Shorter type or universe lists leave later parameters without that value, and
				// extra entries are ignored. For example, names "a,b" with universes "CtxtEntry"
				// give b a null universe, which the base parseExpression rejects.
				if(parameterTypes != null && i < parameterTypes.length) {
				    rawRuleArgument.setType(parameterTypes[i]);
				}
				if(parameterUniverses != null && i < parameterUniverses.length) {
				    rawRuleArgument.setUniverse(parameterUniverses[i]);
				}
				rawRuleArgumentList.add(rawRuleArgument);
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<RuleActionParameter> getRawRuleArgumentList() {
		return rawRuleArgumentList;
	}
}
