package com.soltedex.connect.gui.lib;

/**
 * Event handling simple button & list hyperlink clicks.
 * 
 */
public class ClickEvent extends UIEvent {
    
    /**
     * Fires the event towards the passed-in next page.
     */
    public String fireEvent(String nextPage)  {return super.fireEvent(nextPage);}
}
