package com.soltedex.connect.common.lib;

import com.solritra.common.lib.HashCache;
import com.solritra.common.lib.HashCacheEntry;
import com.soltedex.connect.common.sysparam.composer.ContentCacheExpiryTime;
import com.soltedex.connect.common.sysparam.composer.TimeToClearContentCache;

import java.util.Timer;

/**
 * Cache where entries expire after n amount of time
 * The duration of time before an element expires can be reset, but not
 * the default expiry interval defined by getExpiryTime. 
 */
public class ExpiringHashCache extends HashCache {
  /**
   * One shared timer thread runs the sweep tasks of all caches.
   */
  private static Timer timer = new Timer();
  
  public static long getExpiryTime() {
    return ContentCacheExpiryTime.getInstance().getMillis();
  }

  private static long getTimeToClear() {
    return TimeToClearContentCache.getInstance().getMillis();
  }
  
  public ExpiringHashCache(int limit) {
    super(limit);
    // Schedule a task to run periodically to clear expired entries
    if(getTimeToClear()>0) {
      // The clear interval is used both as the first delay and as the period; zero or negative
      // disables sweeping for this cache.
      timer.schedule(new CacheTimerTask(this), getTimeToClear(), getTimeToClear());
    }
  }
  
  /**
   * Reading an entry extends its life: a hit resets its timestamp, so frequently used keys never
   * expire.
   */
  public synchronized Object get(Object key) {
    ExpiringHashCacheEntry entry = (ExpiringHashCacheEntry)super.getEntry(key);
    
    if(entry!=null) {
      if(entry.hasExpired()) {
        if(Debug.CFV.isEnabled()) {
         Debug.CFV.println("Expiring entry with key: " + key.toString());
        }
        // Expired entries found on read are removed at once rather than waiting for the next
        // sweep.
        remove(key);
        return null;
      } else {
        if(Debug.CFV.isEnabled()) {
          Debug.CFV.println("Reset time for entry with key: " + key.toString());
        }
        entry.resetTimestamp();
        return entry.getValue();
      }
    } else {
      return null;
    }
  }
  
  /**
   * Synchronized so puts do not interleave with get and its timestamp reset on the same cache.
   */
  public synchronized Object put(Object key, Object value) {
    return super.put(key, value);
  }
    
  /**
   * Makes the base cache build entries that carry expiry timestamps, which get and the sweep task
   * cast to.
   */
  protected HashCacheEntry createHashCacheEntry(Object key, Object value) {
    return new ExpiringHashCacheEntry(key, value);
  }
}
