/*
 * Shows the admin user list with a search form and paging controls. Construction loads users
 * through an empty search. After that, each SearchEvent first reads page size, page index and the
 * seedlist flag from the request through setValues, then processEvent either runs a new search or
 * moves the page index. search builds a fresh UserList and hands it to resetPaging, which installs
 * it as the page list and returns to the first page. The page-count and row-count helpers and the
 * select builders all read the shared pageSize and pageIndex fields.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.admin.UserList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class UserListPage extends ListPage
{
  /**
   * Row limit passed to the user list loaders.
   */
  public static final int MAX_ROWS_RETURNED = 0;
  public static final String P_SEARCH_TYPE = "searchtype";
  public static final String P_INCLUDE_SEEDLIST = "includeSeedlist";
  public static final String P_SEARCH_VALUE = "searchvalue";
  public static final String P_PAGE_SIZE = "pagesize";
  public static final String P_PAGE_INDEX = "pageindex";
  public static final String P_INCLUDE_SEEDLIST_VALUE = "1";

  /**
   * Both alert texts are resolved once per page instance using loc, when instance fields
   * initialise after the superclass constructor has run.
   */
  String value_msg = I18n.get("admin.user.list.search.noValue.old", loc, new Object[0]);
  String invalid_long_msg = I18n.get("admin.user.list.search.error.invalidNumber", loc, new Object[0]);

  /**
   * User search types.
   */
  public static final int SEARCH_BY_NONE     = 0;
  public static final int SEARCH_BY_USER_ID  = 1;
  public static final int SEARCH_BY_CUSTOMER_ID = 2;
  public static final int SEARCH_BY_USER_LOGIN = 3;

  /**
   * Labels for the search-type select: indexes 0, 1 and 2 line up with SEARCH_BY_USER_ID,
   * SEARCH_BY_CUSTOMER_ID and SEARCH_BY_USER_LOGIN in getHtmlSearchByList.
   */
  public static final String[] COLUMNS = {"USER_ID", "CUSTOMER_ID", "USER_LOGIN"};

  /**
   * Event codes carried as the SearchEvent type. Codes of E_CHANGE_PAGE and above encode a target
   * page, as E_CHANGE_PAGE plus the page index.
   */
  private static final int E_SEARCH = 1;
  private static final int E_NEW_USER = 2;

  private static final int E_CHANGE_PAGE_SIZE = 4;
  private static final int E_NEXT_PAGE = 5;
  private static final int E_PREV_PAGE = 6;
  private static final int E_CHANGE_PAGE = 10;

  public static final int PAGING_MIN_ROWS = 0;

  /**
   * A pageSize of 0 means all rows are on one page: getPageCount then returns -1 and
   * getPageRowCount returns the full size.
   */
  private int pageSize = 0;
  private int pageIndex = 0;
  private boolean includeSeedlist = false;

  /**
   * This is the initial list and also the outer instance for the comparators in getCompareObject.
   * resetPaging installs later lists through setList, but this field keeps pointing at this first
   * one.
   */
  UserList list = new UserList( true );

  public UserListPage( AdminNavigator nav, HttpServletRequest request )
    {
    super( nav, request );


    // The search call below passes a null event. The event is never used on that path, because
    // search type 0 with a null value skips the alert branch and loads by the seedlist flag.
    setList( list );

    //Put the entire user table into the users list
    search( 0, false, null, null );

    }

  /**
   * Renders the seedlist checkbox with value "1". It is checked exactly when includeSeedlist was
   * true in the last request read by setValues, and it is never disabled.
   */
  public String getIncludeSeedlistCheckbox()
    {
    boolean disabled = false;

    String val = "1";
    boolean checked;
    if ( includeSeedlist )
      checked = true;
    else
      checked = false;
    return getHtmlNameValue( P_INCLUDE_SEEDLIST, val, checked, disabled );
    }

  /**
   * SearchEvent.process calls this before processEvent, so paging and seedlist state come fresh
   * from the request, falling back to 0, 0 and false when the parameters are absent.
   */
  protected void setValues() throws BusinessObjectException
    {
    pageSize = getIntParam( P_PAGE_SIZE, 0 );
    pageIndex = getIntParam( P_PAGE_INDEX, 0 );
    includeSeedlist = getBoolParam( P_INCLUDE_SEEDLIST, false );
    }

  public void processEvent( SearchEvent ev )
    {
    // The value is trimmed once here, although only the E_SEARCH case uses it.
    String tmp = getStringParam( P_SEARCH_VALUE ).trim();

    switch( ev.getType() )
      {
      case E_SEARCH:
        // The chosen search type is stored on the navigator so getHtmlSearchByList can preselect
        // it on the next render.
        Debug.CE.println( "X1 =" + getIntParam( P_SEARCH_TYPE ) );
        ( ( AdminNavigator ) nav ).setSelected( getIntParam( P_SEARCH_TYPE ) );
        search( getIntParam( P_SEARCH_TYPE ),
                getBoolParam( P_INCLUDE_SEEDLIST ),
                tmp, ev );
        break;

      // A new page size may leave the old index past the last page, so paging restarts at the
      // first page.
      case E_CHANGE_PAGE_SIZE:
        pageIndex = 0;
        break;

      case E_NEXT_PAGE:
        pageIndex++;
        break;

      case E_PREV_PAGE:
        pageIndex--;
        break;

      // E_NEW_USER and any other code below E_CHANGE_PAGE do nothing here. For example,
      // changePage(next, 3) fires type 13, which sets pageIndex to 3.
      default:
        if( ev.getType() >= E_CHANGE_PAGE )
          pageIndex = ev.getType() - E_CHANGE_PAGE;
        break;
      }
    }

  /**
   * Builds a new UserList for one search and installs it only on success. An empty value for a
   * real search type, or a non-numeric ID, alerts through ev and leaves the current list and
   * paging as they were. A search type that matches no branch installs the fresh, unloaded list.
   */
  private void search( int searchType, boolean includeSeedlistUsers, String val, SearchEvent ev )
    {
    Debug.CE.println("");
    Debug.CE.println("search");
    UserList userList = new UserList( true );


    // An empty or null value is accepted only for SEARCH_BY_NONE. This return also keeps a null
    // value from reaching Long.parseLong below.
    if( val == null || val.trim().equals( "" ) )
      {
      if( searchType != SEARCH_BY_NONE )
        {
        ev.alertAndStay( value_msg );
        return;
        }
      }
    //checking for the numeric field
    if( searchType == SEARCH_BY_USER_ID || searchType == SEARCH_BY_CUSTOMER_ID )
      {
      // ID searches need a whole number; for example "12a" raises NumberFormatException and shows
      // the invalid-number alert.
      try
        {
        long lVal = Long.parseLong( val );

        if( searchType == SEARCH_BY_USER_ID )
          userList.getRowByUserIDAndCompanyID( lVal );
        else
          userList.getRowByCustomerIDAndCompanyID( lVal );
        }
      catch( NumberFormatException ex )
        {
        ev.alertAndStay( invalid_long_msg );
        return;
        }
      }
    else
      {
      switch( searchType )
        {
        // SEARCH_BY_NONE ignores val and loads by the seedlist flag alone, while the login search
        // matches a partial login.
        case SEARCH_BY_NONE:
          userList.loadBySeedlistInd( includeSeedlistUsers, MAX_ROWS_RETURNED);
          break;
        case SEARCH_BY_USER_LOGIN:
          userList.loadByPartialLogin( val, includeSeedlistUsers, MAX_ROWS_RETURNED);
          break;
        }
      }
    // This line is reached only after a load, so a search that failed its checks keeps the
    // previous results.
    resetPaging( userList );
    return;
    }

  public String getHtmlSearchByList()
    {
    HtmlSelect select = new HtmlSelect();
    // Option values are the SEARCH_BY constants, with a blank label for SEARCH_BY_NONE.
    select.addElement( "", SEARCH_BY_NONE );

    select.addElement( COLUMNS[0], SEARCH_BY_USER_ID );
    select.addElement( COLUMNS[1], SEARCH_BY_CUSTOMER_ID );
    select.addElement( COLUMNS[2], SEARCH_BY_USER_LOGIN );

    select.setSelectedValue( ( ( AdminNavigator ) nav ).getSelected() );
    return select.getHTML();
    }

  public int getPageSize()
    {
    return pageSize;
    }

  public int getPageIndex()
    {
    return pageIndex;
    }

  /**
   * Rounds up: 25 rows with pageSize 10 give 2 full pages plus a remainder, so 3. Returns -1 when
   * paging is off or there is no list.
   */
  public int getPageCount( BusinessObjectList pagingList )
    {
    if( pageSize == 0 || pagingList == null )
      return -1;

    int pageCount = pagingList.size() / pageSize;

    if( pagingList.size() % pageSize != 0 )
      pageCount++;
    return pageCount;
    }

  public int getPageRowCount( BusinessObjectList pagingList )
    {
    if( pagingList == null )
      return 0;

    if( pageSize == 0 )
      return pagingList.size();

    int rows = pagingList.size();

    // Only the last page can be short. With 25 rows, size 10 and index 2, the page has 25 % 10 = 5
    // rows; 20 rows give 0 and fall back to a full 10.
    if( pageIndex == getPageCount( pagingList ) - 1 )
      {
      rows %= pageSize;

      if( rows == 0 )
        rows = pageSize;
      }
    else
      rows = pageSize;
    return rows;
    }

  /**
   * Labels are 1-based page numbers and values are the 0-based indexes that processEvent stores.
   * Returns an empty string when all rows are shown.
   */
  public String getHtmlPageList( BusinessObjectList pagingList )
    {
    if( pageSize == 0 )
      return "";

    HtmlSelect select = new HtmlSelect();

    for( int i = 0; i < getPageCount( pagingList ); i++ )
      select.addElement( ( i + 1 ) + "", i );
    select.setSelectedValue( pageIndex );
    return select.getHTML();
  }

  public String getHtmlPageSizes( BusinessObjectList pagingList )
    {
    HtmlSelect select = new HtmlSelect();
    // A size is offered only when the list is longer than it. For example, 60 rows offer 10, 50
    // and Show All, whose value 0 turns paging off.
    if( pagingList.size() > 10 )
      select.addElement( "10", 10 );

    if( pagingList.size() > 50 )
      select.addElement( "50", 50 );

    if( pagingList.size() > 100 )
      select.addElement( "100", 100 );

    if( pagingList.size() > 500 )
      select.addElement( "500", 500 );

    if( pagingList.size() > 1000 )
      select.addElement( "1000", 1000 );

    select.addElement( "Show All", 0 );

    select.setSelectedValue( pageSize );
    return select.getHTML();
    }

  // Table sorting methods
  protected Compare getCompareObject( int column )
    {
    // Column 0 sorts by name, and columns 1 to 4 use comparators bound to the initial list; any
    // other column returns null.
    switch( column )
      {
      case 0:
        return new CompareByName();
      case 1:
        return list.new CompareByEmailAddress();
      case 2:
        return list.new CompareBySecurityProfile();
      case 3:
        return list.new CompareByDepartmentName();
      case 4:
        return list.new CompareByStatus();
      default:
        return null;
      }
    }


  /**
   * Installs the new results and returns to the first page. Both branches set pageSize to 0, so
   * new results always start with every row shown.
   */
  private void resetPaging( UserList userList )
    {
    setList( userList );
    pageIndex = 0;
    if ( userList.size() <= PAGING_MIN_ROWS )
      pageSize = 0;
    else
      pageSize = 0;   // Default to Show All.
    }


    /**
     * With search type 0 the field renders blank; otherwise it echoes the submitted value.
     */
    public String getSearchValue()
    {
      if(getIntParam( UserListPage.P_SEARCH_TYPE ) == 0)
        return getHtmlNameValue( UserListPage.P_SEARCH_VALUE, "");
      else
        return getHtmlNameValue( UserListPage.P_SEARCH_VALUE,getStringParam( UserListPage.P_SEARCH_VALUE));
    }




  /**
   * The new User is selected on the navigator and is added to the current list only after its
   * first save.
   */
  public void processEvent( ListCreateObjectEvent ev )
    {
    User user = new User();
    nav.setSelectedObject( user );
    user.setListToAddAfterFirstSaveToDB(getList());
    }


    /**
     * Maps the event name "SearchEvent" to a new inner SearchEvent; any other name yields null.
     */
    protected UIEvent createInternalEventObject( String name )
    {
      if( name.equals( "SearchEvent" ) )
        return new SearchEvent();
      return null;
    }




  public void processEvent( ListDeleteEvent ev )
    {
    // First check to see if the user is a valid one to delete.
    User user = (User)getList().elementAt(ev.getIndex());
    // The current user and any user whose canDelete is false are refused, each with its own alert.
    // Any other user needs confirmation first.
    if ((!user.canDelete()) || (nav.getUserObject().getID() == user.getID() ))
      {
      if (user.getID() == nav.getUserObject().getID())
        ev.alert(I18n.get("admin.user.list.delete.error.user.current", loc,
          new Object[] { user.getName() }));
      else
        ev.alert(I18n.get("admin.user.list.delete.error.user.other", loc,
          new Object[] { user.getName() }));
      }
    else if (ev.confirm(I18n.get("admin.user.list.deleteConfirmation",
        loc, new Object[] { user.getName() })))
      {
      // Delete the user and remove it from the list.
      user.delete();
      // The user is deleted, dropped from the displayed list at the event's index, and then update
      // is called on it.
      getList().deleteElement(ev.getIndex(),false);
      user.update();
      }
    }

  /**
   * Each method fires a code that comes back through getType into the outer processEvent.
   */
  public class SearchEvent extends UpdateAndGoEvent
    {
    public String search( String nextPage )
      {
      return super.fireEvent( nextPage, E_SEARCH );
      }

    public String changePage( String nextPage, int pageIndex )
      {
      return super.fireEvent( nextPage, E_CHANGE_PAGE + pageIndex );
      }

    public String changePageSize( String nextPage )
      {
      return super.fireEvent( nextPage, E_CHANGE_PAGE_SIZE );
      }

    public String nextPage( String nextPage )
      {
      return super.fireEvent( nextPage, E_NEXT_PAGE );
      }

    public String prevPage( String nextPage )
      {
      return super.fireEvent( nextPage, E_PREV_PAGE );
      }

    public String createNewUser( String nextPage )
      {
      return super.fireEvent( nextPage, E_NEW_USER );
      }
   /**
    * Fires code 0, which the default case of processEvent ignores.
    */
   public String importCustomers( String nextPage)
      {
      return super.fireEvent( nextPage, 0 );
      }
   /**
    * This overload sends the conversation id as a string in place of a numeric code.
    */
   public String importCustomers( String nextPage, long conversationId)
      {
      return super.fireEvent( nextPage, ""+conversationId );
      }


    public int getType()
      {
      return getParam2AsInt();
      }

    public String getLocation()
      {
      return getParam1();
      }
    /**
     * setValues runs first so processEvent sees the request's paging values before adjusting them.
     */
    public void process()
      {
      UserListPage.this.setValues();
      ( ( UserListPage ) getPage() ).processEvent( this );
      }
    }

  }
