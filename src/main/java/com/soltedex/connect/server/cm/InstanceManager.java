/*
 * Routes conversation instances to prep and execution services chosen by priority. Four static
 * tier objects each own a prep service and an execution service whose names come from the tier
 * name, and each tier's execution handler is bound to a send-email service looked up by name.
 * Callers check canPrep or canExecute against the chosen service's queue before calling
 * startPrepping or startExecuting, which route through the same getPrepSvc and getExecSvc logic.
 * Non-recyclable rows that already have a send attempt bypass their tier and go to a shared
 * exec-cleanup service. start begins providing every service and stop ends them in the same order.
 */
package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceProvider;
import com.soltedex.connect.server.service.ServiceQueueManager;
import com.soltedex.connect.server.service.SingleServiceQueueManager;

class InstanceManager extends com.solritra.common.lib.CRMObject
{
    /**
     * Two tiers use the fast-path send service and two the regular one; the name becomes the
     * suffix of the service names, so "High" yields CMPrepHigh and CMExecHigh.
     */
    private static InstanceManager imStaging    = new InstanceManager("Staging",    "CMSendEmailFastPath");
    private static InstanceManager imHigh       = new InstanceManager("High",       "CMSendEmail");
    private static InstanceManager imDefault    = new InstanceManager("Default",    "CMSendEmail");
    private static InstanceManager imCustEvent  = new InstanceManager("CustEvent",  "CMSendEmailFastPath");
    /**
     * The exec-cleanup service is created here and provided in start, while the mail cleanup
     * service is only looked up by name and then given to the cleanup handler.
     */
    private static Service svcExecCleanup       = CRMServices.createService("CMExecCleanup");
    private static Service svcSendMailCleanup   = CRMServices.lookupService("CMSendEmailCleanup");

    private Service   svcPrep;
    private Service   svcExecute;
    /**
     * Name of the send-email service that startup looks up and hands to this tier's execution
     * handler.
     */
    private String  szSendEmail;

    private InstanceManager(String szName, String szSendEmail)
    {
        this.svcPrep = CRMServices.createService("CMPrep"+szName);
        this.svcExecute = CRMServices.createService("CMExec"+szName);
        this.szSendEmail = szSendEmail;

        Debug.CM.println("CMExec" + szName + " using "+ szSendEmail);
    }

    static Service getMailCleanupService()
    {
        // A null result means the mail cleanup queue was full at the moment of the check.
        return (isQueueFull(svcSendMailCleanup) ? null : svcSendMailCleanup );
    }

    static void start()
    {
        imStaging.startup();
        imCustEvent.startup();
        imHigh.startup();
        imDefault.startup();

        // Cleanup executions use the same handler class as the tiers, but it sends through the
        // mail cleanup service instead of a send-email service.
        CRMServices.startProviding(svcExecCleanup,
            new InstanceExecuteServiceHandler(svcSendMailCleanup));
    }
                                                     
    static void stop()
    {
        imStaging.shutdown();
        imCustEvent.shutdown();
        imHigh.shutdown();
        imDefault.shutdown();

        CRMServices.stopProviding(svcExecCleanup);
    }

    static boolean canPrep(InstanceQueueRow iqr)
    {
        return ! isQueueFull(getPrepSvc(iqr));
    }

    static boolean canExecute(InstanceQueueRow iqr)
    {
        // Uses getExecSvc, the same routing as startExecuting, so the checked queue is the one the
        // request is later sent to.
        return ! isQueueFull(getExecSvc(iqr));
    }

    static void startPrepping(InstancePrepList prepList)
    {
        // When the handler refuses the list, no request is made; otherwise the whole list goes to
        // the prep service picked from its first row's priority, so every row in the batch follows
        // that row's tier.
        if (! InstancePrepServiceHandler.addToPrepList(prepList))
            return;

        InstanceQueueRow iqr = prepList.getFirstInstanceRow();
        Service svc = getPrepSvc(iqr);
        svc.request(prepList);
    }

    static boolean isPrepping(InstanceQueueRow iqr)
    {
        // Answers from the handler's prep list, which startPrepping fills through addToPrepList.
        return InstancePrepServiceHandler.isInPrepList(iqr);
    }

    static void startExecuting(InstanceServiceRequest instance,
                               InstanceQueueRow iqr)
    {
        Service svc = getExecSvc(iqr);
        svc.request(instance);
    }

    private void startup()
    {
        CRMServices.startProviding(this.svcPrep, 
            new InstancePrepServiceHandler());
        // The send-email service is resolved here at startup rather than in the constructor.
        Service svc = CRMServices.lookupService(this.szSendEmail);
        CRMServices.startProviding(this.svcExecute, 
            new InstanceExecuteServiceHandler(svc));
    }

    private void shutdown()
    {
        CRMServices.stopProviding(this.svcPrep);
        CRMServices.stopProviding(this.svcExecute);
    }

    private static Service getPrepSvc(InstanceQueueRow iqr)
    {
        // Both customer-event priorities share one tier; an unknown priority trips the assertion
        // and then falls back to the default tier.
        switch (iqr.getPriority())
        {
        case InstanceQueueRow.STAGING_PRIORITY:     return imStaging.svcPrep;

        case InstanceQueueRow.CUSTOMER_EVENT_PRIORITY_HI:
        case InstanceQueueRow.CUSTOMER_EVENT_PRIORITY:     return imCustEvent.svcPrep;

        case InstanceQueueRow.HIGH_PRIORITY:     return imHigh.svcPrep;

        case InstanceQueueRow.DEFAULT_PRIORITY:    return imDefault.svcPrep;
    
        default:
            Debug.kcassert(false);
            return imDefault.svcPrep;
        }
    }

    private static Service getExecSvc(InstanceQueueRow iqr)
    {
        // A row that is not recyclable with send attempt 1 goes to cleanup whatever its priority,
        // while a recyclable row, or one with attempt 0, uses its priority tier.
        if (! iqr.isRecyclable() && iqr.getSendAttempt() != 0)
        {
            return svcExecCleanup; // non-recyclable instance already attempted
        }
        
        switch (iqr.getPriority())
        {
        case InstanceQueueRow.STAGING_PRIORITY:     return imStaging.svcExecute;

        case InstanceQueueRow.CUSTOMER_EVENT_PRIORITY_HI:
        case InstanceQueueRow.CUSTOMER_EVENT_PRIORITY:     return imCustEvent.svcExecute;

        case InstanceQueueRow.HIGH_PRIORITY:     return imHigh.svcExecute;
    
        case InstanceQueueRow.DEFAULT_PRIORITY:    return imDefault.svcExecute;

        default:
            Debug.kcassert(false);
            return imDefault.svcExecute;
        }
    }

    private static boolean isQueueFull(Service service)
    {
        ServiceProvider sp = service.getServiceProvider();
        ServiceQueueManager sqm = sp.getServiceQueueManager();
        // The cast expects each service here to be managed by a SingleServiceQueueManager; any
        // other manager type throws ClassCastException.
        SingleServiceQueueManager ssqm = (SingleServiceQueueManager)sqm;
        return ssqm.isQueueFull();
    }
}
