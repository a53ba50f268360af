/*
 * Serves as the shared accessor for the INTERACTION_MASTER table. It turns campaign, segment,
 * deployment and messaging-server questions into DataSelect filters whose rows come back through
 * the inherited getRows, getRow, getCount and exists helpers. Rule methods such as isMainAllowed,
 * isAutomatedMainAllowed and isTrialAllowed combine campaign type, segment model and several of
 * these counts and existence checks to decide whether another interaction may be added. The winner
 * methods run hand-built joins over message tracking aggregates through a caller-supplied
 * TransactionManager and rank trial instances by open or click rate, using group-level trials when
 * a specific segment has none. The bulk update methods obtain, commit and close their own
 * TransactionManager, while copyInteraction writes through the caller's manager.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.lib.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Singleton table wrapper: callers reach it only through getInstance, and every query below builds
 * a DataSelect whose placeholders must be bound with addParam in the same order as the question
 * marks in its where text.
 */
public class InteractionTable
  extends MasterDataTable
{
  /**
   * Created eagerly when the class loads, so getInstance returns this instance without any lazy
   * setup or locking.
   */
  private static InteractionTable table = new InteractionTable();

  public static InteractionTable getInstance() {
    return table;
  }
  /**
   * Private so that the static instance is the only one; the table name passed up is the name the
   * inherited query helpers run against.
   */
  private InteractionTable() {
    super("INTERACTION_MASTER");
  }

  /**
   * Builds the row through the inherited user-based createRow and attaches the campaign; when the
   * campaign's segment model is NONE the segment is forced to 0, otherwise the segment ID is left
   * unchanged.
   */
  public InteractionRow createRow(CampaignRow campaign) {
    InteractionRow interaction = (InteractionRow)createRow(campaign.getUser());
    interaction.setCampaign(campaign);
    if (campaign.getSegmentModelID() == SegmentModelRow.NONE)
      interaction.setSegmentID(0L);
    return interaction;
  }

  /**
   * Selects rows that are either due (effective, status 1 or 3, FLAGS without 'Y' in the seventh
   * character, next due time reached) or marked STAGE_NOW_IND = 'Y', and in both cases owned by
   * this deployment, earliest NEXT_DUE_DATE first and capped at maxRows.
   */
  public VArray getPending(int maxRows) {
        String where = 
                "((EFFECTIVE_DATE <= ?  and\tSTATUS_CODE in \t\t( 1, 3)  and "
                + Database.getSQLFunction().getNVL("FLAGS", "'N'")
                + " not like '"
                + "______Y%"
                + "'"
                + " and\tNEXT_DUE_DATE <= ?)"
                + " or    STAGE_NOW_IND = 'Y'";
    where = where + ") and " + getActiveDeploymentFilterCondition();
    // The string opens two parentheses and closes only the inner one, so the appended ") and"
    // closes the outer group; the OR therefore stays inside it and the deployment filter applies
    // to both alternatives.
    DataSelect ds = new DataSelect(where);
    ds.setOrder("NEXT_DUE_DATE");
    // One timestamp feeds both placeholders, EFFECTIVE_DATE first and NEXT_DUE_DATE second, so
    // both comparisons use the same instant.
    Date now = CRMTime.getCurrentDate();
    ds.addParam(now);
    ds.addParam(now);
    ds.setMaxRows(maxRows);
    return getRows(ds);
  }
  /**
   * Returns effective, unexpired rows with status 1 or 3 whose NEXT_DUE_DATE lies more than
   * overdueMinutes in the past; no order or row limit is set.
   */
  public VArray getOverdue(long overdueMinutes) {
    String where = "EFFECTIVE_DATE <= ?  and STATUS_CODE in \t\t( 1, 3)  and " + " EXPIRATION_DATE > ? and "+
                                " NEXT_DUE_DATE < ?";  

    DataSelect ds = new DataSelect(where);
    Date now = CRMTime.getCurrentDate();
    ds.addParam(now);
    ds.addParam(now);
    // The cutoff is now minus the given minutes; for example overdueMinutes 30 at 12:00 selects
    // rows due before 11:30. The value is narrowed to int before negation, so values beyond the
    // int range wrap.
    ds.addParam(CRMTime.addMinutesToDate(now, -((int)overdueMinutes)));
    return getRows(ds);
  }

  /**
   * Only a null STAGE_NOW_IND matches; rows holding any stored value, including 'N', are not
   * returned.
   */
  public VArray getUnStaged(CampaignRow campaign) {
    String where = "CAMPAIGN_ID = ? and STAGE_NOW_IND is null";
    DataSelect ds = new DataSelect(where);
    ds.addParam(campaign.getID());
    ds.setOrder("INTERACTION_TYPE_CODE");
    return getRows(ds);
  }

  public VArray getRowsByType(CampaignRow campaign, int type) {
    String where = "CAMPAIGN_ID = ? " + " and INTERACTION_TYPE_CODE = ?";
    DataSelect ds = new DataSelect(where);
    ds.addParam(campaign.getID());
    ds.addParam(type);
    return getRows(ds);
  }

  /**
   * Returns the campaign's current main messages with the given status; a null EXPIRATION_DATE is
   * replaced by SYSDATE advanced through addTime by 1, and a null EFFECTIVE_DATE by SYSDATE, so
   * rows lacking either date still count as current.
   */
  public DataRowArray getCurrentInteractions(TransactionManager tm, CampaignRow campaign, int status_code)
  {
    String where = "CAMPAIGN_ID = ? " + " and INTERACTION_TYPE_CODE = "
      + Interaction.MAIN_MESSAGE + " and " 
      + Database.getSQLFunction().getNVL("EXPIRATION_DATE", 
      Database.getSQLFunction().addTime(Database.SYSDATE, 1)) + " > " + Database.SYSDATE + " and " 
      + Database.getSQLFunction().getNVL("EFFECTIVE_DATE", Database.SYSDATE) 
      + " <= " + Database.SYSDATE + " and STATUS_CODE = ?";
    DataSelect ds = new DataSelect(where);
    // Runs the select in the caller's transaction, so rows written but not yet committed through
    // tm are visible here.
    ds.setTransactionManager(tm);
    ds.addParam(campaign.getID());
    ds.addParam(status_code);
    return getRows(ds);
  }

  /**
   * Same result as getRowsByType; kept as an overload of getRows.
   */
  public VArray getRows(CampaignRow campaign, int type) {
    return getRowsByType(campaign, type);
  }

  /**
   * Finds main messages in the same campaign and segment as the given interaction that are ready
   * or launched and not yet expired, where a null EXPIRATION_DATE counts as not expired.
   */
  public VArray getLaunchRows(InteractionRow interaction) {
        String where = "CAMPAIGN_ID = ? and INTERACTION_TYPE_CODE = "
                + Interaction.MAIN_MESSAGE
                + " and SEGMENT_ID = ? "
                + "and\t(EXPIRATION_DATE > ? or " 
                + " EXPIRATION_DATE is null) " + " and STATUS_CODE in \t\t" + "( "
                + Interaction.READY_FOR_LAUNCH + ", "
                + Interaction.LAUNCHED + ") ";
    DataSelect ds = new DataSelect(where);
    ds.addParam(interaction.getCampaign().getID());
    ds.addParam(interaction.getSegmentID());
    ds.addParam(CRMTime.getCurrentDate());
    return getRows(ds);
  }

  /**
   * Walks up the follow-up chain: each step loads the rows whose MESSAGE_ID equals the current
   * row's parent message, then continues from the first of them while it is still a follow-up. The
   * result is the row set found at the last step, the first non-follow-up level.
   */
  public VArray getFollowupParents(InteractionRow interaction)
  {
    Debug.kcassert(interaction.getType() == Interaction.FOLLOWUP_MESSAGE);
    VArray parents = new VArray();
    // The loop relies on each lookup returning at least one row, because the next iteration starts
    // from parents.firstElement().
    for (InteractionRow ir = interaction; ir.getType() == Interaction.FOLLOWUP_MESSAGE; 
      ir = (InteractionRow)parents.firstElement()) {
      // A row that names its own message as parent would loop forever, so the campaign's main rows
      // are loaded instead; since a main is not a follow-up the walk stops there.
      if (ir.getMessageID() == ir.getParentMessageID()) {
        Debug.CM.println("WARNING: followup parent message identical to followup message - selecting main message for campaign");
        DataSelect ds = new DataSelect("CAMPAIGN_ID = ? " + 
          "AND INTERACTION_TYPE_CODE = ?");
        ds.addParam(ir.getCampaignID());
        ds.addParam(Interaction.MAIN_MESSAGE);
        parents = getRows(ds);
      }
      else {
        DataSelect ds = new DataSelect("MESSAGE_ID = ?");
        ds.addParam(ir.getParentMessageID());
        parents = getRows(ds);
      }
    }
    return parents;
  }

  /**
   * Expects at most one row per campaign and curriculum message number; getRow returns the
   * matching row and the caller receives it cast to InteractionRow.
   */
  public InteractionRow getCurriculumInteraction(CampaignRow campaign, int messageNum)
  {
    String where = "CAMPAIGN_ID = ?" + " and CURRICULUM_MSG_NUM = ?";
    DataSelect ds = new DataSelect(where);
    ds.addParam(campaign.getID());
    ds.addParam(messageNum);
    return (InteractionRow)getRow(ds);
  }

  public VArray getRows(CampaignRow campaign) {
    DataSelect ds = new DataSelect("CAMPAIGN_ID = ?");
    ds.addParam(campaign.getID());
    ds.setOrder("INTERACTION_TYPE_CODE");
    return getRows(ds);
  }

  /**
   * Ordering by campaign then interaction keeps the rows of each campaign together and stable
   * between calls.
   */
  public VArray getDisabledRows() {
    String where = "STATUS_CODE = " + Interaction.DISABLED;
    DataSelect ds = new DataSelect(where);
    ds.setOrder("CAMPAIGN_ID, INTERACTION_ID");
    return getRows(ds);
  }

  /**
   * Only trial-type rows using the given message are returned, so main or follow-up rows sharing
   * that message are left out.
   */
  public VArray getTrialsRows(long messageID) {
        String where = "MESSAGE_ID = ? " + "\n and INTERACTION_TYPE_CODE = " + Interaction.TRIAL_MESSAGE;
    DataSelect ds = new DataSelect(where);
    ds.addParam(messageID);
    return getRows(ds);
  }
  
  /**
   * Decides by campaign type: periodic, subscribe and unsubscribe campaigns always allow a main,
   * event campaigns defer to isMailAllowedInEtc, and every other type is judged by its segment
   * model and existing main counts.
   */
  public boolean isMainAllowed(CampaignRow campaign){
	  if(campaign.getType() == CampaignRow.PERIODIC_CAMPAIGN){
		  return true;
	  }else if(campaign.getType() == CampaignRow.EVENT_CAMPAIGN){
		  return isMailAllowedInEtc(campaign);
	  }else if(campaign.getType() == CampaignRow.SUBSCRIBE_CAMPAIGN || campaign.getType() == CampaignRow.UNSUBSCRIBE_CAMPAIGN){
		  return true;
	  }else{
	        SegmentModelRow segmentModel = campaign.getSegmentModel();
	        // With no segment model the campaign may hold only a single main: one is allowed only
	        // while neither a regular nor an automated main exists.
	        if (segmentModel == null)
	           return (!(campaign.hasMains()) && (! (campaign.hasAutomatedMains())));
		   // Enters the per-segment check when the campaign has no mains yet or uses a real
		   // segment model; a campaign that already has mains under model NONE or
		   // ALL_EXCLUDE_LEFTOVER falls to the final else and gets false.
		   if (!(campaign.hasMains() || campaign.hasAutomatedMains()) ||
		       (segmentModel.getID() != SegmentModelRow.NONE && segmentModel.getID() != SegmentModelRow.ALL_EXCLUDE_LEFTOVER))
		   {
			   // When every segment already holds a main the answer is false without further
			   // queries; for example 3 segments with 2 regular mains and 1 non-disabled automated
			   // main gives 3 == 2 + 1. Regular mains are counted whatever their status.
			   if(segmentModel.getSegments().size() == (getMainCount(campaign) + getAutomatedMainCount(campaign)))
				   return false;
			  //One main allowed per segment
		      SegmentRow segment = (SegmentRow)SegmentTable.getInstance().getRow(SegmentRow.ALL_SEGMENTS);
		      // Both group segment rows are loaded from SegmentTable by their fixed IDs; the
		      // answer then depends on which of these groups is still free of mains.
		      SegmentRow segmentExclude = (SegmentRow)SegmentTable.getInstance().getRow(SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);	
			  // A main on the all-segments group blocks any further main; if the exclude-leftover
			  // group is also free the answer is true, otherwise only the leftover segment can
			  // still take one.
			  if(isMainAllowed(campaign, segment)){
				  if(isMainAllowed(campaign, segmentExclude)){
					  return true;  
				  }else{
					  VArray segments = campaign.getSegmentModel().getSegments();
					  SegmentRow LeftOverSegment = null;
					  // The leftover segment is found by the name "Left-Overs"; if several
					  // segments carry that name the last one wins.
					  for (int i = 0; i < segments.size(); i++)
					  {
						SegmentRow segmentRow = (SegmentRow)segments.elementAt(i);
						if (segmentRow.getName().equals("Left-Overs"))
						{
							LeftOverSegment = segmentRow;
						}
					  }
					  if(isMainAllowed(campaign, LeftOverSegment)){
						  return true;  
					  }else{
						  return false;  
					  }	
				  }
			  }else{
				return false;  
			  }	
		   }
		   else
		   {	       
			   return false;       
		   }		
	  }	  
  }

  /**
   * For event campaigns a main is allowed when a segment model other than NONE is set, or when the
   * campaign has no mains yet.
   */
  private boolean isMailAllowedInEtc(CampaignRow camp)
  {
     	
	  if ((camp.getSegmentModel() != null) && 
		  (camp.getSegmentModel().getID() != SegmentModelRow.NONE)){  
		  return true;
	  }
	  if ( !camp.hasMains()){
		  return true;
	  }
	  return false;
  }

  /**
   * Counts every MAIN_MESSAGE row of the campaign regardless of status, unlike
   * getAutomatedMainCount which leaves out disabled rows.
   */
  public long getMainCount(CampaignRow campaign) {
    String where = "CAMPAIGN_ID = ? " + " and INTERACTION_TYPE_CODE = "
      + Interaction.MAIN_MESSAGE;
    DataSelect ds = new DataSelect(where);
    ds.addParam(campaign.getID());
    return getCount(ds);
  }
  
  /**
   * True when the segment has neither a regular main (any status) nor a non-disabled automated
   * main; the condition is the same as in isAutomatedMainAllowed(CampaignRow, SegmentRow).
   */
  public boolean isMainAllowed(CampaignRow campaign, SegmentRow segment)  
  {
	String where = "CAMPAIGN_ID = ?"   +
	               " and SEGMENT_ID = ?" +				     
				   " and (INTERACTION_TYPE_CODE = " + Interaction.MAIN_MESSAGE + 
				   " or (INTERACTION_TYPE_CODE = " + Interaction.AUTOMATED_MAIN_MESSAGE +  
				   " and STATUS_CODE != " + Interaction.DISABLED + "))";
	DataSelect ds = new DataSelect(where);
	ds.addParam(campaign.getID());
	ds.addParam(segment.getID());	
	return !exists(ds);
  }

  /**
   * Narrower test used for curriculum mains: it is blocked only by a regular main with the same
   * campaign, segment and curriculum message number; automated mains are not considered.
   */
  public boolean isMainAllowed(CampaignRow campaign, SegmentRow segment, InteractionRow interaction) {
	String where = "CAMPAIGN_ID = ?" +
	               " and SEGMENT_ID = ?" +
	               " and CURRICULUM_MSG_NUM = ?" + 				     
				   " and INTERACTION_TYPE_CODE = " +
				    Interaction.MAIN_MESSAGE;			   
	DataSelect ds = new DataSelect(where);
	ds.addParam(campaign.getID());
	ds.addParam(segment.getID());
	ds.addParam(interaction.getCurriculumMessageNumber());		
	return !exists(ds);
	  
  }  
  
  /**
   * Event-based campaigns never get trials; otherwise a trial is allowed while the campaign has no
   * mains, or while at least one of its mains is still in CREATING status.
   */
  public boolean isTrialAllowed(CampaignRow campaign) {
	if(campaign.isEventBased()){
			return false;
	}
	campaign.getSegmentModel();
	
//									no mains?  then one trial allowed
	if ( !campaign.hasMains()){
		return true;
	}
	
	// count gathers mains that have left CREATING; for example 3 mains with one still creating
	// gives count 2, which differs from 3, so the method returns true.
	int count = 0;
	VArray interactionRows = getRows(campaign,Interaction.MAIN_MESSAGE);
	for(int iInter = 0; iInter < interactionRows.size(); iInter++){
		InteractionRow interaction = (InteractionRow)interactionRows.elementAt(iInter);
		if( interaction.getStatus() != Interaction.CREATING){
			count++;
		}
	}
	
	// If the campaign reports mains but the table returns none, count 0 equals size 0 and the
	// result is false.
	return (count == interactionRows.size()) ? false : true; 
  } 
  
  /**
   * Segment-level version: blocked only when the segment already has a main past CREATING, regular
   * or automated, where automated mains must also not be disabled.
   */
  public boolean isTrialAllowed(CampaignRow campaign,SegmentRow segment) {
		if(campaign.isEventBased()){
			return false;
		}
	
	//									no mains?  then one trial allowed
		if (  !(campaign.hasMains() || campaign.hasAutomatedMains())){
			return true;
		}
		
		// The CREATING filter sits outside the OR and applies to both main types; the DISABLED
		// filter applies only to the automated branch.
		String where = "CAMPAIGN_ID = ? \n" +
		   " and SEGMENT_ID = ? \n" +
		   " and STATUS_CODE != " + Interaction.CREATING + "\n" +
		   " and (INTERACTION_TYPE_CODE = " + Interaction.MAIN_MESSAGE + "\n" + 
		   " or (INTERACTION_TYPE_CODE = " + Interaction.AUTOMATED_MAIN_MESSAGE + "\n" +  
		   " and STATUS_CODE != " + Interaction.DISABLED + ")) ";   
		 DataSelect ds = new DataSelect(where);
		 ds.addParam(campaign.getID());
		 ds.addParam(segment.getID());

		 return !exists(ds);		
		
  }

  /**
   * True when the campaign has at least one main or one trial row; the trial query runs only when
   * no main exists.
   */
  public boolean isFollowUpAllowed(CampaignRow campaign) {
        return (hasCampaignRowsByType(campaign, Interaction.MAIN_MESSAGE)) ? true : (hasCampaignRowsByType(campaign, Interaction.TRIAL_MESSAGE)) ? true : false;
  }

  public boolean hasCampaignRowsByType(CampaignRow campaign, int type) {
    String where = "CAMPAIGN_ID = ?" + " and INTERACTION_TYPE_CODE = ?";
    DataSelect ds = new DataSelect(where);
    ds.addParam(campaign.getID());
    ds.addParam(type);
    return exists(ds);
  }

  /**
   * Counts interactions of every campaign that point at this segment, with no campaign or type
   * filter.
   */
  public long getCount(SegmentRow segment) {
    DataSelect ds = new DataSelect("SEGMENT_ID = ?");
    ds.addParam(segment.getID());
    return getCount(ds);
  }

  /**
   * Matches rows whose INTERACTION_TYPE_CODE is 1 in the interaction's own campaign and segment.
   */
  public VArray getTrialsInSameSegment(InteractionRow interaction) {
        String where = "CAMPAIGN_ID = ? "  +           " and SEGMENT_ID = ? " + 
				   " and INTERACTION_TYPE_CODE = " +           1;
    DataSelect ds = new DataSelect(where);
    ds.addParam(interaction.getCampaignID());
    ds.addParam(interaction.getSegmentID());
    return getRows(ds);
  }

  /**
   * Same type-code-1 filter as getTrialsInSameSegment, but over the whole campaign without a
   * segment restriction.
   */
  public VArray getTrialsInCampaign(InteractionRow interaction) {
        String where = "CAMPAIGN_ID = ? "  +           		   " and INTERACTION_TYPE_CODE = " +           1;
    DataSelect ds = new DataSelect(where);
    ds.addParam(interaction.getCampaignID());    
    return getRows(ds);
  }
  /**
   * Looks ahead: returns effective, ready or launched periodic rows whose next due time falls on
   * or before the given date, so they will be pending by then.
   */
  public VArray getWillBePendingBy(Date after)
  {
    String where = 
      "EFFECTIVE_DATE <= ? " +
      " and\tSTATUS_CODE in \t\t" +
      "( " +
      Interaction.READY_FOR_LAUNCH + ", " +
      Interaction.LAUNCHED + ") " +
      " and\tPERIODICITY_TYPE_CODE is not null " +
      " and\tNEXT_DUE_DATE <= ?";
    DataSelect ds = new DataSelect(where);
    ds.addParam(CRMTime.getCurrentDate());
    ds.addParam(after);
    return getRows(ds);
  }

  /**
   * Plain primary-key style lookup by interaction ID; returns whatever getRow yields when nothing
   * matches.
   */
  public InteractionRow getRowByInteractionId_TE(long interaction_id)
  {
        String where = "INTERACTION_ID = ?";
    DataSelect ds = new DataSelect(where);
    ds.addParam(interaction_id);
    return (InteractionRow)getRow(ds);
  }

  /**
   * Names are matched exactly and only within the given campaign, so equal names in other
   * campaigns are not found.
   */
  public InteractionRow getRowByNameCampaignId_TE(String interaction_name, long campaign_id)
  {    String where = "NAME = ? and CAMPAIGN_ID = ?";
    DataSelect ds = new DataSelect(where);
    ds.addParam(interaction_name);
    ds.addParam(campaign_id);    
    return (InteractionRow)getRow(ds);
  }
  
  /**
   * Same query as getRows(CampaignRow) but driven by a raw campaign ID, ordered by type code.
   */
  public VArray getRowsByCampaignId(long campaignId) {        
        DataSelect ds = new DataSelect("CAMPAIGN_ID = ?");
        ds.addParam(campaignId);
        ds.setOrder("INTERACTION_TYPE_CODE");
        return getRows(ds);
  }
  
  /**
   * Any interaction referencing the mail farm counts, whatever its status or campaign.
   */
  public boolean isMailFarmUsed(MailFarmRow mailfarm) {
        DataSelect ds = new DataSelect("MAILFARM_ID = ?");
        ds.addParam(mailfarm.getID());
        long count = getCount(ds);
        return count > 0;
  }
  
  /**
   * Restricts by company through a subquery on CAMPAIGN_MASTER, so only interactions of that
   * company's campaigns with no mail farm set are returned.
   */
  public DataRowArray getRowsWithoutMailFarm(CompanyRow company)
  {    
        DataSelect ds = new DataSelect();
        ds.setWhere(" MAILFARM_ID is null AND CAMPAIGN_ID IN "+
                           "(SELECT CAMPAIGN_ID FROM CAMPAIGN_MASTER"+ 
                           " WHERE COMPANY_ID = ?)");        
    ds.addParam(company.getID());    
    return  (getRows(ds));    
  }
  
	  /**
	   * Only standard campaigns may get an automated main; for every other type the answer is
	   * false before any query runs.
	   */
	  public boolean isAutomatedMainAllowed(CampaignRow campaign)  
	  {
		  if(campaign.getType() != CampaignRow.STANDARD_CAMPAIGN)
			  return false;
		  
	      SegmentModelRow segmentModel = campaign.getSegmentModel();
	      // Without a real segment model the campaign may hold a single main of either kind, and
	      // an automated main also needs at least one trial whose message is set.
	      if (segmentModel == null || segmentModel.getID() == SegmentModelRow.NONE || segmentModel.getID() == SegmentModelRow.ALL_EXCLUDE_LEFTOVER)
	      {
		    //Without a segment model, or with one of the models 1 and 2, allowed only if there are no mains (regular or automated) and valid trials exist
	    	  return ( (campaign.hasMains()) || (campaign.hasAutomatedMains()) ) ? false : hasValidTrials(campaign, null);
	      }else{

	    	  // When every segment already has a main, counting regular mains of any status and
	    	  // non-disabled automated mains, no automated main is allowed.
	    	  if(segmentModel.getSegments().size() == (getMainCount(campaign) + getAutomatedMainCount(campaign)) ){
				  return false;
			  }
	    	  
	    	  // Passing null makes hasValidTrials look at all trials of the campaign rather than
	    	  // one segment.
	    	  if(!(hasValidTrials(campaign, null)))
	    		  return false;
	    	  
	    	  //One main allowed per segment
		      SegmentRow segment = (SegmentRow)SegmentTable.getInstance().getRow(SegmentRow.ALL_SEGMENTS);
		      SegmentRow segmentExclude = (SegmentRow)SegmentTable.getInstance().getRow(SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);	
		      
	    	  // Same group-segment cascade as isMainAllowed: the all-segments group must be free,
	    	  // then either the exclude-leftover group or the segment named "Left-Overs".
	    	  if(isAutomatedMainAllowed(campaign, segment)){
				  if(isAutomatedMainAllowed(campaign, segmentExclude)){
					  return true;  
				  }else{
					  VArray segments = campaign.getSegmentModel().getSegments();
					  SegmentRow LeftOverSegment = null;
					  for (int i = 0; i < segments.size(); i++)
					  {
						SegmentRow segmentRow = (SegmentRow)segments.elementAt(i);
						if (segmentRow.getName().equals("Left-Overs"))
						{
							LeftOverSegment = segmentRow;
						}
					  }
					  if(isAutomatedMainAllowed(campaign, LeftOverSegment)){
						  return true;  
					  }else{
						  return false;  
					  }	
				  }
			  }else{
				  return false;  
			  }	
	      }		  		 
	  }

	  /**
	   * Disabled automated mains are left out, so they never count towards the per-segment limit
	   * in the allowance checks.
	   */
	  public long getAutomatedMainCount(CampaignRow campaign) {
	    String where = "CAMPAIGN_ID = ? " + " and INTERACTION_TYPE_CODE = "
	      + Interaction.AUTOMATED_MAIN_MESSAGE + " and STATUS_CODE != " + Interaction.DISABLED;
	    DataSelect ds = new DataSelect(where);
	    ds.addParam(campaign.getID());
	    return getCount(ds);
	  }
	  
	  /**
	   * True when the segment has no regular main and no non-disabled automated main.
	   */
	  public boolean isAutomatedMainAllowed(CampaignRow campaign, SegmentRow segment)  
	  {
		String where = "CAMPAIGN_ID = ?"   +
		               " and SEGMENT_ID = ?" +				     
					   " and (INTERACTION_TYPE_CODE = " + Interaction.MAIN_MESSAGE + 
					   " or (INTERACTION_TYPE_CODE = " + Interaction.AUTOMATED_MAIN_MESSAGE +  
					   " and STATUS_CODE != " + Interaction.DISABLED + "))";
		DataSelect ds = new DataSelect(where);
		ds.addParam(campaign.getID());
		ds.addParam(segment.getID());	
		return !exists(ds);
	  }	
	  
	  /**
	   * Returns automated mains that are ready for launch, least recently updated first and at
	   * most maxRows of them.
	   */
	  public VArray getPendingAutoInteractions(int maxRows) {
		  String where = "(INTERACTION_TYPE_CODE = "
                + Interaction.AUTOMATED_MAIN_MESSAGE
                + " and\tSTATUS_CODE = "
                + Interaction.READY_FOR_LAUNCH + ") ";
		  DataSelect ds = new DataSelect(where);
		  ds.setOrder("UPDATE_DATETIME");
		  ds.setMaxRows(maxRows);
		  return getRows(ds);
	  }

	  /**
	   * Existence test for trial rows in a given campaign and segment; unlike
	   * hasValidTrialsInSegment it does not look at whether a message is set.
	   */
	  public boolean hasTrialsInSameSegment(CampaignRow camp, long segmentID)
	  {
	        String where = "CAMPAIGN_ID = ? "  +
	                                   " and SEGMENT_ID = ? " +
	                                   " and INTERACTION_TYPE_CODE = " +
	                                           Interaction.TRIAL_MESSAGE;
	    DataSelect ds = new DataSelect(where);
	    ds.addParam(camp.getID());
	    ds.addParam(segmentID);
	    return exists(ds);
	  }
	  /**
	   * Ranks trial instances of the campaign by open rate and returns their instance IDs, best
	   * first; with checkThreshold only rates of at least the subject threshold percent are kept,
	   * and fetchOnlyBest stops after the first row.
	   */
	  public VArray getSubjectWinnersFromAllTrials(InteractionRow inter, TransactionManager tm, boolean checkThreshold, boolean fetchOnlyBest)
	  {
	    int subjectThreshold = inter.getSubjectThreshold();

	    long segmentID = inter.getSegmentID();
	    long segmentID1 = inter.getSegmentID();
	    // filterInstanceOnSegment is set only on the fallback path, where group-level trial
	    // interactions are used but their queued instances are limited to the original segment.
	    boolean filterInstanceOnSegment = false;
	    boolean isAllSegments = (segmentID == InteractionRow.ALL_SEGMENTS) || (segmentID == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);

	    // A specific segment with no trial whose message is set switches to the two group
	    // segments; segment 0 and the group segments themselves never fall back.
	    if ((segmentID != 0L) && 
	      (segmentID != InteractionRow.ALL_SEGMENTS) && 
	      (segmentID != InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER) && 
	      (!hasValidTrialsInSegment(inter.getCampaign(), inter.getSegment())))
	    {
	      Debug.CMV.println("AIM: getSubjectWinnersFromAllTrials - Interaction: " + inter.getID() + 
	        " do not have valid trial messages in segment: " + segmentID);
	      segmentID = InteractionRow.ALL_SEGMENTS;
	      segmentID1 = InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER;
	      filterInstanceOnSegment = true;
	    }
	    
	    VArray subWinners = new VArray();
	    // A zero or negative threshold with checkThreshold set yields an empty list; the segment
	    // lookup above has already run by then.
	    if ((subjectThreshold <= 0) && checkThreshold)
	    {
	      return subWinners;
	    }

	    // EMAIL_OPEN is reads divided by sent minus bounces per instance, with nulls read as 0;
	    // for example 30 reads, 100 sent and 20 bounces give 30 / 80 = 0.375. The HAVING clause
	    // drops instances whose denominator is not positive, so no division by zero occurs.
	    String query = 
	      "select M.INSTANCE_ID instance_id, " + 
	      Database.getSQLFunction().getNVL(
	      "sum(M.TOTAL_MSGS_READ)/sum(" + 
	      Database.getSQLFunction().getNVL("M.TOTAL_MSGS_SENT", "0") + " - " + 
	      Database.getSQLFunction().getNVL("M.TOTAL_BOUNCES", "0") + ")", "0") + 
	      " EMAIL_OPEN from " + 
	      " MSG_TRACK_SEG_AGG M, INTERACTION_MASTER IM, INSTANCE_QUEUE IQ where " + 
	      " M.INSTANCE_ID = IQ.INSTANCE_ID and " + 
	      (filterInstanceOnSegment ? " IQ.SEGMENT_ID = ? and " : "") + 	      	      
	      " IQ.INTERACTION_ID = IM.INTERACTION_ID and " + 
	      " IM.INTERACTION_TYPE_CODE = ? and " + 
	      " IM.CAMPAIGN_ID = ? " + 
	      (isAllSegments ? "" : " and IM.SEGMENT_ID IN ( ?,?) ") + 
	      " group by M.INSTANCE_ID " + 
	      " having sum(" + 
	      Database.getSQLFunction().getNVL("M.TOTAL_MSGS_SENT", "0") + " - " + 
	      Database.getSQLFunction().getNVL("M.TOTAL_BOUNCES", "0") + ") > 0 " + 
	        " order by EMAIL_OPEN desc";
	    
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try
	    {
	      int index = 0;
	      // isAllSegments was fixed before the fallback, so after a fallback the IM.SEGMENT_ID IN
	      // clause is present and binds the two group IDs, while the optional first placeholder
	      // binds the original segment.
	      pstmt = tm.prepareStatement(query);
	      if (filterInstanceOnSegment)
	      {
	        index++;
	        pstmt.setLong(index, inter.getSegmentID());
	      }

	      index++;
	      pstmt.setInt(index, Interaction.TRIAL_MESSAGE);

	      index++;
	      pstmt.setLong(index, inter.getCampaignID());
	      if (!isAllSegments)
	      {
	        index++;
	        pstmt.setLong(index, segmentID);

	        index++;
	        pstmt.setLong(index, segmentID1);
	      }
	      rs = pstmt.executeQuery();
	      // Rows arrive in descending rate order, so the first rate that truncates to 0 percent
	      // ends the scan; for example 0.004 becomes 0.4 percent, whose int value is 0.
	      while (rs.next())
	      {
	        // The rate is scaled to a percentage and truncated by intValue before comparing; 0.375
	        // becomes 37, which fails a threshold of 40.
	        Double d = new Double(rs.getDouble("EMAIL_OPEN") * 100.0D);
	        if (d.intValue() <= 0) {
	          break;
	        }
	        // Without checkThreshold every positive rate is added; fetchOnlyBest still stops after
	        // the first row even when that row was below the threshold and not added.
	        if ((!checkThreshold) || (d.intValue() >= subjectThreshold))
	        {
	          subWinners.addElement(new Long(rs.getLong("INSTANCE_ID")));
	        }
	        if (fetchOnlyBest) {
	          break;
	        }
	      }
	    }
	    catch (SQLException e)
	    {
	      // On a SQL error the exception goes to the transaction manager, the statement is
	      // released, and the list gathered so far is returned; the finally block still closes the
	      // result set and yields the statement.
	      tm.handleException(e);
	      tm.releaseStatement(pstmt);
	      return subWinners;
	    }
	    finally
	    {
	      Database.close(rs);
	      tm.yieldStatement(pstmt);
	    }
	    return subWinners;
	  }

	  /**
	   * Same flow as getSubjectWinnersFromAllTrials but ranks by click rate, clicks divided by
	   * sent minus bounces, against the content threshold.
	   */
	  public VArray getContentWinnersFromAllTrials(InteractionRow inter, TransactionManager tm, boolean checkThreshold, boolean fetchOnlyBest)
	  {
	    int contentThreshold = inter.getContentThreshold();

	    long segmentID = inter.getSegmentID();
	    long segmentID1 = inter.getSegmentID();
	    boolean filterInstanceOnSegment = false;
	    boolean isAllSegments = (segmentID == InteractionRow.ALL_SEGMENTS) || (segmentID == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);

	    // The fallback to the group segments happens only for a specific, nonzero segment that has
	    // no trial whose message is set.
	    if ((segmentID != 0L) && 
	      (segmentID != InteractionRow.ALL_SEGMENTS) && 
	      (segmentID != InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER) && 
	      (!hasValidTrialsInSegment(inter.getCampaign(), inter.getSegment())))
	    {
	      Debug.CMV.println("AIM: getContentWinnersFromAllTrials - Interaction: " + inter.getID() + 
	        " do not have valid trial messages in segment: " + segmentID);
	      segmentID = InteractionRow.ALL_SEGMENTS;
	      segmentID1 = InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER;
	      filterInstanceOnSegment = true;
	    }

	    VArray conWinners = new VArray();
	    if ((contentThreshold <= 0) && checkThreshold)
	    {
	      return conWinners;
	    }

	    String query = 
	      "select M.INSTANCE_ID INSTANCE_ID, " + 
	      Database.getSQLFunction().getNVL(
	      "sum(M.TOTAL_MSGS_CLICKED)/sum(" + 
	      Database.getSQLFunction().getNVL("M.TOTAL_MSGS_SENT", "0") + " - " + 
	      Database.getSQLFunction().getNVL("M.TOTAL_BOUNCES", "0") + ")", "0") + 
	      " MSG_CLICKED from " + 
	      " MSG_TRACK_SEG_AGG M, INTERACTION_MASTER IM, INSTANCE_QUEUE IQ where " + 
	      " M.INSTANCE_ID = IQ.INSTANCE_ID and " + 
	      (filterInstanceOnSegment ? " IQ.SEGMENT_ID = ? and " : "") + 	      	      
	      " IQ.INTERACTION_ID = IM.INTERACTION_ID and " + 
	      " IM.INTERACTION_TYPE_CODE = ? and " + 
	      " IM.CAMPAIGN_ID = ? " + 
	      (isAllSegments ? "" : " and IM.SEGMENT_ID IN (?,?) ") + 
	      " group by M.INSTANCE_ID " + 
	      " having sum(" + 
	      Database.getSQLFunction().getNVL("M.TOTAL_MSGS_SENT", "0") + " - " + 
	      Database.getSQLFunction().getNVL("M.TOTAL_BOUNCES", "0") + ") > 0 " + 
	        " order by MSG_CLICKED desc";
	    
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try
	    {
	      int index = 0;
	      pstmt = tm.prepareStatement(query);
	      if (filterInstanceOnSegment)
	      {
	        index++;
	        pstmt.setLong(index, inter.getSegmentID());
	      }

	      index++;
	      pstmt.setInt(index, Interaction.TRIAL_MESSAGE);

	      index++;
	      pstmt.setLong(index, inter.getCampaignID());
	      if (!isAllSegments)
	      {
	        index++;
	        pstmt.setLong(index, segmentID);

	        index++;
	        pstmt.setLong(index, segmentID1);
	      }
	      rs = pstmt.executeQuery();
	      while (rs.next())
	      {
	        Double d = new Double(rs.getDouble("MSG_CLICKED") * 100.0D);
	        if (d.intValue() <= 0) {
	          break;
	        }
	        if ((!checkThreshold) || (d.intValue() >= contentThreshold))
	        {
	          conWinners.addElement(new Long(rs.getLong("INSTANCE_ID")));
	        }
	        if (fetchOnlyBest) {
	          break;
	        }
	      }
	    }
	    catch (SQLException e)
	    {
	      tm.handleException(e);
	      tm.releaseStatement(pstmt);
	      return conWinners;
	    }
	    finally
	    {
	      Database.close(rs);
	      tm.yieldStatement(pstmt);
	    }
	    return conWinners;
	  }
	  /**
	   * Returns the message of the single best trial among subject-winner candidates, or null when
	   * no instance qualifies, the top rate rounds to 0 percent, the rate falls below the
	   * threshold, or the queue row is gone.
	   */
	  public MessageRow getSubjectWinnerFromCandidateTrials(InteractionRow inter, TransactionManager tm, boolean checkThreshold)
	  {
	    int subjectThreshold = inter.getSubjectThreshold();

	    long segmentID = inter.getSegmentID();
	    long segmentID1 = inter.getSegmentID();
	    boolean filterInstanceOnSegment = false;
	    boolean isAllSegments = (segmentID == InteractionRow.ALL_SEGMENTS) || (segmentID == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);
	    // Here the fallback is triggered by missing subject winner candidates in the segment
	    // rather than by missing valid trials.
	    if ((segmentID != 0L) && 
	      (segmentID != InteractionRow.ALL_SEGMENTS) && 
	      (segmentID != InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER) && 
	      (!hasSubjectWinnerCandidates(inter, segmentID)))
	    {
	      Debug.CMV.println("AIM: getSubjectWinnerFromCandidateTrials - Interaction: " + inter.getID() + 
	        " do not have valid subject winner candidates in segment: " + segmentID);
	    	segmentID = InteractionRow.ALL_SEGMENTS;
		    segmentID1 = InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER;
	    	filterInstanceOnSegment = true;
	    }
	    // Unlike the all-trials variant, the threshold test runs after the fallback check and
	    // returns null instead of an empty list.
	    if ((subjectThreshold <= 0) && checkThreshold)
	    {
	      return null;
	    }
	    String query = 
	      "select M.INSTANCE_ID INSTANCE_ID, " + 
	      Database.getSQLFunction().getNVL(
	      "sum(M.TOTAL_MSGS_READ)/sum(" + 
	      Database.getSQLFunction().getNVL("M.TOTAL_MSGS_SENT", "0") + " - " + 
	      Database.getSQLFunction().getNVL("M.TOTAL_BOUNCES", "0") + ")", "0") + 
	      " EMAIL_OPEN from " + 
	      " MSG_TRACK_SEG_AGG M, INTERACTION_MASTER IM, INSTANCE_QUEUE IQ where " + 
	      " M.INSTANCE_ID = IQ.INSTANCE_ID and " + 
	      (filterInstanceOnSegment ? " IQ.SEGMENT_ID = ? and " : "") + 	      	      
	      " IQ.INTERACTION_ID = IM.INTERACTION_ID and " + 
	      " IM.INTERACTION_TYPE_CODE = " + Interaction.TRIAL_MESSAGE + " and " + 
	      " IM.CAMPAIGN_ID = ? and " + 
	      " IM.CANDIDATE_IND in (" + Interaction.SUBJECT_WINNER_CANDIDATE + "," + Interaction.COMMON_CANDIDATE + ") " + 
	      (isAllSegments ? "" : " and IM.SEGMENT_ID IN (?,?) ") + 
	      " group by M.INSTANCE_ID " + 
	      " having sum(" + 
	      Database.getSQLFunction().getNVL("M.TOTAL_MSGS_SENT", "0") + " - " + 
	      Database.getSQLFunction().getNVL("M.TOTAL_BOUNCES", "0") + ") > 0 " + 
	        " order by EMAIL_OPEN desc";
	    
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try
	    {
	      int index = 0;
	      pstmt = tm.prepareStatement(query);
	      if (filterInstanceOnSegment)
	      {
	        index++;
	        pstmt.setLong(index, inter.getSegmentID());
	      }
	      // The trial type and candidate codes are written into the SQL text, so the campaign ID
	      // is the first placeholder unless the segment filter was added before it.
	      index++;
	      pstmt.setLong(index, inter.getCampaignID());
	      if (!isAllSegments)
	      {
	        index++;
	        pstmt.setLong(index, segmentID);

	        index++;
	        pstmt.setLong(index, segmentID1);
	      }
	      rs = pstmt.executeQuery();
	      // Only the top-ranked row is examined; a lower row is never considered even if the top
	      // one fails the threshold.
	      if (!rs.next()) {
	        return null;
	      }
	      Double d = new Double(rs.getDouble("EMAIL_OPEN") * 100.0D);
	      if (d.intValue() <= 0) {
	        return null;
	      }
	      if ((checkThreshold) && (d.intValue() < subjectThreshold)) {
	        return null;
	      }
	      // The winning instance ID is resolved through the instance queue to its message ID,
	      // which is then loaded from MessageTable.
	      InstanceQueueRow iqRow = (InstanceQueueRow)InstanceQueueTable.getInstance().getRow(rs.getLong("INSTANCE_ID"));
	      if (iqRow == null) {
	        return null;
	      }
	      return (MessageRow)MessageTable.getInstance().getRow(iqRow.getMessageID());
	    }
	    catch (SQLException e)
	    {
	      tm.handleException(e);
	      tm.releaseStatement(pstmt);
	      return null;
	    }
	    finally
	    {
	      Database.close(rs);
	      tm.yieldStatement(pstmt);
	    }
	  }
	  /**
	   * Content counterpart of getSubjectWinnerFromCandidateTrials: ranks candidate trials by
	   * click rate, compares against the content threshold, and returns the best trial's message
	   * or null.
	   */
	  public MessageRow getContentWinnerFromCandidateTrials(InteractionRow inter, TransactionManager tm, boolean checkThreshold)
	  {
	    int contentThreshold = inter.getContentThreshold();

	    long segmentID = inter.getSegmentID();
	    long segmentID1 = inter.getSegmentID();
	    boolean filterInstanceOnSegment = false;	    
	    
	    boolean isAllSegments = (segmentID == InteractionRow.ALL_SEGMENTS) || (segmentID == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);

	    // Falls back to the group segments when the specific segment has no content winner
	    // candidates.
	    if ((segmentID != 0L) && 
	      (segmentID != InteractionRow.ALL_SEGMENTS) && 
	      (segmentID != InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER) && 
	      (!hasContentWinnerCandidates(inter, segmentID)))
	    {
	      Debug.CMV.println("AIM: getContentWinnerFromCandidateTrials - Interaction: " + inter.getID() + 
	        " do not have valid content winner candidates in segment: " + segmentID);
	      segmentID = InteractionRow.ALL_SEGMENTS;
	      segmentID1 = InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER;
	      filterInstanceOnSegment = true;
	    }
	    if ((contentThreshold <= 0) && checkThreshold) {
	      return null;
	    }

	    String query = 
	      "select M.INSTANCE_ID INSTANCE_ID, " + 
	      Database.getSQLFunction().getNVL(
	      "sum(M.TOTAL_MSGS_CLICKED)/sum(" + 
	      Database.getSQLFunction().getNVL("M.TOTAL_MSGS_SENT", "0") + " - " + 
	      Database.getSQLFunction().getNVL("M.TOTAL_BOUNCES", "0") + ")", "0") + 
	      " MSG_CLICKED from " + 
	      " MSG_TRACK_SEG_AGG M , INTERACTION_MASTER IM, INSTANCE_QUEUE IQ where " + 
	      " M.INSTANCE_ID = IQ.INSTANCE_ID and " + 
	      (filterInstanceOnSegment ? " IQ.SEGMENT_ID = ? and " : "") + 
	      " IQ.INTERACTION_ID = IM.INTERACTION_ID and " + 
	      " IM.INTERACTION_TYPE_CODE = " + Interaction.TRIAL_MESSAGE + " and " + 
	      " IM.CAMPAIGN_ID = ? and " + 
	      " IM.CANDIDATE_IND in (" + Interaction.CONTENT_WINNER_CANDIDATE + "," + Interaction.COMMON_CANDIDATE + ") " + 
	      (isAllSegments ? "" : " and IM.SEGMENT_ID IN (?,?) ") + 
	      " group by M.INSTANCE_ID " + 
	      " having sum(" + 
	      Database.getSQLFunction().getNVL("M.TOTAL_MSGS_SENT", "0") + " - " + 
	      Database.getSQLFunction().getNVL("M.TOTAL_BOUNCES", "0") + ") > 0 " + 
	        " order by MSG_CLICKED desc";
	    
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try
	    {
	      int index = 0;
	      pstmt = tm.prepareStatement(query);
	      if (filterInstanceOnSegment)
	      {
	        index++;
	        pstmt.setLong(index, inter.getSegmentID());
	      }
	      index++;
	      pstmt.setLong(index, inter.getCampaignID());
	      if (!isAllSegments)
	      {
	        index++;
	        pstmt.setLong(index, segmentID);

	        index++;
	        pstmt.setLong(index, segmentID1);
	      }
	      rs = pstmt.executeQuery();
	      if (!rs.next()) {
	        return null;
	      }
	      Double d = new Double(rs.getDouble("MSG_CLICKED") * 100.0D);
	      if (d.intValue() <= 0) {
	        return null;
	      }
	      if ((checkThreshold) && (d.intValue() < contentThreshold)) {
	        return null;
	      }
	      InstanceQueueRow iqRow = (InstanceQueueRow)InstanceQueueTable.getInstance().getRow(rs.getLong("INSTANCE_ID"));
	      if (iqRow == null) {
	        return null;
	      }
	      return (MessageRow)MessageTable.getInstance().getRow(iqRow.getMessageID());
	    }
	    catch (SQLException e)
	    {
	      tm.handleException(e);
	      tm.releaseStatement(pstmt);
	      return null;
	    }
	    finally
	    {
	      Database.close(rs);
	      tm.yieldStatement(pstmt);
	    }
	  }
	  
	  /**
	   * Returns the campaign's trial rows that have a message, scoped by the interaction's
	   * segment: all trials for ALL_SEGMENTS, all but the leftover segment for
	   * ALL_SEGMENTS_EXCLUDE_LEFTOVER, and otherwise the exact segment.
	   */
	  public VArray getTrialRows(InteractionRow interactionRow)
	  {
	    VArray tempArray = null;
	    DataRowArray returnArray = new DataRowArray();

	    long segmentID = interactionRow.getSegmentID();
	    boolean isAllSegments = segmentID == InteractionRow.ALL_SEGMENTS;
	    boolean isAllExclude = segmentID == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER;

	    // The placeholder order follows the where text: campaign ID first, then the segment ID or
	    // the leftover segment ID, whichever clause was appended.
	    String where = "CAMPAIGN_ID = ?" + " and INTERACTION_TYPE_CODE = " + 
	      Interaction.TRIAL_MESSAGE + 
	      (isAllSegments ? "" : isAllExclude ? " and SEGMENT_ID != ?" : " and SEGMENT_ID = ?");
	    DataSelect ds = new DataSelect(where);

	    ds.addParam(interactionRow.getCampaignID());
	    if ((!isAllSegments) && (!isAllExclude)) {
	      ds.addParam(segmentID);
	    }
	    // The leftover segment comes from a SegmentModel built from the campaign's segment model
	    // ID, so the campaign row is loaded just for this case.
	    if (isAllExclude)
	    {
	      CampaignRow campaignRow = (CampaignRow)CampaignTable.getInstance().getRow(interactionRow.getCampaignID());
	      SegmentModel segmentModel = new SegmentModel(campaignRow.getSegmentModelID());
	      Segment leftover = segmentModel.getLeftOverSegment();
	      ds.addParam(leftover.getID());
	    }

	    tempArray = getRows(ds);
	    InteractionRow inter = null;
	    // Rows whose message is null are dropped from the returned list.
	    for (int i = 0; i < tempArray.size(); i++)
	    {
	      inter = (InteractionRow)tempArray.elementAt(i);
	      if (inter.getMessage() != null)
	      {
	        returnArray.addElement(inter);
	      }
	    }
	    return returnArray;
	  }
	  
	  /**
	   * Counts trials with CANDIDATE_IND 1 or 3; for the two group segment IDs no segment filter
	   * is applied and the whole campaign is searched.
	   */
	  public boolean hasSubjectWinnerCandidates(InteractionRow interactionRow, long segmentID)
	  {
	    boolean isAllSegments = (segmentID == InteractionRow.ALL_SEGMENTS) || (segmentID == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);	    
	    String where = "CAMPAIGN_ID = ? and CANDIDATE_IND in ( 1 , 3 ) and INTERACTION_TYPE_CODE = " + Interaction.TRIAL_MESSAGE + 
	      (isAllSegments ? "" : " and SEGMENT_ID = ?");
	    DataSelect ds = new DataSelect(where);
	    ds.addParam(interactionRow.getCampaignID());
	    if (!isAllSegments)
	      ds.addParam(segmentID);
	    long count = getCount(ds);
	    return count > 0;
	  }

	  /**
	   * Same as hasSubjectWinnerCandidates but with CANDIDATE_IND 2 or 3.
	   */
	  public boolean hasContentWinnerCandidates(InteractionRow interactionRow, long segmentID)
	  {
	    boolean isAllSegments = (segmentID == InteractionRow.ALL_SEGMENTS) || (segmentID == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);	    
	    String where = "CAMPAIGN_ID = ? and CANDIDATE_IND in ( 2 , 3 ) and INTERACTION_TYPE_CODE = " + Interaction.TRIAL_MESSAGE + 
	      (isAllSegments ? "" : " and SEGMENT_ID = ?");
	    DataSelect ds = new DataSelect(where);
	    ds.addParam(interactionRow.getCampaignID());
	    if (!isAllSegments)
	    	ds.addParam(segmentID);
	    long count = getCount(ds);
	    return count > 0;
	  }

	  /**
	   * Uses the interaction's own segment, so a group-segment interaction checks the whole
	   * campaign.
	   */
	  public boolean hasSubjectWinnerCandidates(InteractionRow interactionRow)
	  {
	    return hasSubjectWinnerCandidates(interactionRow, interactionRow.getSegmentID());
	  }
	  public boolean hasContentWinnerCandidates(InteractionRow interactionRow)
	  {
	    return hasContentWinnerCandidates(interactionRow, interactionRow.getSegmentID());
	  }
	  
	  /**
	   * Returns the mail farm of the trial that used the content-winning message, looked up
	   * campaign-wide for group segments and within the segment otherwise; 0 when no such trial
	   * exists or it has no mail farm.
	   */
	  public long getMailFarmID(InteractionRow autoInteraction, MessageRow contentWinner)
	  {
	    long segmentID = autoInteraction.getSegmentID();
	    boolean isAllSegments = (segmentID == InteractionRow.ALL_SEGMENTS) || (segmentID == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);	    
	    String where = " CAMPAIGN_ID = ? and INTERACTION_TYPE_CODE = " + Interaction.TRIAL_MESSAGE + " and MESSAGE_ID = ? " +
	      (isAllSegments ? "" : " and SEGMENT_ID = ?");
	    DataSelect ds = new DataSelect(where);
	    ds.addParam(autoInteraction.getCampaignID());
	    ds.addParam(contentWinner.getID());	    
	    if (!isAllSegments)
	    {
	      ds.addParam(segmentID);
	    }	    
	    InteractionRow inter = (InteractionRow)getRow(ds);
	    if ((inter != null) && (inter.getMailFarmID() != 0))
	    {
	      return inter.getMailFarmID();
	    }
	    return 0L;
	  }
	  
	  /**
	   * Disabled automated mains do not count as existing.
	   */
	  public boolean hasAutomatedMains(CampaignRow campaign) {
	    	String where = "CAMPAIGN_ID = ?" + 
	    				   " and INTERACTION_TYPE_CODE = "  + Interaction.AUTOMATED_MAIN_MESSAGE + 
	    				   " and STATUS_CODE != " + Interaction.DISABLED;
		    DataSelect ds = new DataSelect(where);
		    ds.addParam(campaign.getID());
		    return exists(ds);
	  }
	  
	  /**
	   * True when at least one trial has a non-null message; a null segment or a group segment
	   * searches all of the campaign's trials, any other segment only that segment.
	   */
	  public boolean hasValidTrials(CampaignRow campaign,SegmentRow segment){	   
		 VArray array = null;
		 
		 if( (segment != null) && segment.getID() != SegmentRow.ALL_SEGMENTS && segment.getID() != SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER){
			 array = getTrialsInSameSegment(campaign, segment.getID());
		 }else{
			 array = getRowsByType(campaign, Interaction.TRIAL_MESSAGE);
		 }
		 
		 if(array.size() == 0)
			 return false;
		 
		 InteractionRow tempRow = null;
		 for(int i=0;i<array.size();i++){
			tempRow = (InteractionRow)array.elementAt(i);
			if(tempRow.getMessage() != null)
				 return true;			
		 }
		 
		return false;
	 }
	  
	  /**
	   * Raw trial lookup for one campaign and segment, with no filter on message or status.
	   */
	  public VArray getTrialsInSameSegment(CampaignRow camp, long segmentID)
	    {
	          String where = "CAMPAIGN_ID = ? "  +
	                                     " and SEGMENT_ID = ? " +
	                                     " and INTERACTION_TYPE_CODE = " +
	                                             Interaction.TRIAL_MESSAGE;
	      DataSelect ds = new DataSelect(where);
	      ds.addParam(camp.getID());
	      ds.addParam(segmentID);
	      return getRows(ds);
	    }
	  
	  /**
	   * For a specific segment the trials of that segment and of segments 1 and 2 are returned;
	   * for either group ID only trials stored with that exact ID match.
	   */
	  public VArray getTrialsInSameOrGroupSegment(long campaignID, long segmentID)
	    {
	        String where = "CAMPAIGN_ID = ? "  + 
	        			   " and INTERACTION_TYPE_CODE = " + Interaction.TRIAL_MESSAGE;
	        boolean isAllSegments =  (segmentID == InteractionRow.ALL_SEGMENTS);
			boolean isAllSegmentExclude = (segmentID == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);			
					
		   // Both where forms hold exactly one segment placeholder, so the binding below is the
		   // same in either case.
		   if( !isAllSegments && !isAllSegmentExclude){
			   where = where + " and SEGMENT_ID IN (?, 1, 2) ";
	       }else{
	    	   where = where + " and SEGMENT_ID = ?";
		   }
		
	      DataSelect ds = new DataSelect(where);
	      ds.addParam(campaignID);
	      ds.addParam(segmentID);
	      return getRows(ds);
	    }
	  
	  /**
	   * Null campaign or segment yields false before any query; otherwise true only when a trial
	   * in that exact segment has a message.
	   */
	  public boolean hasValidTrialsInSegment(CampaignRow campaign,SegmentRow segment) {	   
			 VArray array = null;
			 
			 if( (segment == null) || (campaign == null))
				 return false;
			 
			 array = getTrialsInSameSegment(campaign, segment.getID());
			 	 
			 if(array.size() == 0)
				 return false;
			 
			 InteractionRow tempRow = null;
			 for(int i=0;i<array.size();i++){
				tempRow = (InteractionRow)array.elementAt(i);
				if(tempRow.getMessage() != null)
					 return true;			
			 }
			 
			return false;
		 }
	  
	  /**
	   * True when the campaign has a trial outside the given segment whose status is not
	   * STATUS_DELETED; whether its message is set is not checked.
	   */
	  public boolean hasValidTrialsExceptLeftOver(CampaignRow campaign,long segmentID) {	 
			 String where = "CAMPAIGN_ID = ? "  +
			                             " and SEGMENT_ID != ? " +
			                             " and INTERACTION_TYPE_CODE = " +
			                                     Interaction.TRIAL_MESSAGE + " and STATUS_CODE != " +   InteractionRow.STATUS_DELETED;
			 DataSelect ds = new DataSelect(where);
			 ds.addParam(campaign.getID());
			 ds.addParam(segmentID);
			 return exists(ds);		 
	  }
	  /**
	   * Returns the segment's trials that have a message, as a DataRowArray.
	   */
	  public VArray getTrialRowsInSegment(CampaignRow campaignRow, long segmentID){
		    VArray tempArray = null;
		    DataRowArray returnArray = new DataRowArray();

		    tempArray = getTrialsInSameSegment(campaignRow, segmentID);
		    
		    InteractionRow inter = null;
		    for (int i = 0; i < tempArray.size(); i++)
		    {
		      inter = (InteractionRow)tempArray.elementAt(i);
		      if (inter.getMessage() != null)
		      {
		        returnArray.addElement(inter);
		      }
		    }
		    return returnArray;
	  }
	  
	  /**
	   * Same message filter as getTrialRowsInSegment, applied to the segment-plus-groups lookup.
	   */
	  public VArray getTrialRowsInSameOrGroupSegment(CampaignRow campaignRow, long segmentID){
		    VArray tempArray = null;
		    DataRowArray returnArray = new DataRowArray();

		    tempArray = getTrialsInSameOrGroupSegment(campaignRow.getID(), segmentID);
		    
		    InteractionRow inter = null;
		    for (int i = 0; i < tempArray.size(); i++)
		    {
		      inter = (InteractionRow)tempArray.elementAt(i);
		      if (inter.getMessage() != null)
		      {
		        returnArray.addElement(inter);
		      }
		    }
		    return returnArray;
	  }
	  
	  /**
	   * Copies an interaction into another campaign: the copy is reset to a fresh, unscheduled
	   * state, its message is duplicated for the new campaign, and its group detail rows are
	   * duplicated; all writes go through tm and no commit is issued here.
	   */
	  public InteractionRow copyInteraction(InteractionRow inter, CampaignRow newCampRow, boolean copySegment, TransactionManager tm)
	  {
	    InteractionRow newInteractionRow = (InteractionRow)inter.copy();
	    // The new ID is taken from the copy before any update and is reused in the copy's name and
	    // in the group detail rows below.
	    long newInterId = newInteractionRow.getID();
	    // The copy restarts in CREATING with no effective or expiration date and no chosen
	    // schedule, so it must be scheduled again before launch.
	    newInteractionRow.setStatus(Interaction.CREATING);

	    newInteractionRow.setExpirationDate(null);
	    newInteractionRow.setEffectiveDate(null);
	    newInteractionRow.setScheduleChosed(false);
	    // Without copySegment the copy is detached from any segment by setting segment 0.
	    if (!copySegment) {
	      newInteractionRow.setSegmentID(0L);
	    }
	    newInteractionRow.setPaused(false);
	    newInteractionRow.setStaged(false);
	    // STAGE_NOW is cleared only for non-event copies; event-based copies keep the value from
	    // the source.
	    if (!newInteractionRow.isEventBased()) {
	      newInteractionRow.setStageNow(false);
	    }

	    MessageRow oldMsgRow = newInteractionRow.getMessage();
	    if (oldMsgRow != null)
	    {
	      // The message is copied for the new campaign before the interaction is updated, so the
	      // copy can point at its own message rather than the original.
	      MessageRow newMsgRow = MessageTable.getInstance().copyMessageRow(oldMsgRow, newCampRow, tm, true);
	      long id = newMsgRow.getID();
	      // Names embed the new message ID; for example a message "Welcome" copied as ID 512
	      // becomes "Copy of Welcome(ID=512)".
	      newMsgRow.setName("Copy of " + oldMsgRow.getName() + "(ID=" + id + ")");

	      newMsgRow.update(tm);

	      newInteractionRow.setMessageID(newMsgRow.getID());
	    }

	    newInteractionRow.setName("Copy of " + inter.getName() + "(ID=" + newInterId + ")");
	    newInteractionRow.setCampaignID(newCampRow.getID());
	    // The bounce event campaign link is cleared rather than carried into the new campaign.
	    newInteractionRow.setBounceEtCampaignID(0L);

	    newInteractionRow.update(tm);

	    // Group memberships are read from the source interaction and each copied row is repointed
	    // to the new interaction ID.
	    VArray interGroups = InteractionGroupDetailTable.getInstance().getRows(inter);
	    for (int groups = 0; groups < interGroups.size(); groups++)
	    {
	      InteractionGroupDetailRow interGroupRow = (InteractionGroupDetailRow)interGroups.elementAt(groups);
	      InteractionGroupDetailRow newInterGroupRow = (InteractionGroupDetailRow)interGroupRow.copy();
	      newInterGroupRow.setInteractionId(newInterId);
	      newInterGroupRow.update(tm);
	    }

	    return newInteractionRow;
	  }
	  
	  /**
	   * Same company subquery as getRowsWithoutMailFarm, selecting interactions with no message
	   * sending mode.
	   */
	  public DataRowArray getRowsWithoutSendingMode(CompanyRow company)
	  {    
	        DataSelect ds = new DataSelect();
	        ds.setWhere(" MSG_SENDING_MODE is null AND CAMPAIGN_ID IN "+
	                           "(SELECT CAMPAIGN_ID FROM CAMPAIGN_MASTER"+ 
	                           " WHERE COMPANY_ID = ?)");        
	    ds.addParam(company.getID());    
	    return  (getRows(ds));    
	  }
	  /**
	   * Any reference to the SMPP server counts, whatever the interaction's status.
	   */
	  public boolean isSmppServerUsed(SmppServerRow smppServerRow) {
        DataSelect ds = new DataSelect("SMPPSERVER_ID = ?");
        ds.addParam(smppServerRow.getID());
        long count = getCount(ds);
        return count > 0;
  }
  /**
   * Counts ready or launched interactions using the send handler in one deployment, excluding rows
   * whose FLAGS has 'Y' in the seventh character; a null FLAGS reads as 'N' and passes.
   */
  public boolean isSendHandlerUsed(long sendHandlerID, long deploymentID) {
        DataSelect ds = new DataSelect(
            "SEND_HANDLER_ID = ? and ACTIVE_DEPLOYMENT in(?,?) " +// conditionalized for default deployment
            "and STATUS_CODE in ( "+
            Interaction.READY_FOR_LAUNCH+", "+Interaction.LAUNCHED+")  and "+ 
            Database.getSQLFunction().getNVL("FLAGS","'N'")+
            " not like '" + "______Y%" + "'");
        ds.addParam(sendHandlerID);
        // For the default active deployment the first IN value becomes DEFAULT_ACTIVE_DEPLOY_ID,
        // so rows stored under that ID also match; for any other deployment both IN values are the
        // same ID.
        if (DeploymentTable.getInstance().existsDefaultActiveDeployment() &&
            DeploymentTable.getInstance().getDefaultActiveDeployment().getID() == deploymentID) {
          ds.addParam(Interaction.DEFAULT_ACTIVE_DEPLOY_ID); // default
        } else {
          ds.addParam(deploymentID);
        }
        ds.addParam(deploymentID);
        long count = getCount(ds);
        return count > 0;
  }
  /**
   * Same status and FLAGS test as the two-argument version but across all deployments.
   */
  public boolean isSendHandlerUsed(long sendHandlerID) {
    DataSelect ds = new DataSelect(
        "SEND_HANDLER_ID = ? and "+ // checks in all deployments
        "STATUS_CODE in ( "+
        Interaction.READY_FOR_LAUNCH+", "+Interaction.LAUNCHED+")  and "+
        Database.getSQLFunction().getNVL("FLAGS","'N'")+
        " not like '" + "______Y%" + "'");
    ds.addParam(sendHandlerID);    
    long count = getCount(ds);
    return count > 0;
  }
  
  /**
   * Any reference to the SMPP sender counts, whatever the interaction's status.
   */
  public boolean isSmppSenderUsed(SmppSenderRow smppSenderRow) {
        DataSelect ds = new DataSelect("SMPP_SENDER_ID = ?");
        ds.addParam(smppSenderRow.getID());
        long count = getCount(ds);
        return count > 0;
  }
  
  /**
   * Checks for interactions pointing at the SmppServerRow.DEFAULT ID.
   */
  public boolean isDefaultSmppServerUsed() {
        DataSelect ds = new DataSelect("SMPPSERVER_ID = ?");
        ds.addParam(SmppServerRow.DEFAULT);
        long count = getCount(ds);
        return count > 0;
  }
  
  
  /**
   * Returns interactions using the given SMPP server, optionally also server 1, whose sending mode
   * is 1 or 2; a null mode reads as 0 and is excluded.
   */
  public VArray getRows(long smppServerID, boolean checkForDefault){
	  	String where = "";
	  	if( checkForDefault ){
	  		where += "(SMPPSERVER_ID = ? or SMPPSERVER_ID = 1)";
	  	}else{
	  		where += "SMPPSERVER_ID = ?";
	  	}
	  	where += " and " + Database.getSQLFunction().getNVL("MSG_SENDING_MODE", "0") + 
	  			 " in ( " + 1 + "," + 2 + ")";
	  	
        DataSelect ds = new DataSelect(where);        
        ds.addParam(smppServerID);
        
        return getRows(ds);
  }
  /**
   * Sets status 6 on every interaction with sending mode 1 or 2 whose status is not already 5 or
   * 6, then commits; returns the number of updated rows, or -1 after a SQL error.
   */
  public int disableSMSMessages(){
	String query = "update INTERACTION_MASTER set STATUS_CODE = 6 where STATUS_CODE not in ( 5 , 6) and " +
			"" + Database.getSQLFunction().getNVL("MSG_SENDING_MODE", "0") + 
			" in ( " + 1 + "," + 2 + ")"; 
		// Uses its own TransactionManager rather than a caller's, so the update is committed here
		// and the manager is closed in finally whatever the outcome.
		TransactionManager tm = Database.getDB().getTransactionManager();
		PreparedStatement pstmt = null;
		try
		{
		  pstmt = tm.prepareStatement(query);
		  int cRows = pstmt.executeUpdate();
		  tm.commit();
		  return cRows;
		}
		catch (SQLException ex)
		{
		  tm.handleException(ex);
		  tm.releaseStatement(pstmt);
		  return -1;
		}
		finally
		{
		  tm.yieldStatement(pstmt);
		  tm.close();
		}
		
  }
  
  /**
   * Any interaction whose ACTIVE_DEPLOYMENT equals the deployment's ID counts, whatever its
   * status.
   */
  public boolean isDeploymentUsed(Deployment deployment){
      DataSelect ds = new DataSelect("ACTIVE_DEPLOYMENT = ?");
      ds.addParam(deployment.getID());
      long count = getCount(ds);
      return count > 0;
  }
  
  /**
   * Builds the deployment clause used by getPending; for example deployment 7 gives " (
   * ACTIVE_DEPLOYMENT = 7 )", or " ( ACTIVE_DEPLOYMENT = 7 or ACTIVE_DEPLOYMENT = 0 )" when 7 is
   * the default active deployment.
   */
  public String getActiveDeploymentFilterCondition() {
    long thisDeploymentId = DeploymentConfig.getInstance().getId();
    DeploymentRow defaultDeploymentRow = DeploymentTable.getInstance().getDefaultActiveDeployment();
    StringBuilder filterCondition = new StringBuilder();
    filterCondition.append(" (");
    filterCondition.append(" ACTIVE_DEPLOYMENT = " + thisDeploymentId);
    // A missing default deployment row only skips the extra 0 clause; the current deployment's own
    // clause is always present.
    if (defaultDeploymentRow != null && thisDeploymentId == defaultDeploymentRow.getID()) {
      filterCondition.append(" or ACTIVE_DEPLOYMENT = 0");
    }
    filterCondition.append(" )");
    return filterCondition.toString();
  }
  
  /**
   * Moves every interaction from one deployment to another in a single committed update on its own
   * TransactionManager; returns the moved row count, or -1 after a SQL error.
   */
  public int migrateInteractions(long fromDeploymentId, long toDeploymentId) {
    String query = "update INTERACTION_MASTER set ACTIVE_DEPLOYMENT = " + toDeploymentId +
                   " where ACTIVE_DEPLOYMENT = " + fromDeploymentId;
    TransactionManager tm = Database.getDB().getTransactionManager();
    PreparedStatement pstmt = null;
    try {
      pstmt = tm.prepareStatement(query);
      int cRows = pstmt.executeUpdate();
      tm.commit();
      return cRows;
    }
    catch (SQLException ex) {
      tm.handleException(ex);
      tm.releaseStatement(pstmt);
      return -1;
    }
    finally {
      tm.yieldStatement(pstmt);
      tm.close();
    }
  }
  
  /**
   * Target is Interaction.DEFAULT_ACTIVE_DEPLOY_ID, the same value isSendHandlerUsed binds for the
   * default deployment.
   */
  public int migrateInteractionsToDefaultDeployment(long fromDeploymentId) {
    return migrateInteractions(fromDeploymentId, Interaction.DEFAULT_ACTIVE_DEPLOY_ID);
  }
  
  /**
   * Matches on BOUNCE_ETC_ID, so it reports whether any interaction names the given campaign as
   * its bounce campaign.
   */
  public boolean existsInteractionWithEtBounceCampaign(long campaignId) {
    String where = "BOUNCE_ETC_ID = ? ";
    DataSelect ds = new DataSelect(where);
    ds.addParam(campaignId);
    long count = getCount(ds);
    return (count > 0) ? true : false;
  }
  
  /**
   * @param campaign
   * @return boolean
   * 
   * if the campaign has launched, any of its interaction
   * has status in  ( PEND ACTIVE COMPLETED)
   */
  public boolean hasLaunched(CampaignRow campaign) {
    // Loads every interaction of the campaign and keeps scanning after a match; the result is true
    // once any row is launched, ready for launch or expired.
    DataRowArray rows = (DataRowArray) getRows(campaign);
    InteractionRow row = null;
    boolean aLaunchedMessage = false;
    for (int i = 0; i < rows.size(); i++) {
      row = (InteractionRow) rows.elementAt(i);
      if (row.getStatus() == Interaction.LAUNCHED
          || row.getStatus() == Interaction.READY_FOR_LAUNCH
          || row.getStatus() == Interaction.EXPIRED) {
        aLaunchedMessage = true;
      }
    }
    return aLaunchedMessage;
  }

  /**
   * @param campaign
   * @return boolean
   * if the campaign has any of it interaction paused
   */
  public boolean hasPaused(CampaignRow campaign) {
    // Returns on the first paused interaction; a campaign with no interactions yields false.
    DataRowArray rows = (DataRowArray) getRows(campaign);
    InteractionRow row = null;
    for (int i = 0; i < rows.size(); i++) {
      row = (InteractionRow) rows.elementAt(i);
      if (row.isPaused()) {
        return true;
      }
    }
    return false;
  }
 
}
