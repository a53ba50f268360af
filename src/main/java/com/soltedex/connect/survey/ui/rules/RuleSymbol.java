package com.soltedex.connect.survey.ui.rules;

/**
 * Interface represents a rule symbol with 3 immutable data fields
 * 1. name of the symbol
 * 2. display name of the symbol. can be null
 * 3. type of the symbol
 */
public interface RuleSymbol {
    
    /**
     * Unique key used as the submitted value when the symbol is offered in a selection list.
     */
    public String getName();
    
    /**
     * Text shown to the user; callers must tolerate null.
     */
    public String getDisplayName();
    
    public String getType();
}
