/*
 * Moves each visited element whose key is in the given set down by diff, and a negative diff moves
 * it up.
 */
package com.soltedex.connect.reports.dynamic;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRElementGroup;
import net.sf.jasperreports.engine.design.JRDesignElement;

public class IncrementTopPositionVisitor implements JRElementVisitor {

	private Set<String> keys = new HashSet<String>();
	private int diff;

	public IncrementTopPositionVisitor(int diff, String... keys) {
		this.diff = diff;
		this.keys.addAll(Arrays.asList(keys));
	}

	@Override
	public void start(JRElementGroup group) {
	}

	@Override
	public void visit(JRElement element) {
		if (keys.contains(element.getKey())) {
			// setY is declared on JRDesignElement rather than JRElement, so keyed elements of
			// other types keep their position.
			if (element instanceof JRDesignElement) {
				JRDesignElement jrDesignElement = (JRDesignElement) element;
				jrDesignElement.setY(element.getY() + diff);
			}
		}
	}

	@Override
	public void end(JRElementGroup group) {
	}
}
