package com.soltedex.connect.server.composer;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.ErrorMonitor;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.TimeCounters;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.composer.LoadFactor;
import com.soltedex.connect.common.sysparam.composer.MSEnableFilterForQuietPeriodsOnDeployerOut;
import com.soltedex.connect.common.sysparam.composer.MaxGlobalContentError;
import com.soltedex.connect.common.sysparam.composer.SmppEnableSendSync;
import com.soltedex.connect.common.sysparam.composer.SmppMaxNumberOfRetries;
import com.soltedex.connect.gui.admin2.SmppAdvancedPage;
import com.soltedex.connect.server.connection.SmppHostPort;
import com.soltedex.connect.server.lib.EmailUrl;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;
import ie.omk.smpp.message.SMPPRequest;
import ie.omk.smpp.message.SMPPResponse;
import ie.omk.smpp.util.AlphabetEncoding;
import ie.omk.smpp.util.EncodingFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SmppSenderServiceHandler handles sending out SMS messages by SMPP proptocol.
 * Each Smpp request contains information to send only ONE SMS message.
 * If a message has to be split to several SMS messages, it is split by this handler.
 * Messages are sent synchronously:
 * a thread sends a message to SMSC and then waits for answer.
 */	
public class SmppSenderServiceHandler extends CRMObject implements ServiceHandler, SmppCacheUpdateListener {

	private static volatile SmppSenderServiceHandler instance = null;
	
	private SmppConnectionManager smppPool = null;
	private SmppConnectionManagerFactory factory = null;
	
	private boolean isFirstTime = true;
	
	/** The error monitor */
	private ErrorMonitor errorMonitor;
	
	private SmppStatistics statistics = SmppStatistics.getInstance();
	
	// Limits the number of threads preparing content at the same time.
	private PrioritySemaphore contentPrepareThrottle;
	
	/** Counters for successful and failed SMPP sends */
	private static TimeCounters ptcSmppSuccess;
	private static Counter pcSmppFail;

			
   /** Returns the instance of SmppSenderServiceHandler, this is a Singleton */
	public static SmppSenderServiceHandler getInstance() {
						
		if (instance == null) { 
			// Double-check lock to optimize synchronization
			synchronized (SmppSenderServiceHandler.class) {
				if (instance == null) {
					instance = new SmppSenderServiceHandler();
				}
			}
		}
		return(instance);
		
   }  // end of getInstance

	/** Private constructor as part of the Singleton pattern. */
	private SmppSenderServiceHandler() {
		// be sure logging class is initialized
		MsgSenderLogs.initialize(false);
		
		// Permit the number of CPUs times the load factor of threads
		// to be preparing content at any one time.
		int cpuCount = NodeConfig.getLocalNode().getNumberOfCPU();
		// A non-positive CPU count would create a throttle with no permits, so it falls back to 1.
		if (cpuCount <= 0) {
			Errors.println("Invalid deployment node configuration - This machine has " + cpuCount + " CPUs!");
			cpuCount = 1;
		}
		if (Debug.SS.isEnabled())
			Debug.SS.println("Number of CPUs: " + cpuCount);
		LoadFactor.getInstance().registerImmutableCached();
		int loadFactor = LoadFactor.getInstance().getInt();
		// Permits equal CPUs times the load factor. For example, 4 CPUs with a load factor of 2
		// let 8 threads prepare content at once.
		contentPrepareThrottle = new PrioritySemaphore(cpuCount * loadFactor);

		factory = new SmppConnectionManagerFactory(200);

		errorMonitor = new ContentErrorMonitor();
	    
		// Content errors escalate with code 3026 once the MaxGlobalContentError threshold is
		// reached.
		errorMonitor.addEscalation(MaxGlobalContentError.getInstance().getInt(), ErrorTypes.CONTENT_FAILURES_EXCEEDED);
		
		MaxGlobalContentError.getInstance().registerImmutableCached();
	 		
		ptcSmppSuccess = new TimeCounters();
		ptcSmppSuccess.addCounter(CounterDefinitionConstants.SMPP_EVENT_SEND_SUCCESS);
		ptcSmppSuccess.addCounter(CounterDefinitionConstants.SMPP_EVENT_SEND_TIME_MIN);
		ptcSmppSuccess.addCounter(CounterDefinitionConstants.SMPP_EVENT_SEND_TIME_MAX);
		ptcSmppSuccess.addCounter(CounterDefinitionConstants.SMPP_EVENT_SEND_TIME_TOTALS);
	
		pcSmppFail = new Counter(CounterDefinitionConstants.SMPP_EVENT_SEND_FAIL);
		
		SmppEnableSendSync.getInstance().registerImmutableCached();
	}
	
	/** 
	 * main logic:
	 * 1. prepare content
	 * 2. split it to SMS messages
	 * 3. send each SMS message. If any message fails to send - the remaining parts are not sent
	 */
	@Override
	public void handle(ServiceRequest request) {

		Smpp smpp = (Smpp) request;
				
		if (Debug.SS.isEnabled())
			Debug.SS.println(smpp.getMessageContext().getContextString() + " Begin Handling");
		
		

		// allocate storage, exit if we cannot
		if (Debug.SSV.isEnabled())
			Debug.SSV.println(smpp.getMessageContext().getContextString() + " Request Storage");
		MsgSenderLogs logs = MsgSenderLogs.createLogs(smpp);
		// Without log storage the message is dropped silently, with no result recorded.
		if (logs == null) {
			if (Debug.SS.isEnabled())
				Debug.SS.println(smpp.getMessageContext().getContextString() + " Fail Alloc Storage Drop");
			return;
		}
		if (Debug.SSV.isEnabled())
			Debug.SSV.println(smpp.getMessageContext().getContextString() + " Got Storage");


        // check for quiet period, if filter is enabled
        MSEnableFilterForQuietPeriodsOnDeployerOut filterForQuietPeriods = 
		    MSEnableFilterForQuietPeriodsOnDeployerOut.getInstance();
        if (filterForQuietPeriods.getBoolean() && this.isCurrentCampaignInQuietPeriod(smpp)) {
			if (Debug.SS.isEnabled())
				Debug.SS.println(smpp.getMessageContext().getContextString() + " Quiet Period Drop");
			// A quiet-period drop is logged with result 5 before returning.
			logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED_REASON_QUIET_PERIOD);
			logs.commit();
			return;
        }
 		

        // fetch and prepare content
		VArray bodies = fetchAndPrepareContent(smpp, logs);
		// Content failures have already committed their own log result, so nothing more is logged
		// here.
		if (bodies == null || bodies.size() == 0) {
			if (Debug.SS.isEnabled())
				Debug.SS.println(smpp.getMessageContext().getContextString() + " Content Failure Drop");
			return;
		}

		int dataEncoding = smpp.getSmppDataEncoding();
		AlphabetEncoding alphabetEncoding = null;

		// fetch default encoding of destination SMSC
		SmppConnection con = (SmppConnection) factory.fetchConnection(smpp.getSmppServerID(), true);
		if (con == null) {
			if (Debug.SS.isEnabled())
				Debug.SS.println(smpp.getMessageContext().getContextString() + " Fetch Conn Fail Drop");
			return;
		}
		SmppHostPort smppHostPort = con.getConnectionMgr().getSmppProperties();
		// The SMSC's own default data coding is used only when the message asks for it. Otherwise
		// the message's own encoding is used.
		if (dataEncoding == SmppServerRow.USE_SMSC_DEFAULT_DATA_CODING) {
			int defaultDataCoding = smppHostPort.getDataRow().getDefaultDataCoding();
			alphabetEncoding = (AlphabetEncoding) EncodingFactory.getInstance().getEncoding(defaultDataCoding);
		} else {
			alphabetEncoding = (AlphabetEncoding) EncodingFactory.getInstance().getEncoding(dataEncoding);
		}
		// The connection is borrowed only to read the server properties and is returned at once.
		con.yieldConnection();
		
		// fetch SMS concatenating technique for specified SMSC
		int split_type = smppHostPort.getDataRow().getDefaultSplitType();
		
		// if no split type for SMSC, use SMS simple split
		if (split_type == -1) {
			split_type = SmppAdvancedPage.SMPP_SPLIT_TYPE_SIMPLE;
		}

		// split content to some SMS parts
		List<SmsPart> parts = split(bodies, smpp, alphabetEncoding, split_type);
		
		// set message id which is used with every splitted message
		byte msg_id = (byte) (MSG_ID_GEN++ % 255);
		
		// send each part separately in synchronous mode
		byte currentPartIdx = 0;
		while (currentPartIdx < parts.size()) {
			// The first part uses the log record holding the prepared content; a fresh log record
			// is made for each later part, because sendBySMPP commits one record per part.
			if (currentPartIdx > 0) {
				logs = MsgSenderLogs.createLogs(smpp);
				if (logs == null) {
					if (Debug.SS.isEnabled())
						Debug.SS.println(smpp.getMessageContext().getContextString() + " [" + currentPartIdx + "/" + parts.size() + "] Fail Alloc Storage Drop");
					break;
				}
			}
			if (Debug.SSV.isEnabled())
				Debug.SSV.println(smpp.getMessageContext().getContextString() + " [" + currentPartIdx + "/" + parts.size() + "] Got Storage");

			// if we cannot send part message, send entire SMS message is failed
			boolean sendresult = sendBySMPP(smpp, logs, msg_id, currentPartIdx, (byte) parts.size(), 
					parts.get(currentPartIdx), split_type);
			// The first part that fails stops the rest, so a message may end up partly delivered.
			if (!sendresult) break;
			currentPartIdx++;
		}
	}

	/**
	 * @param messageProtocol
	 * @return true, if current time belongs to one of campaign quiet periods
	 */
	private boolean isCurrentCampaignInQuietPeriod(MessageProtocol messageProtocol) {
	    return Campaign.isDateInQuietPeriodsLight(new Date(), messageProtocol.getQuietPeriods());
    }

    public static byte MSG_ID_GEN = 0;

	/**
	 * splits message body by message parts
	 */
	private List<SmsPart> split(VArray messageBodies, Smpp smpp, AlphabetEncoding alphabetEncoding, int split_type) {
		// Only the first body part is turned into SMS text. Any later bodies are ignored here.
		MsMessageBodyPart bodyPart = (MsMessageBodyPart) messageBodies.elementAt(0);
		List<SmsPart> result = new ArrayList<SmsPart>();
		if (bodyPart.isContentAvailable()) {
            List<byte[]> resultBytes = new ArrayList<byte[]>();
			String data = bodyPart.getContent();
			if (smpp.isDynamic() || smpp.isXslContent()) {
                if (!bodyPart.getContentType().equalsIgnoreCase(TEXT_CONTENT)) {                    
                    TextExtractor txtExtractor = new TextExtractor();
                    StringBuffer buf = txtExtractor.extractText(data);
                    data = buf.toString();
                }
                if (Debug.SSVV.isEnabled()) Debug.SSVV.println(smpp.getMessageContext().getContextString() 
                		+ " text content from html: \"" + data + "\"");
			}

			int smsMaxLength, smsPartMaxLength;
			char[] messageChars  = 	data.toCharArray();			
			
			// check content encoding, may require 1 or 2 bytes per character
			smsMaxLength = 160; smsPartMaxLength = 153;
			// The byte width of one encoded letter tells single-byte alphabets from 16-bit ones.
			// For 16-bit alphabets the limits drop to 70 and 67.
			byte[] patternEncoded = alphabetEncoding.encodeString("a");
			if (patternEncoded.length == 2) {
				// 16-bits characters, content is different
				smsMaxLength = 70; smsPartMaxLength = 67;
			}
				
			if (Debug.SSVV.isEnabled())
				Debug.SSVV.println(smpp.getMessageContext().getContextString() + " part max=" 
						+ smsPartMaxLength + " sms max=" + smsMaxLength + " encoding=" 
						+ alphabetEncoding.getCharset());
			
			if (messageChars.length <= smsMaxLength) {
				// Empty content produces no parts, because SmsPart rejects empty data. handle then
				// sends nothing and writes no further log record.
				if ((data != null) && (data.length() > 0)) {
					result.add(new SmsPart(data, alphabetEncoding.encodeString(data), 0));
				}				
			} else {
				// split content by parts when message content is larger, than
				// maximum allowed length
				for (int pos = 0; pos < data.length(); pos += smsPartMaxLength) {
					String contentData = data.substring(pos, pos + 
							(((smsPartMaxLength + pos) > data.length()) ? 
									(data.length() - pos) : smsPartMaxLength));
					result.add(new SmsPart(contentData, alphabetEncoding.encodeString(contentData), pos));
				}
			}
		}
		
		// cut message parts up to 255
		if (result.size() > 255) {
			result = result.subList(0, 255);
		}
		
		return result;
	}
	
	private final static String TEXT_CONTENT = "Content-Type: text/plain";	
	
	private VArray fetchAndPrepareContent(Smpp smpp, MsgSenderLogs logs) {
		
		// fetch content
		VArray fetchedContents = fetchContent(smpp, logs);
		if (Debug.SSV.isEnabled())
			Debug.SSV.println(smpp.getMessageContext().getContextString() + " Fetch Content: " + 
					( fetchedContents != null ? fetchedContents.size() : "null"));
		
		if (fetchedContents == null)
			return null;
		
		if (Debug.SSV.isEnabled())
			Debug.SSV.println(smpp.getMessageContext().getContextString() + " Acquire Content Throttle: " +
					"AN=" + smpp.getSendAttempt() + " Prio=" + smpp.getDeliveryPriority());
		VArray result;
		// The throttle is released in finally, so a throw from prepareContent cannot leak a
		// permit. The acquire uses the message's delivery priority.
		try {
			contentPrepareThrottle.acquire(smpp.getDeliveryPriority());
			result = prepareContent(smpp, fetchedContents, logs);
		} finally {
			contentPrepareThrottle.release();
		}
		if (Debug.SSV.isEnabled())
			Debug.SSV.println(smpp.getMessageContext().getContextString() + " Content Prepared");
		return result;
	}
	
	/**
	 * Fetches the content for each URL of the message and returns a List of the results.
	 * @param smpp the SMTPP message information
	 * @return VArray containing the list of results.
	 */

	private VArray fetchContent(Smpp smpp, MsgSenderLogs logs) {
		EmailUrl[] urls = smpp.getURLs();  
		PreparedContent content = null;
		
		// Setup the vector of results for returning
		VArray fetchedContents = new VArray(urls.length);
		
		// Null URLs, and URLs without a value, are skipped. The first URL with a failing status
		// commits its log result and stops the whole fetch.
		for(int i=0; i<urls.length;i++) {
			if( null != urls[i] && null != urls[i].getUrl() ) {
					// Now get the content - this will use the ContentCache if
					// it is enabled.
					content = ContentCache.getInstance().get(urls[i]);

					switch ( urls[i].getStatus() ) {
						case EmailUrl.FAILURE:
							new CRMError(ErrorTypes.CONTENT_FAILURE, "Failed to fetch content" + urls[i]).escalateWarning();
							errorMonitor.failed("Failed to fetch content" + urls[i]);
							logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
							logs.commit();
							return null;
						case EmailUrl.NO_CONTENT:
							// Missing content is logged as 102 for dynamic messages and as 4
							// otherwise.
							if(smpp.isDynamic()) {
								logs.setResult(CustomerQueueRow.NO_DYNAMIC_CONTENT);
								logs.commit();
							}
							else {
								logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
								logs.commit();
							}
							new CRMError(ErrorTypes.DYNAMIC_CONTENT_MISSING, "No content for dynamic message " + urls[i]).escalateWarning();
							errorMonitor.failed("No content for dynamic message " + urls[i]);
							return null;
						case EmailUrl.CHARSET_FAILURE:
							new CRMError(ErrorTypes.CONTENT_FAILURE, "Invalid character set for content" + urls[i]).escalateWarning();
							errorMonitor.failed("Invalid character set for content" + urls[i]);
							logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
							logs.commit();
							return null;
						case EmailUrl.INVALID_XSL:
							new CRMError(ErrorTypes.CONTENT_FAILURE, "Invalid XSL content " + urls[i]).escalateWarning();
							errorMonitor.failed("Invalid XSL content" + urls[i]);
							logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
							logs.commit();
							return null;
						default:							
							// A normal status with no cached content is still treated as a
							// failure.
							if( content == null ) {
								if( Debug.SS.isEnabled() )
									Debug.SS.println(smpp.getMessageContext().getContextString() + " Prepared Content Null Drop");
								new CRMError(ErrorTypes.CONTENT_FAILURE, "Null content " + urls[i]).escalateWarning();
								errorMonitor.failed("Null content " + urls[i]);
								logs.setResult(CustomerQueueRow.MSG_NOT_ATTEMPTED);
								logs.commit();
								return null;
							}
							fetchedContents.addElement(content);
							break;
					}
			}
		}
				
		return fetchedContents;
	}
	
	private VArray prepareContent(Smpp smpp, VArray fetchedContents, MsgSenderLogs logs) {
		// List of results
		VArray messageBodies = new VArray(fetchedContents.size());
		
		try {
			for ( int i = 0; i < fetchedContents.size(); i++ ) {
				PreparedContent content = (PreparedContent) fetchedContents.elementAt(i);
				MsMessageBodyPart bodyPart = null;
				
				// create body part object according to content type
				bodyPart = content.createBodyPart(smpp);

				messageBodies.addElement(bodyPart);
				
				content.getSubject();
				
				// add the prepared content to the logs unless it is an attachment
				if ( !content.getIsAttachment() ) {
					logs.addPreparedContent(content);
                }
			}
			// The error monitor's success is reported only after every body part has been built.
			errorMonitor.succeeded();
            return messageBodies;

		} catch( InvalidFieldException iv) {
			logs.setResult(CustomerQueueRow.BAD_MERGE_TAG_FIELD);
			logs.commit();
			new CRMError(ErrorTypes.CONTENT_FAILURE, "instanceID = " + smpp.getInstanceID(), iv ).escalateWarning();
			errorMonitor.failed(iv.toString());
			return null;
		}
	}
	
	/**
	 * Sends one part, retrying temporary failures until the try count exceeds
	 * SmppMaxNumberOfRetries. Returns true only when the SMSC accepted the part and its log record
	 * was committed. A missing log storage or a null connection ends it at once, without retry.
	 */
	private boolean sendBySMPP(Smpp smpp, MsgSenderLogs logs, byte msg_id, byte currentPartIDX, byte nrParts, 
			SmsPart smsPart, int split_type) {
		 
		// Only the last part gets the final result and updates the delivery statistics.
		final boolean is_last_message = (currentPartIDX == (nrParts - 1));
		SmppResult smppResult = null;
		SMPPResponse response;
		int tries = 0;
		long timeWaited = 0;
		long startTime = CRMTime.getCurrentMillis();
		SmppMessage message = new SmppMessage(smpp, logs);
		String smppMsgID = "";
		long timeToGetResponse = -1;

		while (true) {
			tries++;

			// allocate storage, failure to allocate storage is FATAL, do NOT retry
			if (!logs.recheckStorageAvailable()) {
				if (Debug.SS.isEnabled())
					Debug.SS.println(smpp.getMessageContext().getContextString() + " [" + currentPartIDX 
							+ "/" + nrParts + "]" +
							" Storage Recheck Fail Drop");
				return false;
			}

			// allocate an SMPP connection
			SmppConnection smppConn = (SmppConnection) factory.fetchConnection(smpp.getSmppServerID(), true);
			if (smppConn == null) {
				if (Debug.SS.isEnabled())
					Debug.SS.println(
						smpp.getMessageContext().getContextString() 
						+ " [" + currentPartIDX + "/" + nrParts + "]"
						+ " Fetch Conn Fail Drop");
				return false;
			} else {
				// send message
				response = null;
                long waitStartAt = CRMTime.getCurrentMillis();
                SmppQueuedPacket request = null;
				smppResult = null;
                try {
                	request = smppConn.sendMessageAsynchronously(message, msg_id, currentPartIDX, nrParts, 
                			smsPart.getContentBytes(), split_type);
                }
                catch (SmppConnection.InvalidMsgParameterException ex) {
               		smppResult = new SmppResult(3, ex.getMessage());
                }
                catch (SmppConnection.MessageTemporaryException ex) {
                	// the message is not sent, but it may be accepted after next attempt
                	smppResult = new SmppResult(4, ex.getMessage());
                }
                long timeWaited2 = CRMTime.getCurrentMillis() - waitStartAt;
                // Sends taking over 5 minutes (300000 ms) are flagged in debug output.
                if (timeWaited2 > 5*60*1000 && Debug.SS.isEnabled())
                	Debug.SS.println(smpp.getMessageContext().getContextString() + " [" + currentPartIDX 
                			+ "/" + nrParts + "]" + " Warn: send elapsed time: " + Long.toString(timeWaited2) 
                			+ " ms");
                
                // if no request to send message and no specific send result
                // then consider it as temporary failure
                if ((request == null) 
                 && !((smppResult != null) && smppResult.isMessageError())) {
                	// temporary failure, try again
                	String msg = null;
                	if (Debug.SSV.isEnabled())
                		msg = new StringBuilder().append(smpp.getMessageContext().getContextString())
                			.append(" [").append(currentPartIDX).append("/").append(nrParts).append("]")
                			.append(" last error: ").append(smppConn.getLastError()).toString();
                    Exception e = new Exception(msg);
					smppConn.releaseConnection(e);
					if (Debug.SSV.isEnabled()) {
						if (smppResult != null)
							msg += "; unexpected SMPP result: " + smppResult.toString();
						Debug.SSV.println(msg);
					}
					if (tries > SmppMaxNumberOfRetries.getInstance().getInt()) {
						new CRMError(ErrorTypes.SMPP_SEND_FAILURE, e).escalate();
						return false;
					} else {
						continue;
					}					
				}
			
                // if request is already prepared - meaning a response from SMSC is awaited,
                // - release connection
				smppConn.yieldConnection();
				
                if (request != null) {
					if (Debug.SSV.isEnabled())
						Debug.SSV.println(smpp.getMessageContext().getContextString() + " [" + currentPartIDX + "/" + nrParts + "]"
								+ " Sent to SMSC, waiting");
	                waitStartAt = CRMTime.getCurrentMillis();
					response = request.waitForResponse();
					timeToGetResponse = request.getTimeToGetResp();
					if (Debug.SSV.isEnabled()) {
						String infoMsg = smpp.getMessageContext().getContextString() + " [" + currentPartIDX + "/" + nrParts + "]";
						if (response != null)
							infoMsg +=  " response: " + response.toString() 
									+ "; status code: 0x" + Integer.toHexString(response.getCommandStatus());
						else
							infoMsg +=  " response: null";
						Debug.SSV.println(infoMsg);
					}
	                timeWaited = CRMTime.getCurrentMillis() - waitStartAt;
	                if (timeWaited > 5*60*1000 && Debug.SS.isEnabled())
	                	Debug.SS.println(smpp.getMessageContext().getContextString() + " [" + currentPartIDX 
	                			+ "/" + nrParts + "]" + " Warn: response elapsed time: " + timeWaited + " ms");
					// result from SMSC acceptance
					smppResult = analizeResult(response);
				}
	            
				// if message is accepted by SMSC - break wait cycle
				if (smppResult.isSuccess() || smppResult.isPermanentMessageError())
					break;
				
            	String msg = smpp.getMessageContext().getContextString() + " [" + currentPartIDX + "/" + nrParts + "]" +
                		" last error: " + smppConn.getLastError();
                Exception e = new Exception(msg);
				msg += "; temporary SMPP msg error: " + smppResult.toString();
				if (Debug.SSV.isEnabled())
					Debug.SSV.println(msg);
				if (tries > SmppMaxNumberOfRetries.getInstance().getInt()) {
					new CRMError(ErrorTypes.SMPP_SEND_FAILURE, e).escalate();
					return false;
				}
			}
		}

		if (response != null) {
			smppMsgID = response.getMessageId();
			if (Debug.SSV.isEnabled())
				Debug.SSV.println(smpp.getMessageContext().getContextString() + " [" + currentPartIDX + "/" + nrParts + "]"
						+ " SMPP result - Fetched message id from response PDU: [" 
						+ ((smppMsgID != null) ? smppMsgID : "null" ) + "]");
		}

		long elapsedTime = CRMTime.getCurrentMillis() - startTime;
		if (smppResult != null && smppResult.isSuccess()) {
			if (Debug.SS.isEnabled())
				Debug.SS.println(smpp.getMessageContext().getContextString() + " [" + currentPartIDX + "/" + nrParts + "]"
						+ " sent successfully to smpp server id: " + smpp.getSmppServerID()
						+ "; smpp message id = " + smppMsgID
						+ "; elapsed: " + elapsedTime + " ms "
						+ "; time to send and receive request: " + timeToGetResponse + " ms");
			
			// log SMPP message archive in the logs
			if (smpp.isArchive() && message.getSmppArchiveOut() != null) {
				logs.setMessageContent(((ByteArrayOutputStream) message.getSmppArchiveOut()).toByteArray());
			}
			
			// Intermediate parts are logged with result 6 and the last part with 1.
			logs.setResult(is_last_message ? 1 : 6);

			logs.setSmppMsgID(smppMsgID);
			
			// concatenating features
			logs.setSequenceNumber(1 + currentPartIDX);
			logs.setContentLength(smsPart.getContentLength());
			logs.setContentStartPos(smsPart.getContentStartPos());
			
			logs.commit();
			
			// The counters are updated only for single-customer messages on their first send
			// attempt.
			if (smpp.isSingleCustomer() && smpp.isFirstSendAttempt())
				ptcSmppSuccess.addTime(smpp.getCreationDate());
			
			if (is_last_message) {
				statistics.recordSmppDelivery(elapsedTime, smppResult, smpp);
				
				SmppSender.incrementSMSsSent();
			}
			
			return true;
		}
		
		if (smpp.isSingleCustomer() && smpp.isFirstSendAttempt())
			pcSmppFail.incrementValue();
		
		if (Debug.SS.isEnabled())
			Debug.SS.println(smpp.getMessageContext().getContextString() + " [" + currentPartIDX + "/" + nrParts + "]"
					+ " elapsed: " + elapsedTime + " msec;"
				+ " reason: " + ((smppResult != null) ? smppResult.toString() : ""));
		
		// Reaching here means the loop ended on a permanent message error, so only that case is
		// logged as result 104.
		if (smppResult.isPermanentMessageError()) {
			logs.setResult(CustomerQueueRow.DELIVERY_FAILED);
			logs.commit();
		} else
			Debug.kcassert(false);
		
		return false;
	}
	
	/**
	 * Server settings changes are passed on to the connection manager cache.
	 */
	@Override
	public void updateSmppCache(SmppProperties smppProps)
	{
		factory.UpdateSmppConnectionMgrCache(smppProps.getSmppServers(), null);
	}

	/**
	 * Maps the response command status to a result code. 0x0 is success. 0x4 and 0x8 become 1, the
	 * same code as a null response. 0x14 and 0x58 become 5. Every other status becomes 3.
	 */
	private SmppResult analizeResult(SMPPResponse resp) {
		if (resp == null)
			return new SmppResult(1,
					"Connection failed");
		
		int result = resp.getCommandStatus();
		
		if (result == 0x0) return SmppResult.RESULT_SUCCESS;
		if (result == 0x4 || result == 0x8) result = 1;
		else if (result == 0x14 || result == 0x58) result = 5;
		else result = 3;

		String error = "Smpp error code = 0x" + Integer.toHexString(resp.getCommandStatus());
		
		return new SmppResult(result, error);
	}
	
	private class SmsPart {
		private String contentData = "";
		private byte[] contentBytes;
		private int contentStartPos;
		
		public SmsPart(String contentData, byte[] contentBytes, int contentStartPos) {
			// A part must carry non-empty text and bytes and a non-negative start offset.
			if (contentData == null || contentData.equals("")) 
				throw new IllegalArgumentException("contentData cannot be null or empty");
			if (contentBytes == null || contentBytes.length == 0) 
				throw new IllegalArgumentException("contentBytes cannot be null or empty");
			if (contentStartPos < 0) 
				throw new IllegalArgumentException("contentStartPos cannot be negative");
			this.contentData = contentData;
			this.contentBytes = contentBytes;
			this.contentStartPos = contentStartPos;
		}
		
		public int getContentLength() {
			return this.getContentData().length();
		}
		
		public String getContentData() {
			return this.contentData;
		}
		
		public byte[] getContentBytes() {
			return this.contentBytes;
		}
		
		public int getContentStartPos() {
			return this.contentStartPos;
		}
	}
	
} // end class SmppSenderServiceHandler
