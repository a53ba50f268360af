package com.soltedex.connect.gui.lib;

/**
 * This class provides support for the document select list change event
 * 
 * onChange=fireKCEvent('SelectChangeEvent','responseClassCategory',this.options[selectedIndex].value)
 * 
 * 
 */
public class SelectChangeEvent extends UIEvent {

    /**
     * @return javascript call firing this event with the select's name and selected value
     */
    public String fireEvent() {
        // eventParam1: obj_name<select name>
        // eventParam2: selected value
        String ret = "javascript:fireKCEvent('" + getName() + "',this.name" + // selected value
                ",this.options[selectedIndex].value)";

        // Must sit in the select's onChange so that this refers to the select. Parameter 1 is its
        // name and parameter 2 the selected value.
        return ret;
    }

    /**
     * @return name of the optbox (parameter 1 in the event)
     */
    public String getSelectName() {
        return getParam1();
    }

    /**
     * @return selected value (parameter 2 in the event)
     */
    public int getSelectedValue() {
        return getParam2AsInt();
    }

    /**
     * Give the event to the page to process
     */
    @Override
    public void process() {
        // The base page handler only asserts, so pages firing this event override
        // processEvent(SelectChangeEvent).
        getPage().processEvent(this);
    }

    @Override
    public String getNextPage() {
        // Returns to the page recorded when the event was loaded, so the same page is shown again.
        return this.prevPage;
    }

}
