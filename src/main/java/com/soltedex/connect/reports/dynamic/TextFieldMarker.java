/*
 * Selects text fields whose expression text equals the given string exactly, case and spaces
 * included. A field without an expression makes accept throw NullPointerException.
 */
package com.soltedex.connect.reports.dynamic;

import net.sf.jasperreports.engine.JRTextField;

public class TextFieldMarker implements Marker<JRTextField> {
	
	private String expression;
	
	public TextFieldMarker(String expression) {
		this.expression = expression;
	}

	@Override
	public Class<JRTextField> getElementClass() {
		return JRTextField.class;
	}

	@Override
	public boolean accept(JRTextField other) {
		return expression.equals(other.getExpression().getText());
	}
}
