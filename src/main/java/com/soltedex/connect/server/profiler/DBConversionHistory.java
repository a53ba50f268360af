/*
 * Records conversion log entries. Each update allocates a conversion row for its ID, then either
 * queues a CONVERSION_HISTORY insert that flush sends through the batch helper, or, when interest
 * updating is enabled, writes the conversion row and its per-interest rows straight through the
 * transaction manager. isDuplicate looks for an earlier conversion with the same invoice and
 * instance. The insert statement is prepared once, in the constructor, and reused for every queued
 * entry.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.ConversionInterestRow;
import com.soltedex.connect.common.db.ConversionInterestTable;
import com.soltedex.connect.common.db.ConversionRow;
import com.soltedex.connect.common.db.ConversionTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LinkContext;
import com.soltedex.connect.server.logger.ConversionLogEntry;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 *  This class is the DB update object for the CONVERSION_HISTORY table.
 *  It also handles updates to the Conversion and Conversion_Interest tables if enabled.
 */

class DBConversionHistory extends CRMObject {
    private TransactionManager tm;

    private CHBatchInsert batchInsert;
    DBConversionHistory( TransactionManager tm)
    {
        this.tm = tm;
        try
        {
            PreparedStatement pstmt = getInsert();
            this.batchInsert = new CHBatchInsert( pstmt);
        }
        catch( SQLException ex)
        {
            Debug.kcassert( true, ex);
        }
    }

    /**
     * Sends only the conversions queued on the batch path; rows from the interest path were
     * already written by rows.update.
     */
    void flush()
        throws SQLException
    {
        batchInsert.flush();
    }

    void cleanup()
    {
    }

    /**
     * Entries with no invoice number, or with instance ID 0 in their link context, are never
     * duplicates and cost no query; otherwise ConversionTable is asked whether a row exists for
     * that invoice and instance.
     */
    boolean isDuplicate( ConversionLogEntry entry)
    {
        String invoiceNumber = entry.getInvoiceNum();
        LinkContext lc = entry.getLinkContext();
        if( invoiceNumber == null || lc.getInstanceId() == 0)
            return false;
        else
            return ConversionTable.getInstance().existsRowsByInvoiceInstance( this.tm, invoiceNumber, lc.getInstance()) ;
    }


    private PreparedStatement getInsert()
        throws SQLException
    {
        return this.tm.prepareStatement( sqlInsert);
    }

    private final static String sqlInsert
        = "insert into CONVERSION_HISTORY (                CONVERSION_ID,                     CUSTOMER_ID,                      INSTANCE_ID,                      EVENT_QUEUE_ID,                   LINK_ID,                        TOTAL_VALUE,                   INVOICE_NUMBER,                   EMAIL_ADDRESS,                    REFERRAL_IND,                     UPDATE_DATETIME                     )                         values (?,?,?,?,?,?,?,?,?,?)     ";

    /**
     * The conversion row is created on both paths for its ID: the batch path uses only that ID and
     * never writes the row, while the interest path fills the row and writes it.
     */
    void update( ConversionLogEntry entry)
        throws SQLException
    {
        ConversionRow conversionRow = (ConversionRow)ConversionTable.getInstance().createRow();
        if( ProfilerSettings.getInstance().CONVERSION_UPDATE_INTEREST == false)
        {
            batchInsert.update( new Conversion( entry, conversionRow.getID()));
        }
        else
        {
            DataRowArray rows = new DataRowArray();
            conversionRow.setLinkContext( entry.getLinkContext());
            conversionRow.setTotalValue( entry.getTotalValue());
            String invoiceNum = entry.getInvoiceNum();
            // With no invoice number the conversion ID is used as text, e.g. ID 1234 gives "1234";
            // setUp applies the same default on the batch path.
            conversionRow.setInvoiceNumber( invoiceNum != null ? invoiceNum : ""+conversionRow.getID());
            conversionRow.setEmailAddress( entry.getEmailAddress());
            conversionRow.setReferral( entry.isReferral());
            rows.addElement( conversionRow);
            long [] interests = entry.getInterestIDs();
            double [] subtotals = entry.getSubtotals();
            // Subtotals are matched to interests by index, so the subtotal array must be at least
            // as long; interests {5, 9} with subtotals {12.0, 3.5} give two interest rows worth
            // 12.0 and 3.5.
            for( int i = 0; i < interests.length; i++)
            {
                ConversionInterestRow cir = (ConversionInterestRow)ConversionInterestTable.getInstance().createRow();
                cir.setConversionId( conversionRow.getID());
                cir.setInterestId( interests[i]);
                cir.setTotalValue( subtotals[i]);
                rows.addElement( cir);
            }
            rows.update( this.tm);
        }
    }

    /**
     * Pairs an entry with its allocated conversion ID, since setUp receives one queued object at a
     * time.
     */
    class Conversion
    {
        long id;
        ConversionLogEntry entry;
        Conversion( ConversionLogEntry entry, long id) { this.entry = entry; this.id = id;}
        ConversionLogEntry getEntry() { return entry;}
        long getId() { return id;}
    }

    private class CHBatchInsert extends ProfilerBatchUpdate
    {
        CHBatchInsert( PreparedStatement ps)
        {
            super( ps);
        }

        /**
         * Binds the ten placeholders in the column order of sqlInsert; the four IDs come from the
         * entry's link context and the referral flag is stored as Y or N.
         */
        protected void setUp( PreparedStatement pstmt, Object obj)
            throws SQLException
        {
            Conversion conversion = (Conversion)obj;
            long conversionId = conversion.getId();
            ConversionLogEntry entry = conversion.getEntry();
            LinkContext lc = entry.getLinkContext();
            pstmt.setLong( 1, conversionId);
            pstmt.setLong( 2, lc.getCustomerId());
            pstmt.setLong( 3, lc.getInstanceId());
            pstmt.setLong( 4, lc.getEventQueueId());
            pstmt.setLong( 5, lc.getLinkId());
            pstmt.setDouble( 6, entry.getTotalValue());
            String invoiceNum = entry.getInvoiceNum();
            pstmt.setString( 7, invoiceNum != null ? invoiceNum : ""+conversionId);
            pstmt.setString( 8, entry.getEmailAddress());
            pstmt.setString( 9, (entry.isReferral() ? "Y" : "N"));
            pstmt.setTimestamp( 10, entry.getTimestamp());
        }
    }

}
