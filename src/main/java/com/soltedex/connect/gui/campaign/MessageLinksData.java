/*
 * Session-scoped holder for editing the links of one message in a campaign. editLinks captures the
 * message's subject and sender merge tags and its bodies. Each body not yet parsed is parsed and
 * then has its links, merge tags and images validated, using one MessageHandler built from the
 * message ID. The getters expose this state until reset clears it.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.content.MessageHandler;

import java.util.List;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("MessageLinksData")
@Scope(ScopeType.SESSION)
public class MessageLinksData {

	private Campaign campaign;
	
	private Message message;
	
	private VArray messageBodies	= null;
	
	private VArray subjectMergeTags = null;
	
	private	VArray senderMergeTags = null;

	/**
	 * One flag per body: false for a body parsed in editLinks, true for one that was already
	 * parsed.
	 */
	private	boolean[] reparse = null;
	
	public void editLinks(Campaign campaign, Message message) {
		this.campaign				= campaign;
		this.message				= message;
		this.subjectMergeTags 		= message.getValidateSubjectMergeTag();
		this.senderMergeTags 		= message.getValidatedSenderNameMergeTags();
		this.messageBodies 			= message.getBodies();
		MessageHandler mh = new MessageHandler(message.getID());
		// Sized to the body count, so index i matches messageBodies.elementAt(i).
		this.reparse = new boolean[this.messageBodies.size()] ;
		for( int i=0; i<this.messageBodies.size()  ; i++ ) {
			MessageBody body = (MessageBody)this.messageBodies.elementAt(i);
			if ( !body.isParsed() ){
				// Parsing runs before the three validations.
				body.parseMsgItems(mh);
				reparse[i] = false; 
				body.validateLinks(mh);
				body.validateMergeTags(mh);
				body.validateImages(mh);
			}
			else
				reparse[i] = true;
		}
	}
	
	
	public Campaign getCampaign() {
	    return campaign;
    }

	public Message getMessage() {
	    return message;
    }
	
	public VArray getMessageBodies() {
	    return messageBodies;
    }
	
	/**
	 * Works only after editLinks; before that, or after reset, messageBodies is null.
	 */
	public List getMessageBodiesAsList() {
		return this.messageBodies.toList();
	}

	public VArray getSubjectMergeTags() {
	    return subjectMergeTags;
    }
	
	public VArray getSenderMergeTags() {
	    return senderMergeTags;
    }	
	
    public void reset() {
    	this.campaign 		= null;
    	this.message		= null;
    	this.messageBodies 	= null;
    	this.senderMergeTags = null;
    	this.subjectMergeTags = null;
    	
    }   	
}
