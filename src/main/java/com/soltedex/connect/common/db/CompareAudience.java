package com.soltedex.connect.common.db;

import com.solritra.common.lib.Compare;

/**
 * Comparator class for VArrays of audience rows
 */
public class CompareAudience  implements Compare{
	/**
	 * Only tells equal from not equal: any field that differs gives 1, never -1, so this
	 * comparator cannot be used to sort.
	 */
	public int compare(Object obj1, Object obj2) {
		AudienceRow aud1 = (AudienceRow)obj1;
		AudienceRow aud2 = (AudienceRow)obj2;
		if(aud1.getConversationID() != aud2.getConversationID()) {
			return 1;
		}
		if(aud1.getCampaignID() != aud2.getCampaignID()) {
			return 1;
		}
		if(aud1.getSegmentID() != aud2.getSegmentID()) {
			return 1;
		}
		
		if(aud1.getFilterID() != aud2.getFilterID()) {
			return 1;
		}
		// otherwise return a 0 meaning equality
		return 0;
	}
}
