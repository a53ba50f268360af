/*
 * Widens chosen report elements and shifts the elements to their right, one group of children at a
 * time. ReportCustomizeProcessor.visitElements passes the children left to right. When a marker
 * accepts an element, that element is recorded and its width is set or increased. Each later
 * element that starts at or right of a recorded element and overlaps it vertically moves right by
 * the same width. end clears the record, so matches never carry over between groups. As a
 * Comparator, the visitor breaks position ties by the index of the info whose marker accepts the
 * element.
 */
package com.soltedex.connect.reports.dynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRElementGroup;

public class ActivateWidthVisitor implements JRElementVisitor, Comparator<JRElement> {
	
	private List<ActivateWidthInfo> activateWidthInfos;
	
	private Map<Marker, JRElement> foundMarkerElements = new HashMap<Marker, JRElement>();
	
	public ActivateWidthVisitor(List<ActivateWidthInfo> activateWidthInfos) {
		this.activateWidthInfos = new ArrayList<ActivateWidthInfo>(activateWidthInfos);
		Collections.reverse(activateWidthInfos);
	}
	
	@Override
	public void visit(JRElement element) {
		for (ActivateWidthInfo info : activateWidthInfos) {
			for (Marker<JRElement> marker : info.getMarkers()) {
				Integer width = info.getWidth();

				JRElement markerElement = foundMarkerElements.get(marker);
				// The element must start at or right of the marked element, and their vertical
				// spans must overlap. For example, a marked element at y=10 with height 20 covers
				// 10 to 29, so an element at y=25 intersects and one at y=30 does not.
				boolean intersects = null != markerElement && (markerElement.getX() <= element.getX() &&
						( (markerElement.getY() <= element.getY() &&
						   element.getY() < (markerElement.getY() + markerElement.getHeight())) ||
						  (element.getY() <= markerElement.getY() &&
						   markerElement.getY() < (element.getY() + element.getHeight())) )); // are intersecting
				if (intersects) {
					boolean moveRightSiblings = true;
					if (marker instanceof ActivateWidthMarker) {
						moveRightSiblings = ((ActivateWidthMarker)marker).isMoveRightSiblings();
					}
					if (moveRightSiblings) {
						ReportCustomizeProcessor.debug(element, ">>> moving right with " + width);
						moveRight(element, width);
					}
					// A shifted element is not also tested as a new match for this marker, though
					// later markers still see it.
					continue;
				}

				// accept is typed to the marker's element class, so only elements of that class
				// are offered; for example, a StaticTextMarker sees only static text.
				if (marker.getElementClass().isAssignableFrom(element.getClass())) {
					if (marker.accept(element)) {
						// A later accepted element in the same group replaces the recorded one for
						// this marker.
						foundMarkerElements.put(marker, element);
						boolean relativeWidth = false;
						if (marker instanceof ActivateWidthMarker) {
							relativeWidth = ((ActivateWidthMarker)marker).isRelativeWidth();
						}
						if (relativeWidth) {
							ReportCustomizeProcessor.debug(element, ">>> incrementing width with " + width);
							incrementWidth(element, width);
						} else {
							ReportCustomizeProcessor.debug(element, ">>> setting width to " + width);
							setWidth(element, width);
						}
					}
				}
			}
		}
	}
	
	private void incrementWidth(JRElement element, Integer howMuch) {
		element.setWidth(element.getWidth() + howMuch.intValue());
	}

	private void setWidth(JRElement element, Integer width) {
		element.setWidth(width);
	}
	
	private void moveRight(JRElement element, Integer howMuch) {
		element.setX(element.getX() + howMuch.intValue());
	}

	@Override
	public void start(JRElementGroup group) {
	}

	@Override
	public void end(JRElementGroup group) {
		foundMarkerElements.clear();
	}

	@Override
	public int compare(JRElement o1, JRElement o2) {
		// Each position becomes the index, in the visitor's list, of the info whose marker accepts
		// the element, or stays -1. With assertions enabled, an element accepted by more than one
		// marker fails an assert.
		int o1Position = -1;
		int o2Position = -1;
		for (int index = 0; index < activateWidthInfos.size(); index++) {
			ActivateWidthInfo wi = activateWidthInfos.get(index);
			for (Marker m : wi.getMarkers()) {
				if (m.accept(o1)) {
					assert o1Position == -1;
					o1Position = index;
				}
				if (m.accept(o2)) {
					assert o2Position == -1;
					o2Position = index;
				}
			}
		}
		// Elements that no marker selects compare equal to each other, so their sort order stays
		// stable, and they sort before marked elements.
		return Integer.compare(o1Position, o2Position);
	}
}
