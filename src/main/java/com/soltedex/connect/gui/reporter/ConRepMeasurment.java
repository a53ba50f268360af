/*
 * Renders the measurement chooser as HTML checkboxes from two bit masks read from the query:
 * availCol for the columns offered and d for those shown. Column i of columnAttributes maps to bit
 * 2^i.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.Debug;

/**
 * This bean represents the available Measurement
 */

public class ConRepMeasurment extends BaseConversationReport {

    public ConRepMeasurment(String URI, String query) {
        setURL(URI, query);
    }

    public void setAvailableMeasurement(long columns) {
        availableMeasurement = columns;
    }

    protected void setDisplayColumnMask(long columns) {
        displayColumnMask = columns;
    }

    protected void addDefaultTableAttributes() {; }

    protected void loadParamFromQuery() {
        super.loadParamFromQuery();
        // Read after super.loadParamFromQuery, so these query values replace whatever it set.
        availableMeasurement = getLongParam("availCol");
        displayColumnMask = getLongParam("d");

    }

    public String getHTML() {
        Debug.RP.println(" disp column num: " + displayColumnMask);
        String res = "";
        long val = 1;
        long hiddenVal = 0;
        String checked = "";

        // Example with three columns, available 0b101 and display 0b011: bit 1 becomes a checked
        // box, bit 2 is shown but not offered so hiddenVal becomes 2, and bit 4 becomes an
        // unchecked box.
        for (int i = 0; i < columnAttributes.size(); i++) {
            if (val == (val & availableMeasurement)) {
                if (val == (val & displayColumnMask)) {
                    checked = " CHECKED";
                } else {
                    checked = "";
                }
                res += "<INPUT TYPE=checkbox NAME=\"Meas\"" + " VALUE=" + val +
                        checked;
                res += ">";
                res += columnAttributes.getTitle(i) + "<BR>";
                res += "\n";
            } else if (val == (val & displayColumnMask)) {
                hiddenVal += val;
            }
            val *= 2;
        }
        res += "<INPUT TYPE=HIDDEN NAME=hiddenVal VALUE=" + hiddenVal + "> \n";

        return res;
    }

}
