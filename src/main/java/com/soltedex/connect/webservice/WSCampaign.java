/*
 * Declares the remote operations on a single campaign, all of which can fail with RemoteException.
 * A campaign is created from a name, description, type, recurrence, conversation, audience and
 * segmentation model ids, an expiry date and a language. By numeric campaign id, a campaign can
 * then be updated or deleted, and its audience model id, segmentation model id, status and lock
 * flag can be read.
 */
package com.soltedex.connect.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface WSCampaign extends Remote {
  public long createCampaign(String campaignName, String campaignDescription,
      String campaignType, String campaignRecurrenceType,
      String conversationName, long audienceModelId, long segmentModelId,
      Date campaignExpirationDate, String languageName) throws RemoteException;

  public long updateCampaign(long campaignId, String campaignName,
      String campaignDescription, String roleType,
      String campaignrRecurrenceType, String promptSetName,
      long audienceModelId, long segmentModelId, Date campaignExpirationDate,
      String languageName) throws RemoteException;

  public long deleteCampaign(long campaignId) throws RemoteException;

  public long getCampaignSegmentModelId(long campaignId) throws RemoteException;

  public long getCampaignAudienceModelId(long campaignId)
      throws RemoteException;

  public String getCampaignStatus(long campaignId) throws RemoteException;

  public String isCampaignIsLocked(long campaignId) throws RemoteException;
}
