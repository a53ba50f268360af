/*
 * Shows and searches the domain list. The constructor loads the default list and stores search
 * type 1 in the navigator. A SearchEvent, built from its name by createInternalEventObject, stores
 * the chosen type there too and reloads the list by name, exact name or display flag.
 * getHtmlSearchByList rebuilds the select from that stored type and, as a side effect, sets
 * isSearchValueDisable, so it must run before that flag is read.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Domain;
import com.soltedex.connect.common.bl.admin.DomainList;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class DomainListPage extends ListPage
{

    /**
     * This field is replaced at the start of every search. Comparators for columns 1 to 4 are
     * inner objects of whatever list it holds when they are made, which need not be the list on
     * screen.
     */
    DomainList list;

    public static final String P_SEARCH_TYPE = "searchtype";
    public static final String P_SEARCH_VALUE = "searchvalue";

    String     value_msg =  "Please enter a search value.";
    String     no_domain_msg = "The domain cannot be found.";


    /**
     * These values serve as the option values of the search select and as the number stored
     * through the navigator's setSelected.
     */
    public static final int SEARCH_BY_All = 1;
    public static final int SEARCH_BY_NAME = 2;
    public static final int SEARCH_BY_EXACT_NAME = 3;
    public static final int SEARCH_BY_DISPLAYED = 4;
    public static final int SEARCH_BY_HIDDEN = 5;
	/**
	 * Event code passed when a SearchEvent is fired.
	 */
	private static final int E_SEARCH = 1;

	 
	/**
	 * Becomes false only when the last getHtmlSearchByList call saw type 2 or 3, the two searches
	 * that need a value.
	 */
	public boolean isSearchValueDisable = true;

    public DomainListPage(AdminNavigator nav, HttpServletRequest request)
	{
        super(nav, request);
        list = new DomainList();
		list.loadByDefault();
        setList(list);
        // 1 is SEARCH_BY_All, matching the default load above, so the select shows that option on
        // first display.
        nav.setSelected( 1);
    }


    /**
     *	The compare strategy should change depending on which column was clicked.
	 */
    protected Compare getCompareObject( int column)
	{
		switch (column) {
		case 0:
			return new CompareByName();
		case 1:
			return list.new CompareByDomainDisplay();
		case 2:
			return list.new CompareByTrackStats();
		case 3:
			return list.new CompareByMaxConnections();
		case 4:
			return list.new CompareByMaxMessagesPerConnection();
		}
		return null;
	}

    public void processEvent(ListCreateObjectEvent ev) {

        Domain domain = new Domain();
        nav.setSelectedObject(domain);

        domain.setListToAddAfterFirstSaveToDB(getList());
    }


    /**
     *  When the user clicks on a search button, remember the search type
     *  in the navigator and load the matching domain list.
     * @param ev
     */

    public void processEvent(SearchEvent ev) {
        // The stored type and the search both read the same searchtype parameter. param1 then
        // names the page that getLocation returns.
        String tmp = getStringParam(P_SEARCH_VALUE).trim();
        ((AdminNavigator) nav).setSelected(getIntParam(P_SEARCH_TYPE));
        search(getIntParam(P_SEARCH_TYPE), tmp, ev);
        ev.setParam1("domainList.jsp");
    }


    /**
     *        Search
     *
     *@param    searchType
     *@param    val
     *@param    ev
     */
    private void search(int searchType, String val, SearchEvent ev) {
        list = new DomainList();
        // Only name and exact-name searches need a value; a blank one (null or whitespace only)
        // alerts and returns before loading, so the shown list stays. Other types ignore the
        // value.
        if ((val == null || val.trim().equals("")) &&
                (searchType == SEARCH_BY_NAME || searchType == SEARCH_BY_EXACT_NAME)) {
        	ev.alertAndStay(I18n.get("admin.domain.list.search.constraint.name.not.empty", loc, new Object[] {} ) );
            return;
        }
        // A type outside 1 to 5 loads nothing, so the size check below reports that no domain was
        // found.
        switch (searchType) {
        case SEARCH_BY_All:
            list.loadByDefault();
            break;

        case SEARCH_BY_NAME:
            list.loadByName(val);
            break;

        case SEARCH_BY_EXACT_NAME:
            list.loadByExactName(val);
            break;

        case SEARCH_BY_DISPLAYED:
            // Displayed and hidden domains are loaded by display indicator "Y" and "N".
            list.loadByDisplayInd("Y");
            break;

        case SEARCH_BY_HIDDEN:
            list.loadByDisplayInd("N");
            break;

		}

        // An empty result keeps the earlier list on screen; only a non-empty one replaces it and
        // stays on the current page.
        if (list.size() == 0) {
        	ev.alertAndStay(I18n.get("admin.domain.list.search.constraint.no.domain", loc, new Object[] {} ) );
        }
        else if (list.size() > 0) {
            ev.setNextPage(nav.getCurrentPage());
            setList(list);
        }
	}

	 
	public String getHtmlSearchByList() {
        com.soltedex.connect.gui.html.HtmlSelect select = new com.soltedex.connect.gui.html.HtmlSelect();

        select.addElement(I18n.get("admin.domain.list.search.options.all", loc, new Object[] {} ), DomainListPage.SEARCH_BY_All);
        select.addElement(I18n.get("admin.domain.list.search.options.name", loc, new Object[] {} ), DomainListPage.SEARCH_BY_NAME);
        select.addElement(I18n.get("admin.domain.list.search.options.exact.name", loc, new Object[] {} ), DomainListPage.SEARCH_BY_EXACT_NAME);
        select.addElement(I18n.get("admin.domain.list.search.options.displayed", loc, new Object[] {} ), DomainListPage.SEARCH_BY_DISPLAYED);
        select.addElement(I18n.get("admin.domain.list.search.options.hidden", loc, new Object[] {} ), DomainListPage.SEARCH_BY_HIDDEN);

        int searchType = ( (AdminNavigator)nav).getSelected();
        select.setSelectedValue(searchType);

        // 2 and 3 are the name searches, the only ones whose value field is enabled.
        if (searchType == 2 || searchType == 3) {
            isSearchValueDisable = false;
        }
        else {
            isSearchValueDisable = true;
		}

        return select.getHTML();
	}



	/**
	 *	Event for searching the domains.
	 */
	public class SearchEvent extends UpdateAndGoEvent
	{
		public String search( String nextPage)
		{
			// Fires with E_SEARCH; process() then routes the event to this page's SearchEvent
			// handler.
			return super.fireEvent( nextPage, E_SEARCH);
		}

		public String getLocation()
		{
			return getParam1();
		}

		public void process()
		{
			( (DomainListPage)getPage()).processEvent( this);
		}
	}

	protected UIEvent createInternalEventObject( String name)
	{
		// Any other event name gets null.
		if (name.equals( "SearchEvent"))
			return new SearchEvent();

		return null;
	}
}
