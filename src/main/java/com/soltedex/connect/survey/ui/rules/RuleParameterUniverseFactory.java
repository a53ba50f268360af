/*
 * Supplies the value universe for each parameter universe type within one Seam conversation. The
 * two context universes are built per survey type from fixed evaluator parameters and kept in
 * fields. They are rebuilt only when a different survey type is requested. The other three kinds
 * are created fresh on each call. Customer surveys get the generic campaign and company symbols
 * plus the customer symbol, Generic surveys get only the generic ones, and any other survey type
 * gets empty context universes.
 */
package com.soltedex.connect.survey.ui.rules;

import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connectweb.api.CustomerSurveyEvaluatorParameter;
import com.soltedex.connectweb.api.GenericSurveyEvaluatorParameter;
import com.soltedex.connectweb.api.SurveyType;

import java.io.Serializable;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("ParameterUniverseFactory")
@Scope(ScopeType.CONVERSATION)
public class RuleParameterUniverseFactory implements Serializable {
    /**
     * Each cache holds a single universe, so alternating between two survey types rebuilds it on
     * every switch.
     */
    private SurveyContextUniverse surveyContextUniverse;
    private SurveyContextObjectUniverse surveyContextObjectUniverse;
    
    public ValueUniverse getUniverse(ParameterUniverseType universeType, SurveyType surveyType) {
        switch(universeType) {
            case CtxtEntry:
            // For example, a Customer request after a Generic one finds a mismatched survey type
            // and replaces the cached universe.
            if(surveyContextUniverse == null || !surveyType.equals(surveyContextUniverse.getSurveyType())) {
                surveyContextUniverse = createSurveyContextUniverse(surveyType);
            }
            return surveyContextUniverse;
            case CtxtObject:
            if(surveyContextObjectUniverse == null || !surveyType.equals(surveyContextObjectUniverse.getSurveyType())) {
                surveyContextObjectUniverse = createSurveyContextObjectUniverse(surveyType);
            }
            return surveyContextObjectUniverse;
            case FieldName:
            return new FieldNameUniverse();
            case Expression:
            return new ExpressionUniverse();
            case UserEntry:
            return new UserEntryUniverse();
            // Reached only for constants without a case. All five current ParameterUniverseType
            // values have one.
            default:
            throw new IllegalArgumentException(universeType.toString());
        }
    }
    
    private SurveyContextUniverse createSurveyContextUniverse(SurveyType surveyType) {
        SurveyContextUniverse universe = new SurveyContextUniverse();
        universe.setSurvey(surveyType);
        // Customer adds to the generic symbols rather than replacing them.
        if(SurveyType.Customer.equals(surveyType)) {
            addGenericContextSymbols(universe);
            addCustomerContextSymbols(universe);
        } else if(SurveyType.Generic.equals(surveyType)) {
            addGenericContextSymbols(universe);
        }
        return universe;
    }
    
    private SurveyContextObjectUniverse createSurveyContextObjectUniverse(SurveyType surveyType) {
        SurveyContextObjectUniverse universe = new SurveyContextObjectUniverse();
        universe.setSurveyType(surveyType);
        if(SurveyType.Customer.equals(surveyType)) {
            addGenericContextObjectSymbols(universe);
            addCustomerContextObjectSymbols(universe);
        } else if(SurveyType.Generic.equals(surveyType)) {
            addGenericContextObjectSymbols(universe);
        }
        return universe;
    }
    
    private void addGenericContextSymbols(SurveyContextUniverse surveyContextUniverse) {
        // Campaign and company enter as object symbols built from their row classes. The
        // conversation name, customer email and SMS number are plain named symbols with no type.
        surveyContextUniverse.addDefaultContextObjectSymbol(
            RuleSymbolBuilder.buildSymbol(GenericSurveyEvaluatorParameter.CAMPAIGN.name(), CampaignRow.class.getName(), true));
        surveyContextUniverse.addDefaultContextObjectSymbol(
            RuleSymbolBuilder.buildSymbol(GenericSurveyEvaluatorParameter.COMPANY.name(), CompanyRow.class.getName(), true));
        surveyContextUniverse.addDefaultContextSymbol(new NamedSymbol(GenericSurveyEvaluatorParameter.CONVERSATION_NAME.name(), GenericSurveyEvaluatorParameter.CONVERSATION_NAME.name(), null));
        surveyContextUniverse.addDefaultContextSymbol(new NamedSymbol(GenericSurveyEvaluatorParameter.CUSTOMER_EMAIL.name(), GenericSurveyEvaluatorParameter.CUSTOMER_EMAIL.name(), null));
        surveyContextUniverse.addDefaultContextSymbol(new NamedSymbol(GenericSurveyEvaluatorParameter.CUSTOMER_SMSNUMBER.name(), GenericSurveyEvaluatorParameter.CUSTOMER_SMSNUMBER.name(), null));
    }
    
    private void addCustomerContextSymbols(SurveyContextUniverse surveyContextUniverse) {
        // The customer object symbol is built from the Customer class.
        surveyContextUniverse.addDefaultContextObjectSymbol(
            RuleSymbolBuilder.buildSymbol(CustomerSurveyEvaluatorParameter.CUSTOMER.name(), Customer.class.getName(), true));
    }
    
    private void addGenericContextObjectSymbols(SurveyContextObjectUniverse surveyContextObjectUniverse) {
        // Each object symbol uses the evaluator parameter name as both name and display name, and
        // the row class name as its type. FieldNameUniverse matches a binding against that name
        // and looks up metadata by that type.
        surveyContextObjectUniverse.addDefaultContextObjectSymbol(new NamedSymbol(GenericSurveyEvaluatorParameter.CAMPAIGN.name(), GenericSurveyEvaluatorParameter.CAMPAIGN.name(), CampaignRow.class.getName()));
        surveyContextObjectUniverse.addDefaultContextObjectSymbol(new NamedSymbol(GenericSurveyEvaluatorParameter.COMPANY.name(), GenericSurveyEvaluatorParameter.COMPANY.name(), CompanyRow.class.getName()));
    }
    
    private void addCustomerContextObjectSymbols(SurveyContextObjectUniverse surveyContextObjectUniverse) {
        surveyContextObjectUniverse.addDefaultContextObjectSymbol(new NamedSymbol(CustomerSurveyEvaluatorParameter.CUSTOMER.name(), CustomerSurveyEvaluatorParameter.CUSTOMER.name(), Customer.class.getName()));
    }
}
