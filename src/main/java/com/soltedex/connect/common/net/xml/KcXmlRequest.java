/*
 * A node that can process itself into a response, optionally using a given TransactionManager.
 */
package com.soltedex.connect.common.net.xml;

import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;

public interface KcXmlRequest extends KcXmlNode 
{
	KcXmlResponse process() throws KcXmlException;

	KcXmlResponse process(TransactionManager transactionManager)
			throws KcXmlException, SubscriptionMgrException;
}
