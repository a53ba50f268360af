package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertEquals;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.lib.EmailUrl;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The body of a message, with the recipient's merge values, as the composer builds it.
 */
public class PreparedContentTest
{
	/**
	 * A scripted body runs its script on the merged text, and writes a merge value as it is, even
	 * one that holds script syntax.
	 */
	@Test
	public void scriptedBodyRunsItsScriptAndKeepsMergeValuesAsTheyAre() throws Exception
	{
		// the system parameters (merge tag marks and the like) come from the database
		System.setProperty("connect.standalone", "true");
		Config.init();
		EmailUrl url = new EmailUrl();
		url.setContentType(1);
		url.setCompanyId(1);
		url.setParsableContent(true);
		PreparedContent content = new PreparedContent(url,
			"Dear <%[attr:First Name]%>, your code is <%[attr:Code]%>.\n"
			+ "#if(\"<%[attr:Tier]%>\" == \"gold\")Thanks, gold member.#end");
		final Hashtable<String, String> values = new Hashtable<String, String>();
		values.put("attr:First Name", "Ann");
		values.put("attr:Code", "AB##12");
		values.put("attr:Tier", "gold");
		MessageProtocol message = new Smpp(null, null)
		{
			public boolean isScripted()
			{
				return true;
			}

			public Hashtable getValues()
			{
				return values;
			}
		};

		assertEquals("Dear Ann, your code is AB##12.\nThanks, gold member.", content.createBodyPart(message).getContent());
	}

	/**
	 * A body given as bytes, that is no attachment, is merged as one given as text.
	 */
	@Test
	public void bodyGivenAsBytesIsMerged() throws Exception
	{
		System.setProperty("connect.standalone", "true");
		Config.init();
		EmailUrl url = new EmailUrl();
		url.setContentType(1);
		url.setCompanyId(1);
		PreparedContent content = new PreparedContent(url, "Dear <%[attr:First Name]%>.".getBytes("UTF-8"));
		final Hashtable<String, String> values = new Hashtable<String, String>();
		values.put("attr:First Name", "Ann");
		MessageProtocol message = new Smpp(null, null)
		{
			public Hashtable getValues()
			{
				return values;
			}
		};

		assertEquals("Dear Ann.", content.createBodyPart(message).getContent());
	}
}
