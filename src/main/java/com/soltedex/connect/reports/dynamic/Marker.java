package com.soltedex.connect.reports.dynamic;

import net.sf.jasperreports.engine.JRElement;

/**
 * Selects report elements; used by ActivateWidthInfo.
 */
public interface Marker<T extends JRElement> {
	
	/**
	 * The visitor matches an element only if it is an instance of this class, which keeps accept
	 * calls type-correct.
	 */
	public Class<T> getElementClass();

	/**
	 * Checks if other element should be marked.
	 *
	 * @param other
	 * @return true if the other element should be moved or its width incremented.
	 */
	public boolean accept(T other);
}
