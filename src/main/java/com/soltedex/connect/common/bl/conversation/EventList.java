/*
 * Loads all events the current user may see from EventTable and wraps each row in an Event.
 * createEvent appends a new unsaved event to the list. The inner comparator orders events by their
 * single-customer flag.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * List of Events available to a user
 */


public class EventList extends BusinessObjectList {

  public EventList() {
    // A current user is required because EventTable filters the rows by that user.
    Debug.kcassert(getUser() != null, "can't create event list without user!");
    DataRowArray rows = EventTable.getInstance().getRows(getUser());
    addEvents(rows);
  }

  protected void addEvents(DataRowArray dataRowArray) {
    if (dataRowArray != null) {
      EventRow row = null;
      for (int i = 0; i < dataRowArray.size(); i++) {
        row = (EventRow)dataRowArray.elementAt(i);
        addObjectToList(new Event(row));
      }
    }
  }

  public Event createEvent() throws BusinessObjectNotCreatedException {
    Event event = new Event();
    addObjectToList(event);
    return event;
  }

  public class CompareBySingleCustomerIndicator implements Compare {

    public int compare(Object obj1, Object obj2) {
      Debug.kcassert(obj1 != null);
      Debug.kcassert(obj2 != null);
      int b1 = ((Event)obj1).isSingleCustomer() ? 1 : 0;
      int b2 = ((Event)obj2).isSingleCustomer() ? 1 : 0;
      // Maps each flag to 0 or 1, so for example false against true gives -1 and events that are
      // not single-customer sort first.
      return b1 - b2;
    }
  };

}
