package com.soltedex.connect.server.composer;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;

/**
 * Process-wide singleton that accumulates SMPP delivery counts and total delivery times, split by
 * first attempt versus retry and by success, permanent failure and temporary failure.
 */
public final class SmppStatistics extends CRMObject
{
 private static SmppStatistics instance = null;

 /**
  * Counts the number of first sends the relay attempted which succeeded
  */    
 private DurableCounter pcFirstSent;

 /**
  * Counts the number of first sends the relay attempted which were marked as failed 
  * AND permanent failures (this would include destination not found and similar errors)
  */    
 private Counter pcFirstFailedPermanent;

 /**
  * Counts the number of first sends the relay attempted which were marked as failed 
  * BUT temporary failures (relay can retry these)
  */    
 private Counter pcFirstFailedTemporary;

 /**
  * Counts the number of retry sends the relay attempted which succeeded
  */    
 private DurableCounter pcRetrySent;

 /**
  * Counts the number of retry sends the relay attempted which were marked as failed 
  * AND permanent failures (this would include destination not found and similar errors)
  */    
 private Counter pcRetryFailedPermanent;

 /**
  * Counts the number of retry sends the relay attempted which were marked as failed 
  * BUT temporary failures (relay can retry these)
  */    
 private Counter pcRetryFailedTemporary;

 /**
  * Accumulates the time of the first sends which succeeded
  */    
 private Counter pcFirstSendTime;

 /**
  * Accumulates the time of the first sends which failed permanently
  */    
 private Counter pcFirstFailedPermanentTime;

 /**
  * Accumulates the time of the first sends which failed temporary
  */    
 private Counter pcFirstFailedTemporaryTime;

 /**
  * Accumulates the time of the retry sends which succeeded
  */    
 private Counter pcRetrySendTime;

 /**
  * Accumulates the time of the retry sends which failed permanently
  */    
 private Counter pcRetryFailedPermanentTime;

 /**
  * Accumulates the time of the retry sends which failed temporary
  */    
 private Counter pcRetryFailedTemporaryTime;

 private boolean controlSendRate;

 public static SmppStatistics getInstance()
                {
                        // Lazy registration.
                        if (instance == null)
                        {
                                // The lock is taken on MSStatistics.class rather than this class,
                                // so creation is serialized with whatever else locks that class.
                                synchronized (MSStatistics.class)
                                {
                                        // Checked again inside the lock so two threads that both
                                        // saw null create only one instance.
                                        if (instance == null)
                                        {
                                                instance = new SmppStatistics();
					}
                                }
                        }

                        return (instance);
                }
 
 /**
  * Constructor - singleton
  */    
 private SmppStatistics()
 {
  // Only the two success counters are durable; every failure and time counter is a plain Counter.
  pcFirstSent                     = new DurableCounter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_SENT);
  pcFirstFailedPermanent          = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_PERM);
  pcFirstFailedTemporary          = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP);

  pcRetrySent                     = new DurableCounter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_SENT);
  pcRetryFailedPermanent          = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_FAIL_PERM);
  pcRetryFailedTemporary          = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_FAIL_TEMP);

  pcFirstSendTime                 = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_SENT_TIME);
  pcFirstFailedPermanentTime      = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_PERM_TIME);
  pcFirstFailedTemporaryTime      = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP_TIME);
  pcRetrySendTime                 = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_SENT_TIME);
  pcRetryFailedPermanentTime      = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_FAIL_PERM_TIME);
  pcRetryFailedTemporaryTime      = new Counter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_FAIL_TEMP_TIME);

  // Set once here and never read or changed by the shown code.
  controlSendRate                 = false;
 }

 /**
  * Placeholder for the time it takes a relay to open a connection; currently does nothing.
  */    
 public void addConnectionCreationTime(long time)
 {
 }

 /**
  * Accumulates the result of a relay delivery attempt; a result of 0 counts as
  * success, anything else as a permanent failure.
  */
 public synchronized void recordRelayDelivery(long deliveryTime, int result, Email email)
 {
  // There is no temporary-failure path here: every nonzero result is booked as a first-attempt
  // permanent failure, and relay retries are never counted separately.
  if (result == 0)
  {
   pcFirstSent.incrementValue();
   pcFirstSendTime.addValue(deliveryTime);
  }
  else
  {
   pcFirstFailedPermanent.incrementValue();
   pcFirstFailedPermanentTime.addValue(deliveryTime);
  }
 }

 /**
  * Accumulates the information about what was the result of delivery attempt for given message.
  *
  * Success or failure of a delivery attempt is determined based on the result.isSuccess() and also the
  * Smpp.isFirstSendAttempt() value.
  *
  * When the result is failure, the failure is also treated as either permanent or temporary based on
  * result.isPermanentError() and the same accounting is done based on that in addition to whether this was
  * first attempt to send or an attempt to retry sending.
  *
  * @param deliveryTime time it took to attempt delivery
  * @param result result of the decoding the SMPP response
  * @param smpp message associated with this delivery
  */    
 public synchronized void recordSmppDelivery(long deliveryTime, SmppResult result, Smpp smpp)
 {
  // Each delivery increments exactly one count and adds its time to the matching time counter, so
  // a total divided by its count gives an average, e.g. 3 successes taking 150 in total average
  // 50.
  if (smpp.isFirstSendAttempt() )
  {
   if (result.isSuccess())
   {
     pcFirstSent.incrementValue();
     pcFirstSendTime.addValue(deliveryTime);
   }
   else if (result.isPermanentError() )
   {
    pcFirstFailedPermanent.incrementValue();
    pcFirstFailedPermanentTime.addValue(deliveryTime);
   }
   else
   {
    pcFirstFailedTemporary.incrementValue();
    pcFirstFailedTemporaryTime.addValue(deliveryTime);
   }
  }
  else
  {
   if (result.isSuccess())
   {
     pcRetrySent.incrementValue();
     pcRetrySendTime.addValue(deliveryTime);
   }
   else if (result.isPermanentError() )
   {
    pcRetryFailedPermanent.incrementValue();
    pcRetryFailedPermanentTime.addValue(deliveryTime);
   }
   else
   {
    pcRetryFailedTemporary.incrementValue();
    pcRetryFailedTemporaryTime.addValue(deliveryTime);
   }
  }
 }


}
