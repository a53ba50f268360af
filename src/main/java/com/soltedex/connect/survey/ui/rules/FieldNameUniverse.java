/*
 * Lists the properties of whichever context object the rule's "object" argument is currently bound
 * to, and renders them as a drop-down. It reads the current rule and survey from the Seam context
 * and asks the conversation's universe factory for the context-object symbols of the survey's
 * type. It then picks the symbol whose name matches the binding and turns that symbol's type into
 * property metadata. Without a bound "object" argument, the list is empty and the drop-down shows
 * only its blank entry.
 */
package com.soltedex.connect.survey.ui.rules;

import com.soltedex.connect.survey.ui.beans.RuleHome;
import com.soltedex.connect.survey.ui.beans.SurveyHome;
import com.soltedex.connectweb.api.SurveyType;
import com.soltedex.connectweb.rule.BusinessObjectSymbolMetadataManager;
import com.soltedex.connectweb.rule.RuleArgument;
import com.soltedex.connectweb.rule.RuleSymbolMetadata;
import com.soltedex.connectweb.rule.RuleSymbolPropertyMetadata;

import ecruiser.component.Select;
import ecruiser.util.FacesUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

import org.jboss.seam.Component;

public class FieldNameUniverse implements ListOfValuesUniverse {
    public List<RuleSymbol> getSymbols() {
        RuleHome ruleHome = (RuleHome) Component.getInstance("RuleHome");
        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");
        
        List<RuleSymbol> symbols = new ArrayList<>();
        
        RuleArgument[] ruleArguments = ruleHome.getInstance().getArguments();
        if(ruleArguments != null) {
            for(RuleArgument ruleArgument : ruleArguments) {
                // Only an argument named "object" with a binding set drives the list. An unbound
                // one adds nothing, so the object must be chosen before any field names appear.
                if("object".equals(ruleArgument.getName()) && ruleArgument.getBinding() != null) {
                    RuleParameterUniverseFactory universeFactory = (RuleParameterUniverseFactory) Component.getInstance("ParameterUniverseFactory");
                    // The survey's topic type must be a SurveyType constant name, or valueOf
                    // throws.
                    SurveyType surveyType = SurveyType.valueOf(surveyHome.getInstance().getTopicType());
                    ListOfValuesUniverse objectsUniverse = (ListOfValuesUniverse) universeFactory.
                        getUniverse(ParameterUniverseType.CtxtObject, surveyType);
                    List<RuleSymbol> objectSymbols = objectsUniverse.getSymbols();
                    for(RuleSymbol objectSymbol : objectSymbols) {
                        // The binding holds the object symbol's name, for example "CUSTOMER". The
                        // matching symbol's type, a class name, is the key for the metadata
                        // lookup.
                        if(ruleArgument.getBinding().equals(objectSymbol.getName())) {
                            RuleSymbolMetadata ruleSymbolMetadata = BusinessObjectSymbolMetadataManager.getMetadata(objectSymbol.getType());
                            // A null metadata result adds no properties instead of failing.
                            if(ruleSymbolMetadata != null) {
                                Collection<RuleSymbolPropertyMetadata> propertiesMetadata = ruleSymbolMetadata.getPropertiesMetadata();
                                for(RuleSymbolPropertyMetadata propertyMetadata : propertiesMetadata) {
                                    // Each option's value is the property name and its label is
                                    // the display name.
                                    symbols.add(new NamedSymbol(propertyMetadata.getPropertyName(), propertyMetadata.getDisplayName(), null));
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return symbols;
    }
    
    public UIComponent createComponent(String compLabel, String valueBinding) {
        Select select = new Select();
        
        // The blank entry lets no field be chosen.
        select.setIncludeBlank(true);
        select.setAutoId();
        select.setLabelText(compLabel);
        select.setValueBinding("value", FacesUtils.createValueBinding(valueBinding));
        
        // Symbols are recomputed on every call, so the options follow the latest object binding.
        List<RuleSymbol> symbols = getSymbols();
        for(RuleSymbol info : symbols) {
            SelectItem item = new SelectItem(info.getName(), info.getDisplayName());
            select.addItem(item);
        }
        return select;
    }
}
