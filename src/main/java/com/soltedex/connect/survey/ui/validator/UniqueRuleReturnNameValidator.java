/*
 * Rejects a rule return name that equals, ignoring case, the name of any field in the current
 * survey. Other rule destinations are not compared, so this check alone allows two rules to share
 * a return name.
 */
package com.soltedex.connect.survey.ui.validator;

import com.soltedex.connect.survey.model.SurveyFieldModel;
import com.soltedex.connect.survey.ui.beans.SurveyHome;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.Component;

public class UniqueRuleReturnNameValidator implements Validator
{

    public UniqueRuleReturnNameValidator()
    {
    }

    public void validate(FacesContext context, UIComponent component, Object value)
            throws ValidatorException
    {
        boolean valid = true;
        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");

        List<SurveyFieldModel> fieldModels = surveyHome.getSurveyFields();
        for (SurveyFieldModel model : fieldModels)
        {
            // Every field is compared with none exempt, and a null value never matches because
            // equalsIgnoreCase returns false for null.
            if (model.getName().equalsIgnoreCase(value != null ? value.toString() : null))
            {
                valid = false;
                break;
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
