/*
 * Shared constants for the campaign GUI: integer tab identifiers and JSP file names that pages
 * compare against and navigate to. The class is abstract and has only static fields, so it is used
 * only for its constants. Several names share one file: the J_CAMP_ROLLOUT_* and J_ROLLOUT_*
 * schedule, approval, notification and launch names, and J_MSG_SUMMARY with J_MSG_ROLLOUT_SUMMARY.
 * Code comparing page names by string treats such pairs as the same page.
 * MessageTrialDetailPage.alertMessage repeats six message file names as literals, so renaming
 * those files here also means changing that list.
 */
package com.soltedex.connect.gui.camp;

public abstract class PageNames
{
    /**
     * Tab identifiers run from 1 to 14 with no gaps or repeats, so each value names exactly one
     * tab.
     */
    static final public int TAB_DEFINE              = 1;
    static final public int TAB_TARGET              = 2;
    static final public int TAB_SUMMARY             = 3;
    static final public int TAB_CONTENT             = 4;
    static final public int TAB_LINKS               = 5;
    static final public int TAB_STORAGE             = 6;
    static final public int TAB_STAGE               = 7;
    static final public int TAB_ROLLOUT_SCHEDULE    = 8;
    static final public int TAB_ROLLOUT_APPROVAL    = 9;
    static final public int TAB_ROLLOUT_NOTIFICATION= 10;
    static final public int TAB_ROLLOUT_LAUNCH      = 11;
    /**
     * Rollout customers has a tab id and the file J_ROLLOUT_CUSTOMERS but no J_CAMP_ROLLOUT_*
     * counterpart.
     */
    static final public int TAB_ROLLOUT_CUSTOMERS  = 12;
    static final public int TAB_QUIET_PERIODS       = 13;
    static final public int TAB_BOUNCE_HANDLERS     = 14;
   
    /**
     * The campaign list page; the names below are the detail pages of one campaign.
     */
    static final public String J_CAMP_LIST      = "campaignList.jsp";

    static final public String J_CAMP_DEFINE    = "campaignDefine.jsp";
    static final public String J_CAMP_TARGET    = "campaignTarget.jsp";
    static final public String J_CAMP_SUMMARY   = "campaignSummary.jsp";
    static final public String J_CAMP_ATTRIBUTE = "campaignAttribute.jsp";
    static final public String J_CAMP_SEED      = "campaignSeed.jsp";
    static final public String J_CAMP_EXPIRATION = "campaignExpiration.jsp";

    static final public String J_CAMP_EVENT     = "campaignEventDefine.jsp";

    /**
     * The three target list pages split the target tab into conversation, audience and segment
     * lists.
     */
    static final public String J_CAMP_TARGET_CONV = "campaignTargetConversationList.jsp";
    static final public String J_CAMP_TARGET_AUDIENCE = "campaignTargetAudienceList.jsp";
    static final public String J_CAMP_TARGET_SEGMENT = "campaignTargetSegmentList.jsp";

    static final public String J_CAMP_POLL     = "periodicCampDetail.jsp";
    static final public String J_CAMP_EVENT_PARAM     = "campaignEventParamDefine.jsp";

    static final public String J_CAMP_SUBSCRIBE_DETAIL = "campaignSubscribeDetail.jsp";
    static final public String J_CAMP_IMPORT = "importCampaign.jsp";

    /**
     * These four hold the same file names as J_ROLLOUT_SCHEDULE, J_ROLLOUT_APPROVAL,
     * J_ROLLOUT_NOTIFICATION and J_ROLLOUT_LAUNCH, so both sets of names point at one set of JSPs.
     */
    static final public String J_CAMP_ROLLOUT_SCHEDULE      = "rolloutSchedule.jsp";
    static final public String J_CAMP_ROLLOUT_APPROVAL      = "rolloutApproval.jsp";
    static final public String J_CAMP_ROLLOUT_NOTIFICATION  = "rolloutNotification.jsp";
    static final public String J_CAMP_ROLLOUT_LAUNCH        = "rolloutLaunch.jsp";
    /**
     * Quiet periods appear both as a campaign tab page and as a separate define page for a single
     * period.
     */
    static final public String J_CAMP_QUIET_PERIODS         = "quietPeriod.jsp";

    static final public String J_QUIET_PERIOD_DEFINE        = "quietPeriodDefine.jsp";


    static final public String J_MSG_DEFINE             = "messageDefine.jsp";
    /**
     * Content, content2, links, manual links, stage and summary are the six file names that
     * MessageTrialDetailPage.alertMessage checks by literal string.
     */
    static final public String J_MSG_CONTENT            = "messageContent.jsp";
    static final public String J_MSG_CONTENT2           = "messageContent2.jsp";
    static final public String J_MSG_NEW_CONTENT        = "messageNewContent.jsp";
    static final public String J_MSG_LINKS              = "messageLinks.jsp";
    static final public String J_MSG_MANUAL_LINKS       = "messageManualLinks.jsp";
    static final public String J_MSG_STAGE              = "messageStage.jsp";
    static final public String J_MSG_SUMMARY            = "messageSummary.jsp";
    /**
     * The trial detail page edited by MessageTrialDetailPage.
     */
    static final public String J_MSG_TRIAL_DETAIL               = "messageTrialDetail.jsp";
    static final public String J_MSG_FOLLOWUP_DEFINE    = "messageFollowUpDefine.jsp";
    static final public String J_MSG_ENTER_STAGE_PARAM  = "messageEnterStageParam.jsp";
    static final public String J_MSG_EDIT_LINK          = "messageEditLink.jsp";
    static final public String J_MSG_PARAM_OVERVIEW     = "messageParamOverview.jsp";
    static final public String J_MSG_PARAM_ATTR         = "messageAttrParam.jsp";
    static final public String J_MSG_PARAM_RECENCY      = "messageRecencyParam.jsp";
    static final public String J_MSG_PARAM_FREQUENCY    = "messageFrequencyParam.jsp";
    static final public String J_MSG_PARAM_CONVERSION   = "messageConversionParam.jsp";
    static final public String J_MSG_PARAM_MONETARY     = "messageMonetaryParam.jsp";
    static final public String J_MSG_VIEW_CONTENT       = "messageViewContent.jsp";
    static final public String J_MSG_EXPIRATION         = "messageExpiration.jsp";
	/**
	 * External messages use their own expiration page, distinct from J_MSG_EXPIRATION.
	 */
	static final public String J_MSG_EXTERNAL_EXPIRATION         = "externalMessageExpiration.jsp";

    static final public String J_ATT_PARAM_ATTR         = "attachmentAttrParam.jsp";
    static final public String J_ATT_PARAM_OVERVIEW     = "attachmentParamOverview.jsp";

    // Rollout Pages for Followup, Periodic followup and Periodic
    static final public String J_ROLLOUT_SCHEDULE = "rolloutSchedule.jsp";
    /**
     * Only the schedule has a separate "_main" variant. The other rollout names below repeat the
     * campaign rollout files.
     */
    static final public String J_ROLLOUT_SCHEDULE_MAIN = "rolloutSchedule_main.jsp";
    static final public String J_ROLLOUT_APPROVAL = "rolloutApproval.jsp";
    static final public String J_ROLLOUT_NOTIFICATION = "rolloutNotification.jsp";
    static final public String J_ROLLOUT_LAUNCH = "rolloutLaunch.jsp";
    static final public String J_ROLLOUT_CUSTOMERS = "rolloutCustomers.jsp";
    
    // Rollout Pages for MessageStages
    static final public String J_MSG_ROLLOUT_SCHEDULE       = "messageSchedule.jsp";
    static final public String J_MSG_ROLLOUT_APPROVAL       = "messageApproval.jsp";
    static final public String J_MSG_ROLLOUT_NOTIFICATION   = "messageNotification.jsp";
    /**
     * Holds the same file as J_MSG_SUMMARY, so message stage rollouts end on the ordinary message
     * summary page.
     */
    static final public String J_MSG_ROLLOUT_SUMMARY        = "messageSummary.jsp";
    
    // auto main messages and rollouts
    static final public String J_MSG_AUTO_MAIN              = "autoMessageContent.jsp";
    /**
     * The auto-main schedule is a third schedule file, separate from rolloutSchedule.jsp and
     * rolloutSchedule_main.jsp.
     */
    static final public String J_ROLLOUT_SCHEDULE_AUTO_MAIN = "rolloutSchedule_automain.jsp";
    
    // bounce campaigns pages
    static final public String J_MSG_BOUNCE_HANDLERS = "mappedBounceHandlers.jsp";
    /**
     * The bounce handler mapping page and the list of bounce campaigns for a message.
     */
    static final public String J_MSG_BOUNCE_LIST = "messageBounceETCampaignList.jsp";
    
    
}
