package com.soltedex.connect.common.mime;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Part;

/**
 * One body part of a {@link KcMimeMessage}, e.g. its first text body.
 */
public class KcMimeBodyPart
{
	private Part part;

	KcMimeBodyPart(Part part)
	{
		this.part = part;
	}

	/**
	 * @return the decoded text of the part, or null when it is not text or cannot be read
	 */
	public String getContent()
	{
		try
		{
			Object content = part.getContent();
			// JavaMail gives text parts as String; multipart or stream content gives null.
			return (content instanceof String) ? (String) content : null;
		}
		catch (IOException e)
		{
			return null;
		}
		catch (MessagingException e)
		{
			return null;
		}
	}

	/**
	 * @param mimeType a type such as "text/html"; "text/*" matches every text type
	 * @return true if the part is of that type
	 */
	public boolean isMimeType(String mimeType)
	{
		try
		{
			return part.isMimeType(mimeType);
		}
		catch (MessagingException e)
		{
			// A part whose type cannot be read matches no type.
			return false;
		}
	}
}
