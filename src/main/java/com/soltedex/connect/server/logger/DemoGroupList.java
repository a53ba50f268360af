package com.soltedex.connect.server.logger;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.profiler.DemoUnknownValue;

/**
 * The processed values of a row object containing detector customer demographic data.
 * Each row in a customer demog log consists of an arbitrary list of attributeids and values.
 */
public class DemoGroupList extends CRMObject {

    private VArray vAttributeIDs = new VArray();
    private VArray vAttributeValues = new VArray();

    /** Add a demo group (a demo id, value pair) to the list
     */
    public void addDemoGroup(long id, String value) {
        // IDs and values go into two parallel lists that are always appended together, so index i
        // in one matches index i in the other.
        vAttributeIDs.addElement(new Long(id));
        // A null value is stored as the configured unknown value, so getValueAt returns it rather
        // than null.
        if (value == null) {
            value = DemoUnknownValue.getInstance().getValueNoCache();
        }
        vAttributeValues.addElement(value);
    }

    public int getSize() {
        return vAttributeIDs.size();
    }

    public long getIDAt(int index) {
        Long longID = (Long) vAttributeIDs.elementAt(index);
        return longID.longValue();
    }

    public String getValueAt(int index) {
        return (String) vAttributeValues.elementAt(index);
    }

}
