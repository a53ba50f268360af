/*
 * Describes one outgoing message as sender plugins see it: its owning IDs, content URLs, macros,
 * tracking and read-detector settings, attempt counters, priority and state flags.
 * SenderPluginBase casts it to MessageProtocol for send logs and reads getURLs and isDynamic while
 * fetching content. Extra handler-specific values travel through named properties, which
 * calculateSpecificProperty can derive on demand, failing with InvalidFieldException.
 */
package com.soltedex.connect.server.senderapi;

import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.server.lib.EmailUrl;

import java.util.Hashtable;

/**
 * Internal message definition interface
 */
public interface MessageDefinition {
	public long getCompanyID();
	public long getInstanceID();
	public long getCustomerID();
	public long getEventQueueID();
	public long getDomainID();
	public String getContextString();
	public EmailUrl[] getURLs();
	public String getCustomerEmailDomain();
	public Hashtable getMacros();
	public boolean isInviteFriendAllowed();
	public String getTrackerDomain();
	public boolean useDetector();
	public String getExternalTrackerDomain();
	public String getExternalTrackerSuffix();
	public String getReferralNotes();	
	public boolean isDynamic();
	public boolean isXslContent();
	public boolean isArchive();
	public boolean isSingleCustomer();
	public boolean isFirstSendAttempt();
	public boolean isStaging();
	public int getDeliveryPriority();
	public int getExecutionAttempt();
	public int getSendAttempt();
    public long getCreationDate();
	public Hashtable getCustomerInfoTable();
	public long getCustomerEmailClientId();
	public boolean useExternalReadDetector();
    public int getExternalReadDetectorSamplingPercent();
	public Object getSpecificProperty(String propName);
	public void setSpecificProperty( String propName, Object propValue );
	public void calculateSpecificProperty( String propName ) throws InvalidFieldException;	
	public String getSendHandlerProps();
}
