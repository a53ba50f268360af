/*
 * Service handler that stamps each incoming cookie as received and hands it to its owning
 * TestComponent, which counts it and may forward it. The owner is set after reflective creation,
 * and handle asserts that it is present. Requests must be SimpleCookie instances or the cast
 * fails.
 */
package com.soltedex.connect.server.frameworkTest;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

public class SimpleTestServiceHandler extends CRMObject implements ServiceHandler {
    public void handle(ServiceRequest request) {
        Debug.kcassert(testOwner!=null);
        ((SimpleCookie)request).addStat("received at ");
        testOwner.processCookie((SimpleCookie)request);
            return;
    }
    private TestComponent testOwner = null;
    public TestComponent getOwner() { return testOwner; }
    public void setTestOwner(TestComponent tc) {testOwner=tc;}
}
