package com.soltedex.connect.survey.ui.rules;

import com.solritra.rulesurveys.ruleaction.RuleAction;
import com.soltedex.connectweb.rule.RuleParseException;

public class RuleParametersParserFactory {

    /**
     * The method constructs a proper parameters parser for a given action.
     * @param action Action to construct a parser for it. 
     * @return New parser. If the ruleActionName if for a customer rule action, returns CustomerRuleParametersParser.
     * @throws RuleParseException
     */
    public static RuleParametersParser createParser(RuleAction action) throws RuleParseException {
        // Only the exact action names "Create Customer" and "Update Customer" get the customer
        // parser; the match is case sensitive, and any other name, including null, gets the plain
        // parser.
        if ("Create Customer".equals(action.getRuleActionName())) {
            // Both customer actions share one parser type, so a new customer action needs its own
            // branch here.
            return new CustomerRuleParametersParser(action);
        } else if ("Update Customer".equals(action.getRuleActionName())) {
            return new CustomerRuleParametersParser(action);
        } else
            return new RuleParametersParser(action);
    }
}
