/*
 * Plain service request used as a test cookie. addStat appends timestamped stages to history in
 * call order, and printStat does nothing.
 */
package com.soltedex.connect.server.frameworkTest;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.server.service.ServiceRequest;

public class SimpleCookie extends ServiceRequest implements TestCookie {
     String name = "SimpleCookie";
     VArray history = new VArray();
     public SimpleCookie() {
        super("SimpleCookie");
    }

    public void addStat(String stage) {
        history.addElement(new TestStage(stage, CRMTime.getCurrentDate()));
    }
    public void printStat() {

    }
}
