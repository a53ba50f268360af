package com.soltedex.connect.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Remote service that builds a whole campaign in one call: an audience model with its filters, a
 * segmentation model with its segments and their filters, and the campaign that uses both. Filter
 * lists are delimited strings; segment lists are split by segmentDelimiter first.
 */
public interface WSBlockCampaign extends Remote {
  /**
   * Creates the audience model, the segmentation model and the campaign; when a later step
   * fails, the models created before it are rolled back.
   * @param languageName When passed as null or empty the default language will be associated
   * with the campaign
   * @return id of the created campaign
   * @throws RemoteException
   */
  public long createBlockCampaign(String audienceModelName,
      String audienceModelDescription, String audienceModelAttributeName,
      String audienceModelCriteria, String audienceModelIgnoreCase,
      String audienceModelFilterValue, String segmentModelName,
      String segmentModelDescription, String segmentName,
      String segmentFilterAttributeName, String segmentFilterCriteria,
      String segmentFilterIgnoreCase, String segmentFilterValue,
      String campaignName, String campaignDescription, String campaignType,
      String campaignRecurrenceType, String conversationName,
      Date campaignExpirationDate, String languageName,
      String segmentDelimiter, String filterDelimiter) throws RemoteException;
}
