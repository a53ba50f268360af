/*
 * Keeps, per session, the ID of the campaign row being edited and a flag telling whether this edit
 * continues a campaign just created; it only stores and returns the two values.
 */
package com.soltedex.connect.gui.campaign;

import java.io.Serializable;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("CampaignEditId")
@Scope(ScopeType.SESSION)
public class CampaignEditId implements Serializable {
    private Long campaignRowId;
    private boolean isContinuationOfCreate;
    public Long getCampaignRowId() {
        return campaignRowId;
    }
    public void setCampaignRowId(Long campaignRowId) {
        this.campaignRowId = campaignRowId;
    }
    public boolean isContinuationOfCreate() {
        return isContinuationOfCreate;
    }
    public void setIsContinuationOfCreate(boolean continuationOfCreate) {
        isContinuationOfCreate = continuationOfCreate;
    }
}
