/*
 * Sends each email request by fetching its content, building message bodies under a throttle sized
 * by CPU count, and delivering either through SMTP relay pools or directly to the recipient's
 * domain. The singleton constructor reads the delivery-mode parameters once and builds only the
 * pools, mail-farm factory and domain cache that the mode needs. handle() runs postInitialize() on
 * first use, allocates logs, calls fetchAndPrepareContent (fetchContent, then prepareContent) and
 * dispatches to sendDirect or sendBySmtpRelay. Most outcomes set a result code in the request's
 * MsgSenderLogs and commit it, while counters, statistics and the content error monitor are shared
 * by all requests.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.ErrorMonitor;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.solritra.common.net.dns.DnsPtrRecord;
import com.solritra.common.net.dns.DnsResolver;
import com.solritra.common.net.dns.DnsResponse;
import com.solritra.smtp.connection.SmtpConnection;
import com.solritra.smtp.connection.SmtpConnectionManager;
import com.solritra.smtp.connection.SmtpConnectionManagerFactory;
import com.solritra.smtp.dms.DMSResult;
import com.solritra.smtp.dms.Domain;
import com.solritra.smtp.dms.DomainCache;
import com.solritra.smtp.protocol.SmtpSendable;
import com.solritra.smtp.protocol.SmtpSender;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.content.DecryptAttachmentException;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.TimeCounters;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.composer.DomainCacheSize;
import com.soltedex.connect.common.sysparam.composer.LoadFactor;
import com.soltedex.connect.common.sysparam.composer.MailFarmCacheLimit;
import com.soltedex.connect.common.sysparam.composer.MaxGlobalContentError;
import com.soltedex.connect.common.sysparam.composer.MaxNumberOfRetries;
import com.soltedex.connect.common.sysparam.composer.SMTPServerList;
import com.soltedex.connect.common.sysparam.composer.SmtpHostName;
import com.soltedex.connect.common.sysparam.composer.StagingSMTPServerList;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.common.sysparam.composer.UseRelayFailover;
import com.soltedex.connect.server.lib.EmailUrl;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class MailSenderServiceHandler
	extends CRMObject
	implements ServiceHandler
{
	// Counters
	private static TimeCounters ptcMailSuccess;
	/**
	 * Static like ptcMailSuccess and reassigned by the constructor; it is incremented only for
	 * single-customer emails on their first send attempt.
	 */
	private static Counter      pcMailFail;
	
	/**
	 * Built only when relaying can happen, that is in relay mode or in direct mode with relay
	 * failover; otherwise it stays null.
	 */
	private SmtpConnectionManager 		smtpPool = null;
	/**
	 * Points at the same object as smtpPool when no staging mail farm is specified, so staging
	 * emails then go to the default farm.
	 */
	private SmtpConnectionManager 		stagingSmtpPool = null;
	/**
	 * Supplies connections for emails that name an alternate mail farm; null when direct delivery
	 * runs without relay failover.
	 */
	private SmtpConnectionManagerFactory   	factory = null;
	/**
	 * Created only in direct-delivery mode, where sendDirect looks up each recipient domain here.
	 */
	private DomainCache   			domainCache = null;
	private boolean       			useDirectDelivery = false;
	private boolean 			useRelayFailover = false;
	private boolean				useMultipleMailFarm = false;
	/**
	 * Cleared by postInitialize once the one-time DNS and host name setup has run.
	 */
	private boolean       			isFirstTime = true;
	/**
	 * Receives failed() for each content fetch or preparation failure and succeeded() after each
	 * fully prepared email.
	 */
	private ErrorMonitor  			errorMonitor;

	private MSStatistics  			statistics = MSStatistics.getInstance();
	/**
	 * Holds cpuCount * loadFactor permits; for example 4 CPUs with a load factor of 2 allow 8
	 * concurrent prepareContent calls.
	 */
	private PrioritySemaphore 		contentPrepareThrottle;

	private static volatile MailSenderServiceHandler instance = null;

	/*---------------------------------------------------------------------------------*/

	public static MailSenderServiceHandler getInstance()
	{
		// Double-checked locking, so the lock is only taken on the first calls. The field is
		// volatile, so threads that skip the lock still see a fully constructed instance.
		if (instance == null)
			{
			synchronized (MailSenderServiceHandler.class)
				{
				if (instance == null)
					{
					instance = new MailSenderServiceHandler();
					}
				}
			}
				
		return instance;
	}

	/*---------------------------------------------------------------------------------*/

	private MailSenderServiceHandler()
	{	
		// Sets up log storage before any request can reach MsgSenderLogs.createLogs in handle().
		MsgSenderLogs.initialize(true);
			
		int cpuCount = NodeConfig.getLocalNode().getNumberOfCPU();
		// A zero or negative CPU count is reported and replaced by 1, so the throttle still gets
		// loadFactor permits.
		if (cpuCount <= 0)
		{
			Errors.println("Invalid deployment node configuration - This machine has "
							+cpuCount+" CPUs!");
			cpuCount = 1;
		}
				
		Debug.MS.println("Number of CPUs: "+cpuCount);
						
		// Create a semaphore to throttle the number of prepareContent() calls
		// based on available compute power
		LoadFactor.getInstance().registerImmutableCached();		// throttle performance
		int loadFactor = LoadFactor.getInstance().getInt();
		contentPrepareThrottle = new PrioritySemaphore(cpuCount * loadFactor);
						
		synchronized (UseDirectDelivery.getInstance())
		{
			useDirectDelivery = UseDirectDelivery.getInstance().getBoolean();
			UseDirectDelivery.getInstance().registerImmutableCached();
		}
		
		if (!useDirectDelivery) 
		{
			int cacheLimit = MailFarmCacheLimit.getInstance().getValueNoCache();
			// The per-mail-farm factory is needed in relay mode. With direct delivery plus relay
			// failover it is created below, once the failover setting has been read.
			factory = new SmtpConnectionManagerFactory(cacheLimit);
		}		
		useRelayFailover = UseRelayFailover.getInstance().getBoolean();
		UseRelayFailover.getInstance().registerImmutableCached();
		if (useDirectDelivery && useRelayFailover)
		{
			factory = new SmtpConnectionManagerFactory(MailFarmCacheLimit.getInstance().getValueNoCache());
		}
		
		// Relay pools are needed in pure relay mode and also as the fallback target when direct
		// delivery fails with failover enabled.
		if(!useDirectDelivery || useRelayFailover)
		{
			// initialize the SMTP pool for the default mailfarm
			Debug.MS.println("initializing smtpPool...");		
			smtpPool = new SmtpConnectionManager(SMTPServerList.getInstance().getValueNoCache());
				
			// initialize the SMTP pool for the staging mailfarm
			StagingSMTPServerList.getInstance().registerImmutableCached();
		
			// if a staging mailfarm wasn't specified for use, 
			// use the default mailfarm that is set up
			boolean isStagingMailFarmSpecified = 
					StagingSMTPServerList.getInstance().isStagingMailFarmSpecified();

			// Without a staging farm, stagingSmtpPool shares the default pool rather than staying
			// null, so sendBySmtpRelay can use it unconditionally.
			if (isStagingMailFarmSpecified) 
			{
				Debug.MS.println("initializing stagingSmtpPool...");
				stagingSmtpPool = new SmtpConnectionManager(StagingSMTPServerList.getInstance().getValueNoCache());
			}
			else
				stagingSmtpPool = smtpPool;
								
		} 
		
		// The domain cache takes its per-domain connection limits from MaxConnectionsPerDomain,
		// which checks domain configuration before the system parameter.
		if (useDirectDelivery)
		{
			// initialize the Domain Cache
			domainCache = new DomainCache(DomainCacheSize.getInstance().getInt());
			domainCache.setStatistics(MSStatistics.getInstance());
		
			// connect the domain cache to the number of max connections per domain
			domainCache.setMaxConnectionsPerDomain(MaxConnectionsPerDomain.getInstance());
			DomainCacheSize.getInstance().registerImmutableCached();
		}
		
		// escalate content failures past the configured maximum
		errorMonitor  = new ContentErrorMonitor();
		errorMonitor.addEscalation(MaxGlobalContentError.getInstance().getInt(), ErrorTypes.CONTENT_FAILURES_EXCEEDED);
		MaxGlobalContentError.getInstance().registerImmutableCached();
			
		// Initialize counters
		ptcMailSuccess = new TimeCounters();
		// Success counters track the count plus minimum, maximum and total send times; addTime is
		// later given the email's creation date.
		ptcMailSuccess.addCounter(CounterDefinitionConstants.MS_EVENT_SEND_SUCCESS);
		ptcMailSuccess.addCounter(CounterDefinitionConstants.MS_EVENT_SEND_TIME_MIN);
		ptcMailSuccess.addCounter(CounterDefinitionConstants.MS_EVENT_SEND_TIME_MAX);
		ptcMailSuccess.addCounter(CounterDefinitionConstants.MS_EVENT_SEND_TIME_TOTALS);		
		// Failure counter shared by both delivery paths.
		pcMailFail = new Counter(CounterDefinitionConstants.MS_EVENT_SEND_FAIL);
				
	}
	
	/*---------------------------------------------------------------------------------*/

	public void handle(ServiceRequest request)
	{		
		// our first time doing something, make sure we're ok
		if (isFirstTime) postInitialize();

		// Every request reaching this handler must be an Email; any other ServiceRequest type
		// fails the cast with ClassCastException.
		final Email email = (Email)request;
				
		Debug.MSDVV.println("Requesting storage for message (context " + 
			email.getMessageContext().getContextString() + ")");
		// createLogs returns null when no storage can be allocated; the email is then dropped
		// without any result being committed.
		final MsgSenderLogs logs = MsgSenderLogs.createLogs(email);
		Debug.MSDVV.println("Received storage for message (context " + 
			email.getMessageContext().getContextString() + ")");
				
		if (logs == null)
		{
			Debug.MS.println("Unable to allocate storage for mail sender logs. Email discarded: " + email.toString());
			return;
		}

		// content preparation - By this time, we have some storage to write prepared content into
		long time1 = CRMTime.getCurrentMillis();
		// A null result means a content failure whose reason has already been committed to logs;
		// an empty result occurs when the email has no usable URLs and no binary attachments.
		VArray bodies = fetchAndPrepareContent(email, logs);
		if (bodies == null || bodies.size() == 0)
		{
			Debug.MS.println("Drop email. " + email.toString());
			return;
		}

		long time2 = CRMTime.getCurrentMillis() - time1;
		Debug.CFV.println("Fetched and prepared email content in " + time2 + " ms");

		// The delivery mode is fixed at construction, so every email on this instance takes the
		// same path.
		if (useDirectDelivery)
		{
			sendDirect(email, bodies, logs);
		}
		else
		{
			sendBySmtpRelay(email, bodies, logs);
		}
	}

	/*---------------------------------------------------------------------------------*/

	private void sendBySmtpRelay(final Email email, VArray bodies, MsgSenderLogs logs)
	{
		SmtpConnection smtp;
		// Set when the message asks for TLS and passed to every fetchConnection call in the loop
		// below.
		boolean requireEncryption = false;
		int result;
		int tries=0;
		long time1 = CRMTime.getCurrentMillis();

		MSMessage message = new MSMessage(email, bodies, logs);
		if (message.getEncryption() == SmtpSendable.Encryption.TLS)
			requireEncryption = true;
			
		// Each pass fetches a fresh connection and counts one attempt; with MaxNumberOfRetries =
		// 2, attempts 1 and 2 fail and retry, and the third failure gives tries = 3 > 2, which
		// escalates.
		do
			{
			tries++;

			// Rechecked before each attempt; an expired email returns without committing a result
			// or recording statistics.
			if (!logs.recheckStorageAvailable())
				{
				// message expired while being processed
				Debug.MS.println("Expired email discarded just before send: " + email.toString());
				return;
				}

			// Use staging mailfarm if requested for this message
			if (email.isStaging())
			{
				// Staging takes precedence over an alternate mail farm; the factory is given the
				// farm name and its server list for this email.
				smtp = (SmtpConnection)stagingSmtpPool.fetchConnection(true, requireEncryption);
			}
			else if (email.isMultipleMailFarm()) 
			{
				Debug.MS.println("Using Alternate Mailfarm: " + email.getMailFarmName());
				smtp = (SmtpConnection)factory.fetchConnection(email.getMailFarmName(),
					email.getMailFarmServers(), true, requireEncryption);
			}
			else
			{
				Debug.MS.println("Using standard SMTP Mailfarm");
				smtp = (SmtpConnection)smtpPool.fetchConnection(true, requireEncryption);
			}
      		
			result = smtp.sendMessage(message);
						
			// 0 = success, 3 = malformed message
			if (result == 0 
				|| result == 3)
				{
				break;
				}
			
			// sendMessage failed... retry or abort ??
			Exception ex = new Exception(smtp.getLastError() +
				" - msgCtx=" + 
				" (" + email.getMessageContext().getContextString() + ")");
			// A failed connection is released with the error instead of being yielded back, so the
			// next attempt gets a different one.
			smtp.releaseConnection(ex);
			
			// The retry limit is read on every failure, so a change to the parameter applies to
			// later attempts.
			if (tries > MaxNumberOfRetries.getInstance().getInt())
				{
				// After the last retry the error is escalated and the method returns with no
				// result committed and no statistics recorded.
				new CRMError(ErrorTypes.MAIL_SEND_FAILURE, ex).escalate();
				return;
				}
			} 
		while (true);
		
		// Reached only through the break, so the connection here succeeded or reported a malformed
		// message, and it is handed back for reuse.
		smtp.yieldConnection();
		long time2 = CRMTime.getCurrentMillis() - time1;
			
		String msgInfo = null;
			
		if (result == 0)
			{
			msgInfo = "Message sent successfully - msgCtx=" + 
				" (" + email.getMessageContext().getContextString() + ")";
			Debug.MS.println(msgInfo + " after " + time2 + " msec");
			Debug.STR.println("Email - SUCCESS: (AN=" + 
				email.getSendAttempt() + ") " + msgInfo);

			logs.setResult(CustomerQueueRow.MSG_SENT);
			logs.commit();
			
			// Counting only single-customer first attempts keeps resends of the same email from
			// being timed again.
			if (email.isSingleCustomer() && email.isFirstSendAttempt()) {
				ptcMailSuccess.addTime(email.getCreationDate());
			}
			}
		else // malformed message
			{
			if (email.isSingleCustomer() && email.isFirstSendAttempt()) {
				pcMailFail.incrementValue();
			}
			msgInfo = "Failed to send message - msgCtx=" +
				" (" + email.getMessageContext().getContextString() + ")";
			Debug.MS.println(msgInfo + " after " + time2 + " msec. Reason = " +
				smtp.getLastError());
			Debug.STR.println("Email - FAILURE: (AN=" + 
				email.getSendAttempt() + ") " + msgInfo);
			
			// A malformed message is recorded as DELIVERY_FAILED, so it is treated as final rather
			// than left for another attempt.
			if (result == 3)
				{
				logs.setResult(CustomerQueueRow.DELIVERY_FAILED);
				logs.commit();
				}
			else
				{
				Debug.kcassert(false);
				return;
				}			
			}
		
		// Statistics and the sent count include malformed messages as well as successes.
		statistics.recordRelayDelivery(time2, result, email);
		MailSender.incrementEMailsSent();
	}

	/*---------------------------------------------------------------------------------*/

	private VArray fetchAndPrepareContent(final Email email, final MsgSenderLogs logs)
	{
		// get content based on the URLs referenced by the email
		
		VArray fetchedContents = fetchContent(email, logs);
		
		Debug.MSDVV.println("Content fetched for message (context " + 
			email.getMessageContext().getContextString() + ")");
		
		// Null here means fetchContent already committed a failure result and escalated a warning.
		if (fetchedContents == null)
			return null;

		//
		// build email bodies
		//
		
		// create a VArray of body parts, either a body or an attachment part for each content
  		
		if (email.hasAttachment()) {
			Debug.MSV.println("Attaching file " + email.getAttachmentsUrls());
		}
		else {
			Debug.MSV.println("No attachment specified");
		}
			
		// Limits the number of concurrent calls to prepareContent, which gets called from here. 
		
		Debug.MSDVV.println("Throttle: " + contentPrepareThrottle);
		Debug.MSDVV.println("Throttle: Acquire (AN=" + email.getSendAttempt() + ") for msgCtx = (" +
			   email.getMessageContext().getContextString() + ") Prio=" + email.getDeliveryPriority());

		VArray result;
		
		try {
			// Higher-priority emails are passed to acquire; release sits in finally so the permit
			// comes back even if prepareContent throws.
			contentPrepareThrottle.acquire(email.getDeliveryPriority());
			result = prepareContent(email, fetchedContents, logs);
		} finally {
			contentPrepareThrottle.release();
		}
		
		Debug.MSDVV.println("Content prepared for message (context " + 
			email.getMessageContext().getContextString() + ")");	
		
		return result;
	}
	
	/*---------------------------------------------------------------------------------*/

	private VArray fetchContent(final Email email, final MsgSenderLogs logs)
	{
		EmailUrl[] urls = email.getURLs();
		VArray fetchedContents = new VArray(urls.length);
		
		for (int i=0; i<urls.length; i++)
		{
			// Null entries and entries without a URL are skipped silently, so the fetched list can
			// be shorter than urls.
			if (urls[i] == null) continue;
			if (urls[i].getUrl() == null) continue;

			long time1 = CRMTime.getCurrentMillis();
			// The URL's status is examined only after this cache lookup.
			PreparedContent content = ContentCache.getInstance().get(urls[i]);
			long time2 = CRMTime.getCurrentMillis() - time1;
			Debug.CFV.println("Fetched prepared content for URL:[" + urls[i].getUrl() + "] in " + time2 + " ms");
			
			// Each failure status aborts the whole email: it escalates a warning, reports to
			// errorMonitor, commits a result and returns null; any other status continues to the
			// null-content check.
			switch (urls[i].getStatus())
			{
				case EmailUrl.FAILURE:
				{
					new CRMError(ErrorTypes.CONTENT_FAILURE, "Failed to fetch content" +
						urls[i]).escalateWarning();
					errorMonitor.failed("Failed to fetch content" + urls[i]);
					logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
					logs.commit();
					return null;
				}
				
				case EmailUrl.NO_CONTENT:
				{
					// A dynamic email with no content is logged as NO_DYNAMIC_CONTENT; a static
					// one as MSG_NOT_ATTEMPTED.
					if (email.isDynamic())
					{
						logs.setResult(CustomerQueueRow.NO_DYNAMIC_CONTENT);
						logs.commit();
					}
					else
					{		
						logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
						logs.commit();
					}		
					new CRMError(ErrorTypes.DYNAMIC_CONTENT_MISSING, "No content for dynamic message " +
						urls[i]).escalateWarning();
					errorMonitor.failed("No content for dynamic message " + urls[i]);
					return null;
				}
				
				case EmailUrl.CHARSET_FAILURE:
				{				
					new CRMError(ErrorTypes.CONTENT_FAILURE, "Invalid character set for content" +
						urls[i]).escalateWarning();
					errorMonitor.failed("Invalid character set for content" + urls[i]);
					logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
					logs.commit();
					return null;
				}
				
				
				case EmailUrl.INVALID_XSL:
				{				
					new CRMError(ErrorTypes.CONTENT_FAILURE, "Invalid XSL content " +
						urls[i]).escalateWarning();
					errorMonitor.failed("Invalid XSL content" + urls[i]);
					logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
					logs.commit();
					return null;
				}
			}

			// A status that passed the switch can still come with null content, which is handled
			// as a failure the same way.
			if (content == null)
				{
				Debug.MS.println("Prepared content is null, abort prepare!" + email.toString());
				new CRMError(ErrorTypes.CONTENT_FAILURE, "Null content " + urls[i]).escalateWarning();
				errorMonitor.failed("Null content " + urls[i]);
				logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
				logs.commit();
				return null;
				}

			fetchedContents.addElement(content);			
		}
		
		// Add binary attachments, if attached to this email.
		List<BinaryAttachment> binAttachments = email.getBinaryAttachments();
		// Binary attachments are appended after all URL content, so their parts always come last.
		for (BinaryAttachment binAttach : binAttachments) {
			PreparedContent prepContent = new PreparedContent(binAttach);
			fetchedContents.addElement(prepContent);
		}
		
		return fetchedContents;
	}
	
	/*---------------------------------------------------------------------------------*/

	private VArray prepareContent(Email email, VArray fetchedContents, MsgSenderLogs logs)
	{
		VArray messageBodies = new VArray(fetchedContents.size());
	
		try
		{
			for (int i=0; i<fetchedContents.size(); i++)
			{
				PreparedContent content = (PreparedContent) fetchedContents.elementAt(i);
				
				// Each body is added as a child part
				MsMessageBodyPart bodyPart = null;
				// The content's own flag decides between an attachment part and a body part; both
				// receive the email for merging.
				if (content.getIsAttachment()) {
					bodyPart = content.createAttachmentPart(email);
				} else {
					bodyPart = content.createBodyPart(email);
				}
				messageBodies.addElement(bodyPart);

				// keep updating the subject line value during assembly
				String value = content.getSubject();
				if (value != null) {
					email.setSubjectLine(value);
				}
				
				// add prepared content's diagnostic-grade "metadata"
				// to the mailsender logs for diagnosis and audit purposes.
				if (!content.getIsAttachment()) {
					// Only non-attachment content is added to the logs' prepared-content metadata.
					logs.addPreparedContent(content);
				}
			}
			
			// finalize subject line composition
			email.calculateSubjectLine();
			
			// Calc FROM value whether it will be used or not
			email.calculateSender();
			
		}
		catch (InvalidFieldException ex)
		{
			// A bad merge field in any part discards every body built so far and records
			// BAD_MERGE_TAG_FIELD.
			logs.setResult(CustomerQueueRow.BAD_MERGE_TAG_FIELD);
			logs.commit();
			new CRMError(ErrorTypes.CONTENT_FAILURE, "instanceID = " + 
				email.getInstanceID(), ex).escalateWarning();
			errorMonitor.failed(ex.toString());			
			return null;
		}
		catch (DecryptAttachmentException dx) {
			// An attachment that cannot be decrypted fails the whole email in the same way,
			// recorded as DECRYPT_ATTACHMENT_FAILURE.
			logs.setResult(CustomerQueueRow.DECRYPT_ATTACHMENT_FAILURE);
			logs.commit();
			new CRMError(ErrorTypes.CONTENT_FAILURE, "instanceID = " + 
					email.getInstanceID(), dx).escalateWarning();
				errorMonitor.failed(dx.toString());			
				return null;
		}
		// Reported only after every part, the subject and the sender have been computed without
		// error.
		errorMonitor.succeeded();
	
		return messageBodies;
	}

	/*---------------------------------------------------------------------------------*/

	private void sendDirect(Email email, VArray bodies, MsgSenderLogs logs)
	{
		long time1 = CRMTime.getCurrentMillis();
		DMSResult result = null;
		
		String emailAddress = email.getCustomerEmailAddress();
		// An address with no '@' yields a null domain, which becomes a failed result without
		// contacting any domain.
		String domainName = (emailAddress == null) ? null : getDomainName(emailAddress);
		if (domainName == null)
			{
			result = new DMSResult(3, "Bad email address [" +
				emailAddress + "], domain name is missing");
			}
		else
			{
			// The domain object comes from the shared cache.
			Domain domain = domainCache.get(domainName);
			MSMessage msg = new MSMessage(email, bodies, logs);

			// A disabled domain yields a failed result without any send being attempted.
			if (domain.isDisabled(msg))
				{
				result = new DMSResult(2, "Domain " +
					domainName + " is disabled");
				}
			else
				{
				result = domain.sendMessage(msg); 
				}
			}
		
		long time2 = CRMTime.getCurrentMillis() - time1;
		String msgInfo = null;
		
		// Statistics are recorded before failover, so a failed direct attempt is counted even if
		// the relay later succeeds.
		statistics.recordDirectDelivery(time2, result, email);
		
		if (result.isSuccess())
			{
			logs.setResult(CustomerQueueRow.MSG_SENT);
			logs.commit();

			msgInfo = "SUCCESS: (AN=" + email.getSendAttempt() + 
				") Message sent successfully - msgCtx =" + 	
				" (" + email.getMessageContext().getContextString() + ")";
			Debug.MSDV.println(msgInfo + " after " + time2 + " msec");
			Debug.STR.println("Email - " + msgInfo);
			if (email.isSingleCustomer() && email.isFirstSendAttempt()) {
				ptcMailSuccess.addTime(email.getCreationDate());
			}
			MailSender.incrementEMailsSent();
			}
		else
			{
			// For example a permanent connection error produces a message starting "PERMANENT -
			// CONNECTION".
			msgInfo = 
				((result.isPermanentError() ? "PERMANENT" : "TEMPORARY") + " - " +
				(result.isConnectionError() ? "CONNECTION" : "RECIPIENT")) + 
				": (AN=" + email.getSendAttempt() + ") Failed to send message - msgCtx=" +
					" (" + email.getMessageContext().getContextString() + ")";
			Debug.MSD.println(msgInfo + " after " + time2 + " msec. Reason = " + 
				result.getErrorMessage());
			Debug.STR.println("Email - " + msgInfo);
			
			if (email.isSingleCustomer() && email.isFirstSendAttempt()) {
				pcMailFail.incrementValue();
			}
			
			// With failover on, the relay path writes and commits its own result, and the direct
			// failure result is never committed.
			if (useRelayFailover)
				{
				// attempt relay failover
				sendBySmtpRelay(email, bodies, logs);
				}
				else  if (result.isPermanentError())
				{
				logs.setResult(CustomerQueueRow.DELIVERY_FAILED);
				logs.commit();
				MailSender.incrementEMailsSent();
				}
			else 
				{
				// implicit: result is a temporary error
				logs.setResult(CustomerQueueRow.MSG_ATTEMPTED);
				// A temporary failure is committed as MSG_ATTEMPTED and is not added to the sent
				// total.
				logs.commit();
				}
			}
	}
	
	/*---------------------------------------------------------------------------------*/
	
	private String getDomainName(String emailAddress)
	{
		String domainName;
		
		int index = emailAddress.indexOf('@');
		
		if (index < 0)
			return null;
			
		domainName = emailAddress.substring(index+1);
		return domainName;		
	}

	/*---------------------------------------------------------------------------------*/
	/** when first processing a message, we do some last minute initializations
	 * for things that may not be working. Like getting the hostname for direct delivery. */
	
	private synchronized void postInitialize()
	{
		// Checked again under the lock so that concurrent first calls run the setup only once.
		if (isFirstTime)
			{
			if (useDirectDelivery)
			{
				// validate the DNS server
				DnsResolver.validateServer();
			
				// When no host name is found, SmtpSender keeps whatever local host name it already
				// has.
				String hostName = getHostName();
				if (hostName != null)
					{
					SmtpSender.setLocalHostName(hostName);
					}
			}
			isFirstTime = false;
		}
	}

	private String getHostName()
	{
		String hostName = SmtpHostName.getInstance().getHostName();
		SmtpHostName.getInstance().registerImmutableCached();
		
		// Only the configured value "none", in any letter case, triggers the reverse DNS lookup;
		// any other value is used as the host name.
		if (hostName.equalsIgnoreCase("none"))
		{
			DnsResponse response;
			String qname;	
			String mssg = 
				"Reverse DNS (PTR record) lookup failed - No hostname associated with this IP address.\r\n" +
				"  Please consult with your network administrator on how to map this computer's " +
				"IP address to a host name in DNS.\r\n";
			byte[] bytes;
			
			try
				{
				// Raw address bytes of the local host; the first four are used to build the
				// reverse lookup name.
				bytes = InetAddress.getLocalHost().getAddress();
				}
			catch (UnknownHostException ex)
				{
				Debug.MSD.println("This box doesn't have an IP address...");
				mssg += "  This computer does not have an IP address.";
				new CRMError(ErrorTypes.NO_IP_ADDRESS, mssg).escalate();
				return null;
				}
			
			qname =	(((int)bytes[3]) & 0xff) + "." + 
				(((int)bytes[2]) & 0xff) + "." + (((int)bytes[1]) & 0xff) + "." + 
				(((int)bytes[0]) & 0xff) + ".in-addr.arpa";
			// 12 = PTR query type
			response = DnsResolver.lookup(qname, 12);
			
			// Only the first answer's PTR target is used.
			if (response.getAnswerCount() > 0)
			{
				DnsPtrRecord ptr = (DnsPtrRecord)response.getAnswer(0);
				hostName = ptr.getDomainPtr();				
				Debug.MSD.println("Using SMTP hostname [" + hostName + "] from reverse DNS lookup " +
					"(QName="+qname+")");
			}
			else
			{
				// Null tells postInitialize to leave the SMTP host name unchanged; the error
				// carries the local IP address, or "none" if it cannot be read.
				hostName = null;	
				Debug.MSD.println("Reverse DNS lookup failed (QName="+qname+")");
				String hostAddress;
					
				try
					{
					hostAddress = InetAddress.getLocalHost().getHostAddress();
					}
				catch (UnknownHostException ex)
					{
					hostAddress = "none";
					}
					
				mssg += "  IP address = " + hostAddress;
				new CRMError(ErrorTypes.NO_IP_ADDRESS, mssg).escalate();
			}
		}
		else
		{		
			// hostname configured in the sysparam
			Debug.MSD.println("Using SMTP hostname [" + hostName + "] from sysparam " +
				SmtpHostName.getInstance().getParamName() + ")");
		}		
		
		return hostName;
	}	

}
