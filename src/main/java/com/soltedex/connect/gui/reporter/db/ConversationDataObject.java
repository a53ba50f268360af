/*
 * Wraps one report row from a ResultSet and derives the report's ratio, average and attrition
 * fields from its raw counts. addCalcFields computes the email figures first and the SMS figures
 * after them, adding each result as a field. Later steps read earlier results, so a delivered
 * count must be added before the percentages that divide by it. addPercentegeField is the shared
 * ratio helper.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ConversationDataObject extends DataObject
{


	public ConversationDataObject()
	{
	}

	public ConversationDataObject(ResultSet i_rs) throws SQLException
	{
		super(i_rs);
	}

	/**
	 * Adds the derived delivery, percentage, average value and attrition fields
	 * for email and SMS.
	 */
	@Override
	public void addCalcFields()
	{
		addPercentegeField("total_bounces","total_msgs_sent","percent_bounces");

		long lval = getLong("total_bounces");
		long lfrom = getLong("total_msgs_sent");
		// Sent minus bounced, with a floor of 0: 200 sent and 5 bounced give 195, while 5 sent and
		// 7 bounced give 0.
		long totMsgsDelivered = lfrom > lval ? lfrom - lval : 0;
		addField("total_msgs_delivered",new Long(totMsgsDelivered));

		double lundeliver = getLong("total_undelivered");
		Float percentUndeliver = new Float(0.0);
		// Undelivered is measured against undelivered plus sent, and the result is 0 when both are
		// zero.
		if((lundeliver+lfrom) != 0)
			percentUndeliver = new Float(lundeliver/(lundeliver + lfrom));
		addField("percent_undelivered" , percentUndeliver );
		// From here on, the denominator is the derived total_msgs_delivered field added just
		// above.
		addPercentegeField("total_msgs_clicked", "total_msgs_delivered",  "percent_message_clicked");
		addPercentegeField("total_msgs_read","total_msgs_delivered",  "percent_msgs_read");

		addPercentegeField("total_links_clicked","total_msgs_delivered",  "clicks_per_message_delivered");

		addPercentegeField("direct_messages_converted","total_msgs_delivered",  "percent_direct_messages_converted");

		addPercentegeField("referral_messages_converted","total_msgs_delivered",  "percent_referral_messages_converted");

		addPercentegeField("total_messages_converted","total_msgs_delivered",  "percent_total_messages_converted");

		//direct average cash
		double directConvVal = getDouble("direct_conversion_value");
		directConvVal /= getDouble("direct_messages_converted");
		// A zero divisor gives NaN for 0/0 and infinity otherwise; both become 0.0.
		directConvVal = !Double.isNaN(directConvVal)  && !Double.isInfinite(directConvVal)? directConvVal:0.0;
		addField("average_direct_conversion_value",new Double(directConvVal));

		double refConvVal = getDouble("referral_conversion_value");
		refConvVal /= getDouble("referral_messages_converted");
		refConvVal = !Double.isNaN(refConvVal) && !Double.isInfinite(refConvVal)? refConvVal:0.0;
		addField("average_referral_conversion_value",new Double(refConvVal));

		double val     = getDouble("total_conversion_value");
		double from    = getDouble("total_messages_converted");
		double avgConversionValue = val/from;
		avgConversionValue = !Double.isNaN(avgConversionValue) && !Double.isInfinite(avgConversionValue) ? avgConversionValue : 0.0;
		addField("average_total_conversion_value", new Double(avgConversionValue));

		//unsubscribe
		addPercentegeField("total_unsubscribes","total_msgs_delivered", "percent_unsubscribe");

		//Calculate Attrition: conversion rate * unsubscribes * average conversion value
		double totMsgConv = getDouble("total_messages_converted");
		// Example: 39 converted over 195 delivered is 0.2; with 3 unsubscribes and an average
		// value of 50, the attrition is 0.2 times 3 times 50, which is 30.
		double tmpVal  = totMsgConv/totMsgsDelivered;
		tmpVal = !Double.isNaN(tmpVal) && ! Double.isInfinite(tmpVal) ? tmpVal : 0.0;
		double totUnsubscribes = getDouble("total_unsubscribes");
		tmpVal = tmpVal * totUnsubscribes * avgConversionValue;
		tmpVal = Double.isNaN(tmpVal) ? 0.0 : tmpVal;
		addField("projected_attrition",new Double(tmpVal));

		addPercentegeField("total_sms_bounced","total_sms_sent","percent_sms_bounces");

		lval = getLong("total_sms_bounced");
		lfrom = getLong("total_sms_sent");
		// totMsgsDelivered is reused for the SMS delivered count once the email attrition is done.
		totMsgsDelivered = lfrom > lval ? lfrom - lval : 0;
		addField("total_sms_delivered",new Long(totMsgsDelivered));

		lundeliver = getLong("total_sms_undelivered");
		percentUndeliver = new Float(0.0);
		if((lundeliver+lfrom) != 0)
			percentUndeliver = new Float(lundeliver/(lundeliver + lfrom));
		addField("percent_sms_undelivered" , percentUndeliver );

		// Divides by the SMS delivered count, so it must come after the line that adds
		// total_sms_delivered.
		addPercentegeField("total_sms_unsubscribes","total_sms_delivered", "percent_sms_unsubscribe");
	}
	
	/**
	 * Reads both fields as longs and stores val/from as a Float fraction, or 0.0 when from is
	 * zero; 39 out of 195 gives 0.2.
	 */
	protected void addPercentegeField(String valField,String fromField, String percentField)
	{
		Float percent = new Float(0.0);
		double val     =  getLong(valField);
		double from    =  getLong(fromField);
		if(from != 0.0)
			percent = new Float(val/from);

		addField(percentField, percent);
	}
	

}
