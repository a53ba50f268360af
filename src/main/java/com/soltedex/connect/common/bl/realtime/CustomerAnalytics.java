/*
 * Summarises the backlog of six log processors (composer, SMPP composer, tracker, receiver,
 * conversion and SMPP receiver logs) as LogAnalysis objects. Each one is built from three viewer
 * counters: entries processed, milliseconds spent and entries still unprocessed. The constructor
 * fills all six fields, and the total methods add the six together, so every field must be set
 * before a total is asked for.
 */
package com.soltedex.connect.common.bl.realtime;

import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;

public class CustomerAnalytics extends CRMObject {

	private LogAnalysis messageSendingLog;
	private LogAnalysis smppSendingLog;
	private LogAnalysis linkRequestLog;
	private LogAnalysis emailReplyLog;
	private LogAnalysis conversionLog;
	private LogAnalysis smppReplyLog;

	public LogAnalysis getMessageSendingLog() {
		return messageSendingLog;
	}

	public LogAnalysis getSmppSendingLog() {
		return smppSendingLog;
	}

	public LogAnalysis getLinkRequestLog() {
		return linkRequestLog;
	}

	public LogAnalysis getEmailReplyLog() {
		return emailReplyLog;
	}

	public LogAnalysis getConversionLog() {
		return conversionLog;
	}

	public LogAnalysis getSmppReplyLog() {
		return smppReplyLog;
	}
	
	/**
	 * Adds entries processed today across all six logs.
	 */
	public long getTotalEntriesProcessedToday() {
		return messageSendingLog.getEntriesProcessedToday() + smppSendingLog.getEntriesProcessedToday() 
				+ linkRequestLog.getEntriesProcessedToday() + emailReplyLog.getEntriesProcessedToday() 
		        + conversionLog.getEntriesProcessedToday() + smppReplyLog.getEntriesProcessedToday();
	}
	
	/**
	 * Unlike the time estimate, this sum is not passed through normalizeDouble, so a NaN or
	 * infinite value from any single log carries into the result.
	 */
	public double getTotalRemaining() {
		return messageSendingLog.getRemaining() + smppSendingLog.getRemaining() 
				+ linkRequestLog.getRemaining() + emailReplyLog.getRemaining() 
		        + conversionLog.getRemaining() + smppReplyLog.getRemaining();
	}
	
	/**
	 * Each estimate is normalised first, so a log whose estimate is not finite does not turn the
	 * whole sum into NaN or Infinity. For example, estimates 10, Infinity, 5, 0, 0 and 0 add up to
	 * 15.
	 */
	public double getTotalEstimateTimeToComplete() {
		return normalizeDouble(messageSendingLog.getEstimateTimeToComplete()) + normalizeDouble(smppSendingLog.getEstimateTimeToComplete()) 
				+ normalizeDouble(linkRequestLog.getEstimateTimeToComplete()) + normalizeDouble(emailReplyLog.getEstimateTimeToComplete()) 
		        + normalizeDouble(conversionLog.getEstimateTimeToComplete()) + normalizeDouble(smppReplyLog.getEstimateTimeToComplete());
	}
	
	/**
	 * Maps NaN and both infinities to 0 and passes every finite value through unchanged.
	 */
	private double normalizeDouble(double input) {
		if(Double.isInfinite(input) || Double.isNaN(input)) {
			return 0;
		} else {
			return input;
		}
	}

	CustomerAnalytics(RealtimeViewer realtimeViewer) {
		messageSendingLog = calcForLogAnalysis(
				CounterDefinitionConstants.PR_ENTRIES_PROCESSED_COMPOSER_LOG,
				CounterDefinitionConstants.PR_MILLIS_SPENT_COMPOSER_LOG,
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_COMPOSER_LOG,
				realtimeViewer);

		smppSendingLog = calcForLogAnalysis(
				CounterDefinitionConstants.PR_ENTRIES_PROCESSED_SMPP_COMPOSER_LOG,
				CounterDefinitionConstants.PR_MILLIS_SPENT_SMPP_COMPOSER_LOG,
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_SMPP_COMPOSER_LOG,
				realtimeViewer);

		linkRequestLog = calcForLogAnalysis(
				CounterDefinitionConstants.PR_ENTRIES_PROCESSED_TRACKER_LOG,
				CounterDefinitionConstants.PR_MILLIS_SPENT_TRACKER_LOG,
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_TRACKER_LOG,
				realtimeViewer);

		emailReplyLog = calcForLogAnalysis(
				CounterDefinitionConstants.PR_ENTRIES_PROCESSED_RECEIVER_LOG,
				CounterDefinitionConstants.PR_MILLIS_SPENT_RECEIVER_LOG,
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_RECEIVER_LOG,
				realtimeViewer);

		conversionLog = calcForLogAnalysis(
				CounterDefinitionConstants.PR_ENTRIES_PROCESSED_CONVERSION_LOG,
				CounterDefinitionConstants.PR_MILLIS_SPENT_CONVERSION_LOG,
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_CONVERSION_LOG,
				realtimeViewer);

		smppReplyLog = calcForLogAnalysis(
				CounterDefinitionConstants.PR_ENTRIES_PROCESSED_SMPP_RECEIVER_LOG,
				CounterDefinitionConstants.PR_MILLIS_SPENT_SMPP_RECEIVER_LOG,
				CounterDefinitionConstants.ST_ENTRIES_UNPROCESSED_SMPP_RECEIVER_LOG,
				realtimeViewer);
	}

	/**
	 * Processed and time spent use the viewer's aggregated totals, while remaining uses
	 * getAggValueForCounter. The three values go to LogAnalysis in the order processed, time,
	 * remaining.
	 */
	private LogAnalysis calcForLogAnalysis(
			CounterDefinition processedCounter,
			CounterDefinition timeSpentCounter,
			CounterDefinition remainingCounter, RealtimeViewer realtimeViewer) {

		long processedEntries = realtimeViewer
				.getAggTotalValueForCounter(processedCounter);

		long timeSpent = realtimeViewer
				.getAggTotalValueForCounter(timeSpentCounter);

		double remaining = realtimeViewer
				.getAggValueForCounter(remainingCounter);
		
		return new LogAnalysis(processedEntries, timeSpent, remaining);
		
	}
}
