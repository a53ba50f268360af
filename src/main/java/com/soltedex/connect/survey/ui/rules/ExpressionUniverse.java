/*
 * Offers a free-text Input field for a rule parameter, labelled with the given text and bound to
 * the given value expression.
 */
package com.soltedex.connect.survey.ui.rules;

import ecruiser.component.Input;
import ecruiser.util.FacesUtils;

import javax.faces.component.UIComponent;

public class ExpressionUniverse implements ValueUniverse {
    public UIComponent createComponent(String compLabel, String valueBinding) {
        Input input = new Input();
        input.setAutoId();
        input.setLabelText(compLabel);
        input.setValueBinding("value", FacesUtils.createValueBinding(valueBinding));
        return input;
    }

}
