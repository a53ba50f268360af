/*
 * Callback through which SmppCacheManager delivers newly loaded SMPP properties.
 */
package com.soltedex.connect.server.composer;

public interface SmppCacheUpdateListener {
  public abstract void updateSmppCache(SmppProperties properties);
}
