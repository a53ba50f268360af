package com.soltedex.connect.jsf.component;

import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.render.html.HTML_InputRenderer;

import java.io.IOException;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;

/**
 * Renders one radio input whose checked state comes from comparing its item value with the
 * component's value, both keyed by the item name.
 */
public class RadioRenderer extends HTML_InputRenderer {

    protected boolean checkForSubmittedValue(FacesContext ctx, UIComponent uic) {
        // Presence is checked by item name, not client id, so radios sharing a name act as one
        // group.
        return ctx.getExternalContext().getRequestParameterMap().containsKey(((Radio) uic).getItemName());
    }

    protected Object getRequestValue(FacesContext ctx, UIComponent uic) {
        return ctx.getExternalContext().getRequestParameterMap().get(((Radio) uic).getItemName());
    }

    @Override
    protected void writeAttributes(UIComponent uic, FacesContext ctx, Set attribs) throws IOException {

        Radio radioInput = (Radio) uic;

        super.writeAttributes(uic, ctx, attribs);

        ResponseWriter writer = ctx.getResponseWriter();

        Object itemValue = radioInput.getItemValue();

        // A submitted value wins over the model value so a redisplayed form keeps the user's
        // choice.
        Object value = radioInput.getSubmittedValue();
        if (value == null) {
            value = radioInput.getValue();
        }

        // use the converter to bring the item value into the same form as the value
        Converter converter = radioInput.getConverter();
        if (converter != null) {
            // With a submitted value the comparison is on strings, so the item value is converted
            // to its string form.
            if (radioInput.getSubmittedValue() != null) {
                // submitted value is a String, so compare against the item's String form
                itemValue = converter.getAsString(ctx, radioInput, itemValue);
            } else if (itemValue instanceof String) {
                // if value is a String, then we use an assumption that the
                // String is already in the format as expected by the converter
                itemValue = converter.getAsObject(ctx, radioInput, (String) itemValue);
            }
        }

        // Throws if the item value is null; a null value is simply never checked.
        if (itemValue.equals(value)) {
            writer.writeAttribute("checked", Boolean.TRUE, "checked");
        }
    }

    @Override
    protected void writeAttribute(String name, UIComponent uic, FacesContext ctx) throws IOException {
        if ("name".equals(name)) {
            ctx.getResponseWriter().writeAttribute("name", ((Radio) uic).getItemName(), "name");
        } else if ("value".equals(name)) {
            // Concatenation turns a null item value into the text "null" instead of failing.
            ctx.getResponseWriter().writeAttribute("value", "" + ((Radio) uic).getItemValue(), "value");
        } else {
            super.writeAttribute(name, uic, ctx);
        }
    }

    protected void initValidAttributes() {
        KCFacesUtils.initValidAttributes(this, HTML_InputRenderer.class);
    }
}
