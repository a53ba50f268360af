package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * This class provides access to the table EVENT_QUEUE_ATTACHMENT, which connects an attachment with a EventQueue row.
 */
public class EventQueueAttachmentTable extends DataTable {
    private static EventQueueAttachmentTable table = new EventQueueAttachmentTable();

//==============================================================================================================================

    /** Returns the singleton instance of this table class. */
    public static EventQueueAttachmentTable getInstance() {
        return table;
   }

    /** Initializes a newly created EventQueueAttachmentTable object. */
    private EventQueueAttachmentTable() {
        super("EVENT_QUEUE_ATTACHMENT");
    }

    /**
     * Gets the EventQueueAttachmentRow for the specified eventQueueAttachmentId.
     *
     * @param eventQueueAttachmentId  The eventQueueAttachmentId for which information is required.
     * @return  The relevant EventQueueAttachmentRow object.
     */
    public EventQueueAttachmentRow getRowById(long eventQueueAttachmentId) {
        String where = "EVENT_QUEUE_ATTACHMENT_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(eventQueueAttachmentId);
        return (EventQueueAttachmentRow)getRow(ds);
    }

    /**
     * Returns attachments associated with an eventQueueId, sorted by position.
     *
     * @param eventQueueId The event queue ID.
     * @return VArray List of attachments
     */
    public VArray getAttachmentsByEventQueueId(long eventQueueId) {
        String where = "EVENT_QUEUE_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(eventQueueId);        
        // Ordered by position so attachments keep their intended sequence.
        ds.setOrder("POSITION");
        return getRows(ds);
    }

    /**
     * Returns attachments with a content URL associated with an eventQueueId, sorted by position. 
     *
     * @param eventQueueId The event queue ID.
     * @return VArray List of attachments
     */
    public VArray getAttachmentUrlsByEventQueueId(long eventQueueId) {
        String where = "EVENT_QUEUE_ID = ?";
        where += " and CONTENT_URL is not null";
        DataSelect ds = new DataSelect(where);
        ds.addParam(eventQueueId);        
        ds.setOrder("POSITION");
        return getRows(ds);
    }

}
