/*
 * Builds a subscribe campaign for the given conversation inside the constructor: a campaign row
 * with four demographic tracking groups, one interaction, and a message with text and HTML bodies
 * whose content comes from the given base URL. Every row is saved with update() rather than
 * through a transaction manager. Fixed IDs (event 1, segment model 1, targeting query 3) and names
 * looked up in the user's company must already match existing data. IO errors while parsing a body
 * are logged and rethrown as RuntimeException, so construction itself fails. checkResult returns
 * the stored outcome.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.TestResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

public class TestSubscribeCampaign
{
	private UserRow user = null;
	private ConversationRow conversation = null;

	private TestResult result = TestResult.Success;
	private String url = null;

	/**
	 * TestSubscribeCampaign
	 */
	public TestSubscribeCampaign(ConversationRow conversation, UserRow user, String url)
	{
		this.conversation = conversation;
		this.user = user;
		this.url = url;

		// All loading happens here. Once the constructor returns normally, result is Success.
		result = TestLoadSubscribeCampaign();
	}

	private TestResult TestLoadSubscribeCampaign()
	{
		Debug.TE.println("Create subscribe campaign");
		CampaignRow campaign = (CampaignRow)
				CampaignTable.getInstance().createRow(user);
		campaign.setName("Subscribe");
		campaign.setEventID(1);
		campaign.setConversation(conversation);
		campaign.setSegmentModelID(1);
		campaign.setTargetingQueryID(3);
		// subscribe campaign type
		campaign.setType(CampaignRow.SUBSCRIBE_CAMPAIGN);
		campaign.update();

		Debug.TE.println("Add Demographic Tracking");
		// The four attributes are looked up by exact name within the user's company.
		AttributeRow maritalStatus = (AttributeRow)
				AttributeTable.getInstance().getRowByName("Marital Status", user.getCompanyID());
		
		AttributeRow educationLevel = (AttributeRow)
				AttributeTable.getInstance().getRowByName("Education Level", user.getCompanyID());
		AttributeRow profession= (AttributeRow)
				AttributeTable.getInstance().getRowByName("Profession", user.getCompanyID());
		AttributeRow purchaseLevel = (AttributeRow)
				AttributeTable.getInstance().getRowByName("Annual Purchase Level", user.getCompanyID());
		campaign.addDemoGroup(maritalStatus).update();
		campaign.addDemoGroup(educationLevel).update();
		campaign.addDemoGroup(profession).update();
		campaign.addDemoGroup(purchaseLevel).update();
		Debug.TE.println("Added demographic tracking");
		Debug.TE.println("Campaign row created for " + conversation.getName());

		Debug.TE.println("Creating Interaction row");
		InteractionRow interaction = campaign.createInteraction(2);
		interaction.setEffectiveDate(CRMTime.getCurrentDate());
		interaction.setPriority(1);
		interaction.setPeriodicityType(200);
		interaction.setPeriodicityModifier(1);
		interaction.update();

		Debug.TE.println("Creating sender row");
		SenderRow sender = (SenderRow)
				SenderTable.getInstance().getRowByName("Pacific Sunset", user);

		Debug.TE.println("Creating message row");
		MessageRow message = campaign.createMessage();
		message.setName("Subscribe Message");
		message.setSubject("Welcome to Pacific Sunset");
		message.setSender(sender);
		message.update();

		// Double-permission conversations get the "adp" welcome variants. url is joined by plain
		// concatenation, so it must end with a separator: for example, "base/" gives
		// "base/text/welcome.txt".
		String textURL = conversation.isDblPermissions() ? "text/welcomeadp.txt" : "text/welcome.txt";
		String htmlURL = conversation.isDblPermissions() ? "html/welcomeadp.html" : "html/welcome.html";

		textURL = url + textURL;
		htmlURL = url + htmlURL;

		// One handler, bound to this message's ID, parses both bodies.
		MessageHandler handler = new MessageHandler(message.getID());
		MessageBodyRow messageBody;

		Debug.TE.println("Creating Messagebody row");
		// text body
		messageBody = message.createBody(1L);
		message.update();
		messageBody.setContentURL(textURL);
		messageBody.update();

		try
		{
			// Any of the three checked exceptions stops the load before the HTML body is created.
			handler.parseItems(messageBody);
		}
		catch (MalformedURLException e)
		{
			Errors.println(e);
			throw new RuntimeException(e.toString());
		}
		catch (UnsupportedEncodingException e)
		{
			Errors.println(e);
			throw new RuntimeException(e.toString());
		}
		catch (IOException e)
		{
			Errors.println(e);
			throw new RuntimeException(e.toString());
		}

		// html body
		messageBody = message.createBody(2L);
		message.update();
		messageBody.setContentURL(htmlURL);
		messageBody.update();

		try
		{
			// This block handles errors exactly like the text-body block above.
			handler.parseItems(messageBody);
		}
		catch (MalformedURLException e)
		{
			Errors.println(e);
			throw new RuntimeException(e.toString());
		}
		catch (UnsupportedEncodingException e)
		{
			Errors.println(e);
			throw new RuntimeException(e.toString());
		}
		catch (IOException e)
		{
			Errors.println(e);
			throw new RuntimeException(e.toString());
		}
		Debug.TE.println("Created messagebody row");

		// The interaction is linked to the message and marked ready to launch only after both
		// bodies are parsed. An exception before this point leaves it unlinked.
		interaction.setMessage(message);
		interaction.setStatus(InteractionRow.READY_FOR_LAUNCH);
		interaction.update();

		Debug.TE.println("Created interaction for " + conversation.getName());
		return TestResult.Success;
	}

	/**
	 * checkResult
	 */
	public TestResult checkResult()
	{
		return result;
	}
}
