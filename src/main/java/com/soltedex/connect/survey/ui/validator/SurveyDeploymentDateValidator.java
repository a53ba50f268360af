/*
 * Rejects a deployment end date that falls before the start date held by the edit-deployments page
 * component.
 */
package com.soltedex.connect.survey.ui.validator;

import com.soltedex.connect.survey.ui.beans.EditDeploymentsPage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.component.EditableElement;

import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.Component;

public class SurveyDeploymentDateValidator implements Validator {

    public void validate(FacesContext facesContext, UIComponent uiComponent, Object value) throws ValidatorException {

        EditDeploymentsPage deploymentsPage = (EditDeploymentsPage) Component.getInstance("EditDeploymentsPage");
        EditableElement startDateComp = (EditableElement) (Object) deploymentsPage.getStartDateComp();
        // Uses the start component's local value, which in JSF holds that component's converted
        // value once it has been processed in the current request.
        Date startDate = (Date) startDateComp.getLocalValue();
        Date endDate = (Date) value;
        // A missing date on either side skips the check, and equal dates pass because before is
        // strict.
        if (endDate != null && startDate != null && endDate.before(startDate)) {
            throw new ValidatorException(KCFacesUtils.createErrorMessage("com.soltedex.kcsurvey.DeploymentEndDateGreaterThenStartDate"));
        }

    }

}
