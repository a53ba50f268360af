package com.soltedex.connect.gui.lib;

/**
 * A BackToCampaignEvent is an event used to return
 * to CampaignWizard.
 *
 * The target wizard page defaults to "../camp/campaign.jsp"; a page set to
 * "none" is reported as no page. The event can also carry a cancel flag.
 */

public class BackToCampaignEvent extends UpdateAndGoEvent implements
                                    GoToWizardEvent {

  private String wizPage;
  private boolean cancel;

  public BackToCampaignEvent() {
	// New events target the campaign page and are not cancelled until set otherwise.
	wizPage = "../camp/campaign.jsp";
    cancel = false;
  }

  public void setWizardPage(String wiz) {
    wizPage = wiz;
  }

  public String getWizardPage() {
    String p = wizPage;
    // The value "none" is reported as null so callers see no target page; a page set to null is
    // also returned as null.
    if ((p != null) && p.equals("none")) {
      p = null;
    }
    return p;
  }

  public void setCancel(boolean cancel) {
    this.cancel = cancel;
  }

  public boolean isCancel() {
    return cancel;
  }
}
