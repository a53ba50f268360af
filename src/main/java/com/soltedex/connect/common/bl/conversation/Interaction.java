/*
 * Wraps one stored interaction row under its parent campaign: most accessors forward to the row,
 * and the setters check dates, trial sizes and type changes before writing. The lifecycle runs as
 * follows. approve() records content (level 3) and launch (level 4) approval rows after
 * canApprove() validates them. getDefinitionStatus() and canRollOut() judge whether the definition
 * is complete. canLaunch() and launch() move the interaction to READY_FOR_LAUNCH and expire other
 * mains that overlap it. stage() commits staging in its own transaction. getStatus() writes
 * EXPIRED lazily. The class also builds the segment choice list in the shared couple_list field,
 * checks SMS and send-handler setup, and creates or removes a linked bounce event campaign.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.bl.admin.MailFarm;
import com.soltedex.connect.common.bl.admin.SmppSenderObj;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.NoActiveDeployException;
import com.soltedex.connect.common.bl.deploy.NoDeployException;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.bl.tq.FollowupFilter;
import com.soltedex.connect.common.bl.tq.InteractionAudienceCount;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentList;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.bl.tq.TargetingQuery;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.content.InviteFriendMacro;
import com.soltedex.connect.common.content.Macro;
import com.soltedex.connect.common.content.MacroField;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.content.UnsubscribeMeMacro;
import com.soltedex.connect.common.db.AudienceRow;
import com.soltedex.connect.common.db.AudienceTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ClusterToSendHandlerRow;
import com.soltedex.connect.common.db.ClusterToSendHandlerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionApprovalRow;
import com.soltedex.connect.common.db.InteractionApprovalTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.Periodicity;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.composer.AudienceCalculation;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Business logic wrapper for an interaction object.
 * 
 */
public class Interaction extends MasterBusinessObject
{

    /**
     * Resolved once per object and passed to the I18n lookups in this class. It is declared before
     * the string fields that read it because Java runs field initializers in textual order; placed
     * after them, those lookups would see a null locale.
     */
    private Locale              locale                               = Localizer.getBrowserLocale();

    // Message type definition
    public static final int     TRIAL_MESSAGE                        = 1;
    /**
     * Message type codes stored in the row's type column. The numbers are not in declaration order
     * (automated main is 4, follow-up is 3), and they share values with the status codes below, so
     * compare a type only with these constants.
     */
    public static final int     MAIN_MESSAGE                         = 2;
    public static final int     AUTOMATED_MAIN_MESSAGE               = 4;
    public static final int     FOLLOWUP_MESSAGE                     = 3;
    /**
     * Display labels for the message types, looked up in this object's locale while it is
     * constructed; they are instance fields, so each Interaction carries its own copies.
     */
    public final String         TRIAL_MESSAGE_STR                    = I18n.get("message.type.trial",
                                                                             locale);
    public final String         MAIN_MESSAGE_STR                     = I18n.get("message.type.main",
                                                                             locale);
    public final String         AUTOMATED_MAIN_MESSAGE_STR           = I18n.get("message.type.automated",
                                                                             locale);
    public final String         FOLLOWUP_MESSAGE_STR                 = I18n.get("message.type.followup",
                                                                             locale);

    // State machine definition
    public static final int     CREATING                             = 4;                  // Created
                                                                                                                // Various
                                                                                                                // parts
                                                                                                                // defined
                                                                                                                // for
                                                                                                                // creation
    public static final int     READY_FOR_LAUNCH                     = 1;          // Scheduled
                                                                                                                // to
                                                                                                                // launch.
    public static final int     LAUNCHED                             = 3;                  // The
                                                                                                                // Interaction
                                                                                                                // object
                                                                                                                // is
                                                                                                                // assigned
                                                                                                                // to
                                                                                                                // a
                                                                                                                // delivery
                                                                                                                // vehicle.
    public static final int     EXPIRED                              = 5;                   // This
                                                                                                                // Interaction
                                                                                                                // object
                                                                                                                // has
                                                                                                                // expired
                                                                                                                // but
                                                                                                                // remains
                                                                                                                // viewable.
    public static final int     DISABLED                             = 6;
    /**
     * Status codes kept in the row. launch() sets READY_FOR_LAUNCH; LAUNCHED and READY_FOR_LAUNCH
     * make isReadOnly() true; getStatus() writes EXPIRED lazily; isExportable() needs EXPORTABLE;
     * unLaunch() returns to CREATING.
     */
    public static final int     EXPORTABLE                           = 7;                // The
                                                                                                                // Interaction's
                                                                                                                // instances
                                                                                                                // are
                                                                                                                // exported
    public static final int     TERMINATED                           = 9;

    // Approval levels
    public static final String  CONTENT                              = "aContent";
    /**
     * Approval level tags for approve(). It matches them with contains() and tests LAUNCH first,
     * so a level string holding both tags counts as a launch approval (code 4), and one holding
     * neither gives code 0.
     */
    public static final String  LAUNCH                               = "aLaunch";
    // External expiration references
    public static final String  CREATE_EXT_EXPIRATION_REF            = "create";
    /**
     * Reference tags stored with the external expiration date. When a reference is given,
     * setExternalExpirationDate stores the date without its past and campaign checks.
     */
    public static final String  ROLLOUT_EXT_EXPIRATION_REF           = "rollout";
    public static final String  DELIVERY_EXT_EXPIRATION_REF          = "delivery";

    // Error codes
    public static final int     NO_CONVERSATION_ROLLOUT_VALUE        = 1;
    /**
     * Codes returned by getDefinitionStatus(). The first check that fails picks the code,
     * following the method's check order rather than numeric order, so a later problem is reported
     * only once the earlier checks pass.
     */
    public static final int     ETC_NOEVENT_ROLLOUT_VALUE            = 2;
    public static final int     NO_MESSAGE_ROLLOUT_VALUE             = 3;
    public static final int     EMPTY_SUBJECT_ROLLOUT_VALUE          = 4;
    public static final int     NO_SENDNAME_ROLLOUT_VALUE            = 5;
    public static final int     NO_BODIES_ROLLOUT_VALUE              = 6;
    public static final int     EMPTY_MESSAGEBODY_ROLLOUT_VALUE      = 7;
    public static final int     URL_INVALID_ROLLOUT_VALUE            = 8;
    public static final int     LINK_INVALID_ROLLOUT_VALUE           = 9;
    public static final int     MERGETAGS_INVALID_ROLLOUT_VALUE      = 10;
    public static final int     BADIMAGE_ROLLOUT_VALUE               = 11;
    public static final int     ETC_XSL_NOXML_ROLLOUT_VALUE          = 12;
    public static final int     XSL_NOPARAM_ROLLOUT_VALUE            = 13;
    public static final int     FOLLOWUP_NOPARENT_ROLLOUT_VALUE      = 14;
    public static final int     NO_MESSAGE_WINNER                    = 15;
    public static final int     INVITE_FRIEND_LINK_NOT_ALLOWED       = 16;
    public static final int     UNSUBSCRIBE_ME_LINK_NOT_ALLOWED      = 17;
    /**
     * canRollOut() accepts this code as well as TRUE_ROLLOUT_VALUE, so a missing SMPP server does
     * not block rollout on its own. validateLaunchSMS() still rejects a missing server at launch
     * when no send handler is chosen.
     */
    public static final int     NO_SMPP_SERVER_SPECIFIED             = 18;
    public static final int     NO_DEFAULT_ACTIVE_DEPLOYMENT         = 19;
    public static final int     ET_BOUNCE_NOT_LAUNCHED               = 20;

    /**
     * Success value of getDefinitionStatus(); it lies outside the 1-20 range of failure codes, so
     * it cannot be mistaken for one.
     */
    public static final int     TRUE_ROLLOUT_VALUE                   = 25;

    public static final int     SCHEDULED                            = 1;
    public static final int     THRESHOLD                            = 2;

    /**
     * Winner types for automated main messages. canApprove rejects any other value at content
     * approval. isValidAutomatedInteraction() needs trial rows for SINGLE_WINNER, or both subject
     * and content candidates for MIXED_WINNER.
     */
    public static final int     SINGLE_WINNER                        = 1;
    public static final int     MIXED_WINNER                         = 2;

    public static final int     SUBJECT_WINNER_CANDIDATE             = 1;
    public static final int     CONTENT_WINNER_CANDIDATE             = 2;
    public static final int     COMMON_CANDIDATE                     = 3;

    /**
     * When the selected deployment equals this value, getDefinitionStatus requires a default
     * active deployment to exist and otherwise returns NO_DEFAULT_ACTIVE_DEPLOYMENT.
     */
    public static final long    DEFAULT_ACTIVE_DEPLOY_ID             = 0L;

    /**
     * Approval level code (3 for content, 4 for launch) chosen by approve() and read by
     * canApprove(). canApprove takes the level from this field, not from a parameter, so the field
     * must be set before it runs.
     */
    private int                 approvalCode                         = 0;

    /**
     * The campaign passed to the constructor. The rollout, bounce and segment checks read it
     * without casting getParentObject().
     */
    private Campaign            _mCampaign                           = null;

    /**
     * Reason shown when deletion is refused. It starts as the generic text; canDelete() replaces
     * it with the follow-up text, and that text stays for later calls on this object.
     */
    private String              _mNoDeleteMsg                        = I18n.get("message.error.object.cannot.delete",
                                                                             locale);

    /**
     * Segment choice list filled by getAllAvailableSegment(). isChkAgainstAllSegExclude() reads it
     * and may replace it with a leftover-only list, so the list means something only after
     * getAllAvailableSegment has filled it in the same call.
     */
    private VArray              couple_list                          = null;

    /**
     * Priority as last persisted through this object. update(TransactionManager) compares the
     * row's priority with it to decide whether queued instances must be reprioritised.
     */
    private int                 oriPriority                          = 0;

    /**
     * Cached bounce handler list, built and registered as a dependent by getBounceHandlers(); it
     * stays null until first requested.
     */
    InteractionBounceHandlerList interactionBounceHandlerList;

    /**
     * Creates a new row under the campaign. Event-based campaigns get a preset periodicity and
     * keep the row's default priority; other campaigns copy the campaign's priority. oriPriority
     * is captured after that choice, so only later priority edits count as changes.
     */
    public Interaction(Campaign campaign) throws BusinessObjectNotCreatedException
    {
        super(InteractionTable.getInstance(), campaign);
        _mCampaign = campaign;
        if (campaign.isEventBased())
        {
            // defaulted to once a week periodicity type for etc
            Periodicity peri = new Periodicity(200);
            peri.setDays(7); // exactly once a week. will be used only for etc.
            getInteractionRow().setPeriodicity(peri);
        } else
        {
            getInteractionRow().setPriority(campaign.getPriority());
        }
        oriPriority = getInteractionRow().getPriority();
        // Ties the new row to its campaign by ID, so the row is saved under that campaign.
        getInteractionRow().setCampaignID(campaign.getID());

    }

    /**
     * Wraps an existing row. oriPriority starts from the stored priority, so update() propagates
     * only changes made after loading.
     */
    public Interaction(InteractionRow dataRow, Campaign campaign)
    {
        super(dataRow, campaign);
        _mCampaign = campaign;
        oriPriority = ((InteractionRow) getDataRow()).getPriority();
    }

    public InteractionRow getInteractionRow()
    {
        return (InteractionRow) getDataRow();
    }

    public Campaign getCampaign()
    {
        return (Campaign) getParentObject();
    }

    // Methods to manage business object interaction

    /**
     * Gets the Segment assigned to this message, or null if there is none.
     */
    public Segment getSegment()
    {
        // A segment needs both the row's segment and the campaign's segment model; when either is
        // missing the result is null, so callers must test for null.
        Segment segment = null;
        Campaign camp = (Campaign) getParentObject();
        SegmentRow segmentRow = getInteractionRow().getSegment();
        SegmentModel segmentModel = camp.getSegmentModel();

        if (segmentRow != null && segmentModel != null)
        {
            segment = new Segment(segmentRow, segmentModel);
            return segment;
        } else
        {
            return segment;
        }
    }

    /**
     * Setting should only be allowed if the interaction has never been saved.
     */
    public boolean canChangeType()
    {
        // Type 0 means no type has been chosen yet. Such a row, or any object not yet saved, may
        // still change type; once a row is saved with a type, setType() refuses to change it.
        int type = getInteractionRow().getType();
        if (type == 0 || isNewObject())
        {
            return true;
        }
        return false;
    }

    public String getTypeName()
    {
        return getInteractionRow().getTypeName();
    }

    public int getType()
    {
        return getInteractionRow().getType();
    }

    public void setType(int type) throws BusinessObjectException
    {
        // Setting the current type again does nothing and never throws, even on a saved object.
        if (getType() != type)
        {
            if (canChangeType())
            {
                getInteractionRow().setType(type);
            } else
            {
                throw new BusinessObjectException(I18n.get("message.error.type.cannot.change",
                        locale));
            }
        }
    }

    public void setFollowupExclusive(boolean one_msg)
    {
        InteractionRow interaction_row = getInteractionRow();
        interaction_row.setFollowupExclusive(one_msg);
    }

    public boolean isFollowupExclusive()
    {
        return getInteractionRow().isFollowupExclusive();
    }

    public void setTrialGroup(int type, double value) throws BusinessObjectException
    {
        // -1 marks an unknown campaign audience. The size limit is enforced only when the audience
        // row for this conversation and campaign, looked up with both remaining keys 0, exists and
        // has status CALCULATED.
        long campaignCount = -1;
        Campaign camp = (Campaign) getParentObject();
        long campID = camp.getID();
        Conversation conv = camp.getConversation();

        if (conv == null)
        {
            throw new BusinessObjectException(I18n.get("message.error.conversation.not.chosen",
                    locale));
        }

        long conversationID = conv.getID();

        AudienceRow audience = AudienceTable.getInstance().getRow(conversationID, campID, 0, 0);
        if (audience != null && audience.getStatus() == AudienceRow.CALCULATED)
        {
            campaignCount = audience.getCount();
        }
        String err = null;
        InteractionRow interaction = getInteractionRow();

        // Read-only rows skip all validation below but still receive the new type and value at the
        // end of the method.
        if (!(interaction.isReadOnly()))
        {
            switch (type)
            {
            // A fixed number must be non-negative and, once the campaign audience is known,
            // strictly smaller than it. Example: with 1000 calculated customers, 999 is accepted
            // and 1000 is rejected; with no calculated count, 5000 is accepted.
            case InteractionAudienceCount.TRIAL_GROUP_NUMBER: // fixed number

                try
                {
                    if (value < 0)
                        err = I18n.get("message.error.percentage.between", locale);
                    if ((campaignCount != -1) && (value >= campaignCount))
                    {
                        err = I18n.get("message.error.number.smaller", locale);
                    }
                } catch (NumberFormatException ex)
                {
                    err = I18n.get("message.error.number.trial.numeric", locale);
                }
                break;

            // A percentage may be anything from 0 to 100 inclusive; 100.5 and -1 are rejected.
            case InteractionAudienceCount.TRIAL_GROUP_PERCENTAGE: // percentage
                if ((value > 100) || (value < 0))
                {
                    err = I18n.get("message.error.percentage.between", locale);
                }

                break;

            // Any other trial group type is stored without validation.
            default:
            }

        }

        if (err != null)
        {
            throw new BusinessObjectException(err);
        }
        InteractionRow interaction_row = getInteractionRow();
        interaction_row.setTrialGroup(type, value);
    }

    public double getTrialGroupValue()
    {
        return getInteractionRow().getTrialGroupValue();
    }

    public int getTrialGroupType()
    {
        return getInteractionRow().getTrialGroupType();
    }

    public boolean isFollowupRelatedFieldEnabled()
    {
        if (getType() == FOLLOWUP_MESSAGE)
        {
            return true;
        } else
        {
            return false;
        }

    }

    public boolean isTrialRelatedFieldEnabled()
    {
        if (getType() == TRIAL_MESSAGE)
        {
            return true;
        } else
        {
            return false;
        }

    }

    public long getMessageID()
    {
        return getInteractionRow().getMessageID();
    }

    public Message getMessage()
    {
        // Returns null when no message row is linked; otherwise each call builds a new Message
        // wrapper around the row.
        MessageRow row = getInteractionRow().getMessage();
        if (row == null)
        {
            return null;
        }
        return new Message(row, (Campaign) getParentObject());
    }

    public void setMessage(Message msg)
    {
        // A null message is ignored, so this method cannot detach a message from the interaction.
        if (msg == null)
        {
            return;
        }
        MessageRow msg_row = msg.getMessageRow();
        getInteractionRow().setMessage(msg_row);
    }

    public String getExternalExpirationReference()
    {
        return getInteractionRow().getExternalExpirationReference();
    }

    public void setExternalExpirationReference(String ref)
    {
        getInteractionRow().setExternalExpirationReference(ref);
    }

    public Date getExternalExpirationDate()
    {
        return getInteractionRow().getExternalExpirationDate();
    }

    public void setExternalExpirationDate(Date date, String ref) throws BadValueException
    {
        // Checks run only for a non-null date given without a reference. With a reference the date
        // is stored as given, and a null date clears the stored date.
        if ((date != null) && (ref == null))
        {
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(new Date());

            Calendar expiration = Calendar.getInstance();
            expiration.setTime(date);
            // Allows 15 minutes of grace: the date plus 15 minutes must not be before now. At
            // 10:00 a date of 09:50 passes (10:05 is not before 10:00), while 09:40 fails (09:55
            // is).
            expiration.add(Calendar.MINUTE, 15);

            if (expiration.before(rightNow))
            {
                throw new BadValueException(I18n.get("message.error.expirationdate.after.presentdate",
                        locale));
            }

            if (getCampaign().getExpirationDate() != null)
            {
                Date exp_date = getCampaign().getExpirationDate();

                // The date must be strictly earlier than the campaign's expiration; a date equal
                // to it is rejected.
                if (exp_date != null && !date.before(exp_date))
                {
                    throw new BadValueException(
                            I18n.get("message.error.expirationdate.before.campaign.expirationdate",
                                    locale));
                }

            }

        }
        // The date and the reference are written together, so a call with a null reference also
        // clears any stored reference.
        getInteractionRow().setExternalExpirationDate(date);
        getInteractionRow().setExternalExpirationReference(ref);
    }

    public Date getExpirationDate()
    {
        return getInteractionRow().getExpirationDate();
    }

    /**
     * Sets the expiration date. It must not lie in the past and must be before the campaign's
     * expiration date.
     * 
     * @param date a Date indicating when the interaction expires.
     */
    public void setExpirationDate(Date date) throws BadValueException
    {
        // A null date skips every check and clears the expiration.
        if (date != null)
        {
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(new Date());

            Calendar expiration = Calendar.getInstance();
            expiration.setTime(date);
            // Uses the same 15-minute grace as the external expiration setter.
            expiration.add(Calendar.MINUTE, 15);

            if (expiration.before(rightNow))
            {
                throw new BadValueException(I18n.get("message.error.expirationdate.after.presentdate",
                        locale));
            }
            if (getCampaign().getExpirationDate() != null)
            {
                Date exp_date = getCampaign().getExpirationDate();

                // Like the external date, the expiration must fall strictly before the campaign's
                // own expiration date.
                if (exp_date != null && !date.before(exp_date))
                {
                    throw new BadValueException(
                            I18n.get("message.error.expirationdate.before.campaign.expirationdate",
                                    locale));
                }
            }

        }

        InteractionRow interRow = getInteractionRow();
        // Because of the grace period, a date up to 15 minutes in the past passes the checks. If
        // the row then reports itself expired, the status switches to EXPIRED at once.
        interRow.setExpirationDate(date);

        // mark the interaction expired if the new date has already passed
        if (interRow.isExpired())
        {
            interRow.setStatus(EXPIRED);
        }
    }

    public Date getEffectiveDate()
    {
        return getInteractionRow().getEffectiveDate();
    }

    public void setEffectiveDate(Date date) throws BusinessObjectException
    {
        // A null date clears the effective date without any checks.
        if (date == null)
        {
            getInteractionRow().setEffectiveDate(null);
            return;

        }
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(new Date());

        Calendar effective = Calendar.getInstance();
        effective.setTime(date);
        // Uses the same 15-minute grace as the expiration setters: the effective date may lie at
        // most 15 minutes in the past.
        effective.add(Calendar.MINUTE, 15);
        if ((effective == null) || effective.before(rightNow))
        {
            throw new BusinessObjectException(I18n.get("message.error.effectivedate.before.presentdate",
                    locale));
        }

        else
        {
            getInteractionRow().setEffectiveDate(date);
        }
    }

    public Periodicity getPeriodicity()
    {
        return getInteractionRow().getPeriodicity();
    }

    public void setPeriodicity(Periodicity periodicity)
    {

        getInteractionRow().setPeriodicity(periodicity);
    }

    public void setScheduleChosed(boolean flag)
    {
        getInteractionRow().setScheduleChosed(flag);
    }

    public boolean isScheduleChosed()
    {
        return getInteractionRow().isScheduleChosed();
    }

    public boolean canDelete()
    {
        // Deletion needs status CREATING, no staging yet and no follow-up that points at this
        // message. A staged interaction is refused without changing the reason text, so
        // getNoDeleteMsg() keeps whatever text it held before.
        if (getStatus() == CREATING)
        {
            if (isStaged())
            {
                return false;
            }
            if (hasFollowUp())
            {
                _mNoDeleteMsg = I18n.get("message.error.object.cannot.delete.followup.exists",
                        locale);
                return false;
            } else
            {
                return true;
            }
        } else
        {
            return false;
        }
    }

    public String getNoDeleteMsg()
    {
        return _mNoDeleteMsg;
    }

    private boolean hasFollowUp()
    {
        // Without a message nothing can follow up on it. Otherwise the campaign's interactions are
        // scanned for a follow-up whose parent message ID equals this message's ID, and the first
        // match ends the scan.
        Message msg = getMessage();
        if (msg == null)
        {
            return false;
        }

        InteractionList inter_list = _mCampaign.getInteractions();

        for (int i = 0; i < inter_list.size(); i++)
        {
            Interaction inter = (Interaction) inter_list.elementAt(i);
            if (inter.getType() == FOLLOWUP_MESSAGE
                    && inter.getParentMessageID() == msg.getID())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the name of the content approver associated with the interaction, according to
     * approval level. If no content approver is defined for that approval code, returns null.
     * 
     * @param i_approvalCode
     * @param inter
     */
    public String getContentApproverName(Interaction inter, int i_approvalCode)
    {
        String name = null;

        // Looks up the approval row of the given interaction, not necessarily this one, at the
        // given level. An approver without a name yields an empty string, so a null result means
        // only that no approval row exists.
        InteractionApprovalRow interApproval = InteractionApprovalTable.getInstance().getRow(
                inter.getInteractionRow(), i_approvalCode);

        if (interApproval != null)
        {
            UserRow usrRow = interApproval.getApprover();
            name = usrRow.getName();
            if (name == null)
            {
                name = "";
            }
        }

        return name;
    }

    public User getContentApprover(Interaction inter, int i_approvalCode)
    {
        InteractionApprovalRow interApproval = InteractionApprovalTable.getInstance().getRow(
                inter.getInteractionRow(), i_approvalCode);
        // Null when no approval exists at that level.
        User user = null;

        if (interApproval != null)
        {
            user = new User(interApproval.getApprover(), true);
        }

        return user;
    }

    public boolean isContentApproved()
    {

        // direct mail needs no content approval
        if (getMsgSendingMode() == 3)
        {
            return true;
        }
        String contentApproverName = null;
        // Content approval means only that a level-3 approval row exists; who approved does not
        // matter.
        contentApproverName = this.getContentApproverName(this, 3);
        if (contentApproverName != null)
        {
            return true;

        }

        return false;
    }

    public boolean isLaunchApproved()
    {

        String launchApproverName = null;
        // Uses the same presence test at level 4. Unlike content approval, direct mail is not
        // exempt here.
        launchApproverName = this.getContentApproverName(this, 4);
        if (launchApproverName != null)
        {
            return true;
        }

        return false;
    }

    public boolean isSegmentDefined()
    {
        Campaign camp = (Campaign) getParentObject();
        SegmentModel segModel = camp.getSegmentModel();
        // A missing segment counts as an error only when the campaign has a segment model whose ID
        // is not 1 or 2 and the message is not a follow-up. Example: with model 5, a main message
        // whose segment ID is 0 gives false, a follow-up in the same campaign gives true, and a
        // campaign with no model gives true.
        if (segModel != null && segModel.getID() != 1L
                && segModel.getID() != 2L && getType() != FOLLOWUP_MESSAGE
                && getSegmentID() == 0)
        {

            return false;
        }

        return true;
    }

    /**
     * Approves or withdraws the approval of the message. A type of 0 records the approval for
     * the given user (updating an existing approval at that level), a type of 1 removes it.
     * 
     * @param level Level of the approval: "aContent" or "aLaunch"
     * 
     */
    public void approve(int type, UserRow user, String level) throws BusinessObjectException
    {
        int anApprovalCode = 0;
        // Withdrawing an approval (type 1) from an interaction that is READY_FOR_LAUNCH throws
        // here, before anything is touched; granting is allowed in any status.
        isRolledOut(type);

        // 4 = launch approval, 3 = content approval
        if (level.contains(LAUNCH))
        {
            anApprovalCode = 4;
        } else if (level.contains(CONTENT))
        {
            anApprovalCode = 3;
        }

        // Must run before canApprove(), which reads the level from the approvalCode field.
        setApprovalCode(anApprovalCode);

        // Throws on failure, so no approval row is created, reassigned or deleted unless the
        // content or launch checks pass for this action.
        canApprove((InteractionRow) getDataRow(), type);

        switch (type)
        {

        case 0:
            // Keeps at most one approval row per level: an existing row is reassigned to the new
            // user instead of getting a second row added.
            InteractionApprovalRow interApproval = InteractionApprovalTable.getInstance().getRow(
                    (InteractionRow) getDataRow(), approvalCode);
            //  are we creating a new approval for the item?
            if (interApproval == null)
            {
                interApproval = InteractionApprovalTable.getInstance().createRow(
                        (InteractionRow) getDataRow(), user, approvalCode);
            } else
            {
                //  approval already exists. Update it with the new user.
                interApproval.setApprover(user);
            }
            // Registers the approval row as a dependent business object of this interaction, so it
            // moves with the interaction's object graph.
            addToDependentList(new BusinessObject(interApproval, this));
            break;

        case 1:
            //  remove the approval if there is one.
            InteractionApprovalTable.getInstance().deleteRows((InteractionRow) getDataRow(),
                    approvalCode);
            // Withdrawal deletes the rows at this level directly through the table, not through
            // the dependent list.
            break;
        }
    }

    public void isRolledOut(int type) throws BusinessObjectException
    {
        // Works as a guard. It returns normally unless type is 1 (withdrawal) and the status is
        // READY_FOR_LAUNCH, and in that case it throws.
        if (type == 1)
        {
            if (getStatus() == READY_FOR_LAUNCH)
            {
                throw new BusinessObjectException(I18n.get("message.error.changes.not.saved.rolledout",
                        locale));
            }
        }
    }

    public boolean isRolledOut()
    {
        // Rolled out means READY_FOR_LAUNCH only; a LAUNCHED interaction reports false here, and
        // isLaunched() covers that case.
        if (getStatus() == READY_FOR_LAUNCH)
        {
            return true;
        } else
        {
            return false;
        }

    }

    public boolean isLaunched()
    {
        if (getStatus() == LAUNCHED)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public boolean isReadyForlaunch()
    {
        // Same test as isRolledOut().
        if (getStatus() == READY_FOR_LAUNCH)
        {
            return true;
        } else
        {
            return false;
        }

    }

    public boolean isFollowUp()
    {
        if (getType() == FOLLOWUP_MESSAGE)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private void canApprove(InteractionRow interaction, int approvalAction)
            throws BusinessObjectException
    {
        // A second wrapper around the given row supplies the Message object that the
        // dynamic-content and body-loop checks use. For the subject and body-count checks, the
        // row's own message accessors are used.
        Interaction inter = new Interaction(interaction, getCampaign());
        Message msg = inter.getMessage();

        switch (approvalCode)
        {
        case 3: // content approval
            if (interaction.getType() == AUTOMATED_MAIN_MESSAGE)
            {
                // Automated main messages skip the subject, body and validation checks; their
                // winner setup is validated instead.
                int winnerType = interaction.getWinnerType();
                if ((winnerType != SINGLE_WINNER)
                        && (winnerType != MIXED_WINNER))
                {
                    throw new BusinessObjectException(I18n.get("message.error.automated.winnertype.not.valid",
                            locale));
                }

                // MIXED_WINNER needs content candidates and subject candidates, each found on this
                // interaction or in segment 1 or segment 2; if either kind is missing everywhere,
                // it throws. Example: subject candidates only in segment 2 and content candidates
                // only on this row pass.
                if (winnerType == MIXED_WINNER
                        && ((!InteractionTable.getInstance().hasContentWinnerCandidates(
                                getInteractionRow())
                                && !InteractionTable.getInstance().hasContentWinnerCandidates(
                                        getInteractionRow(), 1L) && !InteractionTable.getInstance()
                                    .hasContentWinnerCandidates(getInteractionRow(),
                                            2L)) || (!InteractionTable.getInstance().hasSubjectWinnerCandidates(
                                getInteractionRow())
                                && !InteractionTable.getInstance().hasSubjectWinnerCandidates(
                                        getInteractionRow(), 1L) && !InteractionTable.getInstance()
                                    .hasSubjectWinnerCandidates(getInteractionRow(),
                                            2L))))
                {
                    throw new BusinessObjectException(I18n.get("message.error.automated.candidates.not.valid",
                            locale));
                }
            } else
            {
                // Ordinary messages are checked in this order and stop at the first failure:
                // subject, at least one body, no bad images, no bad merge tags, URLs validated,
                // then links and merge tags.
                if (interaction.getMessage().getSubject() == null
                        || interaction.getMessage().getSubject() == null)
                {

                    throw new BusinessObjectException(I18n.get("message.error.message.subject.not.defined",
                            locale));
                } else if (interaction.getMessage().getBodies().size() == 0)
                {
                    throw new BusinessObjectException(I18n.get("message.error.message.content.not.valid",
                            locale));
                } else if (interaction.getMessage().getBodies().size() != 0)
                {
                    int bad = 0;

                    Message message = inter.getMessage();
                    VArray bodies = message.getBodies();

                    // Bad image counts are summed over all bodies, so a single bad image in any
                    // body blocks content approval.
                    for (int i = 0; i < bodies.size(); i++)
                    {
                        MessageBody body = (MessageBody) bodies.elementAt(i);
                        bad += body.getBadImageCount();
                    }

                    if (bad > 0)
                    {
                        throw new BusinessObjectException(I18n.get("message.error.images.not.valid",
                                locale));
                    }
                }
                // Runs after the image check, so a message with both bad images and bad merge tags
                // reports the images.
                if (interaction.getMessage().getBodies().size() != 0)
                {
                    int bad = 0;

                    Message message = inter.getMessage();
                    VArray bodies = message.getBodies();

                    for (int i = 0; i < bodies.size(); i++)
                    {
                        MessageBody body = (MessageBody) bodies.elementAt(i);
                        bad += body.getBadMergeTagCount();
                    }

                    if (bad > 0)
                    {
                        throw new BusinessObjectException(I18n.get("message.error.merge.not.valid",
                                locale));
                    }
                }

                // URL validation is required even for dynamic messages.
                if (interaction.isUrlsValidted() == false)
                {
                    throw new BusinessObjectException(I18n.get("message.error.urls.not.validated",
                            locale));
                }

                // Dynamic messages need no link validation. The merge-tag check sits in the else
                // branch: it is reached only when links are validated or the message is dynamic,
                // and even then it applies only to non-dynamic messages.
                if (interaction.isLinksValidated() == false && msg.isDynamic() == false)
                {

                    if (interaction.getMessage().isDynamic() == false)
                    {
                        throw new BusinessObjectException(I18n.get("message.error.links.not.validated",
                                locale));
                    }
                } else if (interaction.isMergTagsValidated() == false && msg.isDynamic() == false)
                {
                    throw new BusinessObjectException(I18n.get("message.error.merge.not.validated",
                            locale));
                }
            }

            break;

        case 4: // launch approval

            // Campaign-level audience row. A null row is handled only by the event-based test
            // below.
            AudienceRow audience = AudienceTable.getInstance().getRow(interaction.getCampaign());
            AudienceCalculation ac = AudienceCalculation.getInstance();

            // The audience checks apply only when the AudienceCalculation system parameter is on
            // and the action grants approval (0); withdrawing a launch approval never needs a
            // calculated audience.
            boolean performAudienceCheck = ac.getBoolean()
                    && (approvalAction == 0);

            if (performAudienceCheck)
            {
                // Event-based campaigns may have no audience row at all and still be approved.
                if (audience == null && !getCampaign().isEventBased())
                {
                    throw new BusinessObjectException(
                            I18n.get("message.error.customers.not.verified", locale));
                }
            } else if (approvalAction == 0)
            {
                // If the system parameter is disabled and launch approval is
                // allowed without
                // audience counts being updated, log a warning message for post
                // tracking.
                String dbgMsg = MessageFormat
                        .format(
                                "The audience has not been calculated for message \"{0}\" (ID={1}), but launch approval is "
                                        + "allowed because the system parameter \"{2}\" is {3}.",
                                interaction.getName(), String.valueOf(interaction.getID()), ac
                                        .getLabel(), String.valueOf(ac.getBoolean()));
                Debug.MS.println(dbgMsg);
            }

            if (interaction.getType() == AUTOMATED_MAIN_MESSAGE)
            {
                Date effectiveDate = interaction.getEffectiveDate();
                // An automated main without an effective date needs both thresholds between 1 and
                // 100. Example: subject 20 with content 0 is rejected; once any effective date is
                // set, the thresholds are not checked here.
                if (effectiveDate == null)
                {
                    int subjectThreshold = interaction.getSubjectThreshold();
                    int contentThreshold = interaction.getContentThreshold();
                    if ((subjectThreshold < 1 || subjectThreshold > 100)
                            || (contentThreshold < 1 || contentThreshold > 100))
                    {
                        throw new BusinessObjectException(
                                I18n.get("message.error.automated.no.effectivedate.or.thresholdvalues",
                                        locale));
                    }
                }
            } else
            {
                if (!performAudienceCheck)
                    break; // skip campaign & interaction audience checks if audience has not been
                           // calculated
                if (!getCampaign().isEventBased())
                {
                    // check if campaign audience has count or not
                    int audienceStatus = audience.getStatus();
                    // Only audience statuses 0 and 3 are accepted for the campaign row; any other
                    // status throws.
                    if ((audienceStatus != 0)
                            && (audienceStatus != 3))
                    {
                        throw new BusinessObjectException(
                                I18n.get("message.error.campaign.audience.not.calculated", locale));
                    }
                    // The same status rule is then applied to this interaction's own audience row.
                    audience = interaction.getAudience();
                    audienceStatus = audience.getStatus();
                    // check if the interaction audience has count or not
                    if ((audienceStatus != 0)
                            && (audienceStatus != 3))
                    {
                        throw new BusinessObjectException(I18n.get("message.error.message.audience.not.calculated",
                                locale));

                    }
                }
            }
            break;
        default:
        }
    }

    public boolean canRollOut()
    {
        // Rollout is allowed on success or on NO_SMPP_SERVER_SPECIFIED. The SMPP check runs before
        // the bounce-campaign check, so that code also means the bounce check was never reached.
        int definitionStatus = getDefinitionStatus();
        if ((definitionStatus == TRUE_ROLLOUT_VALUE)
                || (definitionStatus == NO_SMPP_SERVER_SPECIFIED))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public int getDefinitionStatus()
    {
        // Runs the rollout checks in a fixed order and returns the code of the first one that
        // fails, or TRUE_ROLLOUT_VALUE. Example: a message with no subject and no bodies returns
        // EMPTY_SUBJECT_ROLLOUT_VALUE, because the subject is checked first.
        Message msg = getMessage();

        if (_mCampaign.getConversation() == null)
        {
            return NO_CONVERSATION_ROLLOUT_VALUE;
        }

        if (_mCampaign.getType() == Campaign.EVENT_CAMPAIGN && _mCampaign.getEvent() == null)
        {
            return ETC_NOEVENT_ROLLOUT_VALUE;
        }

        // Automated mains in standard campaigns are judged only by their winner candidates; the
        // deployment, message, link and SMS checks are skipped for them.
        if (_mCampaign.getType() == Campaign.STANDARD_CAMPAIGN && getType() == AUTOMATED_MAIN_MESSAGE)
        {

            if (this.isValidAutomatedInteraction())
            {
                return TRUE_ROLLOUT_VALUE;
            } else
            {
                return NO_MESSAGE_WINNER;
            }
        }

        // Direct mail succeeds here, before the deployment, message and content checks.
        if (getMsgSendingMode() == 3)
        {
            return TRUE_ROLLOUT_VALUE;
        }

        // A deployment selection of 0 needs a default active deployment to exist; a non-zero
        // selection is not looked up here.
        if ((getSelectedActiveDeployment() == 0) && !existsDefaultActiveDeployment())
        {
            return NO_DEFAULT_ACTIVE_DEPLOYMENT;
        }
        // The message check follows the deployment check, so a missing default deployment is
        // reported before a missing message.
        if (msg == null)
        {
            return NO_MESSAGE_ROLLOUT_VALUE;
        }

        String subject = msg.getSubject();
        if (subject == null || subject.equals(""))
        {
            return EMPTY_SUBJECT_ROLLOUT_VALUE;
        }
        // a sender name is needed unless the message is SMS only
        if (getMsgSendingMode() != 1)
        {
            String sendName = msg.getSelectedSenderName();
            // Both an empty name and the placeholder text for "not set", looked up in this
            // object's locale, count as missing.
            if ((sendName.equals(I18n.get("not.set", locale))) || sendName.equals(""))
            {
                return NO_SENDNAME_ROLLOUT_VALUE;
            }
        }
        VArray bodies = msg.getBodies();

        if (bodies.size() == 0)
        {
            return NO_BODIES_ROLLOUT_VALUE;
        }
        // Any zero-size body fails the check, even when other bodies have content.
        for (int i = 0; i < bodies.size(); i++)
        {
            MessageBody body = (MessageBody) bodies.elementAt(i);
            if (body.isZeroSize())
            {
                return EMPTY_MESSAGEBODY_ROLLOUT_VALUE;
            }
        }

        if (isUrlsValidated() == false)
        {
            return URL_INVALID_ROLLOUT_VALUE;
        }
        // Dynamic messages skip the link, merge-tag and image checks; the URL check above still
        // applies to them.
        if (!(msg.isDynamic()))
        {
            if (isLinksValidated() == false)
            {
                return LINK_INVALID_ROLLOUT_VALUE;
            }
            if (getInteractionRow().isMergTagsValidated() == false)
            {
                return MERGETAGS_INVALID_ROLLOUT_VALUE;
            }
            if (getMessage() != null && getMessage().getBadImageCount() != 0)
            {
                return BADIMAGE_ROLLOUT_VALUE;
            }
        }
        // Checked for every message type. It fails only for follow-ups, or for campaign types
        // other than 1 to 3, whose message contains the invite-friend macro.
        if (!isInviteFriendAllowed())
        {
            return INVITE_FRIEND_LINK_NOT_ALLOWED;
        }

        if (!isUnsubscribeMeAllowed())
        {
            return UNSUBSCRIBE_ME_LINK_NOT_ALLOWED;
        }

        // XSL messages need parameters. In an event-based campaign the event can stand in: an
        // event with external XML, or one with its own parameters, satisfies the check.
        if (msg.isXSL() && msg.getParameters().size() == 0)
        {
            if (!_mCampaign.isEventBased())
            {
                return XSL_NOPARAM_ROLLOUT_VALUE;
            } else
            // event based campaign
            {
                Event evt = _mCampaign.getEvent();
                // check whether the event in the etc is xml or normal and if it
                // only of normal type,then see for the
                // event parameter.Note: For externalevent which is specified by
                // XML type ,the event parameters are not
                // necessary
                if ((!evt.hasExternalXml()) && (evt.getParameters().size() == 0))
                {
                    return ETC_XSL_NOXML_ROLLOUT_VALUE;
                }
            }
        }

        // A follow-up must name its parent message, and a parent ID of 0 counts as none.
        if (getType() == FOLLOWUP_MESSAGE && getParentMessageID() == 0)
        {
            return FOLLOWUP_NOPARENT_ROLLOUT_VALUE;
        }
        // Sending by SMS needs a server unless the chosen send handler is one of those listed as
        // working without SMPP.
        if (isSMSAnOption() && getSmppServerId() == 0 && isSmppServerRequired())
        {
            return NO_SMPP_SERVER_SPECIFIED;
        }
        Campaign bounceCampaign = getBounceEtCampaign();

        // If a bounce event campaign is linked, at least one of its interactions must be launched
        // or rolled out before this one can roll out.
        if (bounceCampaign != null && !bounceCampaign.getInteractions().haveLaunched()
                && !bounceCampaign.getInteractions().haveRolledOut())
        {
            return ET_BOUNCE_NOT_LAUNCHED;
        }

        return TRUE_ROLLOUT_VALUE;
    }

    private static final String[] sendHandlerClassNames     = new String[0];
    /**
     * Lower-cased plugin class names whose send handlers work without an SMPP server.
     * isSmppServerRequired compares a trimmed, lower-cased class name against them, so letter case
     * and surrounding spaces in the stored name do not matter.
     */
    private static final ArrayList<String> sendHandlerClassNameList         = new ArrayList<String>();
    
    
    // send handlers (lower case) that do not require an SMPP server to be chosen
    static 
    {
        sendHandlerClassNameList.add("renrorix.connect.apns.APNSSenderPlugin".toLowerCase());
        sendHandlerClassNameList.add("renrorix.connect.twittersender.TwitterSenderPlugin".toLowerCase());
    }

    public boolean isSmppServerRequired()
    {
        // The server counts as required by default. Only a send handler ID above 0 whose class
        // name is in the list turns this off; ID 0 keeps it required.
        boolean result = true;
        long sendHandlerId = this.getInteractionRow().getSendHandlerId();
        if (sendHandlerId > 0)
        {
            SendHandlerRow sendHandlerRow = (SendHandlerRow) SendHandlerTable.getInstance()
                    .getRow(sendHandlerId);
            String className = sendHandlerRow.getClassName().toLowerCase().trim();
            if (sendHandlerClassNameList.contains(className))
            {
                result = false;
            }
        }
        return result;
    }

    private boolean existsDefaultActiveDeployment()
    {
        return (DeploymentTable.getInstance().getDefaultActiveDeployment() != null);
    }

    // ///////////////////////////////////////////////////////////////////
    // The following methods manage the instance staging process
    // ///////////////////////////////////////////////////////////////////
    public boolean stage(Event evt)
    {
        // Every row change below goes through this one transaction. The method returns true only
        // when commit() reports success, and the transaction is closed either way.
        TransactionManager tm = Database.getDB().getTransactionManager();
        boolean needStagingEvent = false;

        Campaign camp = (Campaign) getParentObject();
        Hashtable params = null;

        // Only main messages of event-based campaigns stage through events, using the event's
        // parameter values and XML, so evt must be given for them. Other messages are flagged to
        // stage now, and that flag ends up true.
        if (camp.isEventBased() && getType() == MAIN_MESSAGE)
        {
            needStagingEvent = true;
            params = buildEventParamHashtable(evt);

        }
        // A read-only row is unlocked for the update and locked again afterwards, so its read-only
        // flag is the same after staging as before.
        if (getInteractionRow().isReadOnly())
        {
            getInteractionRow().setReadOnly(false);
            if (needStagingEvent)
            {
                getInteractionRow().createStagingEvents(tm, params, evt.getXml());
            } else
            {
                getInteractionRow().setStageNow(false);
                getInteractionRow().setStageNow(true);
            }

            // The staged flag is set before update(), so it is written in the same transaction.
            // From then on canDelete() refuses the interaction.
            setStagedFlag();
            getInteractionRow().update(tm, getUser());
            getInteractionRow().setReadOnly(true);

        } else
        {

            if (needStagingEvent)
            {
                getInteractionRow().createStagingEvents(tm, params, evt.getXml());
            } else
            {

                getInteractionRow().setStageNow(false);
                getInteractionRow().setStageNow(true);
            }

            setStagedFlag();
            getInteractionRow().update(tm, getUser());

        }

        try
        {
            if (tm.commit())
            {
                return true;
            }
        } finally
        {
            tm.close();
        }

        return false;
    }

    private void setStagedFlag()
    {
        getInteractionRow().setStaged(true);
    }

    public boolean isStaged()
    {
        return getInteractionRow().isStaged();
    }

    private Hashtable buildEventParamHashtable(Event evt)
    {
        // Maps each event detail row to its parameter value; a null event gives an empty table.
        // Hashtable accepts neither null keys nor null values, so each parameter needs both a
        // detail row and a value.
        Hashtable table = new Hashtable();

        if (evt == null)
        {
            return table;
        }

        EventParameterList list = evt.getParameters();

        for (int i = 0; i < list.size(); ++i)
        {
            EventParameter param = (EventParameter) list.elementAt(i);
            String value = param.getValue();
            table.put(param.getEventDetailRow(), value);
        }

        return table;
    }

    public boolean isStageNow()
    {
        return getInteractionRow().isStageNow();
    }

    public boolean isReadOnly()
    {
        // Derived from status, not from the row's read-only flag that setReadOnly() writes. The
        // two can differ: stage(), for example, toggles the row flag without changing status.
        if (getStatus() == LAUNCHED || getStatus() == READY_FOR_LAUNCH)
        {
            return true;
        }
        return false;
    }

    public void setReadOnly(boolean flag)
    {
        getInteractionRow().setReadOnly(flag);
    }

    public void setApprovalCode(int approvalcode)
    {
        approvalCode = approvalcode;

    }

    public int getApprovalCode()
    {
        return approvalCode;

    }

    public long getParentMessageID()
    {
        return getInteractionRow().getParentMessageID();
    }

    public Message getParentMessage()
    {
        // Null when no parent message row is linked; otherwise a new wrapper around that row.
        MessageRow parent_row = getInteractionRow().getParentMessage();
        if (parent_row == null)
        {
            return null;
        }

        return new Message(parent_row, (Campaign) getParentObject());
    }

    public void setParentMessageID(long id)
    {
        getInteractionRow().setParentMessageID(id);
    }

    private FollowupFilter followUpFilter = null;

    /**
     * A method to return a filter for this Interaction that gets hold of an existing filter (or
     * creates one) from the targeting query object for this Interaction.
     */
    public FollowupFilter getFollowupFilter()
    {
        // Built once and cached in followUpFilter. Later calls return the same object even if the
        // targeting query's filters change.
        if (followUpFilter == null)
        {
            InteractionRow row = getInteractionRow();
            TargetingQueryRow fuTQ = row.getFollowupTQ();
            // did we find a reference to a TargetingQueryRow?
            if (fuTQ == null)
            {
                //    no, create a new TargetingQueryRow.
                fuTQ = row.createFollowupTQ();

                //    will need to update the row so the link to the followup
                //    TargetingQuery doesn't get broken.
                fuTQ.update();
                row.update();
            }

            //  find the first filter in the Followup targetingQuery.
            //  if it doesn't exist then create it,
            //  else pick it up and instantiate a new FollowupFilter object.
            VArray filters = fuTQ.getFilters();
            if (filters.size() == 0)
            {
                // empty filter does not exist yet. we will create it but
                // not update it here.
                TargetingQuery tq = new TargetingQuery(fuTQ);
                followUpFilter = new FollowupFilter(tq);
            } else
            {
                // Only the first filter of the follow-up targeting query is used; any further
                // filters are left alone.
                TQFilterRow filter_row = (TQFilterRow) filters.elementAt(0);
                followUpFilter = new FollowupFilter(filter_row, this);
            }
            //  make sure the object traverse the object graph
            addToDependentList(followUpFilter);
        }

        return followUpFilter;
    }

    /**
     * Gets the ID of the segment assigned to this interaction, or 0 if there is none.
     */
    public long getSegmentID()
    {
        // Returns 0 when no segment row is linked; otherwise the ID reported by a Segment built
        // from the row and the campaign's model.
        SegmentModel model = ((Campaign) getParentObject()).getSegmentModel();
        SegmentRow seg_row = getInteractionRow().getSegment();

        if (seg_row == null)
        {
            return 0;
        }

        Segment segment = new Segment(getInteractionRow().getSegment(), model);

        return segment.getID();
    }

    public void setSegmentID(long id)
    {
        getInteractionRow().setSegmentID(id);
    }

    protected boolean isEventBased()
    {
        return getInteractionRow().isEventBased();
    }

    public Date getNextDueDate()
    {
        return getInteractionRow().getNextDueDate();
    }

    protected void setNextDueDate(Date date)
    {
        // Null dates, and dates for campaigns that are not periodic, are stored unchanged.
        if (date != null)
        {

            // periodic campaign
            if (getCampaign().getType() == Campaign.PERIODIC_CAMPAIGN)
            {
                Date pDate;

                // In periodic campaigns, a periodicity type other than 0 replaces the date with
                // the next occurrence. Rolling out now uses getNextFuture() with no argument;
                // otherwise getNextFuture(date) is used. Type 0 keeps the date as given.
                if (isRollOutNow())
                {
                    if (getPeriodicity().getType() != 0)
                    {
                        pDate = getPeriodicity().getNextFuture();
                    } else
                    {
                        pDate = date;
                    }
                } else
                {
                    if (getPeriodicity().getType() != 0)
                    {
                        pDate = getPeriodicity().getNextFuture(date);
                    } else
                    {
                        pDate = date;
                    }
                }

                getInteractionRow().setNextDueDate(pDate);
            } else
            {

                getInteractionRow().setNextDueDate(date);
            }
        } else
        {
            getInteractionRow().setNextDueDate(date);
        }

    }

    protected void setStatus(int status)
    {
        getInteractionRow().setStatus(status);
    }

    public int getStatus()
    {
        // A stored status other than EXPIRED is overridden once the expiration date has passed:
        // the row is set to EXPIRED and saved immediately, so reading the status can write to the
        // database. Example: an interaction expiring at 09:00 and read at 09:01 with stored status
        // LAUNCHED returns EXPIRED and persists it.
        int ret = super.getStatus();
        /*
         * If expired messages are updated as expired in the database, the campaign screen will be
         * updated in real time, so verify if the interaction status needs to be updated.
         */
        if (ret != EXPIRED)
        {
            Date expDate = getExpirationDate();
            Date currDate = com.solritra.common.lib.CRMTime.getCurrentDate();
            if (expDate != null && currDate.after(expDate))
            {
                setStatus(EXPIRED);
                update();
                return EXPIRED;
            }
        }
        return ret;
    }

    public String getStatusName()
    {
        /*
         * If expired messages are updated as expired in the database, the campaign screen will be
         * updated in real time, so verify if the interaction status needs to be updated.
         */
        if (this.getStatus() != EXPIRED)
        {
            // Applies the same expiry refresh before the name is read from the superclass, so the
            // name matches the possibly updated status.
            Date expDate = getExpirationDate();
            Date currDate = com.solritra.common.lib.CRMTime.getCurrentDate();
            if (expDate != null && currDate.after(expDate))
            {
                setStatus(EXPIRED);
                update();
            }
        }
        return super.getStatusName();
    }

    public VArray getLaunchedMainMessages()
    {
        return InteractionTable.getInstance().getLaunchRows(this.getInteractionRow());
    }

    public long getID()
    {
        return getInteractionRow().getID();
    }

    public void setLinksValidated(boolean flag)
    {
        getInteractionRow().setLinksValidated(flag);
    }

    public boolean isLinksValidated()
    {
        return getInteractionRow().isLinksValidated();
    }

    public boolean isUrlsValidated()
    {
        return getInteractionRow().isUrlsValidted();
    }

    public void setUrlsValidated(boolean flag)
    {
        getInteractionRow().setUrlsValidted(flag);
    }

    public void setMergeTagsValidated(boolean flag)
    {
        getInteractionRow().setMergTagsValidated(flag);
    }

    public boolean isInviteFriendAllowed()
    {
        // Follow-ups are checked for the macro in every campaign type. Other message types are
        // always allowed in campaign types 1, 2 and 3, and in any other campaign type they are
        // refused when the message contains the macro.
        int campType = getCampaign().getType();

        if (getType() == FOLLOWUP_MESSAGE)
        {
            return !(hasInviteFriendLink());
        }

        if (campType == 1
                || campType == 2
                || campType == 3)
        {
            return true;

        } else
        {
            return !(hasInviteFriendLink());
        }

    }

    private boolean hasInviteFriendLink()
    {

        // Parses the message's merge fields by message ID and reports whether any macro field
        // carries an invite-friend macro. An InvalidFieldException is logged and treated as no
        // link, which lets the rollout check pass.
        MessageHandler handler = new MessageHandler(getMessageID());

        try
        {
            VArray mergeFields = handler.getMergeFields();

            for (int i = 0; i < mergeFields.size(); i++)
            {
                Object obj = mergeFields.elementAt(i);
                if (obj instanceof MacroField)
                {
                    MacroField mf = (MacroField) obj;
                    Macro macro = mf.getMacro();
                    if (macro instanceof InviteFriendMacro)
                    {
                        return true;
                    }
                }
            }

        } catch (InvalidFieldException e)
        {
            Debug.CEV.println("InvalidFieldException =" + e);
            return false;
        }

        return false;
    }

    public boolean isUnsubscribeMeAllowed()
    {
        // Applies the same rule as isInviteFriendAllowed to the unsubscribe-me macro.
        int campType = getCampaign().getType();

        if (getType() == FOLLOWUP_MESSAGE)
        {
            return !(hasUnsubscribeMeLink());
        }

        if (campType == 1
                || campType == 2
                || campType == 3)
        {
            return true;

        } else
        {
            return !(hasUnsubscribeMeLink());
        }

    }

    private boolean hasUnsubscribeMeLink()
    {

        // Same scan as hasInviteFriendLink, looking for UnsubscribeMeMacro; a merge-field parse
        // error again counts as no link.
        MessageHandler handler = new MessageHandler(getMessageID());

        try
        {
            VArray mergeFields = handler.getMergeFields();

            for (int i = 0; i < mergeFields.size(); i++)
            {
                Object obj = mergeFields.elementAt(i);
                if (obj instanceof MacroField)
                {
                    MacroField mf = (MacroField) obj;
                    Macro macro = mf.getMacro();
                    if (macro instanceof UnsubscribeMeMacro)
                    {
                        return true;
                    }
                }
            }

        } catch (InvalidFieldException e)
        {
            Debug.CEV.println("InvalidFieldException =" + e);
            return false;
        }

        return false;
    }

    /**
     * launch the interaction. It is assumed that canLaunch() will be called before a launch and it
     * is done by the caller objects
     */

    public void launch() throws BusinessObjectException
    {
        // canLaunch() either returns true or throws, so on failure the status is left unchanged
        // and the exception reaches the caller.
        Campaign camp = getCampaign();
        InteractionList inter_list = getCampaign().getInteractions();

        // If the current interaction is a continuous message, then it is not the
        // one with the trial.
        if (getType() == MAIN_MESSAGE)
        {
            Debug.kcassert(getType() != TRIAL_MESSAGE,
                    "A periodic campaign cannot have a trial message. This should be prevented at the campaign level.");
        }
        if (canLaunch())
        { // launch requires approval

            // The effective date d is used both as the first due date and as the expiration given
            // to the other mains that this launch supersedes.
            Date d = getEffectiveDate();

            if (!(isEventBased()))
            {
                // For automated mains the next due date is not touched here.
                if (getType() != AUTOMATED_MAIN_MESSAGE)
                    setNextDueDate(d);

                //  This is a periodic interaction...
                if (camp.getType() == Campaign.PERIODIC_CAMPAIGN)

                {

                    // With polling in a periodic campaign, a new main supersedes earlier ones:
                    // each other main that is ready or launched, overlaps this one's segment and
                    // would still be live at d gets d as its expiration date.
                    if (camp.isPollingChosen())
                    {

                        if (getType() == MAIN_MESSAGE)
                        {

                            for (int j = 0; j < inter_list.size(); j++)
                            {
                                Interaction currentInteraction = (Interaction) inter_list.elementAt(j);

                                if (currentInteraction.getType() == MAIN_MESSAGE
                                        && (currentInteraction.getStatus() == READY_FOR_LAUNCH || currentInteraction.getStatus() == LAUNCHED)
                                        && currentInteraction.getID() != getID()
                                        && this.hasSegmentOverlapWith(currentInteraction)
                                        && (currentInteraction.getExpirationDate() == null || currentInteraction.getExpirationDate().after(
                                                d)))
                                {
                                    // This runs the other interaction's own expiration checks and
                                    // may mark it EXPIRED at once.
                                    currentInteraction.setExpirationDate(d);
                                }
                            }
                        }
                    }
                }

            } else
            // it is eventbased
            {
                // Event-based campaigns apply the same replacement, but only to mains with exactly
                // the same segment ID; the all-segment IDs 1 and 2 get no special overlap
                // treatment here.
                if (getType() == MAIN_MESSAGE)
                {
                    for (int j = 0; j < inter_list.size(); j++)
                    {
                        Interaction currentInteraction = (Interaction) inter_list.elementAt(j);

                        if (currentInteraction.getType() == MAIN_MESSAGE
                                && (currentInteraction.getStatus() == READY_FOR_LAUNCH || currentInteraction.getStatus() == LAUNCHED)
                                && currentInteraction.getID() != getID()
                                && currentInteraction.getSegmentID() == this.getSegmentID()
                                && (currentInteraction.getExpirationDate() == null || currentInteraction.getExpirationDate().after(
                                        d)))
                        {
                            currentInteraction.setExpirationDate(d);
                        }
                    }
                }
            }

            // Only this interaction's status changes here, and no update() is called for it in
            // this method.
            setStatus(READY_FOR_LAUNCH);

        }
    }

    private boolean hasSegmentOverlapWith(Interaction inter2)
    {
        // Two interactions overlap when they share a segment ID, when either uses ID 1, or when
        // either uses ID 2 and the other's segment is not named "Left-Overs". Example: IDs 2 and
        // 7, where 7 is named "Gold", overlap; ID 2 and the Left-Overs segment do not; IDs 5 and 7
        // do not.
        long seg_id2 = inter2.getSegmentID();
        long this_seg_id = this.getSegmentID();
        if (seg_id2 == this_seg_id || seg_id2 == 1L
                || this_seg_id == 1L
                || (seg_id2 == 2L && !getInteractionRow().getSegment().getName().equals("Left-Overs"))
                || (this_seg_id == 2L && !inter2.getInteractionRow().getSegment().getName().equals("Left-Overs")))
        {
            return true;
        }
        return false;
    }

    public boolean canLaunch() throws BusinessObjectException
    {
        Campaign camp = (Campaign) getParentObject();

        // In standard campaigns a trial may not launch once an overlapping main is already
        // launched, or is ready with a next due date before the trial's effective date. Overlap
        // follows the hasSegmentOverlapWith rule, written inline here.
        if (camp.getType() == Campaign.STANDARD_CAMPAIGN && getType() == TRIAL_MESSAGE)
        {
            long segID = getSegmentID();
            InteractionList inter_list = camp.getInteractions();

            for (int i = 0; i < inter_list.size(); i++)
            {
                Interaction curr_inter = (Interaction) inter_list.elementAt(i);
                if (curr_inter.getType() == MAIN_MESSAGE)
                {
                    if ((curr_inter.getSegmentID() != segID)
                            && !(curr_inter.getSegmentID() == 1L)
                            && !(segID == 1L)
                            && !(curr_inter.getSegmentID() == 2L && !getInteractionRow().getSegment().getName().equals("Left-Overs"))
                            && !(segID == 2L && !curr_inter.getInteractionRow().getSegment().getName().equals("Left-Overs")))
                    {
                        continue;
                    }

                    // Either it has a trial object that runs after the
                    // interaction we are trying to launch,
                    // or the other interaction is continuous and active.
                    if (((curr_inter.getStatus() == READY_FOR_LAUNCH) && (curr_inter.getNextDueDate().before(getEffectiveDate())))
                            || (curr_inter.getStatus() == LAUNCHED))
                    {
                        String msg = I18n.get("message.error.trial.cannot.launch", locale);
                        throw new BusinessObjectException(msg);
                    }

                }
            }
        }

        // check for audience count for non followup interactions for standard
        // campaign only
        if (camp.getType() == Campaign.STANDARD_CAMPAIGN
                && getType() != FOLLOWUP_MESSAGE
                && AudienceCalculation.getInstance().getBoolean()
                && this.getAudienceCount().getCount() <= 0)
        {
            // Reached for a non-follow-up in a standard campaign when audience calculation is
            // switched on and the count is 0 or less.
            throw new BusinessObjectException(I18n.get("message.error.audiencecount.invalid",
                    locale, new Object[]
                    { getName() }));
        }
        // The remaining checks run in this order, and the first failure throws with the
        // interaction's name in the message: content approval, launch approval, schedule chosen,
        // segment defined, campaign fully defined, then SMS setup.
        if (!isContentApproved())
        {
            throw new BusinessObjectException(I18n.get("message.error.message.content.not.approved",
                    locale, new Object[]
                    { getName() }));
        }

        if (!isLaunchApproved())
        {
            throw new BusinessObjectException(I18n.get("message.error.message.launch.not.approved",
                    locale, new Object[]
                    { getName() }));
        }

        if (!isScheduleChosed())
        {
            throw new BusinessObjectException(I18n.get("message.error.message.not.scheduled",
                    locale, new Object[]
                    { getName() }));
        }

        if (!isSegmentDefined())
        {
            throw new BusinessObjectException(I18n.get("message.error.message.no.segment", locale,
                    new Object[]
                    { getName() }));

        }

        if (camp.isCompletelyDefined() == false)
        {
            throw new BusinessObjectException(I18n.get("message.error.message.not.defined.completely",
                    locale, new Object[]
                    { camp.getTypeName(), camp.getName() }));
        }
        validateLaunchSMS();

        return true;

    }

    private void validateLaunchSMS() throws BusinessObjectException
    {
        // Applies only to sending modes 1 and 2. The server is resolved with the default-server
        // lookup, so an ID of 1 is checked as the server it maps to.
        if (!isSMSAnOption())
        {
            return;
        }

        SmppServer smppServer = getSmppServer(true);

        // A send handler stands in for the SMPP server. With handler ID 0 a server is mandatory
        // and must be active; with a handler set, neither check runs.
        if (getSendHandlerId() == 0 && (smppServer == null))
        {
            throw new BusinessObjectException(I18n.get("message.summary.error.smpp.not.chosen",
                    locale));
        }

        // without a send handler the SMPP server must be active
        if ((getSendHandlerId() == 0) && !(smppServer.isActiveServer()))
        {
            throw new BusinessObjectException(I18n.get("message.error.smppserver.inactive", locale,
                    new Object[]
                    { smppServer.getName() }));
        }

        try
        {
            // The deployment found for the selected ID must have SMPP deployed, and a null
            // deployment passes. Deployment lookup exceptions are rethrown as
            // BusinessObjectException with their own message.
            Deployment deployment = DeployList.getInstance().getActiveDeployment(
                    getSelectedActiveDeployment());
            if ((deployment != null) && !deployment.isSMPPDeployed())
            {
                throw new BusinessObjectException(I18n.get("message.error.smppserver.not.deployed.oncluster",
                        locale));
            }
        } catch (NoDeployException e)
        {
            throw new BusinessObjectException(e.getMessage());
        } catch (NoActiveDeployException e)
        {
            throw new BusinessObjectException(e.getMessage());
        }

    }

    /**
     * Returns VArray of all the segments available in given conversation.
     */
    public VArray getAllAvailableSegment()
    {
        // Builds name and ID pairs for the segment picker into the shared couple_list. A segment
        // the campaign forbids for this message type is dropped unless it is the one already
        // assigned, so an existing choice stays selectable.
        Campaign camp = (Campaign) getParentObject();
        SegmentModel model = camp.getSegmentModel();
        SegmentList list = new SegmentList(model);
        couple_list = new VArray();

        for (int i = 0; i < list.size(); i++)
        {
            Segment seg = (Segment) list.elementAt(i);
            String name = seg.getName();
            long id = seg.getID();

            long my_id = this.getSegmentID();

            if (getType() == MAIN_MESSAGE)
            {
                // Main messages are filtered only in standard campaigns, while trial and
                // automated-main filtering applies in any campaign; follow-ups keep every segment.
                if ((camp.getType() == Campaign.STANDARD_CAMPAIGN))
                {
                    if (!(seg.isMainAllowed(camp.getCampaignRow())))
                    {
                        long this_id = seg.getID();
                        if (this_id != my_id)
                        {
                            continue;
                        }
                    }
                }
            } else if (getType() == TRIAL_MESSAGE)
            {
                if (!(seg.isTrialAllowed(camp.getCampaignRow())))
                {
                    long this_id = seg.getID();
                    if (this_id != my_id)
                    {
                        continue;
                    }
                }
            } else if (getType() == AUTOMATED_MAIN_MESSAGE)
            {
                if (!(seg.isAutomatedMainAllowed(camp.getCampaignRow())))
                {
                    long this_id = seg.getID();
                    if (this_id != my_id)
                    {
                        continue;
                    }
                }
            }

            NameIDCouple couple = new NameIDCouple(name, id);
            couple_list.addElement(couple);
        }

        // The all-segments entry (ID 1) is offered only when no segment was dropped above and the
        // model is not ID 1. Example: a model of 4 segments with all 4 kept and all-segments
        // allowed yields 5 entries.
        if ((isAllSegAllowed()) && (camp.getSegmentModel().getID() != 1L))
        {
            if (couple_list.size() == list.size())
            {
                NameIDCouple couple = new NameIDCouple(I18n.get(
                        "message.label.allsegments",
                        locale), 1L);
                couple_list.addElement(couple);
            }
        }

        // adding segment "All segment exclude left over" if there is no other segment with
        // allmaintype is false.
        if ((camp.getSegmentModel().getID() != 1L)
                && model.getType() != 2)
        {
            // isChkAgainstAllSegExclude() runs first and may cut couple_list down to the leftover
            // entries. The all-segments-except entry (ID 2) is added only when both checks pass
            // and the model type is not 2.
            if (isChkAgainstAllSegExclude())
            {
                if (isAllSegExcludeLeftAllowed())
                {
                    NameIDCouple couple = new NameIDCouple(I18n.get(
                            "message.label.allsegments.except", locale), 2L);
                    couple_list.addElement(couple);
                }
            }
        }
        // Returned after the helper above may have replaced the list, so the caller receives the
        // final version.
        return couple_list;
    }

    public AudienceCount getAudienceCount()
    {
        // Builds a new count object on each call; nothing is cached.
        return new InteractionAudienceCount(this);
    }

    /**
     * return the AudienceCount object associated with the given FollowUpfilter id
     */
    public AudienceCount getAudienceCount(long filterID)
    {
        return new InteractionAudienceCount(this, filterID);
    }

    public int getPollingInterval()
    {
        return getInteractionRow().getPollingInterval();
    }

    public void setPollingInterval(int days)
    {
        getInteractionRow().setPollingInterval(days);
    }

    public void setPolling(boolean flag)
    {
        getInteractionRow().setPolling(flag);
    }

    // Methods required for rolling out now
    public void unLaunch()
    {
        // Must not be called on a LAUNCHED interaction. It returns the interaction to CREATING
        // with no due date and drops both approvals, so both must be granted again before
        // canLaunch() succeeds.
        Debug.kcassert(!isLaunched(), "This Interaction is already Launched");
        Debug.kcassert(this != null, "Interaction should not be null");
        setReadOnly(false);
        setStatus(CREATING);
        setNextDueDate(null);
        // remove content (3) and launch (4) approvals
        InteractionApprovalTable.getInstance().deleteRows((InteractionRow) getDataRow(),
                3);
        InteractionApprovalTable.getInstance().deleteRows((InteractionRow) getDataRow(),
                4);

    }

    /**
     * Transient flag kept on this object, not in the row; in this class only setNextDueDate()
     * reads it.
     */
    private boolean rollOutNow = false;

    public void setRollOutNow(boolean flag)
    {
        rollOutNow = flag;
    }

    public boolean isRollOutNow()
    {
        return rollOutNow;
    }

    public boolean isAllSegAllowed()
    {
        Interaction inter = this;
        Campaign campaign = inter.getCampaign();
        // Decides whether the all-segments choice (ID 1) may be offered, testing in order.
        // Campaign type 3 with a model ID of 3 or more refuses; types 2 and 4 allow; non-main
        // types allow. A main or automated main is allowed when it already uses ID 1, when the
        // campaign has no mains of either kind, or when it is the campaign's only main.
        int campaignType = campaign.getType();

        // for prompt and POS campaign, only leftover option should be there
        // for all type of message

        if (campaignType == 3
                && campaign.getSegmentModel().getID() >= 3L)
        {
            return false;
        }

        if (campaignType == 2
                || campaignType == 4)
        {
            return true;
        }

        if ((inter.getType() == MAIN_MESSAGE)
                || (inter.getType() == AUTOMATED_MAIN_MESSAGE))
        {
            // special Case for new Interaction should return true for all
            // segment
            if (inter.getSegmentID() == 1L)
            {
                return true;
            }

            // If conversation has no segment or has only one segment
            if (!campaign.hasMains() && !campaign.hasAutomatedMains())
            {
                return true;
            }

            // if there are exactly one main interaction and this interaction
            // is a main, then user can assign All Segment.
            if (campaign.hasMains() && this.isTheOnlyMain())
            {
                return true;
            }
            // if there are exactly one main interaction and this interaction
            // is a automated main, then user can assign All Segment.
            if (campaign.hasAutomatedMains() && this.isTheOnlyMain())
            {
                return true;
            }
            return false;
        }

        return true;
    }

    public boolean isAllSegExcludeLeftAllowed()
    {
        Interaction inter = this;
        Campaign campaign = inter.getCampaign();
        // Makes the same decision as isAllSegAllowed for the ID-2 choice, with one extra case for
        // mains. Such a main is also allowed when the campaign forbids the leftover segment for
        // mains but permits both segment 2 and segment 1 for mains.
        int campaignType = campaign.getType();

        // for prompt and POS campaign, only leftover option should be there
        // for all type of message

        if (campaignType == 3
                && campaign.getSegmentModel().getID() >= 3L)
        {
            return false;
        }

        if (campaignType == 2
                || campaignType == 4)
        {
            return true;
        }

        if ((inter.getType() == MAIN_MESSAGE)
                || (inter.getType() == AUTOMATED_MAIN_MESSAGE))
        {
            // special Case for new Interaction that should return true for all
            // segment except left over
            if (inter.getSegmentID() == 2L)
            {
                return true;
            }

            // If conversation has no segment or has only one segment
            if (!campaign.hasMains() && !campaign.hasAutomatedMains())
            {
                return true;
            }

            // if there are exactly one main interaction and this interaction
            // is a main, then user can assign All Segment.
            if (campaign.hasMains() && this.isTheOnlyMain())
            {
                return true;
            }
            // if there are exactly one main interaction and this interaction
            // is a automated main, then user can assign All Segment.
            if (campaign.hasAutomatedMains() && this.isTheOnlyMain())
            {
                return true;
            }

            // Campaign row reloaded by ID for the isMainAllowed checks below.
            CampaignRow campRow = CampaignTable.getInstance().getRowByID_TE(
                    campaign.getID());
            Segment segmentLeft = campaign.getSegmentModel().getLeftOverSegment();

            SegmentRow excludeLeftOver = (SegmentRow) SegmentTable.getInstance().getRow(
                    2L);

            Segment segmentExcludeLeftOver = new Segment(excludeLeftOver,
                    new SegmentModel(2L));

            SegmentRow allSegmentRow = (SegmentRow) SegmentTable.getInstance().getRow(
                    1L);
            Segment allSegment = new Segment(allSegmentRow, new SegmentModel(
                    1L));

            // if user has not allowed left over segment for main and
            // allsegment exclude left over
            //is allowed and all segment is allowed then only all segment option is allowed.
            if (!segmentLeft.isMainAllowed(campRow) && segmentExcludeLeftOver.isMainAllowed(campRow)
                    && allSegment.isMainAllowed(campRow))
            {
                return true;
            }

            return false;
        }

        return true;
    }

    private boolean isChkAgainstAllSegExclude()
    {
        // Reports whether the ID-2 choice fits the segments already kept in couple_list. An
        // interaction that already uses ID 2 always qualifies.
        Interaction inter = this;
        Campaign camp = inter.getCampaign();

        SegmentModel model = camp.getSegmentModel();
        SegmentList list = new SegmentList(model);
        VArray tempList = new VArray();

        SegmentRow excludeLeftOver = (SegmentRow) SegmentTable.getInstance().getRow(
                2L);

        Segment segmentExclude = new Segment(excludeLeftOver, new SegmentModel(
                2L));
        Segment leftOver = model.getLeftOverSegment();

        if (this.getSegmentID() == 2L)
        {
            return true;
        }

        if (camp.getType() == Campaign.STANDARD_CAMPAIGN)

        {
            // In standard campaigns where segment 2 is forbidden for mains or for automated mains,
            // a saved trial qualifies. Otherwise couple_list is cut down to the leftover entries
            // and the choice is refused. Example: kept entries Gold, Silver and Left-Overs become
            // just Left-Overs.
            if ((!(segmentExclude.isMainAllowed(camp.getCampaignRow())) || !(segmentExclude.isAutomatedMainAllowed(camp.getCampaignRow()))))
            {
                if ((getType() == TRIAL_MESSAGE) && !getDataRow().isNew())
                {
                    return true;
                }
                //  now if campaign type is standard ,only leftover segment should be available.
                for (int i = 0; i < couple_list.size(); i++)
                {
                    NameIDCouple couple = (NameIDCouple) couple_list.elementAt(i);
                    if (couple.getID() == leftOver.getID())
                    {
                        tempList.addElement(couple_list.elementAt(i));
                    }
                }
                couple_list = tempList;
                return false;
            }
        }

        // Otherwise, when some segments were dropped but the leftover segment is still in the
        // list, the choice is refused.
        if (couple_list.size() < list.size())
        {
            for (int i = 0; i < couple_list.size(); i++)
            {
                NameIDCouple couple = (NameIDCouple) couple_list.elementAt(i);
                if (couple.getID() == leftOver.getID())
                {
                    return false;
                } else
                {
                    continue;
                }
            }
        }

        // The choice is also refused when two or more segments were dropped. Counts include an
        // all-segments entry if one was added first. Example: a 5-segment model with 4 kept and
        // the leftover excluded qualifies, while 3 kept does not.
        if (couple_list.size() < list.size() - 1)
        {
            return false;
        }
        return true;
    }

    private boolean isTheOnlyMain()
    {
        // Counts main and automated-main interactions together and returns true only when there is
        // exactly one and it has this interaction's ID. A campaign with one main and one automated
        // main gives false for both.
        Interaction inter = this;
        Campaign campaign = inter.getCampaign();
        InteractionList inter_list = campaign.getInteractions();
        Interaction main_inter = null;

        for (int i = 0; i < inter_list.size(); i++)
        {
            Interaction inter1 = (Interaction) inter_list.elementAt(i);

            if ((inter1.getType() == MAIN_MESSAGE)
                    || (inter1.getType() == AUTOMATED_MAIN_MESSAGE))
            {

                if (main_inter != null)
                {
                    // If we encounter more then one interactions
                    return false;
                }

                main_inter = inter1;
            }
        }
        // This returns true when the only main is this interaction.
        if (main_inter != null && main_inter.getID() == this.getID())
        {

            return true;
        }
        return false;
    }

    public boolean getXMLYes()
    {
        // True only for a non-follow-up in a campaign whose event uses external XML.
        if ((_mCampaign.getEvent() != null) && !(isFollowUp()))
        {
            return _mCampaign.getEvent().hasExternalXml();
        } else
        {
            return false;
        }
    }

    public boolean isReadyToRollout()
    {
        // Combines the definition check with status. This interaction must not be launched,
        // disabled, expired or terminated, and the campaign must not be expired or paused. Each
        // getStatus() call here may persist an expiry.
        if (canRollOut() && !isLaunched() && (_mCampaign.getStatus() != Campaign.STATUS_EXPIRED)
                && (getStatus() != Interaction.DISABLED) && (getStatus() != Interaction.EXPIRED)
                && (getStatus() != TERMINATED) && (_mCampaign.getStatus() != Campaign.STATUS_PAUSED))
        {
            return true;
        }
        return false;

    }

    public boolean isCustomerCountVaries()
    {
        // True for follow-ups in standard or periodic campaigns, and for any message in a campaign
        // with polling or in an event-based campaign.
        if ((_mCampaign.getType() == Campaign.STANDARD_CAMPAIGN)
                && (getType() == FOLLOWUP_MESSAGE))
        {
            return true;
        }
        if (_mCampaign.isPollingChosen())
        {
            return true;
        }
        if ((_mCampaign.getType() == Campaign.PERIODIC_CAMPAIGN)
                && (getType() == FOLLOWUP_MESSAGE))
        {
            return true;
        }
        if (_mCampaign.isEventBased())
        {
            return true;
        }
        return false;
    }

    public void setMailFarmID(long mailfarmID)
    {
        getInteractionRow().setMailFarmID(mailfarmID);
    }

    public long getMailFarmID()
    {
        return getInteractionRow().getMailFarmID();
    }

    public MailFarm getMailFarm()
    {
        long mailfarmID = getMailFarmID();

        // Mail farm ID 0 means none and gives null.
        if (mailfarmID == 0)
        {
            return null;
        } else
        {
            return new MailFarm(mailfarmID);
        }
    }

    public int getWinnerType()
    {
        return getInteractionRow().getWinnerType();
    }

    public void setWinnerType(int winnerType)
    {
        getInteractionRow().setWinnerType(winnerType);
    }

    public int getLogicalOperator()
    {
        return getInteractionRow().getLogicalOperator();
    }

    public void setLogicalOperator(int oper)
    {
        getInteractionRow().setLogicalOperator(oper);
    }

    public InteractionList getTrialInteractions()
    {
        return new InteractionList(this);

    }

    public InteractionList getTrialInteractionsInAllSegment()
    {
        return new InteractionList(this.getCampaign(),
                1L);

    }

    public InteractionList getTrialInteractionsInAllandExcludeLeftSeg(long segmentID)
    {
        return new InteractionList(this.getCampaign(), segmentID);

    }

    // checks the interaction's own candidates first, then those in segments 1 and 2
    public boolean isValidAutomatedInteraction()
    {
        boolean retFlag = false;
        // Checks three tiers. A tier passes for SINGLE_WINNER when trial rows exist there, or for
        // MIXED_WINNER when both subject and content candidates exist there. The first tier uses
        // this interaction's own rows, the next segment 1, then segment 2, and the first tier that
        // passes ends the search. Any other winner type fails every tier.
        retFlag = (((getWinnerType() == SINGLE_WINNER) && ((InteractionTable.getInstance().getTrialRows(
                getInteractionRow()).size()) > 0)) || ((getWinnerType() == MIXED_WINNER)
                && ((InteractionTable.getInstance().hasSubjectWinnerCandidates(getInteractionRow())) && (InteractionTable.getInstance().hasContentWinnerCandidates(getInteractionRow())))));

        if (retFlag == false)
        {
            // For segment 1 the trial rows are looked up across the campaign, while the candidates
            // are still looked up relative to this interaction.
            retFlag = (((getWinnerType() == SINGLE_WINNER) && ((InteractionTable.getInstance().getTrialRowsInSegment(
                    (getCampaign().getCampaignRow()), 1L)).size() > 0)) || ((getWinnerType() == MIXED_WINNER)
                    && ((InteractionTable.getInstance().hasSubjectWinnerCandidates(
                            getInteractionRow(), 1L)) && (InteractionTable.getInstance()
                            .hasContentWinnerCandidates(getInteractionRow(),
                                    1L)))));
        }
        if (retFlag == false)
        {
            retFlag = (((getWinnerType() == SINGLE_WINNER) && ((InteractionTable.getInstance().getTrialRowsInSegment(
                    (getCampaign().getCampaignRow()), 2L)).size() > 0)) || ((getWinnerType() == MIXED_WINNER)
                    && ((InteractionTable.getInstance().hasSubjectWinnerCandidates(
                            getInteractionRow(), 2L)) && (InteractionTable.getInstance()
                            .hasContentWinnerCandidates(getInteractionRow(),
                                    2L)))));
        }

        return retFlag;
    }

    public int getSubjectThreshold()
    {
        return getInteractionRow().getSubjectThreshold();
    }

    public void setSubjectThreshold(int value)
    {
        getInteractionRow().setSubjectThreshold(value);
    }

    public int getContentThreshold()
    {
        return getInteractionRow().getContentThreshold();
    }

    public void setContentThreshold(int value)
    {
        getInteractionRow().setContentThreshold(value);
    }

    public void setThresholdDate(Date date) throws BusinessObjectException
    {
        if (date == null)
        {
            getInteractionRow().setThresholdDate(null);
            return;

        }
        // Same null handling and 15-minute grace as setEffectiveDate, and a failure is reported
        // with the effective-date message text.
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(new Date());

        Calendar effective = Calendar.getInstance();
        effective.setTime(date);
        effective.add(Calendar.MINUTE, 15);
        if ((effective == null) || effective.before(rightNow))
        {
            throw new BusinessObjectException(I18n.get("message.error.effectivedate.before.presentdate",
                    locale));
        }

        else
        {
            getInteractionRow().setThresholdDate(date);
        }
    }

    public Date getThresholdDate()
    {
        return getInteractionRow().getThresholdDate();
    }

    public void setCandidateType(int candidate)
    {
        getInteractionRow().setCandidateType(candidate);
    }

    public int getCandidateType()
    {
        return getInteractionRow().getCandidateType();
    }

    public boolean isInteractionPaused()
    {
        return getInteractionRow().isPaused();
    }

    public void pause()
    {
        // Only sets the row flag; nothing is saved here.
        getInteractionRow().setPaused(true);
    }

    public void resume()
    {

        // Resuming requires a working channel. A chosen send handler must exist, must not be
        // deleted and must be active on the selected deployment; for SMS modes, an executable row
        // also needs an active server. The paused flag is cleared only after every check passes.
        if (getSendHandlerId() != 0)
        {
            SendHandlerRow sendHandlerRow = (SendHandlerRow) SendHandlerTable.getInstance()
                    .getRow(getSendHandlerId());
            // 9999 marks a deleted send handler
            if ((sendHandlerRow == null) || (sendHandlerRow.getStatus() == SendHandlerRow.STATUS_DELETED))
            {
                throw new BusinessObjectException(I18n.get("message.resumeMessage.cannotResume.deliveryChannel.deleted",
                        locale));
            } else
            {
                ClusterToSendHandlerRow row = ClusterToSendHandlerTable.getInstance()
                        .getClusterToSendHandler(getSendHandlerId(),
                                getSelectedActiveDeployment());
                // A missing handler-to-deployment mapping, or one with status 0, counts as
                // deactivated.
                if ((row == null) || (row.getStatus() == 0))
                {
                    throw new BusinessObjectException(I18n.get("message.resumeMessage.cannotResume.deliveryChannel.deactivated",
                            locale));
                }

            }
        }

        // check for active SMPP Server
        if (isSMSAnOption())
        {
            SmppServer smppServer = getSmppServer(true);

            if ((smppServer != null) && (getInteractionRow().isExecutable()))
            {
                if (!(smppServer.isActiveServer()))
                {
                    throw new BusinessObjectException(I18n.get("message.error.smppserver.not.active",
                            locale));
                }
            }
        }

        // all ok lets resume now
        getInteractionRow().setPaused(false);
    }

    // Copies this interaction's row into the same campaign and commits the copy.
    public InteractionRow copyInteractionRow(boolean copySegment)
    {
        // The copy is made in its own transaction, which is committed and closed here; the new row
        // is returned whatever commit() reports.
        TransactionManager tm = Database.getDB().getTransactionManager();
        InteractionTable table = InteractionTable.getInstance();
        InteractionRow newRow = table.copyInteraction(getInteractionRow(), getCampaign()
                .getCampaignRow(), copySegment, tm);

        Debug.BLV.println("Created a clone of message " + getInteractionRow().getName() + ", "
                + "the new message is called " + newRow.getName());

        try
        {
            tm.commit();
        } finally
        {
            tm.close();
        }

        return newRow;
    }

    protected boolean isModified()
    {
        return super.isModified();
    }

    public void setSmppServerId(long id)
    {
        getInteractionRow().setSmppServerId(id);
    }

    public long getSmppServerId()
    {
        return getInteractionRow().getSmppServerId();
    }

    public void setSmppSenderId(long id)
    {
        getInteractionRow().setSmppSenderId(id);
    }

    public long getSmppSenderId()
    {
        return getInteractionRow().getSmppSenderId();
    }

    public void setSmppMsgMode(int mode)
    {
        getInteractionRow().setSmppMsgMode(mode);
    }

    public int getSmppMsgMode()
    {
        return getInteractionRow().getSmppMsgMode();
    }

    public void setMsgSendingMode(int mode)
    {
        getInteractionRow().setMsgSendingMode(mode);
    }

    public int getMsgSendingMode()
    {
        return getInteractionRow().getMsgSendingMode();
    }

    public SmppServer getSmppServer()
    {
        return this.getSmppServer(false);
    }

    public SmppServer getSmppServer(boolean lookForDefaultServer)
    {
        // Server ID 0 means none and gives null. Without the default lookup, an ID of 1 is
        // returned as server 1 itself.
        long serverID = getSmppServerId();
        // An ID of 1 stands for the default server; when asked, resolve it to the actual server.
        if ((serverID == 1) && lookForDefaultServer)
        {
            serverID = getInteractionRow().getSmppServer();
        }
        if (serverID == 0)
        {
            return null;
        }
        return new SmppServer(serverID);
    }

    public SmppSenderObj getSmppSender()
    {
        long smppSenderID = this.getSmppSenderId();
        if (smppSenderID == 0)
        {
            return null;
        }
        return new SmppSenderObj(smppSenderID);
    }

    /**
     * <p>
     * Overridden to handle priority update at runtime.
     * </p>
     * 
     * @param tm transaction manager
     */
    public void update(TransactionManager tm)
    {
        // When a saved interaction outside an event-based campaign changes priority, its queued
        // instances are updated in the same transaction before the row itself is saved.
        // oriPriority then records the new value, so the next update does not repeat the change.
        int priority = getInteractionRow().getPriority();
        if (!isNewObject() && (priority != oriPriority) && !_mCampaign.isEventBased())
        {
            Debug.BL.println("Updating the priorities of all the instances of interaction "
                    + this.getName() + " to " + priority);
            InstanceQueueTable.getInstance().updateInstancePriority(getID(), priority, tm);
            oriPriority = priority;
        }
        super.update(tm);
    }

    public static VArray getMsgSendingModes(boolean allowSmppChoices, boolean allowDirectMail)
    {
        // IDs 0 to 3 match the codes tested by isSMSOnly, isSMSAnOption, isDirectMailOnly and
        // getMsgSendingModeName. The labels are fixed English text, not localized, and Email Only
        // is always present.
        VArray modes = new VArray();

        modes.addElement(new NameIDCouple("Email Only",
                0L));

        if (allowSmppChoices)
        {
            modes.addElement(new NameIDCouple("SMS Only",
                    1L));
            modes.addElement(new NameIDCouple("SMS preferred over Email",
                    2L));
        }

        if (allowDirectMail)
        {
            modes
                    .addElement(new NameIDCouple("Direct Mail",
                            3L));
        }
        return modes;
    }

    public boolean isSmppDlvrRcptSet()
    {
        return getInteractionRow().isSmppDlvrRcpt();
    }

    public void setSmppDlvrRcptFlag(boolean flag)
    {
        getInteractionRow().setSmppDlvrRcpt(flag);
    }

    public boolean isSMSOnly()
    {
        return (getMsgSendingMode() == 1);
    }

    public boolean isSMSAnOption()
    {
        return ((getMsgSendingMode() == 1) || (getMsgSendingMode() == 2))
                ? true
                : false;
    }

    public boolean isSMSUnicodeUsed(Message message)
    {
        // Returns false unless SMS is a sending mode and the message has a language.
        if (isSMSAnOption())
        {
            Language lang = message.getLanguage();
            if (lang != null)
            {
                int smppDataCoding = lang.getSmppDataCoding();
                // When the language's data coding is "same as SMSC", then check the actual data
                // coding on the smpp server.
                if (lang.getSmppDataCoding() == SmppServerRow.USE_SMSC_DEFAULT_DATA_CODING)
                {
                    SmppServer smppServer = getSmppServer(true);
                    // The server's default data coding is parsed as a decimal int, and
                    // Integer.parseInt throws NumberFormatException if it is not one. Without a
                    // server, the language's own value is kept.
                    if (smppServer != null)
                        smppDataCoding = Integer.parseInt(smppServer.getDefaultDataCoding());
                }
                // data coding 8 is unicode
                return (smppDataCoding == 8);
            }
        }
        return false;
    }

    public String getMsgSendingModeName()
    {
        // An unknown mode gives an empty string.
        String sendingMode = "";
        if (getMsgSendingMode() == 0)
        {
            sendingMode = "Email Only";
        } else if (getMsgSendingMode() == 1)
        {
            sendingMode = "SMS Only";
        } else if (getMsgSendingMode() == 2)
        {
            sendingMode = "SMS preferred over Email";
        } else if (getMsgSendingMode() == 3)
        {
            sendingMode = "Direct Mail";
        }
        return sendingMode;
    }

    public boolean isDirectMailOnly()
    {
        return (getMsgSendingMode() == 3);
    }

    /**
     * A boolean method which helps the interaction table to decide whether the interaction has to
     * be exported or not. As an Interaction may have different type of instances a boolean flag is
     * used to represent whether all the instances of that interaction are in exportable state or
     * not. Only if the status of interaction is exportable and all the instances are in exportable
     * status we will return true. Otherwise it will return false.
     */

    public boolean isExportable()
    {
        if ((getStatus() == Interaction.EXPORTABLE) && isAllExportableInstance())
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * A method which return a boolean flag indicating whether the interaction has some instances
     * left or all of them has exported.
     */

    public boolean isAllExportableInstance()
    {

        // Loads every queued instance of this interaction and fails on the first one not
        // READY_FOR_EXPORT; with no instances at all it returns true.
        VArray instances = InstanceQueueTable.getInstance().getAll(getInteractionRow());

        for (int i = 0; i < instances.size(); i++)
        {

            InstanceQueueRow inqRow = (InstanceQueueRow) instances.elementAt(i);

            // 70 is the exportable instance status
            if (inqRow.getStatus() != InstanceQueueRow.READY_FOR_EXPORT)
            {
                return false;
            }

        }

        return true;

    }

    public void setSelectedActiveDeployment(long selectedActiveDeployment)
    {
        getInteractionRow().setActiveDeployment(selectedActiveDeployment);
    }

    public long getSelectedActiveDeployment()
    {
        return getInteractionRow().getActiveDeployment();
    }

    public long getSendHandlerId()
    {
        return getInteractionRow().getSendHandlerId();
    }

    public void setSendHandlerId(long sendHandlerId)
    {
        getInteractionRow().setSendHandlerId(sendHandlerId);
    }

    public String getSendHandlerProps()
    {
        return getInteractionRow().getSendHandlerProps();
    }

    public void setSendHandlerProps(String sendHandlerProps)
    {
        getInteractionRow().setSendHandlerProps(sendHandlerProps);
    }

    public InteractionBounceHandlerList getBounceHandlers(boolean fresh)
    {
        // Passing true drops the cached list so a new one is built and registered as a dependent.
        if (fresh)
        {
            interactionBounceHandlerList = null;
        }

        if (interactionBounceHandlerList == null)
        {
            interactionBounceHandlerList = new InteractionBounceHandlerList(this);
            addToDependentList(interactionBounceHandlerList);
        }

        return interactionBounceHandlerList;
    }

    public boolean hasBounceEtCampaign()
    {
        // Any positive bounce campaign ID counts as linked.
        return (getInteractionRow().getBounceEtCampaignID() > 0);
    }

    public String getBounceEtCampaignName()
    {
        // Empty name when no bounce campaign row is found.
        CampaignRow bounceCamp = getInteractionRow().getBounceEtCampaign();

        if (bounceCamp != null)
        {
            return bounceCamp.getName();
        }

        return "";
    }

    public Campaign getBounceEtCampaign()
    {
        CampaignRow bounceCamp = getInteractionRow().getBounceEtCampaign();

        if (bounceCamp != null)
        {
            // Null when no bounce campaign is linked.
            return new BounceEventCampaign(bounceCamp);
        }

        return null;
    }

    public void generateBounceEtCampaign(boolean useOriginalMessageContent)
    {
        // Returns at once when a bounce campaign is already linked, so repeated calls do not
        // create a second one.
        if (hasBounceEtCampaign())
        {
            return;
        }

        // The campaign, its interaction, the event and this interaction's link to them are all
        // written through one transaction and committed together at the end.
        TransactionManager tm = Database.getDB().getTransactionManager();
        // creating the campaign
        CampaignRow bounceEtCampaignRow = createBounceEtCampaignRow(getCampaign().getCampaignRow(),
                tm, useOriginalMessageContent);
        // creating the event
        EventRow eventRow = EventTable.getInstance().createRow(bounceEtCampaignRow);
        eventRow.setSingleCustomer(true);
        eventRow.setExternalXml(false);
        eventRow
                .setName("Event for bounce ET campaign for " + getCampaign().getName());
        eventRow.setLocked(true);
        eventRow.update(tm);
        // updating the campaign
        bounceEtCampaignRow.setEventID(eventRow.getID());
        bounceEtCampaignRow.setBounceCampaign(true);
        bounceEtCampaignRow.setAssociatedBounceInteraction(getID());
        bounceEtCampaignRow.update(tm);

        Debug.BLV.println("Created a clone of campaign "
                + this.getCampaign().getCampaignRow().getName() + ", " + "the new campaign "
                + "is a bounce et campaign and it's called " + bounceEtCampaignRow.getName());
        // updating the interaction
        getInteractionRow().setBounceEtCampaign(bounceEtCampaignRow);
        // This interaction's link to the bounce campaign is written last, in the same transaction.
        getInteractionRow().update(tm);

        try
        {
            tm.commit();
        } finally
        {
            tm.close();
        }
    }

    public void deleteBounceEtCampaign()
    {
        if (!hasBounceEtCampaign())
        {
            return;
        }

        TransactionManager tm = Database.getDB().getTransactionManager();
        // the campaign row is not deleted but marked as deleted
        CampaignRow campaign = getBounceEtCampaign().getCampaignRow();
        // The name gets the deletion time appended and the back link to this interaction is
        // cleared.
        campaign.setName(getBounceEtCampaign().getName() + " (deleted on " + new Date() + ")");
        campaign.setStatus(CampaignRow.STATUS_DELETED);
        campaign.setAssociatedBounceInteraction(0);
        campaign.update(tm);

        // Each main interaction of the bounce campaign is marked deleted, and its recyclable
        // queued instance, if there is one, is set to TERMINATED.
        VArray campaignInteractions = campaign.getInteractions(MAIN_MESSAGE);
        for (int i = 0; i < campaignInteractions.size(); i++)
        {
            InteractionRow interaction = (InteractionRow) campaignInteractions.elementAt(i);
            interaction.setStatus(InteractionRow.STATUS_DELETED);
            interaction.update(tm);

            InstanceQueueRow instance = InstanceQueueTable.getInstance().getRecyclableInstance(
                    interaction);
            if (instance != null)
            {
                instance.setStatus(InstanceQueueRow.TERMINATED);
                instance.update(tm);
            }
        }

        // updating the interaction
        getInteractionRow().setBounceEtCampaignID(0);
        // Clearing the link to 0 makes hasBounceEtCampaign() false, so generateBounceEtCampaign()
        // can create a new one later.
        getInteractionRow().update(tm);

        try
        {
            tm.commit();
        } finally
        {
            tm.close();
        }
    }

    private CampaignRow createBounceEtCampaignRow(CampaignRow originalRow, TransactionManager tm,
            boolean useOriginalMessageContent)
    {
        // the bounce et campaign is a copy of the original campaign
        CampaignRow newRow = (CampaignRow) originalRow.copy();
        newRow.setType(CampaignRow.EVENT_CAMPAIGN);
        newRow.setName("Bounce ET campaign for interaction " + this.getName());
        newRow.setStatus(CampaignRow.STATUS_CREATING);
        newRow.setExpirationDate(null);
        newRow.setDepartmentID(originalRow.getDepartmentID());
        newRow.setAssociatedBounceInteraction(getID());
        newRow.update(tm);

        InteractionRow newInterRow = null;
        // With original content, the interaction is copied together with its segment (the true
        // argument); otherwise a blank row is created.
        if (useOriginalMessageContent)
        {
            newInterRow = InteractionTable.getInstance().copyInteraction(getInteractionRow(),
                    newRow, true, tm);
        } else
        {
            newInterRow = (InteractionRow) InteractionTable.getInstance().createRow();
        }
        newInterRow.setCampaignID(newRow.getID());
        newInterRow.setName("Bounce ET interaction for interaction " + this.getName());
        newInterRow.setType(MAIN_MESSAGE);
        // The new interaction is effective from now, has no due or expiration date and has its
        // schedule marked chosen. It uses the same preset periodicity the constructor gives
        // event-based interactions.
        newInterRow.setNextDueDate(null);
        newInterRow.setEffectiveDate(new Date());
        newInterRow.setExpirationDate(null);
        Periodicity periodicity = new Periodicity(200);
        periodicity.setDays(7); // exactly once a week. will be used only for etc.
        newInterRow.setPeriodicity(periodicity);
        newInterRow.setScheduleChosed(true);
        newInterRow.update(tm);

        // Returns the campaign row, not the interaction row.
        return newRow;
    }

    public void addDependentInteractionList(InteractionList list)
    {
        addToDependentList(list);
    }

}
