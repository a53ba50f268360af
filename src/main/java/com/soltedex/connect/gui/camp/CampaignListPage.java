package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.CompareByStatus;
import com.soltedex.connect.common.bl.conversation.AllCampaignList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.CampaignList;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.EventCampaign;
import com.soltedex.connect.common.bl.conversation.PeriodicCampaign;
import com.soltedex.connect.common.bl.conversation.StandardCampaign;
import com.soltedex.connect.common.bl.conversation.SubscribeCampaign;
import com.soltedex.connect.common.bl.conversation.UnsubscribeCampaign;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.html.HashSelect;
import com.soltedex.connect.gui.lib.BaseServlet;
import com.soltedex.connect.gui.lib.DownloadServlet;
import com.soltedex.connect.gui.lib.ListCloneEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListPauseEvent;
import com.soltedex.connect.gui.lib.ListResumeEvent;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Page class for Campaign List
 */
public class CampaignListPage extends ListPage {

    private static final String P_STATUS_FILTER = "statusFilter";
    private static final String P_TIME_FILTER = "timeFilter";
    public static final String P_SEARCH_VALUE = "campaignsearchvalue";

    private int filterOnStatus = 1;
    private int filterOnTime = 1; //Last 24 hours.
    private String filterOnName = "";
    private Locale locale = Localizer.getBrowserLocale();
    
	public CampaignListPage(NewNavigator nav, HttpServletRequest request) {
		super(nav, request);
	}

	public CampaignListPage(CampNavigator nav, HttpServletRequest request) {
		super(nav, request);

		CampaignList list = new AllCampaignList();
		setList(list);
		nav.setCampaign(null);
		nav.setOverrideReadOnly(false);
	}

	@Override
	public BusinessObjectList getList() {
		// The returned list is the same object filtered here; each filter passes its test through
		// equals, so every call refilters from the current fields.
		BusinessObjectList bList = (super.getList());
		// Clears earlier filtering so the filters below narrow the full list again rather than the
		// result of the previous call.
		bList.filter();
		bList.filter(new statusFilter());
		bList.filter(new timeFilter());
		// An empty search string skips the name filter entirely, so every campaign passes on name.
		if(filterOnName.equals("") == false) {
		    bList.filter(new CampaignNameFilter());
		}

		return super.getList();
	}

	/**
	 * Matches a campaign when equals returns true; a value of 0 from the status box means "all".
	 */
	private class statusFilter {
		@Override
		public boolean equals(Object obj) {
			if (filterOnStatus == 0)
				return true;

			int campaignStatus = ((Campaign)obj).getStatus();
			// "Live" filter expects to show the "Running" (launched and active)
			// campaigns, so treat "DoNotProcess" (launched and inactive)
			// campaigns as launched.
			if (filterOnStatus == 2
					&& campaignStatus == 4)
				return true;

			return (campaignStatus == filterOnStatus);
		}
	}

	/**
	 * Cut-off is computed once when the filter is built, from the day count in filterOnTime; 0
	 * turns the filter off.
	 */
	private class timeFilter {
		Calendar fromTime = Calendar.getInstance();
		Calendar updateTime = Calendar.getInstance();

		private timeFilter() {
			// With filterOnTime 7 the start moves back seven days, then is truncated toward the
			// start of that day.
			fromTime.add(Calendar.DAY_OF_MONTH, -1 * filterOnTime);
			// Calendar.HOUR is the 12-hour field, so AM_PM is left as is and afternoon runs keep a
			// 12:00 start; milliseconds are also not cleared.
			fromTime.set(Calendar.HOUR, 0);
			fromTime.set(Calendar.MINUTE, 0);
			fromTime.set(Calendar.SECOND, 0);
		}

		@Override
		public boolean equals(Object obj) {
			if (filterOnTime == 0) return true;

			// A null update date would fail here when the time filter is active.
			updateTime.setTime(((Campaign)obj).getUpdateDate());
			// Strictly after the cut-off; a campaign updated exactly at it is dropped.
			return fromTime.before(updateTime);
		}
	}

    private class CampaignNameFilter {
        @Override
        public boolean equals(Object obj) {
            Campaign camp = (Campaign)obj;
            if (filterOnName.equals("")) {
                return true;
            } else if (camp != null && camp.getName() != null) {
                // Substring match, case-sensitive, on the trimmed search text.
                return camp.getName().contains(filterOnName);
            }
            return false;
        }
    }

	@Override
	protected Compare getCompareObject(int index) {
		switch (index) {
		case 0:
			return new CompareByName();
		case 1:
			return ((CampaignList)getList()).new CompareByTypeName();
		case 2:
			return ((CampaignList)getList()).new CompareByCount();
		case 3:
			return ((CampaignList)getList()).new CompareByConversationName();
		case 4:
			return ((CampaignList)getList()).new CompareByCreationDate();
		case 5:
			return ((CampaignList)getList()).new CompareByExpirationDate();
		case 6:
			return ((CampaignList)getList()).new CompareByDepartmentName();
		case 7:
			return new CompareByStatus();
		default:
			return null;
		}
	}

	@Override
	public void processEvent(ListDeleteEvent ev) {
		// The campaign is read before the default handling runs, so the index still points at the
		// same row.
		Campaign camp = (Campaign)getList().elementAt(ev.getIndex());
		String msg = null;

		super.processEvent(ev);                       // To do default actions

		// Message type 1 asks for confirmation, type 2 explains a refused delete; other types
		// leave the event text as the default handling set it.
		if (ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM) {
			msg = I18n.get("campaign.deleteCampaign.confirm", locale, new Object[]{camp.getName()});
		} else if (ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT) {
			if (camp.isExpired())
				msg = I18n.get("campaign.deleteCampaign.cannotDelete.becauseExpired", locale, new Object[]{camp.getName()});
			else
				msg = I18n.get("campaign.deleteCampaign.cannotDelete.other", locale, new Object[]{camp.getName()});
		}

		if (msg != null)
			ev.setMsgText(msg);
	}

	@Override
	public void processEvent(ListSelectAndGoEvent ev) {
		super.processEvent(ev);
		((CampNavigator)nav).setCampaign((Campaign)(nav.getSelectedObject()));
	}

	@Override
	public void processEvent(ListCreateObjectEvent ev) {
		((CampNavigator)nav).setCampaign(null);
		nav.setSelectedObject(null);
	}

	@Override
	public void processEvent(ListCloneEvent ev) {
		Campaign camp = (Campaign)getList().elementAt(ev.getIndex());
		String msg = null;

		msg = I18n.get("campaign.duplicateCampaign.confirm", locale, new Object[]{camp.getName()});

		// Nothing is copied unless the user confirms.
		if (ev.confirm(msg)) {
			CampaignRow newRow = camp.copyCampaignRow();
			Campaign newCampaign = null;
			// Type 4 and any other unlisted type leave newCampaign null, and that null is still
			// added and selected below.
			if (camp.getType() == Campaign.STANDARD_CAMPAIGN)
				newCampaign = new StandardCampaign( newRow );
			else if (camp.getType() == Campaign.PERIODIC_CAMPAIGN)
				newCampaign = new PeriodicCampaign( newRow );
			else if (camp.getType() == Campaign.EVENT_CAMPAIGN)
				newCampaign = new EventCampaign( newRow );
			else if (camp.getType() == Campaign.SUBSCRIBE_CAMPAIGN)
				newCampaign = new SubscribeCampaign( newRow );
			else if (camp.getType() == Campaign.UNSUBSCRIBE_CAMPAIGN)
				newCampaign = new UnsubscribeCampaign( newRow );

			// The copy is added to the list and becomes the selected campaign so the next page
			// edits the duplicate.
			getList().addObjectToList(newCampaign);

			((CampNavigator)nav).setCampaign(newCampaign);
			nav.setSelectedObject(newCampaign);
		}
	}

	/**
	 * Handles the Pause request from the List.
	 * Perhaps would be better off to make a more generic handler
	 * for Pause/Resume events?
	 */
	@Override
	public void processEvent(ListPauseEvent ev) {
		Campaign camp = (Campaign) getList().elementAt(ev.getIndex());
		String confirmMsg = I18n.get("campaign.pauseCampaign.confirm", locale, new Object[]{camp.getName()});
		String msg = null;

		// Only status 2 campaigns can be paused; anything else gets the cannot-pause alert without
		// asking.
		if (camp.getStatus() == Campaign.STATUS_ACTIVE) {
			if (ev.confirm(confirmMsg)) {
				boolean success = camp.pause();

				// A refused confirm shows no alert; only a failed pause does.
				if ( ! success) {
					msg = I18n.get("campaign.pauseCampaign.pauseFailed", locale);
				}
			}
		} else {
			msg = I18n.get("campaign.pauseCampaign.cannotPause", locale);
		}

		if (msg != null) {
			ev.alert(msg);
		}
	}

	/**
	 * Handles the Resume request from the List.
	 * Perhaps would be better off to make a more generic handler
	 * for Pause/Resume events?
	 */
	@Override
	public void processEvent(ListResumeEvent ev) {
		Campaign camp = (Campaign) getList().elementAt(ev.getIndex());
		String confirmMsg = I18n.get("campaign.resumeCampaign.confirm", locale, new Object[]{camp.getName()});
		String msg = null;

		// Only status 4 campaigns can be resumed, the mirror of the pause rule.
		if (camp.getStatus() == Campaign.STATUS_PAUSED) {
			if (ev.confirm(confirmMsg)) {
				boolean success = camp.resume();

				if ( ! success) {
					msg = I18n.get("campaign.resumeCampaign.resumeFailed", locale);
				}
			}
		} else {
			msg = I18n.get("campaign.resumeCampaign.cannotResume", locale);
		}

		if (msg != null) {
			ev.alert(msg);
		}
	}

	/**
	 * The export of the chosen campaign (CampaignExportEvent, the one list event that no other
	 * handler takes): its XML is written by the download servlet, where the browser is sent.
	 */
	@Override
	public void processEvent(ListEvent ev) {
		CampaignExportEvent export = (CampaignExportEvent) ev;
		Campaign camp = (Campaign) getList().elementAt(export.getIndex());
		getRequest().getSession().setAttribute(DownloadServlet.COMMAND, new CampaignDownloadCommand(camp.getID()));
		export.setNextPage("../common/download");
	}

	@Override
	public void processEvent(UIEvent ev) {
		// Filter state comes from the request on every event and persists in the page for later
		// getList calls.
		filterOnStatus = getIntParam(P_STATUS_FILTER);
		filterOnTime = getIntParam(P_TIME_FILTER);
		// Trimmed so a search of only spaces behaves like no search.
		filterOnName = getStringParam(P_SEARCH_VALUE).trim();
	}

	public String getHtmlConversation(Campaign camp) {
		String ret = null;
		Conversation conv = camp.getConversation();
		if (conv != null) {
			ret = conv.getName();
		} else
			ret = "&nbsp;";
		return ret;
	}

	/**
	 * If the campaign has had its audience count performed, the
	 * results of that count are displayed.
	 * Otherwise an appropriate message describing the state of the
	 * audience count process is displayed.  For example "Calculating..."
	 */
	public String getHtmlCount(Campaign camp) {
		AudienceCount count = camp.getAudienceCount();
		// Single-customer event campaigns have no fixed audience, so the count is not consulted.
		if (camp.isSingleCustomerEventCamp()) {
			return I18n.get("campaign.list.customerCount.varies", locale);
		} else if (count.isCalculated()) {
			return Localizer.getLongAsLocalizedString(count.getCount(), locale);
		} else {
			return count.getCalculateStatusName();                        // Error?  Calculating?
		}
	}

	/**
	 * Get the HTML for the Status filter box.
	 */
	public String getHtmlStatusFilter() {
		return getHtmlNameValue(P_STATUS_FILTER, null);
	}

	/**
	 * Get the HTML for the Values that fill up the Status filter box.
	 */
	public String getHtmlStatusFilterValues() {
		Hashtable codes = CampaignList.getPossibleStatusCodes();
		HashSelect select = new HashSelect(codes);
		
		// Starts with the "all" option, which clears the status filter
		select.addElement(I18n.get("campaign.filter.all", locale), 0);
		select.allElements();
		select.setSelectedValue(filterOnStatus);
		return select.getHTML();
	}

	/**
	 * Get the html for the link to the Campaign Counts report. If no
	 * campaign is selected or it has not launched, returns an empty string.
	 */
	public static String getCountsReportLink(Campaign camp) {
		// Only launched campaigns have counts to report.
		if (null != camp && camp.getInteractions().haveLaunched()) {
			HttpServletRequest request = BaseServlet.getRequest();
			String link = String.format("%s/connect/reports/reports_main.seam?report_name=CampaignCountsDetail&campaignId=%d",
									request.getContextPath(),
									camp.getID());
			
			// Uses the request locale, not the page's browser locale field, since this method is
			// static.
			String linkName = I18n.get("campaign.list.countsReportLinkName", request.getLocale());
			return String.format("<a href='%s'>%s</a>", link, linkName);
		}
		else {
			return "";
		}
	}
	
	/**
	 * Get the HTML for the Time filter box.
	 */
	public String getHtmlTimeFilter() {
		return getHtmlNameValue(P_TIME_FILTER, null);
	}

	/**
	 * Get the HTML for the Values that fill up the Time filter box.
	 */
	public String getHtmlTimeFilterValues() {
		HashSelect select = new HashSelect(new Hashtable<Integer, String>());
		select.addElement(I18n.get("campaign.filter.all", locale), 0);
		// Option values are day counts fed straight to the time filter; 0 means all.
		select.addElement(I18n.get("campaign.filter.last24Hours", locale), 1);
		select.addElement(I18n.get("campaign.filter.last7Days", locale), 7);
		select.addElement(I18n.get("campaign.filter.last30Days", locale), 30);
		select.setSelectedValue(filterOnTime);
		return select.getHTML();
	}

	public String getHtmlCreation(Campaign camp) {
		String ret = null;
		Date date = camp.getInsertDate();
		if (date==null)
			ret = I18n.get("not.set", locale);
		else
			ret = CRMUtils.getHtmlDate(date);
		return ret;
	}

    /**
     * Get the displayable string for the expiration date of a Campaign.
     * @param   camp    The Campaign whose expiration date should be displayed.
     */
    public String getHtmlExpiration(Campaign camp) {
        String ret = null;
        Date date = camp.getExpirationDate();
        
        if (date == null ) {
        	ret = I18n.get("not.set", locale);
        }
        else { ret = CRMUtils.getHtmlDate(date); }
        
        return ret;
    }
}
