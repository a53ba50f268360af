/*
 * A Div that selects the "Toolbar" renderer, falls back to the style class "x-toolbar" when none
 * is set, and renders its own children.
 */
package com.soltedex.connect.jsf.component;

import ecruiser.component.Div;

public class Toolbar extends Div {

    public String getRendererType() {
        return "Toolbar";
    }

    @Override
    public String getStyleClass() {
        String style = super.getStyleClass();
        if (style == null) {
            style = "x-toolbar";
        }
        return style;
    }

    @Override
    public boolean getRendersChildren() {
        return true;
    }
}
