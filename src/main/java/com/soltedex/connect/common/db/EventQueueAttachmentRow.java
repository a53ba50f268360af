package com.soltedex.connect.common.db;

/**
 * This class represents the specific data required to represent attachment for an event.
 */
public class EventQueueAttachmentRow extends MasterDataRow {
    /** Sets default values for this row. */
    protected void setRowDefaults(){}

    /** Returns the event queue attachment id. */
    public long getEventQueueAttachmentId() {return getLong("event_queue_attachment_id");}

    /** Set the event queue attachment id. */
    public void getEventQueueAttachmentId(long id) {setLong("event_queue_attachment_id", id);}

    /** Returns the event queue id. */
    public long getEventQueueId() {return getLong("event_queue_id");}

    /** Sets the event queue id. */
    public void setEventQueueID(long id) {setLong("event_queue_id", id);}

    /** Returns the attachment name. */
    public String getAttachmentName() {return getString("attachment_name");}

    /** Set the attachment name. */
    public void setAttachmentName(String name) {setString("attachment_name", name);}

    /** Returns the content url. */
    public String getContentUrl() {return getString("content_url");}

    /** Set the content url. */
    public void setContentUrl(String url) {setString("content_url", url);}
    
    /**
     * Returns the filename.
     *
     * @return The filename.
     */
    public String getFilename() {
       return getString("file_name");
    }

   /**
    * Sets the filename.
    *
    * @param fileName The filename.
    */
   public void setFilename(String fileName) {
      setString("file_name", fileName);
   }

    
    /** Returns the content type. */
    public String getContentType() {return getString("content_type");}

    /** Set the content type. */
    public void setContentType(String contentType) {setString("content_type", contentType);}

    /** Returns the attachment contents */
    public byte[] getAttachmentContent() {
        byte[] content = null;
        // Returns whatever is stored in the column, which may be null.
        content = getBytes("content_binary");
        return content;
    }

    /** Set the attachment contents */
    public void setAttachmentContent(byte[] content) {
        setBytes("content_binary", content);
    }

    public long getPosition() {
        return getLong("position");
    }

    public void setPosition(long position) {
        setLong("position", position);
    }

    /** Returns status of whether attachment is marked for deletion or not. */
    public boolean isPurgeRequested() {
        return getIndicator("purge_ind");
    }

    /** Set purge status of the attachment. */
    public void setPurgeRequested(boolean flag) {
        setIndicator("purge_ind", flag);
    }

    /** Returns status of whether attachment has been purged. */
    public boolean hasBeenPurged() {
        return getIndicator("has_been_purged_ind");
    }

    /** Set purge done status of the attachment. */
    public void setHasBeenPurged(boolean flag) {
        setIndicator("has_been_purged_ind", flag);
    }

    /** Returns status of whether attachment is encrypted or not. */
    public boolean isEncrypted() {
        return getIndicator("encrypted_ind");
    }

    /** Sets encryption status of the attachment. */
    public void setEncrypted(boolean flag) {
   // Only records the flag; this call does not encrypt the content.
   setIndicator("encrypted_ind", flag);
    }
}
