package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents the specific data required to represent one row in the event queue, performing table updates, etc.
 * The attribute set includes: <p>
 * <ul>
 * <li> event_id </li>
 * <li> customer_id </li>
 * <li> effective_date </li>
 * <li> staging_ind - indicates if this event is for staging process or not </li>
 * <li> staging_inter_id </li>
 * </ul>
 */
 public final class EventQueueRow extends MasterDataRow {
//==============================================================================================================================
// Class Data
//==============================================================================================================================

   private EventRow eventRow     = null;
   private ConversationRow convRow	= null;
   public static final int NEW             = 1;
   public static final int HANDLED         = 3;
   public static final int NO_LISTENERS    = 4;
   public static final int EXPIRED         = 99;
   public static final int INVALID_SUBSCRIPTION  = 100;
   public static final int INVALID_CUSTOMER      =	101;
   public static final int CUSTOMER_WITH_NO_SMS_NUMBER = 102;
   
   public static final int LOADING_THROUGH_INFORMATICA = 200;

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
      // A new row takes effect at the moment it is created, unless the caller changes the date.
      setEffectiveDate(CRMTime.getCurrentDate());
      setStatus(NEW);
   }

//==============================================================================================================================

   public long getEventID() {
      return getLong("event_id");
   }
   public void setEventID(long id) {
      setLong("event_id", id);
      //update eventRow if event ID is changing
      if(eventRow != null && eventRow.getID() != id){
          // Clears the cached event only when the ID changes, so the next getEvent call reloads
          // it.
          eventRow = null;
      }
   }
   //==============================================================================================================================

   public long getExternalId(){
         return getLong("external_id");
   }
   public void setExternalId(long id){
         setLong("external_id", id);
   }
   
//==============================================================================================================================
   public long getCustomerID() {
      return getLong("customer_id");
   }
   public void setCustomerID(long id) {
      setLong("customer_id", id);
   }
//==============================================================================================================================
   public long getConversationID() {
      return getLong("conversation_id");
   }
   public void setConversationID(long id) {
      setLong("conversation_id", id);
   }
//==============================================================================================================================
   public Date getEffectiveDate() {
      return getDate("effective_date");
   }
   public void setEffectiveDate(Date date) {
      setDate("effective_date", date);
   }

//==============================================================================================================================
    /*Flag indicating whether this event is for the staging process*/
   public boolean isStaging() {
      return getIndicator("staging_ind");
   }
   /*Sets flag indicating whether this event is for the staging process*/
   public void setStaging(boolean flag) {
      setIndicator("staging_ind", flag);
   }
    
//==============================================================================================================================
   public long getStagingInterID(){
        return getLong("staging_inter_id");
    }
    public void setStagingInterID(long id){
        setLong("staging_inter_id", id);
    }
//==============================================================================================================================
    public boolean hasExternalXml() {
       return getIndicator("xml_ind");
    }
    public void setXmlInd(boolean flag) {
        setIndicator("xml_ind", flag);
    }
//==============================================================================================================================
    public void setSendMessageInd(boolean flag) {
        setIndicator("send_message_ind", flag);
    }
    public Boolean getSendMessageInd() {
        // Three states: null when the column is unset, otherwise the stored flag.
        if (!isIndicatorSet("send_message_ind"))
            return null;

        if (getIndicator("send_message_ind"))
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

//==============================================================================================================================
    public Date getExpirationDate() {
      return getDate("expiration_date");
   }

    public void setExpirationDate(Date date) {
      setDate("expiration_date", date);
   }
    public boolean isExpired() {
        // An unset expiration date never expires; a date equal to now is not yet expired.
        return (getExpirationDate()!= null && getExpirationDate().before(CRMTime.getCurrentDate()));
    }
//==============================================================================================================================

   public VArray getParameters() {
      return EventQueueDetailTable.getInstance().getRows(this);
   }

//==============================================================================================================================

   public EventRow getEvent() {
      return getEvent(false);
   }

   public EventRow getEvent(boolean useCache) {
      // The cached row is returned even when useCache differs from the first call's value.
      if (eventRow == null)
         eventRow = (EventRow)EventTable.getInstance().getRow(getEventID(), useCache);

      return eventRow;
   }

//==============================================================================================================================

   public EventInterQueueRow createInterQueueRow(InteractionRow interaction) {
      return EventInterQueueTable.getInstance().createRow(this, interaction);
   }

//==============================================================================================================================

   public ConversationRow getConversation() {
       // Cached after the first load; setConversationID does not clear it.
       if (convRow == null)
           convRow = (ConversationRow)ConversationTable.getInstance().getRow(getConversationID());
       return convRow;
   }

//****************************
   public EventQueueDetailRow createParameterValue(EventDetailRow eventDetailRow, String value) {
      EventQueueDetailRow row = (EventQueueDetailRow)EventQueueDetailTable.getInstance().createRow();

      // Base parameter info
      row.setEventQueueID(getID());
      row.setEventParameterID(eventDetailRow.getID());
      row.setValue(value);

        return row;
    }

    /**
     * Keys must be EventDetailRow and values String, or the casts throw; each pair is saved as its
     * own row, and the order follows the Hashtable's enumeration.
     */
    public void setParams(TransactionManager tm, Hashtable params) {
        Enumeration edRows = params.keys();
        EventDetailRow eventDetailRow;
        EventQueueDetailRow row;
        String paramValue;
        while (edRows.hasMoreElements()) {
            eventDetailRow = (EventDetailRow)edRows.nextElement();
            paramValue = (String) params.get(eventDetailRow);
            row = createParameterValue(eventDetailRow, paramValue);
            // Rows are saved one at a time; if one fails partway, the earlier rows are already
            // written in tm.
            row.update(tm);
        }
    }

    /**
     * Sets external XML content. Marks this row as having XML, updates it, and stores the XML in a new
     * EventQueueXmlRow.
     *
     * @param tm	    An optional transaction manager to use.
     * @param xml	    The XML.
     */
    public void setXml(TransactionManager tm, String xml) {
        setXmlInd(true);
        // This row is updated first, so its ID is set before the XML row refers to it.
        update(tm);

        EventQueueXmlRow xmlRow = (EventQueueXmlRow)EventQueueXmlTable.getInstance().createRow();

        xmlRow.setEventQueueId(getID());
        xmlRow.setXml(xml);
        xmlRow.update(tm);
    }

//==============================================================================================================================

   public static String getStatusText(int code) {
      // Codes not listed below return null.
      String text = null;     // Unspecified for some cases

      switch (code) {
         case NEW:               text = "New";                    		break;
         case HANDLED:           text = "Handled";                		break;
         case NO_LISTENERS:		   text = "No Listeners";           		break;
         case EXPIRED:           text = "Expired";                		break;
         case INVALID_SUBSCRIPTION: text = "Invalid Subscription"; 		break;
         case INVALID_CUSTOMER:     text = "Invalid Customer"; 			break;
         case CUSTOMER_WITH_NO_SMS_NUMBER: text = "Customer has no SMS number";   break;
         case LOADING_THROUGH_INFORMATICA: text = "Loading via Informatica";      break;
      }

      return text;
   }
//==============================================================================================================================
    /**
     * Returns the archive flag for the event.
     *
     * @return true if value is Y.
     */
    public boolean isArchive() {
    	return getIndicator("archive_ind");
    }

    /**
     * Archive flag to indicate whether event needs to be processed without Doc Engine (value is Y)
     *or it can be processed by Doc Engine also(value is null or N).
     *
     * @param flag A boolean flag.
     */
    public void setArchive(boolean flag) {
    	setIndicator("archive_ind", flag);	  
    }
    
    /**
     * Whether archive indicator value is set or not.
     */
    public boolean isArchiveSet(){
    	return isIndicatorSet("archive_ind");
    }
    
    /**
     * Get value of archive flag for event.
     *
     * @return true is value is Y, null if not set.
     */
    public Boolean getArchive() {
    	 // Returns null when the column is unset, which isArchive reports as false.
    	 if (!isIndicatorSet("archive_ind"))
             return null;

         if (getIndicator("archive_ind"))
             return Boolean.TRUE;
         else
             return Boolean.FALSE;
    }

}              // EventQueueRow
