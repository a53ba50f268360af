/*
 * Unchecked exception with an optional integer reason (0 unless given) and a key/value parameter
 * map that callers attach and read back.
 */
package com.soltedex.connect.common.bl;

import java.util.HashMap;

public class BusinessObjectException extends RuntimeException {

    private int reason = 0;
    private HashMap params;

    public BusinessObjectException() {
    }

    public BusinessObjectException(String msg) {
        super(msg);
    }

    public BusinessObjectException(String msg, int reason) {
        super(msg);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    public void setParameter(Object key, Object value) {
        if (params == null) {
            params = new HashMap(5);
        }
        params.put(key,value);
    }

    public Object getParameter(Object key) {
        // The map is created only on the first setParameter call, so before that every key reads
        // as null.
        if (params == null) {
            return null;
        }
        return params.get(key);
    }
}
