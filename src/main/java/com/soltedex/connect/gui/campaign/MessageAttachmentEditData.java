package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.Message;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * Session-scoped state of the dialog that adds a URL attachment to a message: the message, and
 * the url, name and position entered. The position runs from 1 to the number of attachments
 * plus one, which appends.
 */
@Name("MessageAttachmentEditData")
@Scope(ScopeType.SESSION)
public class MessageAttachmentEditData
{
	private Message message;
	private String url;
	private String name;
	private int position;

	/**
	 * Starts the dialog for a message: the fields are cleared and the position appends.
	 */
	public void setMessage(Message message)
	{
		// Reset comes first, so nothing entered for an earlier message carries over.
		reset();
		this.message = message;
		// With 3 attachments the position starts at 4, which appends.
		position = message.getMessageAttachments().size() + 1;
	}

	public Message getMessage()
	{
		return message;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * Forgets the message and the values entered.
	 */
	public void reset()
	{
		message = null;
		url = null;
		name = null;
		// 0 lies outside the range 1 to n+1, so it marks the dialog as having no message.
		position = 0;
	}
}
