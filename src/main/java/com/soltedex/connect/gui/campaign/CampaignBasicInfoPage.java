/*
 * Backs the window for a campaign's basic settings: department, campaign type, mail farm, language
 * and priority, plus the parameter table of an event campaign. All campaign state lives in the
 * injected CampaignEditData. This page builds the select lists from that data, the session user
 * and the session certificate, and routes save and cancel back to it. Event parameter edits go
 * through EventCampaignParameterEditPage, and EventParameter notifications reach
 * onEventParameterUpdated to rebuild the table. After a new campaign is saved, the page loads it
 * into CampaignEditData by ID and navigates to the edit-campaign view.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.certificate.XCertificate;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.HomePage;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.model.ECDataModel;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("CampaignBasicInfoPage")
@Scope(ScopeType.EVENT)
public class CampaignBasicInfoPage extends WindowPage {

    /**
     * Values of the periodic receive type choice, mapped onto the campaign's polling flag by
     * setPeriodicReceiveType and getPeriodicReceiveType.
     */
    public static final int REGULAR = 1;
    public static final int POLL = 2;

    @In(value="GUINotifier", create=true)
    private GUINotifier guiNotifier;

    @In("HomePage")
    private HomePage homePage;

    @In(value="CampaignEditData", create=true)
    private CampaignEditData campaignEditData;

    /**
     * required=false means the page can be built without the parameter edit page, but the event
     * parameter actions need it present.
     */
    @In(value="EventCampaignParameterEditPage", required=false)
    private EventCampaignParameterEditPage eventCampaignParameterEditPage;

    private List<SelectItem> departmentItems;
    private List<SelectItem> languageItems;
    private List<SelectItem> mailFarmItems;


    private DataTable eventParamsTable;
    private ECDataModel eventParams;

    @Create
    public void createComponent() {
        // Registration here and removal in destroyComponent use the same class and expression
        // string, so the two must be kept identical.
        guiNotifier.observe(EventParameter.class,
                "#{CampaignBasicInfoPage.onEventParameterUpdated}");
    }

    @Destroy
    public void destroyComponent() {
        guiNotifier.stopObserving(EventParameter.class,
                "#{CampaignBasicInfoPage.onEventParameterUpdated}");
    }

    public void newCampaign() {
        campaignEditData.newCampaign();
        open();
    }

    public void editCampaignBasicInfo() {
        open();
    }

    public void save(ActionEvent evt) {
        try {
            // save runs before close, so a failing save leaves the window open and the error is
            // reported through handleException.
            campaignEditData.save();
            close();
            // An existing campaign only notifies observers of the update. Otherwise the saved
            // campaign is loaded for editing by its ID, and the home page switches to the
            // edit-campaign view.
            if (campaignEditData.isEditMode()) {
                guiNotifier.notify(Campaign.class, GUIEventType.OBJECT_UPDATED,
                        campaignEditData.getCampaign().getID());
            } else {
                campaignEditData.editCampaign(campaignEditData.getCampaign().getID());
                homePage.navigateTo("edit-campaign");
            }
        } catch (RuntimeException e) {
            KCFacesUtils.handleException(e);
        }
    }

    public void cancel(ActionEvent evt) {
        // In edit mode the campaign data is refreshed; for a new campaign it is reset instead.
        if (campaignEditData.isEditMode()) {
            campaignEditData.refresh();
        } else {
            campaignEditData.reset();
        }
        close();
    }

    public void onTypeRadioChanged(ValueChangeEvent evt) {
        // The radio's new value must be an Integer, or the cast throws.
        campaignEditData.setCampaignType((Integer) evt.getNewValue());
    }

    public Collection<SelectItem> getDepartmentItems() {
        // The list is built once per component instance. A user with access to all departments
        // gets only the campaign's own department once the campaign has interactions, so it cannot
        // be changed. Otherwise that user gets every department of their company after a -1
        // placeholder. Any other user only gets their own department.
        if (null == departmentItems) {
            Campaign campaign = campaignEditData.getCampaign();
            UserRow currentUser = KCFacesUtils.getSessionUserRow();
            CompanyRow company = currentUser.getCompany();
            departmentItems = new LinkedList<SelectItem>();

            if (currentUser.hasAccessToAllDepartments()) {

                if (campaign != null && campaign.getInteractions().size() > 0) {
                    departmentItems.add(new SelectItem(campaign.getDepartmentID(),
                            campaign.getDepartmentName()));
                } else {
                    DataRowArray<DepartmentRow> departments = DepartmentTable.getInstance().getRows(company);
                    departmentItems.add(new SelectItem(-1L, "-- Select --"));
                    for (DepartmentRow dep : departments.toList()) {
                        departmentItems.add(new SelectItem(dep.getID(), dep.getName()));
                    }
                }
            } else {
                departmentItems.add(new SelectItem(currentUser.getDepartmentRow().getID(),
                        currentUser.getDepartmentRow().getName()));
            }
        }
        return departmentItems;
    }

    public Collection<SelectItem> getCampaignTypeItems() {
        // Rebuilt on every call. Values 1, 5, 2, 6 and 3 appear in that order, with labels from
        // the given keys. Every item is disabled once the campaign is no longer new. A session
        // certificate without the standard feature also disables items 1 and 2, and one without
        // the event-driven feature disables item 3. With no certificate, only the new-campaign
        // check applies.
        List<SelectItem> items = new LinkedList<SelectItem>();
        Campaign campaign = campaignEditData.getCampaign();
        XCertificate cert = KCFacesUtils.getSessionCertificate();
        boolean disabled = false;

        if (campaign != null && !campaign.isNewObject()) {
            disabled = true;
        }
        items.add(new SelectItem(1,
                KCFacesUtils.i18n("campaign.type.standard"), null,
                disabled || (cert != null && !cert.hasConnectStandard())));
        items.add(new SelectItem(5,
                KCFacesUtils.i18n("campaign.type.subscribe"), null, disabled));
        items.add(new SelectItem(2,
                KCFacesUtils.i18n("campaign.type.periodic"), null,
                disabled || (cert != null && !cert.hasConnectStandard())));
        items.add(new SelectItem(6,
                KCFacesUtils.i18n("campaign.type.unsubscribe"), null, disabled));
        items.add(new SelectItem(3,
                KCFacesUtils.i18n("campaign.type.event"), null,
                disabled || (cert != null && !cert.hasConnectEventDriven())));

        return items;
    }

    public Collection<SelectItem> getMailFarmItems() {
        // Cached per instance. Lists the rows that getRowsWithDefault returns for the session
        // user, in the order given.
        if (null == mailFarmItems) {
            mailFarmItems = new LinkedList<SelectItem>();
            DataRowArray<MailFarmRow> array = MailFarmTable.getInstance().getRowsWithDefault(
                    KCFacesUtils.getSessionUserRow());

            for (MailFarmRow mailFarm : array.toList()) {
                mailFarmItems.add(new SelectItem(mailFarm.getID(), mailFarm.getName()));
            }
        }
        return mailFarmItems;
    }

    public Collection<SelectItem> getLanguageItems() {
        // Cached per instance. Unlike the department list, this needs a campaign to be present,
        // since its language ID is read without a null check.
        if (null == languageItems) {
            languageItems = new LinkedList<SelectItem>();
            DataRowArray array = LanguageTable.getInstance().getRowsWithDefault(
                    KCFacesUtils.getSessionUserRow());

            long selectedLanguageID = campaignEditData.getCampaign()
                    .getLanguageID();
            boolean selectedLanguageDisabled = true;
            // Example: rows with IDs 3 and 7 and a campaign language of 9 give items 3, 7 and then
            // 9, whose name is read from LanguageTable by ID. If no rows are returned, the list
            // stays empty and the current language is not added.
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    LanguageRow row = (LanguageRow) array.elementAt(i);
                    languageItems.add(new SelectItem(row.getID(), row.getName()));

                    if (row.getID() == selectedLanguageID) {
                        selectedLanguageDisabled = false;
                    }
                }
                
                // Keep the campaign's current language listed even if it is not among the offered ones
                if(selectedLanguageDisabled) {
	            	LanguageRow row = (LanguageRow) LanguageTable.getInstance().getRow(selectedLanguageID);
	            	languageItems.add(new SelectItem(selectedLanguageID, row.getName()));
                }
                
            }

        }

        return languageItems;
    }

    public Collection<SelectItem> getPriorityItems() {
        // Rebuilt on every call with the fixed values 1 and 2.
        List<SelectItem> items = new LinkedList<SelectItem>();
        items.add(new SelectItem(1, "Normal"));
        items.add(new SelectItem(2, "High"));
        return items;
    }

    /** Parameters table methods **/
    public DataTable getEventParamsTable() {
        return eventParamsTable;
    }

    public void setEventParamsTable(DataTable eventParamsTable) {
        this.eventParamsTable = eventParamsTable;
    }

    public ECDataModel getEventParams() {
        // Returns null when there is no event or it has no parameter list. Otherwise the model is
        // built lazily and kept until a delete or an update notification clears it.
        Event event = campaignEditData.getEvent();
        if (event == null) {
            return null;
        }

        BusinessObjectList list = event.getParameters();

        if (list == null) {
            return null;
        }

        if (eventParams == null) {
            WrappedDataModelBS dm = new WrappedDataModelBS();
            dm.setWrappedData(list.toList());
            eventParams = dm;
        }

        return eventParams;
    }

    public void newEventParameter(ActionEvent evt) {
        eventCampaignParameterEditPage.newParameter(campaignEditData.getEvent());
    }

    public void editEventParameter(ActionEvent evt) {
        EventParameter parameter = (EventParameter) eventParamsTable.getRowData();
        eventCampaignParameterEditPage.editAttachmentParameter(campaignEditData.getEvent(), parameter);
    }

    public void deleteEventParameter(ActionEvent evt) {
        // The row is marked for deletion by its index in the event's parameter list, and the table
        // is forced to rebuild on the next render.
        Event event = campaignEditData.getEvent();
        EventParameter parameter = (EventParameter) eventParamsTable.getRowData();
        EventParameterList list = event.getParameters();
        list.markForDelete(list.getIndexOfObject(parameter));
        eventParams = null;
        eventParamsTable.setDirty(true);
    }

    public void onEventParameterUpdated(GUIEvent evt) {
        // Any EventParameter notification, whatever its event type, discards the cached model.
        eventParams = null;
        eventParamsTable.setDirty(true);
    }

    public void setPeriodicReceiveType(int value) {
        // A missing campaign, or a value other than POLL or REGULAR, leaves the polling flag
        // unchanged.
        Campaign campaign = campaignEditData.getCampaign();
        if (campaign != null) {
            if (value == POLL) {
                campaign.setPollingChosen(true);
            } else if (value == REGULAR) {
                campaign.setPollingChosen(false);
            }
        }
    }

    public int getPeriodicReceiveType() {
        Campaign campaign = campaignEditData.getCampaign();

        // With no campaign, or with polling not chosen, REGULAR is reported.
        if (campaign == null) {
            return REGULAR;
        }

        if (campaign.isPollingChosen()) {
            return POLL;
        }

        return REGULAR;
    }


}
