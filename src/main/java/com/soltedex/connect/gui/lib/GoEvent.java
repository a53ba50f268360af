/*
 * Implemented by events that carry a settable name of the next page.
 */
package com.soltedex.connect.gui.lib;

public interface GoEvent {
	
    public String getNextPage();
    public void setNextPage (String pg);
}
