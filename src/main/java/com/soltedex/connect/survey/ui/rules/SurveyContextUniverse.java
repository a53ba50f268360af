/*
 * Supplies every symbol a rule parameter can refer to, in this order: survey fields, the objects
 * produced by earlier rules with their properties, registered default object symbols, and
 * registered plain symbols. getSymbols rebuilds that list on each call from the survey and current
 * rule held in Seam components. createComponent renders the list as an editable combo box, so a
 * user can pick a symbol or type a value that the set converter handles.
 */
package com.soltedex.connect.survey.ui.rules;

import com.soltedex.connect.survey.model.BusinessRuleModel;
import com.soltedex.connect.survey.model.SurveyFieldModel;
import com.soltedex.connect.survey.ui.beans.RuleHome;
import com.soltedex.connect.survey.ui.beans.SurveyHome;
import com.soltedex.connectweb.api.SurveyType;

import ecruiser.component.ComboBox;
import ecruiser.util.FacesUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

import org.jboss.seam.Component;

public class SurveyContextUniverse implements ListOfValuesUniverse
{

    /**
     * Each of these is expanded into its object entry and its property entries when getSymbols
     * runs.
     */
    private List<RuleObjectSymbol> defaultContextObjectSymbols = new ArrayList<RuleObjectSymbol>();
    private List<RuleSymbol> defaultContextSymbols = new ArrayList<RuleSymbol>();
    private SurveyType surveyType;
    
    public SurveyContextUniverse()
    {
    }

    public List<RuleSymbol> getSymbols()
    {
        SurveyHome surveyHome = (SurveyHome)Component.getInstance("SurveyHome");

        List<RuleSymbol> allInfos = new ArrayList<RuleSymbol>();
        List<SurveyFieldModel> fieldModels = surveyHome.getSurveyFields();
        for (SurveyFieldModel model : fieldModels)
        {
            // Field symbols use the field name as the value and the question text as the label.
            allInfos.add(new SurveyFieldSymbol(model));
        }
        // The order of these additions is the order in which entries appear in the combo box.
        List<RuleObjectSymbol> createdSymbols = getCreatedSymbols();
        addInfo(allInfos, createdSymbols);
        addInfo(allInfos, defaultContextObjectSymbols);
        allInfos.addAll(defaultContextSymbols);
        return allInfos;
    }

    /**
     * Flattens each object symbol through getAllSymbols, giving the object entry, when present,
     * followed by its properties.
     */
    private void addInfo(List<RuleSymbol> allInfos, List<RuleObjectSymbol> objectSymbols)
    {
        for (RuleObjectSymbol symbol : objectSymbols)
        {
            allInfos.addAll(symbol.getAllSymbols());
        }
    }

    public void addDefaultContextObjectSymbol(RuleObjectSymbol symbol)
    {
        defaultContextObjectSymbols.add(symbol);
    }

    public void addDefaultContextSymbol(RuleSymbol symbol)
    {
        defaultContextSymbols.add(symbol);
    }

    private List<RuleObjectSymbol> getCreatedSymbols()
    {
        SurveyHome surveyHome = (SurveyHome)Component.getInstance("SurveyHome");
        BusinessRuleModel currentRuleModel = ((RuleHome)Component.getInstance("RuleHome")).getInstance();

        List<RuleObjectSymbol> objectSymbols = new ArrayList<RuleObjectSymbol>();
        List<BusinessRuleModel> businessRuleModels = surveyHome.getBusinessRules();
        // this map helps the order with the transformation to a list
        Map<String, String> destToReturnType = new LinkedHashMap<String, String>();
        for (BusinessRuleModel model : businessRuleModels)
        {
            // break if we reach current rule, include only rules that were defined before
            if (currentRuleModel != null)
            {
                if (currentRuleModel.equals(model))
                {
                    break;
                }
            }
            if (model.getDestination() != null)
            {
                // If a later rule writes the same destination, it replaces the return type, but
                // the destination keeps its first position. For example, rules writing x as
                // Customer and then x as Order give a single entry x of type Order.
                destToReturnType.put(model.getDestination(), model.getReturnType());
            }
        }
        Set<String> destinations = destToReturnType.keySet();
        for (String destination : destinations) {
            // Passing false keeps the object symbol itself in the result as well as its
            // properties.
            objectSymbols.add(RuleSymbolBuilder.buildSymbol(destination, destToReturnType.get(destination), false));
        }

        return objectSymbols;
    }

    public UIComponent createComponent(String compLabel, String valueBinding)
    {
        ComboBox combo = new ComboBox();
        combo.setIncludeBlank(true);
        // Being editable, the box lets the user enter a value that is not in the list; the
        // converter set below processes both typed and chosen values.
        combo.setEditable(true);
        combo.setAutoId();
        combo.setLabelText(compLabel);
        combo.setValueBinding("value", FacesUtils.createValueBinding(valueBinding));
        combo.setConverter("RuleArgumentConverter");
        for (RuleSymbol info : getSymbols())
        {
            SelectItem item = new SelectItem(info.getName(), info.getDisplayName());
            combo.addItem(item);
        }
        return combo;
    }

    public void setSurvey(SurveyType surveyType)
    {
        this.surveyType = surveyType;
    }
    
    public SurveyType getSurveyType() {
        return surveyType;
    }
}
