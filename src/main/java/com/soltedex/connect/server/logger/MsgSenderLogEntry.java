package com.soltedex.connect.server.logger;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.lib.Debug;

/** Logged when a sendable message instance is sent.
 *
 */
public final class MsgSenderLogEntry extends MessageLogEntry {
	/**
	 * Instances are serialized into log storage, so changing this id breaks the reading of entries
	 * already written.
	 */
	static final long serialVersionUID = -4630174807101108816L;

	// This collection holds the linkIDs of all links in the email.
	private VArray linkIDs = new VArray();

	// True if this entry was for an 'undeliverable' message.
	private boolean undelivered = false;
	
	/**
	 * Shadows the context's email flag; SMPP composer entries set this to false.
	 */
	private boolean isEmail = true;

	public MsgSenderLogEntry() {
	}

	public void setUndelivered( boolean value ) {
		undelivered = value;
	}

	public boolean isUndelivered() {
		return undelivered;
	}

	public void setAsEmail( boolean value ) {
		this.isEmail=value;
	}
	
	public boolean isEmail() {
		return this.isEmail;
	}

	/**
	 * Gets the number of links in the message.
	 */
	public int getNumLinks() {
		return linkIDs.size();
	}

	/** Adds a link to the link list with the specified ID.
	 */
	public void addLink( long linkID ) {
		linkIDs.addElement( new Long( linkID ) );
	}

	private transient VArray linkRows = null;

	/** Gets the link rows associated with this message.
	 */
	public VArray getLinks() throws LogEntryException {
		// Cached after the first successful call. Any missing link throws and leaves nothing
		// cached, so later calls try again.
		if( linkRows == null ) {
			VArray rows = new VArray( linkIDs.size() );
			for( int i = 0; i < linkIDs.size(); i++ ) {
				long linkID = ((Long) linkIDs.elementAt( i )).longValue();

				LinkRow linkRow = fetchLinkRow( linkID );
				if( linkRow == null ) {
					throw new LogEntryException( "Link not found: " + linkID );
				} else {
					rows.addElement( linkRow );
				}
			}
			linkRows = rows;
		}
		return linkRows;
	}

	/**
	 * cOffers ends up equal to the number of links; calcOffers makes sure it is counted only once.
	 */
	private transient int cOffers = 0;
	private transient boolean calcOffers = false;
	private transient long eventID = 0;
	private transient long convID = 0;
	private transient boolean replyExp = false;

	/**
	 * Gets the number of offers (links) included in this message.
	 */
	public int getNumOffers() throws LogEntryException {
		if( !calcOffers ) {

			VArray temp = getLinks();
			for( int iLink = 0; iLink < temp.size(); iLink++ ) {
				LinkRow link = (LinkRow) temp.elementAt( iLink );
				cOffers++;
			}
			calcOffers = true;
		}
		return cOffers;

	}

	/** Gets the conversation ID associated with this message or 0 if not event
	 * based.
	 */
	public long getConversationID() {
		return convID;
	}

	/** Gets the event ID associated with this message or 0 if not event
	 * based.
	 */
	public long getEventID() {
		return eventID;
	}

	public boolean getReplyExp() {
		return replyExp;
	}

	public void setReplyExp( long codeExpected ) {
		// Any positive code means a reply is expected; zero or a negative code means it is not.
		replyExp = codeExpected > 0;
	}

	/** Looks up the value for the event ID and conversation ID.
	 */
	public void lookupEventTypeAndConversation() throws LogEntryException {
		// Requires a nonzero event queue id; until this runs, the event and conversation ids stay
		// 0.
		Debug.kcassert( isEventBased() );

		EventQueueRow eventQueue = (EventQueueRow) EventQueueTable.getInstance().getRow(
				getEventQueueID() );
		if( eventQueue == null ) {
			throw new LogEntryException( "Logger.MsgSenderLogEntry:  event queue not found "
					+ getEventQueueID() );
		}
		convID = eventQueue.getConversationID();
		eventID = eventQueue.getEventID();
	}

	/** Returns a string representation of this entry.
	 */
	public String toString() {
		return "Mail Sender Log Entry { " + super.toString() + " }";
	}
}
