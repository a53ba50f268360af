/*
 * Builds the list of conversations the current user may see, either every accessible one or those
 * of one department, from rows in ConversationTable. addConversations wraps each row in a
 * Conversation but drops rows whose termination date has passed, which is how conversations
 * terminated by Conversation.delete disappear. createConversation appends a new unsaved
 * conversation. The inner comparators order Conversation objects by audience count, by upper-cased
 * description or department name using a locale collator, or by update date.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Date;
import java.util.Locale;

/**
 * List of Conversations available to a user
 */
public class ConversationList extends BusinessObjectList {
  /**
   * Read once when the list is built; the description and department comparators use it to pick
   * their collator.
   */
  private Locale locale = Localizer.getBrowserLocale();

  public ConversationList() {
    // Both constructors need a current user, since the rows are filtered by that user's access.
    Debug.kcassert(getUser() != null, "can't create conversation list without user!");
    DataRowArray rows = ConversationTable.getInstance().getRowsByUser(getUser());
    addConversations(rows);
  }

  public ConversationList(DepartmentRow department) {
    Debug.kcassert(getUser() != null, "can't create conversation list without user!");
    DataRowArray rows = ConversationTable.getInstance().getRowsByDepartment(department, getUser());
    addConversations(rows);
  }

  protected void addConversations(DataRowArray dataRowArray) {
    if (dataRowArray != null) {
      ConversationRow row = null;
      // The current date is taken once before the loop, so every row is compared with the same
      // instant.
      Date nowDate = CRMTime.getCurrentDate();
      for (int i = 0; i < dataRowArray.size(); i++) {
        row = (ConversationRow)dataRowArray.elementAt(i);
        // For example, a termination date of tomorrow keeps the row and one of yesterday drops it;
        // a date equal to now is not after it, so that row is dropped too.
        if (row.getTerminationDate() == null || row.getTerminationDate().after(nowDate)) {
          // add conversation only when there's no termination date or the termination date is after current date
          addObjectToList(new Conversation(row));
        }
      }
    }
  }

  public Conversation createConversation() throws BusinessObjectNotCreatedException {
    // The conversation is only added to this list here; nothing is written to the database.
    Conversation conv = new Conversation();
    addObjectToList(conv);
    return conv;
  }

  /*****************************************************************************
   * sort by number of customer in audience (current count).
   ***************************************************************************/
  public class CompareByCount implements Compare {

    public int compare(Object obj1, Object obj2) {
      // Delegates to AudienceCount.compare, creating each conversation's count if it does not
      // exist yet.
      return ((Conversation)obj1).getAudienceCount().compare(((Conversation)obj2).getAudienceCount());
    }
  };

  /*****************************************************************************
   * sort by conversation description.
   ***************************************************************************/
  public class CompareByDescription implements Compare {

    public int compare(Object obj1, Object obj2) {
      String descript1 = null;
      String descript2 = null;
      Debug.kcassert(obj1 != null);
      Debug.kcassert(obj2 != null);
      obj1 = (Conversation)obj1;
      obj2 = (Conversation)obj2;
      // A null description is treated as an empty string, so conversations without a description
      // can still be compared.
      if (obj1 != null) {
        descript1 = ((MasterBusinessObject)obj1).getDescription();
        if (descript1 == null) {
          descript1 = "";
        }
      } else {
        descript1 = "";
      }
      if (obj2 != null) {
        descript2 = ((MasterBusinessObject)obj2).getDescription();
        if (descript2 == null) {
          descript2 = "";
        }
      } else {
        descript2 = "";
      }
      // Upper-casing first makes strings that differ only in case, such as "abc" and "ABC",
      // compare equal under the collator.
      descript1 = descript1.toUpperCase();
      descript2 = descript2.toUpperCase();
      //for internationalization
      Collator jpCollator = Collator.getInstance(locale);
      return jpCollator.compare(descript1, descript2);
    }
  }

  /*****************************************************************************
   * sort by Update Date.
   ***************************************************************************/
  public class CompareByUpdateDate implements Compare {

    public int compare(Object obj1, Object obj2) {
      Debug.kcassert(obj1 != null);
      Debug.kcassert(obj2 != null);
      Date d1 = ((BusinessObject)obj1).getUpdateDate();
      Date d2 = ((BusinessObject)obj2).getUpdateDate();
      // A missing update date counts as time 0, so undated conversations come first in ascending
      // order.
      if (d1 == null) {
        d1 = new Date(0);
      }
      if (d2 == null) {
        d2 = new Date(0);
      }
      // The long difference is reduced to -1, 0 or 1 because returning it directly as an int could
      // overflow and flip the sign.
      long dif = d1.getTime() - d2.getTime();
      if (dif > 0) {
        return 1;
      } else if (dif < 0) {
        return -1;
      } else {
        return 0;
      }
    }
  }

  /*****************************************************************************
   * sort by department name.
   ***************************************************************************/
  public class CompareByDepartmentName implements Compare {

    public int compare(Object obj1, Object obj2) {
      Debug.kcassert(obj1 != null);
      Debug.kcassert(obj2 != null);
      // Each name comes from Conversation.getDepartmentName, which reads it through the
      // conversation's department row.
      String deptName1 = ((Conversation)obj1).getDepartmentName();
      String deptName2 = ((Conversation)obj2).getDepartmentName();
      //for internationalization
      Collator jpCollator = Collator.getInstance(locale);
      return jpCollator.compare(deptName1.toUpperCase(), deptName2.toUpperCase());
    }
  }

}
