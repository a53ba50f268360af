/*
 * Collects customer response figures from a RealtimeViewer in the package-private constructor. It
 * reads today's totals for unsubscribes, redirections, clicks, conversions, read detections and
 * HTML detections. It also builds a per-node list whose value is the sum of each node's click,
 * conversion, read and HTML totals. Unsubscribe and redirection counts feed only the overall
 * totals, not the per-node list.
 */
package com.soltedex.connect.common.bl.realtime;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.lib.LongDictionary;

public class CustomerResponse extends CRMObject {
	
	/**
	 * Email-side counts come from the MPMR reply counters and SMS-side counts from MPSR. Click,
	 * conversion, read and HTML counts come from the tracker (TR) counters.
	 */
	private long unsubscribeRequestsToday;
	private long unsubscribeSMSRequestToday;
	private long redirectionsToday;
	private long smsRedirectionsToday;
	private long clickRequestsToday;
	private long conversionsToday;
	private long readDetectedToday;
	private long htmlDetectedToday;
	private HostCustomerResponsesList hostCustomerResponsesList;
	
	
	public HostCustomerResponsesList getHostCustomerResponsesList(){
		return hostCustomerResponsesList;
	}
	
	public long getUnsubscribeRequestsToday()
	{
		return unsubscribeRequestsToday;
	}
	
	public long getUnsubscribeSMSRequestsToday()
	{
		return unsubscribeSMSRequestToday;
	}
	
	public long getRedirectionsToday()
	{
		return redirectionsToday;
	}
	
	public long getSMSRedirectionsToday()
	{
		return smsRedirectionsToday;
	}
	public long getClickRequestsToday()
	{
		return clickRequestsToday;
	}
	
	public long getConversionsToday()
	{
		return conversionsToday;
	}
	
	public long getReadDetectedToday()
	{
		return readDetectedToday;
	}
	
	public long getHTMLDetectedToday()
	{
		return htmlDetectedToday;
	}
	
	CustomerResponse(RealtimeViewer realtimeViewer)
	{
		// The list is created before anything else so the getter never returns null once
		// construction has finished.
		hostCustomerResponsesList = new HostCustomerResponsesList();
		this. unsubscribeRequestsToday = realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.MPMR_REPLIES_UNSUBSCRIBE);
		this.unsubscribeSMSRequestToday = realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.MPSR_REPLIES_UNSUBSCRIBE);
		this.redirectionsToday = realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.MPMR_REPLIES_REDIRECTED_COUNT);
		this.smsRedirectionsToday = realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.MPSR_REPLIES_REDIRECTED_COUNT);
		this.clickRequestsToday = realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.TR_CLICKS_SUCCESS);
		this.conversionsToday = realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.TR_CONVERSION_SUCCESS);
		this.readDetectedToday = realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.TR_DETECTED_READ);
		this.htmlDetectedToday = realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.TR_DETECTED_HTML);
		
		// These dumps are used only to find which nodes reported any of the four tracker counters.
		VArray clicks = realtimeViewer.getDumpsByCounterDefinition(CounterDefinitionConstants.TR_CLICKS_SUCCESS);
		VArray conversions = realtimeViewer.getDumpsByCounterDefinition(CounterDefinitionConstants.TR_CONVERSION_SUCCESS);
		VArray reads = realtimeViewer.getDumpsByCounterDefinition(CounterDefinitionConstants.TR_DETECTED_READ);
		VArray htmls = realtimeViewer.getDumpsByCounterDefinition(CounterDefinitionConstants.TR_DETECTED_HTML);
		
		// A node that reported only one of the four counters still gets an entry.
		LongDictionary nodeIDs = new LongDictionary();
		RealtimeViewer.retrieveAvailableNodes(nodeIDs,clicks);
		RealtimeViewer.retrieveAvailableNodes(nodeIDs,conversions);
		RealtimeViewer.retrieveAvailableNodes(nodeIDs,htmls);
		RealtimeViewer.retrieveAvailableNodes(nodeIDs,reads);
		long[] nodes = nodeIDs.getElements();
		

		
		// Each node's request count adds its four per-node totals. For example, 4 clicks, 1
		// conversion, 10 reads and 3 HTML detections give 18.
		for(int j = 0; j< nodes.length; j++)
		{
			HostCustomerResponses hostCustomerResponses = new HostCustomerResponses(
					nodes[j], realtimeViewer.getTotalValueForCounterByNode(CounterDefinitionConstants.TR_CLICKS_SUCCESS, nodes[j]) + realtimeViewer.getTotalValueForCounterByNode(CounterDefinitionConstants.TR_CONVERSION_SUCCESS, nodes[j]) + realtimeViewer.getTotalValueForCounterByNode(CounterDefinitionConstants.TR_DETECTED_READ, nodes[j]) + realtimeViewer.getTotalValueForCounterByNode(CounterDefinitionConstants.TR_DETECTED_HTML, nodes[j]));
			hostCustomerResponsesList.addObjectToList(hostCustomerResponses);	
		}
	}

}
