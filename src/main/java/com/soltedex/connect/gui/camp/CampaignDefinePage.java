/*
 * Drives the first step of the campaign editor. It renders the form controls for name,
 * description, type, department, mail farm, language, priority, polling and bounce flag, and
 * writes a submitted form into the navigator's campaign. processEvent records the raw request
 * values and may rebuild a saved campaign as another type. updateObject creates a campaign of the
 * chosen type when none exists, picks the next wizard page and runs the base class update.
 * setValues signals a duplicate name or a missing department by throwing BusinessObjectException
 * with a key string, which alertMessage maps to alerts; each replacement campaign is pushed to the
 * page, the navigator and displayFormats.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.EventCampaign;
import com.soltedex.connect.common.bl.conversation.PeriodicCampaign;
import com.soltedex.connect.common.bl.conversation.StandardCampaign;
import com.soltedex.connect.common.bl.conversation.SubscribeCampaign;
import com.soltedex.connect.common.bl.conversation.UnsubscribeCampaign;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.certificate.XCertificate;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.gui.html.DBSelect;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.GoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Campaign Define the Campaign page.
 */
public class CampaignDefinePage extends NewJspPage {

    public static final String P_POLL = "poll";
    public static final String P_DEPARTMENT = "department_id";

    /**
     * Marks "nothing chosen" for both selectedType and departmentId; the "-- Select --" department
     * option posts this same -1.
     */
    private static final int NOT_SPECIFIED = -1;
    public static final String UNKNOWN = "unknown";
    public static final String P_BOUNCE = "bounce";
    public static final String P_BOUNCE_VALUE = "1";

    private Campaign camp = null;
    private CampaignDisplayFormats displayFormats = null;
    /**
     * Written by updateObject, processEvent and getHtmlType, so its value depends on which of them
     * ran last.
     */
    private int selectedType = NOT_SPECIFIED;
    /**
     * Set by setValues and read afterwards by updateObject to raise the truncation alert.
     */
    private boolean stringTooLong = false;
    /**
     * Longest description stored; a longer one is cut to this many characters.
     */
    private int charLimit = 240;
    /**
     * When null, no type option is disabled for licensing and standard is the default type.
     */
    private XCertificate cert = null;
    /**
     * Raw form values kept so the page can redisplay them while no saved campaign holds them.
     */
    private String requestedName = null, requestedDescription = null;

    /**
     * True until a campaign exists or an update succeeds; setValues resets department-bound data
     * only when it is false.
     */
    private boolean newObject = true;
    /**
     * Holds the rejected name while a duplicate-name exception travels to alertMessage; cleared
     * when no clash is found.
     */
    private String campName = null;

    private static final String CAMPAIGN_SAME_NAME = "CAMPAIGN_SAME_NAME";
    private static final String CAMPAIGN_SAME_NAME_DELETED = "CAMPAIGN_SAME_NAME_DELETED";

    private long departmentId = NOT_SPECIFIED;
    public static final String NO_DEPARTMENT_SELECTED = "NO_DEPARTMENT_SELECTED";

    public static final String P_MAILFARM = "mailfarm";
    public static final String P_LANGUAGE = "language";
    public static final String P_PRIORITY = "priority_code";

    private Locale locale = Localizer.getBrowserLocale();
    /**
     * Field initializers run in declaration order, so locale is set before these messages are
     * resolved once per page instance.
     */
    String typeMsg = I18n.get("campaign.edit.error.campaignType", locale, new Object[0]);
    String campNameMsg = I18n.get("campaign.edit.error.campaignName", locale, new Object[0]);
    String charExceedMsg = I18n.get("campaign.edit.error.descriptionLimit", locale,
        new Object[]{I18n.get("campaign.name.campaign", locale, new Object[0])});

    public CampaignDefinePage(CampNavigator nav, HttpServletRequest request) {
        super (nav, request);
        camp = nav.getCampaign();
        setObject(camp);
        displayFormats = new CampaignDisplayFormats(camp);
        // The navigator may have no campaign yet, in which case the page starts in create mode
        // with camp null.
        if(camp != null){
            newObject = false;
        }
    }

    public void setCertificate(Object certificate) {
        cert = (XCertificate)certificate;
    }

    protected boolean updateObject(UIEvent ev)  {
        //create campaign
        if (camp == null) {
            // A missing type parameter gives 0, which falls to the default case and keeps the user
            // on the page.
            int type = getIntParam("type", 0);
            selectedType = type;

            switch (type) {
                case 1 :
                    camp = new StandardCampaign();
                    break;
                case 2 :
                    camp = new PeriodicCampaign();
                    // The next page is rewritten only while it is still UNKNOWN, the value
                    // getNextButtonPage returns before a campaign exists.
                    if ((ev instanceof UpdateAndGoEvent) && (ev.getNextPage().equals(UNKNOWN))) {
                        ((GoEvent)ev).setNextPage("periodicCampDetail.jsp");
                    }
                    break;
                case 3 :
                    camp = new EventCampaign();
                    if ((ev instanceof UpdateAndGoEvent) && (ev.getNextPage().equals(UNKNOWN))) {
                        ((GoEvent)ev).setNextPage("campaignEventDefine.jsp");
                    }
                    break;
                case 5 :
                    camp = new SubscribeCampaign();
                    break;
                case 6 :
                    camp = new UnsubscribeCampaign();
                    break;
                default:
                    ev.alertAndStay(typeMsg);
                    return false;
            }
            // For type 2 or 3 the next page was already replaced above, so this check fails and
            // keeps it; types 1, 5 and 6 go to campaignTarget.jsp.
            if ((ev instanceof UpdateAndGoEvent) && (ev.getNextPage().equals(UNKNOWN))) {
                ((GoEvent)ev).setNextPage("campaignTarget.jsp");
            }

            displayFormats.setCampaign(camp);
            // Both holders must see the new object before the base update runs against it.
            setObject(camp);

        }
        boolean ret = super.updateObject(ev);
        if (ret) {
            newObject = false;
        }
        ((CampNavigator)nav).setCampaign(camp);
        if (stringTooLong) {
            ev.alert(charExceedMsg);
        }
        return ret;
    }

    protected void setValues() throws BusinessObjectException {
        String description = getStringParam("objective");
        // Example: a 300-character objective stores only its first 240 characters and sets
        // stringTooLong.
        if (description.length() > charLimit) {
            stringTooLong = true;
            String short_msg = description.substring(0, charLimit);
            camp.setDescription(short_msg);
        } else {
            stringTooLong = false;
            camp.setDescription(description);
        }

        // The full, untruncated text is kept for redisplay.
        requestedDescription = description;

        String sCampaignName = getStringParam("name");

        // Campaign is marked as Bounce or not.
        camp.getCampaignRow().setBounceCampaign(getBoolParam(P_BOUNCE, false));

        // Applies only to a saved campaign whose department differs from the posted one: its
        // conversation is dropped, and audience and segment models that are not cross-department
        // are replaced.
        long deptId = getLongParam(P_DEPARTMENT);
        //Department has been changed.
        if(!newObject && camp.getDepartmentID() != deptId) {
            camp.setConversation(null);
            if(!camp.getAudienceModel().isCrossDepartment()) {
                camp.setAudienceModel(new AudienceModel(1L));
            }
            if(!camp.getSegmentModel().isCrossDepartment()) {
                camp.setSegmentModel(new SegmentModel(SegmentModelRow.NONE));
            }
        }
        camp.setDepartmentID(deptId);

        // campaign duplication check - begin
        CampaignRow campRow = null;

        // Fields set above stay applied on the campaign even when this check throws.
        if (sCampaignName != null)
        {
            campName = sCampaignName;

            long companyId = CRMRuntime.getInstance().getUser().getCompanyID();

            VArray vCampaignNames = CampaignTable.getInstance().getNameRows(companyId);

            // The scan covers every row returned, starting at element 0.
            for (int i = 0; i < vCampaignNames.size(); i++)
            {
                campRow = (CampaignRow)vCampaignNames.elementAt(i);
                // Skipping the campaign's own row lets an existing campaign keep its name.
                if (campRow.getID() != camp.getID())
                {
                    String sName = campRow.getName();
                    // Names are compared after trimming, so "Spring " clashes with "Spring"; case
                    // still matters.
                    if(sName != null && sCampaignName.trim().equals(sName.trim()))
                    {
                        int nStatusCode = ((CampaignRow)vCampaignNames.elementAt(i)).getStatus();
                        // A clash with a deleted campaign gets its own key so alertMessage can add
                        // the soft-deleted note.
                        if (nStatusCode == MasterDataRow.STATUS_DELETED)
                        {
                            throw new BusinessObjectException(CAMPAIGN_SAME_NAME_DELETED);
                        }

                        throw new BusinessObjectException(CAMPAIGN_SAME_NAME);
                    }
                }
            }

            // Reached only when no row clashed.
            campName = null;
        }
        // campaign duplication check - end

        camp.setName(sCampaignName, "campaign");
        ((CampNavigator)nav).setCampaign(camp);

        // Error handling for unselected department.
        if (camp.getDepartmentID() == NOT_SPECIFIED) {
            // The placeholder value -1 from getHtmlDepartment ends up here.
            throw new BusinessObjectException(NO_DEPARTMENT_SELECTED);
        }

        // The mail farm is read only while direct delivery is off; a posted 0 keeps the current
        // farm.
        if (isMultipleMailFarmEnabled()) {
            long farm = getLongParam(P_MAILFARM);
            if (farm != 0) {
                camp.setMailFarmID(farm);
            }
        }
        // A posted 0 keeps the current language.
        long language = getLongParam(P_LANGUAGE);
        if (language != 0) {
            camp.setLanguageID(language);
        }
        // Priority is always overwritten, unlike mail farm and language.
        int priority = getIntParam(P_PRIORITY);
        camp.setPriority(priority);
    }

    public void processEvent(UIEvent ev) {

        // Save all parameters from request for which a user could be changing data on this page.
        departmentId = getLongParam(P_DEPARTMENT, -1L);
        // Absent parameters give -1 for the department and 0 for the type, so these fields always
        // hold the latest request.
        selectedType = getIntParam("type", 0);
        requestedName = getStringParam("name");
        requestedDescription = getStringParam("objective");

        changeCampaignTypeWhenAllowed(selectedType, requestedName);
    }

    /**
     * Rebuilds a saved campaign as the requested type only while its status is 1, keeping its ID,
     * the given name and any conversation; a new, unsaved campaign is left as it is.
     */
    private void changeCampaignTypeWhenAllowed(int type, String campName) {
        //Type has not yet been set. Return without doing anything.
        if (camp == null) {
            return;
        }
        if (camp.isNewObject()) {
            //this is a newly created campaign or a predefined campaign which has not
            //yet been edited. Do nothing
            return;
        }
        if (camp.getStatus() != Campaign.STATUS_CREATING) {
            //the type may only change while the status is 1
            return;
        }

        // The default case returns before any reference changes, so an unknown type leaves the
        // current campaign in place.
        Campaign previousCampaignObject = camp;
        switch (type) {
            case 1 :
                camp = new StandardCampaign();
                break;
            case 2 :
                camp = new PeriodicCampaign();
                break;
            case 3 :
                camp = new EventCampaign();
                break;
            case 5 :
                camp = new SubscribeCampaign();
                break;
            case 6 :
                camp = new UnsubscribeCampaign();
                break;
            default :
                return;
        }

        // Only the ID, name and conversation are carried over; other settings of the old object
        // are not copied.
        camp.getCampaignRow().setID(previousCampaignObject.getID());
        camp.setName(campName);

        if (previousCampaignObject.getConversation() != null) {
            camp.setConversation(previousCampaignObject.getConversation());
        }

        // Without this step the page, navigator and display formats would keep pointing at the
        // discarded object.
        replaceOldCampObjectReferences(camp);
    }

    /**
     * Keeps all three holders of the campaign on the same object.
     */
    private void replaceOldCampObjectReferences(Campaign camp) {
        setObject(camp);

        ((CampNavigator)nav).setCampaign(camp);

        displayFormats.setCampaign(camp);
    }

    public int getSelectedType() {
        return selectedType;
    }

    /**
     * Prefers the saved campaign's name, then the name posted with this request, else null.
     */
    public String getHtmlName() {
        String name = null;

        if(camp != null)
            name = camp.getName();
        else
        if(requestedName != null)
            name = requestedName;

        return getHtmlNameValue("name", name);
    }
    public String getHtmlObjective() {
        return getHtmlNameValue("objective", null);
    }
    /**
     * Called once per type radio button; it can set selectedType, so earlier calls affect later
     * ones.
     */
    public String getHtmlType(long value) {
        boolean disabled = false;
        boolean checked = false;
        //cannot change once an existing campaign has interactions
        if (camp != null && !camp.isNewObject() && camp.getInteractions().size() > 0) {
            // An existing campaign that already has interactions cannot switch type.
            disabled = true;
        }
        // Turn off radio button options the certificate does not allow.
        if(value == 3L && cert != null && !cert.hasConnectEventDriven())
            disabled = true;
        if(value == 1L && cert != null && !cert.hasConnectStandard())
            disabled = true;
        if(value == 2L && cert != null && !cert.hasConnectStandard())
            disabled = true;

        // Editing: the option equal to the campaign's type is checked and recorded.
        if (camp != null && value == camp.getType()) { //for edit
            selectedType = (int) value;
            checked = true;
        }
        // A campaign whose type is still 0 defaults to standard, or to event-driven when that is
        // allowed; without a certificate nothing is disabled, and standard is the default.
        if (camp != null  && camp.getType() == 0) { // For create
            // Example: with no certificate, option 1 is checked; with a certificate lacking
            // standard but allowing event-driven, option 3 is.
            if (value == 1L && (cert == null || cert.hasConnectStandard())) {
                checked = true;
                selectedType = 1;
            } else if (value == 3L && cert != null && cert.hasConnectEventDriven()) {
                checked = true;
                selectedType = 3;
            }
        }

        //This is from first visit to this page or a later visit to this page.
        if (selectedType != NOT_SPECIFIED) {
            // A type from the request is re-checked only while no campaign exists; 0 from a
            // missing parameter matches no option.
            if (camp == null && value == selectedType) {
                checked = true;
            }
        }
        else {
            // First visit with nothing chosen: the first qualifying option sets selectedType, so
            // later options see it set and stay unchecked.
            if (camp == null && value == 1L && (cert == null || cert.hasConnectStandard())) {
                selectedType = 1;
                checked = true;
            } else if (camp == null && value == 3L && cert != null && cert.hasConnectEventDriven()) {
                selectedType = 3;
                checked = true;
            }
        }


        return getHtmlNameValue("type", value, checked, disabled);
    }
    public String getHtmlPolling() {
        boolean disabled = false;
        boolean checked = false;
        if(camp != null && camp.getType() == Campaign.PERIODIC_CAMPAIGN) {
            disabled = false;
            if(camp.isPollingChosen()) {
                checked = true;
            }
        }
        // Posts 11 when ticked; it is checked only for a periodic campaign with polling chosen,
        // and disabled stays false in every case.
        return getHtmlNameValue("poll", 11L, checked, disabled);
    }
    public String getHtmlSeed(int maxNum) {
        return displayFormats.getHtmlSeed(maxNum);
    }
    public String getHtmlTracking(int maxNum) {
        return displayFormats.getHtmlTracking(maxNum);
    }
    public String getHtmlExpiration() {
        return displayFormats.getHtmlExpiration();
    }

    /**
     * For no campaign or an unsaved one, the text posted with the request is shown, else an empty
     * string.
     */
    public String getDescription() {
        if(camp == null)
        {
            if(requestedDescription != null)
                return requestedDescription;
            return "";
        }

        if (camp.isNewObject()) {
            if(requestedDescription != null)
                return requestedDescription;

            return "";
        }

        return camp.getDescription();
    }
    
    protected boolean alertMessage(UIEvent ev, Exception ex) {
        // The exception message carries one of the key strings thrown by setValues.
        if (ex.getMessage().equals(CAMPAIGN_SAME_NAME) ||
            ex.getMessage().equals(CAMPAIGN_SAME_NAME_DELETED))
        {
            if (ex.getMessage().equals(CAMPAIGN_SAME_NAME_DELETED))
            {
                // campName still holds the rejected name here because setValues set it before
                // throwing.
                ev.alertAndStay(I18n.get("campaign.error.nameExists", locale,
                                new Object[]{campName, I18n.get("campaign.error.softDeleted", locale, new Object[0])}));
            }
            else
            {
                ev.alertAndStay(I18n.get("campaign.error.nameExists", locale, new Object[]{campName, ""}));
            }
            return false;
        } else if(ex.getMessage().equals(NO_DEPARTMENT_SELECTED)) {
            String next_page = ev.getNextPage();
            // Moving forward to another wizard step without a department keeps the user here with
            // an alert.
            if(next_page.equals("campaignEventDefine.jsp") ||
               next_page.equals("campaignSubscribeDetail.jsp") ||
               next_page.equals("periodicCampDetail.jsp") ||
               next_page.equals("campaignSeed.jsp") ||
               next_page.equals("campaignExpiration.jsp") ||
               next_page.equals("campaignAttribute.jsp") ||
               next_page.equals("campaignTarget.jsp") ||
               next_page.equals("campaignSummary.jsp")) {
                ev.alertAndStay(I18n.get("campaign.error.noDepartment", locale, new Object[0]));
                return false;
            }
        }
        // For an unsaved campaign, any remaining error blocks moves to a wizard step; other moves
        // ask for confirmation.
        if (camp.isNewObject()) {
            String msg = null;

            if(ex.getMessage().equals(NO_DEPARTMENT_SELECTED))
                msg = I18n.get("campaign.confirm.changePage", locale,
                            new Object[]{I18n.get("campaign.confirm.changePage.noDepartment", locale, new Object[0])});
            else
                msg = I18n.get("campaign.confirm.changePage", locale,
                            new Object[]{I18n.get("campaign.confirm.changePage.noCampaignName", locale, new Object[0])});

            String next_page = ev.getNextPage();
            if(next_page.equals("campaignEventDefine.jsp") ||
               next_page.equals("campaignSubscribeDetail.jsp") ||
               next_page.equals("periodicCampDetail.jsp") ||
               next_page.equals("campaignSeed.jsp") ||
               next_page.equals("campaignExpiration.jsp") ||
               next_page.equals("campaignAttribute.jsp") ||
               next_page.equals("campaignTarget.jsp") ||
               next_page.equals("campaignSummary.jsp")) {
                ev.alertAndStay(campNameMsg);
                return false;
            }

            // The navigator's campaign is cleared only when the confirm returns false with a
            // cancel response; the method returns false either way.
            if (!ev.confirm(msg, UIEvent.STAY_IF_OK) && ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL) {
                ((CampNavigator)nav).setCampaign(null);
                return false;
            }
            else
                return false;

        } else if(ex.getMessage().equals(NO_DEPARTMENT_SELECTED)) {
            ev.alertAndStay(I18n.get("campaign.error.noDepartment", locale, new Object[0]));
            return false;
        }

        return super.alertMessage(ev, ex);
    }

    /**
     * Mirrors the routing in updateObject: UNKNOWN before a campaign exists lets updateObject
     * choose once the type is known.
     */
    public String getNextButtonPage() {
        if (camp != null) {
            if (camp.getType() == Campaign.EVENT_CAMPAIGN) {
                return "campaignEventDefine.jsp";
            }
            else if (camp.getType() == Campaign.PERIODIC_CAMPAIGN) {
                return "periodicCampDetail.jsp";
            }
            else {
                return "campaignTarget.jsp";
            }
        }
        else {
            return UNKNOWN;
        }
    }

    public String getHtmlDepartment() {
        HtmlSelect departmentSelect = null;

        UserRow user = nav.getUser();
        CompanyRow company = user.getCompany();

        // A campaign with interactions gets a single fixed option holding its current department.
        if ((camp != null) && (camp.getInteractions().size() > 0)) {
            departmentSelect = new HtmlSelect();
            departmentSelect.addElement(camp.getDepartmentName(), camp.getDepartmentID());
        }
        else if (user.hasAccessToAllDepartments()) {
            // The placeholder is posted as -1, which setValues rejects with
            // NO_DEPARTMENT_SELECTED.
            DataRowArray departments = DepartmentTable.getInstance().getRows(company);
            departmentSelect = new DBSelect(departments);
            departmentSelect.addElement("-- Select --", -1L);
            departmentSelect.setSelectedValue(getSelectedDepartment());
        }
        else {
            DataRowArray departments = DepartmentTable.getInstance().getRowsByUser(user);
            if (departments.size() > 1) {
                departmentSelect = new DBSelect(departments);
                departmentSelect.addElement("-- Select --", -1L);
                departmentSelect.setSelectedValue(getSelectedDepartment());
            }
            else if (departments.size() == 1) {
                departmentSelect = new HtmlSelect();
                DepartmentRow departmentRow = (DepartmentRow)departments.elementAt(0);
                departmentSelect.addElement(departmentRow.getName(), departmentRow.getID());
            }

        }

        return departmentSelect.getHTML();
    }

    /**
     * The campaign's department wins; otherwise the value from the last request, which is -1 when
     * none was posted.
     */
    private long getSelectedDepartment() {

        if (camp != null) {
            return camp.getDepartmentID();
        }

        if (departmentId != NOT_SPECIFIED) {
            return departmentId;
        }

        return NOT_SPECIFIED;
    }

    public boolean isMultipleMailFarmEnabled() {
        // The mail farm is only offered when direct delivery is off.
        return !(UseDirectDelivery.getInstance().getBoolean());
    }

    public String getHtmlMailFarm() {
        HtmlSelect select = new HtmlSelect();
        DataRowArray array = MailFarmTable.getInstance().getRowsWithDefault(nav.getUser());

        MailFarmRow row = null;
        long selectedMailFarm;

        // Falls back to ID 1 when there is no campaign, it is unsaved, or it has no mail farm.
        if ((camp == null) || (camp.isNewObject()) || (camp.getMailFarm() == null)) {
            selectedMailFarm = 1L;
        }
        else {
            selectedMailFarm = camp.getMailFarmID();
        }

        if ((array != null) && (array.size() > 0)) {
            for(int i = 0; i < array.size(); i++) {
                row = (MailFarmRow)array.elementAt(i);
                select.addElement(row.getName(), row.getID());

                // Selection is set by list position, so the match must be found while adding rows.
                if(row.getID() == selectedMailFarm) {
                    select.setSelectedIndex(i);
                }
            }
            return select.getHTML();
        }
        // With no rows the control is left out entirely.
        return "";
    }

    public String getHtmlLanguage() {
        HtmlSelect select = new HtmlSelect();
        DataRowArray array = LanguageTable.getInstance().getRowsWithDefault(nav.getUser());

        LanguageRow row = null;
        boolean selectedLanguageDisabled = true;
        long selectedLanguage;

        // Same fallback as the mail farm list, using ID 1 when no language is set.
        if ((camp == null) || (camp.isNewObject()) || (camp.getLanguageID() == 0)) {
            selectedLanguage = 1L;
        }
        else {
            selectedLanguage = camp.getLanguageID();
        }

        if ((array != null) && (array.size() > 0)) {
            for(int i = 0; i < array.size(); i++) {
                row = (LanguageRow)array.elementAt(i);
                select.addElement(row.getName(), row.getID());

                if(row.getID() == selectedLanguage) {
                    selectedLanguageDisabled = false;
                    select.setSelectedIndex(i);
                }
            }

            // Make sure the selected language is in the list
            if (selectedLanguageDisabled) {
                // When no listed row matched, the language is looked up and appended as an extra
                // option so the current value is still shown selected.
                row = (LanguageRow)LanguageTable.getInstance().getRow(selectedLanguage);
                select.addElement(row.getName(), selectedLanguage);
                select.setSelectedValue(selectedLanguage);
            }

            return select.getHTML();
        }
        return "";
    }

    public String getHtmlPriority() {
        HtmlSelect prioritySelect = new HtmlSelect();
        prioritySelect.addElement("Normal", 1);
        prioritySelect.addElement("High", 2);
        int priority = 1;
        if (camp != null) {
            priority = camp.getPriority();
        }
        // Options are added as 1 then 2, so a priority maps to its position minus one; example:
        // priority 2 selects index 1, "High".
        prioritySelect.setSelectedIndex(priority - 1);
        return prioritySelect.getHTML();
    }

    public String getBounceCheckbox() {
        boolean disabled = false;
        String val = P_BOUNCE_VALUE;
        boolean checked;

        // Checked only for an existing bounce campaign.
        if(camp == null || camp.isNewObject() || !camp.getCampaignRow().isBounceCampaign())
            checked = false;
        else
            checked = true;

        // Posts "1" under P_BOUNCE when ticked, the value setValues reads back; disabled stays
        // false in every case.
        return getHtmlNameValue(P_BOUNCE, val, checked, disabled);
    }
}
