/*
 * Typed list of HostCustomerResponses entries that can also add up all nodes' request counts.
 */
package com.soltedex.connect.common.bl.realtime;

import com.soltedex.connect.common.bl.BusinessObjectList;

public class HostCustomerResponsesList extends BusinessObjectList {
	public HostCustomerResponses getHostCustomerResponsesAt(int i) {
		return (HostCustomerResponses) elementAt(i);
	}

	/**
	 * Adds each entry's request count in list order. An empty list gives 0.
	 */
	public long getTotalCustomerRequests() {
		long totalRequests = 0;
		for (int i = 0; i < size(); i++) {
			totalRequests = totalRequests
					+ getHostCustomerResponsesAt(i).getCustomerRequests();
		}
		return totalRequests;
	}
}
