/*
 * Queries and writes CAMPAIGN_MASTER rows through one shared instance. Most lookups build a
 * DataSelect with a where clause, bind values in placeholder order, and pass it to the inherited
 * getRow, getRows, exists or getCount. copyCampaignRow duplicates a campaign together with its
 * interactions, attribute and group links, calculated audiences, event and quiet periods, using
 * one TransactionManager for every write. createBounceEtCRCampaignRow builds a complete event
 * campaign from scratch: event, event parameters, interaction, message, message parameter and
 * body. getCampaignsForView runs hand-written SQL that also reports the latest update time across
 * each campaign's interactions and messages.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Interaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * Wrapper class around the CAMPAIGN_MASTER table.
 *
 */
public class CampaignTable extends CompanyDataTable {

	/**
	 * Created eagerly when the class loads; getCampaignsForView also reads its column metadata
	 * directly.
	 */
	private static CampaignTable table = new CampaignTable();

	public static CampaignTable getInstance() {
		return table;
	}

	/**
	 * Private, so getInstance is the only way to obtain the table, and it is bound to
	 * CAMPAIGN_MASTER.
	 */
	private CampaignTable() {
		super("CAMPAIGN_MASTER");
	}

	/**
	 * Placeholders are bound in order, so the conversation id fills the first one and the type
	 * code the second. The result is cast to CampaignRow, so this assumes the inherited getRow
	 * builds rows of that class.
	 */
	public CampaignRow getRowByType(ConversationRow conversation, int campaignType) {
		String where = "CONVERSATION_ID = ?  and CAMPAIGN_TYPE_CODE"
				+ " = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(conversation.getID());
		ds.addParam(campaignType);
		return (CampaignRow) getRow(ds);
	}

	/**
	 * Same lookup as the overload above, except that the select runs on the caller's
	 * TransactionManager.
	 */
	public CampaignRow getRowByType(TransactionManager tm, ConversationRow conversation, int campaignType) {
		String where = "CONVERSATION_ID = ?  and CAMPAIGN_TYPE_CODE"
				+ " = ?";
		DataSelect ds = new DataSelect(where);
		ds.setTransactionManager(tm);
		ds.addParam(conversation.getID());
		ds.addParam(campaignType);
		return (CampaignRow) getRow(ds);
	}
	
	/**
	 * Only the user's company is used; any department limits the user has are not applied here.
	 */
	public DataRowArray getRowsByTypeAndUser(int campaignType, UserRow userRow) {
		String where = "CAMPAIGN_TYPE_CODE = ? and COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(campaignType);
		ds.addParam(userRow.getCompanyID());
		return getRows(ds);
	}

	/**
	 * Results come back sorted by NAME.
	 */
	public VArray getRows(ConversationRow conversation) 
	{
		DataSelect ds = new DataSelect("CONVERSATION_ID = ?");
		ds.setOrder("NAME");
		ds.addParam(conversation.getID());
		return this.getRows(ds);
	}

	/**
	 * The event-queue overload and the EventRow overload produce the same EVENT_ID query; only the
	 * source of the id differs.
	 */
	public VArray getRows(EventQueueRow eventQueueRow) {
		DataSelect ds = new DataSelect("EVENT_ID = ?");
		ds.addParam(eventQueueRow.getEventID());
		return this.getRows(ds);
	}
	
	public VArray getRows(EventRow eventRow) {
		DataSelect ds = new DataSelect("EVENT_ID = ?");
		ds.addParam(eventRow.getID());
		return this.getRows(ds);
	}
	/**
	 * Returns the rows whose trial-busy flag is stored as the string "Y".
	 */
	public VArray getTrialBusyRows() {
		DataSelect ds = new DataSelect("TRIAL_BUSY_IND = ?");
		ds.addParam("Y");
		return getRows(ds);
	}



	/**
	 * The correlated subquery refers to CM.CAMPAIGN_ID, so the alias set below must match it. Only
	 * expired campaigns that still have entries in CUSTOMER_QUEUE are returned, earliest
	 * expiration first.
	 */
	public VArray getExpiredRows() {
		String where = "EXPIRATION_DATE <= ? and exists (select 'x' from CUSTOMER_QUEUE where CAMPAIGN_ID = CM.CAMPAIGN_ID)";
		DataSelect ds = new DataSelect(where);
		ds.setAlias("CM");
		ds.addParam(CRMTime.getCurrentDate());
		ds.setOrder("EXPIRATION_DATE");
		return this.getRows(ds);
	}

	public VArray getNonExpiringRows() {
		// A NULL EXPIRATION_DATE would make the comparison NULL and drop the row. NVL replaces it
		// with SYSDATE moved forward through addTime, so campaigns without an expiration date are
		// compared against a future database time. Only the event, subscribe and unsubscribe types
		// are kept.
		String where = Database.getSQLFunction().getNVL("EXPIRATION_DATE", Database.getSQLFunction().addTime(Database.SYSDATE, 1)) + " > ? " + "and CAMPAIGN_TYPE_CODE in (" + CampaignRow.EVENT_CAMPAIGN + "," + CampaignRow.SUBSCRIBE_CAMPAIGN + "," + CampaignRow.UNSUBSCRIBE_CAMPAIGN + ")" ;
 		DataSelect ds = new DataSelect(where);
		ds.addParam(CRMTime.getCurrentDate());
		return this.getRows(ds);
	}

	/**
	 * Matches CAMPAIGN_ID against the argument, so at most one row is expected.
	 */
	public CampaignRow getRowByID_TE(long conversation_id) {
		String where = "CAMPAIGN_ID = ? ";
		DataSelect ds = new DataSelect(where);
		ds.addParam(conversation_id);
		return (CampaignRow) getRow(ds);
	}

	public CampaignRow getRowByNameConversationID_TE(String campaign_name,
			long conversation_id) {
		String where = "NAME = ? and CONVERSATION_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(campaign_name);
		ds.addParam(conversation_id);
		return (CampaignRow) getRow(ds);
	}

	/**
	 * Uses exists rather than a count, so the check can stop at the first matching campaign.
	 */
	public boolean isSegmentModelUsed(SegmentModelRow seg_model) {

		DataSelect ds = new DataSelect("SEGMENT_MODEL_ID = ?");
		ds.addParam(seg_model.getID());
		return exists(ds);
	}

	public boolean isAudienceModelUsed(TargetingQueryRow aud_model) {

		DataSelect ds = new DataSelect("TARGETING_QUERY_ID = ?");
		ds.addParam(aud_model.getID());
		return exists(ds);
	}
	
	/**
	 * Turns the soft-delete filter off, so deleted campaigns of the company are returned too.
	 */
	public VArray getNameRows(long companyId) {
		DataSelect ds = new DataSelect(" COMPANY_ID = ? ");
		ds.addParam(companyId);
		ds.setExcludeDeletedRows(false);
		return getRows(ds);
	}
	
	/**
	 * Get rows by Name - only non softdeleted rows
	 */
	public VArray getRowsByName_TE(String name) {
		// Passes true, so soft-deleted rows are left out.
		return getRowsByName_TE(name, true);
    }

	/**
	 * Get rows by Name - soft-deleted rows are included unless excluded by the flag
	 */
	public VArray getRowsByName_TE(String name,
			boolean excludeSoftDeletedRows) {
		String where = "NAME  = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(name);
		ds.setExcludeDeletedRows(excludeSoftDeletedRows);
		return getRows(ds);
	}
	
	/**
	 * check if its has relationship with non expire campaign
	 */
	public boolean isExistNonExpireCampByTQid(long tqId) {
		// Uses the same NVL trick as getNonExpiringRows, so a campaign with no expiration date
		// counts as non-expired and makes this return true.
		String where = Database.getSQLFunction().getNVL("EXPIRATION_DATE", Database.getSQLFunction().addTime(Database.SYSDATE, 1)) + " > ? " + "and TARGETING_QUERY_ID = ? " ;
 		DataSelect ds = new DataSelect(where);
		ds.addParam(CRMTime.getCurrentDate());
		ds.addParam(tqId);
		return exists(ds);
	}
	
	/**
	 * check if its has relationship with non expire campaign
	 */
	public boolean isExistNonExpireCampBySMid(long segmentModelId) {
		String where = Database.getSQLFunction().getNVL("EXPIRATION_DATE", Database.getSQLFunction().addTime(Database.SYSDATE, 1)) + " > ? " + "and SEGMENT_MODEL_ID = ? " ;
 		DataSelect ds = new DataSelect(where);
		ds.addParam(CRMTime.getCurrentDate());
		ds.addParam(segmentModelId);
		return exists(ds);
	}

	/**
	 * Check if a Department is used by any Campaign.
	 */
	public boolean isDepartmentUsed(DepartmentRow department) {
		// Counts all matching rows, whereas the model checks above use exists; either way the
		// result is just whether the count is above zero.
		DataSelect ds = new DataSelect("DEPARTMENT_ID = ?");
		ds.addParam(department.getID());
		long noOfUsers = getCount(ds);
		return noOfUsers > 0;
	}

	/**
	 * Gets all campaigns of the user's company under the department
	 */
	public DataRowArray getRowsByDepartment(DepartmentRow department, UserRow user) {
		DataSelect ds = new DataSelect();
		// Rows whose primary key is below getMinNormalId are excluded by the first condition. The
		// parameters are bound in that same order: minimum id, company, department.
		ds.setWhere(getNormalPKColumnName() + " >= ? and COMPANY_ID = ? and DEPARTMENT_ID = ?");
		ds.addParam(getMinNormalId());
		ds.addParam(user.getCompanyID());
		ds.addParam(department.getID());
		return getRows(ds);
	}
	
	/**
	 * Gets all bounce campaigns of the user's company, limited to the user's departments
	 */
	public DataRowArray getBounceCampaigns(UserRow user) {
		DataSelect ds = new DataSelect();
		// The opening parenthesis groups the id, company, type and optional department tests.
		String where = "(" + getNormalPKColumnName() + " >= ? and COMPANY_ID = ? and CAMPAIGN_TYPE_CODE = ?"; 
		if (!user.hasAccessToAllDepartments()) {
			where = where + " and DEPARTMENT_ID IN (" + DepartmentUsersTable.getDepartmentFilter(user) + ")";
		}
		where = where + ") or CAMPAIGN_TYPE_CODE is null" ;
		ds.setWhere(where);
		ds.addParam(getMinNormalId());
		ds.addParam(user.getCompanyID());
		// The department filter is written directly into the SQL text rather than bound, so only
		// three parameters are bound here.
		ds.addParam(CampaignRow.EVENT_CAMPAIGN);
		return getRows(ds);
	}
	
    /**
     * Gets all bounce campaigns with status code 1,
     * within the user's departments
     */
    public DataRowArray getETCreatingCampaigns(UserRow user) {
        DataSelect ds = new DataSelect();
        // Like getBounceCampaigns, but with a fourth bound status value; the trailing NULL-type
        // test likewise bypasses every other condition.
        String where = "(" + getNormalPKColumnName() 
                        + " >= ? and COMPANY_ID = ? and CAMPAIGN_TYPE_CODE = ? and STATUS_CODE = ? ";
        if (!user.hasAccessToAllDepartments()) {
            where = where + " and DEPARTMENT_ID IN (" + DepartmentUsersTable.getDepartmentFilter(user) + ")";
        }
        where = where + ") or CAMPAIGN_TYPE_CODE is null";
        ds.setWhere(where);
        ds.addParam(getMinNormalId());
        ds.addParam(user.getCompanyID());
        ds.addParam(CampaignRow.EVENT_CAMPAIGN);
        ds.addParam(CampaignRow.STATUS_CREATING);
        return getRows(ds);
    }
    
    
	/**
	 * Finds a company's campaigns whose DEPARTMENT_ID is NULL.
	 */
	public DataRowArray getRowsWithoutDepartment(CompanyRow company) {
		DataSelect ds = new DataSelect();
		ds.setWhere(" COMPANY_ID = ? and DEPARTMENT_ID is null");
		ds.addParam(company.getID());
		return getRows(ds);
	}
	
	public boolean isMailFarmUsed(MailFarmRow mailfarm) {
		DataSelect ds = new DataSelect("MAILFARM_ID = ?");
		ds.addParam(mailfarm.getID());
		long count = getCount(ds);
		return count > 0;
	}
	
	/**
	 * Finds a company's campaigns whose MAILFARM_ID is NULL.
	 */
	public DataRowArray getRowsWithoutMailFarm(CompanyRow company) {
		DataSelect ds = new DataSelect();
		ds.setWhere(" COMPANY_ID = ? AND MAILFARM_ID is null ");
		ds.addParam(company.getID());
		return getRows(ds);
	}
	
	public boolean isLanguageUsed(LanguageRow language) {
		DataSelect ds = new DataSelect("LANGUAGE_ID = ?");
		ds.addParam(language.getID());
		long count = getCount(ds);
		return count > 0;
	}
	
	/**
	 * Finds a company's campaigns whose LANGUAGE_ID is NULL.
	 */
	public DataRowArray getRowsWithoutLanguage(CompanyRow company) {
		DataSelect ds = new DataSelect();
		ds.setWhere(" COMPANY_ID = ? AND LANGUAGE_ID is null ");
		ds.addParam(company.getID());
		return getRows(ds);
	}
	
	/**
	 * Every write goes through tm. The copy is saved before its children are copied, so child rows
	 * are created against a stored campaign.
	 */
	public CampaignRow copyCampaignRow(CampaignRow originalRow,
			TransactionManager tm) {
		CampaignRow newRow = (CampaignRow) originalRow.copy();
		// Subscribe and unsubscribe copies are detached from their conversation. Because of that,
		// the getConversationID() > 0 test further down then skips copyAudienceCount for them.
		if (newRow.getType() == CampaignRow.SUBSCRIBE_CAMPAIGN
				|| newRow.getType() == CampaignRow.UNSUBSCRIBE_CAMPAIGN)
			newRow.setConversationID(0);
		// The id is read from the copy before update and put into the name. For example, an
		// original named "Promo" whose copy holds id 42 becomes "Copy of Promo(ID=42)".
		long id = newRow.getID();
		newRow.setName("Copy of " + originalRow.getName() + "(ID="+id+")");
		// The copy always restarts in the creating status with no expiration date, whatever the
		// original's state was.
		newRow.setStatus(CampaignRow.STATUS_CREATING);
		newRow.setExpirationDate(null);
		newRow.setDepartmentID(originalRow.getDepartmentID());
		newRow.update(tm);
		// Interactions are copied one type at a time. Only these four types are carried over.
		copyInteractions(newRow, originalRow, tm,
				Interaction.MAIN_MESSAGE);
		copyInteractions(newRow, originalRow, tm,
				Interaction.TRIAL_MESSAGE);
		copyInteractions(newRow, originalRow, tm,
				Interaction.FOLLOWUP_MESSAGE);
		copyInteractions(newRow, originalRow, tm,
				Interaction.AUTOMATED_MAIN_MESSAGE);
		copyGroupsAndAttributes(newRow, originalRow, tm);
		if (newRow.getConversationID() > 0)
			copyAudienceCount(newRow, originalRow, tm);
		// Only event campaigns get their own copy of the event. copyEvents then updates newRow a
		// second time to store the new event id.
		if (newRow.getType() == CampaignRow.EVENT_CAMPAIGN)
			copyEvents(newRow, originalRow, tm);
		copyQuietPeriods(newRow, originalRow, tm);

		return newRow;
	}

	/**
	 * Each quiet period is copied and repointed at the new campaign id before it is saved.
	 */
	private void copyQuietPeriods(CampaignRow newRow, CampaignRow originalRow,
			TransactionManager tm) {
		VArray quietPeriodRows = QuietPeriodTable.getInstance().getQuietPeriodRowsForCampaign(originalRow);
		for (int i = 0; i < quietPeriodRows.size(); i ++) {
			QuietPeriodRow origPeriod = (QuietPeriodRow) quietPeriodRows.elementAt(i);
			QuietPeriodRow copyPeriod = (QuietPeriodRow) origPeriod.copy();
			copyPeriod.setCampaignID(newRow.getID());
			copyPeriod.update(tm);
		}
	}

	/**
	 * Copies the original campaign's interactions of the given type
	 * to the new campaign.
	 */
	private void copyInteractions(CampaignRow newCampRow,
			CampaignRow oriCampRow, TransactionManager tm, int type) {
		// The true flag passed to copyInteraction is forwarded unchanged for every interaction of
		// this type.
		VArray rows = oriCampRow.getInteractions(type);
		InteractionTable interTable = InteractionTable.getInstance();
		for (int i = 0; i < rows.size(); i++) {
			InteractionRow inter = (InteractionRow) rows.elementAt(i);
			interTable.copyInteraction(inter, newCampRow, true, tm);
		}
	}

	/**
	 * Copies two kinds of links. Attributes become new CampaignDemoGroup rows created for the new
	 * campaign, and group details are recreated with the same group id.
	 */
	private void copyGroupsAndAttributes(CampaignRow newCampRow,
			CampaignRow oriCampRow, TransactionManager tm) {
		VArray rows = oriCampRow.getAttributes();
		for (int i = 0; i < rows.size(); i++)
		{
			AttributeRow attributeRow = (AttributeRow) rows.elementAt(i);
			CampaignDemoGroupRow newDemoGroupRow = (CampaignDemoGroupRow) CampaignDemoGroupTable
				.getInstance().createRow(newCampRow);

			newDemoGroupRow.setAttribute(attributeRow);
			newDemoGroupRow.update(tm);
			
		}

		rows = CampaignGroupDetailTable.getInstance().getRows(oriCampRow);
		for (int i = 0; i < rows.size(); i++) {
			CampaignGroupDetailRow oldCampGroupRow = (CampaignGroupDetailRow) rows.elementAt(i);
			CampaignGroupDetailRow newCampGroupRow = (CampaignGroupDetailRow) CampaignGroupDetailTable.getInstance().createRow(newCampRow);
			newCampGroupRow.setGroupId(oldCampGroupRow.getGroupId());
			newCampGroupRow.update(tm);
		}

	}

	/**
	 * Only audience rows in the CALCULATED status are copied; others are skipped, so the copy may
	 * carry fewer audience rows than the original.
	 */
	private void copyAudienceCount(CampaignRow newCampRow,
			CampaignRow oriCampRow, TransactionManager tm) {
		VArray audRows = AudienceTable.getInstance().getRows(oriCampRow);
		for (int i = 0; i < audRows.size(); i++) {
			AudienceRow audRow = (AudienceRow) audRows.elementAt(i);
			if (audRow.getStatus() == AudienceRow.CALCULATED) {
				AudienceRow newRow = (AudienceRow) audRow.copy();
				newRow.setCampaignID(newCampRow.getID());
				newRow.update(tm);
			}
		}
	}

	private void copyEvents(CampaignRow newCampRow, CampaignRow oriCampRow, TransactionManager tm) {
		EventRow eventRow = oriCampRow.getEvent();
		// With no event on the original, nothing happens and the campaign keeps whatever event id
		// the row copy carried.
		if (eventRow != null) {
			//create new event
			EventRow newEventRow = (EventRow)eventRow.copy();
			long newId = newEventRow.getID();
			newEventRow.setName("Copy of " + eventRow.getName() + "(ID=" +newId+")");
			// The copied event is unlocked so it can be edited, and, as for campaigns, its name
			// embeds the id the copy holds before update.
			newEventRow.setLocked(false);
			newEventRow.update(tm);

			//update new campaign row
			newCampRow.setEventID(newId);
			// The campaign is saved again so its stored row points at the new event instead of the
			// original one.
			newCampRow.update(tm);
			
			// copy event parameters 
			VArray paramRows = eventRow.getParameters();
			// Each parameter is moved to the new event id, so the original event's parameters stay
			// untouched.
			for (int i = 0; i < paramRows.size(); i++) {
				EventDetailRow eventDetailRow = (EventDetailRow) paramRows.elementAt(i);
				EventDetailRow newEventDetailRow = (EventDetailRow) eventDetailRow.copy();
				newEventDetailRow.setEventID(newId);
				newEventDetailRow.update(tm);
			}
		}
	}

    public CampaignRow getRowForInteraction(long interaction_id) {
        // The interaction id is concatenated into the SQL text rather than bound. The subquery
        // must yield at most one CAMPAIGN_ID for the equality to work.
        String where = "CAMPAIGN_ID= \n(select CAMPAIGN_ID from INTERACTION_MASTER \n"
                + "    where INTERACTION_ID=" + interaction_id + ")";
        DataSelect ds = new DataSelect(where);
        return (CampaignRow) getRow(ds);    
    }
    
    /**
     * This method will create a new event triggered campaign.
     * @param originalCampaignRow - The event campaign row of which the bounce campaign row is created 
     * @param originalInteractionRow -  The event campaign interaction row of which the bounce campaign interaction row is created 
     * @param contentUrl  - The message content url
     * @param tm - Transaction
     * @return - CampaignRow
     */
    public CampaignRow createBounceEtCRCampaignRow(CampaignRow originalCampaignRow, InteractionRow originalInteractionRow, 
    		String contentUrl, TransactionManager tm){
        String conversationName = "Challenge Conversation";
        String eventName = "Event for Challenge/Response Reply Campaign";
        String campaignName = "Campaign for Challenge/Response Reply Handler";
        String interactionName = "Interaction for Challenge/Response Reply Campaign";
        String messageName = "Message for Challenge/Response Reply Campaign";
        String subjectEventParamName =  "Subject";
        String fromEventParamName = "FromEmailAddress";
        String contentEventParamName = "Content";
        String messageSubject = "<%[evnt:Subject]%>";

		// challenge conversation create/get
		ConversationRow conversationRow = (ConversationRow)ConversationTable.getInstance().getRowByName(conversationName, originalCampaignRow.getCompanyID());
		if (conversationRow == null) {
			conversationRow = (ConversationRow)ConversationTable.getInstance().createRow();
			conversationRow.setName(conversationName);
	        conversationRow.setDepartmentID(originalCampaignRow.getDepartmentID());
	        conversationRow.setCompanyID(CompanyRow.DEFAULT_COMPANY);
	        conversationRow.setUser(originalCampaignRow.getInsertUser());
	        conversationRow.setProcess(originalCampaignRow.getInsertProcess());
	        conversationRow.update(tm);			
		}

		//event table
		EventRow eventRow = (EventRow) EventTable.getInstance().createRow();
		eventRow.setSingleCustomer(true);
		eventRow.setExternalXml(false);
        eventRow.setName(eventName);
		eventRow.setLocked(true);
        eventRow.setUser(originalCampaignRow.getInsertUser());
        eventRow.setProcess(originalCampaignRow.getInsertProcess());
        eventRow.setCompanyID(CompanyRow.DEFAULT_COMPANY);
		eventRow.update(tm);

		//campaign table
        CampaignRow newCampaignRow = (CampaignRow) CampaignTable.getInstance().createRow();
        newCampaignRow.setType(CampaignRow.EVENT_CAMPAIGN); 
        newCampaignRow.setName(campaignName);        
        newCampaignRow.setStatus(CampaignRow.STATUS_ACTIVE); 
        newCampaignRow.setExpirationDate(null);        
        newCampaignRow.setDepartmentID(originalCampaignRow.getDepartmentID());
        newCampaignRow.setConversationID(conversationRow.getID());
        newCampaignRow.setUser(originalCampaignRow.getInsertUser());
        newCampaignRow.setProcess(originalCampaignRow.getInsertProcess());
        // Both the event object and its id are set; the parameter rows below read the id back
        // through getEventID.
        newCampaignRow.setEvent(eventRow);
        newCampaignRow.setEventID(eventRow.getID());
        // Targets the ALL_SUBSCRIBERS query with no segment model, and belongs to DEFAULT_COMPANY
        // rather than the original campaign's company.
        newCampaignRow.setTargetingQueryID(TargetingQueryRow.ALL_SUBSCRIBERS);
        newCampaignRow.setSegmentModelID(SegmentModelRow.NONE);
        newCampaignRow.setCompanyID(CompanyRow.DEFAULT_COMPANY);
        newCampaignRow.update(tm);

        //Event Details table for subject
       	EventDetailRow subjectEventDetailRow = EventDetailTable.getInstance().createRow(eventRow);
        subjectEventDetailRow.setName(subjectEventParamName);
        subjectEventDetailRow.setEventID(newCampaignRow.getEventID());
        subjectEventDetailRow.setDataType(Types.VARCHAR); 
        subjectEventDetailRow.setUser(originalCampaignRow.getInsertUser());
        subjectEventDetailRow.setProcess(originalCampaignRow.getInsertProcess());
        subjectEventDetailRow.update(tm);
        
       	//Event Details table for sender
       	EventDetailRow senderEventDetailRow = EventDetailTable.getInstance().createRow(eventRow);
        senderEventDetailRow.setName(fromEventParamName);
        senderEventDetailRow.setEventID(newCampaignRow.getEventID());
        senderEventDetailRow.setDataType(Types.VARCHAR); 
        senderEventDetailRow.setUser(originalCampaignRow.getInsertUser());
        senderEventDetailRow.setProcess(originalCampaignRow.getInsertProcess());
        senderEventDetailRow.update(tm);
        
       	//Event Details table for content
       	EventDetailRow contentEventDetailRow = EventDetailTable.getInstance().createRow(eventRow);
        contentEventDetailRow.setName(contentEventParamName);
        contentEventDetailRow.setEventID(newCampaignRow.getEventID());
        contentEventDetailRow.setDataType(Types.VARCHAR); 
        contentEventDetailRow.setUser(originalCampaignRow.getInsertUser());
        contentEventDetailRow.setProcess(originalCampaignRow.getInsertProcess());
        contentEventDetailRow.update(tm);
        
        //Interaction table
        InteractionRow newInteractionRow = InteractionTable.getInstance().createRow(newCampaignRow);
        newInteractionRow.setCampaignID(newCampaignRow.getID());
        newInteractionRow.setName(interactionName);
        newInteractionRow.setType(Interaction.MAIN_MESSAGE);      
        newInteractionRow.setNextDueDate(null);
        newInteractionRow.setEffectiveDate(new Date());
        newInteractionRow.setExpirationDate(null);
        Periodicity periodicity = new Periodicity(Periodicity.REPEAT_DAYS);
        periodicity.setDays(7);
        newInteractionRow.setPeriodicity(periodicity);
        newInteractionRow.setScheduleChosed(true);
        newInteractionRow.setStatus(Interaction.READY_FOR_LAUNCH);
        newInteractionRow.setUser(originalCampaignRow.getInsertUser());
        newInteractionRow.setProcess(originalCampaignRow.getInsertProcess());
        // Deployment and mail farm are inherited from the original interaction. The bounce
        // event-triggered campaign id and the send handler are set to 0.
        newInteractionRow.setActiveDeployment(originalInteractionRow.getActiveDeployment());
        newInteractionRow.setBounceEtCampaignID(0);
        newInteractionRow.setSendHandlerId(0);
        newInteractionRow.setMailFarmID(originalInteractionRow.getMailFarmID());
        newInteractionRow.setUrlsValidted(true);
        newInteractionRow.update(tm);
        
        //Message table
        MessageRow newMessageRow = MessageTable.getInstance().createRow(newInteractionRow);      
        newMessageRow.setName(messageName);
        newMessageRow.setStatus(1);
        newMessageRow.setDynamic(true);
        newMessageRow.setXslContent(false);
        newMessageRow.setSubject(messageSubject);
        newMessageRow.setSenderID(originalInteractionRow.getMessage().getSenderID());
        newMessageRow.setCampaign(newCampaignRow);
        newMessageRow.setUser(originalCampaignRow.getInsertUser());
        newMessageRow.setProcess(originalCampaignRow.getInsertProcess());
        newMessageRow.setLocked(true);
        newMessageRow.update(tm);
        
        //MessageParameter table
             MessageParameterRow newParameterRow = MessageParameterTable.getInstance().createRow(newMessageRow);
        newParameterRow.setType(1);
        newParameterRow.setVariableName("parameter1");
        newParameterRow.setTableName("CUSTOMER_MASTER");
        newParameterRow.setColumnName("ACTIVE_EMAIL_ADDRESS");
        newParameterRow.setUser(originalCampaignRow.getInsertUser());
        newParameterRow.setProcess(originalCampaignRow.getInsertProcess()); 
        newParameterRow.update(tm);
        
        //message body table      
        MessageBodyRow newMessageBodyRow = MessageBodyTable.getInstance().createRow(newMessageRow, EmailClientRow.CLIENT_ID_DEFAULT_HTML);
        newMessageBodyRow.setContentURL(contentUrl);
        newMessageBodyRow.setUser(originalCampaignRow.getInsertUser());
        newMessageBodyRow.setProcess(originalCampaignRow.getInsertProcess());
        newMessageBodyRow.setStatus(1);
        newMessageBodyRow.update(tm);
 
        //update interaction table for message id
        newInteractionRow.setMessageID(newMessageRow.getID());
        newInteractionRow.update(tm);
        
        return newCampaignRow;
    }
    
    /**
     * The TransactionManager is opened here and always closed in the finally block, and any
     * SQLException is rethrown unchecked.
     */
    public DataRowArray getCampaignsForView(UserRow user, boolean allDepartments) {
        TransactionManager tm = Database.getDB().getTransactionManager();
        try {
            String where = " WHERE CM.STATUS_CODE != 9999";
            // With a null user no parameters are added, so rows of every company are returned. The
            // department filter is written into the SQL text, so only two values are ever bound.
            if(null != user) {
                where += " and CM.CAMPAIGN_ID >= ? and CM.COMPANY_ID = ? ";
                if (!allDepartments) {
                    where += " and CM.DEPARTMENT_ID IN (" + DepartmentUsersTable.getDepartmentFilter(user) + ") ";
                }
            }
            String columns = "";
            // Builds the select list from the table's own column metadata so that cm.init can read
            // every column. Commas go only between entries; for example, columns A,
            // UPDATE_DATETIME, C give "CM.A, CASE ... END AS UPDATE_DATETIME, CM.C".
            for (int i = 0; i < CampaignTable.table.getColumnCount(); i++) {
                String cn = CampaignTable.table.getColumn(i).getName();
                // The CASE takes the greatest of the campaign, interaction and message update
                // times; with no interactions or messages the LEFT JOIN gives NULLs, which are
                // left out of the comparison.
                if (cn.equalsIgnoreCase("UPDATE_DATETIME")) {
                    // latest update time of the campaign, its interactions and its messages
                    columns += "\tCASE \n" +
                            "\t\tWHEN CM.UPDATE_DATETIME >= COALESCE(IM.UPDATE_DATETIME, CM.UPDATE_DATETIME) AND CM.UPDATE_DATETIME >= COALESCE(MM.UPDATE_DATETIME, CM.UPDATE_DATETIME) THEN CM.UPDATE_DATETIME \n" +
                            "\t\tWHEN IM.UPDATE_DATETIME >= CM.UPDATE_DATETIME AND IM.UPDATE_DATETIME >= COALESCE(MM.UPDATE_DATETIME, IM.UPDATE_DATETIME) THEN IM.UPDATE_DATETIME\n" +
                            "\t\tWHEN MM.UPDATE_DATETIME >= COALESCE(IM.UPDATE_DATETIME, MM.UPDATE_DATETIME) AND MM.UPDATE_DATETIME >= CM.UPDATE_DATETIME THEN MM.UPDATE_DATETIME\n" +
                            "\tEND AS UPDATE_DATETIME ";
                } else {
                    columns += " CM." + cn;
                }
                if (i < CampaignTable.table.getColumnCount() - 1) {
                    columns += ",";
                }
            }
            // The two LEFT JOINs pre-aggregate the latest update time per campaign, so the outer
            // query yields one row per campaign rather than one per interaction or message.
            String query = "SELECT " + columns + "\n"
                + " FROM CAMPAIGN_MASTER CM\n"
                + "LEFT JOIN (SELECT CAMPAIGN_ID, MAX(UPDATE_DATETIME) AS UPDATE_DATETIME FROM INTERACTION_MASTER IM\n"
                + "GROUP BY CAMPAIGN_ID) IM ON IM.CAMPAIGN_ID = CM.CAMPAIGN_ID\n"
                + "LEFT JOIN (SELECT CAMPAIGN_ID, MAX(UPDATE_DATETIME) AS UPDATE_DATETIME FROM MESSAGE_MASTER\n"
                + "GROUP BY CAMPAIGN_ID) MM ON MM.CAMPAIGN_ID = CM.CAMPAIGN_ID";
            query = query + where;
            query = query + " ORDER BY CM.NAME ";
            PreparedStatement ps;
            ps = tm.prepareStatement(query);
            if(null != user) {
                // These indexes match the two placeholders added to the where clause, which exist
                // only when user is non-null.
                ps.setLong(1, getMinNormalId());
                ps.setLong(2, user.getCompanyID());
            }
            CampaignTable instance = CampaignTable.getInstance();
            DataRowArray <CampaignRow>result = new DataRowArray<>();
            ResultSet rs = ps.executeQuery();
            try {
                while(rs.next()){
                    // Each row is built through the shared instance, so it carries the table
                    // binding that getRows would normally supply.
                    CampaignRow cm = (CampaignRow) instance.createRowObject();
                    cm.init(instance, rs);
                    result.addElement(cm);
                }
            } finally {
                // The ResultSet is closed even if building a row throws.
                rs.close();
            }
            return result;
        } catch (SQLException se) {
            throw new RuntimeException(se);
        } finally {
            tm.close();
        }
    }
    
    
}
