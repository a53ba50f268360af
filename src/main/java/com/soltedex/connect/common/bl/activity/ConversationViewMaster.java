/*
 * Builds a tree of activity views for the instances logged in a date interval, grouping each
 * instance under a ConversationView keyed by its conversation ID, and renders that tree as an
 * eight-column status table. Callers set the interval and the show-all flag before calling
 * refresh, which clears and rebuilds the children. getCampaignStatusDump runs that sequence for
 * the last day, then walks the expanded elements to build one row per element. main prints the
 * dump once, or once per second with -forever.
 */
package com.soltedex.connect.common.bl.activity;

import com.solritra.common.dump.DumpRow;
import com.solritra.common.dump.DumpTable;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.InstanceLogTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongDictionary;

import java.util.Date;

public class ConversationViewMaster extends ActivityViewParent
{

  /**
   * The interval is passed both to the instance-ID query and to each InstanceView; if either end
   * is null, InstanceView falls back to its totals without date bounds.
   */
  private Date  startDate;
  private Date  endDate;
  private boolean fShowAllInstances =  false;

  public ConversationViewMaster()
  {
    setExpanded(true);
  }

  /**
   * Finds the conversation child with the instance's conversation ID, creating and adding it the
   * first time that ID appears, so instances sharing a conversation ID land under one node;
   * instances whose conversation could not be resolved share the node for -1.
   */
  void addInstanceView(InstanceView iv)
  {
    ActivityView av = lookupChild(iv.getConversationID());
    if (av == null)
    {

      av = new ConversationView(iv.getConversationID());
      addChild(av);

    }

    av.addInstanceView(iv);

  }

  public void setStartDate(Date startDate)
  {
    this.startDate =  startDate;
  }

  public void setEndDate(Date endDate)
  {
    this.endDate = endDate;
  }

  public void setShowAllInstances(boolean fShowAllInstances)
  {
    this.fShowAllInstances =  fShowAllInstances;
  }

  public void refresh()
  {
    // The old children are cleared first so the tree reflects only the results of this query.
    resetChildren();
    LongDictionary ld =  new LongDictionary();
    ld =  InstanceLogTable.getInstance().getInstanceIdsByInterval(startDate, endDate, fShowAllInstances);
    long[] instanceIds = ld.getElements();

    for (int i = 0; i < instanceIds.length; i++)
    {
      // An instance whose view cannot be built, such as one missing from the instance queue, is
      // logged and skipped rather than ending the refresh.
      try
      {
        addInstanceView(new InstanceView(instanceIds[i], startDate, endDate));
      }
      catch (BusinessObjectException ex)
      {
        Throwable t = ex.fillInStackTrace();
        Debug.RP.println(t);
      }
    }
  }

  public boolean isExpandChildren(int level)
  {
    return true;
  }

  public static void main(String[] args)
  {
    ConversationViewMaster instance = new ConversationViewMaster();
    Date current = CRMTime.getCurrentDate();
    Date end = CRMTime.addDaysToDate(current, 1);
    Date start= CRMTime.addDaysToDate(current, -1);
    instance.setShowAllInstances(false);
    instance.setStartDate(start);
    instance.setEndDate(end);

    boolean forever =  false;
    boolean once =  true;

    // Only the exact single argument -forever turns on repeated printing; any other arguments
    // print once.
    if ((args.length == 1) && args[0].equals("-forever"))
    {
      forever = true;
    }

    while (forever || once)
    {
      once =  false;
      System.out.println(instance.getCampaignStatusDump(false).getText());

      // once was cleared above, so this pause runs after every pass, including the single pass
      // without -forever.
      if (!once)
      {
        try
        {
          Thread.sleep(1000);
        }
        catch (InterruptedException ex)
        {
        }
      }

    }
  }

  public static DumpTable getCampaignStatusDump(boolean isShowAllInstance)
  {
    String[] defaultHeader =
           {
             "", "Interaction Type", "Customer Targeted", "Time Spent Targeting (sec)",
             "Time Spent Delivering (sec)", "% of Mail Delivered", "% of Mail Profiled", "Status"
           };
    // Each call builds a fresh master, covering from one day before the current date up to the
    // current date.
    ActivityViewParent dt = new ConversationViewMaster();
    ((ConversationViewMaster) dt).setShowAllInstances(isShowAllInstance);
    Date todayDate = CRMTime.getCurrentDate();
    Date oneDayAgo = CRMTime.addDaysToDate(todayDate, -1);
    ((ConversationViewMaster) dt).setStartDate(oneDayAgo);
    ((ConversationViewMaster) dt).setEndDate(todayDate);
    ((ConversationViewMaster) dt).refresh();
    dt.expandToLevel(1);

    DumpTable dumpTable = new DumpTable(defaultHeader);

    VArray tempElements =  dt.getElements();
    for (int i =  0; i < tempElements.size(); i++)
    {
      DumpRow dumpRow =  new DumpRow();
      ActivityView element = (ActivityView) tempElements.elementAt(i);
      if (element instanceof InteractionView)
      {
        dumpRow.addColumn("<B>Interaction: " + element.getName() + "</B>");
      }
      else if (element instanceof CampaignView)
      {
        dumpRow.addColumn("<B>Campaign: " + element.getName() + "</B>");
      }
      else if (element instanceof ConversationView)
      {
        dumpRow.addColumn("<B>Conversation: " + element.getName() + "</B>");
      }
      else
      {
        dumpRow.addColumn(element.getName());
      }

      // Conversation rows are group headers: seven blank cells pad them out to the eight header
      // columns.
      if (element instanceof ConversationView)
      {
        for(int j=1;j < defaultHeader.length;j++)
        {
            dumpRow.addColumn("");
        }
      }
      else
      {
        dumpRow.addColumn(element.getType());
        dumpRow.addColumn(element.getCustomersTargeted());
        dumpRow.addColumn(element.getTargetingSeconds());
        dumpRow.addColumn(element.getDeliverySeconds());
        // The ratio is scaled by 100 and truncated by the int cast, so 0.759 shows as 75%.
        dumpRow.addColumn("" + (int) (element.getRatioDelivered()*100) + "%");
        dumpRow.addColumn("" + (int) (element.getRatioProfiled()*100) + "%");
        dumpRow.addColumn(element.getStatus());
      }
      dumpTable.addRow(dumpRow);
    }
    return dumpTable;

  }

}
