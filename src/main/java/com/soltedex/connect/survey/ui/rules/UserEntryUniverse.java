/*
 * Provides a free-text input for a rule parameter, labelled with compLabel and bound to the given
 * value expression, for values the user types in.
 */
package com.soltedex.connect.survey.ui.rules;

import ecruiser.component.Input;
import ecruiser.util.FacesUtils;

import javax.faces.component.UIComponent;

public class UserEntryUniverse implements ValueUniverse
{
    public UIComponent createComponent(String compLabel, String valueBinding)
    {
        Input input = new Input();
        input.setAutoId();
        input.setLabelText(compLabel);
        input.setValueBinding("value", FacesUtils.createValueBinding(valueBinding));
        return input;
    }
}
