package com.soltedex.connect.common.db;

public interface Sequence {

    /**
     * Returns SQL text that yields the next id of the named sequence, for use inside another
     * statement.
     */
    public abstract String getNextIdSql(String sqname);
    
    public abstract long getNextId(String sqname);

    /**
     * Get the last ID that was consumed from a specified 
     * sequence without consuming a new one.
     * @param sequenceName the sequence name
     * @return the current id
     */
    public abstract long getCurrentId(String sequenceName);

}
