package com.soltedex.connect.server.composer.statistics;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.server.composer.MessageProtocol;
import com.soltedex.connect.server.composer.SmppResult;

import java.util.HashMap;
import java.util.Map;

/**
 * One statistics object per plugin class name, holding only success and permanent-failure counts
 * and their times.
 */
public final class PluginSenderStatistics extends CRMObject
{

  /**
   * Counts the number of first sends the relay attempted which succeeded
   */    
  private DurableCounter pcFirstSent = null;

  /**
   * Counts the number of first sends the relay attempted which were marked as failed 
   * AND permanent failures (this would include destination not found and similar errors)
   */    
  private Counter pcFirstFailedPermanent = null;

  /**
   * Accumulates the time of the first sends which succeeded
   */    
  private Counter pcFirstSendTime = null;

  /**
   * Accumulates the time of the first sends which failed permanently
   */    
  private Counter pcFirstFailedPermanentTime = null;
  
  /**
   * A Map holding the single instances of the Plugin senders for each
   * plugin class.
   */    
  private static Map<String, PluginSenderStatistics> instances = new HashMap<String, PluginSenderStatistics>();
  
  
	/**
	* Gets the single instance of this class for a particular plugin class name,
	* creating it on first use.
	* @param pluginClassName the name of the plugin class this statistics is singleton for
	* @param pluginCounters the counter definitions
	*/    
	public static synchronized PluginSenderStatistics getInstance(final String pluginClassName, final CounterDefinition[] pluginCounters)
	{
		// Runs under the class lock, so each name gets exactly one instance; on later calls the
		// counter definitions passed in are ignored.
		if(!instances.containsKey(pluginClassName)) instances.put(pluginClassName, new PluginSenderStatistics(pluginClassName, pluginCounters));
		return (instances.get(pluginClassName));
	}

  /**
   * Creates the counters from the given definitions.
   * @param pluginClassName the name of the plugin class this statistics is singleton for
   * @param pluginCounters the counter definitions
   */    
 public PluginSenderStatistics(String pluginClassName, final CounterDefinition[] pluginCounters)
 {
	// The array must hold at least four definitions in the order first sent, failed permanent,
	// sent time, failed permanent time; a shorter array throws.
	pcFirstSent = new DurableCounter(pluginCounters[0]);
  pcFirstFailedPermanent = new Counter(pluginCounters[1]);
  pcFirstSendTime = new Counter(pluginCounters[2]);
  pcFirstFailedPermanentTime = new Counter(pluginCounters[3]);
 }

 /**
  * Accumulates the information about what was the result of delivery attempt for given message.
  *
  * A result equal to SmppResult.RESULT_SUCCESS counts as success, anything else as a
  * permanent failure.
  *
  * @param deliveryTime time it took to attempt delivery
  * @param result result of the delivery attempt
  * @param message message associated with this delivery
  */    
  public synchronized void recordPluginDelivery(long deliveryTime, SmppResult result, MessageProtocol message)
  {
    // Compared by reference, so only the RESULT_SUCCESS constant itself counts as success; any
    // other result object, even an equal one, is booked as a permanent failure.
    if(result == SmppResult.RESULT_SUCCESS)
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
}
