/*
 * Forwards start, visit and end to each wrapped visitor in constructor order, so one traversal
 * drives several visitors. For each element, earlier visitors' changes are already made when later
 * visitors see it.
 */
package com.soltedex.connect.reports.dynamic;

import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRElementGroup;

public class ChainVisitor implements JRElementVisitor {
	
	private JRElementVisitor[] visitors;
	
	public ChainVisitor(JRElementVisitor... visitors) {
		this.visitors = visitors;
	}

	@Override
	public void start(JRElementGroup group) {
		for (JRElementVisitor v : visitors) {
			v.start(group);
		}
	}

	@Override
	public void visit(JRElement element) {
		for (JRElementVisitor v : visitors) {
			v.visit(element);
		}
	}

	@Override
	public void end(JRElementGroup group) {
		for (JRElementVisitor v : visitors) {
			v.end(group);
		}
	}
}
