/*
 * Backs the campaign edit screen as a Seam component that reads and changes the campaign held by
 * the injected CampaignEditData. Editing of seed lists, tracking, expiration and basic info goes
 * to other page components, and picking a conversation, audience model or segment model opens
 * ObjectListSelectPage with one of three nested select clients. Selections come back as GUIEvents
 * through GUINotifier observers registered in createComponent and removed in destroyComponent; the
 * three selection handlers set the choice, persist the campaign and call refresh. Segment rows
 * come from a DataModel built lazily and cached in segmentListModel until it is cleared, and the
 * view-URL getters return JavaScript guarded by a permission check.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.calc.AudienceCountCalcUtils;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.CampaignAttribute;
import com.soltedex.connect.common.bl.conversation.CampaignGroup;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.ConversationList;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.AudienceModelList;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.bl.tq.SegmentModelList;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.customer.AudienceModelEditPage;
import com.soltedex.connect.gui.customer.ConversationEditPage;
import com.soltedex.connect.gui.customer.CustomerExportPage;
import com.soltedex.connect.gui.customer.SegmentModelEditPage;
import com.soltedex.connect.gui.lib.ObjectUtils;
import com.soltedex.connect.gui.lib.PermissionUtil;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.HomePage;
import com.soltedex.connect.jsf.util.KCUtils;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.component.Table;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * Event scope gives each request its own instance, so the cached segment list model and the
 * component bindings last for a single request only.
 */
@Name("CampaignEditPage")
@Scope(ScopeType.EVENT)
public class CampaignEditPage {

    /**
     * create=true makes Seam instantiate the notifier if it does not exist yet, so the observer
     * registration in createComponent always has a target.
     */
    @In(value="GUINotifier",create=true)
    private GUINotifier guiNotifier;

    @In("HomePage")
    private HomePage homePage;

    @In(value="CampaignEditData",create=true)
    private CampaignEditData campaignEditData;

    /**
     * With required=false, injection still succeeds when no SeedListPage is in context;
     * editSeedLists is the only user of this field.
     */
    @In(value="SeedListPage",required=false)
    private SeedListPage seedListPage;

    @In(value="CampaignBasicInfoPage",required=false)
    private CampaignBasicInfoPage campaignBasicInfoPage;

    @In(value="TrackingPage",required=false)
    private TrackingPage trackingPage;

    @In(value="ExpirationEditPage",required=false)
    private ExpirationEditPage expirationEditPage;

    @In(value="ObjectListSelectPage",create=true)
    private ObjectListSelectPage objectListSelectPage;

    /**
     * Both required=false and create=true are set, so Seam creates the editor on demand when it is
     * absent instead of failing.
     */
    @In(value="ConversationEditPage",required=false,create=true)
    private ConversationEditPage conversationEditPage;

    @In(value="AudienceModelEditPage",required=false,create=true)
    private AudienceModelEditPage audienceModelEditPage;

    @In(value="SegmentModelEditPage",required=false,create=true)
    private SegmentModelEditPage segmentModelEditPage;

    @In(value="CustomerExportPage",create=true)
    private CustomerExportPage customerExportPage;

    @In("#{facesContext}")
    private FacesContext facesContext;

    /**
     * Set through the JSF component binding; during row iteration its current row supplies the row
     * number in getSegmentNo and the clicked Segment in calculateSegmentCount and exportSegment.
     */
    private DataTable segmentModelTable;

    /**
     * Null means the model has to be rebuilt; getSegmentListModel fills it and
     * clearSegmentListModel resets it.
     */
    private DataModel segmentListModel;

    /**
     * Remains null until the view binds it, which is why onCampaignUpdated checks it before
     * marking it dirty.
     */
    private Table basicInfoTable;


    @Create
    public void createComponent() {
        guiNotifier.observe(Conversation.class, "#{CampaignEditPage.onConversationSelected}");
        guiNotifier.observe(AudienceModel.class, "#{CampaignEditPage.onAudienceSelected}");
        guiNotifier.observe(SegmentModel.class, "#{CampaignEditPage.onSegmentSelected}");
        guiNotifier.observe(Campaign.class, "#{CampaignEditPage.onCampaignUpdated}");
    }


    /**
     * The stop calls repeat the exact expression strings used in createComponent; if one differs,
     * that observer stays registered.
     */
    @Destroy
    public void destroyComponent() {
        guiNotifier.stopObserving(Conversation.class, "#{CampaignEditPage.onConversationSelected}");
        guiNotifier.stopObserving(AudienceModel.class, "#{CampaignEditPage.onAudienceSelected}");
        guiNotifier.stopObserving(SegmentModel.class, "#{CampaignEditPage.onSegmentSelected}");
        guiNotifier.stopObserving(Campaign.class, "#{CampaignEditPage.onCampaignUpdated}");
    }


    /**
     * The edit data is refreshed first so that the segment list model, once cleared, is rebuilt
     * from the current campaign row the next time it is read.
     */
    public void refresh() {
        campaignEditData.refresh();
        refreshSegmentModel();
    }


    public Campaign getCampaign() {
        return campaignEditData.getCampaign();
    }



    public String getSeedLists() {
        return campaignEditData.getDisplayFormats().getHtmlSeed(5);
    }


    public String getConversationText() {
        return campaignEditData.getDisplayFormats().getHtmlConversation();
    }


    public void editSeedLists(ActionEvent evt) {
        seedListPage.editSeedLists();
    }

    
    public void editTracking(ActionEvent evt) {
        trackingPage.editTracking();
    }

    
    public void editExpiration(ActionEvent evt) {
        // Passes the current expiration date, the EL expression of onExpirationDateSelected as
        // callback, and localized window title and prompt.
        expirationEditPage.editExpiration(getCampaign().getExpirationDate(), "#{CampaignEditPage.onExpirationDateSelected}",
                                          KCFacesUtils.i18n("campaign.window.title.expiration"), KCFacesUtils.i18n("campaign.edit.select.expiration"));
    }


    /**
     * Sets the date and persists it with update(); unlike the selection handlers, it does not
     * refresh the edit data or the segment table.
     */
    public void onExpirationDateSelected(Date date) {
        getCampaign().setExpirationDate(date);
        campaignEditData.getCampaign().update();
    }


    public void changePermissions(ActionEvent evt) {
    }


    /**
     * The campaign is loaded into the shared edit data before navigating, so the "edit-campaign"
     * view renders the new campaign.
     */
    public void editCampaign(long campaignId) {
        campaignEditData.editCampaign(campaignId);
        homePage.navigateTo("edit-campaign");
    }


    public void editCampaignBasicInfo(ActionEvent evt) {
        campaignBasicInfoPage.editCampaignBasicInfo();
    }


    /**
     * Only marks the basic info table dirty so it reloads; the edit data itself is not refreshed
     * here.
     */
    public void onCampaignUpdated(GUIEvent evt) {
        if (basicInfoTable != null) {
            basicInfoTable.setDirty(true);
        }
    }



    public void refreshSegmentModel() {
        // Mark the table dirty so it reloads its data.
        getSegmentModelTable().setDirty(true);

        // Clear the model instance.
        clearSegmentListModel();
    }


    /**
     * The table's row index is zero-based while a row renders, so the third row (index 2) shows as
     * segment 3.
     */
    public int getSegmentNo() {
        DataTable segmentDataTable = getSegmentModelTable();
        return segmentDataTable.getRowIndex() + 1;
    }


    public void defineConversation(ActionEvent evt) {
        conversationEditPage.edit(getCampaign().getConversation());
    }


    public void defineSegmentation(ActionEvent evt) {
        segmentModelEditPage.edit(getCampaign().getSegmentModel());
    }


    public void defineAudience(ActionEvent evt) {
        audienceModelEditPage.edit(getCampaign().getAudienceModel());
    }


    public void selectConversation(ActionEvent evt) {
        objectListSelectPage.show(new ConversationSelectClient(getCampaign()));
    }


    /**
     * Captures the conversation and department IDs when the selector opens, so the list and
     * preselection reflect the campaign as it was then.
     */
    private static class ConversationSelectClient implements ObjectListSelectPage.SelectObjectClient {
        private Long selectedConversationId;
        private Long departmentId;


        public ConversationSelectClient(Campaign campaign) {
            selectedConversationId = campaign.getConversationID();
            departmentId = campaign.getDepartmentID();
        }


        /**
         * Lists the conversations of the campaign's department.
         */
        public List<Map<String, Object>> getObjects() {
            // The department row scopes the listing: only that department's conversations are
            // offered.
            DepartmentRow departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(departmentId);

            List<Conversation> conversations = new ConversationList(departmentRow).toList();
            return ObjectUtils.objectsToMapList(conversations, ObjectListSelectPage.PROPERTIES);
        }


        public Long getSelectedObjectId() {
            return selectedConversationId;
        }


        public String getObjectName() {
            return KCFacesUtils.i18n("campaign.target.conversation.objectName");
        }


        public Class getObjectClass() {
            return Conversation.class;
        }


        public boolean isSingleSelect() {
            return true;
        }


        /**
         * Creation goes through ConversationListPage's EL action binding with a null ActionEvent;
         * returning null gives no navigation outcome.
         */
        public String newObjectOutcome() {
            KCFacesUtils.invokeSimpleMethodBinding("#{ConversationListPage.newConversation}", null, ActionEvent.class);
            return null;
        }
    }


    public void selectAudience(ActionEvent evt) {
        objectListSelectPage.show(new AudienceModelSelectClient(getCampaign()));
    }


    /**
     * Unlike the other two clients, this one keeps the campaign ID and lists audience models per
     * campaign rather than per department.
     */
    private static class AudienceModelSelectClient implements ObjectListSelectPage.SelectObjectClient {
        private Long selectedAudienceModelId;
        private Long campaignId;


        public AudienceModelSelectClient(Campaign campaign) {
            campaignId = campaign.getID();
            // Without an audience model the preselected ID is 0L.
            selectedAudienceModelId = null != campaign.getAudienceModel() ? campaign.getAudienceModel().getID() : 0L;
        }


        public List<Map<String, Object>> getObjects() {
            // The campaign is reloaded by ID each time the list is requested instead of reusing
            // the instance passed to the constructor.
            Campaign campaign = Campaign.loadCampaign(campaignId);
            List<AudienceModel> audienceModels = new AudienceModelList(campaign).toList();
            return ObjectUtils.objectsToMapList(audienceModels, ObjectListSelectPage.PROPERTIES);
        }


        public Long getSelectedObjectId() {
            return selectedAudienceModelId;
        }


        public String getObjectName() {
            return KCFacesUtils.i18n("campaign.target.audienceModel.objectName");
        }


        public Class getObjectClass() {
            return AudienceModel.class;
        }


        public boolean isSingleSelect() {
            return true;
        }


        public String newObjectOutcome() {
            KCFacesUtils.invokeSimpleMethodBinding("#{AudienceModelListPage.newAudienceModel}", null, ActionEvent.class);
            return null;
        }
    }


    public void selectSegmentation(ActionEvent evt) {
        objectListSelectPage.show(new SegmentModelSelectClient(getCampaign()));
    }


    private static class SegmentModelSelectClient implements ObjectListSelectPage.SelectObjectClient {
        private Long selectedSegmentModelId;
        private Long departmentId;


        public SegmentModelSelectClient(Campaign campaign) {
            departmentId = campaign.getDepartmentID();
            SegmentModel sm = campaign.getSegmentModel();
            // Without a segment model, the "None" entry (id 1) is selected.
            selectedSegmentModelId = (null != sm) ? sm.getID() : 1L;
        }


        public List<Map<String, Object>> getObjects() {
            DepartmentRow departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(departmentId);

            List<SegmentModel> segmentModels = new SegmentModelList(departmentRow).toList();
            List<Map<String, Object>> result = ObjectUtils.objectsToMapList(segmentModels, ObjectListSelectPage.PROPERTIES);

            // Add the "None" selection as a model with id=1
            final Map<String, Object> none = new HashMap<String, Object>() {
                {
                    put("ID", 1L);
                    put("name", KCFacesUtils.i18n("none"));
                    put("description", "");
                }
            };
            // Index 0 puts the entry ahead of the department's models, and its ID 1 matches the
            // constructor's default, so a campaign without a segment model shows it selected.
            result.add(0, none);

            return result;
        }


        public Long getSelectedObjectId() {
            return selectedSegmentModelId;
        }


        public String getObjectName() {
            return KCFacesUtils.i18n("campaign.target.segmentModel.objectName");
        }


        public Class getObjectClass() {
            return SegmentModel.class;
        }


        public boolean isSingleSelect() {
            return true;
        }


        public String newObjectOutcome() {
            KCFacesUtils.invokeSimpleMethodBinding("#{SegmentModelListPage.newSegmentModel}", null, ActionEvent.class);
            return null;
        }
    }


    /**
     * The class check screens out events for other object types before the campaign is changed;
     * the new Conversation is built only from the event's ID, then persisted, and refresh reloads
     * the edit data and clears the segment cache.
     */
    public void onConversationSelected(GUIEvent event) {
        Campaign campaign = campaignEditData.getCampaign();
        if (campaign != null) {
            if (Conversation.class.equals(event.getObjectClass())) {
                campaign.setConversation(new Conversation(event.getObjectId().longValue()));
                campaign.update();
                refresh();
            }
        }
    }


    public void onAudienceSelected(GUIEvent event) {
        Campaign campaign = campaignEditData.getCampaign();
        if (campaign != null) {
            // When canChangeAudienceModel() is false the selection is dropped silently: nothing is
            // set, persisted or refreshed.
            if (AudienceModel.class.equals(event.getObjectClass()) && campaign.canChangeAudienceModel()) {
                campaign.setAudienceModel(new AudienceModel(event.getObjectId().longValue()));
                campaign.update();
                refresh();
            }
        }
    }


    public void onSegmentSelected(GUIEvent event) {
        Campaign campaign = campaignEditData.getCampaign();
        if (campaign != null) {
            if (SegmentModel.class.equals(event.getObjectClass()) && campaign.canChangeSegmentModel()) {
                // Whatever ID the event carries is wrapped as is, so if the None entry from
                // SegmentModelSelectClient is reported, a SegmentModel with ID 1 is set.
                campaign.setSegmentModel(new SegmentModel(event.getObjectId().longValue()));
                campaign.update();
                refresh();
            }
        }
    }


    // ////////////////////////////////////////////////////////////////////////////////////
    // Calculate audience count
    // ////////////////////////////////////////////////////////////////////////////////////

    public void calculateAll(ActionEvent evt) {
        // Only the edit data is refreshed after the calculation; the cached segment list model
        // stays as it is for the rest of the request.
        AudienceCountCalcUtils.calculateAll(getCampaign());
        campaignEditData.refresh();
    }


    public void calculateSegmentCount(ActionEvent evt) {
        // getRowData returns the row whose button fired the action; the cast holds because
        // getSegmentListModel wraps a list of Segment.
        Segment segment = (Segment)getSegmentModelTable().getRowData();
        AudienceCountCalcUtils.calculateForSegment(getCampaign(), segment);
        campaignEditData.refresh();
    }


    public void calculateAudienceCount(ActionEvent evt) {
        AudienceCountCalcUtils.calculateForCampaign(getCampaign());
        campaignEditData.refresh();
    }


    public void calculateConversationCount(ActionEvent evt) {
        AudienceCountCalcUtils.calculateForConversation(getCampaign());
        campaignEditData.refresh();
    }


    public List<CampaignGroup> getCampaignGroups() {
        return getCampaign().getGroups().toList();
    }


    public List<CampaignAttribute> getCampaignAttributes() {
        return getCampaign().getAttributes().toList();
    }


    // ////////////////////////////////////////////////////////////////////////////////////
    // Getters and setters
    // ////////////////////////////////////////////////////////////////////////////////////

    public void setSegmentModelTable(DataTable segmentModelTable) {
        this.segmentModelTable = segmentModelTable;
    }


    public DataTable getSegmentModelTable() {
        return segmentModelTable;
    }


    /**
     * Builds the model at most once per cache lifetime: it stays empty unless the campaign row has
     * a positive segment model ID that resolves to a model.
     */
    public DataModel getSegmentListModel() {
        if (null == segmentListModel) {
            // The empty list is the fallback for both a campaign without a segment model and an ID
            // that no longer resolves.
            List<Segment> segmentList = Collections.emptyList();

            CampaignRow campaign = campaignEditData.getCampaign().getCampaignRow();

            // IDs of zero or below are treated as "no segment model" and skip the lookup.
            if (campaign.getSegmentModelID() > 0) {
                SegmentModel segmentModel = SegmentModelList.getSegmentModel(campaign.getSegmentModelID());
                if (null != segmentModel) { // segmentModel may be null
                    segmentList = segmentModel.getSegments().toList();
                }
            }

            // Assigning the wrapper to segmentListModel only after setWrappedData means the cache
            // never holds a model without data.
            WrappedDataModelBS dm = new WrappedDataModelBS();
            dm.setWrappedData(segmentList);
            segmentListModel = dm;
        }

        return segmentListModel;
    }


    /**
     * The next call to getSegmentListModel rebuilds the model from the campaign row.
     */
    public void clearSegmentListModel() {
        segmentListModel = null;
    }


    /**
     * The button reads "select" while no conversation is set and "modify selection" once one is;
     * the title getter below follows the same rule.
     */
    public String getSelectConversationValue() {
        if (campaignEditData.getCampaign().getConversation() == null)
            return KCFacesUtils.i18n("campaign.target.label.selectConversation");
        else
            return KCFacesUtils.i18n("campaign.target.label.modifySelection");
    }


    public String getSelectConversationTitle() {
        if (campaignEditData.getCampaign().getConversation() == null)
            return KCFacesUtils.i18n("campaign.target.label.selectConversationTitle");
        else
            return KCFacesUtils.i18n("campaign.target.label.modifySelectionTitle");
    }


    /**
     * Here validity comes from CampaignEditData.isValidAudienceModel rather than a null check, so
     * an audience model that is set but not valid still shows "select".
     */
    public String getSelectAudienceValue() {
        if (!campaignEditData.isValidAudienceModel())
            return KCFacesUtils.i18n("campaign.target.audience.select");
        else
            return KCFacesUtils.i18n("campaign.target.audience.modifySelection");
    }


    public String getSelectAudienceTitle() {
        if (!campaignEditData.isValidAudienceModel())
            return KCFacesUtils.i18n("campaign.target.audience.selectTitle");
        else
            return KCFacesUtils.i18n("campaign.target.audience.modifySelectionTitle");
    }


    /**
     * Uses CampaignEditData.isSegmentationSelected to choose between the select and modify labels;
     * the title getter below repeats the choice.
     */
    public String getSelectSegmentationValue() {
        if (!campaignEditData.isSegmentationSelected())
            return KCFacesUtils.i18n("campaign.target.segmentModel.select");
        else
            return KCFacesUtils.i18n("campaign.target.segmentModel.modifySelection");
    }


    public String getSelectSegmentationTitle() {
        if (!campaignEditData.isSegmentationSelected())
            return KCFacesUtils.i18n("campaign.target.segmentModel.selectTitle");
        else
            return KCFacesUtils.i18n("campaign.target.segmentModel.modifySelectionTitle");
    }



    public void exportConversation(ActionEvent event) {
        // The conversation export needs only the conversation ID; the audience and segment exports
        // below also pass the campaign ID and, for a segment, the current row's segment ID.
        customerExportPage.startConversationExportWizard(campaignEditData.getCampaign().getConversationID());
    }


    public void exportAudience(ActionEvent event) {
        customerExportPage.startAudienceExportWizard(campaignEditData.getCampaign().getConversationID(), campaignEditData
        .getCampaign().getID());
    }


    public void exportSegment(ActionEvent event) {
        // Reads the current row of the bound table directly, so it works only while the table is
        // positioned on the clicked row.
        Segment segment = (Segment)segmentModelTable.getRowData();
        customerExportPage.startSegmentExportWizard(campaignEditData.getCampaign().getConversationID(), campaignEditData
        .getCampaign().getID(), segment.getID());
    }


    public String getConversationViewUrl() {
        // camp=0 and seg=0 request the whole conversation; with conversation ID 12 this gives
        // "camp/exportCustomers.jsp?conv=12&camp=0&seg=0&format=html".
        String url = "camp/exportCustomers.jsp?conv=" + campaignEditData.getCampaign().getConversationID()
        + "&camp=0&seg=0&format=html";
        return getViewUrl(url);
    }


    public String getAudienceViewUrl() {
        // seg=0 with the real campaign ID covers the campaign's full audience, e.g. conv 12 and
        // camp 34 give "...?conv=12&camp=34&format=html&seg=0".
        String url = "camp/exportCustomers.jsp?conv=" + campaignEditData.getCampaign().getConversationID()
        + "&camp=" + campaignEditData.getCampaign().getID() + "&format=html&seg=0";
        return getViewUrl(url);
    }


    public String getSegmentationViewUrl(Segment segment) {
        // Adds the given segment's ID, e.g. conv 12, camp 34, segment 5 give
        // "camp/exportCustomers.jsp?conv=12&camp=34&format=html&seg=5".
        String url = "camp/exportCustomers.jsp?conv=" + campaignEditData.getCampaign().getConversationID()
        + "&camp=" + campaignEditData.getCampaign().getID() + "&format=html&seg=" + segment.getID();
        return getViewUrl(url);
    }


    /**
     * Returns a JavaScript statement instead of a URL: with the function permission for the
     * session's department and user it opens the URL in a window named "Export", otherwise it
     * shows an alert holding User.EXPORT_CL_PERMISSION.
     */
    private String getViewUrl(String url) {
        boolean hasPerm = PermissionUtil.isFunctionAllowed(9L, KCFacesUtils
        .getSessionSelectedDepartmentID(), KCFacesUtils.getSessionUserRow());
        if (hasPerm) // the contact list may only be viewed with the export contact list permission
            return "window.open(\"" + url + "\",\"Export\");";
        else
            return "alert(\"" + User.EXPORT_CL_PERMISSION + "\")";
    }


    // ////////////////////////////////////////////////////////////////////////////////////
    // Handle locked campaigns
    // ////////////////////////////////////////////////////////////////////////////////////

    public Table getBasicInfoTable() {
        return basicInfoTable;
    }


    /**
     * Set through the JSF component binding; onCampaignUpdated depends on this to find the table
     * to mark dirty.
     */
    public void setBasicInfoTable(Table basicInfoTable) {
        this.basicInfoTable = basicInfoTable;
    }


    /**
     * Icon and title come from KCUtils based on the edit data's lock state, so they stay
     * consistent with doLocking.
     */
    public String getLockIcon() {
        return KCUtils.getLockIcon(campaignEditData);
    }


    public String getLockTitle() {
        return KCUtils.getLockTitle(campaignEditData);
    }


    /**
     * Overriding the lock acts on the shared edit data, not on this event-scoped instance.
     */
    public void doLocking(ActionEvent evt) {
        KCUtils.overrideLocking(campaignEditData);
    }

}
