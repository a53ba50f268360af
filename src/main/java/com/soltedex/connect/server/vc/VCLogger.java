/*
 * Records virtual-customer activity in the database: received message sizes, cookies, conversions
 * with per-interest subtotals, link clicks, and per-message flags such as read, bounce or reply
 * type. Each flag method goes through getRow, which finds or creates the customer-queue row for
 * the message's customer, instance and event queue ids; the method then sets one field and saves.
 * The LogToDatabase property, read once when the singleton is built, switches logging. When it is
 * false, every public log method returns at once, apart from the debug print at the start of
 * log(VcConversion).
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;
import com.soltedex.connect.server.aliaser.UnaliasingResult;
import com.soltedex.connect.server.tracker.Cookie;

public class VCLogger extends CRMObject
{
    private static VCLogger instance = null;
    /**
     * Static, so the value read by the constructor applies to every caller; the default of true
     * lasts only until that read.
     */
    private static boolean logToDB = true;

    private VCLogger()
    {
        // This call loads the properties file, which the static VCConfig getter below depends on.
        VCConfig.getInstance();
        logToDB = VCConfig.getBoolean("LogToDatabase");
    }

    public static synchronized VCLogger getInstance()
    {
        if (instance == null)
        {
            instance = new VCLogger();
        }
        return instance;
    }

    /**
     * Adds a new email-history row on every call, so logging the same message twice gives two
     * rows. The customer-queue row is ensured first.
     */
    public void log(MessageContext mc, long size)
    {
        if (! logToDB)
        {
            return;
        }
        
        // makes sure the customer queue row exists
        this.getRow(mc);

        VCEmailHistoryTable table = VCEmailHistoryTable.getInstance();
        VCEmailHistoryRow   row = (VCEmailHistoryRow) table.createRow();

        row.setCustomerID(mc.getCustomerId());
        row.setInstanceID(mc.getInstanceId());
        row.setEventQueueID(mc.getEventQueueId());
        row.setSize(size);
        row.update();
    }

    /**
     * Finds the row by customer and cookie name and rewrites it, or creates one when none is
     * found. Repeated calls for the same name therefore update one row instead of adding more.
     */
    public synchronized void log(Cookie cookie, long customerId)
    {
        if (! logToDB)
        {
            return;
        }
        
        VcCookieRow row = VcCookieTable.getInstance().getRowByCustomerAndName(
                customerId, cookie.getName());

        if (row == null)
        {
            row = (VcCookieRow) VcCookieTable.getInstance().createRow();
        }
        row.setCustomerID(customerId);
        row.setName(cookie.getName());
        row.setValue(cookie.getValue());
        row.setExpirationDate(cookie.getExpirationDate());
        row.update();
    }

    public synchronized void log(VcConversion conversion)
    {
        Debug.VC.println("log conversion: " + conversion);
        
        if (! logToDB)
        {
            return;
        }
        VcConversionHistoryRow row = 
                (VcConversionHistoryRow) VcConversionHistoryTable.getInstance().createRow();
        
        //setting required fields
        row.setCustomerID(conversion.getCustomerId());
        row.setInstanceId(conversion.getInstanceId());
        row.setEventQueueId(conversion.getEventQueueId());
        row.setLinkId(conversion.getLinkId());

        /* If this conversion has subtotals and interests lists, and no 
           total was specified, then we use the sum of the subtotals as
           the total value
        */
        long sum = 0;
        long [] arr = conversion.getSubtotals();
        String [] intr = conversion.getInterestsArray();

        
        /* A total of zero or less counts as no total given */
        long cid = 0;
        // A positive explicit total wins; otherwise the subtotals are summed, and with no
        // subtotals the link's conversion value is used. For example, total 0 with subtotals {5,
        // 7} stores 12. Total 0 with no subtotals and a link valued at 30 stores 30. Total 40
        // stores 40 whatever the subtotals are.
        if((sum = conversion.getTotal())<=0) {
            //if there were subtotals specified
            if((arr.length) > 0) {                
                sum = 0;
                for (int i=0;i<arr.length;i++) {
                    sum = sum + arr[i];            
                }      
                Debug.VC.println("No. of subtotals=" + arr.length);
	            Debug.VC.println("Total with interest list =" + sum);
            } else {
                CustomerRow crow =
                    CustomerTable.getInstance().getCustomerByID(conversion.getCustomerId());

                String  where = "link_id = ? and company_id = ?";
                DataSelect ds = new DataSelect(where);
                ds.addParam(conversion.getLinkId());
                
                LinkRow lrow;
                if (crow != null) {
                    // The link lookup is scoped to the customer's company; with no customer row,
                    // company id 0 is bound instead.
                    ds.addParam(crow.getCompanyID());
                } else {
                    ds.addParam(0);
                }
                lrow = (LinkRow) LinkTable.getInstance().getRow(ds);
                
                if (lrow != null) 
                {
                    sum = (long) lrow.getConversionValue();                        
                } 
                else 
                {
                    // No matching link for that company leaves the total at 0.
                    sum = 0;
                }
                
                Debug.VC.println("Link Id = " + conversion.getLinkId());
                Debug.VC.println("Total from link master=" + sum);
            }
        }
        row.setTotalValue(sum);

		String temp = conversion.getEmail();
		if (temp != null)
		{
			row.setEmailAddress(temp);
		}
		
		temp = conversion.getInvoice();
		if (temp != null)
		{
			row.setInvoiceNumber(temp);
		}
		
		temp = conversion.getCookieString();
		if (temp != null)
		{
			row.setCookieString(temp);
		}
		// The conversion row is saved before the interest rows are built, since each of them reads
		// this row's id through row.getID().
		row.update();

        //creating vc_conversion_interests rows
        if((arr.length) > 0) {
           // With no customer row, company id 0 is used instead, as for the link lookup.
           CustomerRow crow = CustomerTable.getInstance().getCustomerByID(conversion.getCustomerId());
           // Subtotals and interest names are paired by index: the i-th subtotal is stored against
           // the interest named intr[i], so intr needs at least as many entries as arr.
           for (long i=0;i<arr.length;i++) {
                // A name not found in the company's interests only gets a debug line. Its subtotal
                // still counts in a summed total but gets no interest row.
                InterestRow introw = (InterestRow)InterestTable.getInstance().getRowByName(intr[(int)i], crow != null ? crow.getCompanyID() : 0);
                //only if there is interest exists in master
                if (introw != null) {
                    VCConversionInterestsRow irow =
                            (VCConversionInterestsRow)
                            VCConversionInterestsTable.getInstance().createRow();
            
                    irow.setConversionId(row.getID());
                    irow.setInterestId(introw.getID());
                    irow.setTotalValue(arr[(int)i]);
                    irow.update();
                    Debug.VC.println("Row created in vc_conversion_interests for interest= " + intr[(int)i]);
                } else {
                   Debug.VC.println("FAILED to get Interest record: " + intr[(int)i] + (crow != null ? crow.getCompanyID() : 0));
                }
            }      
        }
       
		
	}
	
	/**
	 * Logs a click on a link of a message.
	 **/
	public synchronized void logClicked(MessageContext mc, String link)
	{
		if (! logToDB)
		{
			return;
		}

		Debug.VC.println("Link clicked: " + link);
		
		// The click-history row takes its ids from this resolved link, while the click counter
		// further down is keyed by the ids in mc.
		UnaliasingResult result = AliasedLinkCache.getInstance().getIDs(link);

        Debug.VC.println("ids: " + result);

		// Invalid link for this customer
		if (result == null)
        {
			return;
        }
        
        // read detector link
        if (result.getLinkId() == -3L)
        {
            // A read-detector hit counts as a read, not as a click, and writes no click-history
            // row.
            logRead(mc);
            return;
        }

        // HTML detector link
        if (result.getLinkId() == -2L)
        {
            // HTML-detector hits are dropped without any row or counter change.
            return;
        }

		VCClickHistoryTable table = VCClickHistoryTable.getInstance();
		VCClickHistoryRow   row = (VCClickHistoryRow) table.createRow();

		row.setCustomerID(result.getCustomerId());
		row.setInstanceID(result.getInstanceId());
		row.setEventQueueID(result.getEventQueueId());
		row.setLinkID(result.getLinkId());
		row.update();
		Debug.VC.println( "Added a row to vc_click_history. customer_id = " + 
			result.getCustomerId() + " Instance id = " + 
			result.getInstanceId() + " EventQueueId " + 
			result.getEventQueueId() + " Link id = " +
			result.getLinkId());

        // Read-modify-write of the click counter, e.g. 2 becomes 3; every logged click counts,
        // repeats of one link included. It runs under this object's lock because logClicked is
        // synchronized.
        CustomerQueueVCRow cqRow = this.getRow(mc);
        int clicked = cqRow.getMessageClicked();
        cqRow.setMessageClicked(clicked + 1);
        cqRow.update();
	}

    /**
     * Reached directly and from logClicked on a read-detector link; the flag only ever goes to
     * true, so repeated reads change nothing.
     */
    public void logRead(MessageContext mc)
    {
        if (! logToDB)
        {
            return;
        }
        
        CustomerQueueVCRow cqRow = this.getRow(mc);
        cqRow.setMessageRead(true);
        cqRow.update();
    }

    /**
     * Like the other flag methods below, sets one boolean to true on the message's customer-queue
     * row, creating that row first if absent.
     */
    public void logExpectedReply(MessageContext mc)
    {
        if (! logToDB)
        {
            return;
        }

        CustomerQueueVCRow cqRow = this.getRow(mc);
        cqRow.setExpectedReply(true);
        cqRow.update();
    }

    public void logSubscribeReply(MessageContext mc)
    {
        if (! logToDB)
        {
            return;
        }

        CustomerQueueVCRow cqRow = this.getRow(mc);
        cqRow.setSubscribe(true);
        cqRow.update();
    }
    
    /**
     * Persistent and temporary bounces are separate flags, so one message can carry both.
     */
    public void logPersistentBounce(MessageContext mc)
    {
        if (! logToDB)
        {
            return;
        }

        CustomerQueueVCRow cqRow = this.getRow(mc);
        cqRow.setBounce(true);
        cqRow.update();
    }
    
    public void logTempBounce(MessageContext mc)
    {
        if (! logToDB)
        {
            return;
        }

        CustomerQueueVCRow cqRow = this.getRow(mc);
        cqRow.setTempBounce(true);
        cqRow.update();
    }
    
    public void logUnsubscribeReply(MessageContext mc)
    {
        if (! logToDB)
        {
            return;
        }

        CustomerQueueVCRow cqRow = this.getRow(mc);
        cqRow.setUnsubscribe(true);
        cqRow.update();
    }

    public void logAutoReply(MessageContext mc)
    {
        if (! logToDB)
        {
            return;
        }

        CustomerQueueVCRow cqRow = this.getRow(mc);
        cqRow.setAutoReply(true);
        cqRow.update();
    }

    public void logNoContextReply(MessageContext mc)
    {
        if (! logToDB)
        {
            return;
        }

        CustomerQueueVCRow cqRow = this.getRow(mc);
        cqRow.setNoContextReply(true);
        cqRow.update();
    }

    public void logUnexpectedReply(MessageContext mc)
    {
        if (! logToDB)
        {
            return;
        }

        CustomerQueueVCRow cqRow = this.getRow(mc);
        cqRow.setUnexpectedReply(true);
        cqRow.update();
    }
    /**
     * Find-or-create keyed by mc's customer, instance and event queue ids. A new row is saved at
     * once, so the caller's later update changes an existing row. Synchronized so that two callers
     * cannot both miss the lookup and create duplicate rows through this method.
     */
    private synchronized CustomerQueueVCRow getRow(MessageContext mc)
    {
        CustomerQueueVCTable table = CustomerQueueVCTable.getInstance();
        CustomerQueueVCRow cqRow   = table.getRowByContext(mc);

        if (cqRow == null)
        {
            cqRow = (CustomerQueueVCRow) table.createRow();
    
            cqRow.setCustomerID(mc.getCustomerId());
            cqRow.setInstanceID(mc.getInstanceId());
            cqRow.setEventQueueID(mc.getEventQueueId());
            cqRow.update();
        }

        return cqRow;
    }
}
