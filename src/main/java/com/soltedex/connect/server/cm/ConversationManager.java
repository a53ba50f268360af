/*
 * Runs the conversation manager component. On startup it registers forwarding handlers for three
 * send services (regular, cleanup and fast path), each routing email requests to a mail sender and
 * all other requests to an SMPP sender. It then checks the active profile count against the
 * license, starts the helper services and launches a background loop. That loop resets the queue
 * managers and repeatedly processes the event, interaction, prep and execution queues, sleeping
 * for the configured number of seconds whenever a pass does no work. Static helpers update
 * counters and status through the single instance and compute resend backoff. A flushing flag,
 * changed under the instance's monitor, makes the handlers drop requests and makes
 * waitWhileFlushing block its callers.
 */
package com.soltedex.connect.server.cm;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.certificate.SignedCertificate;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.cm.InitialResendDelay;
import com.soltedex.connect.common.sysparam.cm.MaximumResendDelay;
import com.soltedex.connect.server.CRM;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.composer.Email;
import com.soltedex.connect.server.composer.MessageProtocol;
import com.soltedex.connect.server.domain.DomainConfigServer;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.plugincfg.SenderPluginConfigurator;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.ForwardingServiceHandler;
import com.soltedex.connect.server.service.NonRoutingRequestor;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceRequest;

import java.util.Date;

public class ConversationManager
extends CRMComponent
{
    /**
     * The first constructor call sets this. A later construction goes to kcassert and does not
     * replace it. The static helpers dereference it, so the component must be constructed before
     * any of them is called.
     */
    private static ConversationManager instance = null;
    /**
     * Changed only inside setFlushing while holding the instance monitor.
     */
    private static boolean flushingEnabled = false;
	
	private static Counter emailsSent = 
			new Counter(CounterDefinitionConstants.CM_EMAIL_MESSAGES_CREATED);
			
	private static Counter smsSent =
			new Counter(CounterDefinitionConstants.CM_SMS_MESSAGES_CREATED);

    private CMMainThread mainThread;

	/**
	 * Only the email counter is exposed; the SMS counter is reached only through
	 * incrementSMSsSent.
	 */
	public static Counter getEmailSentCounter() {
		return emailsSent;
	}

	public ConversationManager(){
		super (6, "Conversation Manager", "Emails/SMS created");
		if (instance != null) {
			Debug.kcassert (false,"There can be only one Conversation Manager");
		} else {
			instance = this;
		}
	}
	/**
	 * Each send bumps its per-type counter and also the component's processed-object count.
	 */
	static void incrementEmailsSent() {
		emailsSent.incrementValue();
        instance.incrementObjectsProcessed();
	}
	static void incrementSMSsSent() {
		smsSent.incrementValue();
        instance.incrementObjectsProcessed();
	}
    /**
     * The delay in minutes is min(initialDelay * 2^attempt, maxDelay). For example, with initial 5
     * and max 60, attempt 2 gives 20 minutes, while attempt 4 gives 80, which is capped to 60.
     * Attempts above 15 use the maximum without computing the power. Both settings are reread on
     * each call rather than taken from cache.
     */
    static long getSendBackoff(int currentSendAttempt) {
        int maxDelay = MaximumResendDelay.getInstance().getValueNoCache();
        int initialDelay = InitialResendDelay.getInstance().getValueNoCache();
        Debug.kcassert(currentSendAttempt >= 0);
        int delay;
        if (currentSendAttempt > 15) {
            delay = maxDelay;
        } else {
            delay = Math.min(initialDelay * (int) Math.pow(2, currentSendAttempt), maxDelay);
        }
        // Returns an absolute time, the current millis plus the delay converted from minutes to
        // milliseconds.
        return CRMTime.getCurrentMillis() + (delay * 60 * 1000);
    }
    public static void updateCMStatus(String status) {
		instance.updateStatus(status);
	}
    
    /**
     * Enable/disable flushing the Composer and Conversation Manager queues.
     * If enabled, nothing will be added to the Conversation Manager queues
     * and interaction prep is aborted.
     * If being disabled, threads waiting for the flush to end are woken up.
     *
     * @param enabled whether flushing is enabled
     */
    public static void setFlushing(boolean enabled) {
        // Returns early when the value does not change, so abortPrep and notifyAll run only on an
        // actual transition.
        synchronized (instance) {
            if (flushingEnabled== enabled) return;
            flushingEnabled = enabled;
            if (flushingEnabled) {
                InstancePrepServiceHandler.abortPrep();
            } else {
                // Wakes threads parked in waitWhileFlushing so they recheck the flag.
                instance.notifyAll();
            }
        }
    }
    
    public static boolean isFlushing() {
        return flushingEnabled;
    }
    
    /**
     * Blocks the current thread as long as the system is being flushed.
     */
	static void waitWhileFlushing() {
        synchronized (instance) {
            while (isFlushing()) {
                try {
                	// The 60-second timeout and the while loop mean a thread rechecks the flag
                	// after every wakeup or timeout. An interrupt is swallowed and the wait
                	// continues.
                	instance.wait(60000); 
                } catch (InterruptedException ex) {
                	// do nothing
                }
            }
        }
	}
	/**
	 * Each pair of sender services is set up for requesting before the handler that forwards to it
	 * is registered. The handler receives those services directly.
	 */
	public void startupComponent(){
	              
        // start requesting services
		Service mailSender = CRMServices.createService("MailSender");
		CRMServices.startRequesting(mailSender, new NonRoutingRequestor()); 
		Service smppSender = CRMServices.createService("SmppSender");		
		CRMServices.startRequesting(smppSender, new NonRoutingRequestor());
		
		// start providing services
		Service mc = CRMServices.createService("CMSendEmail");
		CRMServices.startProviding(mc, new MCForwardingServiceHandler(mailSender, smppSender));
	              
		Service mailSenderCleanup = CRMServices.createService("MailSenderCleanup");
		CRMServices.startRequesting(mailSenderCleanup, new NonRoutingRequestor());
		Service smppSenderCleanup = CRMServices.createService("SmppSenderCleanup");		
		CRMServices.startRequesting(smppSenderCleanup, new NonRoutingRequestor());
        
		Service mcCleanup = CRMServices.createService("CMSendEmailCleanup");
		CRMServices.startProviding(mcCleanup, new MCForwardingServiceHandler(mailSenderCleanup, smppSenderCleanup) );
		
		Service mailSenderFastPath = CRMServices.createService("MailSenderFastPath");
		CRMServices.startRequesting(mailSenderFastPath, new NonRoutingRequestor());
		Service smppSenderFastPath = CRMServices.createService("SmppSenderFastPath");		
		CRMServices.startRequesting(smppSenderFastPath, new NonRoutingRequestor());
        
		Service mcFastPath = CRMServices.createService("CMSendEmailFastPath");
		CRMServices.startProviding(mcFastPath, new MCForwardingServiceHandler(mailSenderFastPath, smppSenderFastPath) );

        // The license check runs before the helper services and the main thread start. A critical
        // violation is escalated through CRMError.
        checkLicense(CRM.appLicense);
		LinkAliaser.getInstance().start();
		DomainConfigServer.getInstance().start();
		SenderPluginConfigurator.instance().start();
		InstanceManager.start();
        
		// The main thread starts last, after every service and helper is running.
		mainThread = new CMMainThread();
		mainThread.start();
	}


    class MCForwardingServiceHandler
            extends ForwardingServiceHandler {
            Service emailService = null;
			Service smppService = null;

        MCForwardingServiceHandler( Service s ){
            super( s );
        }
		
		/**
		 * Used by startupComponent; stores the two targets between which handle chooses for each
		 * request.
		 */
		MCForwardingServiceHandler( Service emailService, Service smppService ){
            this.emailService = emailService;
			this.smppService = smppService;
        }

        /**
         * While flushing, requests are dropped without forwarding. Otherwise init runs first, then
         * requests in a quiet period are dropped, invalid emails are dropped, and the rest are
         * forwarded.
         */
        public void handle( ServiceRequest reqBase ){
            if (ConversationManager.isFlushing()) return;
            
            MessageProtocol request = (MessageProtocol) reqBase;
			request.init();
			
			if (isCurrentCampaignInQuietPeriod(request)) return;
			
			// Any request that is not an Email, such as an SMS, goes to the SMPP service.
			if ( request instanceof Email ) {
				if ( !((Email)request).isValid() ) {
					Debug.CM.println( "ConversationManager: Email address is invalid. "+
									  "Sending e-mail to email service is aborted" );
					return;
				}
				super.handle( reqBase, emailService);
			} else {
				super.handle( reqBase, smppService);
			}
        }
        
        private boolean isCurrentCampaignInQuietPeriod(MessageProtocol messageProtocol) {
            // The current time is tested against the request's own quiet periods.
            return Campaign.isDateInQuietPeriodsLight(new Date(), messageProtocol.getQuietPeriods());
        }
    }

    /**
     * A negative profile limit skips the check. With a limit of 1000, tenPercent is 100. A count
     * over 1100 escalates a critical error, 1001 to 1100 prints a violation warning, 900 to 1000
     * prints an approaching warning, and anything below 900 prints nothing. The count covers
     * CUSTOMER rows with STATUS_CODE = 1.
     */
    private void checkLicense(SignedCertificate appLicense)
    {
        long numProfiles = appLicense.getNumberOfProfiles();
        if (numProfiles >= 0) {
        	long tenPercent = (long)(numProfiles*.1);
        	long count = CustomerTable.getInstance().getCount(
        			new DataSelect("STATUS_CODE = 1"));
 			if (count > numProfiles + tenPercent) {
				CRMError error = new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, 
					"LICENSE VIOLATION: Number of profiles: " + Long.toString(count) + 
					" exceeds the number allowed by connect license: " + numProfiles);
				error.escalateCritical();
        	} else if (numProfiles < count && count <= numProfiles + tenPercent) {
        		StringBuffer sb = new StringBuffer("LICENSE VIOLATION WARNING: Number of profiles: ");
				sb.append(count).append(" exceeds the number allowed by connect license: ").append( numProfiles );
				sb.append("\n");
				sb.append("******** Please request a license with a larger number of profiles, or you're running the risk of connect not starting next time! ********");
				Errors.justPrintln( sb.toString() );
        	} else if ((numProfiles - tenPercent <= count) && (count <= numProfiles)) {
				Errors.justPrintln("LICENSE WARNING: Number of profiles: " + Long.toString(count) + 
					" approaching connect license limit: " + numProfiles);
        	}
        }
    }
    
    class CMMainThread extends CRMThread
    {
        private final long millisInADay = 24*60*60*1000;
        long msOnceADay = System.currentTimeMillis();
        
		CMMainThread() {
			super(true);
		}

		public void execute(){
            // Startup
			updateCurrentService("Conversation Manager");
            startup();
            
            // Main loop
			while (true){
                // When SystemSync.execute returns true, the managers are started up again before
                // this pass.
                if (SystemSync.execute()) startup();
                // Clears flushing at the top of every pass, waking any waiters, so a flush lasts
                // at most until the loop comes round again.
                setFlushing(false);
                
                // Keep doing work until there's no more to do.
				if (!mainLoop()){
                	// get into a resting state, nothing to do...
					updateCMStatus("Sleeping");
					// Sleeps only when a full pass found no work, so the loop keeps running
					// without pause while there is work.
					Util.sleepMs(DeploymentConfig.getCurrent().getConversationManagerLoopSleepTime()*1000);
				}
            }
        }

        /**
         * Each manager resets its own state. The event-interaction manager returns rows stuck in
         * PREPPING to NEW.
         */
        private void startup(){
            InstancePrepManager.startup();
            EventInteractionQueueManager.startup();
            InstanceExecutionManager.startup();
            ComposerSyncLogConsumer.startup();
			SingleCustEventQueueManager.startup();
            EmailClientTable.getInstance().scheduleUpdateCache();
        }
        
        /**
         * All six processors run on every pass, in this order. The pass counts as busy if any of
         * them reports work.
         */
        private boolean mainLoop() {
            int ops = 0;
            ops += EventQueueManager.process();
            ops += EventInteractionQueueManager.process();
            ops += AutoInteractionManager.process();
            ops += InteractionManager.process();
            ops += InstancePrepManager.process();
            ops += InstanceExecutionManager.process();
            if (ops > 0){
                return true;
            }
            return false;
        }
    }
}
