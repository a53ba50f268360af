/*
 * Timer job that sweeps a shared expiring cache, removing each entry whose time has run out so
 * stale values are dropped even if never read again.
 */
package com.soltedex.connect.common.lib;

import java.util.Enumeration;
import java.util.TimerTask;

class CacheTimerTask extends TimerTask {
  private ExpiringHashCache ehCache;
  
  public CacheTimerTask(ExpiringHashCache ehCache) {
    this.ehCache = ehCache;
  }

  public synchronized void run() {
    // Check to remove old entries...
    for(Enumeration entries = ehCache.getEntries(); entries.hasMoreElements();) {
      ExpiringHashCacheEntry entry = (ExpiringHashCacheEntry)entries.nextElement();
      // Null entries are skipped; removal goes through the cache by key so its own bookkeeping
      // stays consistent.
      if(entry!=null && entry.hasExpired()) {
        if(Debug.CFV.isEnabled()) {
          Debug.CFV.println("Removing from cache expired entry with key: " + entry.getKey().toString());
        }
        ehCache.remove(entry.getKey());
      }
    }
  }
}
