package com.soltedex.connect.gui.lib;

/**
 * Event handling simple button & list hyperlink clicks.
 * 
 */
public class ClickEvent extends UIEvent {
    
    /**
     * Fires the event towards the previous page; the passed-in page is ignored.
     */
    public String fireEvent(String nextPage)  {return super.fireEvent(prevPage);}
}
