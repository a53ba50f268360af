/*
 * Event-scoped window page for editing a campaign's tracking. editTracking opens the window,
 * saveTracking persists the injected campaign edit data through update() and then closes it, and
 * cancelTracking closes it without saving.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.jsf.WindowPage;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("TrackingPage")
@Scope(ScopeType.EVENT)
public class TrackingPage extends WindowPage {
  @In("CampaignEditData")
  private CampaignEditData campaignEditData;

  public void editTracking() {
    open();
  }

  public void saveTracking(ActionEvent evt) {
    campaignEditData.getCampaign().update();
    close();
  }

  public void cancelTracking(ActionEvent evt) {
    close();
  }
}
