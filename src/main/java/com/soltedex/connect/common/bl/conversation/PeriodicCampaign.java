/*
 * Campaign subtype fixed to the periodic type. The two row-based constructors check through
 * kcassert that the supplied row already has that type, while the no-argument constructor stamps
 * the type onto its own row. isCompletelyDefined accepts the campaign only when an audience model
 * is attached and otherwise throws with a localized message.
 */
package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class PeriodicCampaign extends Campaign {

    public PeriodicCampaign(CampaignRow dataRow) {
        super(dataRow);
        // The check runs after super so that getType reads the supplied row.
        Debug.kcassert(getType() == PERIODIC_CAMPAIGN);
    }

    public PeriodicCampaign(CampaignRow dataRow, Conversation originObject) {
        super(dataRow, originObject);
        Debug.kcassert(getType() == PERIODIC_CAMPAIGN);
    }

    public PeriodicCampaign() {
        getCampaignRow().setType(PERIODIC_CAMPAIGN);
    }

    /**
     * boolean determines that the same object is fully defined
     * campaign has an audience model attached
     * @return boolean
     */
    public boolean isCompletelyDefined() throws BusinessObjectException {
        Debug.kcassert(getType() == PERIODIC_CAMPAIGN, "The Periodic Campaign is not a "+
            "PERIODIC_CAMPAIGN");
        // A missing audience model is reported by exception, so this method never returns false.
        if (getAudienceModel() == null) {
            throw new BusinessObjectException(I18n.get("campaign.edit.error.campaign.periodic.no.audience", Localizer.getBrowserLocale(), new Object[0]));
        }
        return true;
    }
}
