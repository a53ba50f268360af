package com.soltedex.connect.gui.lib;

import java.util.Hashtable;

/**
 * Hashtable storing long Id of expanded Objets
 * 
 * 
 */
public class ExpandedList extends Hashtable {

    /**
     * Checks to see whether the Object with specified Id would have its detail expanded
     * 
     * @param id
     *            long
     * @return boolean
     */
    public boolean isDetail(long id) {
        // This calls contains, which checks values; that works only because showDetail stores each
        // id as both key and value.
        return this.contains(new Long(id));
    }

    /**
     * Shows detail of the object with the specified Id (if it's expandable This works on any objects but works
     * sensibly only on expandable objects)
     * 
     * @param id
     *            long
     */
    public void showDetail(long id) {
        this.put(new Long(id), new Long(id));
    }

    /**
     * Hides the detail of the objectwith the specified Id
     * 
     * @param id
     *            long
     */
    public void hideDetail(long id) {
        this.remove(new Long(id));
    }

}
