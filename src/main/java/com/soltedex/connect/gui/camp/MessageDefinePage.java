/*
 * Backs the form where a campaign message (interaction) is defined: its name, type, segment,
 * sending mode, polling interval, deployment, send handler and priority. The constructor takes the
 * campaign and interaction from the navigator. setValues copies request parameters onto the
 * interaction and validates them, throwing BusinessObjectException with a reason code.
 * alertMessage then turns that code into an alert, a confirmation or a navigation decision that
 * depends on the requested next page. The processEvent overloads react to in-page changes without
 * that validation, and the remaining methods render fields and decide visibility from campaign and
 * interaction state, partly through flags that processEvent sets.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.deploy.ClusterSendHandlerList;
import com.soltedex.connect.common.bl.deploy.ClusterToSendHandler;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.db.SmppServerTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.SelectChangeEvent;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class MessageDefinePage extends NewJspPage{
	
	/**
	 * Request parameter names read by setValues and processEvent and written into form fields by
	 * the getHtml methods.
	 */
	public static final String P_SEGMENT = "segment";
	public static final String P_ONE_MSG = "onemsg";
	public static final String P_NAME = "name";
	public static final String P_PRIORITY = "priority_code";
	public static final int ALL_SEGMENTS = -1; 
	/**
	 * Values of the P_POLL_TYPE radio: INFINITY stores BIG_NUMBER as the interval, FINITE stores
	 * the days field converted to minutes.
	 */
	public static final int INFINITY = 1;
	public static final int FINITE = 2;
	public static final String P_POLL_TYPE = "poll";
	public static final String P_DAYS = "days";
	public static final String P_MODE = "sendingMode";
	public static final String P_ACTIVE_DEPLOYMENT = "activeDeployment";
    public static final String P_SEND_HANDLER = "sendHandler";
    public static final String P_PROPS_SEND_HANDLER = "propsSendHandler";
	
	// polling interval (in minutes) used for the infinite polling option
	private static final int BIG_NUMBER = 133867441;
	
	/**
	 * Reason codes carried by the BusinessObjectException thrown from setValues; alertMessage
	 * branches on them for new interactions, and anything else falls through to the superclass.
	 */
	private static final int NO_NAME = 1;
	private static final int NO_TYPE = 2;
	private static final int NO_POLLING_DAY = 3;
	private static final int NO_TRIAL = 4;
	private static final int USE_ALL_SEGMENTS = 5;
	
	private Campaign _mCamp = null;
	private Interaction _mInter = null;

	/**
	 * Cleared by processEvent when the chosen type is a follow-up; read by ifShowSegment and
	 * isPollingDisabled.
	 */
	private boolean _mShowSegment = true;
	private boolean _mShowPolling = true;
	
	private CampNavigator _mNav = null;
	private String _mInterName = null;
	/**
	 * Raised during setValues and reset just before the matching exception is thrown, so the next
	 * submit starts without them.
	 */
	private boolean pollingDayIsZero= false;
	private boolean noType = false;
	private Locale  locale = Localizer.getBrowserLocale();
	/**
	 * Pre-resolved alert texts for the browser locale captured at construction, used by
	 * alertMessage for the no-name, no-type and bad-polling cases.
	 */
	String msg_name_msg = I18n.get("message.edit.error.noMessageName",locale);
	String type_msg = I18n.get("message.edit.error.noTypeSelected",locale);
	String num_msg = I18n.get("message.edit.error.invalidPollingInterval",locale);
	
	/* caching the html string to save memory and time */
	private Hashtable _mDisableHashtable = new Hashtable();
	
	
	/**
	 * A new interaction starts with the campaign's priority; an existing one keeps its stored
	 * priority.
	 */
	public MessageDefinePage(CampNavigator nav, HttpServletRequest request){
		super(nav, request);
		_mCamp = nav.getCampaign();
		_mInter = nav.getInteraction();
		_mNav = nav;
		setObject(_mInter);
		if(_mCamp != null && _mInter != null){
			if(_mInter.isNewObject()){
			    _mInter.getInteractionRow().setPriority(_mCamp.getPriority());
			}
		}
	}

	/**
	 * Copies the submitted form onto the interaction and validates it; the order matters because
	 * the later checks read the type, segment and name set earlier. Failures are thrown with one
	 * of the reason codes, and the priority is stored only when nothing was thrown.
	 */
	protected void setValues() throws BusinessObjectException{

		long seg_id = getLongParam(P_SEGMENT);
		_mInter.setSegmentID(seg_id);
		
		int sendingMode = getIntParam(P_MODE);
		int type = getIntParam("type");

		/* only assigned if the type is changeable */
		if(_mInter.canChangeType()){
			// A type of 0 means no radio was chosen; it is still written, and the error is raised
			// only after the name, deployment and send handler have been stored.
			if(type == 0) noType = true;	
			_mInter.setType(getIntParam("type"));
		}		
		if( ifShowMsgSendingMode() ) {
			_mInter.setMsgSendingMode(sendingMode);
		}
		// Polling applies only to main messages of a campaign that chose polling; every other type
		// has it switched off, although the interval below is still stored.
		if(_mCamp.isPollingChosen() && (_mInter.getType() == Interaction.MAIN_MESSAGE)){
			_mInter.setPolling(true);
		}else{
			_mInter.setPolling(false);
		}
		int poll_type = getIntParam(P_POLL_TYPE);
		if(poll_type == INFINITY){
			_mInter.setPollingInterval(BIG_NUMBER);
		}else if (poll_type == FINITE){
			// Days are converted to minutes, e.g. 3 days gives 3 * 24 * 60 = 4320.
			int days = getIntParam(P_DAYS) * 24 * 60;
			// In QA verbose mode a value such as 120M is taken as minutes: the trailing letter is
			// stripped and 120 is stored as is.
			if( Debug.QA.verbose ) {
				String str = getStringParam(P_DAYS);
				if( isQAFormat(str) ) {
					days = getIntDays(str.substring(0,str.length() - 1));
				}
			}
			// A zero interval is only flagged here, so the remaining fields are still stored
			// before the error is thrown.
			if(days == 0) {
								pollingDayIsZero = true;
			}
			_mInter.setPollingInterval(days);
		}
		
		try {
			_mInterName = getStringParam(P_NAME);
			_mInter.setName(_mInterName, "message");
			
		    long selectedActiveDeployment = getLongParam(P_ACTIVE_DEPLOYMENT);
		    if(ifShowActiveDeployment()) {
		        _mInter.setSelectedActiveDeployment(selectedActiveDeployment);
		        
		    }    
            long selectedSendHandlerId = getLongParam(P_SEND_HANDLER);
            _mInter.setSendHandlerId(selectedSendHandlerId);
            _mInter.setSendHandlerProps( getStringParam(P_PROPS_SEND_HANDLER));
		    
		} catch(BusinessObjectException e){
			// Any business error from these setters is re-thrown as NO_NAME with its original
			// message, so alertMessage treats it as a naming problem.
			throw new BusinessObjectException(e.getMessage(),NO_NAME);
		}
		
		if (noType){
			
			noType = false;
			throw new BusinessObjectException(I18n.get("message.edit.error.noTypeSelected",locale),NO_TYPE);
		}
		
		if (pollingDayIsZero){
			pollingDayIsZero = false;
			throw new BusinessObjectException(I18n.get("message.edit.error.invalidPollingInterval",locale),NO_POLLING_DAY);
		}
		// validate the trials for the chosen segment
		if(((_mInter.canChangeType()) && (type == Interaction.AUTOMATED_MAIN_MESSAGE))|| (_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE)){
			// The row may be null for the special ids; it is only used in the else branch, where
			// its name is null-guarded.
			SegmentRow segmentRow = (SegmentRow)SegmentTable.getInstance().getRow(seg_id);
			if(seg_id == SegmentRow.ALL_SEGMENTS || seg_id == SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER) {
				if(seg_id == SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER) {
					Segment leftOverSeg = _mCamp.getSegmentModel().getLeftOverSegment();
					if (!InteractionTable.getInstance().hasValidTrialsExceptLeftOver(_mCamp.getCampaignRow(),
                            leftOverSeg.getID())) {
						throw new BusinessObjectException(I18n.get("message.edit.error.trialExceptLeftover",locale),NO_TRIAL); 			
					}
				}
			} else if (! InteractionTable.getInstance().hasValidTrials(_mCamp.getCampaignRow(), 
            		segmentRow) ) {
				//has to have a valid trial for a segment before add another trial
				SegmentRow allSegment = (SegmentRow)SegmentTable.getInstance().getRow(SegmentRow.ALL_SEGMENTS);
				SegmentRow allSegmentExclude = (SegmentRow)SegmentTable.getInstance().getRow(SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);
				// Fails when the All segment has no valid trials and either the excluding-leftover
				// All segment has none too or the chosen segment is the leftover one. Otherwise a
				// new message only triggers the USE_ALL_SEGMENTS confirmation, and an existing one
				// passes.
				if (! InteractionTable.getInstance().hasValidTrialsInSegment(_mCamp.getCampaignRow(), 
						allSegment) &&
					(!InteractionTable.getInstance().hasValidTrialsInSegment(_mCamp.getCampaignRow(), allSegmentExclude)
							|| (seg_id == _mCamp.getSegmentModel().getLeftOverSegment().getID())) ) {
					throw new BusinessObjectException(I18n.get("message.edit.error.defineTrialForSegment",
                            locale,
							new Object[]{(segmentRow != null)?segmentRow.getName():""}),NO_TRIAL);
				} else if(_mInter.isNewObject()){
					//if All segment is not valid yet, need a confirmtion from user:  
					//do you want to use the same trials in All(including or excluding the leftover) Segment?
					throw new BusinessObjectException(
							I18n.get("message.edit.confirm.useTrialsInSegments",locale),USE_ALL_SEGMENTS);
				}
			}
		}
		
		// Reached only when no validation error was thrown.
		int priority = getIntParam(P_PRIORITY);
		_mInter.getInteractionRow().setPriority(priority);
	}

	//Begin: Send HTML form
	public String getInteractionName(){
		// The name from the last request wins over the stored one, so a rejected name is shown
		// again instead of being lost.
		String name = null;
		if(_mInterName!= null) {
			name = _mInterName;
		}else if(_mInter != null) {
			name = _mInter.getName();
		}
		
		return getHtmlNameValue(P_NAME,name);
	}

	/**
	 * Renders one type radio button, checked when its value matches the interaction's type.
	 */
	public String getHtmlType(long value){
		boolean checked = false;
		if(value == _mInter.getType()){
			checked = true;
		}
		//if no type is set yet, preselect type 2 when it is allowed
		if(isTypeAllowed(2) 
				    && (value == 2) 
				    && (_mInter.getType() == 0)){
			// This is a write during rendering: the interaction really becomes a main message, so
			// later calls no longer see type 0.
			_mInter.setType(Interaction.MAIN_MESSAGE);
			checked = true;
		}
		return getHtmlNameValue("type", value, checked, false);	
	}
	
	/**
	 * Returns "disabled" for a type the campaign forbids or, when the type is locked, for every
	 * type but the current one. The first answer for each type is cached and reused for the page's
	 * lifetime.
	 */
	public String getHtmlDisabledString(int type) {
		String cached_disable_string = (String)_mDisableHashtable.get(new Integer(type));
		if(cached_disable_string != null) return cached_disable_string;
		
		if(!isTypeAllowed(type)){
			_mDisableHashtable.put(new Integer(type),"disabled");
			return "disabled"; 	
		}else if(! _mInter.canChangeType() && (type !=_mInter.getType())){
			_mDisableHashtable.put(new Integer(type),"disabled");
			return "disabled"; 	
		}
		else{
			_mDisableHashtable.put(new Integer(type),"");
			return "";
		}
	}
	        
	/**
	 * Builds the segment drop-down from the interaction's available segments, after calling
	 * removeMultiple with an empty NameIDCouple, and preselects the current segment id.
	 */
	public HtmlSelect getSegmentSelect(){
		VArray couple_list = _mInter.getAllAvailableSegment();
		couple_list.removeMultiple(new NameIDCouple());
		HtmlSelect select = new HtmlSelect(couple_list);
		long my_id = _mInter.getSegmentID();
		select.setSelectedValue(my_id);
		return select;

	}

	/**
	 * Checkbox with value 1, checked when the interaction is follow-up exclusive.
	 */
	public String getHtmlOneMsg(){
		boolean isOneMsg = _mInter.isFollowupExclusive();
		return getHtmlNameValue(P_ONE_MSG, 1L, isOneMsg, false);	
	}
	
	public boolean isOneMsgEnabled(){
		return _mInter.isFollowupRelatedFieldEnabled();
	}
	
	public boolean isTrialGroupEnabled() {
		return _mInter.isTrialRelatedFieldEnabled();
	}
	
	/**
	 * Maps type codes 1 to 4 onto the campaign's trial, main, follow-up and automated-main
	 * permissions; any other code, including the 0 "no type" value, is disallowed.
	 */
	public boolean isTypeAllowed(int type){
		switch(type){
		case 1:
			return _mCamp.isTrialAllowed();
		case 2:
			return _mCamp.isMainAllowed();
		case 3:
			return _mCamp.isFollowUpAllowed();
		case 4:
			return _mCamp.isAutomatedMainAllowed();
		default:
			return false;
		}
	}
	
	/**
	 * Handles an in-page event without the validation of setValues: the name is only remembered,
	 * not set, and a business error from the setters is shown as an alert while the page stays.
	 */
	public void processEvent(UIEvent ev){
		_mInterName = getStringParam(P_NAME);
		int sendingMode = getIntParam(P_MODE);
	    long selectedActiveDeployment = getLongParam(P_ACTIVE_DEPLOYMENT);

		long seg_id = getLongParam(P_SEGMENT);
		// The segment is taken over only once the interaction has a type.
		if(_mInter.getType() != 0){
			_mInter.setSegmentID(seg_id);
		}
		
		int type = getIntParam("type");
		
		try {
			// A submitted 0 never overwrites an existing type; it is written only while the
			// interaction still has no type.
			if(_mInter.getType() == 0 || getIntParam("type") != 0)
				_mInter.setType(getIntParam("type"));
		
		    _mInter.setMsgSendingMode(sendingMode);
	        if(ifShowActiveDeployment()) {
	            _mInter.setSelectedActiveDeployment(selectedActiveDeployment);
		    }
		} catch(BusinessObjectException ex){
			String msg = ex.getMessage();
			ev.alertAndStay(msg);
			return;
		}
		
		// Uses the type read before the try, so a follow-up hides the segment and polling fields
		// and any other value, including 0, shows them again.
		if(type == Interaction.FOLLOWUP_MESSAGE){
			_mShowSegment = false;
			_mShowPolling = false;
		}else{
			_mShowSegment = true;
			_mShowPolling = true;
		}
	}

	public void processEvent(SelectChangeEvent ev) {
		// The event's first parameter tells which control changed: 0 refreshes name and
		// deployment, 1 is the send handler; other values are ignored.
		switch (ev.getParam1AsInt()) {
			case 0:
				_mInterName = getStringParam(P_NAME);
				// An empty name, or one equal to the current name, is not passed to setName, so no
				// name validation runs for it.
				if(!_mInterName.equals("") && !_mInterName.equals(_mInter.getName()))
					_mInter.setName(_mInterName, "message");
			    long selectedActiveDeployment = getLongParam(P_ACTIVE_DEPLOYMENT);
			    if(ifShowActiveDeployment()) {
			        _mInter.setSelectedActiveDeployment(selectedActiveDeployment);
			    }
				break;
            case 1:
                /* send handler change event */
                long selectedSendHandlerId = getLongParam(P_SEND_HANDLER);
                _mInter.setSendHandlerId(selectedSendHandlerId);
                // Replaces any edited properties with a fresh template for the newly chosen
                // handler.
                setSendHandlerPropsForInteraction();
                break;
			default:
				break;
		}
	}

	/**
	 * Builds a default property string with "name=none;" per property of the handler, e.g.
	 * properties a and b give "a=none;b=none;". Ids below 1 clear the props; a handler with no
	 * properties leaves the previous string unchanged.
	 */
	private void setSendHandlerPropsForInteraction() {
	    long sendHandlerId = _mInter.getSendHandlerId();
	    if(sendHandlerId < 1) {
	        // no send handler selected: clear the props
	        _mInter.setSendHandlerProps(null);
	        return;
	    }
        SendHandlerRow sendHandlerRow = (SendHandlerRow)SendHandlerTable
		.getInstance().getRow(sendHandlerId);
	    String[] propertyNames = sendHandlerRow.getPropertyNames();
	    if(propertyNames != null && propertyNames.length >0){
	        StringBuilder sb = new StringBuilder();
	        for(String prop : propertyNames){
	            sb.append(prop).append("=").append("none").append(";");
	        }
	        _mInter.setSendHandlerProps(sb.toString());
	    }
	}
	
	/**
	 * True only when the props string has non-blank content.
	 */
	public boolean hasSendHandlerExtraProps() {
	    String handlerProps = _mInter.getSendHandlerProps();
	    if(handlerProps != null && handlerProps.trim().length() >0)
	        return true;
	    return false;
	}
	
	public boolean ifShowSegment(){
		// Single-customer event campaigns with a segment model show the segment even for
		// follow-ups. Other campaigns with a model hide it for follow-ups and otherwise follow
		// _mShowSegment. Without a model (null or NONE) it is hidden.
		if(_mCamp.getType() == Campaign.EVENT_CAMPAIGN && _mCamp.isSingleCustomerEventCamp()
           && _mCamp.getSegmentModel() != null 
           && _mCamp.getSegmentModel().getID() != SegmentModelRow.NONE) {
		    return true;
		} else if ((_mCamp.getSegmentModel() != null) && _mCamp.getSegmentModel().getID() != SegmentModelRow.NONE) {
		    if((_mInter != null) && (_mInter.getType() == Interaction.FOLLOWUP_MESSAGE)) {
		        return false;
		    }
			return _mShowSegment;
		} else {
			return false;
		}
	}
	
	/**
	 * An interval of BIG_NUMBER or more checks the infinite option, and anything smaller checks
	 * the finite one; with no interaction neither is checked.
	 */
	public String getHtmlPollingInterval(int value){
		boolean disabled = false;
		boolean checked = false;
		
		if(_mInter != null){
			int interval = _mInter.getPollingInterval();
			if( (interval >= BIG_NUMBER) && (value == INFINITY)){
				checked = true;
			}else if ((interval < BIG_NUMBER) && (value == FINITE)){
				checked = true;
			}
		}
		
		return getHtmlNameValue(P_POLL_TYPE, value, checked, disabled);	
	}

	/**
	 * Shows a finite interval as whole days with the minutes truncated, e.g. 4320 minutes shows 3
	 * and 3000 shows 2; infinite intervals leave the field empty.
	 */
	public String getHtmlPollingDays(){
		boolean disabled = false;
		boolean checked = false;
		String value="";
		if(_mInter != null){
			int interval = _mInter.getPollingInterval();
			if( interval < BIG_NUMBER) {
				value = new Integer(interval/60/24).toString();	
			}
		}
		return getHtmlNameValue(P_DAYS, value, checked, disabled);	
	}
	
	public boolean showPollingInfo(){
		return _mCamp.isPollingChosen();
	}

	/**
	 * Polling is disabled for follow-ups, when the campaign did not choose polling, or after
	 * processEvent hid it.
	 */
	public boolean isPollingDisabled(){
		if((_mInter != null) && (_mInter.getType() == Interaction.FOLLOWUP_MESSAGE)){
			return true;
		}else if (!_mCamp.isPollingChosen() ||
				   !_mShowPolling){
			return true;
		}

		return false;
	}

	/**
	 * Chooses the reaction to a setValues failure by reason code; true lets navigation proceed,
	 * false keeps the user on this page. Every branch applies only to new interactions, and the
	 * cast expects ex to be a BusinessObjectException.
	 */
	protected boolean alertMessage(UIEvent ev, Exception ex) {
		String next_page = ev.getNextPage();
		if(_mInter.isNewObject() && ((BusinessObjectException)ex).getReason() == NO_NAME){
			String msg  = I18n.get("campaign.confirm.changePage",locale,
					new Object[]{I18n.get("campaign.confirm.changePage.noMessageName",locale)});

			// Pages that need a named message only show an alert and stay; any other target gets a
			// confirmation instead.
			if(next_page.equals("messageFollowUpDefine.jsp") ||
			   next_page.equals("messageTrialDetail.jsp") ||	
			   next_page.equals("messageContent.jsp") ||
			   next_page.equals("messageLinks.jsp") ||
			   next_page.equals("messageStage.jsp") ||
			   next_page.equals("messageSummary.jsp") ||
			   next_page.equals("messageExpiration.jsp") ||
			   next_page.equals("externalMessageExpiration.jsp")||
			   next_page.equals("autoMessageContent.jsp")){
				
				  ev.alertAndStay(msg_name_msg);
			
			}else{
				// When confirm returns false and the response was cancel, the navigator's selected
				// object and interaction are cleared; false is returned either way.
				if( ev.confirm(msg, UIEvent.STAY_IF_OK) == false){
					if(ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL){
						_mNav.setSelectedObject(null);
						_mNav.setInteraction(null);
						return false;
					}
				}
			}
			
			return false;
		}
		if(_mInter.isNewObject() && ((BusinessObjectException)ex).getReason() == NO_TYPE){


			// Same pattern as the missing name, with a shorter list of pages that only alert.
			if(next_page.equals("messageContent.jsp") ||
			   next_page.equals("messageLinks.jsp") ||
			   next_page.equals("messageStage.jsp") ||
			   next_page.equals("messageSummary.jsp") ||
			   next_page.equals("messageExpiration.jsp") 	)
			{
				
				ev.alertAndStay(type_msg);
			
			}else{
				String msg  = I18n.get("campaign.confirm.changePage",locale,
						new Object[]{I18n.get("campaign.confirm.changePage.noType",locale)});
				
				if( ev.confirm(msg, UIEvent.STAY_IF_OK) == false){
					if(ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL){
						_mNav.setSelectedObject(null);
						_mNav.setInteraction(null);
						return false;
					}
				}
			}
			return false;
		}
		if(_mInter.isNewObject() && ((BusinessObjectException)ex).getReason() == NO_POLLING_DAY){


			// Same pattern again for a zero polling interval.
			if(next_page.equals("messageContent.jsp") ||
			   next_page.equals("messageLinks.jsp") ||
			   next_page.equals("messageStage.jsp") ||
			   next_page.equals("messageSummary.jsp") ||
			   next_page.equals("messageExpiration.jsp")
			  )
			{
				
				ev.alertAndStay(num_msg);
			
			}else{
				String msg  = I18n.get("campaign.confirm.changePage",locale,
						new Object[]{I18n.get("campaign.confirm.changePage.noValidPolling",locale)});
				
				if( ev.confirm(msg, UIEvent.STAY_IF_OK) == false){
					if(ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL){
						_mNav.setSelectedObject(null);
						_mNav.setInteraction(null);
						return false;
					}
				}
			}
			
			return false;
		}
		// Trial errors always block, showing the exception's own message.
		if(_mInter.isNewObject() && ((BusinessObjectException)ex).getReason() == NO_TRIAL){		
		   ev.alertAndStay(ex.getMessage());
		   return false;	
		}
	
		
		if(_mInter.isNewObject() && ((BusinessObjectException)ex).getReason() == USE_ALL_SEGMENTS){
			//confirm: whether to use same trial for other segs, if so, go to content page, if not,stay here. 
			if(next_page.equals("autoMessageContent.jsp") ||
			   next_page.equals("messageSummary.jsp") ||
			   next_page.equals("messageExpiration.jsp") ||
			   next_page.equals("messageDefine.jsp"))
			{
				if( ev.confirm(ex.getMessage(), UIEvent.STAY_IF_CANCEL)){
					if(ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_OK){
						return true;
					}
				}
			}
			return false;
		}
		return super.alertMessage(ev, ex);
	}

   /**
    * A lone "M" also passes, since only the characters before the last one are checked.
    */
   private boolean isQAFormat(String str) {
   		// digits followed by 'M' or 'm', e.g. 120M
   		if((!str.endsWith("M")) && (!str.endsWith("m"))) {
   			return false;
   		}   		
   		int length = str.length();
   		for(int i = 0;i < length - 1;i++) {
   			char char1 = str.charAt(i);
   			if(!Character.isDigit(char1)){
				return false;
   			}
   		}
   		return true;
   }
   
   /**
    * Any parse failure, including empty text or a value beyond int range, yields 0, which
    * setValues then reports as an invalid polling interval.
    */
   private int getIntDays(String day_str) {
   	try {
		return Integer.parseInt(day_str);
   	}catch(Exception ex) {
   		return 0;
   	}
   }

	/**
	 * With no interaction or no date, the localized never-expires text is shown.
	 */
	public String getHtmlExpiration(){
		String ret = null;
		Date date = null;
		
		if(_mInter != null){
			date  = _mInter.getExpirationDate();
		}
		if (date == null){
			ret = I18n.get("edit.expiration.neverExpires",locale);
		}else{
			ret = CRMUtils.getHtmlTimeDate(date);
		}
		return ret;
	}
	
	/**
	 * Without a reference the date is shown as a plain time; with one, it is read as a duration,
	 * e.g. day-of-year 3 at 05:30:00 renders as "2 days 5 hours 30 min" followed by the reference
	 * text.
	 */
	public String getHtmlExternalExpiration(){
		String ret = null;
		Date date = null;
		String ref = null;
		
		if(_mInter != null){
			date  = _mInter.getExternalExpirationDate();
			ref = _mInter.getExternalExpirationReference();	
		}
		
		if (date == null){
			ret = I18n.get("edit.expiration.neverExpires",locale);
		}else{
			if (ref == null)
				ret = CRMUtils.getHtmlTimeDate(date);
			else {
				// the date holds a duration relative to the reference; split it into its parts
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				
				// Day of year starts at 1, so subtracting 1 gives the elapsed whole days.
				int days = cal.get(Calendar.DAY_OF_YEAR) - 1;
				int hours = cal.get(Calendar.HOUR_OF_DAY);
				int mins = cal.get(Calendar.MINUTE);
				int sec = cal.get(Calendar.SECOND);

				String s = I18n.get("edit.expiration.expireIn",locale) + " ";

				if (days > 0)
					s += days + "day" + (days>1 ? "s ":" ");
				if (hours > 0)
					s += hours + "hour" + (hours>1 ? "s ":" ");
				if (mins > 0)
					s += mins + "min ";
				if (sec > 0)
					s += sec + "sec ";

				// Three known references get fixed English wording; any other reference is
				// appended verbatim.
				if ("create".equals(ref))
					s += "from message creation";
				else if ("delivery".equals(ref))
					s += "from message delivery";
				else if ("rollout".equals(ref)) 
					s += "campaign delivery";
				else
					s += ref;

				ret = s;
			}
		}
		return ret;
	}
	
 	/**
 	 * Direct-mail-only messages go to the summary before the type is looked at; trial, follow-up
 	 * and automated main have their own next pages, and everything else, including no interaction,
 	 * goes to message content.
 	 */
 	public String getNextButtonPage(){
		if (_mInter != null){
			if(_mInter.isDirectMailOnly()){
				return "messageSummary.jsp";
			}
			if(_mInter.getType() == Interaction.TRIAL_MESSAGE){
				return "messageTrialDetail.jsp";
			}else if(_mInter.getType() == Interaction.FOLLOWUP_MESSAGE){
				return "messageFollowUpDefine.jsp";	
			}else if(_mInter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE){
				return "autoMessageContent.jsp";
			}
		}
		return "messageContent.jsp";	
	}
 	
 	/**
 	 * Priority 1 (Normal) and 2 (High) map to select indexes 0 and 1 by subtracting 1; with no
 	 * interaction Normal is preselected.
 	 */
 	public String getHtmlPriority(){
 	    HtmlSelect prioritySelect = new HtmlSelect();
 	    prioritySelect.addElement("Normal", 1);
 	    prioritySelect.addElement("High", 2);
 	    int priority =1;
 	    if (_mInter != null) {
 	        priority = _mInter.getInteractionRow().getPriority();
        }
 	    prioritySelect.setSelectedIndex(priority-1);
 	    return prioritySelect.getHTML();
 	}
 	/**
 	 * True only while the interaction is new or has no message, in standard, periodic or event
 	 * campaigns, for main or follow-up types; setValues stores the submitted mode only under the
 	 * same condition.
 	 */
 	public boolean ifShowMsgSendingMode(){
 	   if((_mInter.isNewObject() || _mInter.getMessage() == null) &&
 	      ((_mCamp.getType() == Campaign.STANDARD_CAMPAIGN) ||
 			(_mCamp.getType() == Campaign.PERIODIC_CAMPAIGN) ||
 			(_mCamp.getType() == Campaign.EVENT_CAMPAIGN)) &&
 	   ((_mInter.getType() == Interaction.MAIN_MESSAGE) ||
 			(_mInter.getType() == Interaction.FOLLOWUP_MESSAGE))	) 	      	
 	       return true;
 	   else
 	       return false;
 	}

 	/**
 	 * The result depends only on whether SMS is an option for the interaction.
 	 */
 	public boolean ifShowExternalExpiration(){
 		int mode = _mInter.getMsgSendingMode();
		return _mInter.isSMSAnOption();
 	}
 	
	/**
	 * SMPP choices are offered when the selected or default active deployment has SMPP deployed
	 * and at least one SMPP server is active. With no default deployment they are allowed
	 * outright; any exception during the lookup is swallowed, leaving the count at 0 so they are
	 * hidden.
	 */
	public String getHtmlSendingModes() {
	    long activeSmppServers = 0;
	    try{
	        Deployment deploy = null;
		    long selectedDeployment = _mInter.getSelectedActiveDeployment();
		    if(selectedDeployment > 0) {
		        deploy = DeployList.getInstance().getActiveDeployment(selectedDeployment);
		    } else {//if the default deployment
				com.soltedex.connect.common.db.DeploymentRow defaultDeployment = DeploymentTable.getInstance().getDefaultActiveDeployment();
				if(defaultDeployment == null) {
				    return generateHtmlSendingModes(true);
				}
				deploy = DeployList.getInstance().getActiveDeployment(defaultDeployment.getID());
		    }
	        if(deploy.isSMPPDeployed()){
	            activeSmppServers = SmppServerTable.getInstance().getActiveCount();
	        }
	    }catch(Exception e){}
		return generateHtmlSendingModes(activeSmppServers>0);
	}
	
	public String generateHtmlSendingModes(boolean allowSmppChoices) {
    	// Direct mail is offered only for main messages of standard campaigns.
    	boolean allowDirectMail = (_mCamp.getType() == Campaign.STANDARD_CAMPAIGN)
    				&& (_mInter.getType() == Interaction.MAIN_MESSAGE);
		VArray modesList = _mInter.getMsgSendingModes(allowSmppChoices, allowDirectMail);
		HtmlSelect select = new HtmlSelect(modesList);
		long selectedId = (long)_mInter.getMsgSendingMode();
		select.setSelectedValue(selectedId);
		return select.getHTML();		
	}
	
	public String getHtmlActiveDeployments() {
	    long selectedDeploymentId = _mInter.getSelectedActiveDeployment();
	    return getHtmlActiveDeployments(selectedDeploymentId);
	}
	
	/**
	 * The first option is the localized default with id 0, followed by every active deployment; a
	 * saved deployment that is gone or inactive is appended with an error label so it can still be
	 * selected. Ids of 0 or less select the default entry.
	 */
	public static String getHtmlActiveDeployments(long selectedDeploymentId) {
		VArray options = new VArray();
		List activeDeployments = DeployList.getInstance().getActiveDeployments();
		options.addElement(new NameIDCouple(I18n.get("edit.default", Localizer.getBrowserLocale()), 0L));
		for(Iterator i=	activeDeployments.iterator(); i.hasNext();) {
			Deployment depl = (Deployment)i.next();
			options.addElement(new NameIDCouple(depl.getName(), depl.getID()));
		}
		changeOptionsIfDeploymentNotActive(selectedDeploymentId,options);
		HtmlSelect select = new HtmlSelect(options);
		if(options.size() > 0) {
			if(selectedDeploymentId > 0) {
				select.setSelectedValue(selectedDeploymentId);
			} else {
				select.setSelectedValue(((NameIDCouple)options.elementAt(0)).getID());
			}
		}
		return select.getHTML();		
	}
	
	private static void changeOptionsIfDeploymentNotActive(long selectedDeploymentId,
            VArray options) {
        // Id 0 stands for the default deployment and needs no check.
        if(selectedDeploymentId == 0){
            return;
        }
        DeploymentRow selectedDeploymentRow = ((DeploymentRow)DeploymentTable.getInstance()
                .getRow(selectedDeploymentId));
        if(selectedDeploymentRow == null){
            options.addElement(new NameIDCouple(I18n.get("message.error.deploymentDeleted",
                    Localizer.getBrowserLocale(),new Object[]{Long.valueOf(selectedDeploymentId)}),selectedDeploymentId));
            return;
        } else if(2 != selectedDeploymentRow.getStatus()){
            options.addElement(new NameIDCouple(I18n.get("message.error.deploymentInactive",
                    Localizer.getBrowserLocale(),new Object[]{selectedDeploymentRow.getName()}),selectedDeploymentId));
            return;
        }
    }

    public boolean ifShowActiveDeployment() {
	    boolean showActiveDeployment = false;
	    // The deployment can be chosen while the campaign is being created or is paused, and for
	    // any new interaction.
	    if(_mCamp.getStatus() == Campaign.STATUS_CREATING 
	            || _mCamp.getStatus() == Campaign.STATUS_PAUSED
	            || _mInter.isNewObject()) {
	        showActiveDeployment = true;
	    }
	    return showActiveDeployment;
	}
	
	//Begin: for send handler page selection
    public String getHtmlSendHandlers() {
        // Non-positive ids are passed on as 0 so the default entry is selected.
        if(_mInter.getSendHandlerId() > 0) {
            return getHtmlSendHandlers(_mInter.getSendHandlerId());
        } else {
            return getHtmlSendHandlers(0L);
        }
    }
    
    public String getHtmlSendHandlers(long sendHandlerId) {
        // Options start with the default handler (id 0), then add each activated handler from the
        // cluster list of the selected deployment, or of the default active deployment when none
        // is selected; with neither, only the default option is listed.
        VArray options = new VArray();
        options.addElement(new NameIDCouple(I18n.get("edit.defaultSendHandler", this.locale), 0L));
        long selectedDeploymentId = _mInter.getSelectedActiveDeployment();
        ClusterSendHandlerList list = null;
        if(selectedDeploymentId > 0){
            // A selected id is looked up by id in DeploymentTable without checking that the
            // deployment is active.
            DeploymentRow selectedDeployment = ((DeploymentRow)DeploymentTable.getInstance()
                    .getRow(selectedDeploymentId));
            list = new ClusterSendHandlerList(new Deployment(selectedDeployment));
        } else {
            com.soltedex.connect.common.db.DeploymentRow defaultDeployment = DeploymentTable.getInstance().getDefaultActiveDeployment();
            if(defaultDeployment != null) {
                list = new ClusterSendHandlerList(new Deployment(defaultDeployment));
            }
        }
        if(list != null) {
            for(int i =0; i<list.size(); i++){
                ClusterToSendHandler clusterToSendHandler = (ClusterToSendHandler)list.elementAt(i);
                SendHandlerRow sendHandlerRow =clusterToSendHandler.getSendHandlerRow() ;
                if(clusterToSendHandler.isActivated()) {
                    options.addElement(new NameIDCouple(sendHandlerRow.getName(),sendHandlerRow.getID()));
                }
            }
        }
        HtmlSelect select = new HtmlSelect(options);
        if(options.size() > 0) {
            if(sendHandlerId > 0) {
                select.setSelectedValue(sendHandlerId);
            } else {
                select.setSelectedValue(((NameIDCouple)options.elementAt(0)).getID());
            }
        }
        return select.getHTML();
    }
    
    public String getHtmlSendHandlerProps() {
        // Text field for the "name=value;" props string, which setValues reads back from
        // P_PROPS_SEND_HANDLER.
        return getHtmlNameValue(P_PROPS_SEND_HANDLER, _mInter.getSendHandlerProps());    
    }
	//End: for send handler page selection
}
