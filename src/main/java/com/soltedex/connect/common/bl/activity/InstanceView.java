/*
 * Builds one displayable instance from its instance queue row, resolving its interaction, campaign
 * and conversation IDs, then loads targeting, timing and sync totals from the instance log and
 * derives the delivered and profiled ratios. The constructor does all the work, so every getter
 * returns values fixed at construction. It throws BusinessObjectException when the queue has no
 * row for the ID.
 */
package com.soltedex.connect.common.bl.activity;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.InstanceAggRow;
import com.soltedex.connect.common.db.InstanceAggTable;
import com.soltedex.connect.common.db.InstanceLogTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Date;

public class InstanceView extends ActivityView
{

  private long conversationID;
  private long campaignID;
  private long interactionID;
  private Date insertDate;

  private long customersTargeted;
  private long customersSeedlist;
  private long secondsTargetingDuration;
  private long secondsDeliveryDuration;
  private double ratioDelivered;
  private double ratioProfiled;
  /**
   * The count of customers synced for the instance, the numerator of ratioDelivered.
   */
  public long customersSynced;

  public InstanceView(long instanceID, Date startDate, Date endDate)
      throws BusinessObjectException
  {

    super(instanceID);
    // obtain information for this instance from the instance queue
    InstanceQueueRow instanceRow = null;

    instanceRow = (InstanceQueueRow) InstanceQueueTable.getInstance().
                  getRow(
                  instanceID);

    // A missing queue row is reported with a localized message carrying the instance ID; refresh
    // in ConversationViewMaster logs it and skips the instance.
    if (instanceRow == null)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.instanceNotFound",
          Localizer.getBrowserLocale(), new Object[] {Long.valueOf(instanceID)}));
    }

    setName(instanceRow.getName());
    setType(instanceRow.getPriorityName());
    setStatus(instanceRow.getStatusString());

    setNextAttempt(instanceRow.getNextDueDate());
    setInsertDate(instanceRow.getInsertDate());

    this.interactionID = instanceRow.getInteractionID();
    this.campaignID = instanceRow.getInteraction().getCampaignID();
    // A NullPointerException while resolving the campaign's conversation sets conversationID to -1
    // instead of failing, so the instance is still shown under the shared -1 conversation.
    try
    {
      this.conversationID = instanceRow.getInteraction().getCampaign().
                            getConversationID();
    }
    catch (NullPointerException ex)
    {
      Debug.RP.println(ex.getMessage());
      conversationID = -1;
    }

    // obtain delivery information
    if (null != startDate && null != endDate)
    {
      // With both dates set, the totals are limited to that interval; if either date is null, the
      // else branch reads the instance's totals without date bounds.
      customersTargeted =
      InstanceLogTable.getInstance().getCustomersTargeted(instanceID,

          startDate,
          endDate);
      secondsTargetingDuration =
      InstanceLogTable.getInstance().getPreppedSeconds(instanceID, startDate,
          endDate);
      secondsDeliveryDuration =
      InstanceLogTable.getInstance().getDeliverySeconds(instanceID, startDate,
          endDate);
      customersSynced =
      InstanceLogTable.getInstance().getCustomersSynced(instanceID, startDate,
          endDate);

    }
    else
    {
      customersTargeted =
      InstanceLogTable.getInstance().getCustomersTargeted(instanceID);
      secondsTargetingDuration =
      InstanceLogTable.getInstance().getPreppedSeconds(instanceID);
      secondsDeliveryDuration =
      InstanceLogTable.getInstance().getDeliverySeconds(instanceID);
      customersSynced =
      InstanceLogTable.getInstance().getCustomersSynced(instanceID);
    }

    // get profiling info from instance agg table
    if (customersTargeted != 0)
    {
      // Division happens only with a nonzero target count, so with zero targeted both ratios stay
      // 0. For example, 50 synced of 200 targeted gives 0.25.
      ratioDelivered = customersSynced / (double) customersTargeted;
      // only profile if we have a valid break-down of the targeting
      // (ie if we got an entry in the instance agg table for this instance)
      InstanceAggRow instanceAggRow =
          InstanceAggTable.getInstance().getRowByInstanceId(instanceID);
      // Without an aggregate row, ratioProfiled and customersSeedlist stay 0 even though
      // ratioDelivered was set.
      if (instanceAggRow != null)
      {
        // Email and SMS sends are summed, so 120 messages plus 30 SMS against 200 targeted gives a
        // profiled ratio of 0.75.
        long msgsSent = instanceAggRow.getMessagesSent() +
                        instanceAggRow.getSMSSent();

        customersSeedlist =  CustomerQueueTable.getInstance().getSeedlistCustomersCount(instanceRow);

                 ratioProfiled = msgsSent / (double) customersTargeted;

         }
    }

    // The summary string is built only when RP logging is enabled.
    if (Debug.RP.isEnabled())
    {
      Debug.RP.println(
          "InstanceView ID:" + instanceID + ", StartDate: " + startDate +
          ", EndDate: " + endDate + ", CustomersTargeted: " +
          customersTargeted +
          ", SecondsTargetingDuration: " + secondsTargetingDuration +
          ", SecondsDeliveryDuration: " + secondsDeliveryDuration +
          ", CustomersSynced: " + customersSynced + ", RatioDelivered: " +
          ratioDelivered + ", RatioProfiled: " + ratioProfiled);
    }
  }

  public long getConversationID()
  {
    return conversationID;

  }

  public long getCampaignID()
  {
    return campaignID;

  }

  public long getInteractionID()
  {
    return interactionID;

  }

  public long getCustomersTargeted()
  {
    return customersTargeted;
  }

  public long getCustomersSeedlist()
  {
    return customersSeedlist;
  }




  public long getTargetingSeconds()
  {
    return secondsTargetingDuration;

  }

  public long getDeliverySeconds()
  {
    return secondsDeliveryDuration;
  }

  public double getRatioDelivered()
  {
    return ratioDelivered;
  }

  public double getRatioProfiled()
  {
    return ratioProfiled;
  }


  /**
   * Set from the queue row's insert date during construction.
   */
  public void setInsertDate (Date date){
    insertDate = date;
  }


  public Date getInsertDate (){
    return this.insertDate;
  }
}
