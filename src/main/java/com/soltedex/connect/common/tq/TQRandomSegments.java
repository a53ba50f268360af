package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.AbortTQException;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * TQRandomSegments class is for handling the customer selection for random segments.
 */
public class TQRandomSegments extends CRMObject {
    private TQPrepSetup tqs = null;

    /**
     * Indexed directly by segment order, so orders must lie in 0..999; order 999 is the catch-all
     * last segment.
     */
    private int[] segRandLo = new int[1000];
    private int[] segRandHi = new int[1000];

    private int segmentOrder = 0;

    /**
     * RANDOM_ID values are split into 1000 slots; segment ranges are carved out of 0..999.
     */
    public static final double RANDOM_HIST_WIDTH = 1000;
    /**
     * Type 3 segment values are multiplied by this, so a value of 25 claims 250 of the 1000 slots.
     */
    public static final double RANDOM_FACT = 10;

    /**
     * Constructs the TQRandomSegments instance for a TQPrepSetup instance.
     * @param tqSetup The TQPrepSetup instance to set up for random segments.
     * @throws BadTQException If random segments can't be created for the corresponding TQPrepSetup instance.
     */
    public TQRandomSegments(TQPrepSetup tqSetup) throws BadTQException {
        tqs = tqSetup;
        initRandomSegmentInfo();
    }

    /**
     * Gets the lower bound random Mod value for a segment. This method retrieves the lower
     * random Mod value of all the segments to which customers belong and returns it.
     * @param sOrder Segment Order of the segment whose lower random Mod value is needed.
     * @return The lower random Mod value of a segment that has a certain segment order.
     */
    public final int getRandomModLo(int sOrder) {
        return segRandLo[sOrder];
    }


    /**
     * Gets the upper bound random Mod value for a segment. This method retrieves the upper
     * random Mod value of all the segments to which customers belong and returns it.
     * @param sOrder Segment order of the segment whose upper random Mod value is needed.
     * @return The upper bound random Mod value for a segment that has the segment order specified.
     */
    public final int getRandomModHi(int sOrder) {
        return segRandHi[sOrder];
    }


    /**
     * Closes this TQRandomSegments instance. Does nothing.
     */
    public void close() {
    }

    /**
     * Initializes this TQRandomSegments instance. This method retrieves the segments that belong
     * to this segment model and sets the low end and high end of each segment based on the range
     * of the random Mod values that are taken by the customers who are the members of that 
     * segment.
     * @throws BadTQException If a segment model is missing/corrupted/mis-configured.
     */
    private void initRandomSegmentInfo() throws BadTQException {
        // Running upper end; each segment starts where the previous one stopped, in the order rows
        // are returned.
        int randomHi = 0;
        int segmentType = tqs.getSegmentModel().getType();
        VArray srv = SegmentTable.getInstance().getRows(tqs.getSegmentModel());
        for (int i = 0; i < srv.size(); i++) {
            SegmentRow sr = (SegmentRow) srv.elementAt(i);
            int segmentOrder = sr.getOrder();
            segRandLo[segmentOrder] = randomHi;
            // The 999 segment takes all remaining slots up to 999, absorbing rounding gaps from
            // the others.
            if (segmentOrder == 999) {
                randomHi = 1000;
            } else {
                // !!! when adding a new segmentation type, the following 
                // !!! if, else-if will need to be modified.
                if (segmentType == 2) {
                    // Equal widths: with 4 segments each gets round(1000/4) = 250 slots, giving
                    // 0-249, 250-499, 500-749 and then 750-999 for order 999.
                    randomHi += (int) Math.round(RANDOM_HIST_WIDTH / tqs.getSegmentationCount());
                } else if (segmentType == 3) {
                    randomHi += (int) Math.round(RANDOM_FACT * sr.getSegmentValue());
                }
            }
            // Hi is inclusive, matching the SQL BETWEEN in getSQLBetween.
            segRandHi[segmentOrder] = randomHi-1;

            Debug.TQVV.println("Order: "+segmentOrder+" Lo:"+segRandLo[segmentOrder]+" Hi:"+segRandHi[segmentOrder]);
        }
    }


    /**
     * Gets the size of the random segment specified for this TQPrepSetup instance.
     * @param segmentOrder The segment order of the segment whose size is needed.
     * @return The size of the random segment specified for this TQPrepSetup instance.
     * @throws AbortTQException If the targeting query is aborted.
     * @throws BadTQException If an exception occurs joining two segments.
     */
    public int getRandomSegmentSize(int segmentOrder) throws AbortTQException,
            BadTQException {
        int customer;
        if (segmentOrder == -2) {
            // -2 spans from the start of order 1 up to the start of order 999, i.e. all segments
            // except the catch-all.
            customer = (int) Math.round((segRandLo[999] - segRandLo[1]) * tqs.getCampaignCount() / 1000.0);
        } else {
            // Size is the slot share of the campaign audience: 250 slots of a 2000-customer
            // campaign gives 250 * 2000 / 1000 = 500.
            customer = (int) Math.round((segRandHi[segmentOrder] - segRandLo[segmentOrder] + 1) * tqs.getCampaignCount() / 1000.0);
        }
        Debug.CE.println("math calculation " + customer);
        return customer;
    }


    /**
     * Gets the SQL between clause to select the range of random Mods for a particular segment order.
     * @param segmentOrder The segment order for which the between clause should be returned.
     * @return The SQL between clause for the segment order specified.
     * @throws AbortTQException If a targeting query is aborted.
     * @throws BadTQException If an error occurs while building the SQL statement to return the between clause.
     */
    public String getSQLBetween(int segmentOrder) throws AbortTQException, BadTQException {
        // Both bounds are inclusive; the GROUP BY collapses duplicate subscription rows per
        // customer.
        String between = " AND CUST_SUBSCRIPTION.RANDOM_ID between " + getRandomModLo(segmentOrder) +
                " AND " + getRandomModHi(segmentOrder) + " \n" +
                "GROUP BY CUST_SUBSCRIPTION.RANDOM_ID, CUST_SUBSCRIPTION.CUSTOMER_ID";

        Debug.CE.println("getSQLBetween: " + between);
        return between;
    }
}
