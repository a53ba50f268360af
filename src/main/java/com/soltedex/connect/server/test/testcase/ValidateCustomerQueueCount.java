/*
 * Checks how customers were spread over test segments by comparing each segment's number of
 * customer queue entries with the share it should have received. loadData reads a tolerance
 * percentage, the customer count and a mode from the arguments. It then builds the list of segment
 * percentages, either equal shares or one value per argument. validateSegmentCount finds each
 * segment by a name built from its position or percentage and sums queue counts over all of its
 * instance queue rows. Every segment outside the tolerance goes into a failure text that is
 * emailed to the admin addresses.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustomerQueueTable;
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

public class ValidateCustomerQueueCount
       extends CRMTest
    {


    public ValidateCustomerQueueCount()
        {
        super( "ValidateCustomerQueueCount" );
        }

    /**
     * Expected arguments from index 1 are the tolerance percentage and the number of customers.
     * Then comes "equal" followed by the segment count, or "custom" followed by one percentage per
     * segment.
     */
    @Override
    public TestResult loadData()
        {
        if( vArgs.size() < 1 )
            {
            updateProgress( "Incorrect args" );
            return TestResult.BadArgs;
            }

        for( int i=0; i<vArgs.size(); i++ )
        	{
        	Debug.TE.println( "parameter " + i+" is " + vArgs.elementAt( i ));
        	}

        	int NumPercentage = Numbers.getInt( ( String )vArgs.elementAt( 1 ), 1 );
            int NumCustomers = Numbers.getInt( ( String )vArgs.elementAt( 2 ), 1 );

            Debug.TE.println( "NumCustomers is "+ NumCustomers);

            // Any mode other than equal or custom is rejected below with BadArgs.
            String RandomType = (String)vArgs.elementAt( 3 );

            Debug.TE.println( "RandomType is "+ RandomType);

        // Determine Number (n) of Equal Segments and Static Percentages of each segment chosen

            double[] SegmentPercentages = null;

            if( RandomType.equals( "equal" ) )
        	{
                	int NumEqualSegments;

                	SegmentPercentages = new double[ Numbers.getInt( ( String )vArgs.elementAt( 4 ), 1 ) ];

                	NumEqualSegments = Numbers.getInt( ( String )vArgs.elementAt( 4 ), 1 );

                	for( int count=0; count<NumEqualSegments; count++ )
                    	    {
                        	    // 100 / NumEqualSegments is integer division, so the share is
                        	    // truncated before it is stored: 3 segments give 33.0 each, and
                        	    // the rounding on the next line changes nothing.
                        	    SegmentPercentages[ count ] = 100 / NumEqualSegments;
                                    SegmentPercentages[ count ] = Math.round( SegmentPercentages[ count ] );
                            }
        	}

            else if( RandomType.equals( "custom" ) )
                    {
                    int NumCustomSegments;

                    // Every argument from index 4 on is one segment's percentage; with 7 arguments
                    // there are 3 segments, read from indices 4, 5 and 6.
                    SegmentPercentages = new double[( vArgs.size() - 4 ) ];

                    NumCustomSegments = ( vArgs.size() - 4 );

                    Debug.TE.println( "NumCustomSegments = " + NumCustomSegments );

                        for( int count=0; count<NumCustomSegments; count++ )
                            {
                        	    SegmentPercentages[ count ] = Numbers.getDouble(
                        	    (String)vArgs.elementAt( count+4 ), 1.0 );

                        	    Debug.TE.println( "SegmentPercentages[" + count + "] = " + SegmentPercentages[ count ] );
                            }
                    }

        	else
        		{
        		updateProgress( "Incorrect args" );
        		return TestResult.BadArgs;
        		}

            if( this.validateSegmentCount( NumPercentage,
        				       RandomType,
        				       NumCustomers,
        				       SegmentPercentages ) == TestResult.Success )
        	{
        	updateProgress( "Test Random "+ RandomType + " Segmentation passed");
        	return TestResult.Success;
        	}

            updateProgress( "Test Random "+ RandomType + " Segmentation failed" );
            // Returns Failure when validation failed. The details show in progress and in the
            // email.
            return TestResult.Failure;
        }

    /**
     * Always Success; the real outcome is returned by loadData.
     */
    @Override
    public TestResult checkResult()
	   {
    	return TestResult.Success;
	   }

    /**
     * Only "equal" selects the equal-share branch; any other mode is handled as custom, with a
     * different naming, expected count and tolerance.
     */
    public TestResult validateSegmentCount( int NumPercentage,
    					    String RandomType,
    					    int NumCustomers,
    					    double[] SegmentPercentages )
        {
        long SegmentCount;

        long SegmentCountExpected;
        long instance_id;
        long segment_id;

        String query = null;
        String SegmentPercentage = null;
        String segmentName;
        String failures = null;

        SegmentRow segmentRow = null;
        InstanceQueueRow instanceQueueRow = null;
        segment_id = 0;
        instance_id = 0;

        Debug.TE.println( "SegmentPercentages length is:  " + SegmentPercentages.length );
        Debug.TE.println( "SegmentPercentages values are:  " );

        for( int i=0; i<SegmentPercentages.length; i++ )
            {
        	Debug.TE.println( "percentage is:  " + SegmentPercentages[ i ] );
            }

    	if( RandomType.equals( "equal" ) )
        	{
        	for( int count=0; count<SegmentPercentages.length; count++ )
                    {
                    int countplus1 = count+1;

                    // Equal segments are named by their 1-based position, for example "TQ1: Equal
                    // #2" for index 1.
                    segmentName = "TQ1: Equal #" +  countplus1 + "";

                    segmentRow = (SegmentRow) SegmentTable.getInstance().getRowByName(segmentName);

                    SegmentCount = 0;
                        
                    segment_id = segmentRow.getID();

                    // A segment may have several instance queue rows, and its count is the sum of
                    // their customer queue counts.
                    VArray instanceQueueRowArray = InstanceQueueTable.getInstance().getRowsBySegmentId_TE( segment_id );
                   
                    for ( int jj = 0 ; jj < instanceQueueRowArray.size() ; jj++ )
                        {
                    	instanceQueueRow = ( InstanceQueueRow ) instanceQueueRowArray.elementAt( jj );
                    	instance_id = instanceQueueRow.getID();

                    	SegmentCount +=CustomerQueueTable.getInstance().getCountByInstanceId_TE( instance_id );
                        }

                    // The expected count is the segment's share of NumCustomers: 33.0 percent of
                    // 1000 customers rounds to 330.
                    SegmentCountExpected = Math.round( SegmentPercentages[ count ] * NumCustomers / 100.0 );

                    // The tolerance is a fraction of an even split, and NumCustomers / length is
                    // integer division. With tolerance 5, 1000 customers and 3 segments it is 5 *
                    // 0.01 * 333 = 16.65, so counts from 314 to 346 pass for an expected 330.
                    if ( Math.abs( SegmentCount - SegmentCountExpected ) <=
                         NumPercentage * 0.01 * (NumCustomers / SegmentPercentages.length) )
        		{
        		Debug.TE.println( "SUCCESS: " +
        				       "Segment " +
        				       segmentName +
        				       " count " +
        				       SegmentCount +
        				       " approximately equal to expected count " +
        				       SegmentCountExpected );
        		}
        	else
        		{
        		// Failures are appended to one text, which stays null until the first segment
        		// fails.
        		failures = ( failures != null ? failures : "" ) +
        			   "FAILURE: Segment Equal #" +
        			   countplus1 +
        			   " count " +
        			   SegmentCount +
        			   " NOT close to expected count " +
        			   SegmentCountExpected + "\n";

        		Debug.TE.println( "FAILURE: Segment " +
        			          segmentName +
        			          " count " +
        			          SegmentCount +
        			          " NOT close to expected count " +
        			          SegmentCountExpected );
        		}

                    }

        	}
    	else
        	{
        	for( int count=0; count<SegmentPercentages.length; count++ )
                    {
                    // The percentage is turned into text by double-to-string conversion, so 25
                    // becomes "25.0" and the segment looked up is "TQ1: 25.0 %".
                    SegmentPercentage = "" + SegmentPercentages[ count ];
                    Debug.TE.println( "SegmentPercentage is "+ SegmentPercentage);

                    segmentName = "TQ1: " + SegmentPercentage + " %";             
                    
                    segmentRow = (SegmentRow) SegmentTable.getInstance().getRowByName(segmentName);

                    SegmentCount = 0;
                    
                    segment_id = segmentRow.getID();
                    
                    VArray instanceQueueRowArray = InstanceQueueTable.getInstance().getRowsBySegmentId_TE( segment_id );

                    for ( int jj = 0 ; jj < instanceQueueRowArray.size() ; jj++ )
                        {
                        instanceQueueRow = ( InstanceQueueRow ) instanceQueueRowArray.elementAt( jj );
                        instance_id = instanceQueueRow.getID();

                        SegmentCount += CustomerQueueTable.getInstance().getCountByInstanceId_TE( instance_id );
                        }               
                    
                    // The expected count is the segment's percentage of NumCustomers, rounded: 25
                    // percent of 1000 gives 250.
                    SegmentCountExpected = Math.round( SegmentPercentages[ count ] * NumCustomers * 0.01 );
                    
                    // Here the tolerance scales with the expected count itself: with tolerance 10
                    // and an expected 250, counts from 225 to 275 pass.
                    if( Math.abs( SegmentCount - SegmentCountExpected ) <=
                          NumPercentage * 0.01 * SegmentCountExpected )
        		{
        		Debug.TE.println( "SUCCESS: Segment "+ segmentName +
        				       " count "+ SegmentCount+ 
        				       " approximately equal to expected count " + SegmentCountExpected );
        		}
        	else
        		{
        		// The percentage is cast to int only for this message, so 12.5 is shown as 12.
        		failures = ( failures != null ? failures : "" ) + "FAILURE: Segment % " +
        			   (int)SegmentPercentages[ count ] +
        			   " count " +
        			   SegmentCount +
        			   " NOT close to expected count " +
        			   SegmentCountExpected + "\n";

        		Debug.TE.println( "FAILURE: Segment "+ segmentName +
        				       " count "+ SegmentCount+ 
        				       " NOT close to expected count " + SegmentCountExpected );
        		}
                    }
        	}

        // Success is returned only when no segment failed; otherwise Failure is returned after the
        // email is sent or skipped.
        if( failures == null )
        	{
        	return TestResult.Success;
        	}
        else
        	{
        	sendEmail( failures );
        	}

        return TestResult.Failure;
        }

    /**
     * Builds and sends one summary email with the host name, the current time, the failure text
     * and the version.
     */
    private void sendEmail( String failures )
        {
        StringBuffer body = new StringBuffer();

        String machine = Util.getLocalHostName();

        SimpleEmailMessage msg = new SimpleEmailMessage();
        msg.setRecipients( AdminNotifyAddresses.getInstance().getValueNoCache() );

        // Without valid admin recipients nothing is sent.
        if ( !msg.areRecipientsValid() ) return;

        msg.setSubject( ":-( TQ Random Segmentation Failure (" + machine + ")" );

        body.append( "The following TQ Random Segmentation failures occurred at " );
        body.append( CRMTime.getDateString( CRMTime.getCurrentMillis() ) );
        body.append( Util.newLine ).append( Util.newLine );

        body.append( failures );
        body.append( Util.newLine ).append( Util.newLine );

        body.append( "Version: " + Version.version ).append( Util.newLine );

        msg.setBody( body.toString() );

        ReliableEmailAgent.getInstance().send( msg );
    }
}
