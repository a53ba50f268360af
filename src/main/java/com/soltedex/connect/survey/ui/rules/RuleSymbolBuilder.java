/*
 * Builds a rule object symbol for a named value of a given class. It looks up the class's property
 * metadata so that the object and each of its properties become symbols a rule can refer to.
 */
package com.soltedex.connect.survey.ui.rules;

import com.soltedex.connectweb.rule.BusinessObjectSymbolMetadataManager;
import com.soltedex.connectweb.rule.RuleSymbolMetadata;
import com.soltedex.connectweb.rule.RuleSymbolPropertyMetadata;

import java.util.ArrayList;
import java.util.List;

public class RuleSymbolBuilder {


    public static RuleObjectSymbol buildSymbol(String symbolName, String symbolClass, boolean onlyProperties) {
        RuleSymbolMetadata symbolMetadata = BusinessObjectSymbolMetadataManager.getMetadata(symbolClass);        
        // A null metadata result means the class is unknown to the metadata manager, and the else
        // branch below handles that case.
        if(symbolMetadata != null) {
            RuleSymbol symbolInfo = null;
            // When onlyProperties is true the object symbol stays null, so the result holds only
            // the dotted property symbols.
            if(onlyProperties == false) {
                symbolInfo = new NamedSymbol(symbolName, symbolName, symbolClass);
            }
            List<RuleSymbol> fieldsInfo = new ArrayList<RuleSymbol>();
            for(RuleSymbolPropertyMetadata propertyMetadata: symbolMetadata.getPropertiesMetadata()) {                
                // Each property gets a dotted name built from the symbol name and the property
                // name, e.g. symbol order with property total becomes order.total. Its display
                // name uses the property's display name after the same prefix, and its type is
                // left null.
                fieldsInfo.add(new NamedSymbol(symbolName + "." + propertyMetadata.getPropertyName(), symbolName + "." + propertyMetadata.getDisplayName(), null));
            }
            return new SimpleObjectSymbol(symbolInfo, fieldsInfo);
        } else {
            // Without metadata the result holds just the plain symbol and an empty property list,
            // whatever onlyProperties says.
            RuleSymbol symbolInfo = new NamedSymbol(symbolName, symbolName, symbolClass);
            return new SimpleObjectSymbol(symbolInfo, new ArrayList<RuleSymbol>());
        }
        
    }

}
