/*
 * Checks that a keyword name can be used: it must start with a letter, must not be a disallowed
 * keyword, must be strictly alphanumeric, and must not equal, ignoring case, any generic or
 * customer survey evaluator parameter name. The checks run in that order and the first one that
 * fails throws. Most messages include the component's labelText attribute.
 */
package com.soltedex.connect.survey.ui.validator;

import com.soltedex.connect.survey.util.KCFacesUtils;
import com.soltedex.connectweb.api.CustomerSurveyEvaluatorParameter;
import com.soltedex.connectweb.api.GenericSurveyEvaluatorParameter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

public class KeywordValidator implements Validator
{

    public void validate(FacesContext facesContext, UIComponent uiComponent, Object value)
            throws ValidatorException
    {
        String keywordName = (String) value;
        // The label comes from the component's attributes map and is null when no labelText
        // attribute is set.
        String label = (String) uiComponent.getAttributes().get("labelText");

        // Null and empty values fail here, so the later checks never see them. For example, 1abc
        // is rejected here before the alphanumeric check is reached.
        if ((keywordName == null) || (keywordName.length() == 0)
                || (!Character.isLetter(keywordName.charAt(0))))
        {
            throw new ValidatorException(KCFacesUtils.createErrorMessage(
                    "com.soltedex.kcsurvey.MustBeginWithALetter", label));
        }
        else if (DisallowedKeywords.isDisallowed(keywordName))
        {
            throw new ValidatorException(KCFacesUtils.createErrorMessage(
                    "com.soltedex.kcsurvey.CannotUseReservedKeyword",
                    new String[] { keywordName, label }));
        }
        else if (!ValidationUtils.isValidStrictAlphaNumericString((keywordName)))
        {
            throw new ValidatorException(KCFacesUtils.createErrorMessage(
                    "com.soltedex.kcsurvey.CanOnlyContainStrictAlphaNumeric", label));
        }
        //External API keyword name validation
        else
        {
            // The names of both evaluator parameter enums are reserved as well and are compared
            // case-insensitively, so a keyword that differs from a constant's name only in case is
            // still rejected.
            GenericSurveyEvaluatorParameter[] genericParameters = GenericSurveyEvaluatorParameter
                    .values();
            for (GenericSurveyEvaluatorParameter parameter : genericParameters)
            {
                if (parameter.name().equalsIgnoreCase(keywordName))
                {
                    throw new ValidatorException(KCFacesUtils.createErrorMessage(
                            "com.soltedex.kcsurvey.CannotUseReservedKeyword", new String[] {
                                    keywordName, label }));
                }
            }

            CustomerSurveyEvaluatorParameter[] customerParameters = CustomerSurveyEvaluatorParameter
                    .values();
            for (CustomerSurveyEvaluatorParameter parameter : customerParameters)
            {
                if (parameter.name().equalsIgnoreCase(keywordName))
                {
                    throw new ValidatorException(KCFacesUtils.createErrorMessage(
                            "com.soltedex.kcsurvey.CannotUseReservedKeyword", new String[] {
                                    keywordName, label }));
                }
            }

        }
    }

}
