/*
 * Builds the rows of the instance log report from a ConversationViewMaster rather than from SQL.
 * Setters store the date range, show-all flag, expand level, refresh flag and conversation display
 * table. loadList then pushes these into the master and optionally refreshes it. It expands the
 * master's tree to the chosen level and flattens its elements into DataObjects keyed by the
 * InstancesColumnAttrs constants. Each row carries a ROW_TYPE code that tells the display which
 * kind of view it came from.
 */
package com.soltedex.connect.gui.reporter.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.activity.ActivityView;
import com.soltedex.connect.common.bl.activity.CampaignView;
import com.soltedex.connect.common.bl.activity.ConversationView;
import com.soltedex.connect.common.bl.activity.ConversationViewMaster;
import com.soltedex.connect.common.bl.activity.InstanceView;
import com.soltedex.connect.common.bl.activity.InteractionView;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;

public class InstancesLogDataList extends DataList {
   
   private Timestamp fromDate = null;
   /**
    * The default range is ReportDate(1, null, null); setDate replaces it, and loadList reads its
    * from and to dates.
    */
   private ReportDate date = new ReportDate(1, null, null);
   
   /**
    * Row type codes stored under ROW_TYPE in each row object.
    */
   public static final Integer CONVERSATION = new Integer(1);
   public static final Integer CAMPAIGN = new Integer(2);
   public static final Integer INTERACTION = new Integer(3);
   public static final Integer INSTANCE = new Integer(4);

   private int _mExpandLevel = 4;
   private boolean _mIfRefresh = true;
   /**
    * Kept as an int. Only the value 1 turns on showing all instances in loadList, and any other
    * value turns it off.
    */
   private int _mIfShowAll = 1;
   private ConversationViewMaster _mMaster = new ConversationViewMaster();
   /**
    * Only stored and returned for callers; loadList does not read it.
    */
   private String _mUrl = null;
   /**
    * Passed to the master's getElements on every load, and shared by reference through the getter
    * and setter.
    */
   private Hashtable convDisplayTable = new Hashtable();

   public InstancesLogDataList()
   {
     super();
     
   }

   public void loadList() {
     // A new list is created on each call, so rows from an earlier load are discarded.
     list = new VArray();
     Date end = date.to();
     Date start = date.from();
     _mMaster.setShowAllInstances(_mIfShowAll == 1);
     _mMaster.setStartDate( start );
     _mMaster.setEndDate( end );
     // When the flag is false the refresh is skipped, and the master's existing contents are
     // expanded as they are.
     if( _mIfRefresh )
       {
         _mMaster.refresh();
       }
     _mMaster.expandToLevel(_mExpandLevel);
     VArray row_array =_mMaster.getElements(convDisplayTable);
  
     // Rows are added in the order the master returns them.
     for(int i = 0; i < row_array.size(); i++) {
       ActivityView current_row = (ActivityView)row_array.elementAt(i);
       DataObject obj = new DataObject();
       obj.addField(InstancesColumnAttrs.NAME, current_row.getName());
       obj.addField(InstancesColumnAttrs.ID, new Long(current_row.getID()));
       if (current_row instanceof ConversationView)
       {
         obj.addField(InstancesColumnAttrs.ROW_TYPE, CONVERSATION);
         list.addElement(obj);
       }
       else
       {
        obj.addField(InstancesColumnAttrs.MESSAGE_TYPE, current_row.getType());
        obj.addField(InstancesColumnAttrs.CUSTOMER_TARGETED, new Long(current_row.getCustomersTargeted()));
        obj.addField(InstancesColumnAttrs.CUSTOMER_SEEDLIST, new Long(current_row.getCustomersSeedlist()));
        obj.addField(InstancesColumnAttrs.TARGETING_DURATION, new Long(current_row.getTargetingSeconds()));
        obj.addField(InstancesColumnAttrs.DELIVERY_DURATION, new Long(current_row.getDeliverySeconds()));
        // Delivery and profile rates are stored as Doubles taken from the view as they are.
        obj.addField(InstancesColumnAttrs.MSG_DELIVERY_RATE, new Double(current_row.getRatioDelivered()));
        obj.addField(InstancesColumnAttrs.MSG_PROFILE_RATE, new Double(current_row.getRatioProfiled()));
        obj.addField(InstancesColumnAttrs.STATUS, current_row.getStatus());
         
        // A view that is none of these three types still gets its metric fields and is added, but
        // it has no ROW_TYPE field.
        if (current_row instanceof CampaignView)
         {
           obj.addField(InstancesColumnAttrs.ROW_TYPE, CAMPAIGN);   
         }
        else if (current_row instanceof InteractionView)
        {
           obj.addField(InstancesColumnAttrs.ROW_TYPE, INTERACTION);   
         }
        else if (current_row instanceof InstanceView)
        {
          obj.addField(InstancesColumnAttrs.ROW_TYPE, INSTANCE);
        }
        list.addElement(obj);
       }
     }
  }
  
  public void setExpandLevel(int level){
    _mExpandLevel = level;
  }
  
  public void setConversationDisplayTable(Hashtable table){
    convDisplayTable = table;
  }
  
  public Hashtable getConversationDisplayTable(){
    return convDisplayTable;
  }
    
  public void setIfRefresh(boolean if_refresh){
    _mIfRefresh = if_refresh;
  }
  
  public void setDate(ReportDate my_date){
    date = my_date;
  }
  
  public ReportDate getDate(){
    return date;
  }
  
  public void setIfShowAll(int show){
    _mIfShowAll = show;
  }
  
  public int getIfShowAll(){
    return _mIfShowAll;
  }
  
  public void setUrl(String link){
    _mUrl = link;
  }
  
  public String getUrl(){
    return _mUrl;
  }
  
  public ConversationViewMaster getConversationViewMaster(){
    return _mMaster;
  }
}
