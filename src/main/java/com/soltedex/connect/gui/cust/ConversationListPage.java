/*
 * Lists conversations, with an optional name search and sorting by five columns. A UIEvent reads
 * the trimmed search term into filterOnName, and each later getList call applies the name filter
 * when the term is not empty. Creating a conversation puts a new Conversation into the navigator
 * as the selected object, which ConversationDefinePage's constructor then reads. Deleting a
 * conversation sets a localized confirm or alert text that names it.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.ConversationList;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Lists the conversations.
 *
 */
public class ConversationListPage extends ListPage
{

  // -- Public members -------------------------------------------------------

  public static final String P_SEARCH_VALUE  = "conversationsearchvalue";

  private Locale             locale          = Localizer.getBrowserLocale();

  /**
   * Zero turns off the department restriction in departmentFilter, and the constructor sets it to
   * zero.
   */
  private long               filterOnDepartment;

  /**
   * Trimmed search term; an empty string lets every conversation through.
   */
  private String             filterOnName;

  // -- Constructor ----------------------------------------------------------

  /**
   * Public constructor.
   *
   * @param nav Navigator
   */

  public ConversationListPage(
    NewNavigator nav,
    HttpServletRequest request )
  {
    super( nav, request );
    filterOnDepartment = 0;
    filterOnName = "";
    final ConversationList list = new ConversationList();
    setList( list );

  } // constructor(NewNavigator, HttpServletRequest)

  private class departmentFilter
  {

    public boolean equals( Object obj )
    {
      // With no department chosen, every object matches.
      if ( filterOnDepartment == 0 )
      {
        return true;
      }

      Conversation conv = (Conversation) obj;
      return conv.getDepartmentID() == filterOnDepartment;
    }
  }

  private class ConversationNameFilter
  {

    public boolean equals( Object obj )
    {
      Conversation conv = (Conversation) obj;

      if ( filterOnName.equals( "" ) )
      {
        return true;
      }

      // Once a search term is set, conversations without a name never match.
      if ( conv == null || conv.getName() == null )
      {
        return false;
      }

      // The match is a case-sensitive substring test: the term "Sale" matches "Spring Sale" but
      // not "spring sale".
      return conv.getName().contains( filterOnName );
    }
  }

  public BusinessObjectList getList()
  {
    // The argument-free filter runs first, and the name filter is added only when a search term is
    // set.
    BusinessObjectList bList = super.getList();
    bList.filter();
    if ( !filterOnName.equals( "" ) )
    {
      bList.filter( new ConversationNameFilter() );
    }

    return super.getList();
  }

  /*
   * Returns the compare object for the sorted column.
   */

  protected Compare getCompareObject( int column )
  {
    switch ( column )
    {
      case 0:
        return ( new CompareByName() );
      case 1:
        // Columns 1 to 4 build inner comparators bound to the ConversationList set in the
        // constructor; any column outside 0 to 4 gets null.
        return ( ( (ConversationList) getList() )
            .new CompareByCount() );
      case 2:
        return ( ( (ConversationList) getList() )
            .new CompareByDescription() );
      case 3:
        return ( ( (ConversationList) getList() )
            .new CompareByDepartmentName() );
      case 4:
        return ( ( (ConversationList) getList() )
            .new CompareByUpdateDate() );
    }
    return null;
  }

    public void processEvent( UIEvent ev )
  {

    // The stored term takes effect on the next getList call; for example, "  Spring " becomes
    // "Spring".
    filterOnName = ( getStringParam( P_SEARCH_VALUE ) ).trim();
  }

  /**
   * Sets the message text for deleting a conversation.
   */
  public void processEvent( ListDeleteEvent ev )
  {

    // The conversation is fetched before delegating, so its name is ready for the message text.
    Conversation conv = (Conversation) getList().elementAt( ev.getIndex() );
    String msg = null;
    super.processEvent( ev );
    // Only confirm and alert types get a text; other types keep whatever the base handler set.
    if ( ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM )
    {
      msg = I18n.get( "conversation.deleteConversation.confirm", loc,
          new Object[] { conv.getName() } );
    }
    else if ( ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT )
    {
      msg = I18n.get( "conversation.deleteConversation.cannotDelete.becauseAssociated", loc,
          new Object[] { conv.getName() } );
    }
    if ( msg != null )
    {
      ev.setMsgText( msg );
    }
  }

  public void processEvent( ListCreateObjectEvent ev )
  {
    Conversation conv = new Conversation();
    // The new conversation is set as the navigator's selected object, which is where
    // ConversationDefinePage reads it from.
    conv.setListToAddAfterFirstSaveToDB( getList() );
    ( (CustNavigator) nav ).setConversation( conv );
    nav.setSelectedObject( conv );

  }

  /**
   * Left empty, so update-and-go events on this page do nothing.
   */
  public void processEvent( UpdateAndGoEvent ev )
  {

  }

  /**
   * Gets the converasation's customer Count.
   *
   * @param conv a conversation.
   *
   * @return a string representing the customer count
   */
  public String getHtmlCount( Conversation conv )
  {
    AudienceCount count = conv.getAudienceCount();
    // A calculated count shows as a localized number; otherwise the calculation status name is
    // shown.
    if ( count.isCalculated() )
    {
      return ( Localizer.getLongAsLocalizedString( count.getCount(), locale ) );
    }
    else
    {
      return count.getCalculateStatusName();
    }

  }

}
