package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.gui.lib.UIEvent;

/**
 * Event that sends itself to an InstallMachinePage; using it on any other page type fails the
 * cast.
 */
public class CancelInstallEvent extends UIEvent
{

  public CancelInstallEvent ()
  {
  }

  /**
   * To fire an event in your PageForm when you need to submit, e.g.
   *  <FORM name="CFM" METHOD="POST" ACTION="CFMDeployPage.jsp">
   *   ....
   *  <INPUT TYPE="button" value="ADD" onClick="JAVASCRIPT:CFMDeployPage.addHostEvent()">
   *  (the onClick "fireEvent()" method will auto generate the JAVASCRIPT above)
   */
  public String fireEvent ()
  {
    return fireEvent (null, null);
  }

  /**
   * Implement this method when you need perform some action for
   * the event, this method will be invoked by processEvent() of the Page Class
   * which the UIEvent bound to
   */
  public void process ()
  {
    ((InstallMachinePage)getPage()).processEvent (this);
  }
}
