/*
 * Session-scoped Seam component holding the state of one interaction being created or edited
 * inside a campaign. newInteraction or editInteraction must run first: they set the campaign and
 * interaction that nearly every other method reads, then initInteraction copies trial-group fields
 * and, for follow-up messages, builds the filter, link list and link selection. The remaining
 * getters and setters turn form values into Interaction settings, such as expiration text, mail
 * farm, SMPP server and sender, and delivery receipts. saveFollowUpInteraction and
 * saveAutomatedInteraction check the edited choices and write them into the filter or the trial
 * interactions, and reset clears the state between edits.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageList;
import com.soltedex.connect.common.bl.tq.FollowupFilter;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * The session scope keeps one instance per user session, so these fields survive across requests
 * until reset is called.
 */
@Name("InteractionEditData")
@Scope ( ScopeType.SESSION )
public class InteractionEditData
{
    // These are the values of followUpLinkType: any link is stored in the filter as the single
    // value "0", and selected links are stored as the chosen link IDs.
    public static final int FOLLOWUP_ANY_LINK       = 1;
    public static final int FOLLOWUP_SELECTED_LINKS = 2;

    private Campaign campaign;  // Interaction must be instantiated with campaign
    private Interaction interaction;
    // Set only by load or the setter, so on the new-interaction path it stays null and refresh
    // does nothing.
    private InteractionRow interactionRow;
    // A string copy of the interaction's trial group value for the form, filled by
    // initInteraction.
    private String trialGroupValue;
    private int trialGroupType;
    private FollowupFilter followUpFilter = null;
    // The parent message's links with duplicate IDs removed; null until a parent message is known.
    private VArray followUpLinks = null;
    // The links whose IDs appear among the follow-up filter values; the form may replace this
    // list.
    private List<Link> followUpSelectedLinks = null;
    private int followUpLinkType;
    private int followUpFilterType;
    // Filled lazily by getTrialInteractions and cleared only by reset.
    private InteractionList trialInteractions;

    // True when editing an existing interaction, false for a new one.
    boolean editMode = false;


    // Starts a new interaction bound to the campaign, copying the campaign's priority; the type is
    // set to MAIN_MESSAGE only when the campaign allows main messages, otherwise the Interaction's
    // own default type stays.
    public void newInteraction(Campaign campaign) {
        this.campaign = campaign;
        this.interaction = new Interaction(campaign);
        // isTypeAllowed reads the campaign field, so the assignment above must come first.
        if(isTypeAllowed(2)){
            interaction.setType(Interaction.MAIN_MESSAGE);
        }
        interaction.getInteractionRow().setPriority(campaign.getPriority());
        initInteraction();

        editMode = false;
    }

    // The campaign is assigned before load because the Interaction constructor in load takes it.
    public void editInteraction(Campaign campaign, Long interactionId) {
        this.campaign = campaign;
        load(interactionId);
        initInteraction();
        editMode = true;
    }

    // The follow-up filter is set up before the links because initFollowUpLinks reads
    // followUpFilter to pick the selected links and the link type.
    public void initInteraction(){
        trialGroupValue = "" +  interaction.getTrialGroupValue();
        trialGroupType = interaction.getTrialGroupType();

        if(interaction.getType() == Interaction.FOLLOWUP_MESSAGE){
            initFollowUpFilter();
            long msgId = interaction.getParentMessageID();
            // A parent ID of 0 means no parent message is chosen yet, so the links stay unset
            // until setParentMessage is called.
            if(msgId != 0 ){
                initFollowUpLinks(getMessageFromID(msgId));
            }
        }
    }

    // 
    // Getters
    // 

    public Campaign getCampaign() {
        return campaign;
    }


    //
    // Load - Refresh - Reset
    //

    private void load(Long interactionId) {
        interactionRow = (InteractionRow) InteractionTable.getInstance().getRow(interactionId.longValue());
        interaction = new Interaction( interactionRow, campaign );
    }

    // Reloads the interaction from its row but does not rerun initInteraction, so the trial group
    // and follow-up fields keep their earlier values.
    public void refresh() {
        if (null != interactionRow) {
            load(interactionRow.getID());
        }
    }

    // Clears every field except editMode, which keeps its last value until the next newInteraction
    // or editInteraction.
    public void reset() {
        interaction = null;
        interactionRow = null;
        campaign = null;
        trialGroupType = 0;
        trialGroupValue = null;
        // Followup interaction related 
        followUpFilter = null;
        followUpLinks = null;
        followUpSelectedLinks = null;
        followUpLinkType = 0;
        followUpFilterType = 0;
        trialInteractions = null;
    }

    public boolean isEditMode(){
        return editMode ;
    }

    public Interaction getInteraction() {
        return interaction;
    }

    // Type codes: 2 main, 1 trial, 3 follow-up, 4 automated main; any other value gives false. The
    // campaign must be set.
    public boolean isTypeAllowed(int type){
        switch(type){
            case 2:
                return campaign.isMainAllowed();
            case 1:
                return campaign.isTrialAllowed();
            case 3:
                return campaign.isFollowUpAllowed();
            case 4:
                return campaign.isAutomatedMainAllowed();
        }
        return false;
    }

    // A missing interaction and a missing expiration date both give the localized never-expires
    // text.
    public String getExpiration(){

        String ret = null;

        Date date = null;
        if (interaction != null) {
             date = interaction.getExpirationDate();
        }
        if ( date == null ) {
            ret = KCFacesUtils.i18n( "edit.expiration.neverExpires");
            return ret;
        }
        return CRMUtils.getHtmlTimeDate( date );
    }

    // When a reference is present, the date is read as a duration through its calendar fields in
    // the default time zone; for example day-of-year 3, hour 5, minute 0, second 30 with reference
    // "create" gives "Expire in 2days 5hours 30sec from message creation".
    public String getExternalExpiration() {

        String ret = null;

        Date date = null;
        String ref = null;
        if (interaction != null) {
            date = interaction.getExternalExpirationDate();
            ref = interaction.getExternalExpirationReference();
        }

        if (date == null) {
            ret = KCFacesUtils.i18n("edit.expiration.neverExpires");
            return ret;
        }

        if (ref == null) {
            return CRMUtils.getHtmlTimeDate(date);
        }
        else {
            Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(date);

            int days = cal.get(Calendar.DAY_OF_YEAR) - 1;  //start day index from one
            int hours = cal.get(Calendar.HOUR_OF_DAY);
            int mins = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);
            String s = "Expire in ";

            // Zero-valued units are left out, and only days and hours take a plural "s".
            if (days > 0) {
                s += days + "day" + (days > 1 ? "s " : " ");
            }

            if (hours > 0) {
                s += hours + "hour" + (hours > 1 ? "s " : " ");
            }

            if (mins > 0) {
                s +=  mins + "min ";
            }

            if (sec > 0) {
                s += sec + "sec ";
            }

            // Known references become readable phrases, and any other reference text is appended
            // as it is.
            if ("create".equals(ref)) {
                s = s + "from message creation";
            }
            else if ("delivery".equals(ref)) {
                s = s + "from message delivery";
            }
            else if  ("rollout".equals(ref)) {
                s = s + "campaign delivery";
            }
            else {
                s = s + ref;
            }

            return s;
        }
    }
    
    // The interaction's own mail farm ID is returned only for a saved interaction that has a mail
    // farm; otherwise 1 is offered as the default choice.
    public long getMailFarm(){
        
        if(interaction != null && ! interaction.isNewObject() && interaction.getMailFarm() != null ){
            return interaction.getMailFarmID();
        }
        return 1;
    }
    
    public void setMailFarm( long id ) {
        // An ID of 0 is ignored, so the current mail farm stays.
        if( id != 0) {
            interaction.setMailFarmID(id);  
        }
    }
    
    public boolean isSmppRequired() {
        
        if (interaction == null) { return false; }
        int sendMode = interaction.getMsgSendingMode();
        // Sending modes 0 and 3 need no SMPP server, and every other mode does.
        return sendMode != 0 && sendMode != 3;
    }

    // Assumes an interaction is set, unlike the null-checked getters around it.
    public boolean isSMSOnly() {
        return interaction.getMsgSendingMode() == 1;
    }
    
    // Uses the language's data coding, or, when the language defers to the SMSC default, the SMPP
    // server's default coding string parsed as an int; a non-numeric string throws
    // NumberFormatException.
    public boolean isSMSUnicodeUsed( Language lang ) {
        
        if( interaction.isSMSAnOption() == false || lang == null ) {
            return false;
        }
        
        int smppDataCoding = lang.getSmppDataCoding();
        
        if( lang.getSmppDataCoding() == SmppServerRow.USE_SMSC_DEFAULT_DATA_CODING ) {
            SmppServer smppServer = interaction.getSmppServer(true); 
            if( smppServer != null ) {
                smppDataCoding = Integer.parseInt(smppServer.getDefaultDataCoding());
            }
        }
        
        return smppDataCoding == 8; // 8 = UCS2, ( unicode )
        
    }

    
    public boolean isSmppDlvrRcptAllowed() {
        int smppMode = interaction.getSmppMsgMode();
        // Delivery receipts are allowed for every SMPP message mode except 1 and 2.
        return ! (smppMode == 1
               || smppMode == 2);
    }

    // Parses "server" or "server:sender"; for example "5:12" sets server 5 and sender 12, "5" sets
    // server 5 and sender 0, and an empty string changes nothing.
    public void setSmppServer(String smppServerSender ){
         if( smppServerSender.length() > 0 ) {
             StringTokenizer st = new StringTokenizer( smppServerSender, ":" );
             String firstID = st.nextToken();
             interaction.setSmppServerId( Long.parseLong( firstID ) );
             if( st.hasMoreTokens() ) {
                 interaction.setSmppSenderId( Long.parseLong( st.nextToken() ) );
             } else {
                 interaction.setSmppSenderId( 0 );
             }
         }
    }

    // The inverse of setSmppServer: the default server is shown as "1" with no sender, and any
    // other server as "id:sender".
    public String getSmppServer(){
        if (interaction == null) { return null; }
        if (interaction.getSmppServerId()==InteractionRow.DEFAULT_SMPP_SERVER) {
            return "1";
        } else {
            return interaction.getSmppServerId() + ":" + interaction.getSmppSenderId();
        }
    }

    public void setSmppDlvrRcptFlag( boolean flag ) {
        interaction.setSmppDlvrRcptFlag(flag);
    }

    public boolean getSmppDlvrRcptFlag() {
        if (interaction == null) { return false; }
        return interaction.isSmppDlvrRcptSet();
    }

    public InteractionRow getInteractionRow() {
        return interactionRow;
    }

    public void setInteractionRow(InteractionRow interactionRow) {
        this.interactionRow = interactionRow;
    }

    public String getTrialGroupValue() {
        return trialGroupValue;
    }

    public void setTrialGroupValue(String trialGroupValue) {
        this.trialGroupValue = trialGroupValue;
    }

    public int getTrialGroupType() {
        return trialGroupType;
    }

    public void setTrialGroupType(int trialGroupType) {
        this.trialGroupType = trialGroupType;
    }

    public boolean isLaunched(){
        if ( interaction == null ){
            return false;
        }
        // An interaction counts as launched when it is rolled out or launched.
        if( !interaction.isRolledOut() && !interaction.isLaunched() ){
            return false;
        }
        return true;
    }

    //
    // Follow up Interaction management
    //

    public VArray getMessagesWithLink() {

        // Lists a name and ID pair for each campaign message that has at least one link, for
        // choosing a follow-up parent.
        VArray couple_list = new VArray();
        MessageList messageList = campaign.getMessages();
        for (int i = 0; i < messageList.size(); i++) {
            Message msg = (Message) messageList.elementAt(i);

            // parse message items into links if not done yet
            VArray links = msg.getLinks();
            // A message with no links is parsed before being checked, and one that truly has none
            // is parsed again on every call.
            if (links.size() == 0) {
                msg.parseMsgItems();
                links = msg.getLinks();
            }

            if (links.size() > 0) {
                NameIDCouple couple = new NameIDCouple(msg.getName(), msg.getID());
                couple_list.addElement(couple);
            }
        }
        return couple_list;
    }

    // A linear search of the campaign's messages; it returns null when no ID matches.
    public Message getMessageFromID(long id) {
        MessageList messageList = campaign.getMessages();
        for (int i = 0; i < messageList.size(); i++) {
            Message msg = (Message) messageList.elementAt(i);
            if (msg.getID() == id) {
                return msg;
            }
        }
        return null;
    }

    public VArray getFollowUpLinks(){
        return followUpLinks;
    }

    // Records the parent ID first, then rebuilds the link list and selection against the current
    // followUpFilter.
    public void setParentMessage(Message msg) {
        interaction.setParentMessageID(msg.getID());
        initFollowUpLinks(msg);
    }

    public void initFollowUpFilter() {
        // A new interaction has no stored filter, so followUpFilter stays null and the filter type
        // keeps its current value.
        if (interaction.isNewObject()) {
            // Set default link type
            followUpLinkType = 4;
        }
        else {
            followUpFilter = interaction.getFollowupFilter();
            followUpFilterType = followUpFilter.getType();
        }
    }

    // The link type set here replaces the default from initFollowUpFilter; with no filter, as for
    // a new interaction, it becomes FOLLOWUP_ANY_LINK.
    public void initFollowUpLinks(Message msg ) {
        followUpLinks = msg.getLinks();

        // Remove links with duplicate IDs
        followUpLinks.removeMultiple(new CompareByID());

        // Init selected link
        followUpSelectedLinks = new ArrayList<Link>();
        for (int i = 0; i < followUpLinks.size(); i++) {
            Link link = (Link) followUpLinks.elementAt(i);
            if (isFollowUpLinkSelected(link)) {
                followUpSelectedLinks.add(link);
            }
        }

        // A stored value of "0" marks an any-link filter, and hasFollowUpFilterValue already
        // returns false for a null filter.
        if (hasFollowUpFilterValue("0") || followUpFilter == null) {
            followUpLinkType = FOLLOWUP_ANY_LINK;
        }
        else {
            followUpLinkType = FOLLOWUP_SELECTED_LINKS;
        }
    }

    public void saveFollowUpInteraction() {
        // Validation runs before the filter is touched: any link type other than any-link needs at
        // least one selected link, or a BadValueException with a localized message is thrown.
        if (followUpLinkType != FOLLOWUP_ANY_LINK) {
            if (followUpSelectedLinks == null || followUpSelectedLinks.size() == 0) {
                throw new BadValueException(KCFacesUtils.i18n("message.edit.followUp.linkType.selectedLinks.noSelection"), null);
            }
        }

        if (followUpFilter == null) {
            // A new interaction reaches this point with no filter, so the interaction's filter is
            // fetched here.
            followUpFilter = interaction.getFollowupFilter();
        }

        followUpFilter.setType(followUpFilterType);

        if (followUpLinkType == FOLLOWUP_ANY_LINK) {
            followUpFilter.setValue("0");
            followUpFilter.setTableName(followUpFilterType);
        }
        else {
            // Copies the selected link IDs in list order; for example links 7 and 9 give the array
            // {7, 9}.
            long[] link_ids = new long[followUpSelectedLinks.size()];
            int index = 0;
            for (Link aFollowUpSelectedLink : followUpSelectedLinks) {
                link_ids[index++] = aFollowUpSelectedLink.getID();
            }
            followUpFilter.setValues(link_ids);
            followUpFilter.setTableAndColumnName(followUpFilterType);

            // Filter types 4, 5 and 11 get operator 10, and types 12, 13 and 14 get operator 11;
            // other types keep their current operator.
            if (followUpFilterType == 4
                    || followUpFilterType == 5
                    || followUpFilterType == 11) {
                followUpFilter.setOperator(10);
            }

            if (followUpFilterType == 12
                    || followUpFilterType == 13
                    || followUpFilterType == 14) {
                followUpFilter.setOperator(11);
            }
        }
    }

    //---------------------------------
    // Follow up interaction to seam
    //---------------------------------
    public int getFollowUpLinkType() {
        return followUpLinkType;
    }

    public void setFollowUpLinkType(int followUpLinkType) {
        this.followUpLinkType = followUpLinkType;
    }

    public List<Link> getFollowUpSelectedLinks() {
        return followUpSelectedLinks;
    }

    public void setFollowUpSelectedLinks(List<Link> followUpSelectedLinks) {
        this.followUpSelectedLinks = followUpSelectedLinks;
    }

    public int getFollowUpFilterType() {
        return followUpFilterType;
    }

    public void setFollowUpFilterType(int followUpFilterType) {
        this.followUpFilterType = followUpFilterType;
    }


    // Compares the given text with each filter value, ignoring case, and requires every value to
    // be a String; a null filter gives false.
    private boolean hasFollowUpFilterValue(String value) {
        if (followUpFilter == null) {
            return false;
        }

        VArray value_list = followUpFilter.getValues();
        for (int i = 0; i < value_list.size(); i++) {
            String elem = (String) value_list.elementAt(i);
            if (elem.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private boolean isFollowUpLinkSelected(Link link) {
        long link_id = link.getID();
        // A link counts as selected when its decimal ID appears among the filter values; for
        // example ID 42 matches the value "42".
        if (hasFollowUpFilterValue("" + link_id)) {
            return true;
        }
        else {
            return false;
        }
    }

    // Orders business objects by ID so that removeMultiple can find duplicate links; both objects
    // must be non-null MasterBusinessObject instances.
    private class CompareByID
            implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);
            long id1 = ((MasterBusinessObject) obj1).getID();
            long id2 = ((MasterBusinessObject) obj2).getID();
            if (id1 == id2) {
                return 0;
            }
            // Compares the longs directly instead of casting their difference to int, which could
            // overflow and give the wrong sign.
            return id1 < id2 ? -1 : 1;
        }
    }
    ///////////////////////////////// Follow up methods end

    public boolean isSingleWinner(){
        if ( interaction == null ) { return false; };
        return interaction.getWinnerType() == Interaction.SINGLE_WINNER;
    }

    public boolean isMixedWinner(){
        if ( interaction == null ) { return false; };
        return interaction.getWinnerType() == Interaction.MIXED_WINNER;
    }

    public void saveAutomatedInteraction(){
        // Single winner needs logical operator 1 or 2, mixed winner needs candidates for both
        // subject and content, and any other winner type is rejected.
        long winnerCriteria = interaction.getWinnerType();
        if (winnerCriteria == Interaction.SINGLE_WINNER ){
            int logicalOperator = interaction.getLogicalOperator();
            if( logicalOperator != 1 &&
                logicalOperator != 2 ){
                throw new BusinessObjectException( "Choose a logical operator" );
            }
        }
        else if (winnerCriteria == Interaction.MIXED_WINNER ){
            // A common candidate counts toward both totals; for example one subject candidate and
            // one content candidate pass, and so does a single common candidate.
            int subject = 0, content = 0;
            InteractionList list = getTrialInteractions();
            for( int i = 0 ; i < list.size() ; i++ ) {
                Interaction message = (Interaction) list.elementAt( i );
                int winnerInd = message.getCandidateType();
                if( winnerInd == Interaction.COMMON_CANDIDATE || winnerInd == Interaction.SUBJECT_WINNER_CANDIDATE )
                    subject++;
                if( winnerInd == Interaction.COMMON_CANDIDATE || winnerInd == Interaction.CONTENT_WINNER_CANDIDATE )
                    content++;
            }
            if( subject == 0 ) {
                throw new BusinessObjectException( "Choose at least one message as a contender for subject winner" );
            }
            if( content == 0 ) {
                throw new BusinessObjectException( "Choose at least one message as a contender for content winner" );
            }
            // save candidate types -------------------------------
            for( int i = 0 ; i < list.size() ; i++ ) {
                Interaction message = (Interaction) list.elementAt( i );
                message.update();
            }
        }
        else{
            throw new BusinessObjectException( "Choose a winner type" );
        }
    }

    public InteractionList getTrialInteractions(){
        // Loaded only for automated main messages; for other types this returns whatever an
        // earlier call cached, or null, and newInteraction and editInteraction do not clear the
        // cache.
        if ( interaction.getType() == Interaction.AUTOMATED_MAIN_MESSAGE && trialInteractions == null ){
            trialInteractions = interaction.getTrialInteractions();
        }
        return trialInteractions;
    }

}
