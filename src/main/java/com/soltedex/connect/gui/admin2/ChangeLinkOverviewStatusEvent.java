/*
 * Event like EditLinkOverviewEvent whose next page is linksList.jsp.
 */
package com.soltedex.connect.gui.admin2;

public class ChangeLinkOverviewStatusEvent extends EditLinkOverviewEvent {

  public String getNextPage() { return "linksList.jsp"; }
}
