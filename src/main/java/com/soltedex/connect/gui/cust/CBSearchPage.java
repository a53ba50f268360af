/*
 * Backs the customer search page: a SearchEvent carries an event code that processEvent turns into
 * a search, a new customer or a paging change, and a ListSelectAndGoEvent picks one customer from
 * the found list. search() loads a CustomerList by a fixed column, email, customer ID, birth date
 * or channel address attribute, then stores it on the CustNavigator. The navigator also keeps the
 * chosen search type and the current customer between requests. Paging state lives in pageSize and
 * pageIndex, which setValues reads from the request before each SearchEvent and processEvent then
 * adjusts; the getHtml and getPage methods render selectors and row counts from that state.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.ConversationList;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.bl.customer.CustomerList;
import com.soltedex.connect.common.bl.customer.Subscription;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class CBSearchPage extends NewJspPage
{
	
	/**
	 * Messages are looked up once per page instance with the inherited locale; the date message is
	 * filled with the same pattern that search() uses to parse birth dates.
	 */
	String value_msg = I18n.get("customer.list.search.noValue.old",loc);
	String no_cust_msg = I18n.get("customer.list.search.error.noCustomer.old",loc);
	String invalid_long_msg = I18n.get("customer.list.search.error.invalidNumber",loc);
	String invalid_date_msg = I18n.get("customer.list.search.error.invalidDate", loc,
						new Object[] { "MM/dd/yyyy"});
	
	/**
	 * Row cap passed to every list load except the customer ID lookup.
	 */
	public static final int MAX_ROWS_RETURNED = 300000;

	public static final String P_SEARCH_TYPE = "searchtype";
	public static final String P_CONVERSATION = "conversation";	
	public static final String P_SEARCH_VALUE = "searchvalue";

	public static final String P_PAGE_SIZE = "pagesize";
	public static final String P_PAGE_INDEX = "pageindex";

	public static final String P_DIRECT_SEARCH_EMAIL = "email";

	/**
	 * Option value in the conversation selector meaning no conversation restriction.
	 */
	public static final int SEARCH_CONVERSATION_NONE = 0;

	/**
	 * Codes 1 to 16 are also positions in COLUMNS, offset by one; codes 17 to 20 have their own
	 * load calls, and any other nonzero code reaching search() is treated as a channel address
	 * attribute ID.
	 */
	public static final int SEARCH_BY_FIRST_NAME = 1;
	public static final int SEARCH_BY_MIDDLE_NAME = 2;
	public static final int SEARCH_BY_LAST_NAME = 3;
	public static final int SEARCH_BY_PHONE = 4;
	public static final int SEARCH_BY_SMS_NUMBER = 5;
	public static final int SEARCH_BY_SALUTATION = 6;
	public static final int SEARCH_BY_ADDRESS_LINE_1 = 7;
	public static final int SEARCH_BY_ADDRESS_LINE_2 = 8;
	public static final int SEARCH_BY_CITY = 9;
	public static final int SEARCH_BY_POSTAL_CODE = 10;
	public static final int SEARCH_BY_COUNTRY = 11;
	public static final int SEARCH_BY_ORGANIZATION = 12;
	public static final int SEARCH_BY_ALT_PHONE = 13;
	public static final int SEARCH_BY_FAX = 14;
	public static final int SEARCH_BY_PROVINCE = 15;
	public static final int SEARCH_BY_STATE = 16;
	public static final int SEARCH_BY_EMAIL = 17;
	public static final int SEARCH_BY_CONNECT_CUSTOMER_ID = 18;
	public static final int SEARCH_BY_ALTERNATIVE_CUSTOMER_ID = 19;
	public static final int SEARCH_BY_BIRTH_DATE = 20;

	/**
	 * Database column per search code: SEARCH_BY_CITY is 9, so search() uses COLUMNS[8], which is
	 * CITY; the order must match codes 1 to 16.
	 */
	public static final String[] COLUMNS = {
		"FIRST_NAME",
		"MIDDLE_NAME",
		"LAST_NAME",
		"PHONE",
		"SMS_NUMBER",
		"SALUTATION",
		"ADDRESS_LINE1",
		"ADDRESS_LINE2",
		"CITY",
		"POSTAL_CODE",
		"COUNTRY",
		"ORGANIZATION",
		"ALT_PHONE",
		"FAX",
		"PROVINCE",
		"STATE"
	};

	    // constants
	private static final int E_SEARCH = 1;
	/**
	 * Event codes travel as param2 of SearchEvent; codes 3, 7, 8 and 9 are not assigned and reach
	 * the default branch of processEvent, which leaves them without effect.
	 */
	private static final int E_NEW_CUSTOMER = 2;
	private static final int E_CHANGE_PAGE_SIZE = 4;
	private static final int E_NEXT_PAGE = 5;
	private static final int E_PREV_PAGE = 6;
    /**
     * Page changes encode the target index above this base: changePage with index 3 fires 13, and
     * processEvent sets pageIndex to 13 minus 10, which is 3.
     */
    private static final int E_CHANGE_PAGE = 10;	// +page index

	/**
	 * Results up to this count show on one page; larger results start with pages of this size.
	 */
	public static final int PAGING_MIN_ROWS = 100; // #customers on a page

	// Stuff for paging and current page & size
	private int pageSize = 0;
	/**
	 * pageSize 0 means show all rows; pageIndex is zero-based.
	 */
	private int pageIndex = 0;

	//construction
	public CBSearchPage(NewNavigator nav, HttpServletRequest request) {
		super(nav , request);
		// Clears any object left selected on the navigator so the search page starts without a
		// current object.
		Object selectedObject = nav.getSelectedObject();
		if (selectedObject != null) {
			Debug.CE.println("CBSearchPage selected object: " +
				selectedObject.getClass().getCanonicalName());
			nav.setSelectedObject(null);
			setObject(null);		// reset to no selected object
		}
	}

	/**
	 * Called by SearchEvent.process before dispatch, so paging events adjust the values posted
	 * with the request; missing parameters give 0, meaning show all and the first page.
	 */
	protected void setValues() throws BusinessObjectException {
		pageSize = getIntParam(P_PAGE_SIZE, 0);
		pageIndex = getIntParam(P_PAGE_INDEX, 0);
	}

	public void processEvent(UIEvent ev) {
	} //stub

	/**
	 * Clears the navigator's current customer first, so a customer is present afterwards only if
	 * this event set one.
	 */
	public void processEvent(SearchEvent ev) {
		((CustNavigator)nav).setCustomer(null);	// clear current customer

		// The trimmed value is read for every event type but used only by E_SEARCH.
		String tmp = getStringParam(P_SEARCH_VALUE).trim();
		
		switch (ev.getType()) {
			// Import is blocked with the permission alert only when the function is not allowed
			// and the target is the import page; otherwise control falls into default, where a
			// code below E_CHANGE_PAGE changes nothing.
			case 0:
				// 12 = import customers function
				if (!isFunctionAllowed(12L) && ev.getParam1().equals("cbImport.jsp")) {
					ev.alertAndStay(User.IMPORT_CUST_PERMISSION);
					return;
				}
			default:
				// Codes from E_CHANGE_PAGE up carry a page index; smaller unhandled codes leave
				// paging as it is.
				if (ev.getType() >= E_CHANGE_PAGE)
					pageIndex = ev.getType() - E_CHANGE_PAGE;
			break;
			case E_SEARCH:
				int searchType = getIntParam(P_SEARCH_TYPE);
				Debug.CE.println("X1 =" + searchType);
				// 0 means no attribute was chosen in the selector.
				if (searchType == 0) {
					ev.alertAndStay("Invalid search attribute.");
					break;
				}
				((CustNavigator)nav).setSelected(getIntParam(P_SEARCH_TYPE));
				search(getIntParam(P_SEARCH_TYPE), getIntParam(P_CONVERSATION), tmp,ev);
				// The customer was cleared at the top of this method, so a non-null value here
				// comes from the search, and the event then targets the profile page.
				if(((CustNavigator)nav).getCustomer() != null)
					ev.setParam1("cbProfile.jsp");
			break;
			case E_NEW_CUSTOMER:
				((CustNavigator)nav).setCustomer(new Customer());
			break;
			// The index restarts at 0 because the old index may lie past the last page at the new
			// size.
			case E_CHANGE_PAGE_SIZE:
				pageIndex = 0;
			break;
			case E_NEXT_PAGE:
				pageIndex++;
			break;
			case E_PREV_PAGE:
				pageIndex--;
			break;
			
		}
	}
	
	/**
	 * Takes the customer at the position in param1 from the list that search() stored on the
	 * navigator, then returns to the profile page.
	 */
	public void processEvent(ListSelectAndGoEvent ev)
	{
		// Modify the selected object by setting it
			((CustNavigator)nav).setCustomer(null);

		Debug.CE.println("X2 =" + getIntParam(P_SEARCH_TYPE));
		((CustNavigator)nav).setSelected(getIntParam(P_SEARCH_TYPE));
		CustomerList customerList = ((CustNavigator)nav).getCustomerList();

		((CustNavigator)nav).setCustomer((Customer)customerList.elementAt(ev.getParam1AsInt()));
		ev.setPrevPage("cbProfile.jsp");

	}

	/**
	 * search customers by the selected attribute
	 */
	private void search(int searchType, int conversationId, String val, SearchEvent ev) {
		Debug.CE.println("");
		Debug.CE.println("search");
		// The navigator's list is cleared before validation, so an empty value, a parse error or
		// no match leaves no old results behind.
		CustomerList customerList = new CustomerList();
		((CustNavigator)nav).setCustomerList(null);

		// Blank input is rejected before any load; val normally arrives already trimmed from
		// processEvent.
		if(val == null || val.trim().equals("")) {
			ev.alertAndStay(value_msg);
			return;
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat();
		
		// Every load receives the current user and the conversation ID, 0 for none, plus the row
		// cap except for the customer ID lookup.
		UserRow user = CRMRuntime.getInstance().getUser();
		
		switch (searchType) {
			case SEARCH_BY_FIRST_NAME:
			case SEARCH_BY_MIDDLE_NAME:
			case SEARCH_BY_LAST_NAME:
			case SEARCH_BY_PHONE:
			case SEARCH_BY_SMS_NUMBER:
			case SEARCH_BY_SALUTATION:
			case SEARCH_BY_ADDRESS_LINE_1:
			case SEARCH_BY_ADDRESS_LINE_2:
			case SEARCH_BY_CITY:
			case SEARCH_BY_POSTAL_CODE:
			case SEARCH_BY_COUNTRY:
			case SEARCH_BY_ORGANIZATION:
			case SEARCH_BY_ALT_PHONE:
			case SEARCH_BY_FAX:
			case SEARCH_BY_PROVINCE:
			case SEARCH_BY_STATE:
				// Fixed profile columns: the code minus one indexes COLUMNS.
				customerList.loadByColumn(user,
						                    COLUMNS[searchType-1],
					                        val,
					                        MAX_ROWS_RETURNED,
					                        conversationId);
				break;
			case SEARCH_BY_EMAIL:
				customerList.loadByEmail(user, val, MAX_ROWS_RETURNED, conversationId);
				break;
			case SEARCH_BY_CONNECT_CUSTOMER_ID:
				try
				{
					// Non-numeric input such as 12a throws NumberFormatException and shows the
					// invalid number alert instead of searching.
					long lVal = Long.parseLong(val);
					customerList.loadByCustomerID(user, lVal, conversationId);
				}
				catch (NumberFormatException ex)
				{
					ev.alertAndStay(invalid_long_msg);
					return;
				}
				break;
				case SEARCH_BY_ALTERNATIVE_CUSTOMER_ID:
					customerList.loadByAlternativeCustomerIDCB(user, val, MAX_ROWS_RETURNED, conversationId);
				break;
			case SEARCH_BY_BIRTH_DATE:
				// Strict parsing: with lenient mode off, 02/30/2020 is rejected rather than rolled
				// forward to March 1.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				Date d = null;
				sdf.setLenient(false);
				try
				{
					d = sdf.parse(val);
					customerList.loadByBirthDate(user, d, MAX_ROWS_RETURNED, conversationId);
				}
				catch (ParseException e)
				{
					ev.alertAndStay(invalid_date_msg);
					return;
				}
				break;
			default:
				// search by a channel address attribute
				customerList.loadByChannelAddressAttribute(user,
				                        val,
				                        searchType,
				                        MAX_ROWS_RETURNED,
				                        conversationId);
				break;
		}

    	// An empty result alerts and stays; any other count keeps the current page as the next
    	// page and stores the list for display and for ListSelectAndGoEvent.
    	if (customerList.size() == 0) {
			ev.alertAndStay(no_cust_msg);
		} else if(customerList.size()>=1 ) {
	    	ev.setNextPage(nav.getCurrentPage());
	    	for(int s=0;s<customerList.size();s++)
	    		((CustNavigator)nav).setCustomerList(customerList);// make sure these exist in the nav
			// Each new result set restarts paging.
			resetPaging(customerList);
	    } else {
			((CustNavigator)nav).setCustomer((Customer)customerList.elementAt(0));
	    }
	}

	/**
	 * Example: 250 results give pageSize 100 and three pages; 80 results give pageSize 0 and one
	 * unpaged list.
	 */
	private void resetPaging(CustomerList customerList) {
		pageIndex = 0;
		if (customerList.size() <= PAGING_MIN_ROWS) {
			pageSize = 0; // show-all
		} else {
			pageSize = PAGING_MIN_ROWS; //Default small page size
		}
	}

	// Filter by conversation
	private class ConversationFilter {
		private ConversationRow conversationRow;
		private ConversationFilter(ConversationRow conversationRow) {
			this.conversationRow = conversationRow;
		}

		/** Use the equals function
		 *	to filter out customers not subscribed to the conversation
		 */
		public boolean equals (Object obj) {
			// Acts as a filter predicate: a Customer argument matches when a Subscription built
			// from the conversation row and that customer reports subscribed; an argument of any
			// other type throws ClassCastException.
			Customer customer = (Customer) obj;
			Subscription subscription = new Subscription(conversationRow, customer);
			if (subscription.isSubscribed()){
				return true;
			}
			return false;
		}
	}
	//include UI Events
	public class SearchEvent extends UpdateAndGoEvent {
		/**
		 * Each method fires the event with a code that becomes param2, which getType reads back;
		 * the first argument is where navigation goes next.
		 */
		public String search(String nextPage) {
			return super.fireEvent( nextPage, E_SEARCH );
		}

		public String changePage(String nextPage, int pageIndex) {
			return super.fireEvent( nextPage, E_CHANGE_PAGE + pageIndex );
		}

		public String changePageSize(String nextPage) {
			return super.fireEvent( nextPage, E_CHANGE_PAGE_SIZE );
		}

		public String nextPage(String nextPage) {
			return super.fireEvent( nextPage, E_NEXT_PAGE );
		}

		public String prevPage(String nextPage) {
			return super.fireEvent( nextPage, E_PREV_PAGE );
		}

		public String createNewCustomer(String nextPage){
			return super.fireEvent( nextPage,E_NEW_CUSTOMER);
		}

		public String importCustomers(String nextPage) {
			return super.fireEvent(nextPage, 0);
		}

		public String importCustomers(String nextPage, long conversationId) {
			return super.fireEvent(nextPage, "" + conversationId);
		}

		public int getType() {
			return getParam2AsInt();
		}
		public String getLocation() {
			return getParam1();
		}

		/**
		 * setValues runs first, so the request's page size and index are loaded before
		 * processEvent adjusts them; for example pageindex 2 with E_NEXT_PAGE ends at 3.
		 */
		public void process() {
			CBSearchPage.this.setValues();
			((CBSearchPage)getPage()).processEvent(this);
		}
	}

	/**
	 * Only the name SearchEvent creates an event; any other name gives null.
	 */
	protected UIEvent createInternalEventObject(String name) {
			if( name.equals("SearchEvent") )
        		return new SearchEvent();
        	else
        		return null;
	}

	/**
	 * Option values are the search codes that processEvent passes to search(); channel address
	 * attributes follow with their attribute IDs as values, and the navigator's stored type is
	 * preselected.
	 */
	public String getHtmlSearchByList() {
		// build a selector of profile attributes
		HtmlSelect select = new HtmlSelect();

		select.addElement(I18n.get("customer.list.searchBy.EMAIL", loc), SEARCH_BY_EMAIL);
		select.addElement(I18n.get("customer.list.searchBy.FIRST_NAME", loc), SEARCH_BY_FIRST_NAME);
		select.addElement(I18n.get("customer.list.searchBy.LAST_NAME", loc), SEARCH_BY_LAST_NAME);
		select.addElement(I18n.get("customer.list.searchBy.MIDDLE_NAME", loc), SEARCH_BY_MIDDLE_NAME);
		select.addElement(I18n.get("customer.list.searchBy.CONNECT_CUSTOMER_ID", loc), SEARCH_BY_CONNECT_CUSTOMER_ID);
		select.addElement(I18n.get("customer.list.searchBy.ALTERNATIVE_CUSTOMER_ID", loc), SEARCH_BY_ALTERNATIVE_CUSTOMER_ID);
		select.addElement(I18n.get("customer.list.searchBy.SMS_NUMBER", loc), SEARCH_BY_SMS_NUMBER);
		select.addElement(I18n.get("customer.list.searchBy.SALUTATION", loc), SEARCH_BY_SALUTATION);
		select.addElement(I18n.get("customer.list.searchBy.ADDRESS_LINE_1", loc), SEARCH_BY_ADDRESS_LINE_1);
		select.addElement(I18n.get("customer.list.searchBy.ADDRESS_LINE_2", loc), SEARCH_BY_ADDRESS_LINE_2);
		select.addElement(I18n.get("customer.list.searchBy.CITY", loc), SEARCH_BY_CITY);
		select.addElement(I18n.get("customer.list.searchBy.STATE", loc), SEARCH_BY_STATE);
		select.addElement(I18n.get("customer.list.searchBy.POSTAL_CODE", loc), SEARCH_BY_POSTAL_CODE);
		select.addElement(I18n.get("customer.list.searchBy.COUNTRY", loc), SEARCH_BY_COUNTRY);
		select.addElement(I18n.get("customer.list.searchBy.ORGANIZATION", loc), SEARCH_BY_ORGANIZATION);
		select.addElement(I18n.get("customer.list.searchBy.BIRTH_DATE", loc, new Object[]{params}), SEARCH_BY_BIRTH_DATE);
		select.addElement(I18n.get("customer.list.searchBy.PHONE", loc), SEARCH_BY_PHONE);
		select.addElement(I18n.get("customer.list.searchBy.ALT_PHONE", loc), SEARCH_BY_ALT_PHONE);
		select.addElement(I18n.get("customer.list.searchBy.FAX", loc), SEARCH_BY_FAX);
		select.addElement(I18n.get("customer.list.searchBy.PROVINCE", loc), SEARCH_BY_PROVINCE);

		VArray channelAddressAttributes = AttributeTable.getInstance().getNonCustomerMasterChannelRows(nav.getUser());
		AttributeRow attrib = null;
		for (int i = 0; i < channelAddressAttributes.size(); ++i) {
			attrib = (AttributeRow) channelAddressAttributes.elementAt(i);
			select.addElement(attrib.getName(), attrib.getID());
		}

		select.setSelectedValue(((CustNavigator)nav).getSelected());

		return select.getHTML();
	}

	public String getHtmlConversationList() {
        // build a selector of active conversations
        HtmlSelect select = new HtmlSelect();

		// 0 equals SEARCH_CONVERSATION_NONE, which search() passes to the loads as no conversation
		// restriction.
		select.addElement(I18n.get("none", loc), 0);

		ConversationList list = new ConversationList();
		for (int i = 0; i < list.size(); ++i) {
			Conversation conv = (Conversation) list.elementAt(i);
			select.addElement(conv.getShortName(), conv.getID());
		}

        // Reselects the conversation posted with the current request.
        select.setSelectedValue(getIntParam(P_CONVERSATION));
		return select.getHTML();
	}
	public int getPageSize() {
		return pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/** return the # of paging pages (-1 if not applicable) */
	public int getPageCount(BusinessObjectList pagingList) {
		// -1 when showing all or given no list; otherwise rounds up: 250 rows at 100 per page give
		// 2, plus one for the 50 left over, so 3.
		if (pageSize == 0 || pagingList == null) {
			return -1;
		} else {
			int pageCount = pagingList.size() / pageSize;
			if (pagingList.size() % pageSize != 0) pageCount++;
			return pageCount;
		}
	}

	/** return the # of rows for the current page */
	public int getPageRowCount(BusinessObjectList pagingList) {
		if (pagingList == null) return 0;
		if (pageSize == 0) {
			return pagingList.size();
		} else {
			int rows = pagingList.size();
			// Only the last page can be short: 250 rows at 100 give 50 rows on index 2, while 300
			// rows leave remainder 0, so the last page is full at 100.
			if (pageIndex == getPageCount(pagingList)-1) {
				rows = rows % pageSize;
				if (rows == 0) rows = pageSize;
			} else {
				rows = pageSize;
			}
			return rows;
		}
	}

	/** list of paging pages, 1 - n */
	public String getHtmlPageList(BusinessObjectList pagingList) {
		// No page selector when showing all; labels are one-based while option values are the
		// zero-based index.
		if (pageSize == 0) return "";
		HtmlSelect select = new HtmlSelect();
		for (int i=0; i < getPageCount(pagingList); ++i) {
			select.addElement("" + (i+1), i);
		}

		select.setSelectedValue(pageIndex);
		return select.getHTML();
	}

	/** list of paging sizes */
	public String getHtmlPageSizes(BusinessObjectList pagingList) {
		// Expects a non-null list. Sizes appear only when the list is larger, so 120 rows offer
		// 10, 50, 100 and Show All; Show All, value 0, is always offered.
		HtmlSelect select = new HtmlSelect();

// don't show trivial sizes if the list is small
		if (pagingList.size() > 10) select.addElement("10", 10);
		if (pagingList.size() > 50) select.addElement("50", 50);
		if (pagingList.size() > 100) select.addElement("100", 100);
		if (pagingList.size() > 500) select.addElement("500", 500);
		if (pagingList.size() > 1000) select.addElement("1000", 1000);
		select.addElement("Show All", 0);

		select.setSelectedValue(pageSize);
		return select.getHTML();
	}

}
