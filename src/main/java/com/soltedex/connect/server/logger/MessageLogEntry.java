package com.soltedex.connect.server.logger;

import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.sysparam.sys.UnregisteredLink;
import com.soltedex.connect.server.profiler.DBDemoGroupings;
import com.soltedex.connect.server.storage.AutoSyncedProducer;

/** The base class to log entries that represent some event.
 *
 */
public abstract class MessageLogEntry extends LogEntry {
	/**
	 * Instances are serialized into log storage, so changing this id breaks the reading of entries
	 * already written.
	 */
	static final long serialVersionUID = 7777L;

	/**
	 * Starts as an empty context so getters work on a fresh entry, but setMessageContext keeps the
	 * caller's object rather than a copy.
	 */
	private MessageContext messageContext = new MessageContext();
	private String smppMsgID;
	private long smppServerId;	

	// This is marked transient as it does not need to be written or restored.
	private transient AutoSyncedProducer producer;

	/** Gets the auto synced producer associated with this entry.
	 */
	public AutoSyncedProducer getAutoSyncedProducer()  {
		return producer;
	}

	/** Sets the auto synced producer associated with this entry.
	 */
	protected void setAutoSyncedProducer(AutoSyncedProducer prod) {
		// Transient, so after an entry is read back from storage this is null until set again, and
		// recheckStorageAvailable would throw.
		producer = prod;
	}

	/** Returns true if the log entry has some storage that it can write to.
	 */
	public boolean recheckStorageAvailable() {
		return producer.ensureStorage();
	}

	protected MessageLogEntry() {
	}

	public MessageContext getMessageContext() {
		return messageContext;
	}

	/** Sets the message context for this log entry.
	 *
	 * @param mc the message context being copied in
	 */
	public void setMessageContext(MessageContext mc) {
		messageContext = mc;
	}

	/** Returns the customer associated ID with the log entry.
	 */
	public long getCustomerID() {
		return messageContext.getCustomerId();
	}

	private void setCustomerID(long id) {
		messageContext.setCustomerId(id);
	}

	/** Returns the instance ID associated with the log entry.
	 */
	public long getInstanceID() {
		return messageContext.getInstanceId();
	}

	private void setInstanceID(long id) {
		messageContext.setInstanceId( id );
	}

	/** Returns the event queue ID associated with the log entry.  If the
	 * return value is zero then this log entry is not event based.
	 */
	public long getEventQueueID() {
		return messageContext.getEventQueueId();
	}

	/** Sets the event queue ID associated with the log entry.  A value of
	 * zero means this log entry is not event based.
	 */
	public void setEventQueueID( long id ) {
		messageContext.setEventQueueId( id );
	}

	/** Returns true if the log entry was associated with an event.
	 */
	public boolean isEventBased() {
		return messageContext.getEventQueueId() != 0;
	}

	/** Returns true if the log entry represents an email.
	 */
	public boolean isEmail() {
		return messageContext.getEmailFlag();
	}

	/** Returns the domain ID associated with the log entry.
	 */
	public long getDomainID() {
		return messageContext.getDomainId();
	}

	private void setDomainID(long id) {
		messageContext.setDomainId( id );
	}

	/** Gets the instance associated with this log entry.  Throws an exception
	 * if the instance is not found.
	 */
	protected InstanceQueueRow getInstance() throws LogEntryException {
		// The argument passed is true, and a null result still becomes a LogEntryException for the
		// caller.
		InstanceQueueRow iq = messageContext.getInstance(true);
		if(iq == null) {
			throw new LogEntryException("Instance not found: " + getInstanceID());
		} else {
			return iq;
		}
	}

	/** Returns the message ID associated with this log entry.
	 */
	public long getMessageID() throws LogEntryException {
		return getInstance().getMessageID();
	}

	/** Returns the segment ID associated with this log entry.
	 */
	public long getSegmentID()  throws LogEntryException {
		return getInstance().getSegmentID();
	}

	/** Returns the campaign ID associated with this log entry.
	 */
	public long getCampaignID()  throws LogEntryException {
		return getInstance().getMessage().getCampaignID();
	}

	/**
	 * Returns the company ID associated with this log entry.
	 */
	public long getCompanyID()  throws LogEntryException {
		return getInstance().getMessage().getCampaign().getCompanyID();
	}

    /**
     * the smsc message id associated with this log entry
     * 
     * @return String representing the msg id value from SMSC header.
     */
    public String getSmppMsgID() {
        return smppMsgID;
    }

    /**
     * set the smsc message id for this log entry
     * 
     * @param msgId String representing id from SMSC header
     */
    public void setSmppMsgID(String msgId) {
        this.smppMsgID = msgId;
    }
    
	/**
	 * Transient cache: it is recomputed after deserialization rather than stored with the entry.
	 */
	private transient DemoGroupList demoGroups = null;
	private boolean isFromSeedlist = false;
	/** Boolean indicating whether the default send handler was used. By default
	 * we assume it was used. */
	private boolean usingDefaultSendHandler = true;

	public boolean isUsingDefaultSendHandler() {
		return usingDefaultSendHandler;
	}

	public void setUsingDefaultSendHandler(boolean usesDefaultSendHandler) {
		this.usingDefaultSendHandler = usesDefaultSendHandler;
	}
	
	/** Gets the list of demo groups that this entry will use.
	 */
	public DemoGroupList getDemoGroups() throws LogEntryException {
		// A check without the lock; fetchDemoGroups repeats it under the lock, so the fetch runs
		// at most once per entry.
		if(demoGroups == null)
			fetchDemoGroups();
		return demoGroups;
	}

	private synchronized void fetchDemoGroups() throws LogEntryException {
		// Re-check under the lock in case another thread fetched them already.
		if (demoGroups != null)
			return;

		demoGroups = DBDemoGroupings.fetchDemoGroups(this);
	}

	/** Fetches the link row associated with the specified link ID.
	 */
	LinkRow fetchLinkRow(long linkID) throws LogEntryException {
		// Link id 0 stands for a link that is not registered, and is resolved by name instead of
		// by id.
		if(linkID == 0) {
			return getUnregisteredLink();
		} else {
			return (LinkRow)(LinkTable.getInstance().getRow(linkID, true));
		}
	}

	// Set during getUnregisteredLink() and re-used.
	private static transient LinkRow unregLink;
	// The company that unregLink was fetched for.
	private static long unregLinkCompanyID;

	/**
	 * The static cache is guarded by the class lock and is kept only for the company it was
	 * fetched for.
	 */
	private synchronized LinkRow getUnregisteredLink() throws LogEntryException {
		long companyID = getCompanyID();


		synchronized (MessageLogEntry.class) {
			if(unregLink == null || unregLinkCompanyID != companyID) {
				unregLink = (LinkRow)(LinkTable.getInstance().getRowByName(
									UnregisteredLink.getInstance().getValueNoCache(),
									companyID));
				unregLinkCompanyID = companyID;
			}
			return unregLink;
		}
	}
	
	public long getSmppServerID() {
		return messageContext.getSmppServerId();
	}

	public String toString() {
		return "MessageLogEntry { " + getMessageContext() + " }";
	}

	public void setFromSeedlist(boolean isFromSeedlist) {
		this.isFromSeedlist = isFromSeedlist;
	}

	public boolean isFromSeedlist() {
		return isFromSeedlist;
	}
}
