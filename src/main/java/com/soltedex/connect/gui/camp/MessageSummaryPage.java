/*
 * Backs a JSP summary page for one interaction of a campaign. The constructor takes the campaign
 * and interaction from the navigator and caches the interaction's message and the audience count
 * for its segment; the public getters turn that state into localized strings, counts and flags for
 * display. Many getters return the shared VARIES label for automated main messages and the
 * notSpecified label when a value is missing, and several build HTML fragments with red markup for
 * invalid items. The link, image and merge-tag summaries share one pattern of singular or plural
 * labels for the total, valid and invalid counts. Of the two processEvent overloads, one
 * recalculates audience counts and the other hands a one-element rollout list back to the
 * navigator.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionGroup;
import com.soltedex.connect.common.bl.conversation.InteractionGroupList;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.bl.conversation.MessageAttachmentList;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.bl.tq.InteractionAudienceCount;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentList;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.Periodicity;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.InteractionApprovalRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class MessageSummaryPage extends NewJspPage {

	/**
	 * Labels are resolved once per page instance by field initializers. These run after the
	 * superclass constructor returns, so they use whatever loc holds at that point. Each
	 * ONE_/MULTI_ pair gives the singular and plural wording for a count, chosen by whether the
	 * count equals exactly 1.
	 */
	private final String ONE_LINK_TOTAL = I18n.get("message.summary.label.one.link.total", loc);
	private final String MULTI_LINK_TOTAL = I18n.get("message.summary.label.multi.link.total", loc);
	private final String ONE_LINK_VALID = I18n.get("message.summary.label.one.link.valid", loc);
	private final String MULTI_LINK_VALID = I18n.get("message.summary.label.multi.link.valid", loc);
	private final String ONE_LINK_INVALID = I18n.get("message.summary.label.one.link.invalid", loc);
	private final String MULTI_LINK_INVALID = I18n.get("message.summary.label.multi.link.invalid", loc);
	private final String ONE_IMAGE_TOTAL = I18n.get("message.summary.label.one.image.total", loc);
	private final String MULTI_IMAGE_TOTAL = I18n.get("message.summary.label.multi.image.total", loc);
	private final String ONE_IMAGE_VALID = I18n.get("message.summary.label.one.image.valid", loc);
	private final String MULTI_IMAGE_VALID = I18n.get("message.summary.label.multi.image.valid", loc);
	private final String ONE_IMAGE_INVALID = I18n.get("message.summary.label.one.image.invalid", loc);
	private final String MULTI_IMAGE_INVALID = I18n.get("message.summary.label.multi.image.invalid", loc);
	private final String ONE_MERGE_TOTAL = I18n.get("message.summary.label.one.merge.total", loc);
	private final String MULTI_MERGE_TOTAL = I18n.get("message.summary.label.multi.merge.total", loc);
	private final String ONE_MERGE_VALID = I18n.get("message.summary.label.one.merge.valid", loc);
	private final String MULTI_MERGE_VALID = I18n.get("message.summary.label.multi.merge.valid", loc);
	private final String ONE_MERGE_INVALID = I18n.get("message.summary.label.one.merge.invalid", loc);
	private final String MULTI_MERGE_INVALID = I18n.get("message.summary.label.multi.merge.invalid", loc);
	private String ONE_EVENT_PARAM = I18n.get("message.summary.label.one.event.param", loc);
	private final String MULTI_EVENT_PARAM = I18n.get("message.summary.label.multi.event.param", loc);
	private final String ONE_MSG_PARAM = I18n.get("message.summary.label.one.msg.param", loc);
	private final String MULTI_MSG_PARAM = I18n.get("message.summary.label.multi.msg.param", loc);

	private final String STAGE = I18n.get("message.summary.label.stage", loc);
	private final String NO_STAGE = I18n.get("message.summary.label.noStage", loc);
	/**
	 * notSpecified is the HTML variant of the not-specified label; getParamSummary uses the plain
	 * key instead. VARIES is the placeholder many getters return for automated main messages.
	 */
	private final String notSpecified = I18n.get("message.summary.label.notSpecified.html", loc);
	private final String VARIES = I18n.get("message.summary.label.varies", loc);

	/**
	 * Page state filled in the constructor; _mMessage and _mCustomers stay null when the navigator
	 * has no interaction.
	 */
	private Campaign _mCamp = null;
	private Interaction _mInter = null;
	private Message _mMessage = null;
	private AudienceCount _mCustomers = null;
	private CampaignDisplayFormats displayFormats = null;
	/**
	 * locale is the browser locale, used for number formatting, user names, recurrence and
	 * attachment text, while most labels use the superclass loc.
	 */
	private Locale locale = Localizer.getBrowserLocale();
    /**
     * Supplies localized weekday names to dayOfWeek; it is built from loc, not from the browser
     * locale.
     */
    DateFormatSymbols dfs = new DateFormatSymbols(loc);

	/**
	 * Only when an interaction exists are its message and the campaign's audience count for its
	 * segment cached; the display formats are built from the campaign in every case.
	 */
	public MessageSummaryPage(CampNavigator nav, HttpServletRequest request) {
		super(nav, request);
		_mCamp = nav.getCampaign();
		_mInter = nav.getInteraction();
		//The Interaction can be null
		if(_mInter != null) {
			_mMessage = _mInter.getMessage();
			Segment seg = _mInter.getSegment();
			_mCustomers = _mCamp.getAudienceCount( seg );
		}
		displayFormats = new CampaignDisplayFormats(_mCamp);
	}

	public String getInteractionName() {
		// With no interaction there is no name to show, so the HTML not-specified label stands in.
		if (_mInter == null) return notSpecified;
		return _mInter.getName();
	}
	
	/**
	 * The VARIES check comes before the message null check, so automated main messages show VARIES
	 * even when they have no message.
	 */
	public String getMessageName() {
		// interaction type 4: message details vary
		if (_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE){
			return VARIES;
		}
		if (_mMessage == null) return notSpecified;
		return _mMessage.getName();
	}

	public String getInteractionTypeName() {
		if (_mInter == null)
			return notSpecified;
		return _mInter.getTypeName();
	}

	/**
	 * Reads the interaction's own audience count rather than the cached _mCustomers, casting it to
	 * InteractionAudienceCount. Its calculated count is formatted by Localizer for the browser
	 * locale.
	 */
	public String getCustomersCount() {
		InteractionAudienceCount iCount = null;
		// sending mode 1: count against the SMS filter
		if (_mInter.getMsgSendingMode() == 1) {
			iCount = (InteractionAudienceCount)_mInter.getAudienceCount(TargetingQueryTable.getInstance().getSMSFilterID());
		} else {
			iCount = (InteractionAudienceCount)_mInter.getAudienceCount();
		}
		return Localizer.getLongAsLocalizedString(iCount.getCalculatedCount(), locale);
	}

	/**
	 * Maps the interaction's definition status to display text. Each listed problem status wraps a
	 * specific reason in the shared html.red.incomplete message. The complete status gives the
	 * complete label, and any other value falls back to the interaction's own status name.
	 */
	public String getStatusName() {
		int interStatusValue = _mInter.getDefinitionStatus();
		// definition status codes: 1..20 are errors, 25 means complete
        switch(interStatusValue) {
            case Interaction.NO_CONVERSATION_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.conversation.not.chosen", loc)});
            case Interaction.ETC_NOEVENT_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.event.not.chosen", loc)});
            case Interaction.NO_MESSAGE_ROLLOUT_VALUE:
				return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.message.not.defined", loc)});
            case Interaction.EMPTY_SUBJECT_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.subject.not.defined", loc)});
            case Interaction.NO_SENDNAME_ROLLOUT_VALUE:
	            return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.sender.not.defined", loc)});
            case Interaction.NO_BODIES_ROLLOUT_VALUE:
            	return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.body.not.defined", loc)});
            case Interaction.EMPTY_MESSAGEBODY_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.body.empty", loc)});
            case Interaction.URL_INVALID_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.content.not.validated", loc)});
            case Interaction.LINK_INVALID_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.link.not.valid", loc)});
            case Interaction.MERGETAGS_INVALID_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.merge.not.valid", loc)});
            case Interaction.BADIMAGE_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.image.bad", loc)});
            case Interaction.ETC_XSL_NOXML_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.no.parameter.or.xml", loc)});
            case Interaction.XSL_NOPARAM_ROLLOUT_VALUE:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.no.parameter", loc)});
            case Interaction.FOLLOWUP_NOPARENT_ROLLOUT_VALUE:
            	return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.no.link.followup", loc)});
            case Interaction.NO_MESSAGE_WINNER:
            	return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
            		I18n.get("message.summary.error.no.criteria", loc)});
			// For the invite and unsubscribe cases the reason text comes from the helpers below,
			// which name either the interaction type or the campaign type.
			case Interaction.INVITE_FRIEND_LINK_NOT_ALLOWED:
            	return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
            		getInviteFriendErrorMsg()});	
			case Interaction.UNSUBSCRIBE_ME_LINK_NOT_ALLOWED:
            	return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
            		getUnsubscribeMeErrorMsg()});
            case Interaction.NO_SMPP_SERVER_SPECIFIED:
                return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.smpp.not.chosen", loc)});
			case Interaction.NO_DEFAULT_ACTIVE_DEPLOYMENT:
				return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.no.deployment.defined", loc)});
			case Interaction.ET_BOUNCE_NOT_LAUNCHED:
				return I18n.get("message.summary.error.html.red.incomplete", loc, new Object[] {
					I18n.get("message.summary.error.etbounce.not.launched", loc)});
            case Interaction.TRUE_ROLLOUT_VALUE:
				return I18n.get("message.summary.label.complete", loc);
            default: return _mInter.getStatusName();
		}
	}
	
	/**
	 * A follow-up message names its own interaction type in the invite-not-allowed text; any other
	 * interaction names the campaign type instead.
	 */
	private String getInviteFriendErrorMsg() {
		if (_mInter.getType() == Interaction.FOLLOWUP_MESSAGE) {
			return I18n.get("message.summary.error.invite.not.allowed", loc, new Object[] {
				_mInter.getTypeName()});
		}
		return I18n.get("message.summary.error.invite.not.allowed", loc, new Object[] {
			_mCamp.getTypeName()});
	}
	
	/**
	 * Same choice as getInviteFriendErrorMsg: the follow-up interaction type, else the campaign
	 * type, fills the unsubscribe-not-allowed text.
	 */
	private String getUnsubscribeMeErrorMsg() {
		if (_mInter.getType() == Interaction.FOLLOWUP_MESSAGE) {
			return I18n.get("message.summary.error.unsubscribe.not.allowed", loc, new Object[] {
				_mInter.getTypeName()});
		}
		return I18n.get("message.summary.error.unsubscribe.not.allowed", loc, new Object[] {
			_mCamp.getTypeName()});
	}

	public String getSubject() {
		if (_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE) return VARIES;
		if (_mMessage == null) return notSpecified;
		String _subject = _mMessage.getSubject();
		// A null or empty subject is treated the same as a missing message.
		return (_subject == null || _subject.equals("")) ? notSpecified : _subject;
	}

	/**
	 * Sending mode 1 is checked first, so those interactions show notSpecified even when they are
	 * automated main messages.
	 */
	public String getSenderName() {
		if (_mInter.getMsgSendingMode() == 1) return notSpecified;
		if (_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE) return VARIES;
		if (_mMessage == null) return notSpecified;
		String sendName = _mMessage.getSelectedSenderName();
		// A sender name equal to the localized not.set text counts as empty.
		if(sendName.equals("") || sendName.equals(I18n.get("not.set",loc)))
			return notSpecified;
		return sendName;
	}

	/**
	 * Returns an empty VArray when there is no message, so the image and merge-tag loops below run
	 * zero times instead of needing a null check.
	 */
	public VArray getMessageBodies() {
		if (_mMessage == null)
			return new VArray();
		return _mMessage.getBodies();
	}

	public String getXHTMLSummary() {

		// Returns null when there is no interaction or message, or when the send handler id is not
		// positive.
		if (_mInter == null || _mMessage == null)
			return null;

		long sendHandlerId = _mInter.getSendHandlerId();
		if (sendHandlerId <= 0)
			return null;

		SendHandlerRow sendHandlerRow = (SendHandlerRow) SendHandlerTable
				.getInstance().getRow(sendHandlerId);
		String className = "";
		// A missing handler row and a null class name both become an empty string, so toLowerCase
		// cannot throw.
		if (sendHandlerRow != null)
			className = sendHandlerRow.getClassName();
		if (className == null)
			className = "";
		// Lowercasing makes the fax plugin match case-insensitive.
		className = className.toLowerCase();

		if (className.indexOf("faxsenderplugin") != -1) {
			String contentCharset = null;
			LanguageRow language = _mMessage.getMessageRow().getLanguage();
			if (language != null)
				contentCharset = language.getContentCharset();
			MessageBody htmlBody = _mMessage.getHtmlBody();
			if (htmlBody != null) {
				String contentURL = htmlBody.getContentURL();
				if (contentURL != null && contentURL.length() > 0) {
					MessageHandler.getRealURL(contentURL, _mInter
							.getCampaign().getCampaignRow().getUrlPrefix());
				}
			}
		}
		return null;
	}

	/**
	 * Builds an HTML line from the good and bad link counts. For example, 2 good and 1 bad gives
	 * "3 MULTI_LINK_TOTAL 2 MULTI_LINK_VALID, <font color='red'>1 ONE_LINK_INVALID</font>".
	 * Dynamic messages keep both counts at zero, so they take the total-zero label.
	 */
	public String getLinkSummary() {
		if (_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE) return VARIES;
		if (_mMessage == null) return notSpecified;
		int bad = 0;
		int good = 0;
		
		//if the message is dynamic we will not determine the number of good vs. bad
		if (!_mMessage.isDynamic()) {
			bad = _mMessage.getBadLinkCount();
			good = _mMessage.getGoodLinkCount();
		} 
		int total = good + bad;

		String summary = "";

		// Returning early here means the text below always describes at least one link.
		if (total == 0)
			return I18n.get("message.summary.label.total.zero", loc);

		if(total==1){
			summary += total + " " + ONE_LINK_TOTAL;
		}else{
			summary += total + " " + MULTI_LINK_TOTAL;
		}
		// Zero valid links uses the plural wording, as in "0 MULTI_LINK_VALID".
		if(good==1) {
			summary += " " + good + " " + ONE_LINK_VALID;
		} else {
			summary += " " + good + " " + MULTI_LINK_VALID;
		}
		
		// The red invalid part is appended only when bad is 1 or more; with no bad links the
		// summary ends after the valid count.
		if(bad==1)
			summary += ", " + "<font color='red'>" + bad + " " + ONE_LINK_INVALID+"</font>";
		if(bad>1)
			summary += ", " + "<font color='red'>"+ bad + " " + MULTI_LINK_INVALID+"</font>";
		
		return summary;
	}

	/**
	 * Returns a count, not text: the sum of good image counts over all message bodies, which is 0
	 * when there are no bodies.
	 */
	public int getGoodImageSummaryText() {
		int good = 0;
		VArray bodies = getMessageBodies();
		for (int i = 0; i < bodies.size(); i++) {
			MessageBody body = (MessageBody) bodies.elementAt(i);
			good += body.getGoodImageCount();
		}
		return good;
	}
	
	/**
	 * Sum of bad image counts over all message bodies, 0 when there are none.
	 */
	public int getBadImageSummaryText() {
		int bad = 0;
		VArray bodies = getMessageBodies();
		for (int i = 0; i < bodies.size(); i++) {
			MessageBody body = (MessageBody) bodies.elementAt(i);
			bad += body.getBadImageCount();
		}
		return bad;
	}

	/**
	 * True when the bodies report at least one image, good or bad. Each call walks the bodies
	 * twice, once per counter.
	 */
	public boolean showImageSummary() {
		int bad = getBadImageSummaryText(); 
		int good = getGoodImageSummaryText(); 
		int total = good + bad;
		
		if (total == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Uses the same wording scheme as getLinkSummary but has no zero-total return. With no images
	 * it yields "0 MULTI_IMAGE_TOTAL 0 MULTI_IMAGE_VALID", the case in which showImageSummary
	 * returns false.
	 */
	public String getImageSummary() {
		int bad = getBadImageSummaryText(); 
		int good = getGoodImageSummaryText(); 
		int total = good + bad;
		
		String summary = "";
		
		if(total==1){
			summary += total + " " + ONE_IMAGE_TOTAL;
		}else{
			summary += total + " " + MULTI_IMAGE_TOTAL;
		}
		if(good==1) {
			summary += " " + good + " " + ONE_IMAGE_VALID;
		} else {
			summary += " " + good + " " + MULTI_IMAGE_VALID;
		}
		
		if(bad==1)
			summary += ", " + "<font color='red'>" + bad + " " + ONE_IMAGE_INVALID+"</font>";
		if(bad>1)
			summary += ", " + "<font color='red'>"+ bad + " " + MULTI_IMAGE_INVALID+"</font>";
		
		return summary;
	}
	
	/**
	 * Sum of bad merge-tag counts across every message body.
	 */
	public int getBadMergeTagSummaryText() {
		int bad = 0;
		VArray bodies = getMessageBodies();
		for (int i = 0; i < bodies.size(); i++) {
			MessageBody body = (MessageBody) bodies.elementAt(i);
			bad += body.getBadMergeTagCount();
		}
		return bad;
	} 
	
	/**
	 * Sum of good merge-tag counts across every message body.
	 */
	public int getGoodMergeTagSummaryText() {
		int good = 0;
		VArray bodies = getMessageBodies();
		for (int i = 0; i < bodies.size(); i++) {
			MessageBody body = (MessageBody) bodies.elementAt(i);
			good += body.getGoodMergeTagCount();
		}
		return good;
	}
	
	/**
	 * True when at least one merge tag, good or bad, is found in the bodies.
	 */
	public boolean showMergeTagSummary() {
		int bad = getBadMergeTagSummaryText(); 
		int good = getGoodMergeTagSummaryText(); 
		int total = good + bad;
		
		if (total == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Same structure as getImageSummary. For example, 1 good and 0 bad gives "1 ONE_MERGE_TOTAL 1
	 * ONE_MERGE_VALID" with no red part.
	 */
	public String getMergeTagSummary() {
		int bad = getBadMergeTagSummaryText(); 
		int good = getGoodMergeTagSummaryText(); 
		int total = good + bad;
		
		String summary = "";
		
		if(total==1){
			summary += total + " " + ONE_MERGE_TOTAL;
		}else{
			summary += total + " " + MULTI_MERGE_TOTAL;
		}
		if(good==1) {
			summary += " " + good + " " + ONE_MERGE_VALID;
		} else {
			summary += " " + good + " " + MULTI_MERGE_VALID;
		}
		
		if(bad==1)
			summary += ", " + "<font color='red'>" + bad + " " + ONE_MERGE_INVALID+"</font>";
		if(bad>1)
			summary += ", " + "<font color='red'>"+ bad + " " + MULTI_MERGE_INVALID+"</font>";
		
		return summary;
	}

	/**
	 * Counts the campaign event's parameters and the message's parameters and joins whichever are
	 * non-zero. For example, 2 event parameters and 1 message parameter give "2 MULTI_EVENT_PARAM,
	 * 1 ONE_MSG_PARAM".
	 */
	public String getParamSummary() {
		Event event = _mCamp.getEvent();
		int evParam = 0;
		int msgParam = 0;
		String evStrParam = "";
		String msgStrParam = "";
		String evText = "";
		String msgText = "";
		if (event != null) {
			EventParameterList param_list = event.getParameters();
			if(param_list != null) {
				evParam = param_list.size();
				evStrParam = (new Integer(evParam)).toString();
				if(evParam==1) {
					evText = evStrParam + " " + ONE_EVENT_PARAM;
				} else {
					evText = evStrParam + " " + MULTI_EVENT_PARAM;
				}
			}
		}

		if(_mMessage != null) {
			// the parameter list can be null
			BusinessObjectList list = _mMessage.getParameters();
			if(list != null) {
				msgParam = _mMessage.getParameters().size();
				msgStrParam = (new Integer(msgParam)).toString();
				if(msgParam==1) {
					msgText = msgStrParam + " " + ONE_MSG_PARAM;
				} else {
					msgText = msgStrParam + " " + MULTI_MSG_PARAM;
				}
			}
		}

		// A null event, message or list leaves its count at 0. When both counts are 0 the plain
		// not-specified label is returned, not the HTML one.
		if(evParam==0 && msgParam==0) {
			return I18n.get("message.summary.label.notSpecified", loc);
		} else if(evParam==0){
			return msgText;
		} else if(msgParam==0){
			return evText;
		} else {
			return evText + ", " + msgText;
		}
	}

	/**
	 * Chooses between the staged label and the no-stage text by the interaction's staged flag.
	 */
	public String getStageSummary() {
		if (_mInter.isStaged())	return I18n.get("message.stage.label.stage", loc);
		return I18n.get("message.stage.error.noStage", loc);
	}

	/**
	 * A selected deployment id of 0 shows the default label. Any other id is looked up in the
	 * deployment table, and a missing row shows the none label.
	 */
	public String getActiveDeployment() {
		if (_mInter.getSelectedActiveDeployment() == 0) {
			return I18n.get("edit.default", locale);
		} else {
			DeploymentRow deployment = (DeploymentRow) DeploymentTable.getInstance().getRow(_mInter.getSelectedActiveDeployment());
			if (deployment != null) {
				return deployment.getName();
			} else {
				return I18n.get("none", loc);
			}
		}
	}

	/**
	 * Joins the names of selected groups as quoted, comma-separated values, such as "A","B", with
	 * no separator before the first name. Returns an empty string when no group from index 1
	 * onward is selected.
	 */
	private String getStagedGroupList() {
		InteractionGroupList group_list = new InteractionGroupList(_mInter);
		String name_list = "";
		for (int i = 1; i < group_list.size(); i++) { // i = 1 to skip over dummy interaction group
			InteractionGroup group = (InteractionGroup) group_list.elementAt(i);
			if (group.isSelected()) {
				if (name_list.length() == 0)
					name_list += "\"" + group.getName() + "\"";
				else
					name_list += "," + "\"" + group.getName() + "\"";
			}
		}
		return name_list;
	}

	/**
	 * Recalculates in order: the conversation's audience count, the campaign's total count, then
	 * the count for the interaction's segment.
	 */
	public void processEvent(UIEvent ev) {
		_mCamp.getConversation().getAudienceCount().calculate();
		_mCamp.getAudienceCount().calculate();
		Segment seg = _mInter.getSegment();
		// In sending mode 1 the segment count is taken with the SMS filter id and recalculated
		// through calculate(1) instead of calculate().
		if (_mInter.getMsgSendingMode() == 1) {
			long smsFilterID = TargetingQueryTable.getInstance().getSMSFilterID();
			_mCamp.getAudienceCount(seg, smsFilterID).calculate(1);
		} else {
			_mCamp.getAudienceCount(seg).calculate();
		}
		
	}

	public void setValues() throws BusinessObjectException {
	}

    /**
     * Wraps the current interaction in a one-element InteractionList for the campaign and stores
     * it on the navigator as the rollout list. The cast requires nav to be a CampNavigator.
     */
    public void processEvent(GoNoUpdateEvent ev) {
        VArray interaction_array = new VArray();

        interaction_array.addElement(_mInter);

        InteractionList list = new InteractionList(_mCamp, interaction_array);

        ((CampNavigator) nav).setOrigionalRollOutList(list);
    }

    /**
     * Delegates to the interaction, returning the same result as isReadyToRollout.
     */
    public boolean canRollOut() {
        return _mInter.isReadyToRollout();
    }

	/**
	 * Calculation is offered only when the campaign has a conversation and is not a
	 * single-customer event campaign.
	 */
	public boolean showCalculate() {
		Conversation _mConv = _mCamp.getConversation();
		if (_mConv == null) {
			return false;
		} else if (_mCamp.isSingleCustomerEventCamp()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns false when the campaign has no conversation, or while any relevant count is still
	 * calculating. Those counts are the conversation's, the campaign's, and, when the segment
	 * model is not NONE and has a segment list, each segment's count.
	 */
	public boolean allowCalculate() {
		Conversation conv = _mCamp.getConversation();
		if (conv == null) return false;
		AudienceCount aCount = conv.getAudienceCount();
		if (aCount.isCalculating()) return false;
		AudienceCount audienceACount = _mCamp.getAudienceCount();
		if (audienceACount.isCalculating()) return false;
		
		//IF the incoming Segment is not the datamodel one then get the AudienceCount
		SegmentModel model = _mCamp.getSegmentModel();
		SegmentList list = _mCamp.getSegmentModel().getSegments();
		Segment segment = null;

		if(model.getID() != SegmentModelRow.NONE && list != null) {
			for(int i = 0; i < list.size(); i++) {
				segment = (Segment) list.elementAt(i);
				AudienceCount segmentACount = _mCamp.getAudienceCount(segment);
				if (segmentACount.isCalculating()) return false;
			}
		}
		return true;
	}
	
	/**
	 * Shows the none label, in the browser locale, when the interaction has no segment.
	 */
	public String getSegmentName() {
		Segment segment = _mInter.getSegment();
		if (segment == null) {
			return I18n.get("none", locale);
		} else {
			return segment.getName();
		}
	}
	
	/**
	 * Starts from the not.applicable label and replaces it only when a content approver is found.
	 */
	public String getContentApproverName(){
		User user = null;
		String contentName = I18n.get("not.applicable", loc);
		
		//getting content approver for step 3 approvals
		user = _mInter.getContentApprover(_mInter, InteractionApprovalRow.CONTENT);

		if (user != null){
			contentName = Localizer.getLocalizedUserName(user, locale);
			// A deleted approver is still shown, but with the name wrapped in parentheses, as in
			// "( name )".
			if (user.getStatus() == MasterDataRow.STATUS_DELETED){
				contentName = "( " + contentName + " )";
			}
		}
		return contentName;
	}

	/**
	 * True for follow-up messages in standard or periodic campaigns, for campaigns with polling
	 * chosen and for event-based campaigns. The checks run in that order and the first match
	 * returns.
	 */
	public boolean isVaries() {
		if((_mCamp.getType() == Campaign.STANDARD_CAMPAIGN)&&(_mInter.getType() == Interaction.FOLLOWUP_MESSAGE)) 
			return true;
		if(_mCamp.isPollingChosen())
			return true;
		if((_mCamp.getType() == Campaign.PERIODIC_CAMPAIGN)&&(_mInter.getType() == Interaction.FOLLOWUP_MESSAGE)) 
			return true;
		if(_mCamp.isEventBased()) 
			return true;
		
		return false;
	}
	
	/**
	 * Looks up the approver for the launch approval type. The name is whatever Localizer returns
	 * for that user, and a non-null deleted user's name is wrapped in parentheses as in
	 * getContentApproverName.
	 */
	public String getLaunchApproverName(){
		User user = null;
		String launchName = "";

		//getting content approver for step 4 approvals
		user = _mInter.getContentApprover(_mInter, InteractionApprovalRow.LAUNCH);
		launchName = Localizer.getLocalizedUserName(user, locale) ;
		if (user != null && user.getStatus() == MasterDataRow.STATUS_DELETED){
			launchName = "( " + launchName + " )";
		}
		
		return launchName;
	}

	/**
	 * A missing effective date shows the fixed text "Not Set"; a set date is formatted by
	 * CRMUtils.getHtmlTimeDate.
	 */
	public String getEffectiveDate(){
		String ret = "";
		Date date = _mInter.getEffectiveDate();
		if (date == null){
			ret = "Not Set";
		}else{
			ret = CRMUtils.getHtmlTimeDate(date);
		}
				
		return ret;
	}
	
	/**
	 * A missing expiration date shows the never-expires label rather than an empty value.
	 */
	public String getExpirationDate() {
		String ret = "";
		Date date = _mInter.getExpirationDate();
		if (date == null){
			ret = I18n.get("edit.expiration.neverExpires", loc);
		}else{
			ret = CRMUtils.getHtmlTimeDate(date);
		}
		
		return ret;
	}

	public boolean hasExpirationDate() {
		Date date = _mInter.getExpirationDate();
		if (date == null)
			return false;
		else
			return true;
	}
	
	/**
	 * With no interaction or no date this returns the never-expires label. With a date but no
	 * reference it returns the formatted date. With a reference, the date is read as a duration
	 * and described in words.
	 */
	public String getExternalExpirationDate() {
		String   ret  = null;
		Date     date = null;
		String   ref  = null;
		if (_mInter != null) {
			date = _mInter.getExternalExpirationDate();
			ref  = _mInter.getExternalExpirationReference();
		}
		if (date == null){
			ret = I18n.get("edit.expiration.neverExpires", loc);
			return ret;
		}
		if (ref == null) {
			return CRMUtils.getHtmlTimeDate(date);
		}
		// Calendar.getInstance uses the default time zone, so the fields below are read in that
		// zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_YEAR starts at 1, so subtracting one makes 1 January count as zero days. For
		// example, 3 January at 04:30:00 with ref "delivery" gives "Expire in 2days 4hours 30min
		// from message delivery".
		int days  = cal.get(Calendar.DAY_OF_YEAR) - 1;
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int mins  = cal.get(Calendar.MINUTE);
		int sec   = cal.get(Calendar.SECOND);
		String s = "Expire in ";
		// Zero-valued parts are skipped. Days and hours take a plural "s" above 1, while minutes
		// and seconds always use "min" and "sec".
		if (days > 0)  s += (days  + "day"  + (days > 1  ?  "s " : " "));
		if (hours > 0) s += (hours + "hour" + (hours > 1 ? "s " : " "));
		if (mins > 0)  s += (mins  + "min ");
		if (sec > 0)   s += (sec   + "sec ");
		if ("create".equals(ref)) {
			s += "from message creation";
		} else if ("delivery".equals(ref)) {
			s += "from message delivery";
		} else if ("rollout".equals(ref)) {
			s += "campaign delivery";
		} else {
			// Any other reference string is appended as it stands.
			s += ref;
		}
		return s;
	}
	
	public boolean hasExternalExpirationDate() {
		_mInter.getMsgSendingMode();
		// Only interactions for which SMS is an option report an external expiration date; for the
		// rest this returns false even when a date is stored.
		if (_mInter.isSMSAnOption()) {
			Date date = _mInter.getExternalExpirationDate();
			return date != null;
		} else {
			return false;
		}
	}

	public boolean hasEffectiveDate() {
		Date date = _mInter.getEffectiveDate();
		if (date == null)
			return false;
		else
			return true;
	}

	/**
	 * Picks a repeat message from the periodicity type code. 100 repeats by minutes or hours and
	 * 200 by days. 307 and 308 use the weekday and weekday.other texts, and 301 to 304 and 306 use
	 * the first to fourth and last day texts. 400 uses the day of the month, and any other code
	 * means once.
	 */
	public String getRecurringInfo() {
		Periodicity per = _mInter.getPeriodicity();
		if (per.getType() == 100) {
			int min = per.getMinutes();
			// Sixty minutes or more are shown in whole hours by integer division, so 90 minutes
			// reads as 1 hour.
			if (min >= 60) {
				min = min / 60;
				return I18n.get("message.summary.label.repeat.every.hour", locale,new Object[] {Integer.valueOf(min)});
			} else {
				return I18n.get("message.summary.label.repeat.every.minute", locale,new Object[] {Integer.valueOf(min)});
			}
		} else if (per.getType() == 200) {
			int days = per.getDays();
			return I18n.get("message.summary.label.repeat.every.day", locale,new Object[] {Integer.valueOf(days)});
		} else if (per.getType() == 307) {
			String day = dayOfWeek();
			return I18n.get("message.summary.label.repeat.every.weekday", locale,new Object[] {day});
		} else if (per.getType() == 308) {
			String day = dayOfWeek();
			return I18n.get("message.summary.label.repeat.every.weekday.other", locale,new Object[] {day});
		} else if (per.getType() == 301) {
			String day = dayOfWeek();
			return I18n.get("message.summary.label.repeat.every.day.first", locale,new Object[] {day});
		} else if (per.getType() == 302) {
			String day = dayOfWeek();
			return I18n.get("message.summary.label.repeat.every.day.second", locale,new Object[] {day});
		} else if (per.getType() == 303) {
			String day = dayOfWeek();
			return I18n.get("message.summary.label.repeat.every.day.third", locale,new Object[] {day});
		} else if (per.getType() == 304) {
			String day = dayOfWeek();
			return I18n.get("message.summary.label.repeat.every.day.fourth",locale,new Object[] {day});
		} else if (per.getType() == 306) {
			String day = dayOfWeek();
			return I18n.get("message.summary.label.repeat.every.day.last", locale,new Object[] {day});
		} else if (per.getType() == 400) {
			int day = per.getDayOfMonth();
			return I18n.get("message.summary.label.repeat.every.day.month", locale,new Object[] {Integer.valueOf(day)});
		} else {
			return I18n.get("message.summary.label.repeat.once", locale);
		}

	}

	/**
	 * Joins the localized names of the set weekdays with ", " in Sunday-to-Saturday order. For
	 * example, days 2 and 4 set give "Monday, Wednesday" in an English locale, and no set days
	 * give an empty string.
	 */
	public String dayOfWeek() {
		StringBuffer ret = new StringBuffer("");
		Periodicity per = _mInter.getPeriodicity();
		// days 1..7 run from Sunday to Saturday
		if (per.isDayOfWeekSet(1)) {
			// DateFormatSymbols.getWeekdays is indexed by the Calendar day constants, which start
			// at 1, so those constants serve as array indices.
			ret.append(dfs.getWeekdays()[Calendar.SUNDAY]);
		}
		if (per.isDayOfWeekSet(2)) {
			// The separator goes in only once a name is already present, so the list never starts
			// with a comma.
			if (ret.length() > 0)
				ret.append(", ");
			ret.append(dfs.getWeekdays()[Calendar.MONDAY]);
		}
		if (per.isDayOfWeekSet(3)) {
			if (ret.length() > 0)
				ret.append(", ");
			ret.append(dfs.getWeekdays()[Calendar.TUESDAY]);
		}
		if (per.isDayOfWeekSet(4)) {
			if (ret.length() > 0)
				ret.append(", ");
			ret.append(dfs.getWeekdays()[Calendar.WEDNESDAY]);
		}
		if (per.isDayOfWeekSet(5)) {
			if (ret.length() > 0)
				ret.append(", ");
			ret.append(dfs.getWeekdays()[Calendar.THURSDAY]);
		}
		if (per.isDayOfWeekSet(6)) {
			if (ret.length() > 0)
				ret.append(", ");
			ret.append(dfs.getWeekdays()[Calendar.FRIDAY]);
		}
		if (per.isDayOfWeekSet(7)) {
			if (ret.length() > 0)
				ret.append(", ");
			ret.append(dfs.getWeekdays()[Calendar.SATURDAY]);
		}
		
		return ret.toString();
	}

	/**
	 * True when any of these is present: content approval, launch approval, an effective date, an
	 * expiration date, threshold values or a threshold effective date. The two threshold checks
	 * can only be true for automated main messages.
	 */
	public boolean showRolloutInfo() {
		if (	_mInter.isContentApproved() ||
				_mInter.isLaunchApproved() ||
				hasEffectiveDate() ||
				hasExpirationDate() ||
				hasThresholdValues() ||
				hasThresholdEffectiveDate()) {
			return true;
		}
		return false;
	}

	public boolean isReadyToRollout() {
		return _mInter.isReadyToRollout();
	}
	
	/**
	 * Lists each attachment on its own line, joined with the system line separator and formatted
	 * from its content URL and name. A missing message or an empty list gives the not.specified
	 * label.
	 */
	public String getAttachmentSummary() {
		if (_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE) return VARIES;
		if (_mMessage != null) {
			MessageAttachmentList attachments = _mMessage.getMessageAttachments();
			if (attachments.size() > 0) {
				String lineSeparator = System.getProperty("line.separator");

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < attachments.size(); i++) {
					MessageAttachment attachment = (MessageAttachment)attachments.elementAt(i);
					if (i > 0) {
						sb.append(lineSeparator);
					}
					sb.append(I18n.get("message.summary.label.attachment.url",locale,
						new Object[] {attachment.getContentURL(),attachment.getAttachmentName()}));
				}
				return sb.toString();
			}
		}
		return I18n.get("message.summary.label.not.specified", loc);
	}
	
	/**
	 * A null or empty receiver list falls back to the not.specified label, as does a missing
	 * message.
	 */
	public String getReceiverNames() {
		if (_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE) return VARIES;
		if (_mMessage != null) {
			String receivers = _mMessage.getReceiverNames();
			if(receivers != null && receivers.length()>0)
				return receivers;
		}
		return I18n.get("message.summary.label.not.specified", loc);
	}

	/**
	 * Multiple mail farms apply only when the direct delivery system parameter is off.
	 */
	public boolean isMultipleMailFarmEnabled() {
		return !(UseDirectDelivery.getInstance().getBoolean());	
	}

	/**
	 * Shows the fixed text "Default" when no mail farm is set.
	 */
	public String getMailFarmName() {
		if (_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE) return VARIES;
		if (_mInter == null || _mInter.getMailFarm() == null) return "Default";
		return _mInter.getMailFarm().getName();
	}	
	
	/**
	 * Shows the fixed text "Default" when there is no message or the message has no language.
	 */
	public String getLanguageName() {
		if (_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE) return VARIES;
		if (_mMessage == null || _mMessage.getLanguage() == null) return "Default";
		return _mMessage.getLanguage().getName();
	}

	/**
	 * Only automated main messages have thresholds; true when the subject or the content threshold
	 * is above zero.
	 */
	public boolean hasThresholdValues(){ 
		if (_mInter.getType() != Interaction.AUTOMATED_MAIN_MESSAGE)
			return false;
		if(_mInter.getSubjectThreshold() <= 0 && _mInter.getContentThreshold() <= 0)
			return false;
		return true;
	} 	
		
	/**
	 * Only automated main messages can have a threshold date; true when one is set.
	 */
	public boolean hasThresholdEffectiveDate(){ 
		if (_mInter.getType() != Interaction.AUTOMATED_MAIN_MESSAGE)
			return false;
		if(_mInter.getThresholdDate()!=null)
			return true;
		return false;
	} 	
	
	/**
	 * A missing threshold date shows the fixed text "Not Set", as getEffectiveDate does.
	 */
	public String getThresholdEffectiveDate(){
		String ret = "";
		Date date = _mInter.getThresholdDate();
		if (date == null){
			ret = "Not Set";
		}else{
			ret = CRMUtils.getHtmlTimeDate(date);
		}
				
		return ret;
	}	
	
	public int getSubjectThreshold(){
		return _mInter.getSubjectThreshold();
	} 	
	
	public int getContentThreshold(){
		return _mInter.getContentThreshold();
	} 
	
	/**
	 * Returns the server name when one is set. When none is set but a server is required it
	 * returns notSpecified, and otherwise an empty string.
	 */
	public String getSmppServerName() {
		if (_mInter != null && _mInter.getSmppServer() != null) {
			return _mInter.getSmppServer().getName();
		} else if (_mInter.isSmppServerRequired()) {
			return notSpecified;
		}
		return "";
	}
	
	/**
	 * Returns the sender's address when the interaction has an SMPP sender, else the VARIES label.
	 */
	public String getSmppSenderName() {
		if (_mInter != null && _mInter.getSmppSender() != null) {
			return _mInter.getSmppSender().getSenderAddress();
		}
		return VARIES;
	}
	
	/**
	 * Delegates to the interaction for the display name of its sending mode.
	 */
	public String getMsgSendingModeName() {
		return _mInter.getMsgSendingModeName();	
	}
}
