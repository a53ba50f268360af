/*
 * Reads, creates and copies rows of the MESSAGE_MASTER table through one shared instance of this
 * class. Each query builds a DataSelect with a WHERE clause and positional parameters, then passes
 * it to the inherited getRows, getCount or exists. The createRow overloads make a message owned by
 * a campaign's or an interaction's user and set its campaign ID. copyMessageRow duplicates a
 * message: it creates the new row, copies its fields and writes it with the caller's
 * TransactionManager. It then copies body, item, attachment and parameter child rows onto the new
 * message through that same TransactionManager.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.List;

/**
 * A class for doing operations on a MESSAGE Table.<P>
 *
 * @see                MessageRow
 */
public final class MessageTable extends MasterDataTable {
    /**
     * Built when the class loads; the private constructor means getInstance always hands out this
     * one object.
     */
    private static MessageTable table = new MessageTable();


    public static MessageTable getInstance() {
        return table;
    }


    private MessageTable() {
        super("MESSAGE_MASTER");
    }


    /**
     * Get messages for a campaign.<P>
     */
    public VArray getRows(CampaignRow campaign) {
        // One bound parameter, the campaign ID, with results sorted by message name.
        DataSelect ds = new DataSelect("CAMPAIGN_ID = ?");
        ds.addParam(campaign.getID());
        ds.setOrder("NAME");
        return getRows(ds);
    }


    /**
     * Get messages of the campaigns in the departments visible to a given User.<P>
     */
    public VArray getRowsByDepartment(UserRow user) {
        user.getCompany();

        String where = null;
        // Users with access to all departments see every campaign of their company. Other users
        // also get a DEPARTMENT_ID list from DepartmentUsersTable, which is joined into the SQL
        // text rather than bound. Both branches leave out campaigns whose status code is 9999.
        if(user.hasAccessToAllDepartments()) {
            where = "CAMPAIGN_ID IN (SELECT CAMPAIGN_ID FROM CAMPAIGN_MASTER WHERE STATUS_CODE != 9999 AND COMPANY_ID=?)";
        }
        else {
            where = "CAMPAIGN_ID IN (SELECT CAMPAIGN_ID FROM CAMPAIGN_MASTER WHERE STATUS_CODE != 9999 AND COMPANY_ID=? AND DEPARTMENT_ID IN (" + DepartmentUsersTable.getDepartmentFilter(user) + ") )";
        }
                        
        DataSelect ds = new DataSelect(where);
        // Either clause has exactly one placeholder, so only the company ID is bound.
        ds.addParam(user.getCompanyID());
        ds.setOrder("NAME");
        return getRows(ds);
    }
   

    /**
     * Create a new Message associated with a given campaign.<p>
     */
    public MessageRow createRow(CampaignRow campaign) {
        // The inherited createRow makes the row owned by the campaign's user, and the cast relies
        // on this table producing MessageRow objects.
        MessageRow row = (MessageRow) createRow(campaign.getUser());
        row.setCampaignID(campaign.getID());
        return row;
    }


    /**
     * Create a new Message associated with a given campaign indirectly.<p>
     */
    public MessageRow createRow(InteractionRow interaction) {
        // Only the interaction's campaign ID is copied, so the campaign row itself is never loaded
        // here.
        MessageRow row = (MessageRow) createRow(interaction.getUser());
        row.setCampaignID(interaction.getCampaignID());
        return row;
    }


    /**
     * Get messages whose subject line contains the given text.<P>
     */
    public VArray getItemsByAttribute(String attributeName){
        String where = "SUBJECT_LINE like ?";
        DataSelect ds = new DataSelect(where);
        // Wraps the text for a substring match on the subject line; for example, "sale" becomes
        // "%sale%". Any % or _ in the text also acts as a LIKE wildcard.
        String namestring="%"+attributeName+"%";
        ds.addParam(namestring);
        return getRows(ds);
    }

	/**
	 * Tells whether any message uses the given language.
	 */
	public boolean isLanguageUsed(LanguageRow language) {
		DataSelect ds = new DataSelect("LANGUAGE_ID = ?");
		ds.addParam(language.getID());
		// Counts matching messages, so a single message using the language is enough to return
		// true.
		long count = getCount(ds);
		if(count > 0) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Get all messages of the company's campaigns whose language is empty
     */
    public DataRowArray getRowsWithoutLanguage(CompanyRow company) {
        // The company filter goes through the campaign subquery. Unlike getRowsByDepartment, it
        // does not exclude campaigns by status code.
        DataSelect ds = new DataSelect();
        ds.setWhere(" LANGUAGE_ID is null AND CAMPAIGN_ID IN (SELECT CAMPAIGN_ID FROM CAMPAIGN_MASTER WHERE COMPANY_ID = ?)");
        ds.addParam(company.getID());
        return this.getRows(ds);
    }

	/**
	 * The null campaign keeps the copy under the original's campaign. Passing false for isCloning
	 * keeps the status, dates and lock flag, and leaves subject, sender and receivers uncopied.
	 */
	public MessageRow copyMessageRow(MessageRow originalRow, TransactionManager tm){
		return copyMessageRow(originalRow, null, tm,false);
	}

	/**
	 * When isCloning is true, the copy starts at status 0 and takes the subject, sender and
	 * receivers. When it is false, it takes status, dates and lock state instead. Encryption,
	 * reply handler and language are copied in both cases.
	 */
	public MessageRow copyMessageRow(MessageRow originalRow, CampaignRow oriCampaignRow, TransactionManager tm, boolean isCloning) {
		MessageRow newRow = null;
		// create a message row under the given campaign, or else under the original's campaign
		if(oriCampaignRow != null){
			newRow = this.createRow(oriCampaignRow);
		}else{
			newRow = createRow(originalRow.getCampaign());			
		}
		// Copied only when the original has the flag set; otherwise the new row keeps whatever
		// createRow gave it. Archive and XSL content below follow the same rule.
		if (originalRow.isDynamicSet()) {
			newRow.setDynamic(originalRow.isDynamic());
		}
		if(!isCloning){
			newRow.setStatus(originalRow.getStatus());
			newRow.setTerminationDate(originalRow.getTerminationDate());
			newRow.setLocked(originalRow.isLocked());
			newRow.setEffectiveDate(originalRow.getEffectiveDate());
		}else{
			newRow.setStatus(0);
			newRow.setSubject(originalRow.getSubject());
			newRow.setSenderID(originalRow.getSenderID());
			newRow.setReceiverNames(originalRow.getReceiverNames());
		}
		
		newRow.setRequiresTransportEncryption(originalRow.requiresTransportEncryption());
		newRow.setReplyHandlerID(originalRow.getReplyHandlerID());

		if(originalRow.isArchiveSet()){
			newRow.setArchive(originalRow.isArchive());
		}
		if(originalRow.isXslContentSet()){
			newRow.setXslContent(originalRow.isXslContent());
		}
		newRow.setLanguageID(originalRow.getLanguageID());
		
		// The new message is written before any child rows are created against it, and every child
		// write uses the same tm.
		newRow.update(tm);
		copyMessageBodies(newRow, originalRow, tm,isCloning);
		copyMessageAttachments(newRow, originalRow, tm);
		copyMessageParameters(newRow, originalRow, tm);
		
		return newRow;
	}

	/**
	 * For each body of the original, creates a body on the new message for the same email client
	 * and copies its content URL and status. The body's items are copied before the new body is
	 * written.
	 */
	private void copyMessageBodies(
		MessageRow newRow,
		MessageRow originalRow,
		TransactionManager tm,
		boolean isCloning)
	{
		VArray bodies = originalRow.getBodies();
		MessageBodyRow originalBodyRow = null;
		MessageBodyRow newBodyRow = null;
		for(int i=0;i<bodies.size(); i++){
			originalBodyRow = (MessageBodyRow)bodies.elementAt(i);
			newBodyRow =MessageBodyTable.getInstance().createRow(newRow,originalBodyRow.getEmailClientID()) ;
			newBodyRow.setContentURL(originalBodyRow.getContentURL());
			newBodyRow.setStatus(originalBodyRow.getStatus());
			// Items are looked up by the original body but attached to the new message by its ID,
			// not to the new body row.
			copyMessageItemRows(newRow, originalBodyRow, tm,isCloning);
			newBodyRow.update(tm);
		}

	}

	private void copyMessageItemRows(
		MessageRow newRow,
		MessageBodyRow originalBodyRow,
		TransactionManager tm, boolean isCloning)
	{
		MessageItemRow originalItemRow = null;
		MessageItemRow newItemRow = null;
		VArray items = null;
		items = MessageItemTable.getInstance().getBodyItems(originalBodyRow);
		for(int j=0; j<items.size(); j++){
			originalItemRow = (MessageItemRow)items.elementAt(j);
			// The new item is keyed by the new message ID and the original item's email client ID.
			newItemRow =MessageItemTable.getInstance().createRow(newRow.getID(), originalItemRow.getEmailClientID());
			newItemRow.setItemType(originalItemRow.getItemType());
			newItemRow.setStatus(originalItemRow.getStatus());
			newItemRow.setContentItem(originalItemRow.getContentItem());
			// set Linked Id only when it is cloning
			if(isCloning && originalItemRow.getLinkID() > 0)
				newItemRow.setLinkID(originalItemRow.getLinkID());
			newItemRow.update(tm);
		}
	}

	/**
	 * Copies every parameter field by field, including its order value, so the new message keeps
	 * the same parameter sequence.
	 */
	private void copyMessageParameters(
		MessageRow newRow,
		MessageRow originalRow,
		TransactionManager tm)
	{
		MessageParameterRow originalParameterRow = null;
		MessageParameterRow newParameterRow = null;
		VArray parameters = originalRow.getParameters();
		for(int i=0; i<parameters.size(); ++i){
			originalParameterRow = (MessageParameterRow)parameters.elementAt(i); 
			newParameterRow = MessageParameterTable.getInstance().createRow(newRow);
			newParameterRow.setType(originalParameterRow.getType());
			newParameterRow.setTableName(originalParameterRow.getTableName());
			newParameterRow.setColumnName(originalParameterRow.getColumnName());
			newParameterRow.setIDColumnName(originalParameterRow.getIDColumnName());
			newParameterRow.setIDColumnValue(originalParameterRow.getIDColumnValue());
			newParameterRow.setVariableName(originalParameterRow.getVariableName());
			newParameterRow.setOrder(originalParameterRow.getOrder());
			newParameterRow.update(tm);
		}
	}

	private void copyMessageAttachments(
		MessageRow newRow,
		MessageRow originalRow,
		TransactionManager tm)
	{
		List<MessageAttachmentRow> originalAttachmentRows = originalRow.getAttachments();
		// A null attachment list copies nothing; an empty list simply runs the loop zero times.
		if(originalAttachmentRows==null){
			return;
		}
		for (int i=0; i<originalAttachmentRows.size(); i++){
			MessageAttachmentRow originalAttachmentRow = originalAttachmentRows.get(i);
			MessageAttachmentRow newAttachmentRow = null; 
			newAttachmentRow = MessageAttachmentTable.getInstance().createRow(newRow);
			newAttachmentRow.setAttachmentName(originalAttachmentRow.getAttachmentName());
			newAttachmentRow.setContentURL(originalAttachmentRow.getContentURL());
			newAttachmentRow.setStatus(originalAttachmentRow.getStatus());
			newAttachmentRow.update(tm);
		}
	}

    /**
     * Uses exists instead of a count, returning true as soon as any message references the sender.
     */
    public boolean isSenderUsed(SenderRow sender) {
          DataSelect  ds               = new DataSelect("SENDER_ID = ?");
          ds.addParam(sender.getID());
          
          return exists(ds);    
    }
}
