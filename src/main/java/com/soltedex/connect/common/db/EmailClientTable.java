package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.lib.WorkItem;

import java.util.Date;

/**
 * This class provides access to the information in the EMAIL_CLIENT_MASTER table.
 */
public class EmailClientTable extends MasterDataTable {
   /**
	 * Minimum Normal Data ID
	 */
	 @Override
	 protected long getMinNormalId() {
		 // IDs below this value are treated by the base table as reserved, not normal data.
		 return 3;
	 }

//==============================================================================================================================
// Class Data
//==============================================================================================================================

   private static EmailClientTable table = new EmailClientTable();
   /**
    * Null until the first refresh, so the first updateCache call gets a null time.
    */
   private static Date lastUpdatedTime = null;

//==============================================================================================================================
// Class Methods
//==============================================================================================================================

   /**
    * Gets the singleton instance of this table class.
    *
    * @return The singleton instance of this table class.
    */
   public static EmailClientTable getInstance() {
      return table;
   }

//******************************************************************************************************************************
//******************************************************************************************************************************

//==============================================================================================================================
// Object Methods
//==============================================================================================================================

    /**
    * Initializes a newly created EmailClientTable object.
    */
   private EmailClientTable() {
      super("EMAIL_CLIENT_MASTER");
   }

//==============================================================================================================================

   /**
    * Gets the email client associated with the specified domain.
    *
    * @param domain The email domain for which information is needed.
    *
    * @return The email client associated with the specified domain.
    */
   public EmailClientRow getEmailClientByDomain(String domain) {
      DataSelect ds = new DataSelect("DOMAIN = ?");
   
      // A null domain is passed through unchanged as the bind value.
      ds.addParam(domain);
   
      return (EmailClientRow)getRow(ds);
   }

   /**
    * Gets All email clients for a particular content type.
    *
    * @param ctCode The email client content type.
    *
    * @return List of  rows.
    */
   public DataRowArray getEmailClients(int ctCode) {
       
       // ctCode is an int, so concatenating it straight into the SQL cannot inject text.
       String strWhere = "CONTENT_TYPE_CODE = " + ctCode;
       
        // Exclude the reference client row for the content type
        switch (ctCode) {
      // For content types 1, 2 and 4 the client whose ID equals the type code is left out; any
      // other code gets no extra filter.
      case EmailClientRow.CONTENT_TYPE_TEXT:
         strWhere = strWhere + " and EMAIL_CLIENT_ID!=" + EmailClientRow.CLIENT_ID_DEFAULT_TEXT;
         break;
      case EmailClientRow.CONTENT_TYPE_HTML:
         strWhere = strWhere + " and EMAIL_CLIENT_ID!=" + EmailClientRow.CLIENT_ID_DEFAULT_HTML;
         break;
      case EmailClientRow.CONTENT_TYPE_SHORT_TEXT:
         strWhere = strWhere + " and EMAIL_CLIENT_ID!=" + EmailClientRow.CLIENT_ID_DEFAULT_SHORT_TEXT;
         break;   
        }
        
      DataSelect ds = new DataSelect(strWhere);
      // Sorted by name so callers get a stable display order.
      ds.setOrder("NAME");
      
      return getRows(ds);
      
   }

   /*
    * This method updates the cache and reschedules itself
    * thru the Timed queue
    */
   public void scheduleUpdateCache() {
       // The time is read before the refresh, so rows changed while it runs are caught by the next
       // run.
       Date currentTime = CRMTime.getCurrentDate();
       updateCache(lastUpdatedTime);
       lastUpdatedTime = currentTime;
       Object[] args = new Object[0];
       // Reposts the same singleton and method by name, so each run schedules the next one and the
       // cycle goes on until posting fails.
       WorkItem wi = new WorkItem("com.soltedex.connect.common.db.EmailClientTable", "scheduleUpdateCache", table, args);
       // Delay is in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
       Timed.getInstance().postWork(5 * 60 * 1000, wi, false);
   }
}
