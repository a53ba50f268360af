package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class containing all methods that subtract targeted traffic from 
 * the universe during audience creation.
 *
 */
class TQSubtraction extends CRMObject {

   // not instantiable, all methods are static

   private TQSubtraction() {
   }


   /**
    * Returns the SQL fragment that removes already targeted customers from the audience, or null
    * when nothing is to be subtracted, which is campaign type 2 without polling and any other type
    * code. The follow-up flags are checked before the campaign type.
    */
   public static String getSQL(TQPrepSetup tqSetup, String alias, ArrayList<String> fields) {

      if (tqSetup.isFollowup()) {
         if (tqSetup.isExclusive()) { // exclusive follow-up
            // An exclusive follow-up removes customers already targeted by any type 3 interaction
            // that shares the same parent message.
            return subtractRelatedMessages(tqSetup, alias, fields);
         } 
         else { // inclusive follow-up
            return subtractMessage(tqSetup, alias, fields);
         }
      }

      // not a follow-up, get the campaign type
      switch (tqSetup.getCampaignType()) {

         case CampaignRow.STANDARD_CAMPAIGN:
            // With no interval, every row this campaign has queued is subtracted.
            return subtractCampaign(tqSetup, alias, fields);

         case CampaignRow.PERIODIC_CAMPAIGN:
            if (tqSetup.isPolling()) {
               return subtractInterval(tqSetup, alias, fields);
            }
            break;

         case CampaignRow.CURRICULUM_CAMPAIGN:
            return subtractMessage(tqSetup, alias, fields);

         default:
            break;
      }

      return null;
   }

   /**
    * Generate SQL to subtract all prior targeted traffic in this campaign.
    * This is done by getting the targeted traffic from any campaign interactions.
    */
   private static String subtractCampaign(TQPrepSetup tqSetup, String alias, ArrayList<String> fields) {
      // A null interval adds no extra qualifier to the query.
      return subtractCampaign(tqSetup, null, alias, fields);
   }

   /**
    * Generate SQL to subtract targeted traffic in this campaign.
    * This is done by getting the targeted traffic from any campaign interactions.
    */
   private static String subtractCampaign(TQPrepSetup tqSetup, String interval, String alias, ArrayList<String> fields) {

      // On MySQL this builds a "(fields) not in (...)" clause in place of a MINUS query, because
      // the SQL is generated differently for each database.
      StringBuffer sb = new StringBuffer(1000);

      String selectSql;
      InstanceQueueRow ir;
      int imax = tqSetup.getInstances().size();

      for (int i=0; i < imax; i++) {
         ir = tqSetup.getInstance(i);
         if( ! Database.isMySql()) {
            sb.append( getSelect(ir, i, imax, alias, fields) );
            sb.append( "from CUSTOMER_QUEUE \n" );
            sb.append( "where CUSTOMER_QUEUE.CAMPAIGN_ID = " + ir.getInteraction().getCampaign().getID() + " \n" );
            if ( interval != null ) {
                sb.append( interval );
            }
         }
         else {
            selectSql = getSelect(ir, i, imax, alias, fields);
            //the select clause
            if ( i == 0 ) {
                // The opening "where (fields) not in (" is written only once, before the first
                // instance, and every later instance adds a union branch inside it.
                sb.append(" where (");
                sb.append( makeFieldsList( alias, fields ) );
                sb.append( ") not in (" );
            }
            //the select field values
            sb.append(selectSql);
            sb.append(" from CUSTOMER_QUEUE where CUSTOMER_QUEUE.CAMPAIGN_ID = " + ir.getInteraction().getCampaign().getID() + " \n");
            if ( interval != null ){
                sb.append( interval );
            }
            //Deal with mySQL
            if( imax > 1){
                // Each nested select inside the union is closed and given the alias sub1 so the
                // derived table has a name.
                sb.append(")sub1 ");
            }
            // Middle instances close the extra "(select ... from (" opened by getSelect. The first
            // instance did not open one, and the last is closed by the parentheses added after the
            // loop.
            if (i > 0 && i != imax -1) {
                sb.append(" )");
            }
        }
      }
      if(imax > 1){
         sb.append(") \n");
      }
      if(Database.isMySql()){
          // Closes the "not in (" opened on the first pass.
          sb.append(") \n");
          //Note if there is more than one instance we will need to add these fields !!
          if(tqSetup.getInstance(0) != null && imax > 1){
              // The caller's field list is changed here. Once there are two or more instances,
              // later SQL built from fields also includes SEGMENTORDER and INSTANCEID.
              fields.add("SEGMENTORDER");
              fields.add("INSTANCEID");
          }
      }
      return sb.toString();
   }

   /**
    * Generate SQL to subtract targeted traffic in a rolling interval.
    * This is done by adding a qualifier to the basic campaign
    * subtraction so that only contacts created since the clock time
    * set by the polling interval are subtracted.  The polling
    * interval is used to create a clock time with day, hour or minute
    * granularity.
    */
   private static String subtractInterval(TQPrepSetup tqSetup, String alias, ArrayList<String> fields) {

      // The interval is in minutes. Its granularity decides the rounding: a multiple of 1440
      // rounds to days, a multiple of 60 rounds to hours, and anything else rounds to minutes.
      int pollingInterval = (int) tqSetup.getPollingInterval();
      String roundedDate = null;

      if (pollingInterval % 1440 == 0) { // divisible by days
         // The time is moved forward one unit and then truncated, so the window ends at the next
         // boundary. For example, with a 1440-minute interval at 10:30, the end is tomorrow 00:00
         // and the start is today 00:00.
         roundedDate = Database.getSQLFunction().truncTime(Database.getSQLFunction().addTime(Database.SYSDATE, 1));
      }
      else if (pollingInterval % 60 == 0) { // divisible by hours

         roundedDate = Database.getSQLFunction().truncTime(Database.getSQLFunction().addTime(Database.SYSDATE, 1, "hours"), "hours");
      }
      else { // divisible by minutes
         roundedDate = Database.getSQLFunction().truncTime(Database.getSQLFunction().addTime(Database.SYSDATE, 1, "minutes"), "minutes");
      }

      // Subtract traffic created in the rolling interval window (>= windowdate)
      return subtractCampaign(tqSetup, 
            "and CUSTOMER_QUEUE.CREATION_DATE >= " + Database.getSQLFunction().subTime(roundedDate, pollingInterval, "minutes"), alias, fields);
   }

   /**
    * Generate SQL to subtract targeted traffic in this dialog.
    * This is done by getting the targeted traffic from any instances
    * of this message.
    */
   private static String subtractMessage(TQPrepSetup tqSetup, String alias, ArrayList<String> fields) {
      
      // Each instance adds one select, and instances after the first are joined by union. When
      // there is more than one instance, getSelect opens a "MINUS (" that is closed after the
      // loop.
      StringBuffer sb = new StringBuffer(4000);
      InstanceQueueRow ir;
      int imax = tqSetup.getInstances().size();

      for (int i=0; i < imax; i++) {
         ir = tqSetup.getInstance(i);
         sb.append( getSelect(ir, i, imax, alias, fields) );
         sb.append( "from CUSTOMER_QUEUE, INSTANCE_QUEUE \n" );
         sb.append( "where CUSTOMER_QUEUE.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID \n" );
         sb.append( "and INSTANCE_QUEUE.MESSAGE_ID = " + ir.getMessageID() + " \n" );
         if (Database.isMySql() && imax > 1) {
            sb.append(")sub1 ");
            if (i > 0 && i != imax -1) {
               sb.append(" )");
            }
         }
      }
      if(imax > 1){
         sb.append( ") \n" );
      }
      return sb.toString();
   }

   /**
    * Generate SQL to exclude targeted traffic from related dialogs, that is,
    * the interactions of type 3 that share the parent message of the
    * current interaction.
    */
   private static String subtractRelatedMessages(TQPrepSetup tqSetup, String alias, ArrayList<String> fields) {

      StringBuffer sb = new StringBuffer(4000);
      InstanceQueueRow ir;
      int imax = tqSetup.getInstances().size();

      for (int i=0; i < imax; i++) {
         ir = tqSetup.getInstance(i);
         sb.append( getSelect(ir, i, imax, alias, fields) );
         sb.append( "from CUSTOMER_QUEUE,INSTANCE_QUEUE,INTERACTION_MASTER\n" );
         sb.append( "where CUSTOMER_QUEUE.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID \n" );
         sb.append( "and INSTANCE_QUEUE.MESSAGE_ID = INTERACTION_MASTER.MESSAGE_ID \n" );
         sb.append( "and INTERACTION_MASTER.PARENT_MESSAGE_ID = " + ir.getInteraction().getParentMessageID() + "\n" );
         sb.append( "and INTERACTION_MASTER.INTERACTION_TYPE_CODE = 3 \n" );
         if (Database.isMySql() && imax > 1) {
            sb.append(")sub1 ");
            if (i > 0 && i != imax -1) {
               sb.append(" )");
            }
         }
      }
      if(imax > 1){
         sb.append( ") \n" );
      }
      return sb.toString();
   }
   
   /**
    * Returns the fields as a comma-separated list, each written as alias.field. An empty list
    * gives an empty string.
    */
   private static String makeFieldsList( String alias, ArrayList<String> fields){
       StringBuffer sb = new StringBuffer();
       Iterator<String> iter;
       String val;
       boolean first = true;
       
       iter = fields.iterator();
       while( iter.hasNext() ) {
           val = iter.next();
           sb.append(first ? "" : ",").append(alias).append(".").append(val);
           first = false;
       }
       return sb.toString();
   }

   
   /**
    * Returns the opening of one subtraction select. For a single instance that is a plain MINUS or
    * minus select. For several instances, the first select opens the group and each later one adds
    * a union branch.
    */
   private static String getSelect(InstanceQueueRow ir, int i, int imax, String alias, ArrayList<String> fields){
       
       StringBuffer sb = new StringBuffer(1000);
       
       if(Database.isMySql()){
           if(imax == 1){
               sb.append(TQSelectLists.getMinusSql("CUSTOMER_QUEUE", null, alias, fields));
           }
           else if(i == 0){
               // more than one instance in the tq: wrap the unions in a nested select
               sb.append("SELECT CUSTOMER_ID FROM (");
               sb.append(TQSelectLists.getMinusSql("CUSTOMER_QUEUE", null, alias, fields));
           }
           else{
               // each further instance is a nested select in the union
               sb.append("union \n");
               sb.append("(select CUSTOMER_ID from (");
               // Later branches use the per-instance select list instead of the minus list built
               // from the alias and fields.
               sb.append( TQSelectLists.getSelect("CUSTOMER_QUEUE", ir) );
           }
       }
       else{
           if(imax == 1){
               sb.append(Database.MINUS+"\n");
               sb.append(TQSelectLists.getSelect("CUSTOMER_QUEUE"));
           }
           else{
               if(i == 0){
                   sb.append(Database.MINUS+" ( \n");
               }
               else{
                   sb.append( "union \n" );
               }
               sb.append( TQSelectLists.getSelect("CUSTOMER_QUEUE", ir) );
           }
       }
       
       return sb.toString();
   }
}
