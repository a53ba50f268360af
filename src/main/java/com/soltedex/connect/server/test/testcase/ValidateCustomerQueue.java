/*
 * Checks that customers listed in a data file were placed into the customer queue for a campaign
 * and segment. loadData passes the file name argument to validateCustomers, which reads the file
 * line by line. It turns the campaign, segment and customer names into IDs through the three
 * lookup methods and asks the customer queue table whether each triple exists. Found entries are
 * counted against the number of lines read. Every mismatch is collected into one failure text,
 * which is emailed to the admin addresses before Failure is returned.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.lib.Version;
import com.soltedex.connect.common.sysparam.sys.AdminNotifyAddresses;
import com.soltedex.connect.server.service.ReliableEmailAgent;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ValidateCustomerQueue
       extends CRMTest
    {

    /**
     * Short name of the test, set inside validateCustomers from the same argument as the data file
     * and read afterwards by loadData's progress messages.
     */
    public String TestName;

    public ValidateCustomerQueue()
        {
        super( "ValidateCustomerQueue" );
        }

    /**
     * Runs the whole validation; the check happens here rather than in checkResult, which always
     * returns Success.
     */
    @Override
    public TestResult loadData()
        {
        if( vArgs.size() < 1 )
            {
            updateProgress( "Incorrect args" );
            return TestResult.BadArgs;
            }
        
        // The outcome goes to progress and to the returned result.
        if( this.validateCustomers( ( String )vArgs.elementAt( 1 ) ) == TestResult.Success )
        	{
            // TestName is read only after validateCustomers has set it in the condition above.
            updateProgress( "Test " + TestName + " passed");
        	return TestResult.Success;
        	}

        updateProgress( "Test " + TestName + " failed" );
        return TestResult.Failure;
        }
    
    @Override
    public TestResult checkResult()
	   {
    	return TestResult.Success;
	   }
    
    public TestResult validateCustomers( String fileName )
        {
        // Counts every non-comment line read, which is the expected number of queue entries.
        long CQcountVal = 0;
        String query = null;
        String campaign = null;
        String segment = null;
        String customer = null;
        String failures = null;
        String debugMsg = " ";

        // Counts lines whose customer was found in the queue.
        long customersPerCampaign = 0;

        long campaignID = 0;
        long instanceID = 0;
        long customerID = 0;

        CustomerQueueTable customerQueueTable = CustomerQueueTable.getInstance();
        try
        {
        	
        /*
         *       Each non-comment line of the data file has the form
         *       campaign:segment:customer; the campaign is taken from the first line.
         */

            fileName = fileName.replace( '/', File.separatorChar );
            // Together with the previous replace, both kinds of slash become the platform
            // separator, so the same argument works on either platform.
            fileName = fileName.replace( '\\', File.separatorChar );

            FileReader fr = new FileReader( new File( fileName).getCanonicalPath() );
            BufferedReader in = new BufferedReader( fr );

            String line;

            TestName = ( String ) vArgs.elementAt( 1 );

            Debug.TE.println( "TestName is "+ TestName);

            // Strips up to four leading backslash-separated parts: a\b\c\d\run1.txt becomes
            // run1.txt. When no backslash is left, indexOf gives -1 and substring(0) leaves the
            // name as it is.
            for(int i=0; i<4; i++)
            	{
            	TestName = TestName.substring( TestName.indexOf( '\\' ) + 1 ).trim();
            	}
           
            while( ( line = in.readLine()) != null )
                {
                line = line.trim();

                // Only lines starting with # are skipped; a blank line is counted like a data
                // line.
                if( line.startsWith( "#" ) ) continue;

                CQcountVal++;

                // Only the first data line sets the campaign, so every later line is checked
                // against that campaign ID whatever its own first field says.
                if( CQcountVal == 1 )
                    {
                    campaign = line.substring( 0, line.indexOf( ':' ) ).trim();
                    campaignID = this.getCampaignID( campaign );
                    }

                // The segment lies between the first and last colon and the customer after the
                // last one, so a line needs at least two colons: "c1:seg A:cust1" gives segment
                // "seg A" and customer "cust1". With fewer colons substring throws, and the
                // general catch below ends the reading.
                segment = line.substring( line.indexOf( ':' ) + 1, line.lastIndexOf( ':' ) ).trim();
                instanceID = this.getInstanceID( segment );

                customer = line.substring( line.lastIndexOf( ':' ) + 1 ).trim();
                customerID = this.getCustomerID( customer );

                debugMsg = "\n  Customer " + customer +
                    "\n of campaign " + campaign +
                    "\n and segment " + segment ;

                if( customerQueueTable.checkCustomerExistence_TE( instanceID, campaignID, customerID ) )
                    {
                    customersPerCampaign++;

                    Debug.TE.println( "SUCCESS: " + debugMsg + "\n successfully placed into CUSTOMER_QUEUE" );
                    }

                else
                    {
                    Debug.TE.println( "FAILURE: Customer " + debugMsg + " failed to be placed into CUSTOMER_QUEUE" );
                    // Failures are appended to one text, which starts on the first failure, so
                    // failures stays null while every check passes.
                    failures = ( failures != null ? failures : "" ) + 
                               "FAILURE: Test " +
                               TestName + 
                               debugMsg + 
                               "\n  failed to be placed into CUSTOMER_QUEUE" + "\n";
                    }
                }
            }

        catch( IOException exc )
            {
            // A read error is recorded as a failure, so it leads to the email and a Failure
            // result.
            Errors.println( exc, "Error reading data file " + fileName + '!' );
            failures = ( failures != null ? failures : "" ) + "FAILURE: Test " + TestName + "\n  Error reading data file " + fileName + "\n";
            }

        catch( Exception e )
            {
            // Any other exception is only logged. When it comes from a data line, that line was
            // already counted, so the count check below still reports a mismatch.
            Errors.println( e, "Could not read script file " + fileName );
            }

        // For example, 10 data lines with 9 customers found adds a total failure of 9 against 10
        // on top of the one line failure. A file with no data lines gives 0 against 0 and passes.
        if( CQcountVal == customersPerCampaign )
            {
            Debug.TE.println( "SUCCESS: Total " + campaign + " CQ count " + customersPerCampaign + " equal to expected count " + CQcountVal );
            }
        else
            {
            failures = ( failures != null ? failures : "" ) + "FAILURE: Test " + TestName + "\n  Total " + campaign + " CQ count " + customersPerCampaign + " NOT equal to expected count " + CQcountVal + "\n";
            Debug.TE.println( "FAILURE: Total " + campaign + " CQ count " + customersPerCampaign + " NOT equal to expected count " + CQcountVal );
            }

        // The email is sent only when something failed, and Failure is returned whether or not it
        // could be sent.
        if( failures == null )
            return TestResult.Success;
        else
            sendEmail( failures );


        return TestResult.Failure;
        }

    private void sendEmail( String failures )
        {
        StringBuffer body = new StringBuffer();

        String machine = Util.getLocalHostName();

        SimpleEmailMessage msg = new SimpleEmailMessage();
        msg.setRecipients( AdminNotifyAddresses.getInstance().getValueNoCache() );

        // With no valid admin recipients the method returns without sending, and the caller still
        // reports Failure.
        if ( !msg.areRecipientsValid() ) return;

        msg.setSubject( ":-( TQ Validation Failures (" + machine + ")" );

        body.append( "The following TQ Validation failures occurred at " );
        body.append( CRMTime.getDateString( CRMTime.getCurrentMillis() ) );
        body.append( Util.newLine ).append( Util.newLine );

        body.append( failures );
        body.append( Util.newLine ).append( Util.newLine );

        body.append( "Version: " + Version.version ).append( Util.newLine );

        msg.setBody( body.toString() );

        ReliableEmailAgent.getInstance().send( msg );
    }

    /**
     * Uses the first campaign row with this name. When none is found it returns 999999, which is
     * then passed to the queue check like a real ID.
     */
    public long getCampaignID( String campaignName )
        {
        VArray campaignMasterRowArray = CampaignTable.getInstance().getRowsByName_TE( campaignName );

        if (campaignMasterRowArray.isEmpty() ) return 999999;

        CampaignRow campaignRow = ( CampaignRow ) campaignMasterRowArray.elementAt( 0 );
        return campaignRow.getID();
    }

    /**
     * Same pattern as getCampaignID, keyed on the customer's email.
     */
    public long getCustomerID( String customerEMail )
        {

        VArray customerMasterRowArray = CustomerTable.getInstance().getRowsByEmail_TE( customerEMail );

        if (customerMasterRowArray.isEmpty() ) return 999999;

        CustomerRow customerRow = ( CustomerRow ) customerMasterRowArray.elementAt( 0 );
        return customerRow.getID();
        }

    /**
     * Resolves a segment name to its row, then returns the ID of the first instance queue row for
     * that segment; a missing segment or no queue rows both give 999999.
     */
    public long getInstanceID( String segmentName )
        {
        SegmentRow segmentRow = ( SegmentRow )SegmentTable.getInstance().getRowByName( segmentName );
        
        if (segmentRow == null) return 999999;
        
        long segmentID = segmentRow.getID();

        VArray instanceQueueRowArray = InstanceQueueTable.getInstance().getRowsBySegmentId_TE( segmentID );
        
        if ( instanceQueueRowArray.isEmpty() ) return 999999;
        
        InstanceQueueRow instanceQueueRow = ( InstanceQueueRow ) instanceQueueRowArray.elementAt( 0 );

        return instanceQueueRow.getID();
        }
    }
