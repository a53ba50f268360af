package com.soltedex.connect.server.logger;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public abstract class LogEntry extends CRMObject
        implements Serializable {

    static final long serialVersionUID = 6523305206768843149L;

    /** Creates a log entry object and initializes it with the current
     *  timestamp.
     */
    protected LogEntry() {
        // The time is taken when the entry is built, not when it is stored or read back.
        msTime = CRMTime.getCurrentMillis();
    }

    /** Gets the time this entry was created at
     *
     *  @return time as returned by CRMTime.getCurrentMillis.
     */
    public long getTime() {
        return msTime;
    }

    /** Gets the time this entry was created at.
     */
    public Date getDate() {
        return new Date(msTime);
    }

    /** Gets the time this entry was created at for purpose of inserting it in
     *  the DB.
     */
    public Timestamp getTimestamp() {
        // Each call returns a new object, so callers cannot change the stored time.
        return new Timestamp(msTime);
    }

    /** In-memory back reference to the block this entry was created under, if any
     */
    public void setBlock(LogStorageBlock block) {
        this.block = block;
    }

    /** Returns the creation date of the block this entry was created under,
     *  if any, or null if none.
     */
    public Date getBlockDate() {
        return (block != null) ? block.getCreationDate() : null;
    }

    // private fields

    private long msTime;

    /** This link back to the storage block this entry was originally created under
     *  is not serialized and so we mark it as transient.
     */
    private transient LogStorageBlock block;
}
