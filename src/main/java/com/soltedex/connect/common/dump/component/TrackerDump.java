package com.soltedex.connect.common.dump.component;

import com.solritra.common.dump.Dump;
import com.solritra.common.lib.VArray;

/**
 * This class specifies the data normally dumped out by a tracker object
 *  */
class TrackerDump extends Dump
{
	/*
	 * Constants
	 */
	public static final String COMPONENT_NAME = "Tracker";
	
	/**
	 * These strings serve both as labels in getText and as the keys of the dumped fields.
	 */
	public static final String CLICKS_RECEIVED = "Clicks Received";
	public static final String RATE = "Rate";
	public static final String LAST_CLICK_TIME = "Last Click Time";
	public static final String MAX_RESPONSE_LATENCY = "Max Response Latency";
	public static final String MIN_RESPONSE_LATENCY = "Min Response Latency";
	public static final String TOTAL_MEMORY_USED = "Total Memory Used";
	
	
	/*
	 * Data Members
	 */
	private long clicksReceived;
	/**
	 * Clicks per unit of time, stored as a double so fractional rates are kept.
	 */
	private double rate;
	private long lastClickTime;
	private long maxResponseLatency;
	private long minResponseLatency;
	private long totalMemoryUsed;

	// per tracker type click details (TrackClickType objects)
	private VArray vClicks;
	

	
	/**
	 * Get the total number of clicks received
	 * 
	 * @return long
	 */
	public long getClicksReceived() {
		return clicksReceived;
	}
	/**
	 * Set the total number of clicks received
	 * 
	 * @param clicksReceived total number of clicks
	 */
	public void setClicksReceived(long clicksReceived) {
		this.clicksReceived = clicksReceived;
	}
	

	
	/**
	 * Get the click rate
	 * 
	 * @return double
	 */
	public double getRate() {
		return rate;
	}
	
	/**
	 * Set the click rate
	 * 
	 * @param rate current click rate
	 */
	public void setRate(double rate) {
		this.rate = rate;
	}

	/**
	 * Get the last click time
	 * 
	 * @return long
	 */
	public long getLastClickTime() {
		return lastClickTime;
	}

	/**
	 * Set the last click time
	 * 
	 * @param lastClickTime time of last click
	 */
	public void setLastClickTime(long lastClickTime) {
		this.lastClickTime = lastClickTime;
	}

	/**
	 * get the maximum tracker response time
	 * 
	 * @return long
	 */
	public long getMaxLatency() {
		return maxResponseLatency;
	}
	
	/**
	 * Set the max tracker response time
	 * 
	 * @param maxResponseLatency maximum tracking response time
	 */
	public void setMaxLatency(long maxResponseLatency) {
		this.maxResponseLatency = maxResponseLatency;
	}
	
	/**
	 * get the minimum tracker response time
	 * @return long
	 */
	public long getMinLatency() {
		return minResponseLatency;
	}
	
	/**
	 * Set the minimum tracker reponse time 
	 * @param minResponseLatency minimum tracking response time
	 */
	public void setMinLatency(long minResponseLatency) {
		this.minResponseLatency  = minResponseLatency;
	}
	
	/**
	 * Get the total memory used by the tracker
	 * @return long
	 */
	public long getMemoryUsed() {
		return totalMemoryUsed;
	}
	
	/**
	 * Set the total amount of memory used by the tracker
	 * @param totalMemoryUsed amount of memory currently used.
	 */
	public void setMemoryUsed(long totalMemoryUsed) {
		this.totalMemoryUsed = totalMemoryUsed;
	}

	/**
	 * Get the stats for each tracker type.
	 * @return VArray This array is filled with
	 * TrackClickType objects
	 */
	public VArray getClickDetails() {
		return vClicks;
	}
	

	
	/**
	 * formats lines of clicking summary for display
	 */
	public String getText() {
		String newLine = System.getProperty("line.separator");
		
		// One name=value line per field, each ending in the platform line separator, so the text
		// splits cleanly on lines.
		String rc = "Component Name=" + COMPONENT_NAME + newLine +
		"Node Id=" + getNodeId() + newLine +
		"VM Id=" + getVmId() + newLine +
		CLICKS_RECEIVED  + "=" + clicksReceived + newLine +
		RATE + "=" + rate + newLine +
		LAST_CLICK_TIME + "=" + lastClickTime + newLine +
		MAX_RESPONSE_LATENCY + "=" + maxResponseLatency + newLine +
		MIN_RESPONSE_LATENCY + "=" + minResponseLatency + newLine +
		TOTAL_MEMORY_USED + "=" + totalMemoryUsed + newLine;

		
		// they tracker types are indexed by +1, so go at it.
		for(int i=1; this.getClickDetails() != null && i<= this.getClickDetails().size(); i++) {
			
			// Slots are read from index 1 up to and including size(), so slot 0 of the click
			// details is never shown.
			TrackClickType type = (TrackClickType)this.getClickDetails().elementAt(i);
			String typeString = "\tTrack Type=";
			
			// The slot index alone picks the label: 1 is Link, 2 is Read/HTML detector, 3 is
			// Conversation, and any higher index prints Unknown.
			switch (i) {
			case 1:
				typeString += "Link" + newLine;
			break;
			case 2:
				typeString += "Read/HTML detector" + newLine;
			break;
			case 3:
				typeString += "Conversation" + newLine;
			break;
			default:
				typeString += " Unknown " + newLine;
			}
			
			// munge the rest together 
			typeString = typeString + "\t"+ "Clicks" + "=" + type.getClicks() + newLine +
				"\t"+ "Rate" + "=" + type.getRate() + newLine +
				"\t" + "Last Click Time" + "=" + type.getLastClickTime() + newLine;
			
			//add to cumulative results for this tracker
			rc += typeString;
		}
		
		
		return rc;
	}
}
