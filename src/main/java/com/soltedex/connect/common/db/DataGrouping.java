/*
 * DataQuery subtype that also carries the name of a code column for grouping. The name can be
 * given in the constructor or set later.
 */
package com.soltedex.connect.common.db;

public class DataGrouping extends DataQuery {

    /**
     * Stays null when the no-argument constructor is used.
     */
    private String codeColumnName;

    public DataGrouping() {
    }

    public DataGrouping(String codeColumnName) {
        this.codeColumnName = codeColumnName;
    }

    public String getCodeColumnName() {
        return this.codeColumnName;
    }

    public void setCodeColumnName(String codeColumnName) {
        this.codeColumnName = codeColumnName;
    }
}
