/*
 * Holds per-session navigation state for the customer and targeting screens. It keeps the business
 * objects currently viewed or edited, a selected index, a direct-search value and the filter list
 * page to return to. Instances come from the shared navigator lookup keyed by this class's name.
 * Setting an audience or a segment also repoints the current targeting query, which the filter
 * pages read through getTQ.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.customer.ArchivedMessage;
import com.soltedex.connect.common.bl.customer.CustAttribute;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.bl.customer.CustomerList;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.bl.tq.TargetingQuery;
import com.soltedex.connect.gui.lib.NewNavigator;

import javax.servlet.http.HttpServletRequest;

public class CustNavigator extends NewNavigator
{
    private Conversation conversation = null;
    private AudienceModel audience = null;
    private SegmentModel segmentModel = null;
    private Segment segment = null;

    private Filter filter = null;
    private Event event = null;
    /**
     * Current targeting query. It is never set directly: setAudience and setSegment derive it, so
     * it follows whichever of the two was called last.
     */
    private TargetingQuery tq = null;
    private Customer customer = null;
    private CustAttribute custAttribute = null;
    private CustomerList customerList = null;
    private ArchivedMessage archivedMessage = null;

    /**
     * Index chosen on a list page; it starts at 0 and is only stored here, with no check against
     * any list.
     */
    private int selected = 0;

    // value of a direct search; while set, the default page is the search page
    private String directSerachVal = null;
    // the filter list page we came from, so we can go back to it
    private String lastFilterListPage = null;

    /**
     * Page shown when no direct search value is pending; see getDefaultPage.
     */
    public static final String DEFAULT_PAGE = "customerMain.jsp";

    public static String getHomePage()
    {
        // Each call asks the inherited genKey for a new key, so every home link carries a fresh
        // sessionKey parameter.
        return "customers.jsp?sessionKey=" + genKey();
    }

    public static CustNavigator getInstance(HttpServletRequest request)
    {
        // The lookup string must match this class's fully qualified name, and the cast assumes the
        // lookup yields a CustNavigator.
        return (CustNavigator)
                NewNavigator.getInstance("com.soltedex.connect.gui.cust.CustNavigator", request);
    }

    public AudienceModel getAudience()
    {
        return audience;
    }

    public void setAudience(AudienceModel obj)
    {
        audience = obj;
        // An AudienceModel is itself a TargetingQuery, so it becomes the current query as it is.
        tq = audience;
    }


    public Conversation getConversation()
    {
        return conversation;
    }

    public void setConversation(Conversation obj)
    {
        conversation = obj;
    }

    public SegmentModel getSegmentModel()
    {
        return segmentModel;
    }

    public void setSegmentModel(SegmentModel obj)
    {
        segmentModel = obj;
    }


    public Segment getSegment()
    {
        return segment;
    }

    public void setSegment(Segment obj)
    {
        segment = obj;
        // The current query becomes the segment's own query, so obj must not be null.
        tq = segment.getTQ();
    }


    public Filter getFilter()
    {
        return filter;
    }

    public void setFilter(Filter obj)
    {
        filter = obj;
    }


    public Event getEvent()
    {
        return event;
    }

    public void setEvent(Event obj)
    {
        event = obj;
    }

    public String getFilterListPage()
    {
        return lastFilterListPage;
    }

    public void setFilterListPage(String page)
    {
        lastFilterListPage = page;
    }


    public TargetingQuery getTQ()
    {
        return tq;
    }

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer obj) {
		customer = obj;
	}

	public CustAttribute getCustAttribute() {
		return custAttribute;
	}

	public void setCustAttribute(CustAttribute obj) {
		custAttribute = obj;
	}


    public String getDefaultPage()
    {
        // Returns cbSearch.jsp while a direct search value is stored. Once
        // getDirectSerachVal(true) consumes the value, the default falls back to DEFAULT_PAGE.
        if (isDirectSearch())
            return "cbSearch.jsp";

        return DEFAULT_PAGE;
    }


    public int currentNav()
    {
        // Always returns 1 for this navigator.
        return 1;
    }


    public boolean isDirectSearch()
    {
        return (directSerachVal != null);
    }

    public String getDirectSerachVal()
    {
        // Reads without clearing, so isDirectSearch stays true afterwards.
        return getDirectSerachVal(false);
    }

    public void setDirectSerachVal(String val)
    {
        directSerachVal = val;
    }


    public String getDirectSerachVal(boolean reset)
    {
        // Takes the value before clearing it, so a call with reset true returns the search once
        // and then makes isDirectSearch false.
        String val = directSerachVal;
        if (reset)
        {
            directSerachVal = null;
        }
        return val;
    }

    public CustomerList getCustomerList()
    {
        return customerList;
    }

    public void setCustomerList(CustomerList list)
    {
        customerList = list;
    }

    public ArchivedMessage getArchivedMessage()
    {
        return archivedMessage;
    }

    public void setArchivedMessage(ArchivedMessage _archivedMessage)
    {
        archivedMessage = _archivedMessage;
    }

    public int getSelected()
    {
        return selected;
    }

    public void setSelected(int number)
    {
        selected = number;
    }

}
