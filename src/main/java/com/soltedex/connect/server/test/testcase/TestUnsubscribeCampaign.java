/*
 * Builds an unsubscribe campaign for a test conversation by writing a chain of rows: the campaign,
 * one interaction, a message with an optional sender, and a plain-text and an HTML body whose
 * content is loaded from the given URL prefix. All the work runs inside the constructor, which
 * stores its result for checkResult to read later. Each row is saved with update() as it is filled
 * in. The interaction gets its message and the ready-for-launch status only after both bodies have
 * been parsed.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.content.MessageHandler;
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

public class TestUnsubscribeCampaign
    {
    private UserRow user = null;
    private ConversationRow conversation = null;
    /**
     * Stays at its initial Success when the constructor returns early on a null user.
     */
    private TestResult result = TestResult.Success;
    /**
     * Prefix that the body file paths are appended to by plain concatenation, so it must end with
     * a separator.
     */
    private String url = null;

    public TestUnsubscribeCampaign( ConversationRow conversation, UserRow user, String url )
        {

        this.conversation = conversation;
        this.user = user;
        this.url = url;

        // A null user only logs a line and returns, so no rows are created and result keeps its
        // initial value.
        if( user == null )
            {
            Debug.TE.println( "user == null in TestUnsubscribeCampaign of conversation = " + conversation.getName() );
            return;
            }

        Debug.TE.println( "user name=" + user.getName() + " for conversation=" + conversation.getName() );

        this.result = TestLoadUnSubscribeCampaign();
        }

    private TestResult TestLoadUnSubscribeCampaign()
        {

        Debug.TE.println( "Create Unsubscribe campaign" );

        CampaignRow campaign = ( CampaignRow )CampaignTable.getInstance().createRow( this.user );
        campaign.setName( "Unsubscribe" );
        campaign.setEventID( 2L );
        campaign.setConversation( this.conversation );
        campaign.setSegmentModelID( 1L );
        campaign.setTargetingQueryID( 4L );
        campaign.setType( CampaignRow.UNSUBSCRIBE_CAMPAIGN );

        // The campaign is saved before the interaction and the message are created from it.
        campaign.update();

        Debug.TE.println( "Campaign row created for " + conversation.getName() );

        Debug.TE.println( "Creating Interaction row" );
        InteractionRow interaction = campaign.createInteraction( 2 );

        interaction.setEffectiveDate( CRMTime.getCurrentDate() );
        interaction.setPriority( 1 );
        interaction.setPeriodicityType( 200 );
        interaction.setPeriodicityModifier( 1 );
        interaction.update();

        Debug.TE.println( "Creating sender row" );
        // The sender is looked up by a fixed name for this user; when none is found the message is
        // still saved, just without a sender.
        SenderRow sender = ( SenderRow )SenderTable.getInstance().getRowByName( "Pacific Sunset", this.user );

        Debug.TE.println( "Creating message row" );
        MessageRow message = campaign.createMessage();

        message.setName( "Unsubscribe Message" );
        message.setSubject( "Welcome to Pacific Sunset" );
        if( sender != null ) message.setSender( sender );
        else
            Debug.TE.println( "sender == null" );
        message.update();

        // The handler is built from the message ID after the message has been saved, and it is
        // reused for both bodies.
        MessageHandler handler = new MessageHandler( message.getID() );
        Debug.TE.println( "Creating Messagebody row" );

        // plain text body
        MessageBodyRow messageBody = message.createBody( 1L );
        message.update();

        // For a prefix of "base/" this gives "base/text/unsubscribe.txt"; the HTML body below uses
        // "html/unsubscribe.html" the same way.
        messageBody.setContentURL( this.url + "text/unsubscribe.txt" );
        messageBody.update();

        try
          {
          handler.parseItems( messageBody );
          }
        catch( MalformedURLException exp )
            {
            // The two narrower catches must come before IOException because they are its
            // subclasses. Every branch logs the error and rethrows it as a RuntimeException
            // carrying only its text, which escapes the constructor.
            Errors.println( exp );
            throw new RuntimeException( exp.toString() );
            }
        catch( UnsupportedEncodingException unsupportedEncodingException )
            {
            Errors.println( unsupportedEncodingException );
            throw new RuntimeException( unsupportedEncodingException.toString() );
            }
        catch( IOException ioException )
            {
            Errors.println( ioException );
            throw new RuntimeException( ioException.toString() );
            }

        // HTML body
        messageBody = message.createBody( 2L );
        message.update();

        messageBody.setContentURL( this.url + "html/unsubscribe.html" );
        messageBody.update();

        try
          {
          handler.parseItems( messageBody );
          }
        catch( MalformedURLException exp )
            {
            Errors.println( exp );
            throw new RuntimeException( exp.toString() );
            }
        catch( UnsupportedEncodingException unsupportedEncodingException )
            {
            Errors.println( unsupportedEncodingException );
            throw new RuntimeException( unsupportedEncodingException.toString() );
            }
        catch( IOException ioException )
            {
            Errors.println( ioException );
            throw new RuntimeException( ioException.toString() );
            }

        Debug.TE.println( "Created messagebody row" );

        // Reached only if both bodies parsed; a thrown parse error leaves the saved interaction
        // without a message and not ready for launch.
        interaction.setMessage( message );
        interaction.setStatus( InteractionRow.READY_FOR_LAUNCH );
        interaction.update();

        Debug.TE.println( "Created interaction for " + conversation.getName() );

        return TestResult.Success;
        }

    /**
     * Returns the outcome stored by the constructor; nothing is rerun here.
     */
    public TestResult checkResult()
        {

        return this.result;
        }
    }
