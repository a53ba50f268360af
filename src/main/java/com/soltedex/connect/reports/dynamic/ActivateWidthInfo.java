/*
 * Pairs a width with the markers that choose the elements it applies to, for ActivateWidthVisitor
 * to read. getMarkers returns the live list, not a copy.
 */
package com.soltedex.connect.reports.dynamic;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ActivateWidthInfo {
	
	private List<Marker> markers = new LinkedList<Marker>();
	
	private int width;
	
	public ActivateWidthInfo(int width, Marker marker) {
		markers.add(marker);
		this.width = width;
	}
	
	public ActivateWidthInfo(int width, Marker... markers) {
		this.markers.addAll(Arrays.asList(markers));
		this.width = width;
	}
	
	public List<Marker> getMarkers() {
		return markers;
	}
	
	public int getWidth() {
		return width;
	}

}
