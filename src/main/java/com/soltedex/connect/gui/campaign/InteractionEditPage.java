/*
 * Backs the JSF window for creating or editing one interaction of a campaign, as a Seam component
 * whose state lasts a single request. The injected InteractionEditData holds the interaction, the
 * campaign and the edit mode. This page turns that state into option lists, show and disable
 * flags, component bindings and event handlers. Each option list is built on the first getter call
 * and cached in a field for the rest of the request. Handlers that change what a list depends on
 * set the cache to null and mark the bound component dirty so it is rebuilt. newInteraction or
 * editInteraction loads the data and opens the window, saveInteration persists and notifies, and
 * close resets the shared data.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageList;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.PermissionUtil;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.jsf.component.Radio;
import com.soltedex.connect.jsf.util.KCUtils;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.SelectTable;
import ecruiser.advanced.window.Window;
import ecruiser.component.FieldLayout;
import ecruiser.component.RadioInput;
import ecruiser.component.Select;
import ecruiser.model.ECDataModel;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("InteractionEditPage")
@Scope(ScopeType.EVENT)
public class InteractionEditPage extends WindowPage
{
	/**
	 * Read once when the component is created and used only by setTrialGroup to parse a percentage
	 * typed in the browser's number format.
	 */
	private Locale locale = Localizer.getBrowserLocale();
    
    @In(value = "GUINotifier", create = true)
    private GUINotifier guiNotifier;

    /**
     * Not required, so injection can leave it null; editExpiration calls it without a check and
     * needs it to be present in the context.
     */
    @In(value = "ExpirationEditPage", required = false)
    private ExpirationEditPage expirationEditPage;

    @In(value = "SMSValidityPeriodPage", create = true)
    private SMSValidityPeriodPage smsValidityPeriodPage;

    /**
     * Carries the date and reference between this page and the validity-period window;
     * editExternalExpiration fills it and saveExternalExpiration reads it back.
     */
    @In(value = "SMSValidityPeriodData", required = false)
    private SMSValidityPeriodData smsValidityPeriodData;
    
    /**
     * Polling interval stored when polling option "1" is chosen; the polling getters treat any
     * stored interval at or above this value as that option rather than as a day count.
     */
    private static final int BIG_NUMBER = 133867441;
    
    /**
     * Shared edit state read by almost every getter here; close() resets it, so it is only
     * meaningful between an open and the next close.
     */
    @In(value = "InteractionEditData", create = true, required = false)
    private InteractionEditData interactionEditData;

    private Radio pollingRadio;

    /**
     * Bound interaction-type radio; its items are cleared whenever a new interaction is loaded so
     * that the per-type disabled flags are computed again.
     */
    private RadioInput typeRadio;

    private Select sendingModeSelect;

    private FieldLayout editFieldLayout;

    private Select smppServerSelect;

    private Select smppMsgModeSelect;

    /**
     * Cached option lists: null means not yet built in this request, and the getter that fills
     * each one returns the same collection on later calls.
     */
    private Collection<SelectItem> interactionTypes;

    private Collection<SelectItem> segments;

    private Collection<SelectItem> deployments;

    private Collection<SelectItem> sendingModes;

    private Collection<SelectItem> priorities;

    private Collection<SelectItem> sendHandlers;

    private Collection<SelectItem> mailFarms;

    private Collection<SelectItem> smppServers;

    private Collection<SelectItem> smppMsgModes;
    
    private Collection<SelectItem> trialGroupTypes;

    private Collection<SelectItem> followUpContentNames;

    private Collection<SelectItem> followUpCustomers;

    private Collection<SelectItem> followUpLinkTypes;

    /**
     * Cached table model for follow-up links; onFollowUpContentNameChanged sets it to null so the
     * links of the newly chosen parent message are wrapped.
     */
    private ECDataModel followUpLinks;

    private SelectTable followUpLinksTable;

    private FieldLayout followUpFieldLayout;

    /**
     * Cached model of the trial interactions; the winner getters and setters use its current row,
     * so they only act while a table is iterating over it.
     */
    private ECDataModel trialMessagesModel;

    private RadioInput logicalOperatorRadio;

    public void newInteraction(Campaign campaign)
    {
        // Loads a fresh interaction for the campaign, then clears both the radio items and the
        // cached list so isTypeDisabled is evaluated against this interaction and not the previous
        // one.
        interactionEditData.newInteraction(campaign);
        typeRadio.setItems(null);
        interactionTypes = null;
        open();
    }

    public void editInteraction(Campaign campaign, long interactionId)
    {
        // Same reset as newInteraction, but the data is loaded from the existing interaction with
        // this ID, so isEditMode later reports an update.
        interactionEditData.editInteraction(campaign, interactionId);
        typeRadio.setItems(null);
        interactionTypes = null;
        open();
    }

    public void saveInteration(ActionEvent evt)
    {
        try
        {
            // Steps run in a fixed order: type check, trial group, type-specific save, update,
            // notify, close; a failure at any step stops the ones after it.
            Interaction interaction = interactionEditData.getInteraction();
            // Type 0 means no radio option was chosen. ValidatorException is a RuntimeException,
            // so it lands in the catch below and the window stays open with the message.
            if (interaction.getType() == 0)
            {
                FacesMessage message =
                        new FacesMessage(
                                KCFacesUtils.i18n("message.edit.error.noTypeSelected"));
                throw new ValidatorException(message, null);
            }
            
            // Must run before update() so the parsed trial group is on the interaction when it is
            // persisted; for non-trial types it returns at once and changes nothing.
            setTrialGroup(interaction);
            
            if (interaction.getType() == Interaction.FOLLOWUP_MESSAGE) {
            	interactionEditData.saveFollowUpInteraction();
            }
            
            if (interaction.getType() == Interaction.AUTOMATED_MAIN_MESSAGE) {
            	interactionEditData.saveAutomatedInteraction();
            }
            
            
            // The notification reads the ID after update() has run, and picks OBJECT_UPDATED or
            // OBJECT_CREATED from the edit mode set by editInteraction or newInteraction.
            interactionEditData.getInteraction().update();
            guiNotifier.notify(
                    Interaction.class,
                    interactionEditData.isEditMode() ? GUIEventType.OBJECT_UPDATED
                            : GUIEventType.OBJECT_CREATED,
                    Long.valueOf(interactionEditData.getInteraction().getID()));
            // Reached only on success, so the shared data is reset only after a save goes through;
            // on an error the entered values stay for correction.
            close();
        }
        catch (RuntimeException e)
        {
            // Any runtime failure, including the trial-group parse errors, is passed to the common
            // handler instead of propagating out of the action.
            KCFacesUtils.handleException(e);
        }
    }

    public void cancelEdit(ActionEvent evt)
    {
        close();
    }

    @Override
    public void close()
    {
        interactionEditData.reset();
        super.close();
    }

    public Collection<SelectItem> getInteractionTypes()
    {
        // Built once per request and cleared by newInteraction and editInteraction; the display
        // order is trial (1), main (2), automated (4), follow-up (3), not numeric order.
        if (interactionTypes != null)
            return interactionTypes;
        interactionTypes = new LinkedList<SelectItem>();
        interactionTypes.add(new SelectItem(Integer.valueOf(1),
                KCFacesUtils.i18n("message.type.trial"), null,
                isTypeDisabled(1)));
        interactionTypes.add(new SelectItem(Integer.valueOf(2),
                KCFacesUtils.i18n("message.type.main"), null,
                isTypeDisabled(2)));
        interactionTypes.add(new SelectItem(Integer.valueOf(4),
            KCFacesUtils.i18n("message.type.automated"), null,
            isTypeDisabled(4)));
        interactionTypes.add(new SelectItem(Integer.valueOf(3),
                KCFacesUtils.i18n("message.type.followup"), null,
                isTypeDisabled(3)));
        return interactionTypes;
    }
    
    public boolean isTypeDisabled(int type)
    {
        // With no interaction loaded, every type is enabled. Otherwise a type is disabled when it
        // is not allowed or when the interaction cannot change type, so an interaction whose
        // canChangeType is false gets all four options disabled, its own type included.
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction == null)
            return false;        
        return !interactionEditData.isTypeAllowed(type) || !interaction.canChangeType();
    }

    public void onTypeRadioChanged(ValueChangeEvent evt)
    {
        Interaction interaction = interactionEditData.getInteraction();
        // The cast relies on the radio's values being the Integer values built by
        // getInteractionTypes.
        Integer type = (Integer) evt.getNewValue();
        interaction.setType(type);
        // Value 3 is the follow-up item in getInteractionTypes; choosing it prepares the filter
        // and makes the first message with a link the parent. With no such message, no parent is
        // set.
        if (type.intValue() == 3)
        {
            interactionEditData.initFollowUpFilter();
            VArray list = interactionEditData.getMessagesWithLink();
            if (list.size() > 0) {
                NameIDCouple mesg_id = (NameIDCouple)list.elementAt(0);
                interactionEditData.setParentMessage(interactionEditData.getMessageFromID(mesg_id.getID()));
            }
        }
    }

    public Collection<SelectItem> getSegments()
    {
        if (segments != null)
            return segments;
        segments = new LinkedList<SelectItem>();
        Interaction interaction = interactionEditData.getInteraction();
        // Entries equal to a default-constructed NameIDCouple are dropped before listing; each
        // remaining entry becomes an option whose value is its ID boxed as a Long.
        VArray couple_list = interaction.getAllAvailableSegment();
        couple_list.removeMultiple(new NameIDCouple());
        NameIDCouple nid = null;
        for (int i = 0; i < couple_list.size(); i++) {
            nid = (NameIDCouple)couple_list.elementAt(i);
            segments.add(new SelectItem(Long.valueOf(nid.getID()),
                    nid.getName()));
        }
        return segments;
    }

    public boolean getShowSegments()
    {
        // Hidden in each of these cases, checked in order: nothing loaded, a single-customer event
        // campaign, no segment model or the NONE model, or a follow-up interaction. Any other case
        // shows the segments.
        Campaign campaign = interactionEditData.getCampaign();
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction == null || campaign == null)
            return false;
        if (campaign.getType() == Campaign.EVENT_CAMPAIGN && campaign.isSingleCustomerEventCamp())
            return false;
        if (campaign.getSegmentModel() == null
                || campaign.getSegmentModel().getID() == SegmentModelRow.NONE)
            return false;
        if (interaction != null && interaction.getType() == Interaction.FOLLOWUP_MESSAGE)
            return false;
        return true;
    }

    public Collection<SelectItem> getActiveDeployments()
    {
        if (deployments != null)
            return deployments;
        deployments = new LinkedList<SelectItem>();
        // Lists every active deployment by ID and name; built once per request, so deployments
        // activated afterwards appear only on the next request.
        List<Deployment> activeDeployments = DeployList.getInstance().getActiveDeployments();
        for (Deployment depl : activeDeployments)
        {
            deployments.add(new SelectItem(Long.valueOf(depl.getID()), depl.getName()));
        }
        return deployments;
    }

    public boolean getShowActiveDeployment()
    {
        Campaign campaign = interactionEditData.getCampaign();
        if (campaign == null)
            return false;
        // Deployment choice is offered only while the campaign is still being created or is
        // paused.
        return campaign.getStatus() == Campaign.STATUS_CREATING
                || campaign.getStatus() == Campaign.STATUS_PAUSED;
    }

    public Collection<SelectItem> getSendingModes()
    {
        if (sendingModes != null)
            return sendingModes;
        sendingModes = new LinkedList<SelectItem>();
        Campaign campaign = interactionEditData.getCampaign();
        Interaction interaction = interactionEditData.getInteraction();
        long activeSmppServers = 0;

        try
        {
            Deployment deploy = null;
            // A selected deployment ID above 0 is looked up directly; 0 or a negative ID falls
            // back to the lookup with -1L.
            long selectedDeployment = interaction.getSelectedActiveDeployment();
            if (selectedDeployment > 0)
                deploy = DeployList.getInstance().getActiveDeployment(selectedDeployment);
            else
                deploy = DeployList.getInstance().getActiveDeployment(-1L);
            // Active SMPP servers are counted only when the deployment has SMPP deployed. Any
            // exception in the lookup, such as no deployment found, leaves the count at 0, so
            // false is passed as the SMPP flag.
            if (deploy.isSMPPDeployed())
                activeSmppServers = SmppServerTable.getInstance().getActiveCount();
        }
        catch (Exception e)
        {
            // fail silently
        }
        // Direct mail is allowed only for a main message in a standard campaign; every other
        // combination passes false.
        boolean allowDirectMail =
                (campaign.getType() == Campaign.STANDARD_CAMPAIGN && interaction.getType() == Interaction.MAIN_MESSAGE);
        VArray modesList = Interaction.getMsgSendingModes(
         (activeSmppServers > 0 ? true : false), allowDirectMail);
        NameIDCouple nid = null;
        
        for (int i = 0; i < modesList.size(); i++) {
            nid = (NameIDCouple)modesList.elementAt(i);
            // Values are IDs turned into strings, so a mode with ID 2 gets the value "2";
            // getSendHandlers builds the same modes with Long values instead.
            sendingModes.add(new SelectItem(nid.getID() + "",
                    nid.getName()));
        }
        return sendingModes;
    }

    public void onSendingModeChange(ActionEvent evt)
    {
        // Marks the layout dirty so fields that depend on the sending mode are rendered again
        // after the change.
        editFieldLayout.setDirty(true);
    }

    public boolean getShowMsgSendingMode()
    {
        Campaign campaign = interactionEditData.getCampaign();
        Interaction interaction = interactionEditData.getInteraction();
        if (campaign == null || interaction == null)
            return false;
        // Shown only while the interaction is new, in a standard, periodic or event campaign, and
        // for a main or type-3 interaction; for example an existing main message being edited gets
        // false.
        return interaction.isNewObject()
                && (campaign.getType() == Campaign.STANDARD_CAMPAIGN
                        || campaign.getType() == Campaign.PERIODIC_CAMPAIGN ||  campaign.getType() == Campaign.EVENT_CAMPAIGN)
                && (interaction.getType() == Interaction.MAIN_MESSAGE || interaction
                        .getType() == 3);
    }

    public boolean getShowPollingInfo()
    {
        Campaign campaign = interactionEditData.getCampaign();
        if (campaign == null)
            return false;
        return campaign.isPollingChosen();
    }

    public boolean isPollingDisabled()
    {
        Interaction interaction = interactionEditData.getInteraction();
        Campaign campaign = interactionEditData.getCampaign();
        if (interaction == null || campaign == null)
            return false;
        // Polling is disabled for follow-up interactions, and for every interaction when the
        // campaign has not chosen polling.
        return interaction.getType() == Interaction.FOLLOWUP_MESSAGE
                || !campaign.isPollingChosen();
    }

    public String getPollingInterval()
    {
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction != null)
        {
            // Maps the stored interval to a radio value: the sentinel or anything above it gives
            // "1", any other number, 0 included, gives "2". With no interaction the radio gets
            // null.
            int interval = interaction.getPollingInterval();
            if (interval >= BIG_NUMBER)
                return "1";
            return "2";
        }
        return null;
    }

    public void setPollingInterval(String value)
    {
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction != null)
        {
            // Option "1" stores the sentinel and every other value stores 0. The 0 is what lets
            // setPollingFiniteInterval write the day count in the same request.
            if ("1".equals(value))
                interaction.setPollingInterval(BIG_NUMBER);
            else
                interaction.setPollingInterval(0);
        }
    }

    public int getPollingFiniteInterval()
    {
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction != null)
        {
            // Stored minutes become whole days by integer division, so 4320 gives 3 and 2000 gives
            // 1, with the remainder dropped.
            int interval = interaction.getPollingInterval();
            // show 0 days if big number
            if (interval >= BIG_NUMBER)
                return 0;
            // 24 * 60 = 1440 minutes in a day
            return interval / 60 / 24;
        }
        return 0;
    }

    public void setPollingFiniteInterval(int value)
    {
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction != null)
        {
            // only applies when the finite interval option is selected
            if (interaction.getPollingInterval() == 0)
            {
                // The stored figure is minutes, so 3 days gives 3 * 24 * 60 = 4320, which
                // getPollingFiniteInterval turns back into 3.
                int days = value * 24 * 60;
                interaction.setPollingInterval(days);
            }
        }
    }
    
    public Radio getPollingRadio()
    {
        return pollingRadio;
    }

    public void setPollingRadio(Radio pollingRadio)
    {
        this.pollingRadio = pollingRadio;
    }

    public void validatePollingFiniteInterval(FacesContext context,
            UIComponent component, Object value) throws ValidatorException
    {}

    public boolean getShowExpiration()
    {
        Campaign campaign = interactionEditData.getCampaign();
        if (campaign == null)
            return false;
        // The expiration date is offered only for periodic campaigns.
        return campaign.getType() == Campaign.PERIODIC_CAMPAIGN;
    }

    public void editExpiration(ActionEvent evt)
    {
        Interaction interaction = interactionEditData.getInteraction();
        // Passes the current date plus an EL binding to onExpirationDateSelected, which the
        // expiration window uses as the callback that writes the chosen date back.
        expirationEditPage.editExpiration(interaction.getExpirationDate(),
                "#{InteractionEditPage.onExpirationDateSelected}",
                KCFacesUtils.i18n("campaign.window.title.expiration"),
                KCFacesUtils.i18n("campaign.edit.select.expiration"));
    }

    public void onExpirationDateSelected(Date date)
    {
        Interaction interaction = interactionEditData.getInteraction();
        interaction.setExpirationDate(date);
    }

    public boolean getShowExternalExpiration()
    {

        // The local value holds what was converted in this request and comes first; the bound
        // value is the fallback, and with neither the interaction decides through isSMSAnOption.
        Object value = sendingModeSelect.getLocalValue();
        if (value == null)
            value = sendingModeSelect.getValue();
        if (value == null)
        {
            Interaction interaction = interactionEditData.getInteraction();
            if (interaction == null)
                return false;
            return interaction.isSMSAnOption();
        }
        Integer intValue = (Integer) value;
        // Only sending modes 1 and 2 show the external expiration.
        return intValue.intValue() == 1 || intValue.intValue() == 2;
    }

    public void editExternalExpiration(ActionEvent evt)
    {
        Window window = smsValidityPeriodPage.getWindow();
        // Clears submitted values left in the window from an earlier opening so its fields show
        // the date and reference loaded next.
        KCFacesUtils.clearSubmitedValues(window);
        Interaction interaction = interactionEditData.getInteraction();
        smsValidityPeriodData.setDateRef(interaction.getExternalExpirationDate(), 
              interaction.getExternalExpirationReference());
        // Names saveExternalExpiration as the method the validity-period window calls when the
        // user saves.
        smsValidityPeriodData
                .setSaveMethodBinding("#{InteractionEditPage.saveExternalExpiration}");
        window.open();
    }

    public void saveExternalExpiration()
    {
        Interaction interaction = interactionEditData.getInteraction();
        // Has to run before getDate and getRef so they reflect what was entered in the window
        // before being copied to the interaction.
        smsValidityPeriodData.updateDateRef();
        interaction.setExternalExpirationDate(smsValidityPeriodData.getDate(), 
        smsValidityPeriodData.getRef());
    }

    public boolean getShowPriority()
    {
        Campaign campaign = interactionEditData.getCampaign();
        if (campaign == null)
            return false;
        // Priority is offered only for periodic and standard campaigns.
        return campaign.getType() == Campaign.PERIODIC_CAMPAIGN
                || campaign.getType() == Campaign.STANDARD_CAMPAIGN;
    }

    public Collection<SelectItem> getPriorities()
    {
        if (priorities != null)
            return priorities;
        priorities = new LinkedList<SelectItem>();
        // Values 1 and 2 are what the priority select stores; the labels are fixed and not
        // localized.
        priorities.add(new SelectItem(Integer.valueOf(1), "Normal"));
        priorities.add(new SelectItem(Integer.valueOf(2), "High"));
        return priorities;
    }
    
    public Collection<SelectItem> getSendHandlers()
    {
    		// Builds the same sending modes as getSendingModes, using the same deployment and SMPP
    		// rules, but with each ID boxed as a Long, and caches them in a separate field.
    		if (sendHandlers != null)
    			return sendHandlers;
    		sendHandlers = new LinkedList<SelectItem>();
    		Interaction interaction = interactionEditData.getInteraction();
            long activeSmppServers = 0;

            try
            {
                Deployment deploy = null;
                long selectedDeployment = interaction.getSelectedActiveDeployment();
                if (selectedDeployment > 0)
                    deploy = DeployList.getInstance().getActiveDeployment(selectedDeployment);
                else
                    deploy = DeployList.getInstance().getActiveDeployment(-1L);
                if (deploy.isSMPPDeployed())
                    activeSmppServers = SmppServerTable.getInstance().getActiveCount();
            }
            catch (Exception e)
            {
                // fail silently
            }
            boolean allowDirectMail =
                    (interactionEditData.getCampaign().getType() == Campaign.STANDARD_CAMPAIGN && interaction.getType() == Interaction.MAIN_MESSAGE);
            VArray modesList = Interaction.getMsgSendingModes(
             (activeSmppServers > 0 ? true : false), allowDirectMail);
            
            for (int i = 0; i < modesList.size(); i++) {
            	NameIDCouple nid = (NameIDCouple)modesList.elementAt(i);
                sendHandlers.add(new SelectItem(Long.valueOf(nid.getID()), nid.getName()));
            }
            return sendHandlers;
    }

    public RadioInput getTypeRadio()
    {
        return typeRadio;
    }

    public void setTypeRadio(RadioInput typeRadio)
    {
        this.typeRadio = typeRadio;
        
		// Each time the binding is set, the component gets the skipImmediateValidation attribute;
		// the null check covers a binding cleared to null.
		if (this.typeRadio != null) {
			this.typeRadio.setAttribute("skipImmediateValidation", Boolean.TRUE);
		}        
    }

    public Select getSendingModeSelect()
    {
        return sendingModeSelect;
    }

    public void setSendingModeSelect(Select sendingModeSelect)
    {
        this.sendingModeSelect = sendingModeSelect;
 		if (sendingModeSelect != null) {
			this.sendingModeSelect.setAttribute("skipImmediateValidation", Boolean.TRUE);
		}
      
         
    }

    public FieldLayout getEditFieldLayout()
    {
        return editFieldLayout;
    }

    public void setEditFieldLayout(FieldLayout editFieldLayout)
    {
        this.editFieldLayout = editFieldLayout;
    }

    public boolean isMultipleMailFarmRendered()
    {
        // The mail-farm choice is rendered only when the direct-delivery system parameter is
        // false.
        return !UseDirectDelivery.getInstance().getBoolean();
    }

    public boolean isMultipleMailFarmDisabled()
    {
        UserRow currentUser = KCFacesUtils.getSessionUserRow();
        // Returns the result of the permission check for function 4L for the session user in the
        // selected department.
        return PermissionUtil.isFunctionAllowed(4L, KCFacesUtils
                .getSessionSelectedDepartmentID(), currentUser);
    }

    public Collection<SelectItem> getMailFarms()
    {
        if (mailFarms != null)
            return mailFarms;
        // The rows come with a default included for the session user; a null or empty array gives
        // an empty list, which is still cached for the request.
        DataRowArray array = MailFarmTable.getInstance().getRowsWithDefault(KCFacesUtils.getSessionUserRow());
        mailFarms = new LinkedList<SelectItem>();
        if (array != null && array.size() > 0)
        {
            for (int i = 0; i < array.size(); i++)
            {
                MailFarmRow row = (MailFarmRow) array.elementAt(i);
                mailFarms.add(new SelectItem(Long.valueOf(row.getID()), row.getName()));
            }
        }
        return mailFarms;
    }

    public Collection<SelectItem> getSmppServers()
    {
        if (smppServers != null)
            return smppServers;
        LinkedList<SelectItem> smppServersList = new LinkedList<SelectItem>();
        // Maps each server couple to the VArray of its sender couples, for the session user.
        Hashtable serverSenderMap =
                SmppServerTable.getInstance().getSmppServerSenderMap(
                        KCFacesUtils.getSessionUserRow());
        if (serverSenderMap != null && serverSenderMap.size() > 0)
        {
            NameIDCouple server = null;
            VArray senders = null;
            NameIDCouple sender = null;
            String serverSender = null;
            String strServerSenderID = null;
            Enumeration e = serverSenderMap.keys();
            boolean defaultSmppPresent = false;
            // Hashtable key order is not defined, so the order of the non-default entries can
            // differ between builds.
            while (e.hasMoreElements())
            {
                server = (NameIDCouple) e.nextElement();
                // the default server gets a single entry at the top of the list
                if (server.getID() == InteractionRow.DEFAULT_SMPP_SERVER)
                {
                    defaultSmppPresent = true;
                    continue;
                }
                senders = (VArray) serverSenderMap.get(server);
                for (int i = 0; i < senders.size(); i++)
                {
                    sender = (NameIDCouple) senders.elementAt(i);
                    serverSender = server.getName() + "-" + sender.getName();
                    // A server with ID 7 named "Main" and a sender with ID 3 named "Info" give the
                    // value "7:3" with the label "Main-Info"; getSmppMsgModes splits this value on
                    // the colon.
                    strServerSenderID = server.getID() + ":" + sender.getID();
                    smppServersList.add(new SelectItem(strServerSenderID, serverSender));
                }
            }
            if (defaultSmppPresent)
                smppServersList.add(0, new SelectItem("1", "Default"));
        }
        // The field is assigned only after the whole list is built, so a failure part way through
        // leaves the cache null.
        smppServers = smppServersList;
        return smppServers;
    }

    public Select getSmppServerSelect()
    {
        return smppServerSelect;
    }

    public void setSmppServerSelect(Select smppServerSelect)
    {
        this.smppServerSelect = smppServerSelect;
		if (smppServerSelect != null) {
			this.smppServerSelect.setAttribute("skipImmediateValidation", Boolean.TRUE);
		}        
    }

    public void onSmmServerChange(ActionEvent evt)
    {
        // Clears both the cached list and the select's model and marks the select dirty, so
        // getSmppMsgModes runs again for the newly selected server.
        smppMsgModes = null;
        smppMsgModeSelect.setDataModel(null);
        smppMsgModeSelect.setDirty(true);
    }

    public Collection<SelectItem> getSmppMsgModes()
    {
        if (smppMsgModes != null)
            return smppMsgModes;
        smppMsgModes = new LinkedList<SelectItem>();
        VArray serverMsgModes = new VArray();
        // The server select must hold a value, because a null from both the local value and the
        // bound value would make the StringTokenizer constructor throw.
        String selectedSmpp = (String) smppServerSelect.getLocalValue();
        
        if(selectedSmpp ==null)
        	selectedSmpp = (String) smppServerSelect.getValue();
        
        // value has the form "serverID:senderID"
        StringTokenizer st = new StringTokenizer(selectedSmpp,":");
        // Only the server part is used; the sender ID after the colon plays no part in choosing
        // the modes.
        long serverID = Long.parseLong(st.nextToken());
        	
        // A server ID above 0 gets its modes from the table; 0 or below gets a single SMSC default
        // mode with ID 0.
        if(serverID>0)
            serverMsgModes = SmppServerTable.getInstance().getSmppServerMsgModes(serverID);
        else
        	serverMsgModes.addElement(new NameIDCouple(SmppServerRow.MODE_SMSC_DEFAULT_NAME,0L));
        
        NameIDCouple nid = null;
        
        for (int i = 0; i < serverMsgModes.size(); i++) {
            nid = (NameIDCouple)serverMsgModes.elementAt(i);
            // Mode IDs are narrowed to int, so the select holds Integer values, which
            // isSmppDlvrRcptFlagDisabled then casts back.
            smppMsgModes.add(new SelectItem(Integer.valueOf((int)nid.getID()),
                    nid.getName()));
        }

        return smppMsgModes;
    }

    public Select getSmppMsgModeSelect()
    {
        return smppMsgModeSelect;
    }

    public void setSmppMsgModeSelect(Select smppMsgModeSelect)
    {
        this.smppMsgModeSelect = smppMsgModeSelect;
		if (smppMsgModeSelect != null) {
			this.smppServerSelect.setAttribute("skipImmediateValidation", Boolean.TRUE);
		}        
    }

    public boolean isSmppDlvrRcptFlagDisabled()
    {
        int smppMsgMode = 0;
        // Local value first, then the bound value; with neither, the mode counts as 0 and the flag
        // stays enabled.
        Object value = smppMsgModeSelect.getLocalValue();
        if (value == null)
            value = smppMsgModeSelect.getValue();
        if (value != null)
            smppMsgMode = ((Integer) value).intValue();
        // Only modes 1 and 2 disable the delivery-receipt flag.
        return smppMsgMode == 1 
        	|| smppMsgMode == 2;
    }

    public boolean isTrialInteraction()
    {
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction == null)
            return false;
        return interaction.getType() == Interaction.TRIAL_MESSAGE;
    }

    public boolean isFollowUpInteraction()
    {
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction == null)
            return false;
        return interaction.getType() == Interaction.FOLLOWUP_MESSAGE;
    }

    public boolean isAutomatedInteraction(){
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction == null)
            return false;
        return interaction.getType() == Interaction.AUTOMATED_MAIN_MESSAGE;    	
    }

    public Collection<SelectItem> getTrialGroupTypes()
    {
        if (trialGroupTypes != null)
            return trialGroupTypes;
        trialGroupTypes = new LinkedList<SelectItem>();
        // Type 2 holds a percentage and type 1 a customer count, matching the two parse branches
        // of setTrialGroup.
        trialGroupTypes.add(new SelectItem(Integer.valueOf(2), "percent of customers"));
        trialGroupTypes.add(new SelectItem(Integer.valueOf(1), "customer(s)"));
        return trialGroupTypes;
    }    

    /**
     * Applies the entered trial group value and type to a trial interaction.
     */
    private void setTrialGroup(Interaction interaction)
    {
        // Non-trial interactions keep their trial group unchanged.
        if (interaction.getType() != Interaction.TRIAL_MESSAGE) return;
        String trialGroupValue = interactionEditData.getTrialGroupValue();
        int type = interactionEditData.getTrialGroupType();
        double groupValue = 0;
        // Type 1 needs a whole number: "12" gives 12.0, while "12.5", a blank or a null value
        // makes parseInt throw and surfaces as the business error.
        if (type == 1)
        {
            try
            {
                groupValue = Integer.parseInt(trialGroupValue);
            }
            catch (Exception ex)
            {
                throw new BusinessObjectException("Please enter a whole number greater than 0.");
            }
        }
        else
        {   
            try
            {
            	// Any other type is parsed in the browser locale with the 2.0 argument; a parse
            	// failure becomes the percentage message.
            	groupValue = KCUtils.getDoubleValueBrowserLocale(trialGroupValue, 2.0, locale);
            }
            catch (Exception ex)
            {
                throw new BusinessObjectException("Please enter a number greater than 0 and less than 100.");
            }
        }
        // Type and value are stored together, so the interaction always receives the type that was
        // used to parse the value.
        interaction.setTrialGroup(type, groupValue);
    }
    
    public Collection<SelectItem> getFollowUpContentNames()
    {
        if (followUpContentNames != null)
            return followUpContentNames;
        followUpContentNames = new LinkedList<SelectItem>();
        // Only messages that are found by ID and are not dynamic are listed, each with its ID
        // boxed as a Long.
        VArray couple_list = interactionEditData.getMessagesWithLink();
        for (int i = 0; i < couple_list.size(); i++) {
            NameIDCouple mesg_id = (NameIDCouple)couple_list.elementAt(i);
            long id = mesg_id.getID();
            Message msg = interactionEditData.getMessageFromID(id);
            if (msg != null && !msg.isDynamic())
                followUpContentNames.add(new SelectItem(Long.valueOf(mesg_id.getID()),
                        mesg_id.getName()));
        }
        return followUpContentNames;
    }

    public Collection<SelectItem> getFollowUpCustomers()
    {
        if (followUpCustomers != null)
            return followUpCustomers;
        followUpCustomers = new LinkedList<SelectItem>();
        // Values 4, 5, 11, 12, 13 and 14 are the stored criteria codes; the labels are fixed and
        // not localized.
        followUpCustomers.add(new SelectItem(Integer.valueOf(4),
                "clicked on"));
        followUpCustomers.add(new SelectItem(Integer.valueOf(5),
                "converted on"));
        followUpCustomers.add(new SelectItem(Integer.valueOf(11),
                "refered on"));
        followUpCustomers.add(new SelectItem(Integer.valueOf(12),
                "not clicked on"));
        followUpCustomers.add(new SelectItem(Integer.valueOf(13),
                "not converted on"));
        followUpCustomers.add(new SelectItem(Integer.valueOf(14),
                "not refered on"));
        return followUpCustomers;
    }


    public void onFollowUpContentNameChanged(ValueChangeEvent evt)
    {
        
        MessageList messageList = interactionEditData.getCampaign().getMessages();
        // The unboxing needs a non-null Long; the values from getFollowUpContentNames are Longs.
        long msg_id = (Long) evt.getNewValue();
        // Every message with a matching ID becomes the parent; with no match, the previous parent
        // is kept.
        for (int i = 0; i < messageList.size(); i++)
        {
            Message msg = (Message) messageList.elementAt(i);
            if (msg.getID() == msg_id) {
                interactionEditData.setParentMessage(msg);
            }
        }
        // Dropping the cached links model and the submitted values makes the links table read the
        // new parent's links instead of showing the old ones.
        followUpLinks = null;
        followUpFieldLayout.setDirty(true);
        KCFacesUtils.clearSubmitedValues(followUpFieldLayout);
    }

    public Collection<SelectItem> getFollowUpLinkTypes()
    {
        if (followUpLinkTypes != null)
            return followUpLinkTypes;
        followUpLinkTypes = new LinkedList<SelectItem>();
        // Value 1 means any link and 2 means the links selected in the table.
        followUpLinkTypes.add(new SelectItem(Integer.valueOf(1),
                KCFacesUtils.i18n("message.edit.followUp.linkType.anyLink")));
        followUpLinkTypes.add(new SelectItem(Integer.valueOf(2),
                KCFacesUtils.i18n("message.edit.followUp.linkType.selectedLinks")));
        return followUpLinkTypes;
    }

    public ECDataModel getFollowUpLinksModel()
    {
        // With no links, null is returned and nothing is cached; otherwise the links are wrapped
        // once and reused until the parent message changes.
        VArray links = interactionEditData.getFollowUpLinks();
        if (links == null)
            return null;
        if (followUpLinks == null)
        {
            WrappedDataModelBS dm = new WrappedDataModelBS();
            dm.setWrappedData(links.toList());
            followUpLinks = dm;
        }
        return followUpLinks;
    }

    public SelectTable getFollowUpLinksTable()
    {
        return followUpLinksTable;
    }

    public void setFollowUpLinksTable(SelectTable followUpLinksTable)
    {
        this.followUpLinksTable = followUpLinksTable;
    }

    public FieldLayout getFollowUpFieldLayout()
    {
        return followUpFieldLayout;
    }

    public void setFollowUpFieldLayout(FieldLayout followUpFieldLayout)
    {
        this.followUpFieldLayout = followUpFieldLayout;
    }
    
    public void onWinningCriteriaChanged(ValueChangeEvent evt)
    {
        Interaction interaction = interactionEditData.getInteraction();
        // Stores the winner type, 1 for single or 2 for mixed as exposed below, then rebuilds the
        // logical-operator radio so it matches the new criterion.
        int winningCriteria = (Integer) evt.getNewValue();
        interaction.setWinnerType(winningCriteria);
        logicalOperatorRadio.setItems(null);
        logicalOperatorRadio.setDirty(true);
    }

    /**
     * Constants exposed to the view so the winner and logical-operator radios compare against the
     * same numbers this page stores.
     */
    public int getSingleWinnerValue()
    {
        return 1;
    }

    public int getMixedWinnerValue()
    {
        return 2;
    }

    public int getLogicalAndValue()
    {
        return 1;
    }

    public int getLogicalOrValue()
    {
        return 2;
    }

    public ECDataModel getTrialMessagesModel()
    {
        // Returns null with no interaction or no trial list; otherwise the list is wrapped once
        // per request.
        Interaction interaction = interactionEditData.getInteraction();
        if (interaction == null)
            return null;
        InteractionList list = interactionEditData.getTrialInteractions();
        if (list == null)
            return null;
        if (trialMessagesModel == null)
        {
            WrappedDataModelBS dm = new WrappedDataModelBS();
            dm.setWrappedData(list.toList());
            trialMessagesModel = dm;
        }
        return trialMessagesModel;
    }
    
    public void setSubjectWinner(boolean flag)
    {
        // Acts on the row the table is iterating over; outside iteration no row is available and
        // nothing changes.
        if (trialMessagesModel == null || !trialMessagesModel.isRowAvailable())
            return;
        Interaction message = (Interaction)trialMessagesModel.getRowData();
        if (message == null)
            return;
        // False sets the type to 0, which also clears the content winner role, for example
        // COMMON_CANDIDATE becomes 0. For a row, this setter must run before setContentWinner so
        // the two checkboxes combine correctly.
        if (flag)
            message.setCandidateType(Interaction.SUBJECT_WINNER_CANDIDATE);
        else
            message.setCandidateType(0);
    }
    
    public boolean getSubjectWinner()
    {
        if (trialMessagesModel == null || !trialMessagesModel.isRowAvailable())
            return false;
        Interaction message = (Interaction)trialMessagesModel.getRowData();
        if (message == null)
            return false;
        int winnerInd = message.getCandidateType();
        // A common candidate counts as a subject winner too.
        return ((winnerInd  == Interaction.COMMON_CANDIDATE)||
        		(winnerInd == Interaction.SUBJECT_WINNER_CANDIDATE));
    }

    public void setContentWinner(boolean flag)
    {
        if (trialMessagesModel == null || !trialMessagesModel.isRowAvailable())
            return;
        Interaction message = (Interaction)trialMessagesModel.getRowData();
        if (message == null)
            return;
        // True upgrades a subject winner to a common candidate and sets any other type to content
        // winner; false leaves the type as it is, relying on setSubjectWinner having already reset
        // it.
        if (flag) {
            if (message.getCandidateType() == Interaction.SUBJECT_WINNER_CANDIDATE)
                message.setCandidateType(Interaction.COMMON_CANDIDATE);
            else
                message.setCandidateType(Interaction.CONTENT_WINNER_CANDIDATE);
        } 
    }
    
    public boolean getContentWinner()
    {
        if (trialMessagesModel == null || !trialMessagesModel.isRowAvailable())
            return false;
        Interaction message = (Interaction)trialMessagesModel.getRowData();
        if (message == null)
            return false;
        int winnerInd = message.getCandidateType();
        // A common candidate counts as a content winner too, mirroring getSubjectWinner.
        return ((winnerInd  == Interaction.COMMON_CANDIDATE)||
        		(winnerInd == Interaction.CONTENT_WINNER_CANDIDATE));
    }

    public RadioInput getLogicalOperatorRadio()
    {
        return logicalOperatorRadio;
    }

    public void setLogicalOperatorRadio(RadioInput logicalOperatorRadio)
    {
        // Bound radio that onWinningCriteriaChanged clears and marks dirty whenever the winning
        // criterion changes.
        this.logicalOperatorRadio = logicalOperatorRadio;
    }
}
