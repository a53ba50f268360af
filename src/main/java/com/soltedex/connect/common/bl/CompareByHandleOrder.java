package com.soltedex.connect.common.bl;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.conversation.InteractionToReplyHandler;
import com.soltedex.connect.common.lib.Debug;

public class CompareByHandleOrder implements Compare
{
	/**
	 * Compare 2 reply handlers of an interaction by the order in which the receiver tries them
	 */
	public int compare(Object obj1, Object obj2)
	{
		Debug.kcassert(obj1 != null);
		Debug.kcassert(obj2 != null);

		long order1 = ((InteractionToReplyHandler) obj1).getReplyHandlerRow().getHandleOrder();
		long order2 = ((InteractionToReplyHandler) obj2).getReplyHandlerRow().getHandleOrder();

		// Compares explicitly instead of subtracting, since the difference of two longs can
		// overflow an int result and flip the sign.
		return (order1 == order2) ? 0 : ((order1 < order2) ? -1 : 1);
	}
}
