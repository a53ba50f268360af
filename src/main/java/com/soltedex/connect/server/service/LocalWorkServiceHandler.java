/*
 * Runs local work requests by having each request do its own work on the service thread that
 * picked it up.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;

//-------------------------------------------------------------------------
// 
// LocalWorkServiceHandler provides locally implemented work items.  It is
// based on the LocalWorkServiceRequest that must be queued to it.
//-------------------------------------------------------------------------

public class LocalWorkServiceHandler extends CRMObject implements ServiceHandler {

    private static LocalWorkServiceHandler instance = null;

    /**
     * Creation is lazy and synchronized, so all callers share one handler.
     */
    public synchronized static LocalWorkServiceHandler getInstance() {
        if (instance == null) {
            instance = new LocalWorkServiceHandler();
        }
        return instance;
    }

    private LocalWorkServiceHandler() {
    }

    public void handle(ServiceRequest sr) {
        // Requests of any other type fail this assertion. The request supplies its own work and is
        // given the current service thread.
        Debug.kcassert(sr instanceof LocalWorkServiceRequest);
        LocalWorkServiceRequest work = (LocalWorkServiceRequest) sr;
        work.performWork(ServiceThread.currentServiceThread());
    }

}
