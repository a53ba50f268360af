/*
 * Test component that sends cookies over a reliable service. Startup reads its properties file,
 * creates a ReliableClient for the named service, and then optionally starts a cookie generator
 * owned by this component. Each generated cookie is counted and sent through the client, so the
 * configured cookie class must be a ReliableServiceRequest.
 */
package com.soltedex.connect.server.frameworkTest;

import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.server.service.reliable.ReliableClient;
import com.soltedex.connect.server.service.reliable.ReliableServiceRequest;

public class ReliableProducer extends TestComponent {
    public ReliableProducer() {
        super("ReliableProducer", "cookies produced");
    }

    public ReliableClient reliableClient;

    public void startupComponent() {
        CRMProperties fwtestProp = new CRMProperties(getClazzPath() + "/"+ getClazz() + ".properties");
        String reliableServiceName = fwtestProp.getProperty("reliableService");
        // Created before the generator starts, because generator threads call processCookie, which
        // uses the client right away.
        reliableClient = new ReliableClient(reliableServiceName);

        String inputGeneratorClazz = fwtestProp.getProperty("inputGenerator");
        if (inputGeneratorClazz!=null) {
            startInputGenerator(inputGeneratorClazz, fwtestProp);
        }

    }
    public void processCookie(TestCookie cookie) {
        incrementCookiesReceived();
        reliableClient.request((ReliableServiceRequest)cookie);
    }

}
