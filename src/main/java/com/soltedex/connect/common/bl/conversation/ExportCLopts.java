/*
 * Holds one query string for an export, empty until setQueryString is called.
 */
package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.MasterBusinessObject;

public class ExportCLopts
        extends MasterBusinessObject {
    public ExportCLopts() {
        super();
    }

    private String queryString = "";

    public void setQueryString(String qstr) {
        queryString = qstr;
    }

    public String getQueryString() {
        return queryString;
    }
}
