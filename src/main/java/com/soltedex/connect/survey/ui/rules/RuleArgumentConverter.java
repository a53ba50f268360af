/*
 * Maps submitted combo box text to a rule argument value and back to display text, checking the
 * component's item list.
 */
package com.soltedex.connect.survey.ui.rules;

import ecruiser.component.ComboBox;
import ecruiser.model.ECDataModel;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;

/**
 * Converter for combo box arguments: values that are not among the
 * combo box items and not already quoted are wrapped in double quotes.
 */
public class RuleArgumentConverter implements Converter {

	public Object getAsObject(FacesContext ctx, UIComponent uic, String value) {
	    if(value != null) {
	        // The length check stops a lone double quote, which both starts and ends with a quote,
	        // from counting as quoted. That value gets wrapped instead.
	        if(value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
	            return value;
	        }
			// The component must be a ComboBox, or this cast fails.
			if(!containValue((ComboBox) uic, value)) {
				return "\"" + value + "\"";
			}
	    }
        return value;
	}

	public String getAsString(FacesContext ctx, UIComponent uic, Object value) {
		// Null displays as an empty string.
		return value != null ? value.toString() : "";
	}

	private boolean containValue(ComboBox combo, String value) {
		if(value == null) {
			return false;
		}
		ECDataModel model = combo.getDataModel();
		if(model != null) {
			for(int i = 0, rows = model.getRowCount(); i < rows; i++) {
				// Each row is selected on the model before its data is read, so the model's row
				// index is left at the last row visited.
				model.setRowIndex(i);
				if(model.isRowAvailable()) {
					SelectItem item = (SelectItem)model.getRowData();
					if(value.equals(item.getValue())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
