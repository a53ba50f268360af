/*
 * Exposes one EVENT_DETAIL record, a named parameter defined for an event, as typed getters and
 * setters over the MasterDataRow column helpers. The row links to its event through event_id. It
 * carries a data type code that getDataTypeName turns into text through CodeTable.
 * EventDetailTable finds these rows by event and name. EventQueueRow.createParameterValue uses the
 * row's ID as the parameter ID of a stored value.
 */
package com.soltedex.connect.common.db;

/**
 * This class represents one row from the EVENT_DETAIL table.
 */
public final class EventDetailRow extends MasterDataRow {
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

   public boolean isForwarded() {
      // EventDetailTable counts and fetches forwarded parameters by comparing FORWARD_IND with
      // "Y", so those queries match only rows whose stored indicator is Y.
      return getIndicator("forward_ind");
   }

   public void setForwarded(boolean flag) {
      setIndicator("forward_ind", flag);
   }

//==============================================================================================================================

   public long getEventID() {
      return getLong("event_id");
   }

   public void setEventID(long id) {
      setLong("event_id", id);
   }

//==============================================================================================================================

   public long getEventParameterID() {
      return getLong("event_parameter_id");
   }

   public void setEventParameterID(long id) {
      setLong("event_parameter_id", id);
   }

//==============================================================================================================================

   public int getDataType() {
      // The code is returned raw; use getDataTypeName for its text form.
      return getInt("data_type_code");
   }

   public void setDataType(int type) {
      setInt("data_type_code", type);
   }
    
    public String getDataTypeName() {
      // Decodes on every call, using the column name data_type_code as the code category. The
      // result is not kept on the row.
      return CodeTable.getInstance().decode("data_type_code", getDataType());
    }

}              // EventDetailRow
