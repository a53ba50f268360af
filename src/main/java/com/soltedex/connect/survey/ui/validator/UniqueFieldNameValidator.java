/*
 * Rejects a field name already used, ignoring case, by another field of the current survey or by
 * any rule destination. The survey and the field being edited come from Seam components, which
 * lets the edited field be excluded from the comparison with itself.
 */
package com.soltedex.connect.survey.ui.validator;

import com.soltedex.connect.survey.model.BusinessRuleModel;
import com.soltedex.connect.survey.model.SurveyFieldModel;
import com.soltedex.connect.survey.ui.beans.FieldHome;
import com.soltedex.connect.survey.ui.beans.SurveyHome;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.Component;

/**
 * Local field names must be unique across the litany of fields in the survey
 */
public class UniqueFieldNameValidator implements Validator
{

    public UniqueFieldNameValidator()
    {
    }

    public void validate(FacesContext context, UIComponent component, Object value)
            throws ValidatorException
    {

        boolean valid = true;
        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");
        SurveyFieldModel currentFieldModel = ((FieldHome) Component.getInstance("FieldHome"))
                .getInstance();

        List<SurveyFieldModel> fieldModels = surveyHome.getSurveyFields();
        for (SurveyFieldModel model : fieldModels)
        {
            if (currentFieldModel != null)
            {
                // The field being edited is skipped by equals, so saving it again under an
                // unchanged name passes.
                if (currentFieldModel.equals(model))
                {
                    continue;
                }
            }
            // A null value never matches, because equalsIgnoreCase returns false for a null
            // argument.
            if (model.getName().equalsIgnoreCase(value != null ? value.toString() : null))
            {
                valid = false;
                break;
            }
        }

        if (valid)
        {
            // Rule destinations are checked only if no field clashed, and none is exempt. For
            // example, a field named Total fails if any rule writes to total.
            List<BusinessRuleModel> businessRuleModels = surveyHome.getBusinessRules();

            for (BusinessRuleModel model : businessRuleModels)
            {
                if (model.getDestination() != null
                        && model.getDestination().equalsIgnoreCase(
                                value != null ? value.toString() : null))
                {
                    valid = false;
                    break;
                }
            }
        }

        if (valid == false)
        {
            FacesMessage msg = new FacesMessage();
            msg.setDetail("Value its already used");
            msg.setSummary("Value its already used");
            msg.setSeverity(FacesMessage.SEVERITY_ERROR);

            throw new ValidatorException(msg);
        }
    }
}
