/*
 * Marker that also tells ActivateWidthVisitor whether width is added or set, and whether
 * overlapping later elements shift.
 */
package com.soltedex.connect.reports.dynamic;

import net.sf.jasperreports.engine.JRElement;

public interface ActivateWidthMarker<T extends JRElement> extends Marker<T> {

    public boolean isRelativeWidth();

    public boolean isMoveRightSiblings();

}
