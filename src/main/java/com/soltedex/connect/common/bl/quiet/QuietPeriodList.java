/*
 * Builds lists of QuietPeriod objects from QuietPeriodTable rows, selected by campaign, by the
 * system-wide query, by company, or by campaign with a choice of the quiet-level query. The
 * periods are held through the inherited BusinessObjectList. Campaign-based lists keep the
 * campaign as parent, and createQuietPeriod uses that parent to build new periods; the other lists
 * have a null parent. sort orders entries with CompareStartTime, and getIndexGivenId finds an
 * entry by ID.
 */
package com.soltedex.connect.common.bl.quiet;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.db.QuietPeriodTable;

public class QuietPeriodList extends BusinessObjectList {

  /**
   * Each row returned for the campaign row is wrapped in a QuietPeriod with the campaign as
   * parent, in the order the table returns them.
   */
  public QuietPeriodList(Campaign campaign) {
    super(campaign);
    CampaignRow camp_row = campaign.getCampaignRow();
    VArray period_rows = QuietPeriodTable.getInstance().
                                        getRows(camp_row);
    for (int i = 0; i < period_rows.size(); ++i) {
      QuietPeriodRow period = (QuietPeriodRow)period_rows.elementAt(i);
      addObjectToList(new QuietPeriod(period, campaign));
    }
  }
  
  /**
   * Loads the system quiet periods and wraps each one without a parent campaign.
   */
  public QuietPeriodList() {
    super(null);
    VArray systemQuiets = QuietPeriodTable.getInstance().
                                        getSystemQuietPeriods();
    QuietPeriodRow quietPeriodRow = null;
    for (int i = 0; i < systemQuiets.size(); ++i) {
      quietPeriodRow = (QuietPeriodRow)systemQuiets.elementAt(i);
      addObjectToList(new QuietPeriod(quietPeriodRow ));
    }
  }  
  
  /**
   * Loads the company's quiet periods, again with no parent campaign.
   */
  public QuietPeriodList(long companyId) {
    super(null);
    VArray systemQuiets = QuietPeriodTable.getInstance().
                                        getCompanyQuietPeriods(companyId);
    QuietPeriodRow quietPeriodRow = null;
    for (int i = 0; i < systemQuiets.size(); ++i) {
      quietPeriodRow = (QuietPeriodRow)systemQuiets.elementAt(i);
      addObjectToList(new QuietPeriod(quietPeriodRow ));
    }
  }     
  
  /**
   * With quietLevelLogic false, this loads the same rows as the one-argument campaign constructor.
   * With true, it uses the quiet-level query instead.
   */
  public QuietPeriodList(Campaign campaign, boolean quietLevelLogic) {
    super(campaign);
    CampaignRow camp_row = campaign.getCampaignRow();
    VArray period_rows;
    
    if (!quietLevelLogic) {
      period_rows = QuietPeriodTable.getInstance().
                                          getRows(camp_row);      
    } else {
      period_rows = QuietPeriodTable.getInstance().
                                          getQuietPeriodRowsUsingQuietLevelLogic(camp_row);
    }
    for (int i = 0; i < period_rows.size(); ++i) {
      QuietPeriodRow period = (QuietPeriodRow)period_rows.elementAt(i);
      addObjectToList(new QuietPeriod(period, campaign));
    }
  }
  
  private Campaign getParentCampaign() {
    return (Campaign)getParentObject();
  }

  // Public static class that allows sorting the quiet period list by day and start time
  public static class CompareStartTime implements Compare {
    /**
     * Puts every-day periods (DAY_ALL) ahead of all others, then orders by day number, Sunday
     * first, then by start minutes. End time is ignored, so periods with the same day and start
     * compare as 0. Example: an every-day 22:00 period sorts before Sunday 08:00, which sorts
     * before Monday 07:00.
     */
    public int compare(Object obj1, Object obj2) {
      QuietPeriod qp1 = (QuietPeriod)obj1;
      QuietPeriod qp2 = (QuietPeriod)obj2;
      long startTime1 = qp1.getQuietPeriodRow().getStartHour() * 60
          + qp1.getQuietPeriodRow().getStartMinute();
      int startDay1 = qp1.getQuietPeriodRow().getDay();
      long startTime2 = qp2.getQuietPeriodRow().getStartHour() * 60
          + qp2.getQuietPeriodRow().getStartMinute();
      int startDay2 = qp2.getQuietPeriodRow().getDay();
      // periods for all days in a week (day 8) come first
      if (qp1.getQuietPeriodRow().getDay() == QuietPeriodRow.DAY_ALL
          && qp2.getQuietPeriodRow().getDay() != QuietPeriodRow.DAY_ALL) {
        return -1;
      }// if
      else if (qp1.getQuietPeriodRow().getDay() != QuietPeriodRow.DAY_ALL
          && qp2.getQuietPeriodRow().getDay() == QuietPeriodRow.DAY_ALL) {
        return 1;
      }// else

      else {
        if (startDay1 < startDay2) {
          return -1;
        }// if

        else if (startDay1 > startDay2) {
          return 1;
        }// else

        else {
          if (startTime1 == startTime2) {
            return 0;
          }// if
          else if (startTime1 < startTime2) {
            return -1;
          }// else if
          else {
            return 1;
          }// else
        }
      }// else
    }// compare
  }// class CompareStartTime

  /**
   * Creates an empty period tied to the parent campaign and appends it at the end. It is not
   * placed in sorted order, so call sort afterwards if order matters.
   */
  public QuietPeriod createQuietPeriod() 
      throws BusinessObjectNotCreatedException {
    QuietPeriod period = new QuietPeriod(getParentCampaign());
    
    addObjectToList(period);
    return period;
  }

  /**
   * Linear scan that returns the index of the first period with this ID, or -1 when no period has
   * it.
   */
  public int getIndexGivenId(long period_id) {
    for (int i = 0; i < size(); ++i) {
      QuietPeriod period = (QuietPeriod)elementAt(i);
      if (period.getID() == period_id) {
        return i;
      }// if
    }// for
    return -1;
  }// getIndexGivenId

  /**
   * Orders the list through the inherited sort, using CompareStartTime.
   */
  public void sort() {
    sort(new CompareStartTime());
  }

}
