/*
 * Widens each visited element whose key exactly matches one in the given set. For example, width
 * 10 turns a 50-wide element into 60, and a negative amount narrows it. Neighbouring elements are
 * not moved.
 */
package com.soltedex.connect.reports.dynamic;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRElementGroup;

public class IncrementWidthVisitor implements JRElementVisitor {

	private int width;
	private Set<String> keys = new HashSet<String>();

	public IncrementWidthVisitor(int width, String... keys) {
		this.width = width;
		this.keys.addAll(Arrays.asList(keys));
	}

	@Override
	public void start(JRElementGroup group) {
	}

	@Override
	public void visit(JRElement element) {
		if (keys.contains(element.getKey())) {
			element.setWidth(element.getWidth() + width);
		}
	}

	@Override
	public void end(JRElementGroup group) {
	}

}
