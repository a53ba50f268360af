/*
 * Pairs an object symbol with its property symbols. Both are stored as given, so later changes to
 * the passed list show through getProperties.
 */
package com.soltedex.connect.survey.ui.rules;

import java.util.ArrayList;
import java.util.List;

public class SimpleObjectSymbol implements RuleObjectSymbol {
    private RuleSymbol symbolInfo;
    private List<RuleSymbol> fieldsInfo;
    
    public SimpleObjectSymbol(RuleSymbol symbolInfo, List<RuleSymbol> fieldsInfo) {
        this.symbolInfo = symbolInfo;
        this.fieldsInfo = fieldsInfo;       
    }    
    
    public List<RuleSymbol> getProperties() {
        return fieldsInfo;
    }

    /**
     * Returns a new list with the object symbol first, if there is one, followed by the
     * properties. A null object symbol, as built when onlyProperties is set, is skipped.
     */
    public List<RuleSymbol> getAllSymbols() {
        List<RuleSymbol> allSymbols = new ArrayList<RuleSymbol>();
        if(symbolInfo != null) 
            allSymbols.add(symbolInfo); 
        allSymbols.addAll(fieldsInfo);        
        return allSymbols;
    }
    
   public RuleSymbol getSymbol() {        
       return symbolInfo;
   }
}
