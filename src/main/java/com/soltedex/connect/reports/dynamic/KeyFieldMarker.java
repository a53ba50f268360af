/*
 * Selects elements of any type by exact key and carries the two flags that ActivateWidthVisitor
 * reads. The one-argument constructor sets the width absolutely and moves overlapping later
 * elements right.
 */
package com.soltedex.connect.reports.dynamic;

import net.sf.jasperreports.engine.JRElement;

public class KeyFieldMarker implements ActivateWidthMarker<JRElement> {

	private String key;

	private boolean relativeWidth;

	private boolean moveRightSiblings;

    public KeyFieldMarker(String key, boolean relativeWidth, boolean moveRightSiblings) {
    	this.key = key;
    	this.relativeWidth = relativeWidth;
    	this.moveRightSiblings = moveRightSiblings;
	}

	public KeyFieldMarker(String key) {
		this(key, false, true);
	}

	@Override
	public Class<JRElement> getElementClass() {
		return JRElement.class;
	}

	@Override
	public boolean accept(JRElement other) {
		// An element with a null key is never accepted, while a null marker key throws
		// NullPointerException.
		return key.equals(other.getKey());
	}

	@Override
	public boolean isRelativeWidth() {
		return relativeWidth;
	}

	@Override
	public boolean isMoveRightSiblings() {
		return moveRightSiblings;
	}
}
