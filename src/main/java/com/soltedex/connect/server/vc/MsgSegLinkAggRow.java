/*
 * Gives one aggregate row typed long accessors, each passing a fixed column name to the inherited
 * getLong or setLong. Unlike the daily row it holds MESSAGE_ID, SEGMENT_ID and INSTANCE_ID plus
 * only link, conversion, offer and referral totals, with no message, unsubscribe or bounce
 * counters.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataRow;

public final class MsgSegLinkAggRow extends DataRow
{
    /**
     * Empty hook override, so no default column values are set for this row.
     */
    protected void setRowDefaults()
    {
    }

    // Column accessors
    public long getMessageID() {return getLong("MESSAGE_ID");}
    public void setMessageID(long messageID) {setLong("MESSAGE_ID", messageID);}
    /**
     * The getter is getSegmentId while the setter is setSegmentID; both use the SEGMENT_ID column.
     */
    public long getSegmentId() {return getLong("SEGMENT_ID");}
    public void setSegmentID(long segmentID) {setLong("SEGMENT_ID", segmentID);}
    public long getInstanceID() {return getLong("INSTANCE_ID");}
    public void setInstanceID(long instanceID) {setLong("INSTANCE_ID", instanceID);}
    public long getTotalClickValue() {return getLong("TOTAL_CLICK_VALUE");}
    public void setTotalClickValue(long totalClickValue) {setLong("TOTAL_CLICK_VALUE", totalClickValue);}
    public long getTotalConversionValue() {return getLong("TOTAL_CONVERSION_VALUE");}
    public void setTotal_Conversion_Value(long totalConversionValue) {setLong("TOTAL_CONVERSION_VALUE", totalConversionValue);}
    public long getTotalLinksSent() {return getLong("TOTAL_LINKS_SENT");}
    public void setTotalLinksSent(long totalLinksSent) {setLong("TOTAL_LINKS_SENT", totalLinksSent);}
    public long getTotalLinksClicked() {return getLong("TOTAL_LINKS_CLICKED");}
    public void setTotalLinksClicked(long totalLinksClicked) {setLong("TOTAL_LINKS_CLICKED", totalLinksClicked);}
    public long getTotalOffersConverted() {return getLong("TOTAL_OFFERS_CONVERTED");}
    public void setTotalOffersConverted(long totalOffersConverted) {setLong("TOTAL_OFFERS_CONVERTED", totalOffersConverted);}
    public long getTotalReferralValue() {return getLong("TOTAL_REFERRAL_VALUE");}
    public void setTotalReferralValue(long totalReferralValue) {
    	setLong("TOTAL_REFERRAL_VALUE", totalReferralValue);
	}
    /**
     * getTotalOffersReffered and setTotalOffersReferred differ in spelling but share the
     * TOTAL_OFFERS_REFERRED column.
     */
    public long getTotalOffersReffered() {return getLong("TOTAL_OFFERS_REFERRED");}
    public void setTotalOffersReferred(long totalOffersReferred) {
    	setLong("TOTAL_OFFERS_REFERRED", totalOffersReferred);
	}
}
