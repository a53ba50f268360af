package com.soltedex.connect.gui.camp;

import com.soltedex.connect.gui.lib.UpdateAndStayEvent;

/**
* To be used when more than simple setting of member variables of object is needed.
* After processing, goes to the previous page.
*/
public class RolloutUpdateAndStayEvent extends UpdateAndStayEvent {

   /**
   * Processes the parameters on this event and returns page name to redirect to.
   */
    public String fireEvent() {
      return fireEvent(null, null);
    }

    /**
    * Returns the next page to redirect to.
    */
    public String getNextPage() {
      // Stays on the previous page rather than moving forward.
      return prevPage;
    }

    /**
    * Overriding the default behaviour of setting values,
    * because we need to do more processing.
    */
    public void process() {
        // Assumes the page is a RolloutNotificationPage; a failure, including a wrong page type,
        // is printed and rethrown, so the event does not go on.
        try {
          ((RolloutNotificationPage) getPage()).processEvent(this);
        } catch(Exception e) {
          System.out.println("RolloutUpdateAndStayEvent" + e.toString());
          throw new RuntimeException("RolloutUpdateAndStayEvent", e);
        }
    }
}
