/*
 * Holds one rule's stored fields plus its argument array. initFromRuleAction fills object, method,
 * return type and arguments from a RuleAction through a parser made by
 * RuleParametersParserFactory. createArguments then copies bindings from saved argument strings
 * onto the matching arguments. getArgumentsString and getArgumentsDisplayString turn the array
 * back into text. Once id is set, it alone decides equality and hash code, and clone copies each
 * argument and clears id so the copy counts as unsaved.
 */
package com.soltedex.connect.survey.model;

import com.solritra.rulesurveys.ruleaction.RuleAction;
import com.soltedex.connect.survey.ui.rules.RuleParametersParser;
import com.soltedex.connect.survey.ui.rules.RuleParametersParserFactory;
import com.soltedex.connectweb.rule.RuleArgument;
import com.soltedex.connectweb.rule.RuleParseException;

import java.util.List;

public class BusinessRuleModel implements Cloneable {

    private String id;
    private String ruleSetID;
    private String ruleActionID;
    private int ruleOrder;
    private String condition;
    private String destination;
    private String object;
    private String method;
    /**
     * Null means the rule has no arguments; initFromRuleAction stores null instead of an empty
     * array.
     */
    private RuleArgument []arguments;
    private String returnType;
    
    /**
     * A non-null id marks the rule as saved; clone clears it on the copy.
     */
    public boolean isPersisted() {
        return id != null;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getRuleSetID() {
        return ruleSetID;
    }

    public void setRuleSetID(String ruleSetID) {
        this.ruleSetID = ruleSetID;
    }

    public int getRuleOrder() {
        return ruleOrder;
    }

    public void setRuleOrder(int order) {
        this.ruleOrder = order;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRuleActionID() {
        return ruleActionID;
    }

    public void setRuleActionID(String ruleActionID) {
        this.ruleActionID = ruleActionID;
    }
        
    /**
     * Joins each argument's business rule expression with a bare comma, so expressions a and b
     * give "a,b". A null or empty array gives null, not an empty string.
     */
    public String getArgumentsString() {
        if(arguments != null && arguments.length != 0) {
            StringBuffer buffer = new StringBuffer();
            for(int i=0; i < arguments.length; i++) {
                buffer.append(arguments[i].getBusinessRuleExpression());
                if(i < arguments.length-1)
                    buffer.append(",");
            }
           return buffer.toString();
        }
        return null;
    }
    
    /**
     * Shows only arguments whose binding is non-null, each as "[ name = binding ]". Returns an
     * empty string when none are bound, and null when the array is null or empty.
     */
    public String getArgumentsDisplayString() {
        if(arguments != null && arguments.length != 0) {
            boolean appendComma = false;
            StringBuffer buffer = new StringBuffer();            
            for(int i=0; i < arguments.length; i++) {
                if(arguments[i].getBinding() != null) {
                    buffer.append("[ ").
                        append(arguments[i].getDisplayName()).
                        append(" = ").
                        append(arguments[i].getBinding()).
                        append(" ]");
                    appendComma = true;
                }
                // A comma goes in only after some bound argument has been seen and the next one is
                // bound. Bindings x, null, y give "[ A = x ], [ C = y ]", and bindings null, y
                // give "[ B = y ]" with no leading comma.
                if(appendComma && i < arguments.length-1 && arguments[i+1].getBinding() != null)
                    buffer.append(", ");                
            }
           return buffer.toString();
        }
        return null;
    }    
    
    public RuleArgument []getArguments() {
        return arguments;
    }
    
    public void setArguments(RuleArgument []arguments) {
        this.arguments = arguments;
    }

    // updates parameters from the rule action
    public void initFromRuleAction(RuleAction ruleAction) throws RuleParseException {
        // A null action leaves every field unchanged.
        if(ruleAction != null) {
            RuleParametersParser ruleActionParameters = RuleParametersParserFactory.createParser(ruleAction);
            List<RuleArgument>ruleArguments = ruleActionParameters.getRulesArgumentsList();
            // An empty parameter list is stored as null, which keeps the null-means-none rule the
            // string methods and createArguments depend on.
            if(ruleArguments.size() > 0)
                setArguments(ruleArguments.toArray(new RuleArgument[]{}));
            else
                setArguments(null);                
            setObject(ruleAction.getActionClass());
            setMethod(ruleAction.getMethod());
            setReturnType(ruleAction.getReturnType());
        }
    }
    
    @Override
    public int hashCode() {
        // The hash switches from identity to the id's hash when setId is called, so do not change
        // id while the model sits in a hash-based collection.
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        // With an id set, any BusinessRuleModel with an equal id is equal, whatever its other
        // fields. A model whose id is null never equals this one. Without an id, identity is used.
        if (id != null && obj instanceof BusinessRuleModel) {
            return id.equals(((BusinessRuleModel)obj).id);
        }
        return super.equals(obj);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the copy would share the same RuleArgument
        // objects without the loop below, and setBinding on one would change the other.
        BusinessRuleModel newRule = (BusinessRuleModel) super.clone();
        // Clearing id makes the copy unsaved and turns its equals and hashCode back to identity.
        newRule.setId(null);
        if(arguments != null) {
            RuleArgument []clonedArguments = new RuleArgument[arguments.length];
            int i = 0;
            for(RuleArgument argument : arguments) {
                clonedArguments[i] = (RuleArgument)argument.clone();
                i++;
            }
            newRule.setArguments(clonedArguments);
        }
        return newRule;
    }

    // initializes the arguments from the rule action and applies the saved bindings
    public void createArguments(RuleAction ruleAction, String []arguments) throws RuleParseException {
        // The action is parsed first, so the argument list follows the action's current
        // parameters. Saved strings only supply bindings: parameters the action no longer has are
        // dropped, and new ones stay unbound.
        initFromRuleAction(ruleAction);
        if(arguments != null && this.arguments != null) {
            for(String argument : arguments) {
                // Every argument equal to the parsed saved one gets its binding. If two saved
                // strings match the same argument, the later one wins.
                RuleArgument savedArgument = RuleArgument.createFromBusinessRule(argument);
                // If the rule action yields no arguments, this.arguments is null and saved
                // arguments are skipped.
                for(RuleArgument ruleArgument : this.arguments) {
                    if(ruleArgument.equals(savedArgument)) {
                        ruleArgument.setBinding(savedArgument.getBinding());
                    }
                }
            }
        }  
    }    
}
