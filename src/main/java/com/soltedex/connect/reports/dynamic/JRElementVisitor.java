package com.soltedex.connect.reports.dynamic;

import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRElementGroup;

/**
 * Callbacks for a flat, sorted pass over one group's direct children.
 */
public interface JRElementVisitor {

	/** Called before visiting all children of a group. */
	public void start(JRElementGroup group);

	/** Called for every child of a group. */
	public void visit(JRElement element);

	/** Called after visiting all children of a group. */
	public void end(JRElementGroup group);
}
