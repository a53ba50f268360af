package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.tq.TQCounter;

/**
 * Singleton table over AUDIENCE_COUNTS, keyed by the four ids conversation, campaign, segment and
 * filter, where 0 stands for "not narrowed at this level".
 */
public class AudienceTable extends MasterDataTable {

  private static AudienceTable table = new AudienceTable();

  public static AudienceTable getInstance() {
    return table;
  }

  private AudienceTable() {
    super("AUDIENCE_COUNTS");
  }

  
  /** Get the audience row for the specified conversation/campaign/segment/filter. */
  public AudienceRow getRow(long conversationID,
                            long campaignID,
                            long segmentID,
                            long filterID) {                           
    // All four ids are matched exactly, so a conversation-level row must be looked up with 0 for
    // campaign, segment and filter, not by leaving them out.
    String where = "CONVERSATION_ID = ? and CAMPAIGN_ID = ? and SEGMENT_ID = ? and FILTER_ID =  ? ";
    DataSelect ds = new DataSelect(where);
    ds.addParam(conversationID); 
    ds.addParam(campaignID); 
    ds.addParam(segmentID); 
    ds.addParam(filterID); 

    return (AudienceRow) getRow(ds);
  }

  /** Get all the audience rows for the specified conversation/campaign. */
  public VArray getRows(long conversationID,
                        long campaignID) {
    // Matches every segment and filter under the campaign, including the campaign-wide row whose
    // segment and filter are 0.
    String where = "CONVERSATION_ID = ? and CAMPAIGN_ID = ? ";
    DataSelect ds = new DataSelect(where);                        
    ds.addParam(conversationID); 
    ds.addParam(campaignID); 
    return getRows(ds);
  }

  /** Create a new uncalculated row for the specified ids. */
  public AudienceRow createRow(long conversationID,
                               long campaignID,
                               long segmentID,
                               long filterID) {
    AudienceRow row = (AudienceRow) createRow();
    // New rows start UNCALCULATED so no stale or zero count is shown before a calculation runs.
    row.setStatus(AudienceRow.UNCALCULATED);
    row.setConversationID(conversationID);
    row.setCampaignID(campaignID);
    row.setSegmentID(segmentID);
    row.setFilterID(filterID);
    return row;
  }

  /** Get the audience row for the specified conversation. */
  public AudienceRow getRow(ConversationRow conversation) {
    // Conversation-level row, for example conversation 12 maps to key (12, 0, 0, 0).
    return getRow(conversation.getID(), 0, 0, 0);
  }

  /** Get the audience row for the specified campaign. */
  public AudienceRow getRow(CampaignRow campaign) {
    return getRow(campaign.getConversationID(), campaign.getID(), 0, 0);
  }
  
  /** Get the audience rows for the specified campaign. */
  public VArray getRows(CampaignRow campaign) {
    return getRows(campaign.getConversationID(), campaign.getID());
  }

  /** Create a audience row for the specified campaign. */
  public AudienceRow createRow(CampaignRow campaign) {
    return createRow(campaign.getConversationID(), campaign.getID(), 0, 0);
  }
  
  /** Get the audience row for the specified campaign and segment. */
  public AudienceRow getRow(CampaignRow campaign, SegmentRow segment) {
    return getRow(campaign.getConversationID(), campaign.getID(), segment.getID(), 0);
  }

  public AudienceRow createRow(CampaignRow campaign, long segmentID) {
    return createRow(campaign.getConversationID(), campaign.getID(), segmentID, 0);
  }

  public AudienceRow getRow(CampaignRow campaign, long segmentID, long filterID) {
    return getRow(campaign.getConversationID(), campaign.getID(), segmentID, filterID);
  }

  /** Calculate Conversation Count.
   */
  public void calculate(ConversationRow conversation) {
    getRowForCalculate(conversation).calculate();
  }
  
  /** Get the AudienceRow for use with calculate(). */
  public AudienceRow getRowForCalculate(ConversationRow conversation) {
    // Reuses an existing row so repeated calculations update one record instead of adding
    // duplicates for the same key.
    AudienceRow row = getRow(conversation);
    if(row == null) {
      // Unlike createRow(long...), this path does not set UNCALCULATED; the status is whatever the
      // row defaults give.
      row = (AudienceRow) createRow();
      row.setConversationID(conversation.getID());
      row.setCampaignID(0);
      row.setSegmentID(0);
      row.setFilterID(0);
    }
    return row;
  }

  /** Calculate Camapign Count.
   */
  public void calculate(CampaignRow campaign) {
    getRowForCalculate(campaign).calculate();
  }
  
  /** Get the AudienceRow for use with calculate(CampaignRow campaign). */
  public AudienceRow getRowForCalculate(CampaignRow campaign) {
    AudienceRow row = getRow(campaign);
    if(row == null) {
      row = (AudienceRow) createRow();
      row.setConversationID(campaign.getConversationID());
      row.setCampaignID(campaign.getID());
      row.setSegmentID(0);
      row.setFilterID(0);
    }
    return row;
  }
    /** Calculate Campaign Segment Count.
   */
  public void calculate(CampaignRow campaign, long segmentID) {
    getRowForCalculate(campaign, segmentID).calculate();
  }
  
  /** Get the AudienceRow for use with calculate(CampaignRow campaign, long segmentID). */
  public AudienceRow getRowForCalculate(CampaignRow campaign, long segmentID) {
    // Filter is fixed at 0, so this finds only the segment-wide row, never a filtered one.
    AudienceRow row = getRow(campaign, segmentID, 0);
    if(row == null) {
      row = (AudienceRow) createRow();
      row.setConversationID(campaign.getConversationID());
      row.setCampaignID(campaign.getID());
      row.setSegmentID(segmentID);
      row.setFilterID(0);
    }
    return row;
  }
  
  /** Get the AudienceRow for the specified ids, creating it if it does not exist. */
  public AudienceRow getRowForCalculate(long conversationID,
                            long campaignID,
                            long segmentID,
                            long filterID) {
    AudienceRow row = getRow(conversationID, campaignID, segmentID, filterID);
    if(row == null) {
      row = createRow(conversationID, campaignID, segmentID, filterID);
    }
    return row;
  }

  /** Start a new thread calculate counts for an array of AudienceRows.
   * @param audiences A VArray of AudienceRows
   */
  public void calculate(VArray audiences) {
    // A null or empty list is a no-op, and no thread is started.
    if(audiences == null || audiences.isEmpty()) {
      return;
    }
    UserRow user = CRMRuntime.getInstance().getUser();
    // The conversation and campaign are taken from the first row only, so all rows in the list are
    // expected to share them.
    AudienceRow audience = (AudienceRow) audiences.firstElement();
    TQCounter counter = new TQCounter(audience.getConversationID(),
                                      audience.getCampaignID(),
                                      audiences,
                                      user);
    // The calculation runs on a separate thread; this method returns before any count is updated.
    new Thread(counter).start();
  }


  /**
       *  Deletes all rows with the same segment id.
       */
  public void deleteRows(TransactionManager tm, SegmentRow segment) {
    DataDeletion dd = new DataDeletion("SEGMENT_ID = ?");
    dd.addParam(segment.getID());
    // Joins the caller's transaction so these deletions commit or roll back together with the
    // segment change.
    dd.setTransactionManager(tm);
    deleteRows(dd);
  }

  /** Delete all the audiences for the campaign. */
  public void deleteRows(CampaignRow campaign) {
    DataDeletion dd = new DataDeletion("CAMPAIGN_ID = ?");
    dd.addParam(campaign.getID());
    deleteRows(dd);
  }

}
