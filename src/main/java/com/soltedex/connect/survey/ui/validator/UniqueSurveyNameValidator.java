/*
 * Requires a survey name that is non-empty and that the survey DAO does not report as already
 * taken, given the current survey's id.
 */
package com.soltedex.connect.survey.ui.validator;

import com.soltedex.connect.survey.dao.SurveyDAO;
import com.soltedex.connect.survey.model.SurveyModel;
import com.soltedex.connect.survey.ui.beans.SurveyHome;
import com.soltedex.connect.survey.util.KCFacesUtils;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.Component;

public class UniqueSurveyNameValidator implements Validator
{

    public void validate(FacesContext facesContext, UIComponent uiComponent, Object value)
            throws ValidatorException
    {
        String newName = (String) value;
        // make sure it is not null
        if (newName == null || newName.length() == 0)
        {
            throw new ValidatorException(KCFacesUtils
                    .createErrorMessage("com.soltedex.kcsurvey.EmptyName"));
        }
        // make sure the given name is unique
        else
        {
            SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");
            SurveyDAO surveyDAO = (SurveyDAO) Component.getInstance("surveyDAO");
            // The survey home must hold a survey instance, since its id is read here without a
            // null check.
            SurveyModel surveyModel = surveyHome.getInstance();
            // The name and the edited survey's id both go to the DAO, and a true result alone
            // produces the non-unique error naming the value.
            if (surveyDAO.surveyExists(newName, surveyModel.getId()))
            {
                throw new ValidatorException(KCFacesUtils.createErrorMessage(
                        "com.soltedex.kcsurvey.NonUniqueName", newName));
            }
        }
    }
}
