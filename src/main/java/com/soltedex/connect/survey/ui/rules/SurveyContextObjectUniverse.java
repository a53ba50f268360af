/*
 * Supplies the choices for a drop-down rule parameter: the destinations of rules defined earlier
 * in the survey, then any registered default symbols. getSymbols fetches the survey and the
 * current rule from Seam components on every call, so its result follows the current editing
 * state. createComponent turns that result into select items, using the symbol name as the value
 * and the display name as the label.
 */
package com.soltedex.connect.survey.ui.rules;

import com.soltedex.connect.survey.model.BusinessRuleModel;
import com.soltedex.connect.survey.ui.beans.RuleHome;
import com.soltedex.connect.survey.ui.beans.SurveyHome;
import com.soltedex.connectweb.api.SurveyType;

import ecruiser.component.Select;
import ecruiser.util.FacesUtils;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

import org.jboss.seam.Component;

public class SurveyContextObjectUniverse implements ListOfValuesUniverse {

    /**
     * Appended after the rule destinations on each getSymbols call, with no duplicate check
     * against them; filled through addDefaultContextObjectSymbol.
     */
    private List<RuleSymbol> defaultContextSymbols = new ArrayList<RuleSymbol>();
    private SurveyType surveyType;
    
    public List<RuleSymbol> getSymbols() {
        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");
        BusinessRuleModel currentRuleModel = ((RuleHome) Component.getInstance("RuleHome")).getInstance();

        List<RuleSymbol> infoList = new ArrayList<RuleSymbol>();
        List<BusinessRuleModel> businessRuleModels = surveyHome.getBusinessRules();
        // Rules are walked in the survey's order and the walk stops at the rule being edited. If
        // no rule is being edited, every rule's destination counts.
        for (BusinessRuleModel model : businessRuleModels) {
            // break if we reach current rule, include only rules that were defined before
            if (currentRuleModel != null) {
                if (currentRuleModel.equals(model)) {
                    break;
                }
            }
            if (model.getDestination() != null) {
                NamedSymbol symbol = new NamedSymbol(model.getDestination(), model.getDestination(), model
                        .getReturnType());
                // When contains finds an equal symbol already in the list, the first one is kept,
                // along with the return type it was created with.
                if (!infoList.contains(symbol)) {
                    infoList.add(symbol);
                }
            }
        }
        // Because default symbols are appended without the contains check, one of them may repeat
        // a destination.
        infoList.addAll(defaultContextSymbols);
        return infoList;
    }
    
    public void addDefaultContextObjectSymbol(RuleSymbol symbolInfo) {
        defaultContextSymbols.add(symbolInfo);
    }

    public UIComponent createComponent(String compLabel, String valueBinding) {
        Select select = new Select();
        // The blank entry lets the parameter be left unselected.
        select.setIncludeBlank(true);
        select.setAutoId();
        select.setLabelText(compLabel);
        select.setValueBinding("value", FacesUtils.createValueBinding(valueBinding));
        for (RuleSymbol info : getSymbols())
        {
            SelectItem item = new SelectItem(info.getName(), info.getDisplayName());
            select.addItem(item);
        }
        return select;
    }

    public void setSurveyType(SurveyType surveyType) {
        this.surveyType = surveyType;
    }

    public SurveyType getSurveyType() {
        return surveyType;
    }
}
