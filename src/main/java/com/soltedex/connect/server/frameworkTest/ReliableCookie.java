/*
 * Reliable service request usable as a test cookie. Each addStat appends a stage name with the
 * current date to history, so the list records the cookie's path in order. printStat does nothing.
 */
package com.soltedex.connect.server.frameworkTest;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.server.service.reliable.ReliableServiceRequest;

public class ReliableCookie extends ReliableServiceRequest implements TestCookie {
    String name = "ReliableCookie";
    VArray history = new VArray();
    public void addStat(String stage) {
        history.addElement(new TestStage(stage, CRMTime.getCurrentDate()));
    }
    public void printStat() {
    }

}
