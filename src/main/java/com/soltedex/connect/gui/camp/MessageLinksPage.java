/*
 * Drives a page that reviews a message's links, merge tags and images. The CampNavigator
 * constructor loads the interaction's message and parses and validates any unparsed bodies,
 * keeping per-body reparse flags and a row of expand flags. processEvent then changes item
 * statuses, selects a link for editing, or revalidates one body or the whole message, reparsing
 * first where needed. The summary getters count good and bad items into HTML snippets. setValues
 * records on the interaction whether any bad links or merge tags remain.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.bl.conversation.MessageMergeTag;
import com.soltedex.connect.common.content.MergeTag;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class MessageLinksPage extends NewJspPage {

	/**
	 * Extra expandable rows after the per-body ones: the expand array holds three flags per body
	 * plus one per entry here.
	 */
	public static final String[] MERGE_FIELDS = {"Subject", "Sender Name"};
	/**
	 * VALIDATE_ALL matches the -1 that processEvent and reparseIfNecessary treat as every body.
	 * Most of the other values arrive as the event's second parameter, but 6 and 7 arrive as the
	 * first parameter of a VALIDATE_MERGETAG event, and VALIDATE_LINK and VALIDATE_IMAGE also
	 * serve as type indexes of ChangeAllStatusEvent.
	 */
	public static final int VALIDATE_ALL = -1;
	public static final int EXPAND = 1;
	public static final int VALIDATE_LINK = 2;
	public static final int VALIDATE_MERGETAG = 3;
	public static final int VALIDATE_IMAGE = 5;
	public static final int VALIDATE_SUBJECT_MERGE_TAG = 6;
	public static final int VALIDATE_SENDER_MERGE_TAG = 7;
	public static final int CHANGE_STATUS = 4;
	private Locale locale = Localizer.getBrowserLocale();

	private String summaryBadTextSingle = I18n.get("message.link.label.summaryBadTextSingle", locale);
	private String summaryBadTextMulti = I18n.get("message.link.label.summaryBadTextMulti", locale);
	private String summaryGoodTextSingle = I18n.get("message.link.label.summaryGoodTextSingle", locale);
	private String summaryGoodTextMulti = I18n.get("message.link.label.summaryGoodTextMulti", locale);
	private String summaryAllGood = I18n.get("message.link.label.summaryAllGood", locale);
	private String summaryNoLink = I18n.get("message.link.label.summaryNoLink", locale);
	/**
	 * Summary snippets are built by plain concatenation of these span tags with the localized
	 * labels, so the labels land in the page as raw HTML.
	 */
	private String summarySuffixTag = "</span>";
	private String summaryGoodTag = "<span class=tableText>";
	private String summaryBadTag = "<span class=tableTextRed>";

	private String summaryBadTagSingle = I18n.get("message.link.label.summaryBadTagSingle", locale);
	private String summaryBadTagMulti = I18n.get("message.link.label.summaryBadTagMulti", locale);
	private String summaryGoodTagSingle = I18n.get("message.link.label.summaryGoodTagSingle", locale);
	private String summaryGoodTagMulti = I18n.get("message.link.label.summaryGoodTagMulti", locale);
	private String summaryAllGoodTag = I18n.get("message.link.label.summaryAllGoodTag", locale);
	private String summaryNoTag = I18n.get("message.link.label.summaryNoTag", locale);

	private String summaryBadImageSingle = I18n.get("message.link.label.summaryBadImageSingle", locale);
	private String summaryBadImageMulti = I18n.get("message.link.label.summaryBadImageMulti", locale);
	private String summaryGoodImageSingle = I18n.get("message.link.label.summaryGoodImageSingle", locale);
	private String summaryGoodImageMulti = I18n.get("message.link.label.summaryGoodImageMulti", locale);
	private String summaryAllGoodImage = I18n.get("message.link.label.summaryAllGoodImage", locale);
	private String summaryNoImage = I18n.get("message.link.label.summaryNoImage", locale);

	private Message _mMessage = null;
	/**
	 * Three flags per body plus one per MERGE_FIELDS entry. They are handed to the navigator when
	 * a link is opened for editing and taken back when returning from messageEditLink.jsp.
	 */
	private boolean[] _mExpandFlag = null;
	private VArray _mBodies = null;
	private CampNavigator _mNav = null;
	/**
	 * One flag per body: true when the body was already parsed at construction, so it is parsed
	 * again by type before its next revalidation.
	 */
	private boolean[] _mReparse = null;
	private Interaction _mInter = null;
	
	/* A VArray of MergeTag object */
	private VArray _mSubjectMergeTags = null;		
	
	/* A VArray of MergeTag object */
	private VArray _mSenderMergeTags = null;
	
	/**
	 * Leaves every field null; only the CampNavigator constructor loads a message.
	 */
	public MessageLinksPage(NewNavigator nav, HttpServletRequest request) {
		super(nav, request);
	}

	/**
	Constructor
	set the selected Object to be interaction where the message is on
	validate body
	set the links of the body accordingly
	*/ 
	public MessageLinksPage(CampNavigator nav, HttpServletRequest request) {
		super(nav, request);
		_mInter = nav.getInteraction();
		if(_mInter != null) _mMessage = _mInter.getMessage();
		
		// Without an interaction or a message the page stays empty, isMessageDefined reports false
		// and setValues does nothing.
		if(_mMessage == null) return;
		
		_mSubjectMergeTags = _mMessage.getValidateSubjectMergeTag();
		// Sender tags are skipped for SMS-only sending. getSenderMergeTags still fetches them on
		// demand, but the summary counts treat them as none until that getter has been called.
		if(!isSMSOnly()) 
			_mSenderMergeTags = _mMessage.getValidatedSenderNameMergeTags();
		
		_mBodies = _mMessage.getBodies();
		_mNav = nav;
		// Coming back from the link editor reuses the navigator's expand flags, so open sections
		// stay open; any other entry starts with all sections collapsed. Example: two bodies give
		// 2*3 + 2 = 8 flags.
		if(nav.getPrevPage().equals("messageEditLink.jsp")) {
			_mExpandFlag = nav.getExpandFlag();
		} else {
			_mExpandFlag = new boolean[(_mBodies.size()*3 + MERGE_FIELDS.length)];
			for(int i=0;i<_mExpandFlag.length;i++)
				_mExpandFlag[i] = false;
		}	
		
		MessageHandler mh = new MessageHandler(_mMessage.getID());
		_mReparse = new boolean[_mBodies.size()];
		// Unparsed bodies are parsed and fully validated now. Already-parsed ones are only marked,
		// which defers their reparse to the first validation event that touches them.
		for(int i=0;i<_mBodies.size();i++) {
			MessageBody body = (MessageBody) _mBodies.elementAt(i);
			if(!body.isParsed()) {
				body.parseMsgItems(mh);
				_mReparse[i] = false;
				body.validateLinks(mh);
				body.validateMergeTags(mh);
				body.validateImages(mh);
			} else {
				_mReparse[i] = true;
			}
		}
		setObject(_mInter);
	}

	/**
	 * An index of -1 means every body, otherwise only that body. A chosen body is parsed by the
	 * given item type only if it was marked at construction or is not parsed, and its mark is then
	 * cleared.
	 */
	private void reparseIfNecessary(int index, int type) {
		MessageHandler mh = new MessageHandler(_mMessage.getID());
		for(int i=0;i<_mBodies.size();i++) {
			if(index == -1 || index == i) {
				MessageBody body = (MessageBody) _mBodies.elementAt(i);
				if(_mReparse[i] || !body.isParsed()) {
					body.parseMsgItemsByType(mh, type);
					_mReparse[i] = false;
				}
			}
		}
	}
	
	public void processEvent(UIEvent ev) {
		// The status events are read through EditLinkEvent's body and link indexes, so they must
		// be tested before the plain EditLinkEvent branch, which would otherwise catch them.
		if(ev instanceof ChangeLinkStatusEvent) {
			int body_index = ((EditLinkEvent) ev).getBodyIndex();
			int link_index = ((EditLinkEvent) ev).getLinkIndex();
			MessageBody body = (MessageBody) _mBodies.elementAt(body_index);
			VArray links = body.getAllLinks();
			Link obj = (Link) links.elementAt(link_index);
			// Status 2 is set for this body only, and update() is called right away.
			obj.setMessageItemStatus(body, 2);
			obj.update();			
			return; 
		} else if(ev instanceof ChangeImageStatusEvent) {
			int body_index = ((EditLinkEvent) ev).getBodyIndex();
			int image_index = ((EditLinkEvent) ev).getLinkIndex();
			MessageBody body = (MessageBody) _mBodies.elementAt(body_index);
			VArray images = body.getAllImages();
			// Images come back as MessageMergeTag objects, whose status is set without a body
			// argument.
			MessageMergeTag obj = (MessageMergeTag) images.elementAt(image_index);
			obj.setStatus(2);
			obj.update();
			return;
		} 
		else if(ev instanceof ChangeAllStatusEvent) {
			MessageBody body = null;
			// The type index reuses the VALIDATE_LINK and VALIDATE_IMAGE constants; any other
			// value walks the bodies without changing anything.
			int type = ((ChangeAllStatusEvent) ev).getTypeIndex();
			for(int j=0;j<_mBodies.size();j++) {
				body = (MessageBody) _mBodies.elementAt(j);
				switch(type) {
					case VALIDATE_LINK:
						VArray links = body.getAllLinks();
						Link obj = null;
						for(int i=0;i<links.size();i++) {
							obj = (Link) links.elementAt(i);
							// skip items whose status is already 1 or 2
							if(obj.getItemStatus(body) != 1 && 
													obj.getItemStatus(body) != 2) {
								// Only items whose status actually changes are updated, so
								// repeating the event makes no further update calls.
								obj.setMessageItemStatus(body, 2);
								obj.update();
							}
						}
						break;
					case VALIDATE_IMAGE:
						VArray images = body.getAllImages();
						MessageMergeTag image = null;
						for(int i=0;i<images.size();i++) {
							image = (MessageMergeTag) images.elementAt(i);
							// Same rule as for links: only images not yet at status 1 or 2 are set
							// and updated.
							if(image.getStatus() != 1 && 
								image.getStatus() != 2) {
								image.setStatus(2);
								image.update();
							}
						}
						break;
				}
			}
			return;
		} 
		else if(ev instanceof EditLinkEvent) {
			int body_index = ((EditLinkEvent) ev).getBodyIndex();
			int link_index = ((EditLinkEvent) ev).getLinkIndex();
			MessageBody body = (MessageBody) _mBodies.elementAt(body_index);
			VArray links = body.getAllLinks();
			Link obj = (Link) links.elementAt(link_index);
			// The link becomes the navigator's selection and the expand flags are saved on the
			// navigator, which the constructor reads back when the previous page is
			// messageEditLink.jsp.
			_mNav.setSelectedObject(obj);
			nav.setExpandFlag(_mExpandFlag);
			return;
		}	

		// Plain events carry the action in param2, and in param1 a body index, -1, or a merge-tag
		// target. An unknown action is ignored.
		int indicator = ev.getParam2AsInt();
		
		switch(indicator) { 
			case EXPAND:
			int i = ev.getParam1AsInt();
			// param1 indexes the expand array directly, so it must be below bodies*3 +
			// MERGE_FIELDS.length.
			_mExpandFlag[i] = !_mExpandFlag[i];
			return;
			case VALIDATE_LINK:
			int param1 = ev.getParam1AsInt();
			// Marked bodies are reparsed with type 1 before their links are checked. A value of -1
			// validates through the message; any other value validates that one body.
			reparseIfNecessary(param1,1);
			if(param1 == -1) {
				_mMessage.validateLinks();
				return;
			}
			MessageBody body = (MessageBody) _mBodies.elementAt(param1);
			MessageHandler mh = new MessageHandler(_mMessage.getID());
			body.validateLinks(mh);
			break;
			case VALIDATE_MERGETAG:
			param1 = ev.getParam1AsInt();
			reparseIfNecessary(param1,4);
			// Values 6 and 7 pick the subject and sender tag lists, which are re-fetched rather
			// than revalidated in place, so those two numbers are never taken as body indexes
			// here.
			switch(param1) {
				case -1:
					_mMessage.validateMergeTags();
					break;
				case VALIDATE_SUBJECT_MERGE_TAG:
					_mSubjectMergeTags = _mMessage.getValidateSubjectMergeTag();
					break;
				case VALIDATE_SENDER_MERGE_TAG:
					_mSenderMergeTags = _mMessage.getValidatedSenderNameMergeTags();
					break;
				default:
					body = (MessageBody) _mBodies.elementAt(param1);
					mh = new MessageHandler(_mMessage.getID());
					body.validateMergeTags(mh);
					break;
			}
			return;
			case VALIDATE_IMAGE:
			param1 = ev.getParam1AsInt();
			// Same pattern as for links, with type 3 for the reparse.
			reparseIfNecessary(param1,3);
			if(param1 == -1) {
				_mMessage.validateImages();
				return;
			}
			body = (MessageBody) _mBodies.elementAt(param1);
			mh = new MessageHandler(_mMessage.getID());
			body.validateImages(mh);
			break;
		}
	}

	/**
	 * When no array exists yet, builds an all-false one of the same size as the constructor's and
	 * reports the index as collapsed.
	 */
	public boolean ifExpand(int index) {
		if(_mExpandFlag != null) return _mExpandFlag[index];
		_mExpandFlag = new boolean[(_mBodies.size()*3 + MERGE_FIELDS.length)];
		for(int i=0;i<_mExpandFlag.length;i++)
			_mExpandFlag[i] = false;	
		return false;		
	}

	/**
	 * Both counts zero gives the no-link label; no bad items gives the all-good label; otherwise a
	 * red bad count is followed by a normal good count. Counts of 0 or 1 take the singular label.
	 * Example: bad 2, good 0 yields a red "2" with the plural bad label, a comma, then "0" with
	 * the singular good label.
	 */
	public String getSummaryText(int bad, int good) {
		if(good == 0 && bad == 0) return summaryNoLink;
		String res = "";
		if(bad == 0) 
			res = summaryGoodTag + " " + summaryAllGood + summarySuffixTag;
		else {
			res = summaryBadTag + bad + " ";
			if(bad <= 1) 
				res += summaryBadTextSingle;
			else
				res += summaryBadTextMulti;
			res += summarySuffixTag + ", " + summaryGoodTag + good + " ";
			if(good <= 1)
				res += summaryGoodTextSingle;
			else	
				res += summaryGoodTextMulti;
			res += summarySuffixTag;
		}	
		return res;
	}

	/**
	 * Same layout as getSummaryText, using the merge-tag labels.
	 */
	public String getMergeTagSummaryText(int bad, int good) {
		if(good == 0 && bad == 0) return summaryNoTag;
		String res = "";
		if(bad == 0) 
			res = summaryGoodTag + " " + summaryAllGoodTag + summarySuffixTag;
		else {
			res = summaryBadTag + bad + " ";
			if(bad <= 1) 
				res += summaryBadTagSingle;
			else
				res += summaryBadTagMulti;

			res += summarySuffixTag + ", " + summaryGoodTag + good + " ";
			if(good <= 1)
				res += summaryGoodTagSingle;
			else	
				res += summaryGoodTagMulti;
			res += summarySuffixTag;
		}	
		return res;
	}
	
	public String getSubjectMergeTagSummaryText() {
		int good = getGoodSubjectMergeTagCount();
		int bad = getBadSubjectMergeTagCount();
		return getMergeTagSummaryText(bad, good);
	}
	
	public String getSenderMergeTagSummaryText() {
		int good = getGoodSenderMergeTagCount();
		int bad = getBadSenderMergeTagCount();
		return getMergeTagSummaryText(bad, good);
	}
	
	/**
	 * Each list is fetched once and cached; later calls return the cached list until a merge-tag
	 * validation event re-fetches it.
	 */
	public VArray getSubjectMergeTags() {
		if(_mSubjectMergeTags == null)
			_mSubjectMergeTags = _mMessage.getValidateSubjectMergeTag();
		return _mSubjectMergeTags;
	}
	
	public VArray getSenderMergeTags() {
		if(_mSenderMergeTags == null)
			_mSenderMergeTags = _mMessage.getValidatedSenderNameMergeTags();
		return _mSenderMergeTags;
	}

	/**
	 * Same layout again, with the image labels.
	 */
	public String getImageSummaryText(int bad, int good) {
		if(good == 0 && bad == 0) return summaryNoImage;
		String res = "";
		if(bad == 0) 
			res = summaryGoodTag + " " + summaryAllGoodImage + summarySuffixTag;
		else {
			res = summaryBadTag + bad + " ";
			if(bad <= 1) 
				res += summaryBadImageSingle;
			else
				res += summaryBadImageMulti;
			res += summarySuffixTag + ", " + summaryGoodTag + good + " ";
			if(good <= 1)
				res += summaryGoodImageSingle;
			else	
				res += summaryGoodImageMulti;
			res += summarySuffixTag;
		}	
		return res;
	}

	/**
	 * Totals link counts over the bodies fetched fresh from the message, not over the list cached
	 * at construction.
	 */
	public String getSummaryText() {
		int good = 0;
		int bad = 0;
		VArray bodies = getMessageBodies();
		for(int i=0;i<bodies.size();i++) {
			MessageBody body = (MessageBody) bodies.elementAt(i); 
			good += body.getGoodLinkCount();
			bad += body.getBadLinkCount();
		}
		return getSummaryText(bad,good);
	}

	public String getMergeTagSummaryText() {
		int good = 0;
		int bad = 0;
		VArray bodies = getMessageBodies();
		for(int i=0;i<bodies.size();i++) {
			MessageBody body = (MessageBody) bodies.elementAt(i);
			good += body.getGoodMergeTagCount();
			bad += body.getBadMergeTagCount();
		}
		// Subject and sender tags are added from the cached lists, and a null list counts as zero.
		good += getGoodSubjectMergeTagCount() + getGoodSenderMergeTagCount();
		bad += getBadSubjectMergeTagCount() + getBadSenderMergeTagCount();
		return getMergeTagSummaryText(bad,good);
	}

	public String getImageSummaryText() {
		int good = 0;
		int bad = 0;
		VArray bodies = getMessageBodies();
		for(int i=0;i<bodies.size();i++) {
			MessageBody body = (MessageBody) bodies.elementAt(i);
			good += body.getGoodImageCount();
			bad += body.getBadImageCount();
		}
		return getImageSummaryText(bad,good);
	}

	/**
	 * A tag counts as bad when getStatus is false and as good when it is true, so bad plus good
	 * always equals the list size.
	 */
	private int getBadSubjectMergeTagCount() {
		int bad = 0;
		if (_mSubjectMergeTags == null) return 0;
		for(int i=0; i<_mSubjectMergeTags.size(); i++) {
			MergeTag tag = (MergeTag)_mSubjectMergeTags.elementAt(i);
			if (!tag.getStatus()) bad++;
		}
		return bad;
	}
	
	private int getGoodSubjectMergeTagCount() {
		int good = 0;
		if (_mSubjectMergeTags == null) return 0;
		for(int i=0; i<_mSubjectMergeTags.size(); i++) {
			MergeTag tag = (MergeTag)_mSubjectMergeTags.elementAt(i);
			if (tag.getStatus()) good++;
		}
		return good;
	}

	private int getBadSenderMergeTagCount() {
		int bad = 0;
		if (_mSenderMergeTags == null) return 0;
		for(int i=0; i<_mSenderMergeTags.size(); i++) {
			MergeTag tag = (MergeTag)_mSenderMergeTags.elementAt(i);
			if (!tag.getStatus()) bad++;
		}
		return bad;
	}
	
	private int getGoodSenderMergeTagCount() {
		int good = 0;
		if (_mSenderMergeTags == null) return 0;
		for(int i=0; i<_mSenderMergeTags.size(); i++) {
			MergeTag tag = (MergeTag)_mSenderMergeTags.elementAt(i);
			if (tag.getStatus()) good++;
		}
		return good;
	}
	public VArray getMessageBodies() {
		return _mMessage.getBodies();
	}
	
	public void setValues() throws BusinessObjectException {
		if(_mMessage == null) return;
		boolean set_readonly = false;
		// Set the readonly to be false in order to update. 
		// then set to readonly after update
		if(_mInter.isReadOnly()) {
			_mInter.setReadOnly(false);
			set_readonly = true;
		}	
		// Each flag is true only when the whole message has no bad items of that kind.
		if(_mMessage.getBadLinkCount() == 0) {
			_mInter.setLinksValidated(true);
		} else {
			_mInter.setLinksValidated(false);
		}
		
		if(_mMessage.getBadMergeTagCount() == 0) {
			_mInter.setMergeTagsValidated(true);
		} else {
			_mInter.setMergeTagsValidated(false);
		}
		// update() is called only when the interaction started read-only, and read-only is
		// restored afterwards; otherwise this method only calls the setters.
		if(set_readonly) {
			_mInter.update();
			_mInter.setReadOnly(true);
		}
	}
	
	/**
	 * Cuts s to numOfChar characters and appends "...", so ("Hello world", 5) gives "Hello...".
	 * Shorter strings and null come back unchanged.
	 */
	public static String getTruncateString(String s, int numOfChar) {
		if(s != null && s.length() > numOfChar) {
			s = s.substring(0, numOfChar) + "...";
		}
		return s;
	}
	
	/**
	 * False when the constructor returned early or the NewNavigator constructor was used.
	 */
	public boolean isMessageDefined() {
		if ((_mMessage != null) && (_mInter != null)) return true;
		return false;	
	}
	
	public boolean isSMSOnly() {
		// sending mode 1 = SMS only
		return _mInter.getMsgSendingMode() == 1;
	}
}
