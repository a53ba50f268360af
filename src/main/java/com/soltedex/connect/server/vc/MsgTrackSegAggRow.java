/*
 * Gives one aggregate row holding MESSAGE_ID, SEGMENT_ID and INSTANCE_ID typed long accessors,
 * each forwarding a fixed column name to the inherited getLong or setLong. It carries the same
 * counter columns as the daily row, including messages, reads, clicks, unsubscribes and bounces,
 * but has no STAT_DAY or CAMPAIGN_ID. The literal names here must match that table's columns
 * exactly.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataRow;

public final class MsgTrackSegAggRow extends DataRow
{
    /**
     * Empty hook override, so no column is given a default value.
     */
    protected void setRowDefaults()
    {
    }

    // Column accessors
    public long getMessageID() {return getLong("MESSAGE_ID");}
    public void setMessageID(long messageID) {setLong("MESSAGE_ID", messageID);}
    public long getSegmentID() {return getLong("SEGMENT_ID");}
    public void setSegmentID(long segmentID) {setLong("SEGMENT_ID", segmentID);}
    public long getInstanceID() {return getLong("INSTANCE_ID");}
    public void setInstanceID(long instanceID) {setLong("INSTANCE_ID", instanceID);}
    public long getTotalClickValue() {return getLong("TOTAL_CLICK_VALUE");}
    public void setTotalClickValue(long totalClickValue) {setLong("TOTAL_CLICK_VALUE", totalClickValue);}
    /**
     * The setter for TOTAL_CONVERSION_VALUE is named setTotal_Conversion_Value, breaking the
     * pattern of the other setters.
     */
    public long getTotalConversionValue() {return getLong("TOTAL_CONVERSION_VALUE");}
    public void setTotal_Conversion_Value(long totalConversionValue) {setLong("TOTAL_CONVERSION_VALUE", totalConversionValue);}
    /**
     * The accessors here come in a different order from the daily row; the order has no effect, as
     * each one names its column directly.
     */
    public long getTotalLinksClicked() {return getLong("TOTAL_LINKS_CLICKED");}
    public void setTotalLinksClicked(long totalLinksClicked) {setLong("TOTAL_LINKS_CLICKED", totalLinksClicked);}
    public long getTotalLinksSent() {return getLong("TOTAL_LINKS_SENT");}
    public void setTotalLinksSent(long totalLinksSent) {setLong("TOTAL_LINKS_SENT", totalLinksSent);}
    public long getTotalMsgsClicked() {return getLong("TOTAL_MSGS_CLICKED");}
    public void setTotalMsgsClicked(long totalMsgsClicked) {setLong("TOTAL_MSGS_CLICKED", totalMsgsClicked);}
    public long getTotalMsgsSent() {return getLong("TOTAL_MSGS_SENT");}
    public void setTotalMsgsSent(long totalMsgsSent) {setLong("TOTAL_MSGS_SENT", totalMsgsSent);}
    public long getTotalOffersConverted() {return getLong("TOTAL_OFFERS_CONVERTED");}
    public void setTotalOffersConverted(long totalOffersConverted) {setLong("TOTAL_OFFERS_CONVERTED", totalOffersConverted);}
    public long getTotalUnsubscribes() {return getLong("TOTAL_UNSUBSCRIBES");}
    public void setTotalUnsubscribes(long totalUnsubscribes) {
    	setLong("TOTAL_UNSUBSCRIBES", totalUnsubscribes);
	}
    public long getTotalMsgsRead() {return getLong("TOTAL_MSGS_READ");}
    public void setTotalMsgsRead(long totalMsgsRead) {setLong("TOTAL_MSGS_READ", totalMsgsRead);}
    public long getTotalBounces() {return getLong("TOTAL_BOUNCES");}
    public void setTotalBounces(long totalBounces) {
    	setLong("TOTAL_BOUNCES", totalBounces);
	}
    public long getTotalReferralValue() {return getLong("TOTAL_REFERRAL_VALUE");}
   public void setTotalReferralValue(long totalReferralValue) {
    	setLong("TOTAL_REFERRAL_VALUE", totalReferralValue);
	}
    /**
     * getTotalOffersReffered and setTotalOffersReferred are spelled differently, yet both use
     * TOTAL_OFFERS_REFERRED.
     */
    public long getTotalOffersReffered() {return getLong("TOTAL_OFFERS_REFERRED");}
    public void setTotalOffersReferred(long totalOffersReferred) {
    	setLong("TOTAL_OFFERS_REFERRED", totalOffersReferred);
	}
}
