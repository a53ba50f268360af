package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;

import java.util.Date;
import java.util.Hashtable;

/**
 * Row of INTERACTION_MASTER: one message of a campaign (trial, main, follow-up or automated main)
 * with its schedule, audience segment and delivery settings. The campaign, message, segment and
 * other linked rows are cached and loaded lazily by their ID columns; an ID setter drops a cached
 * row whose ID no longer matches.
 *
 * The yes/no settings live in the FLAGS column, one character each; the paused flag must stay at
 * position 6, where the pending and executable queries look for it.
 */
public final class InteractionRow extends MasterDataRow
{
	// statuses (status_code)
	public static final int READY_FOR_LAUNCH = 1;
	/**
	 * Only READY_FOR_LAUNCH and LAUNCHED count as executable; CREATING is the default of a new
	 * row.
	 */
	public static final int LAUNCHED = 3;
	public static final int CREATING = 4;

	/**
	 * Segment 1 stands for all segments of the campaign's model, segment 2 for all of them but
	 * the left-overs.
	 */
	public static final long ALL_SEGMENTS = 1;
	/**
	 * Compared against segment_id; getAudience counts ALL_SEGMENTS as segment 0, but passes this
	 * value through unchanged.
	 */
	public static final long ALL_SEGMENTS_EXCLUDE_LEFTOVER = 2;

	/**
	 * SMPP server 1 stands for the company's default server.
	 */
	public static final long DEFAULT_SMPP_SERVER = 1;

	// positions in the FLAGS column
	private static final int FLAG_FOLLOWUP_EXCLUSIVE = 0;
	private static final int FLAG_POLLING = 1;
	private static final int FLAG_SCHEDULE_CHOSEN = 2;
	private static final int FLAG_URLS_VALIDATED = 3;
	private static final int FLAG_LINKS_VALIDATED = 4;
	private static final int FLAG_MERGE_TAGS_VALIDATED = 5;
	private static final int FLAG_PAUSED = 6;
	private static final int FLAG_STAGED = 7;
	private static final int FLAG_DMS_BOUNCE_HANDLING = 8;
	private static final int FLAG_SMPP_DLVR_RCPT = 9;

	/**
	 * Cached linked rows, where null means not loaded yet. A lookup that finds nothing leaves the
	 * field null, so the next getter call queries again.
	 */
	private CampaignRow campaignRow = null;
	private MessageRow messageRow = null;
	private SegmentRow segmentRow = null;

	/**
	 * A new interaction is being created, in no segment, with no repeat and sent by mail.
	 */
	protected void setRowDefaults()
	{
		// Segment 0, not ALL_SEGMENTS (1), so getSegment returns null for a new interaction.
		setStatus(CREATING);
		setSegmentID(0);
		setPeriodicity(new Periodicity(Periodicity.REPEAT_NEVER));
		setMsgSendingMode(0);
	}

	//---------------------------------------------------------------- type

	public int getType()
	{
		return getInt("interaction_type_code");
	}

	public void setType(int type)
	{
		setInt("interaction_type_code", type);
	}

	public String getTypeName()
	{
		return decode("interaction_type_code");
	}

	/**
	 * Interactions of event-based campaigns are staged through the event queue.
	 */
	public boolean isEventBased()
	{
		CampaignRow campaign = getCampaign();
		// A missing campaign counts as not event-based.
		return (campaign != null) && campaign.isEventBased();
	}

	/**
	 * Ready for launch or launched, and not paused.
	 */
	public boolean isExecutable()
	{
		int status = getStatus();
		// Paused overrides status: a launched interaction that is paused is not executable.
		return (status == READY_FOR_LAUNCH || status == LAUNCHED) && !isPaused();
	}

	//---------------------------------------------------------------- campaign

	public long getCampaignID()
	{
		return getLong("campaign_id");
	}

	public void setCampaignID(long id)
	{
		setLong("campaign_id", id);
		// Only a different ID drops the cached row; setting the same ID keeps it.
		if (campaignRow != null && campaignRow.getID() != id)
		{
			campaignRow = null;
		}
	}

	public CampaignRow getCampaign()
	{
		if (campaignRow == null)
		{
			campaignRow = (CampaignRow) CampaignTable.getInstance().getRow(getCampaignID());
		}
		return campaignRow;
	}

	public void setCampaign(CampaignRow campaign)
	{
		// The cache is set before the ID, so setCampaignID finds matching IDs and keeps this row.
		campaignRow = campaign;
		setCampaignID(campaign.getID());
	}

	/**
	 * The audience count of this interaction: its campaign within its segment. All segments (1) is
	 * counted as the whole campaign (0), as AudienceCount keeps it.
	 */
	public AudienceRow getAudience()
	{
		// Segment 1 becomes 0 and segment 2 is passed unchanged, so "all but left-overs" is looked
		// up under its own segment ID.
		return AudienceTable.getInstance().getRow(getCampaign(), getSegmentID() == ALL_SEGMENTS ? 0 : getSegmentID(), 0);
	}

	//---------------------------------------------------------------- message

	public long getMessageID()
	{
		return getLong("message_id");
	}

	public void setMessageID(long id)
	{
		setLong("message_id", id);
		if (messageRow != null && messageRow.getID() != id)
		{
			messageRow = null;
		}
	}

	public MessageRow getMessage()
	{
		if (messageRow == null)
		{
			messageRow = (MessageRow) MessageTable.getInstance().getRow(getMessageID());
		}
		return messageRow;
	}

	public void setMessage(MessageRow message)
	{
		// Same order as setCampaign: cache first, then the ID.
		messageRow = message;
		setMessageID(message.getID());
	}

	/**
	 * The message a follow-up follows.
	 */
	public long getParentMessageID()
	{
		return getLong("parent_message_id");
	}

	public void setParentMessageID(long id)
	{
		setLong("parent_message_id", id);
	}

	public MessageRow getParentMessage()
	{
		// Not cached: each call loads the parent message again.
		return (MessageRow) MessageTable.getInstance().getRow(getParentMessageID());
	}

	public void setParentMessage(MessageRow message)
	{
		setParentMessageID(message.getID());
	}

	/**
	 * The interactions whose message this follow-up follows.
	 */
	public VArray getFollowupParents()
	{
		return InteractionTable.getInstance().getFollowupParents(this);
	}

	public boolean isFollowupExclusive()
	{
		return getFlag(FLAG_FOLLOWUP_EXCLUSIVE);
	}

	public void setFollowupExclusive(boolean flag)
	{
		setFlag(FLAG_FOLLOWUP_EXCLUSIVE, flag);
	}

	/**
	 * The targeting query that selects the customers of a follow-up.
	 */
	public long getFollowupTQID()
	{
		return getLong("followup_tq_id");
	}

	public TargetingQueryRow getFollowupTQ()
	{
		// Not cached either; loaded on every call.
		return (TargetingQueryRow) TargetingQueryTable.getInstance().getRow(getFollowupTQID());
	}

	public void setFollowupTQ(TargetingQueryRow tq)
	{
		setLong("followup_tq_id", tq.getID());
	}

	/**
	 * A new follow-up targeting query of the campaign, linked to this interaction; neither row
	 * is written.
	 */
	public TargetingQueryRow createFollowupTQ()
	{
		TargetingQueryRow tq = TargetingQueryTable.getInstance().createRow(getCampaign());
		tq.setType(TargetingQueryRow.FOLLOWUP_TQ);
		// followup_tq_id takes the ID tq holds now, while neither row is written yet.
		setFollowupTQ(tq);
		return tq;
	}

	//---------------------------------------------------------------- segment

	public long getSegmentID()
	{
		return getLong("segment_id");
	}

	public void setSegmentID(long id)
	{
		setLong("segment_id", id);
		if (segmentRow != null && segmentRow.getID() != id)
		{
			segmentRow = null;
		}
	}

	/**
	 * Null for segment 0, the campaign as a whole.
	 */
	public SegmentRow getSegment()
	{
		if (segmentRow == null)
		{
			// Segment 0 gives null, so for the campaign as a whole every call repeats the lookup.
			segmentRow = (SegmentRow) SegmentTable.getInstance().getRow(getSegmentID());
		}
		return segmentRow;
	}

	public void setSegment(SegmentRow segment)
	{
		segmentRow = segment;
		setSegmentID(segment.getID());
	}

	public boolean sendToAllSegments()
	{
		return getSegmentID() == ALL_SEGMENTS;
	}

	public boolean sendToAllSegmentsExcludeLeftOver()
	{
		return getSegmentID() == ALL_SEGMENTS_EXCLUDE_LEFTOVER;
	}

	public int getCurriculumMessageNumber()
	{
		return getInt("curriculum_msg_num");
	}

	public void setCurriculumMessageNumber(int number)
	{
		setInt("curriculum_msg_num", number);
	}

	//---------------------------------------------------------------- trials and winners

	/**
	 * Trial group type 1 is a number of customers, type 2 a percentage of the audience.
	 */
	public int getTrialGroupType()
	{
		return getInt("trial_type_code");
	}

	public double getTrialGroupValue()
	{
		return getDouble("trial_value");
	}

	public void setTrialGroup(int type, double value)
	{
		// Set as a pair so the value is always stored with the type it was given for.
		setInt("trial_type_code", type);
		setDouble("trial_value", value);
	}

	public int getWinnerType()
	{
		return getInt("winner_type_code");
	}

	public void setWinnerType(int type)
	{
		setInt("winner_type_code", type);
	}

	/**
	 * 2 means a winner needs to pass the subject or the content threshold, any other value both.
	 */
	public int getLogicalOperator()
	{
		return getInt("logical_operator_code");
	}

	public void setLogicalOperator(int operator)
	{
		setInt("logical_operator_code", operator);
	}

	/**
	 * Percentages of opens (subject) and clicks (content) a trial needs to win.
	 */
	public int getSubjectThreshold()
	{
		return getInt("subject_threshold");
	}

	public void setSubjectThreshold(int value)
	{
		setInt("subject_threshold", value);
	}

	public int getContentThreshold()
	{
		return getInt("content_threshold");
	}

	public void setContentThreshold(int value)
	{
		setInt("content_threshold", value);
	}

	public Date getThresholdDate()
	{
		return getDate("threshold_date");
	}

	public void setThresholdDate(Date date)
	{
		setDate("threshold_date", date);
	}

	/**
	 * For trials: 1 subject winner candidate, 2 content winner candidate, 3 both.
	 */
	public int getCandidateType()
	{
		return getInt("candidate_ind");
	}

	public void setCandidateType(int type)
	{
		setInt("candidate_ind", type);
	}

	//---------------------------------------------------------------- schedule

	public Date getEffectiveDate()
	{
		return getDate("effective_date");
	}

	public void setEffectiveDate(Date date)
	{
		setDate("effective_date", date);
	}

	public Date getExpirationDate()
	{
		return getDate("expiration_date");
	}

	public void setExpirationDate(Date date)
	{
		setDate("expiration_date", date);
	}

	/**
	 * An unset expiration date never expires.
	 */
	public boolean isExpired()
	{
		Date expiration = getExpirationDate();
		// before() is strict: an expiration equal to the current time is not yet expired.
		return (expiration != null && expiration.before(CRMTime.getCurrentDate()));
	}

	public Date getNextDueDate()
	{
		return getDate("next_due_date");
	}

	public void setNextDueDate(Date date)
	{
		setDate("next_due_date", date);
	}

	/**
	 * After staging: a stage-now run only clears the stage-now request and leaves the schedule;
	 * otherwise the next due date moves to the next future date of the periodicity, which is
	 * none for an interaction that does not repeat.
	 */
	public void updateNextDueDate()
	{
		// A stage-now run returns before the due date is touched, so the regular schedule is kept.
		if (isStageNow())
		{
			// Clearing the request here lets the next run follow the schedule again.
			setStageNow(false);
			return;
		}
		Date due = getNextDueDate();
		// An unset due date stays unset instead of being computed from now.
		setNextDueDate(due == null ? null : getPeriodicity().getNextFuture(due));
	}

	public Periodicity getPeriodicity()
	{
		// Built fresh from the two columns on each call; changing the returned object stores
		// nothing until setPeriodicity is called.
		return new Periodicity(getInt("periodicity_type_code"), getInt("periodicity_modifier"));
	}

	public void setPeriodicity(Periodicity periodicity)
	{
		setPeriodicityType(periodicity.getType());
		setPeriodicityModifier(periodicity.getModifier());
	}

	public void setPeriodicityType(int type)
	{
		setInt("periodicity_type_code", type);
	}

	public void setPeriodicityModifier(int modifier)
	{
		setInt("periodicity_modifier", modifier);
	}

	public boolean isScheduleChosed()
	{
		return getFlag(FLAG_SCHEDULE_CHOSEN);
	}

	public void setScheduleChosed(boolean flag)
	{
		setFlag(FLAG_SCHEDULE_CHOSEN, flag);
	}

	/**
	 * 1 normal, 2 high.
	 */
	public int getPriority()
	{
		return getInt("priority_code");
	}

	public void setPriority(int priority)
	{
		setInt("priority_code", priority);
	}

	public boolean isPolling()
	{
		return getFlag(FLAG_POLLING);
	}

	public void setPolling(boolean flag)
	{
		setFlag(FLAG_POLLING, flag);
	}

	/**
	 * The polling interval, in minutes.
	 */
	public int getPollingInterval()
	{
		return getInt("polling_interval");
	}

	public void setPollingInterval(int interval)
	{
		setInt("polling_interval", interval);
	}

	/**
	 * The external expiration date is an absolute date when the reference is empty, otherwise an
	 * offset from the referenced moment ("create", "rollout", "delivery").
	 */
	public Date getExternalExpirationDate()
	{
		return getDate("external_expiration_date");
	}

	public void setExternalExpirationDate(Date date)
	{
		setDate("external_expiration_date", date);
	}

	public String getExternalExpirationReference()
	{
		return getString("external_expiration_ref");
	}

	public void setExternalExpirationReference(String reference)
	{
		setString("external_expiration_ref", reference);
	}

	//---------------------------------------------------------------- staging

	/**
	 * A request to stage the interaction at once, outside its schedule.
	 */
	public boolean isStageNow()
	{
		// Kept in its own stage_now_ind column, not in FLAGS.
		return getIndicator("stage_now_ind");
	}

	public void setStageNow(boolean flag)
	{
		setIndicator("stage_now_ind", flag);
	}

	/**
	 * Whether the interaction was ever staged.
	 */
	public boolean isStaged()
	{
		return getFlag(FLAG_STAGED);
	}

	public void setStaged(boolean flag)
	{
		setFlag(FLAG_STAGED, flag);
	}

	public boolean isPaused()
	{
		return getFlag(FLAG_PAUSED);
	}

	public void setPaused(boolean flag)
	{
		setFlag(FLAG_PAUSED, flag);
	}

	public InstanceQueueRow createInstanceQueueRow()
	{
		return InstanceQueueTable.getInstance().createRow(this);
	}

	public InstanceQueueRow createInstanceQueueRow(SegmentRow segment)
	{
		return InstanceQueueTable.getInstance().createRow(this, segment);
	}

	/**
	 * Queues staging events for the campaign's event, carrying the given parameter values
	 * (EventDetailRow to value) and XML.
	 */
	public void createStagingEvents(TransactionManager tm, Hashtable params, String xml)
	{
		// Needs a campaign: the event to queue for comes from it.
		EventQueueTable.getInstance().createStagingEvents(tm, getCampaign().getEvent(), this, params, xml);
	}

	/**
	 * The customers a staging run goes to: those of the enabled users in the campaign's seed
	 * list groups, each once.
	 */
	public VArray getStagingCustomers()
	{
		VArray customers = new VArray();
		// Groups come from the campaign's group details; a detail whose group row is missing is
		// skipped below.
		VArray groups = CampaignGroupDetailTable.getInstance().getRows(getCampaign());
		for (int i = 0; i < groups.size(); i++)
		{
			GroupRow group = (GroupRow) GroupTable.getInstance().getRow(((CampaignGroupDetailRow) groups.elementAt(i)).getGroupId());
			if (group == null)
			{
				continue;
			}
			VArray users = GroupUsersTable.getInstance().getGroupUsers(group);
			for (int j = 0; j < users.size(); j++)
			{
				UserRow user = (UserRow) users.elementAt(j);
				// Disabled users and users without a customer add nothing.
				CustomerRow customer = (user.isDisabled() ? null : user.getCustomer());
				// The linear containsRow keeps first-seen order but makes the loop quadratic:
				// 1,000 customers cost up to about 500,000 ID comparisons.
				if (customer != null && !containsRow(customers, customer))
				{
					customers.addElement(customer);
				}
			}
		}
		return customers;
	}

	private static boolean containsRow(VArray rows, MasterDataRow row)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			// Matched by ID, so two row objects for the same customer count once.
			if (((MasterDataRow) rows.elementAt(i)).getID() == row.getID())
			{
				return true;
			}
		}
		return false;
	}

	//---------------------------------------------------------------- validation state

	public boolean isUrlsValidted()
	{
		return getFlag(FLAG_URLS_VALIDATED);
	}

	public void setUrlsValidted(boolean flag)
	{
		setFlag(FLAG_URLS_VALIDATED, flag);
	}

	public boolean isLinksValidated()
	{
		return getFlag(FLAG_LINKS_VALIDATED);
	}

	public void setLinksValidated(boolean flag)
	{
		setFlag(FLAG_LINKS_VALIDATED, flag);
	}

	public boolean isMergTagsValidated()
	{
		return getFlag(FLAG_MERGE_TAGS_VALIDATED);
	}

	public void setMergTagsValidated(boolean flag)
	{
		setFlag(FLAG_MERGE_TAGS_VALIDATED, flag);
	}

	//---------------------------------------------------------------- delivery

	/**
	 * 0 mail, 1 SMS, 2 mail and SMS, 3 manual (exported).
	 */
	public int getMsgSendingMode()
	{
		return getInt("msg_sending_mode");
	}

	public void setMsgSendingMode(int mode)
	{
		setInt("msg_sending_mode", mode);
	}

	public long getMailFarmID()
	{
		return getLong("mailfarm_id");
	}

	public void setMailFarmID(long id)
	{
		setLong("mailfarm_id", id);
	}

	public MailFarmRow getMailFarm()
	{
		return (MailFarmRow) MailFarmTable.getInstance().getRow(getMailFarmID());
	}

	/**
	 * 0 for the default deployment.
	 */
	public long getActiveDeployment()
	{
		return getLong("active_deployment");
	}

	public void setActiveDeployment(long deploymentID)
	{
		setLong("active_deployment", deploymentID);
	}

	/**
	 * 0 when the interaction is sent by the deployment's own senders.
	 */
	public long getSendHandlerId()
	{
		return getLong("send_handler_id");
	}

	public void setSendHandlerId(long id)
	{
		setLong("send_handler_id", id);
	}

	public String getSendHandlerProps()
	{
		return getString("send_handler_props");
	}

	public void setSendHandlerProps(String props)
	{
		setString("send_handler_props", props, false);
	}

	public long getSmppServerId()
	{
		return getLong("smppserver_id");
	}

	public void setSmppServerId(long id)
	{
		setLong("smppserver_id", id);
	}

	/**
	 * The SMPP server to send through: the chosen one, or for the default server (1) the active
	 * server of the campaign's company that is marked as default; 0 when there is none.
	 */
	public long getSmppServer()
	{
		long serverID = getSmppServerId();
		// Any ID other than 1, including 0, is returned unchanged without a query.
		if (serverID != DEFAULT_SMPP_SERVER)
		{
			return serverID;
		}
		// Only active servers (status 1) of the campaign's company; the first one marked default,
		// in result order, wins.
		DataSelect ds = new DataSelect("COMPANY_ID = ? and STATUS_CODE = 1");
		ds.addParam(getCampaign().getCompanyID());
		VArray servers = SmppServerTable.getInstance().getRows(ds);
		for (int i = 0; i < servers.size(); i++)
		{
			SmppServerRow server = (SmppServerRow) servers.elementAt(i);
			if (server.isDefaultSmppServer())
			{
				return server.getID();
			}
		}
		// The company has no active server marked default.
		return 0;
	}

	public long getSmppSenderId()
	{
		return getLong("smpp_sender_id");
	}

	public void setSmppSenderId(long id)
	{
		setLong("smpp_sender_id", id);
	}

	public int getSmppMsgMode()
	{
		return getInt("smpp_msg_mode");
	}

	public void setSmppMsgMode(int mode)
	{
		setInt("smpp_msg_mode", mode);
	}

	/**
	 * Whether SMS delivery receipts are requested.
	 */
	public boolean isSmppDlvrRcpt()
	{
		return getFlag(FLAG_SMPP_DLVR_RCPT);
	}

	public void setSmppDlvrRcpt(boolean flag)
	{
		setFlag(FLAG_SMPP_DLVR_RCPT, flag);
	}

	//---------------------------------------------------------------- bounces

	/**
	 * The event-triggered campaign that bounced mails of this interaction start; 0 for none.
	 */
	public long getBounceEtCampaignID()
	{
		return getLong("bounce_etc_id");
	}

	public void setBounceEtCampaignID(long id)
	{
		setLong("bounce_etc_id", id);
	}

	public CampaignRow getBounceEtCampaign()
	{
		return (CampaignRow) CampaignTable.getInstance().getRow(getBounceEtCampaignID());
	}

	public void setBounceEtCampaign(CampaignRow campaign)
	{
		setBounceEtCampaignID(campaign.getID());
	}

	/**
	 * Whether bounces reported by the delivery system start the bounce campaign.
	 */
	public boolean isDMSBounceHandling()
	{
		return getFlag(FLAG_DMS_BOUNCE_HANDLING);
	}

	public void setDMSBounceHandling(boolean flag)
	{
		setFlag(FLAG_DMS_BOUNCE_HANDLING, flag);
	}
}
