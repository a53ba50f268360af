/*
 * Update-and-go event whose first parameter holds the next page name; process hands the event to
 * RolloutLaunchPage.processEvent(RolloutEvent).
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

public class RolloutEvent extends UpdateAndGoEvent
{
  public String fireEvent (String nextPage)
  {
  	return super.fireEvent(nextPage);
  }
  
  public String getNextPage()
  {
  	return getParam1();
  }
  
  public void setNextPage(String page)
  {
    setParam1(page);
  } 

  public void process()
  {
    ((RolloutLaunchPage)getPage()).processEvent(this);
  }	

}
