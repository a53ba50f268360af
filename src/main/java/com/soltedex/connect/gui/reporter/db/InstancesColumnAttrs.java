/*
 * Defines the columns of the instances report table by passing each header key and an integer
 * setting to the inherited addColumn. The constructor builds the whole column set right after the
 * superclass is set up. The ID column appears only when verbose reporter debugging is on. ROW_TYPE
 * is never added as a column; InstancesLogDataList uses it as a field key in its row objects.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.html.HtmlPage;
import com.soltedex.connect.gui.html.TableColumnAttrbs;

public class InstancesColumnAttrs extends TableColumnAttrbs {
   
   private long instanceID = 0;
   private boolean backColor = true;

   public static final String NAME        = "Name";
   public static final String MESSAGE_TYPE = "Message Type";
   public static final String CUSTOMER_TARGETED = "Customers Targeted";
   public static final String CUSTOMER_SEEDLIST = "Customers From Seedlist";
   public static final String TARGETING_DURATION = "Targeting Duration"; 
   public static final String DELIVERY_DURATION = "Delivery Duration";
   public static final String MSG_DELIVERY_RATE = "% of Messages Delivered";
   public static final String MSG_PROFILE_RATE = "% of Messages Profiled";
   public static final String STATUS = "Status";
   /**
    * Used only as a field key in the row objects, so it has no column of its own.
    */
   public static final String ROW_TYPE = "row type";
   public static final String ID = "ID";

   public InstancesColumnAttrs(HtmlPage page) {
      super(page);
      createColumns();
   }

   private void createColumns() {
      addColumn(NAME, NAME, 4);
      // The ID column is shown only in verbose debug mode, so a row's ID field is hidden
      // otherwise.
      if (Debug.RP.verbose)
      {
         addColumn(ID, ID, 1);
      }
      addColumn(MESSAGE_TYPE, MESSAGE_TYPE, 4);
      addColumn(CUSTOMER_TARGETED, CUSTOMER_TARGETED, 1);
      addColumn(CUSTOMER_SEEDLIST, CUSTOMER_SEEDLIST, 1);
      addColumn(TARGETING_DURATION, TARGETING_DURATION, 9);
      addColumn(DELIVERY_DURATION, DELIVERY_DURATION, 9);
      addColumn(MSG_DELIVERY_RATE,  MSG_DELIVERY_RATE, 3);
      addColumn(MSG_PROFILE_RATE, MSG_PROFILE_RATE, 3);
      addColumn(STATUS, STATUS, 4);
   }
}
