/*
 * Opens the seed list window for the campaign in CampaignEditData. Save calls update on that
 * campaign and closes the window; cancel closes without saving, leaving any edits unsaved.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.jsf.WindowPage;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("SeedListPage")
@Scope(ScopeType.EVENT)
public class SeedListPage extends WindowPage {

  @In(value = "CampaignEditData")
  private CampaignEditData campaignEditData;

  public void editSeedLists() {
    open();
  }

  public void saveSeedLists(ActionEvent evt) {
    campaignEditData.getCampaign().update();
    close();
  }

  public void cancelSeedLists(ActionEvent evt) {
    close();
  }
}
