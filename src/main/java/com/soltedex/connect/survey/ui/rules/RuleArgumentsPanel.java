/*
 * Rebuilds the rule-arguments form for the rule being edited. It loads the rule's action, parses
 * its parameters with the parser the factory picks, and adds one component per parsed argument.
 * Each component comes from the universe that argument names, for the survey's type. An action
 * with a return type first gets a field for the returned object name. Changes to that field or to
 * the "object" argument refresh the edit panel through Ajax, which lets the field-name choices
 * follow the chosen object.
 */
package com.soltedex.connect.survey.ui.rules;

import com.solritra.rulesurveys.ruleaction.RuleAction;
import com.soltedex.connect.survey.dao.BusinessRuleDAO;
import com.soltedex.connect.survey.model.BusinessRuleModel;
import com.soltedex.connect.survey.model.SurveyModel;
import com.soltedex.connect.survey.ui.beans.RuleHome;
import com.soltedex.connect.survey.ui.beans.SurveyHome;
import com.soltedex.connect.survey.ui.validator.KeywordValidator;
import com.soltedex.connect.survey.ui.validator.UniqueRuleReturnNameValidator;
import com.soltedex.connect.survey.util.KCFacesUtils;
import com.soltedex.connectweb.api.SurveyType;
import com.soltedex.connectweb.rule.RuleArgument;
import com.soltedex.connectweb.rule.RuleParseException;

import ecruiser.component.FieldLayout;
import ecruiser.component.Input;
import ecruiser.component.Select;
import ecruiser.util.FacesUtils;

import java.util.List;

import javax.faces.component.UIComponent;

import org.jboss.seam.Component;

public class RuleArgumentsPanel {
    public void create(FieldLayout ruleArgsFieldLayout) {
        BusinessRuleModel rule = ((RuleHome)Component.getInstance("RuleHome")).getInstance();
        SurveyModel survey = ((SurveyHome)Component.getInstance("SurveyHome")).getInstance();
        BusinessRuleDAO businessRuleDAO = (BusinessRuleDAO) Component.getInstance("businessRuleDAO");
        // The layout is cleared and marked dirty before any early return, so a missing rule or
        // action leaves an empty form rather than stale fields.
        ruleArgsFieldLayout.clearChildren();
        ruleArgsFieldLayout.setDirty(true);

        if(rule == null) {
            return;
        }
            
        RuleAction ruleAction = businessRuleDAO.getRuleAction(rule.getRuleActionID());
        if(ruleAction == null) {
            return;
        }

        RuleParametersParser ruleActionParameters = null;
        try {
            ruleActionParameters = RuleParametersParserFactory.createParser(ruleAction);
        } catch (RuleParseException e) {
            // A parse failure shows an error message and leaves the form empty.
            KCFacesUtils.addFacesErrorMessage("Rule action is not correctly defined!");
            return;
        }
        List<RuleArgument> ruleArguments = ruleActionParameters.getRulesArgumentsList();

        List<UIComponent> children = ruleArgsFieldLayout.getChildren();
        
        // The returned-name input is added before the argument components, so it always comes
        // first.
        if(ruleAction.getReturnType() != null) {
            Input input = new Input();
            input.setAutoId();
            input.setLabelText("Returned Object Name");
            input.setValueBinding("value", FacesUtils.createValueBinding("#{RuleHome.instance.destination}"));
            children.add(input);
            input.setOnchange("#{EditRulesPage.refreshRuleEditPanel}");
            input.addValidator(new KeywordValidator());
            input.addValidator(new UniqueRuleReturnNameValidator());
            input.setAjax(true);
        }
        
        SurveyType surveyType = SurveyType.valueOf(survey.getTopicType());
        // The index counts parsed arguments, so the nth component binds to arguments[n]. The
        // rule's argument array must follow the same order as the parsed list.
        int index = 0;
        RuleParameterUniverseFactory puFactory =
            (RuleParameterUniverseFactory) Component.getInstance("ParameterUniverseFactory");
        for(RuleArgument ruleArgument : ruleArguments) {
            String universeName = ruleArgument.getUniverse();
            ValueUniverse universe = puFactory.
                getUniverse(ParameterUniverseType.valueOf(universeName), surveyType);
            String valueBinding = "#{RuleHome.instance.arguments[" + index + "].binding}";
            UIComponent component = universe.createComponent(ruleArgument.getDisplayName(), valueBinding);
            // The "object" argument's universe must produce a Select, or these casts fail.
            if("object".equals(ruleArgument.getName())) {
                ((Select)component).setOnchange("#{EditRulesPage.refreshRuleEditPanel}");
                ((Select)component).setAjax(true);
            }
            children.add(component);
            index++;
        }
        
    }
}
