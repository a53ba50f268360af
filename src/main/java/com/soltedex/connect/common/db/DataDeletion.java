/*
 * DataQuery subtype for deletions. It optionally takes a where clause, which is passed to
 * DataQuery.
 */
package com.soltedex.connect.common.db;

public class DataDeletion extends DataQuery {

    public DataDeletion() {
    }

    public DataDeletion(String where) {
        super(where);
    }
}
