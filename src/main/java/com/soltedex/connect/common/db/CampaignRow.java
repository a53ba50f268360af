package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.tq.TQParser;

import java.util.Date;

/**
 * Campaign row that caches its related conversation, targeting query, segment model, department,
 * event and mail farm rows. Each ID setter drops or reloads its cached row when the new ID
 * differs, so the cache never points at a row other than the stored ID.
 */
public final class CampaignRow extends CompanyDataRow implements DepartmentAware{
    private ConversationRow conversationRow = null;
    private TargetingQueryRow tqRow = null;
    private SegmentModelRow segmentModelRow = null;
    private DepartmentRow departmentRow;
    private EventRow eventRow = null;
    private MailFarmRow mailfarmRow;
    
    public boolean isAuditedTable() {
        return true;
    }

    /**
	 *		Sets default values for a brand-new row.
	 */
	protected void setRowDefaults() {
        // Zero here means no segment model and no event, so getSegmentModel returns null and
        // isDefined treats the audience as unset.
        setSegmentModelID(0);
		setControlGroup(CONTROL_GROUP_NONE,0);
        setEventID(0);
        setPriority(0);
		// The department default comes only from the company, so a row without a company keeps no
		// department ID until one is set.
		CompanyRow company = this.getCompany();
		if (company != null) {
	  		this.departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(company.getDeptDefault());
	  		Debug.kcassert(departmentRow != null, "Default department not available");		  
			setDepartmentID(departmentRow.getID());
		}		
		// Mail farm 1 and language 1 are used as the defaults, and the assert fails if either row
		// is absent.
		MailFarmRow mailfarmRow = (MailFarmRow)MailFarmTable.getInstance().getRow(MailFarmRow.DEFAULT);
		Debug.kcassert(mailfarmRow != null, "Default Mailfarm not available");		
		setMailFarmID(mailfarmRow.getID()); 
		
		// default language
		LanguageRow languageRow = (LanguageRow)LanguageTable.getInstance().getRow(LanguageRow.DEFAULT); 
		Debug.kcassert(languageRow != null, "Default Language not available");		
		setLanguageID(LanguageRow.DEFAULT);
        setQuietLevel("SYSTEM");
	}

//	Begin define string and integer methods

	public static final int STANDARD_CAMPAIGN = 1;
	public static final int PERIODIC_CAMPAIGN = 2;
	public static final int EVENT_CAMPAIGN = 3;
	public static final int CURRICULUM_CAMPAIGN = 4;
	public static final int SUBSCRIBE_CAMPAIGN = 5;
	public static final int UNSUBSCRIBE_CAMPAIGN = 6;
		
	public int getType(){
		return getInt("campaign_type_code");
	}
	/** Do not use this method. Use Campaign.setType() instead to initialize interactions */
	public void setType(int type){
		setInt("campaign_type_code", type);
	}
	public String getTypeName(){
		return decode("campaign_type_code");
	}
	public String getUrlPrefix(){
		return getString("url_prefix");
	}	
	public void setUrlPrefix(String urlPrefix){
		setString("url_prefix", urlPrefix, false);
	}
	public String getObjective(){
		return getString("objective");
	}	
	public void setObjective(String objective){
		setString("objective", objective, true);
	}
	
	public static final int CONTROL_GROUP_NONE = 1;
	public static final int CONTROL_GROUP_PERCENTAGE = 2;
	public static final int CONTROL_GROUP_NUMBER = 3;
	
	public int getControlGroupType(){
		return getInt("control_group_type_code");
	}
	public int getControlGroupValue(){
		return getInt("control_group_value");
	}
	public void setControlGroup(int controlGroupType, int controlGroupValue){
		setInt("control_group_type_code",controlGroupType);
		setInt("control_group_value",controlGroupValue);
	}
	public float getMessageInterval(){
		return getFloat("curriculum_interval");
	}	
	public void setMessageInterval(float curriculumInterval){
		setFloat("curriculum_interval",curriculumInterval);
	}
	public int getTotalMessages(){
		return getInt("total_curr_intervals");
	}	
	public void setTotalMessages(int curriculumIntervals){
		setInt("total_curr_intervals",curriculumIntervals);
	}
	
	public boolean isTrialBusy(){
		return getIndicator("trial_busy_ind");
	}	
	public void setTrialBusy(boolean trialBusy){
		setIndicator("trial_busy_ind", trialBusy);
	}	

	
	public static final int STATUS_CREATING = 1;
	public static final int STATUS_ACTIVE = 2;
	public static final int STATUS_EXPIRED = 3;
	public static final int STATUS_PAUSED = 4;
	

//	Begin define boolean (flag) methods	
	public static final int FLAG_TRACKING_CHOSEN  = 0;
	public static final int FLAG_EXPIRATION_CHOSEN = 1;
	public static final int FLAG_SEED_CHOSEN = 2;
	public static final int FLAG_POLLING_CHOSEN = 3;
	public static final int FLAG_DBL_PERMISSION_CHOSEN = 4;
	public static final int FLAG_BOUNCE_ET = 5;


	public java.util.Date getExpirationDate(){
		return getDate("expiration_date");
	}
	public void setExpirationDate(java.util.Date expirationDate){
		setDate("expiration_date",expirationDate);
	}
	public boolean isSeedListChosen(){
		return getFlag(FLAG_SEED_CHOSEN);
	}
	public void setSeedListChosen(boolean seedListChosen){
		setFlag(FLAG_SEED_CHOSEN,seedListChosen);
	}
	public boolean isTrackingChosen(){
		return getFlag(FLAG_TRACKING_CHOSEN);
	}
	public void setTrackingChosen(boolean trackingChosen){
		setFlag(FLAG_TRACKING_CHOSEN,trackingChosen);
	}
	public boolean isPollingChosen(){
		return getFlag(FLAG_POLLING_CHOSEN);
	}
	public void setPollingChosen(boolean pollingChosen){
		setFlag(FLAG_POLLING_CHOSEN,pollingChosen);
	}
	public boolean isDblPermissions(){
		return getFlag(FLAG_DBL_PERMISSION_CHOSEN);
	}
	public void setDblPermissions(boolean dblPermission){
		setFlag(FLAG_DBL_PERMISSION_CHOSEN,dblPermission);
	}
	public boolean isBounceCampaign()
	{
		return getFlag(FLAG_BOUNCE_ET);
	}
	public void setBounceCampaign(boolean isBounceCampaign)
	{
		setFlag(FLAG_BOUNCE_ET, isBounceCampaign);
	}
	public boolean isExpirationChosen() {
		return getFlag(FLAG_EXPIRATION_CHOSEN);
	}
	public void setExpirationChosen(boolean expirationChosen) {
		setFlag(FLAG_EXPIRATION_CHOSEN, expirationChosen);
	}	
//	End define boolean (flag) methods

	

	/**
	 *		Find the Conversation owning this campaign.
	 */
	public ConversationRow getConversation(){
		// The conversation is loaded lazily by ID and kept until setConversationID changes the ID.
		if (this.conversationRow == null)
				this.conversationRow = (ConversationRow)ConversationTable.getInstance().getRow(getConversationID());
		return this.conversationRow;
	}
	
	/**
	 * Also copies the conversation's company ID, so the campaign always belongs to the company of
	 * its conversation. A null argument throws.
	 */
	public void setConversation(ConversationRow cr) {
		this.conversationRow = cr;
		setConversationID(this.conversationRow.getID());
		setCompanyID(this.conversationRow.getCompanyID());
	}

	/**
	 *		Get the conversation_id value for this campaign
	 */
	public long getConversationID(){
		return getLong("conversation_id");
	}	
	public void setConversationID(long conversationID){
		setLong("conversation_id", conversationID);
		// Drop the cached conversation only when the ID differs, so setting the same ID keeps the
		// cached object.
		if(conversationRow !=null && conversationRow.getID()!=conversationID)
			this.conversationRow =null;
	}
	
	public TargetingQueryRow getTargetingQuery(){
		if (tqRow == null)
			tqRow = (TargetingQueryRow)TargetingQueryTable.getInstance().
					getRow(getTargetingQueryID());
		return tqRow;
	}
	public void setTargetingQuery(TargetingQueryRow tq){
		this.tqRow = tq;
		this.setTargetingQueryID(tqRow.getID());
	}
	public long getTargetingQueryID(){
		return getLong("targeting_query_id");
	}
	public void setTargetingQueryID(long targetingQueryID){
		setLong("targeting_query_id", targetingQueryID);
		if(tqRow !=null && tqRow.getID()!=targetingQueryID)
			this.tqRow=null;			
	}
	
	/**
	 * Creates a targeting query owned by this campaign and links it at once, replacing any earlier
	 * targeting query ID.
	 */
	public TargetingQueryRow createAudience(){
		TargetingQueryRow custRow = TargetingQueryTable.getInstance().createRow(this);
		this.setTargetingQuery(custRow);
		return custRow;
	}

	/**
	*	create interaction and initialize the interaction type;
	*		if the campaign has an expiration date,
	*		set it on the interaction
	*/
	public InteractionRow createInteraction(int type){
		InteractionRow draft = InteractionTable.getInstance().createRow(this);
		draft.setType(type);
		// The interaction inherits the expiration only when one is set; a null date leaves the
		// interaction's own default.
		if (this.getExpirationDate() != null){
			draft.setExpirationDate(this.getExpirationDate());
		}
		return draft;
    }

	public VArray getInteractions(int type){
		return InteractionTable.getInstance().getRowsByType(this, type);
	}

	//Every time when user want to call getCurrentInteractions to sync up tps and mnl trial, 
	//we should not use the data cached in this campaignRow object
	public DataRowArray getCurrentInteractions(TransactionManager transactionManager,int type){
		return InteractionTable.getInstance().getCurrentInteractions(transactionManager,this, type);
	}

	/**
	 *		Get the interaction for this curriculum interval; 
	 *		create one if the campaign does not have it yet.
	 */
	public InteractionRow getCurriculumInteraction(int intervalNumber){
		// Look up an existing interaction for this interval first, so repeated calls do not create
		// duplicates for the same interval number.
		InteractionRow i = InteractionTable.getInstance().getCurriculumInteraction(this,intervalNumber);
		if (i == null) {
			// Type 2 is the same type hasMains checks for. The new interaction takes this
			// campaign's user and interval number.
			i = this.createInteraction(2);
			i.setUser(this.getUser());
			i.setCurriculumMessageNumber(intervalNumber);
		}
		return i;
	}

	/**
	 *		retrieve the segmentModel row given a segmentModelID value.
	 *		If the targeting query uses a segment model, a non-zero
	 *		segmentModelID value is in the database.
	 */	
	public SegmentModelRow getSegmentModel(){
		// Only IDs greater than zero are looked up, so an unset model returns null and triggers no
		// table read.
		if (segmentModelRow == null && getSegmentModelID() > 0) {
			segmentModelRow = (SegmentModelRow)SegmentModelTable.getInstance().getRow(getSegmentModelID());
		}			
		return segmentModelRow;
	}
	public void setSegmentModel(SegmentModelRow smr){
		this.segmentModelRow = smr;
		this.setSegmentModelID(segmentModelRow.getID());
	}
	public long getSegmentModelID(){
		return getLong("segment_model_id");
	}
	public void setSegmentModelID(long segmentModelID){
		setLong("segment_model_id", segmentModelID);
		if(segmentModelRow !=null && segmentModelRow.getID()!=segmentModelID)
			this.segmentModelRow =null;
	}	
	
	/**
	 *		Insert a segment model for this campaign
	 */
	public SegmentModelRow createSegmentModel(){
		SegmentModelRow sm = 
				(SegmentModelRow)SegmentModelTable.getInstance().createRow(this.getUser());
		setSegmentModel(sm);
		return sm;
	}

	/**
	 *	Set ReadOnly for Clone function in UI, overwrite the method in DataRow
	 */
	public void setReadOnly(){
		// Read-only only once the current time is after the expiration date; a campaign with no
		// expiration date stays editable.
		if (getExpirationDate() != null) {
			Date today = new Date();
			this.setReadOnly(today.after(getExpirationDate()));
		} else {
			this.setReadOnly(false);
		}
	}
	
	/**
	 *	Get all attributes for this audience
	 *	@return a varray of attributes
	 */
	public VArray getAttributes() {
		// One attribute per demo group row, in the order the table returns them; empty when no
		// groups exist.
		VArray groups = CampaignDemoGroupTable.getInstance().getRows(this);
		VArray attributes = new VArray(groups.size());
		for (int i = 0; i < groups.size(); i++) {
			attributes.addElement(((CampaignDemoGroupRow)groups.elementAt(i)).getAttribute());
		}
		return attributes;
	}
	
	/**
	 *	Clear all attribute associations for this campaign Audience
	 */
	public void clearAttributes() {
		CampaignDemoGroupTable.getInstance().deleteRows(this);
	}
	
	/**
	 *	Add attribute to demographics for clicks
	 */
	public CampaignDemoGroupRow addDemoGroup(AttributeRow attr) {
		CampaignDemoGroupRow cdgr = (CampaignDemoGroupRow)CampaignDemoGroupTable.getInstance().createRow(this);
		cdgr.setAttribute(attr);
		return cdgr;
	}
	
	/**
	 *		Insert a new message associated with this campaign. Used in parsing builder.
	 */
	public MessageRow createMessage() {
		return MessageTable.getInstance().createRow(this);
	}	
	
	/**
	 *		Event objects
	 */
	public long getEventID() {
		return getLong("event_id");
	}
	public void setEventID(long eventID) {
		setLong("event_id", eventID);
		if (eventRow != null && eventRow.getID() != eventID)
			eventRow = null;
	}

	public void setSingleCustomer(boolean newValue) {
		// getEvent must return a row here, or this throws. Segment model ID 1 marks a
		// single-customer event and 0 clears it.
		getEvent().setSingleCustomer(newValue);
		if(newValue)
			setSegmentModelID(SegmentModelRow.NONE);
		else
			setSegmentModelID(0);
	}	
	public boolean isEventBased() {
		switch (getType()) {
		case EVENT_CAMPAIGN:
		case SUBSCRIBE_CAMPAIGN:
		case UNSUBSCRIBE_CAMPAIGN:
			return true;
		default:
			return false;
		}
	}

	public EventRow getEvent() {
		if (eventRow == null) {
			eventRow = (EventRow)EventTable.getInstance().getRow(this.getEventID());
		}
		return eventRow;
	}
	public void setEvent(EventRow event) {
		eventRow = event;
		setEventID(eventRow.getID());
	}

	public EventRow createEvent() {
		EventRow event = EventTable.getInstance().createRow(this);
		setEvent(event);
		return event;
	}

	/**
	 *	Determine if all settings have been made to enable a load operation.
	 *	@return true if name, objective, type, tracking, expiration and, unless
	 *	the campaign targets a single customer, TQ, segment model and seed list have been set.
	 */
	public boolean isDefined() {
        boolean singleCustomer = false;
		// A campaign is loadable only when name, objective, non-zero type, tracking and expiration
		// are all set. An event campaign also needs an event ID. Subscribe and unsubscribe
		// campaigns count as single-customer, and single-customer campaigns skip the query,
		// segment model and seed list checks.
		if (getName() != null
			&& getObjective() != null
			&& getType() != 0
            && isTrackingChosen()
            && isExpirationChosen())
		{
			switch (getType()) {
				case EVENT_CAMPAIGN:
					if (this.getEventID() == 0) {
						return false;
					} else {
						EventRow er = this.getEvent();
                        // getEvent is assumed to return a row for a non-zero event ID; a missing
                        // event row throws here.
                        if (er.isSingleCustomer())
					        singleCustomer = true; 
					}
					break;
				case SUBSCRIBE_CAMPAIGN:
				case UNSUBSCRIBE_CAMPAIGN: // log-in-event unsubscribe 
					singleCustomer = true;
					break;				
			}
            if (!singleCustomer) {	
           		if ((getTargetingQueryID() == 0)||
               		(getSegmentModelID() == 0) ||
                	(!isSeedListChosen())) {
        			return false;
           		}				
            }
        }else
            return false;
            
        return true;
	}
    
    public boolean isAudienceDefined() {
        // The parser is always closed in finally, even when parsing throws.
        TQParser tqParser = new TQParser(getConversationID(),this.getID());
        try {
            if (!tqParser.parseableSQL())
                return false;
        } finally {
            tqParser.close();
        }      
        
        return true;
    }   
    
	/*
	 * Method added to test consistency of event values for stored events and remembered targeting query field value.
	 */
	public boolean hasEventParametersForwarded() {
		if (this.isEventBased()) {
			EventRow event = this.getEvent();
			// Only event-based types are checked, and a missing event row counts as no forwarded
			// parameters.
			return (event != null) ? event.hasParametersForwarded() : false;
		} else {
			return false;
		}
	}
	
	//Try to get audience based on a campaign
	public AudienceRow getAudience() {
		// Targeting query IDs below 5 do not identify a campaign audience, so this returns null.
		// The conversation lookup on that branch is discarded.
		AudienceRow audience = null;
		//AUDIENCE_ID starts from 5
		if (this.getTargetingQueryID() >= TargetingQueryRow.MIN_NORMAL_ID )
			audience = AudienceTable.getInstance().getRow(this);
		else
			AudienceTable.getInstance().getRow(this.getConversation());
		return audience;
	}
	
	public boolean hasMains() {
		return InteractionTable.getInstance().hasCampaignRowsByType(this, Interaction.MAIN_MESSAGE);
	}	

	/* Returns true if unexpired instances exist
	  * @return boolean 
	  */
	 public boolean hasUnExpiredInstances() {
	 	// Stops at the first interaction with a positive unexpired count; an empty campaign
	 	// returns false.
	 	VArray vir = InteractionTable.getInstance().getRows(this);
	 	InteractionRow ir = null;
	    long value =0;
	    for (int i = 0; i < vir.size(); i ++ ) {
			ir =  (InteractionRow) vir.elementAt(i);
			value = InstanceQueueTable.getInstance().getUnExpiredCount(ir);
			if ( value > 0 ) {
				return true;
			}
		} 	 	
	 	return false;
	 }

	/**
	 * Implementation for interface DepartmentAware
	 */
	public long getDepartmentID() {
		return getLong("department_id");
	}
	public void setDepartmentID(long newDeptID){
		setLong("department_id", newDeptID);
		// refresh memory caching of department associated with this row		
		if(this.departmentRow != null && newDeptID != this.departmentRow.getID() ) {
			this.departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(newDeptID);
		}
	}		
	public DepartmentRow getDepartment() {
		if(this.departmentRow == null)
			departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(getDepartmentID());
		return departmentRow;		
	}

	public void setDepartment(DepartmentRow aDepartmentRow) {
		// A null department is ignored and leaves the current ID and cache unchanged.
		if (aDepartmentRow != null) {
			this.departmentRow = aDepartmentRow;
			this.setLong("department_id", departmentRow.getID());
		}
	}
	//End Department Aware interface
	
	/**MailFarm
	 */
	public void setMailFarmID(long mailfarmID){
		setLong("mailfarm_id", mailfarmID);
		// refresh memory caching of mailfarm associated with this row		
		if(this.mailfarmRow != null
			&& mailfarmID != this.mailfarmRow.getID() ) 
			mailfarmRow = (MailFarmRow)MailFarmTable.getInstance().getRow(mailfarmID);	
	}	
	public long getMailFarmID(){
		return getLong("mailfarm_id");
	}
	public MailFarmRow getMailFarm(){
		if(mailfarmRow == null) {
			mailfarmRow = (MailFarmRow)MailFarmTable.getInstance().getRow(this.getMailFarmID());
		}
		return mailfarmRow;		
	}
		
	/**Language ID
	 */
	public void setLanguageID(long newID){
		setLong("language_id", newID);
	}	
	public long getLanguageID(){
		return getLong("language_id");
	}
	/**Check if there are mains running
	 */
	public boolean hasAutomatedMains() {
		return InteractionTable.getInstance().hasAutomatedMains(this);
	}
	/**Check if there are trials in the campaign
	 */	
	public boolean hasTrials() {
		// Type 1 marks trials, as type 2 marks mains in hasMains.
		return InteractionTable.getInstance().hasCampaignRowsByType(this, Interaction.TRIAL_MESSAGE);
	}

	// Copying a campaign should check whether it shares an audience.
	// There can only be one trial in the same segment.
	public boolean hasTrialsInSameSegment (long segmentID){
		return InteractionTable.getInstance().hasTrialsInSameSegment(this, segmentID);
	}

	public static final int NORMAL_PRIORITY = 1;
	public static final int HIGH_PRIORITY = 2;
	public static final String NORMAL_PRIORITY_NAME = "Normal";
	public static final String HIGH_PRIORITY_NAME = "High";
	
	public int getPriority(){
		return getInt("priority_code");
	}

	public void setPriority(int priority){
		setInt("priority_code", priority);
	}

	public String getQuietLevel() {
		return this.getString("quiet_level");
	}

	public void setQuietLevel(String quietLevel) {
		this.setString("quiet_level", quietLevel);
	}

	public long getAssociatedBounceInteraction() {
		return this.getLong("bounce_interaction_id");
	}

	public void setAssociatedBounceInteraction(long id) {
		this.setLong("bounce_interaction_id", id);
	}
}
