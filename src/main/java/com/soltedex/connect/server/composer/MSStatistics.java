/*
 * Records the outcome and duration of each mail delivery attempt in a single shared set of
 * counters. Callers report through recordRelayDelivery or recordDirectDelivery, passing a time
 * value ps and a result. Each call picks exactly one outcome counter and its paired time counter,
 * and adds ps to that time counter. Every public method except the empty addConnectionCreationTime
 * is synchronized, so concurrent senders update the counters one at a time on the singleton's
 * lock. The send-rate counter is only advanced when a positive mail send rate was configured when
 * the singleton was built.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMObject;
import com.solritra.smtp.dms.DMSResult;
import com.solritra.smtp.dms.IMSStatistics;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.SendRateCounter;
import com.soltedex.connect.common.sysparam.composer.MailSendRate;
import com.soltedex.connect.server.senderapi.MessageDefinition;

/**
    MSStatistics

    The Mail Sender Statistics class tracks all of the statistics related to
    mail send performance.  The statistics are implemented in persistent
    counters.
   
    It is a singleton.

 */
public final class MSStatistics extends CRMObject implements IMSStatistics
{
    
    /**
     * Lazily created singleton. The check outside the lock reads a volatile field.
     */
    private static volatile MSStatistics instance = null;

    /**
     * Only the two "sent" counters, pcFirstSent and pcRetrySent, are DurableCounter; all the
     * failure, time and cache counters are plain Counter.
     */
    private DurableCounter   pcFirstSent               = 
       new DurableCounter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_SENT);

    private Counter   pcFirstFailedPermanent   = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM);
    private Counter   pcFirstFailedTemporary   = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP);
    private DurableCounter   pcRetrySent               = 
       new DurableCounter(CounterDefinitionConstants.MS_MESSAGES_RETRY_SENT);
    private Counter   pcRetryFailedPermanent   = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_RETRY_FAIL_PERM);
    private Counter   pcRetryFailedTemporary   = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_RETRY_FAIL_TEMP);
    
    /**
     * Each time counter pairs with the outcome counter of the same name, and the same call that
     * increments the outcome counter adds ps here.
     */
    private Counter   pcFirstSendTime          = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_SENT_TIME);
    private Counter   pcFirstFailedPermanentTime = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM_TIME);
    private Counter   pcFirstFailedTemporaryTime = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP_TIME);
    private Counter   pcRetrySendTime           = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_RETRY_SENT_TIME);
    private Counter   pcRetryFailedPermanentTime = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_RETRY_FAIL_PERM_TIME);
    private Counter   pcRetryFailedTemporaryTime = 
       new Counter(CounterDefinitionConstants.MS_MESSAGES_RETRY_FAIL_TEMP_TIME);
         
    private Counter   pcConnectionCacheHits    = 
       new Counter(CounterDefinitionConstants.MS_CONNECTION_CACHE_HITS);
    private Counter   pcConnectionCacheMisses  = 
       new Counter(CounterDefinitionConstants.MS_CONNECTION_CACHE_MISSES);
    
    /**
     * Held as a plain Counter but built as a SendRateCounter; it is incremented once per recorded
     * delivery, and only while controlSendRate is true.
     */
    private Counter pcMailsendRate = new SendRateCounter(CounterDefinitionConstants.MS_MESSAGES_SEND_RATE);
    private boolean controlSendRate = false;

    /* Returns the singleton instance, creating it on first use */
    public static MSStatistics getInstance() 
    { 
        // This is double-checked locking; because the field is volatile, a thread that sees a
        // non-null value here also sees the fully constructed object.
        if (instance == null) {
            synchronized( MSStatistics.class ) {
                if (instance == null) 
                    instance = new MSStatistics();
            }
        }
        return instance; 
    }
    
    /* Private constructor; send rate is only counted when a mail send rate is configured */
    private MSStatistics() 
    {
        // The configured rate is read only once, here, so the instance does not see a later change
        // to MailSendRate.
        controlSendRate = MailSendRate.getInstance().getValueNoCache() > 0;
    }
    
    //not using the following yet.
    public void addConnectionCreationTime(long ps)
    {
    }
    
    public synchronized void incrementConnectionCacheHits()
    {
        pcConnectionCacheHits.incrementValue();
    }
    
    public synchronized void incrementConnectionCacheMisses()
    {
        pcConnectionCacheMisses.incrementValue();
    }
    
    /**
     * The overload casts to Email, so a MessageDefinition that is not an Email fails with
     * ClassCastException before anything is counted.
     */
    public synchronized void recordRelayDelivery( long ps, int result, MessageDefinition email )
    {
        recordRelayDelivery( ps, result, (Email)email );
    }
    public synchronized void recordRelayDelivery( long ps, int result, Email email )
    {
        // The rate is counted for every relay report, whether it succeeded or failed.
        if( controlSendRate )
            pcMailsendRate.incrementValue();

        // remote delivery via SMTP relay
        if( result == 0 ) {
            // A relay result of 0 counts as a first-attempt send, and any other value counts as a
            // first-attempt permanent failure. This holds even for retries, and the temporary and
            // retry counters are never touched on this path.
            pcFirstSent.incrementValue();
            pcFirstSendTime.addValue(ps);
        } else {
            pcFirstFailedPermanent.incrementValue();
            pcFirstFailedPermanentTime.addValue(ps);
        }
    }
    
    /**
     * The same cast rule as the relay overload applies here.
     */
    public synchronized void recordDirectDelivery(long ps, DMSResult result, MessageDefinition email)
    {
        recordDirectDelivery( ps, result, (Email)email );
    }
    public synchronized void recordDirectDelivery(long ps, DMSResult result, Email email)
    {
        if( controlSendRate )
            pcMailsendRate.incrementValue();

        // The email decides between the first-attempt and retry counter sets. The result then
        // picks success, permanent or temporary within that set.
        if( email.isFirstSendAttempt() ) 
        {
            // first attempt delivery
            if( result.isSuccess() ) 
            {
                    pcFirstSent.incrementValue();
                    pcFirstSendTime.addValue(ps);
            } 
            else if( result.isPermanentError() ) 
            {
                    pcFirstFailedPermanent.incrementValue();
                    pcFirstFailedPermanentTime.addValue(ps);
            } 
            else 
            {
                    // Any result that is neither a success nor a permanent error lands here as a
                    // temporary failure.
                    pcFirstFailedTemporary.incrementValue();
                    pcFirstFailedTemporaryTime.addValue(ps);
            }
        } 
        else 
        {    
            // retry attempt delivery
            if( result.isSuccess() ) 
            {
                    pcRetrySent.incrementValue();
                    pcRetrySendTime.addValue(ps);
            } 
            else if( result.isPermanentError() ) 
            {
                    pcRetryFailedPermanent.incrementValue();
                    pcRetryFailedPermanentTime.addValue(ps);
            } 
            else 
            {
                    pcRetryFailedTemporary.incrementValue();
                    pcRetryFailedTemporaryTime.addValue(ps);
            }
        }
    }
}
