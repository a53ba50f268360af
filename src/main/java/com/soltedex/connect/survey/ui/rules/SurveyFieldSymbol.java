/*
 * Adapts a survey field model to a rule symbol, with the field name as the symbol name and the
 * question text as the display name.
 */
package com.soltedex.connect.survey.ui.rules;

import com.soltedex.connect.survey.model.SurveyFieldModel;

public class SurveyFieldSymbol implements RuleSymbol
{
    private SurveyFieldModel surveyFieldModel;

    public SurveyFieldSymbol(SurveyFieldModel surveyFieldModel)
    {
        this.surveyFieldModel = surveyFieldModel;
    }

    public String getName()
    {
        return surveyFieldModel.getName();
    }

    public String getDisplayName()
    {
        return surveyFieldModel.getQuestion();
    }

    /**
     * Field symbols report no type.
     */
    public String getType()
    {
        return null;
    }
}
