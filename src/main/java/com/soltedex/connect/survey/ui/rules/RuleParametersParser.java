/*
 * Turns a rule action's raw parameters into rule arguments. The constructor builds
 * RuleActionParameters from the action and passes each raw parameter to parseExpression, which
 * subclasses may override. The base version splits the name expression on colons into type,
 * display name and optional name, and copies the raw universe. Any invalid parameter throws
 * RuleParseException out of the constructor, so no parser exists for a partly parsed action.
 */
package com.soltedex.connect.survey.ui.rules;

import com.solritra.rulesurveys.ruleaction.RuleAction;
import com.soltedex.connectweb.rule.RuleArgument;
import com.soltedex.connectweb.rule.RuleParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.jboss.seam.Component;

public class RuleParametersParser {
	private RuleAction ruleAction;
	/**
	 * Protected so that subclass overrides of parseExpression can append to it. The getter hands
	 * out only a read-only view.
	 */
	protected List<RuleArgument> rulesArgumentsList = new ArrayList<RuleArgument>();
	
	public RuleParametersParser(RuleAction ruleAction) throws RuleParseException {
		this.ruleAction = ruleAction;
		// Parsing runs inside the constructor, so an override of parseExpression executes before
		// its subclass's constructor body and any fields set there.
		parse();
	}
	
	private void parse() throws RuleParseException {
		RuleActionParameters rawRuleArguments = new RuleActionParameters(ruleAction);
		List<RuleActionParameter> rawRuleArgumentList = rawRuleArguments.getRawRuleArgumentList();
		rulesArgumentsList = new ArrayList<RuleArgument>();
		
		for(RuleActionParameter rawRuleArgument : rawRuleArgumentList) {
			parseExpression(rawRuleArgument);
		}
	}

	protected void parseExpression(RuleActionParameter rawRuleArgument) throws RuleParseException {
		RuleArgument ruleArgument = new RuleArgument();
		RuleParameterUniverseFactory puFactory =
			(RuleParameterUniverseFactory) Component.getInstance("ParameterUniverseFactory");
		
        String parameterUniverse = rawRuleArgument.getUniverse();
        // The universe is checked first, so a parameter missing both universe and name reports the
        // universe.
        if(parameterUniverse == null) {
        	throw new RuleParseException("Invalid universe for : " + rawRuleArgument);
        }
        ruleArgument.setUniverse(parameterUniverse);
		
		String parameterNameExpression = rawRuleArgument.getNameExpression();
		if(parameterNameExpression == null) {
			throw new RuleParseException("Invalid name expression for : " + rawRuleArgument);
		}
		
		// Expected form: type:displayName[:name]
		StringTokenizer expressionTokenizer = new StringTokenizer(parameterNameExpression, ":");
		// For example, "Field:Email" gives type Field with display name and name Email, and
		// "Field:Email:email" sets the name to email. "Field" alone reaches the throw below. Empty
		// tokens are skipped, so "Field::Email" parses like "Field:Email", and tokens past the
		// third are ignored.
		if(expressionTokenizer.hasMoreTokens()) {
			String argumentType = expressionTokenizer.nextToken();
			ruleArgument.setType(argumentType);
			if(expressionTokenizer.hasMoreTokens()) {
				String displayName = expressionTokenizer.nextToken();
                ruleArgument.setDisplayName(displayName);
                ruleArgument.setName(displayName);
                if(expressionTokenizer.hasMoreTokens()) {
                    ruleArgument.setName(expressionTokenizer.nextToken());
                }
				rulesArgumentsList.add(ruleArgument);
                return;
            }
		}
		throw new RuleParseException("Invalid parameter name expression : " + parameterNameExpression);
    }

	public List<RuleArgument> getRulesArgumentsList() {
		// Callers get a read-only view of the parsed arguments.
		return Collections.unmodifiableList(rulesArgumentsList);
	}
}
