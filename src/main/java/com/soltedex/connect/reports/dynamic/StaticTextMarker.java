/*
 * Selects static text elements whose text equals the given string exactly. As a plain Marker it
 * gets ActivateWidthVisitor's defaults: the width is set, and overlapping elements move right.
 */
package com.soltedex.connect.reports.dynamic;

import net.sf.jasperreports.engine.JRStaticText;

public class StaticTextMarker implements Marker<JRStaticText> {
	
	private String text;

	public StaticTextMarker(String text) {
		this.text = text;
	}

	@Override
	public Class<JRStaticText> getElementClass() {
		return JRStaticText.class;
	}

	@Override
	public boolean accept(JRStaticText other) {
		return text.equals(other.getText());
	}
}
