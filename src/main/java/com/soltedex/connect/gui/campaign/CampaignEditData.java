/*
 * Holds, for one user session, the campaign being created or edited in the GUI, together with its
 * row, its trigger event and a display formatter. A call to newCampaign or editCampaign starts the
 * work. The view then reads derived texts and flags and changes fields through the campaign. A
 * call to save writes it back and reloads it from the database. The campaign and the formatter are
 * kept in step through setCampaign, and reset clears the state so the type checks and the
 * read-only flag fall back to defaults.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventCampaign;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.camp.CampaignDisplayFormats;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.jsf.LockingBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("CampaignEditData")
@Scope(ScopeType.SESSION)
public class CampaignEditData extends LockingBean {

    /**
     * True after editCampaign and false after newCampaign; departmentValueChanged only clears
     * dependent selections when it is true.
     */
    boolean editMode = false;

    private CampaignDisplayFormats displayFormats = new CampaignDisplayFormats(null);

    /**
     * Backing row of the campaign; setCampaignType needs it to be set, and refresh does nothing
     * while it is null.
     */
    private CampaignRow campaignRow;
    private Campaign campaign;
    private Event event;

    public CampaignEditData() {
    }

    /**
     * Starts an unsaved campaign on a freshly created row, with no conversation, the default
     * audience, segment, mail farm and language, and priority 1. It also creates a new
     * single-customer event that is ready if the type is switched to event.
     */
    public void newCampaign() {
        this.editMode = false;
        campaignRow = (CampaignRow) CampaignTable.getInstance().createRow();
        campaignRow.setType(CampaignRow.STANDARD_CAMPAIGN);
        setCampaign(Campaign.loadCampaign(campaignRow));
        campaign.setConversation(null);
        campaign.setAudienceModel(new AudienceModel(1L));
        campaign.setSegmentModel(new SegmentModel(SegmentModelRow.NONE));
        campaign.setMailFarmID(MailFarmRow.DEFAULT);
        campaign.setLanguageID(LanguageRow.DEFAULT);
        campaign.setPriority(1);
        event = new Event();
        event.setSingleCustomer(true);
    }

    public void editCampaign(Long campaignId){
        this.editMode = true;
        load(campaignId);
    }

    /**
     * For an event campaign the event is attached before update and detached in the finally block,
     * so the dependency list is restored even when update throws. Only after a successful update
     * does the bean reload the campaign from the database by its row ID.
     */
    public void save() {
        if (isEventCampaign()) {
            ((EventCampaign)campaign).addEventToDependencyList(event);
            ((EventCampaign)campaign).setEvent(event);
        }
        try {
            campaign.update();
        } finally {
            if (isEventCampaign()) {
                ((EventCampaign)campaign).removeEventFromDependencyList(event);
            }
        }
        refresh();
    }

    private void load (Long campaignId) {
        CampaignRow campaignRow = (CampaignRow) CampaignTable.getInstance().getRow(campaignId);
        this.campaignRow = campaignRow;
        setCampaign(Campaign.loadCampaign(campaignRow));
        this.event = campaign.getEvent();
        // A campaign without an event still gets a new single-customer event, so getEvent and the
        // external XML accessors have an object to work on, and save has one to attach if the type
        // becomes event.
        if (this.event == null) {
            this.event = new Event();
            event.setSingleCustomer(true);
        }
    }

    public void refresh () {
        // Does nothing after reset or before any new or edit call.
        if (null != campaignRow) {
            load (campaignRow.getID());
        }
    }

    @Override
    public void reset() {
        // With all three cleared, getCampaignType returns 0, so every type check below is false
        // and isObjectReadOnly is false.
        campaignRow = null;
        campaign = null;
        event = null;
    }




    public CampaignDisplayFormats getDisplayFormats() {
        return displayFormats;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
        // Every campaign change goes through here so the formatter always renders the same
        // campaign this bean holds.
        displayFormats.setCampaign(campaign);
    }

    /**
     * Needs a campaign with a conversation, which an assertion checks. A calculated count becomes
     * its localized number and HTML date in the campaign.customerCount.format message; otherwise
     * the count's status name is shown instead.
     */
    public String getConversationCountText() {
        Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
        String ret = null;
        Conversation conv = getCampaign().getConversation();
        Debug.kcassert(null != conv);
        AudienceCount aCount = conv.getAudienceCount();
        if (aCount.isCalculated()) {
            ret = KCFacesUtils.i18n("campaign.customerCount.format", Localizer.getLongAsLocalizedString(aCount.getCount(), locale), CRMUtils.getHtmlTimeDate(aCount.getCountDate()));
        } else {
            ret = aCount.getCalculateStatusName();
        }
        return ret;
    }

    /**
     * Same formatting as the conversation count, but for the campaign's own audience count.
     */
    public String getAudienceCountText() {
        Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
        String ret = null;
        AudienceCount aCount = getCampaign().getAudienceCount();
        if (aCount.isCalculated()) {
            ret = KCFacesUtils.i18n("campaign.customerCount.format", Localizer.getLongAsLocalizedString(aCount.getCount(), locale), CRMUtils.getHtmlTimeDate(aCount.getCountDate()));
        } else {
            ret = aCount.getCalculateStatusName();
        }
        return ret;
    }

    public boolean isCanExport () {
        return getCampaign().canExport();
    }



    public boolean isValidConversation() {
        return null != getCampaign().getConversation();
    }

    public boolean isValidAudienceModel() {
        AudienceModel audienceModel = getCampaign().getAudienceModel();
        return null != audienceModel && audienceModel.getID() >= 5;
    }

    public boolean isValidSegmentationModel() {
        SegmentModel segmentModel = getCampaign().getSegmentModel();
        return null != segmentModel && segmentModel.getID() >= 3;
    }

    /**
     * Audience and segment apply only to a loaded campaign that is not event based; the two text
     * getters below show the not.applicable message otherwise.
     */
    public boolean isShowAudienceAndSegment () {
        Campaign camp = getCampaign();
        if (null == camp) return false;
        if (camp.isEventBased()) {
            return false;
        }
        return true;
    }

    public String getAudienceModelText() {
        if (!isShowAudienceAndSegment()) {
            return KCFacesUtils.i18n("not.applicable");
        }
        return getDisplayFormats().getHtmlAudience();
    }

    public String getSegmentationModelText() {
        if (!isShowAudienceAndSegment()) {
            return KCFacesUtils.i18n("not.applicable");
        }
        return getDisplayFormats().getHtmlSegment();
    }

    public Campaign getCampaign() {
        return campaign;
    }


    /**
     * Each type check compares the numeric code returned by getCampaignType.
     */
    public boolean isStandardCampaign() {
        return getCampaignType().intValue() == 1;
    }
    public boolean isPeriodicCampaign() {
        return getCampaignType().intValue() == 2;
    }
    public boolean isSubscribeCampaign() {
        return getCampaignType().intValue() == 5;
    }
    public boolean isEventCampaign() {
        return getCampaignType().intValue() == 3;
    }

    public String getTracking() {
        return displayFormats.getHtmlTracking(5);
    }
    public String getExpiration() {
        return displayFormats.getHtmlExpiration();
    }

    /**
     * Returns 0 when no campaign is loaded, so the type checks above read false instead of failing
     * on null.
     */
    public Integer getCampaignType() {
        if (campaign == null) {
            return 0;
        }
        return campaign.getType();
    }
    /**
     * Choosing the current type again leaves the present Campaign object untouched. Any other type
     * is written into the row, and the campaign is rebuilt from that row through setCampaign. The
     * argument must not be null, and a row must be loaded.
     */
    public void setCampaignType(Integer campaignType) {
        if (campaignType.equals(getCampaignType())) {
            return;
        }
        campaignRow.setType(campaignType);
        setCampaign(Campaign.loadCampaign(campaignRow));
    }
    /**
     * True only when a targeting query is set and its ID is 1.
     */
    public boolean getTargetsAllSubscribers () {
        TargetingQueryRow targetingQuery = getCampaign().getTargetingQuery();
        return null != targetingQuery && targetingQuery.getID() == 1L;
    }


    public boolean isSegmentationSelected() {
        SegmentModel segmentModel = getCampaign().getSegmentModel();
        return null != segmentModel && segmentModel.getID() != SegmentModelRow.NONE;
    }

    /**
     * The segment must not be null; that segment's count is formatted like the other counts.
     */
    public String getSegmentCustomerCount(Segment segment) {
        Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
        String ret = null;
        Debug.kcassert(null != segment);
        AudienceCount aCount = getCampaign().getAudienceCount(segment);
        if (aCount.isCalculated()) {
            ret = KCFacesUtils.i18n("campaign.customerCount.format", Localizer.getLongAsLocalizedString(aCount.getCount(), locale), CRMUtils.getHtmlTimeDate(aCount.getCountDate()));
        } else {
            ret = aCount.getCalculateStatusName();
        }
        return ret;
    }

    public boolean getCanChangeSegmentModel() {
        return getCampaign().canChangeSegmentModel();
    }
    public boolean getCanChangeAudienceModel() {
        return getCampaign().canChangeAudienceModel();
    }


    public boolean isEditMode() {
        return editMode;
    }

    /**
     * In new mode the change is ignored. In edit mode the conversation is dropped, and an audience
     * or segment model that is not cross-department is reset to the same defaults newCampaign
     * uses.
     */
    public void departmentValueChanged(ValueChangeEvent valueChangeEvent) {
        if (editMode) {
            Campaign camp = getCampaign();
            camp.setConversation(null);
            if (! camp.getAudienceModel().isCrossDepartment()) {
                camp.setAudienceModel(new AudienceModel(1L));
            }
            if (! camp.getSegmentModel().isCrossDepartment()) {
                camp.setSegmentModel(new SegmentModel(SegmentModelRow.NONE));
            }
        }
    }

    public Event getEvent() {
        return event;
    }

    /**
     * Both external XML accessors tolerate a missing event: the read returns false and the write
     * is skipped.
     */
    public boolean isExternalXml() {
        if (event == null) return false;
        return event.hasExternalXml();
    }

    public void setExternalXml(boolean flag) {
        if (event != null) {
            event.setExternalXml(flag);
        }
    }

    @Override
    public boolean isObjectReadOnly() {
        // With no campaign loaded, the object counts as editable.
        if (campaign == null) return false;
        return campaign.isReadOnly();
    }

}
