/*
 * Represents one entry in EVENT_INTERACTION_QUEUE, pairing an event queue record with an
 * interaction and tracking its processing status. setRowDefaults starts new rows at NEW, which is
 * the status that EventInterQueueTable.getNewEvents selects. The linked InteractionRow and
 * EventQueueRow are fetched on first access and then kept on the object. isStaging takes its
 * answer from the linked event queue row.
 */
package com.soltedex.connect.common.db;

/**
 * This class represents the specific data required to represent one row in the event interaction queue, performing table updates, etc.
 * The attribute set includes: <p>
 * <ul>
 * <li> event_queue_id </li>
 * <li> interaction_id </li>
 * <li> status_code </li>
 * </ul> 
 */
 public final class EventInterQueueRow extends NormalDataRow {
//==============================================================================================================================
// Class Data
//==============================================================================================================================

    public static final int NEW = 1;
	/**
	 * NEW, HANDLED and EXPIRED share the values 1, 3 and 99 with EventQueueRow's status codes.
	 * PREPPING (2) has no counterpart there.
	 */
	public static final int PREPPING = 2;
    public static final int HANDLED = 3;
	public static final int EXPIRED = 99;

//******************************************************************************************************************************
//******************************************************************************************************************************

//==============================================================================================================================
// Object Data
//==============================================================================================================================

  private InteractionRow interaction = null;
  private EventQueueRow eventQueueRow;

//==============================================================================================================================
// Object Methods
//==============================================================================================================================

//==============================================================================================================================

   protected void setRowDefaults() {
      // Every new row starts at NEW, which is what getNewEvents in EventInterQueueTable filters
      // on.
      setStatus(NEW);
   }

//==============================================================================================================================

   public long getEventQueueID() {
      return getLong("event_queue_id");
   }

   public void setEventQueueID(long id) {
      setLong("event_queue_id", id);
   }

//==============================================================================================================================
   public long getInteractionID() {
      return getLong("interaction_id");
   }

   public void setInteractionID(long id) {
      setLong("interaction_id", id);
   }

//==============================================================================================================================

   public int getStatus() {
      return getInt("status_code");
   }

   public void setStatus(int status) {
      setInt("status_code", status);
   }
   public String getStatusName() {
      // Decodes status_code through the inherited decode helper instead of a local switch.
      return decode("status_code");
   }

//==============================================================================================================================
   public boolean isStaging(){
      // Goes through getEventQueueRow, so the first call may load the event queue row from the
      // database. The answer comes from that row's staging_ind, not from a column of this table.
      return getEventQueueRow().isStaging();
   }
//==============================================================================================================================
    public InteractionRow getInteraction() {
      // Set interaction_id before the first call: the loaded row is kept in this field, and no
      // setter in this class clears it.
      if (interaction == null)
         interaction = (InteractionRow)InteractionTable.getInstance().getRow(getInteractionID());

      return interaction;
   }

    /**
     * Loaded once by event_queue_id and then reused. If the lookup returns null, the field stays
     * null and the next call queries again.
     */
    public EventQueueRow getEventQueueRow() {
        if (eventQueueRow == null)
            eventQueueRow = (EventQueueRow)EventQueueTable.getInstance().getRow(getEventQueueID());
        return eventQueueRow;
    }
}              // EventInterQueueRow
