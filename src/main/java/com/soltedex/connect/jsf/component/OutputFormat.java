/*
 * Span component that routes rendering to the OutputFormat renderer type.
 */
package com.soltedex.connect.jsf.component;

import ecruiser.component.Span;

public class OutputFormat extends Span {
	public String getRendererType() {
		return "OutputFormat";
	}
}
