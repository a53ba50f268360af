/*
 * Populates a campaign's test data. It looks up four existing senders by name and creates four
 * messages whose bodies point at content under a caller-given base URL. The fourth message also
 * gets table-column and attribute parameters, plus dynamic bodies that are parsed through a
 * MessageHandler. It then links an existing "Statement Sent" interest to three existing links and
 * finally creates four new interests. All work happens in the static create method, which first
 * stores the campaign's user in a static field; createInterest reads that field, so it depends on
 * create having run first, and each new or changed row is saved by calling update() on it.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.sql.Types;

/**
 * Creates the messages and interests referenced by the test.
 */
public class TestBodies
{
    /**
     * Owner of the rows looked up or created here; set from the campaign at the start of each
     * create call and reused by createInterest, so a later call replaces it.
     */
    private static UserRow user = null;

    /**
     * Base URL from the latest create call; the bodies below build their URLs from the parameter
     * value_url directly.
     */
    private static String url = null;

    public static void create( CampaignRow campaign, String value_url )
    {
        Debug.TE.println( "TotalBodies.create()" );
        user = campaign.getUser();
        url = value_url;

        // The campaign row is saved before any message is created from it.
        campaign.update();

        // look up SENDER table rows
        {
            Debug.TE.println( "Create senders" );

            // Senders are fetched by name for this user and cast, with no null check made here.
            SenderRow sender1 = (SenderRow) SenderTable.getInstance()
                    .getRowByName( "Alice Example", user );
            SenderRow sender2 = (SenderRow) SenderTable.getInstance()
                    .getRowByName( "Carl Sample", user );
            SenderRow sender3 = (SenderRow) SenderTable.getInstance()
                    .getRowByName( "Dana Placeholder", user );
            SenderRow sender4 = (SenderRow) SenderTable.getInstance()
                    .getRowByName( "ClickRewards Statement", user );

            // create MESSAGE and MESSAGE_BODY table rows

            Debug.TE.println( "Create Messages and Bodies" );

            // Each message gets its subject copied from its name and is then saved before bodies
            // are attached to it.
            MessageRow message = campaign.createMessage();

            message.setName( "Family Offer" );
            message.setSender( sender1 );
            message.setSubject( message.getName() );
            message.update();

            // Each offer message gets two bodies, type 2 for the HTML file and type 1 for the text
            // file, each saved right after its URL is set.
            MessageBodyRow body = message.createBody( 2L ); // HTML body
            body.setContentURL( value_url + "html/family.html" );
            body.update();

            body = message.createBody( 1L ); // text body
            body.setContentURL( value_url + "text/family.txt" );
            body.update();

            // =============================

            message = campaign.createMessage();

            message.setName( "Business Offer" );
            message.setSender( sender2 );
            message.setSubject( message.getName() );
            message.update();

            body = message.createBody( 2L );
            body.setContentURL( value_url + "html/business.html" );
            body.update();

            body = message.createBody( 1L );
            body.setContentURL( value_url + "text/business.txt" );
            body.update();

            // =============================

            message = campaign.createMessage();

            message.setName( "Movie Offer" );
            message.setSender( sender3 );
            message.setSubject( message.getName() );
            message.update();

            body = message.createBody( 2L );
            body.setContentURL( value_url + "html/movies.html" );
            body.update();

            body = message.createBody( 1L );
            body.setContentURL( value_url + "text/movies.txt" );
            body.update();

            // =============================
            message = campaign.createMessage();

            // Unlike the three offers, this message's subject differs from its name.
            message.setName( "ClickRewards Statement" );
            message.setSender( sender4 );
            message.setSubject( "Your ClickRewards Statement" );
            message.update();

            // Built from the saved message's ID, so the message update() above must come first.
            MessageHandler handler = new MessageHandler( message.getID() );

            {
                // create the message parameters
                {
                    MessageParameterRow mpr = message
                            .createParameter();
                    mpr = message.createParameter();
                }

                {
                    // Each table parameter maps one CUSTOMER_MASTER column, read as VARCHAR, to a
                    // named template variable; all three configured parameters use order 10.
                    MessageParameterRow mpr = message.createParameter();

                    mpr.setTableName( "CUSTOMER_MASTER" );
                    mpr.setColumnName( "LAST_NAME" );
                    mpr.setType( Types.VARCHAR );
                    mpr.setOrder( 10 );
                    mpr.setVariableName( "lastname" );

                    mpr.update();
                }
                {
                    MessageParameterRow mpr = message.createParameter();

                    mpr.setTableName( "CUSTOMER_MASTER" );
                    mpr.setColumnName( "FIRST_NAME" );
                    mpr.setType( Types.VARCHAR );
                    mpr.setOrder( 10 );
                    mpr.setVariableName( "firstname" );

                    mpr.update();
                }
                {
                    // Attribute lookup is by name within the user's company, not by user as for
                    // senders and interests.
                    AttributeRow atr = (AttributeRow) AttributeTable
                            .getInstance().getRowByName(
                                    "Last Active Merchant Shopped At",
                                    user.getCompanyID() );

                    MessageParameterRow mpr = message.createParameter();

                    // This parameter is bound to an attribute row instead of a table and column.
                    mpr.setAttribute( atr );
                    mpr.setOrder( 10 );
                    mpr.setVariableName( "last_merchant" );

                    mpr.update();
                }

                // ----test html type page
                body = message.createBody( 2L );
                body.setContentURL( value_url + "partner\\"
                        + "DynContent\\TestDynamicPage.jsp?" +
                        "content_type=HTML" );
                // The body is saved before parseItems reads it; each exception is logged without
                // stopping the setup, and the two narrower catches must stay before the
                // IOException catch because both are IOException subclasses.
                body.update();
                try
                {
                    handler.parseItems( body );
                }
                catch( MalformedURLException ex )
                {
                    Errors.println( ex );
                }
                catch( UnsupportedEncodingException ie )
                {
                    Errors.println( ie );
                }
                catch( IOException ex )
                {
                    Errors.println( ex );
                }

                // ---- plain text type page
                body = message.createBody( 1L );
                body.setContentURL( value_url + "partner\\"
                        + "DynContent\\TestDynamicPage.jsp?" +
                        "content_type=text" );
                body.update();

                try
                {
                    handler.parseItems( body );
                }
                catch( MalformedURLException ex )
                {
                    Errors.println( ex );
                }
                catch( UnsupportedEncodingException ie )
                {
                    Errors.println( ie );
                }
                catch( IOException ex )
                {
                    Errors.println( ex );
                }

                // ---- test aol type page
                EmailClientRow ecr = (EmailClientRow) EmailClientTable
                        .getInstance().getRowByName( "AOL 3.0, 4.0" );

                // createBody takes the looked-up email client row's ID here, in the same argument
                // slot as the 1L and 2L literals above.
                body = message.createBody( ecr.getID() );
                body.setContentURL( value_url + "partner\\" +
                        "DynContent\\TestDynamicPage.jsp?" +
                        "content_type=AOL" );
                body.update();
            }
        }

        // associate the statement INTEREST with its LINKs

        InterestRow statement = (InterestRow) InterestTable.getInstance()
                .getRowByName( "Statement Sent", user );
        // Each row looked up from here on is checked with Debug.kcassert before it is used.
        Debug.kcassert( statement != null );

        LinkRow tmpLink = null;

        tmpLink = (LinkRow) LinkTable.getInstance().getRowByName(
                "About Clickrewards", user );
        Debug.kcassert( tmpLink != null );
        // addInterest returns an object whose update() saves the new link-interest association.
        tmpLink.addInterest( statement ).update();

        // These two links are found by URL within the user's company rather than by name for the
        // user.
        tmpLink = LinkTable.getInstance().getLinkByUrl(
                "http://www.partner.example/index2.html",
                user.getCompanyID() );
        Debug.kcassert( tmpLink != null );
        tmpLink.addInterest( statement ).update();

        tmpLink = LinkTable.getInstance().getLinkByUrl(
                "http://www.truste.org/policy/19/", user.getCompanyID() );
        Debug.kcassert( tmpLink != null );
        tmpLink.addInterest( statement ).update();

        // create INTEREST table rows
        Debug.TE.println( "Create interests" );

        // Runs last, after user was set at the top of create; each call saves a new interest row
        // owned by that user.
        createInterest( "Movies" );
        createInterest( "Women" );
        createInterest( "Business" );
        createInterest( "Family" );
    }

    /**
     * Reads the static user field, so it only works after create has assigned it; returns the
     * saved row, which the callers here ignore.
     */
    private static InterestRow createInterest( String name )
    {
        InterestRow row = (InterestRow) InterestTable.getInstance()
                .createRow( user );
        row.setName( name );
        row.update();
        return row;
    }
}
