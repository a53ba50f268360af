package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
 * This is a container class for a regular campaign.
 */

public class StandardCampaign extends Campaign {

    public StandardCampaign(CampaignRow dataRow) {
        super(dataRow);
        // Checks that a row loaded as a standard campaign has type 1.
        Debug.kcassert(getType() == STANDARD_CAMPAIGN);
    }

    public StandardCampaign(CampaignRow dataRow, Conversation originObject) {
        super(dataRow, originObject);
        Debug.kcassert(getType() == STANDARD_CAMPAIGN);
    }

    public StandardCampaign() {
        // A new campaign is marked as standard by setting type 1 on its row.
        getCampaignRow().setType(STANDARD_CAMPAIGN);
    }

    /**
     * boolean determines that the same object is fully defined
     * campaign has an audience model attached
     * @return boolean
     */
    public boolean isCompletelyDefined() throws BusinessObjectException {

        // Returns true or throws; a missing audience model throws with a localized message instead
        // of returning false.
        Debug.kcassert(getType() == STANDARD_CAMPAIGN, "The Standard Campaign is not a "
            + "STANDARD_CAMPAIGN");
        if (getAudienceModel() == null) {
            throw new BusinessObjectException(I18n.get("campaign.edit.error.campaign.standard.no.audience", Localizer.getBrowserLocale(), new Object[0]));
        }
        return true;
    }
}
