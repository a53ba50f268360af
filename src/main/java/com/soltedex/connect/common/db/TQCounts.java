/*
 * Final db-package subclass of TQCounter that passes conversation, campaign and user straight to
 * it.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.tq.TQCounter;

/**
 * TQCounts
 */
public final class TQCounts extends TQCounter
{
  public TQCounts(long conversationID, long campaignID, UserRow user)
  {
    super(conversationID, campaignID, user);
  }
}
