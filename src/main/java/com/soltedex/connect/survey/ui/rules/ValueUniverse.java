package com.soltedex.connect.survey.ui.rules;

import javax.faces.component.UIComponent;

/**
 * represents a universe of values which could potentially be chosen for a rule parameter
 */
public interface ValueUniverse {

    /**
     * valueBinding is an expression that the created component's value is bound to.
     */
    public UIComponent createComponent(String compLabel, String valueBinding);
}
