/*
 * Server-side handler for reliable test requests. It stamps each request as received, passes it to
 * its owner, which must be a ReliableConsumer, and returns no response.
 */
package com.soltedex.connect.server.frameworkTest;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.reliable.ReliableServiceHandler;
import com.soltedex.connect.server.service.reliable.ReliableServiceRequest;
import com.soltedex.connect.server.service.reliable.ReliableServiceResponse;

public class ReliableTestServerHandler extends SimpleTestServiceHandler implements ReliableServiceHandler {
    public ReliableServiceResponse handle(ReliableServiceRequest request) {
        // The owner must be set with setTestOwner before any request arrives.
        Debug.kcassert(getOwner()!=null);
        ((ReliableCookie)request).addStat("received at ");
        ((ReliableConsumer)getOwner()).processCookie((ReliableCookie)request);
            return null;
    }
}
