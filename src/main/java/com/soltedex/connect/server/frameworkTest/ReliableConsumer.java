/*
 * Test component that receives cookies through a reliable service. On startup it reads its own
 * properties file, creates the input handler by class name, points the handler back at this
 * component, and starts a ReliableServer for the named service. Each delivered cookie only raises
 * the consumed count.
 */
package com.soltedex.connect.server.frameworkTest;

import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.server.service.reliable.ReliableServer;
import com.soltedex.connect.server.service.reliable.ReliableServiceHandler;

public class ReliableConsumer extends TestComponent {
    public ReliableConsumer() {
        super("ReliableConsumer", "cookies consumed");
    }

    public ReliableServer reliableServer;

    public void startupComponent() {
        CRMProperties fwtestProp = new CRMProperties(getClazzPath() + "/"+ getClazz() + ".properties");
        String reliableServiceName = fwtestProp.getProperty("reliableService");
        String inputHandlerClazz = fwtestProp.getProperty("inputHandler");
        if (inputHandlerClazz!=null) {
            // The class must be both a ReliableServiceHandler and a SimpleTestServiceHandler, as
            // ReliableTestServerHandler is.
            ReliableServiceHandler handler = (ReliableServiceHandler)createInstance(inputHandlerClazz);
            ((SimpleTestServiceHandler)handler).setTestOwner(this);
            reliableServer = new ReliableServer(reliableServiceName, handler);
        }
    }
    public void processCookie(ReliableCookie cookie) {
        incrementCookiesReceived();
    }
}
