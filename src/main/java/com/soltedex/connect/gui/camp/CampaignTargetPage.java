/*
 * Backs the campaign target page, which shows the campaign's conversation, audience and segment
 * model with their audience counts, starts or clears count calculations, and checks that a
 * conversation is chosen before leaving. processEvent(UIEvent) reads the event's first parameter
 * and hands the work to AudienceCountCalcUtils, or deletes the stored counts. The UpdateAndGoEvent
 * handler sets changeChoice, and setValues reads it to decide whether a missing conversation
 * throws a BusinessObjectException with reason CONV_NULL. alertMessage then turns that exception
 * into an alert or a confirm dialog. allowCalculate stores calculatingSince, and getCountStart
 * returns it, so allowCalculate must run first for getCountStart to report a current count.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.calc.AudienceCountCalcUtils;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.ExportCLopts;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentList;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.AudienceTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.common.sysparam.tq.TimeBeforeAllowCountDelete;
import com.soltedex.connect.gui.lib.ExportCustomerListEvent;
import com.soltedex.connect.gui.lib.GoAndReturnToCampaignNoUpdateEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class CampaignTargetPage extends NewJspPage
{
    /**
     * Values of the event's first parameter, each choosing what processEvent(UIEvent) does;
     * E_SEGMENT also reads the second parameter as a segment index.
     */
    public static final int E_CONVERSATION = 1;
    public static final int E_AUDIENCE = 2;
    public static final int E_SEGMENT = 3;
    public static final int CALC_ALL = 4;
    public static final int CLEAN = 5;
	
	/**
	 * Reason code of the exception thrown by setValues; alertMessage matches on it.
	 */
	public static final int CONV_NULL = 1;
	/**
	 * Set when the next page is one of the target list pages, so that
	 * no alert about a missing conversation is raised.
	 */
	private boolean changeChoice = false;
    
	private Campaign camp = null;
    /**
     * Only allowCalculate assigns this; it stays null until a calculating count is found and keeps
     * its last value afterwards.
     */
    private Date calculatingSince = null; //the time a count started, used to show error message
	private CampaignDisplayFormats displayFormats = null;
	private SegmentList segmentListAll = null;
    /**
     * Field initializers run in textual order, so the locale is set before the two message fields
     * below are resolved with it.
     */
    private Locale locale = Localizer.getBrowserLocale();
	String conv_sel_msg = I18n.get("conversation.error.noConversation", locale);
	/**
	 * The no-conversation text is passed as the argument of the change-page message.
	 */
	String save_msg = I18n.get("campaign.confirm.changePage", locale, 
							   I18n.get("campaign.confirm.changePage.noConversation", locale));

    public CampaignTargetPage (CampNavigator nav,
								HttpServletRequest request) {		
		super (nav, request);
		camp = nav.getCampaign();
		setObject (camp);
		displayFormats = new CampaignDisplayFormats (camp);
		
	}

    public void processEvent (UIEvent ev) {
        // Values that match no case are ignored.
        int calculateType = ev.getParam1AsInt();
        switch (calculateType) {
            case E_CONVERSATION:
                AudienceCountCalcUtils.calculateForConversation(camp);
                break;
            case E_AUDIENCE:
                AudienceCountCalcUtils.calculateForCampaign(camp);
                break;
            case E_SEGMENT:
                // Position in the campaign's segment model list, taken from the event's second
                // parameter.
                int j = ev.getParam2AsInt();
                Segment segcalc = (Segment)camp.getSegmentModel().getSegments().
                                                        elementAt(j);
                AudienceCountCalcUtils.calculateForSegment(camp, segcalc);
                break;
            case CALC_ALL:
                AudienceCountCalcUtils.calculateAll(camp);
                break;
            case CLEAN:
                cleanAudienceCounts();
                break;
            default:
                break;
        }
    }
	
	public void processEvent (GoAndReturnToCampaignNoUpdateEvent  ev){
		displayFormats.prepareTQObject (ev);
		super.processEvent (ev);
	}

	public void processEvent (UpdateAndGoEvent ev ){
		// Going to any of the three target list pages counts as changing the choice, so a missing
		// conversation is not reported.
		if (ev.getNextPage().equals ("campaignTargetConversationList.jsp") ||
			ev.getNextPage().equals ("campaignTargetAudienceList.jsp") || 
			ev.getNextPage().equals ("campaignTargetSegmentList.jsp")) {
				changeChoice = true;
		}
		else {
			changeChoice = false;
		}
        	
		// changeChoice is assigned before delegating, so code run by the base handler sees the
		// value for this navigation.
		super.processEvent (ev);
    }

    protected void setValues() throws BusinessObjectException {		
		// Example: with no conversation and the next page campaignSummary.jsp, changeChoice is
		// false, so this throws with CONV_NULL and alertMessage shows the alert and stays.
		if (camp.getConversation() == null && !changeChoice) {
			throw new BusinessObjectException ("Default", CONV_NULL);
		}
    }
	
	public String getHtmlConversation() {
		return displayFormats.getHtmlConversation();
	}

	public String getHtmlAudience() {
		return displayFormats.getHtmlAudience();
	}

	public String getHtmlSegment () {
		return displayFormats.getHtmlSegment();
	}
	
	/**
	 * A calculated count is shown as the localized number plus its count date, using the same
	 * format as the conversation and segment getters; any other state shows the status name.
	 */
	public String getHtmlAudienceCount() {
        String ret = null;
        AudienceCount aCount = camp.getAudienceCount();
        if (aCount.isCalculated()) {
            ret = CRMUtils.getHtmlTimeDate(aCount.getCountDate());
            ret = I18n.get("campaign.customerCount.format", locale, 
                                    Localizer.getLongAsLocalizedString(
                                                aCount.getCount(), locale), 
                                    ret);    
        }
        else {
            ret = aCount.getCalculateStatusName();
        }
		return ret;
	}
	public String getHtmlConversationCount () {
        String ret = null;
        Conversation conv = camp.getConversation();
        // A selected conversation is required, because conv is dereferenced right after this
        // assertion.
        Debug.kcassert(conv != null);
        AudienceCount aCount = conv.getAudienceCount();
        if (aCount.isCalculated()) {
            ret = CRMUtils.getHtmlTimeDate(aCount.getCountDate());
            ret = I18n.get("campaign.customerCount.format", locale, 
                                    Localizer.getLongAsLocalizedString(
                                                aCount.getCount(), locale), 
                                    ret);    
        }
        else {
            ret = aCount.getCalculateStatusName();
        }
		return ret;
	}
	
	/**
	 * Checks the conversation count, then the campaign audience count, then each segment's count,
	 * and returns true at the first failure; with no conversation it returns false without
	 * checking the others.
	 */
	public boolean hasCountErrors() {
	    Conversation conv = camp.getConversation();
	    if (conv == null) { //no conversation selected
	        return false;
	    }
	    AudienceCount aCount = conv.getAudienceCount();
	    if (aCount.isFailed()) {
	        return true;
	    }
	    AudienceCount audienceACount = camp.getAudienceCount();
	    if (audienceACount.isFailed()) {
	        return true;
	    }
	    SegmentModel model = camp.getSegmentModel();
	    SegmentList list = camp.getSegmentModel().getSegments();
	    Segment segment = null;
	    // A model with ID NONE, or no segment list, leaves no segment counts to check.
	    if (model.getID() == SegmentModelRow.NONE || (list == null)) {
	        return false;
	    }
	    else {
	        for (int i = 0; i < list.size(); i++) {
	                    segment = (Segment)list.elementAt(i);
	                    AudienceCount segmentACount = camp.getAudienceCount(segment);
	                    if (segmentACount.isFailed()) {
	                        return true;
	                    }
	         }
	     }    
	    return false;
	}
	
	
	/**
	 * Returns false while any audience count is still calculating
	 * and remembers when that count started.
	 */
	public boolean allowCalculate () {
	    // No conversation means calculation is not allowed. The checks then run in the same order
	    // as in hasCountErrors and stop at the first count still calculating.
	    Conversation conv = camp.getConversation();
	    if (conv == null) { //no conversation selected
	        return false;
	    }
	    AudienceCount aCount = conv.getAudienceCount();
	    if (aCount.isCalculating()) {
	        calculatingSince = aCount.getCountStartDate();
	        return false;
	    }
	    
	    AudienceCount audienceACount = camp.getAudienceCount();
	    if (audienceACount.isCalculating()) {
	        calculatingSince = audienceACount.getCountStartDate();
	        return false;
	    }
	    
	    SegmentModel model = camp.getSegmentModel();
	    SegmentList list = camp.getSegmentModel().getSegments();
	    Segment segment = null;
	    // No segments to check, and the earlier counts were not calculating, so calculation is
	    // allowed.
	    if (model.getID() == SegmentModelRow.NONE || (list == null)) {
	        return true;
	    }
	    else {
	        for (int i = 0; i < list.size(); i++) {
	                    segment = (Segment)list.elementAt(i);
	                    AudienceCount segmentACount = camp.getAudienceCount(segment);
	                    if (segmentACount.isCalculating()) {
		                    // Example: if only the second segment is calculating, its start date
		                    // becomes calculatingSince and the method returns false.
		                    calculatingSince = segmentACount.getCountStartDate();
	                        return false;
	                    }
	         }
	     }
	     return true;
	}
	
	/**
	 * Returns the start date recorded by the last allowCalculate call that found a running count,
	 * or null if none was found.
	 */
	public Date getCountStart() {
	    return calculatingSince;
	}
	
	/**
	 * Delete all audience counts stored for this campaign
	 */
	public void cleanAudienceCounts() {
	    // Removes every audience table row tied to this campaign's row.
	    AudienceTable.getInstance().deleteRows(camp.getCampaignRow());
	}
	

	 /**
	  * Minutes read from the TimeBeforeAllowCountDelete system parameter.
	  */
	 public int getRestrictTime () {
	     return TimeBeforeAllowCountDelete.getInstance().getMinutes();
	 }

	  /**
	     * Get a HTML formatted string representing the number of customers
	     */
	public String getHtmlSegmentCount (Segment segment) {
        String ret = null;
        Debug.kcassert(segment != null);
        AudienceCount aCount = camp.getAudienceCount(segment);
        if (aCount.isCalculated()) {
            ret = CRMUtils.getHtmlTimeDate(aCount.getCountDate());
            ret = I18n.get("campaign.customerCount.format", locale, 
                                    Localizer.getLongAsLocalizedString(
                                                aCount.getCount(), locale), 
                                    ret);    
        }
        else {
            ret = aCount.getCalculateStatusName();
        }
		return ret;	    
	}
	
	/**
	 * Campaigns that are not event based always have audience and segment;
	 * event based ones only when the campaign row type is 3
	 */
    public boolean showAudienceAndSegment(){
        // A page without a campaign shows neither audience nor segment.
        if (camp==null) return false;
        if (camp.isEventBased()){
            if(camp.getCampaignRow().getType()!=3) return false;
            else
                return true;
            }
        else{
        return true;
        }
    }
	
	/**
	 * Casts ex to BusinessObjectException and reacts only to a missing conversation with reason
	 * CONV_NULL. Going to the summary page alerts and stays; any other page asks the save
	 * confirmation with STAY_IF_OK. The method returns false on every path.
	 */
	protected boolean alertMessage (UIEvent ev, Exception ex){
		if(camp.getConversation() == null && 
				((BusinessObjectException)ex).getReason() ==  CONV_NULL ){
			if (ev.getNextPage().equals ("campaignSummary.jsp")){
				ev.alertAndStay(conv_sel_msg);
				return false;
			}			
			else{
				if (!ev.confirm(save_msg, UIEvent.STAY_IF_OK) &&
					ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL){
					return false;
				}
				return false;
			}
		}
		return false;
	}
	/**
	 * Event and periodic campaigns have their own definition pages; a null campaign or any other
	 * type goes to campaignDefine.jsp.
	 */
	public String getPrevButtonPage() {
		if (camp != null) {
			if (camp.getType() == Campaign.EVENT_CAMPAIGN) {
				return "campaignEventDefine.jsp";
			} else if (camp.getType() == Campaign.PERIODIC_CAMPAIGN) {
				return "periodicCampDetail.jsp";
			}
		}
		return "campaignDefine.jsp";
	}

    public void processEvent ( ExportCustomerListEvent  event ){
       // The export options holder is put on the navigator as its selected object, and
       // ExportDefinePage reads it back in its constructor.
       ExportCLopts tmpholder= new ExportCLopts();
       nav.setSelectedObject(tmpholder);
       tmpholder.setQueryString(event.getParam2());
    }
}
