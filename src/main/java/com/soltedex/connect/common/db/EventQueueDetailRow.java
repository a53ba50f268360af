/*
 * Holds one EVENT_QUEUE_DETAIL record: the value a queued event supplies for one of its event's
 * parameters. Each row is keyed by event_queue_id and event_parameter_id.
 * EventQueueRow.createParameterValue fills both keys and the value. EventQueueDetailTable fetches
 * rows by that pair or lists them per queue entry. This class extends DataRow directly, while the
 * other row classes here extend MasterDataRow or NormalDataRow.
 */
package com.soltedex.connect.common.db;

/**
 * This class represents one row from the EVENT_QUEUE_DETAIL table, which is joined by EventQueueRow.getParameters().
 */
public final class EventQueueDetailRow extends DataRow {
//==============================================================================================================================
// Class Data
//==============================================================================================================================

//==============================================================================================================================
// Class Methods
//==============================================================================================================================

//******************************************************************************************************************************
//******************************************************************************************************************************

//==============================================================================================================================
// Object Methods
//==============================================================================================================================

//==============================================================================================================================

   protected void setRowDefaults() {
   }

//==============================================================================================================================

   public String getValue() {
      return getString("parameter_value");
   }

   public void setValue(String value) {
      // Passes false as setString's third argument, while the ErrorHistoryRow text setters pass
      // true; keep false unless the effect of that flag on parameter values has been checked.
      setString("parameter_value", value, false);
   }

//==============================================================================================================================

   public long getEventQueueID() {
      return getLong("event_queue_id");
   }

   public void setEventQueueID(long id) {
      setLong("event_queue_id", id);
   }

//==============================================================================================================================

   public long getEventParameterID() {
      // Holds the ID of the EventDetailRow that defines the parameter, as set by
      // EventQueueRow.createParameterValue from eventDetailRow.getID().
      return getLong("event_parameter_id");
   }

   public void setEventParameterID(long id) {
      setLong("event_parameter_id", id);
   }

//==============================================================================================================================

    /**
     * Returns status of whether parameter value is encrypted or not.
     *
     * @return true is encrypted; false if not.
     */
    public boolean isEncrypted() {
        // This only records whether the stored value is encrypted. getValue returns the column as
        // stored and does no decryption itself.
        return getIndicator("encrypted_ind");
    }

    /**
     * Sets encryption status for the parameter value.
     *
     * @param flag The encrypt status.
     */
    public void setEncrypted(boolean flag) {
        setIndicator("encrypted_ind", flag);
    }

}              // EventQueueDetailRow
