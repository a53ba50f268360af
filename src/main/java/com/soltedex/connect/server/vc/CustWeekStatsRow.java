/*
 * Row of the CUST_WEEK_STATS table, keyed by customer id and statistics week, with long counters
 * for messages and links sent and clicked, offers converted and referred, and conversion, click
 * and referral values. Each getter and setter maps one property to one upper-case column through
 * getLong and setLong.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataRow;

public final class CustWeekStatsRow extends DataRow {

	/**
	 * No defaults are set, so counters start with only what the setters write.
	 */
	protected void setRowDefaults() {
	}

	public long getCustomerID() {
		return getLong("CUSTOMER_ID");
	}

	public void setCustomerID(long customerID) {
		setLong("CUSTOMER_ID", customerID);
	}

	public long getStatWeek() {
		return getLong("STAT_WEEK");
	}

	public void setStatWeek(long statWeek) {
		setLong("STAT_WEEK", statWeek);
	}

	public long getTotalMsgsSent() {
		return getLong("TOTAL_MSGS_SENT");
	}

	public void setTotalMsgsSent(long totalMsgsSent) {
		setLong("TOTAL_MSGS_SENT", totalMsgsSent);
	}

	public long getTotalMsgsClicked() {
		return getLong("TOTAL_MSGS_CLICKED");
	}

	public void setTotalMsgsClicked(long totalMsgsClicked) {
		setLong("TOTAL_MSGS_CLICKED", totalMsgsClicked);
	}

	public long getTotalLinksSent() {
		return getLong("TOTAL_LINKS_SENT");
	}

	public void setTotalLinksSent(long totalLinksSent) {
		setLong("TOTAL_LINKS_SENT", totalLinksSent);
	}

	public long getTotalLinksClicked() {
		return getLong("TOTAL_LINKS_CLICKED");
	}

	public void setTotalLinksClicked(long totalLinksClicked) {
		setLong("TOTAL_LINKS_CLICKED", totalLinksClicked);
	}

	public long getTotalOffersConverted() {
		return getLong("TOTAL_OFFERS_CONVERTED");
	}

	public void setTotalOffersConverted(long totalOffersConverted) {
		setLong("TOTAL_OFFERS_CONVERTED", totalOffersConverted);
	}

	public long getTotalConversionValue() {
		return getLong("TOTAL_CONVERSION_VALUE");
	}

	/**
	 * Writes the same TOTAL_CONVERSION_VALUE column that getTotalConversionValue reads.
	 */
	public void setTotal_Conversion_Value(long totalConversionValue) {
		setLong("TOTAL_CONVERSION_VALUE", totalConversionValue);
	}

	public long getTotalClickValue() {
		return getLong("TOTAL_CLICK_VALUE");
	}

	public void setTotalClickValue(long totalClickValue) {
		setLong("TOTAL_CLICK_VALUE", totalClickValue);
	}

	public long getTotalReferralValue() {
		return getLong("TOTAL_REFERRAL_VALUE");
	}

	public void setTotalReferralValue(long totalReferralValue) {
		setLong("TOTAL_REFERRAL_VALUE", totalReferralValue);
	}

	/**
	 * Reads TOTAL_OFFERS_REFERRED, the column that setTotalOffersReferred writes.
	 */
	public long getTotalOffersReffered() {
		return getLong("TOTAL_OFFERS_REFERRED");
	}

	public void setTotalOffersReferred(long totalOffersReferred) {
		setLong("TOTAL_OFFERS_REFERRED", totalOffersReferred);
	}

}
