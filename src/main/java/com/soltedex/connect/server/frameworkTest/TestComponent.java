/*
 * Base class for test components whose wiring comes from a properties file named after the
 * concrete class and found under its package path. startupComponent reads the names of the input
 * service, handler, generator, output service and requestor, and starts whichever are configured.
 * A generator or a receive handler feeds cookies into processCookie, and a requestor is attached
 * to the output service. processCookie counts every cookie and forwards it when an output service
 * is named. Helper classes are created by reflection relative to com.soltedex.connect.server.
 */
package com.soltedex.connect.server.frameworkTest;

import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.service.ServiceRequestor;

/**
 * framework Test components can be independently configured
 * to simulate different concurrency profiles.
 */
public class TestComponent extends CRMComponent {
    private String clazz = null;
    private String clazzPack = null;
    private String clazzPath = null;
    private String inputServiceName;
    private String outputServiceName;

    public TestComponent(String componentName, String objectName) {
        super(0, componentName, objectName);
        // getClass yields the concrete subclass. For
        // com.soltedex.connect.server.frameworkTest.SimpleProducer this gives clazz
        // SimpleProducer, and below the path com/soltedex/connect/server/frameworkTest.
        this.clazz = getClass().getName().substring(getClass().getName().lastIndexOf('.')+1);
        this.clazzPack = getClass().getName().substring(0, getClass().getName().lastIndexOf('.'));
        this.clazzPath = clazzPack.replace( '.', '/' );
    }

    public String getClazzPath() { return clazzPath; }
    public String getClazz()     { return clazz; }

    /**
     * Each cookie is recorded in the component's processed-objects count.
     */
    public void incrementCookiesReceived() {
        incrementObjectsProcessed();
    }

    /**
     * Loads, for example, com/soltedex/connect/server/frameworkTest/SimpleProducer.properties.
     * outputServiceName is stored before any starter runs, so cookies from the generator already
     * see it.
     */
    public void startupComponent() {
        CRMProperties fwtestProp = new CRMProperties(clazzPath + "/"+ clazz + ".properties");
        inputServiceName = fwtestProp.getProperty("inputService");
        String inputHandlerClazz = fwtestProp.getProperty("inputHandler");
        String inputGeneratorClazz = fwtestProp.getProperty("inputGenerator");
        outputServiceName = fwtestProp.getProperty("outputService");
        String outputRequestorClazz = fwtestProp.getProperty("outputRequestor");

        if (inputGeneratorClazz!=null) {
            startInputGenerator(inputGeneratorClazz, fwtestProp);
        }
        if (inputHandlerClazz!=null) {
            startReceiveHandler(inputServiceName, inputHandlerClazz);
        }
        if (outputRequestorClazz!=null) {
            startSendHandler(outputServiceName, outputRequestorClazz);
        }

    }

    /**
     * The output service is looked up for every cookie, and the cookie must also be a
     * ServiceRequest.
     */
    public void processCookie(TestCookie cookie) {
            incrementCookiesReceived();
            if (outputServiceName!=null) {
                 Service outsvc = CRMServices.lookupService(outputServiceName);
                 outsvc.request((ServiceRequest)cookie);
            }

    }
    /**
     * The generator receives the same properties, so its generator keys live in this component's
     * file.
     */
    public void startInputGenerator(String inputGeneratorClazz, CRMProperties prop) {
        CookieGenerator cookieGen = (CookieGenerator)createInstance(inputGeneratorClazz);
        cookieGen.setProperties(prop);
        cookieGen.setTestOwner(this);
        cookieGen.start();
    }
    /**
     * The handler class must extend SimpleTestServiceHandler for the owner cast below to succeed.
     */
    public void startReceiveHandler(String inputServiceName, String inputHandlerClazz) {
        ServiceHandler handler = (ServiceHandler)createInstance(inputHandlerClazz);
        // for convenience, the handler's testOwner can be used to handle
        // all cookies.  ServiceHandler is mandated, so the method must be found elsewhere.
        ((SimpleTestServiceHandler)handler).setTestOwner(this);
        Service insvc = CRMServices.createService(inputServiceName);
        CRMServices.startProviding(insvc, handler);

    }
    /**
     * Creates the output service and attaches the reflectively created requestor to it.
     */
    public void startSendHandler(String outputServiceName, String outputRequestorClazz) {
        Service outsvc = CRMServices.createService(outputServiceName);
        ServiceRequestor req =(ServiceRequestor)createInstance(outputRequestorClazz);
        CRMServices.startRequesting(outsvc, req);

    }

    /**
     * The name is appended to com.soltedex.connect.server, so frameworkTest.SimpleProducer loads
     * com.soltedex.connect.server.frameworkTest.SimpleProducer. On any failure it logs and returns
     * null, and callers use the result directly.
     */
    public Object createInstance(String className) {
        String classPrefix = "com.soltedex.connect.server";
        try {
            Debug.MO.println("Loading class \"" + classPrefix + "." + className + "\"");
            Class newClass = Class.forName(classPrefix + "." + className);
            return newClass.newInstance();
        } catch (Exception ex) {
            String help = (ex instanceof IllegalAccessException) ?
                        "  Ensure class and constructor are public." : "";
            Debug.MO.println("cannot create instanceof class " + className + "-" + ex + help);
            return null;
        }
    }

 }
