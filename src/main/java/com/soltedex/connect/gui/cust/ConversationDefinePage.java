package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.RecvDomainRow;
import com.soltedex.connect.common.db.RecvDomainTable;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.CompareByString;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverName;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.BackToCampaignEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Display the information of the object.
 *
 */
public class ConversationDefinePage extends NewJspPage implements OKCancelPage
{
  // -- Public members -------------------------------------------------------

  /**
   * Request parameter holding the receiver name.
   */
  public static final String P_RECEIVER_NAME           = "receiverName";

  /**
   * Request parameter for the list of available receiver names.
   */
  public static final String P_RECEIVER_NAME_LEFT      = "receiverNameLeft";

  /**
   * Request parameter for the list of selected receiver names.
   */
  public static final String P_RECEIVER_NAME_RIGHT     = "receiverNameRight";

  /**
   * Request parameter holding the id of the selected receiver domain.
   */
  public static final String P_RECEIVER_DOMAIN         = "receiverDomain";

  /**
   * Request parameter holding the tracker domain.
   */
  public static final String P_TRACKER_DOMAIN          = "trackerDomain";

  /**
   * Request parameter for the override setting.
   */
  public static final String P_OVERRIDE                = "override";

  /**
   * The constant is named for "yes" but holds "off"; pages that compare the override parameter
   * depend on this exact value.
   */
  public static final String OVERRIDE_YES              = "off";

  /**
   * Request parameter holding the department.
   */
  public static final String P_DEPARTMENT              = "department";

  /**
   * Request parameter holding the id of the selected mail farm.
   */
  public static final String P_MAILFARM                = "mailfarm";

  /**
   * Request parameter holding the forward addresses.
   */
  public static final String P_ADDRESSES               = "addresses";

  public static final String P_SIGNCHECK               = "signEmails";

  public static final String P_DEFAULT_URL             = "defaultURL";

  public static final String CONV_SAME_NAME            = "CONV_SAME_NAME";

  public static final String CONV_SAME_NAME_DELETED    = "CONV_SAME_NAME_DELETED";

  /**
   * Set by setValues when the description was cut to char_limit; updateObject reads it afterwards
   * to raise the alert.
   */
  private boolean            _mStringTooLong           = false;

  /**
   * Longest description stored; a 300-character entry is saved as its first 240 characters.
   */
  private int                char_limit                = 240;

  /**
   * Cleared while an invalid-URL or back-to-campaign confirm is pending and reset to true after
   * each back-to-campaign event.
   */
  private boolean            _mNeedCleanUp             = true;

  /**
   * Holds the trimmed name only between the duplicate check and setName, so alertMessage can quote
   * it when a duplicate is thrown.
   */
  private String             _mConvName                = "";

  String                     max_msg                   = I18n
                                                           .get(
                                                               "campaign.edit.error.descriptionLimit",
                                                               loc,
                                                               new Object[] { I18n
                                                                   .get(
                                                                       "conversation.label.object",
                                                                       loc, new Object[0] ) });

  String                     save_conv_msg             = I18n
                                                           .get(
                                                               "conversation.error.not.saved",
                                                               loc, new Object[0] );

  Conversation               conv                      = null;

  // Navigator of this page.
  private CustNavigator      _mNav                     = null;

  private Locale             locale                    = Localizer
                                                           .getBrowserLocale();

  // -- Constructor ----------------------------------------------------------

  /**
   * Public constructor.
   *
   * @param nav Name navigator.
   */
  public ConversationDefinePage( CustNavigator nav, HttpServletRequest request )
  {
    super( nav, request );
    // The navigator's selected object must be a Conversation, or this cast fails when the page is
    // built.
    conv = (Conversation) nav.getSelectedObject();
    nav.setConversation( conv );

    _mNav = nav;
  } // constructor(CustNavigator, HttpServletRequest)

  // -- Public methods -------------------------------------------------------

  public static final String NO_DEPARTMENT_SELECTED = "NO_DEPARTMENT_SELECTED";

  /**
   * Method obtains the parameters passed from the UI {@link NewJspPage} and
   * <i>sets</i> description, receiver name, forward address, defaultURL in the
   * {@link Conversation} object.
   */
  protected void setValues() throws BusinessObjectException
  {
    // The name is trimmed before the duplicate check, so "Promo " and "promo" count as the same
    // name.
    String sName = getStringParam( "name" );
    _mConvName = sName.trim();
    // set the Department
    long deptId = getLongParam( P_DEPARTMENT );
    // The department is stored before the -1 check, so the "none selected" value stays on the
    // object even when the exception is thrown.
    conv.setDepartmentID( deptId );

    if ( deptId == -1 )
    {
      throw new BusinessObjectException( NO_DEPARTMENT_SELECTED );
    }

    /*
     * Duplicate conversation names are checked here, including conversations
     * marked as deleted.
     */
    VArray vConvNames = ConversationTable.getInstance()
        .getNameRows( 100L );

    // Every row returned is compared, starting from the first.
    for ( int i = 0; i < vConvNames.size(); i++ )
    {
      ConversationRow aRow = (ConversationRow) vConvNames.elementAt( i );
      // don't compare the conv name with current conversation
      if ( aRow.getID() != conv.getID() )
      {
        sName = aRow.getName();

        // Names are matched ignoring case and surrounding spaces; rows with a null name are
        // skipped.
        if ( sName != null && _mConvName.equalsIgnoreCase( sName.trim() ) )
        {
          int nStatusCode = aRow.getStatus();
          // Status 9999 picks the deleted-name message, so alertMessage can tell a clash with a
          // deleted conversation from a live one.
          throw new BusinessObjectException(
              nStatusCode == MasterDataRow.STATUS_DELETED ? CONV_SAME_NAME_DELETED
                  : CONV_SAME_NAME );
        }
      }
    }

    conv.setName( _mConvName, "conversation" );

    // Only reached when no duplicate was found, so after a clash _mConvName still holds the name
    // for the alert text.
    _mConvName = ""; // set back to empty after we do the duplicate check

    String description = getStringParam( "description" );
    // Descriptions longer than char_limit are cut rather than rejected, and the flag makes
    // updateObject warn the user.
    if ( description.length() > char_limit )
    {
      _mStringTooLong = true;
      String short_msg = description.substring( 0, char_limit );
      conv.setDescription( short_msg );
    }
    else
    {
      _mStringTooLong = false;
      conv.setDescription( description );
    }

    /*
     * If direct delivery is not used then set the mailfarm param
     */
    if ( isMultipleMailFarmEnabled() )
    {
      long farm = getLongParam( P_MAILFARM );
      // A mail farm id of 0 leaves the conversation's current farm unchanged.
      if ( farm != 0 )
      {
        conv.setMailFarmID( farm );
      }
    }

    String convdefaulturl = getStringParam( P_DEFAULT_URL );
    // The URL is stored before it is validated, so an invalid URL stays on the object when
    // INVALID_DEFAULT_URL is thrown.
    conv.setDefaultURL( convdefaulturl );
    if ( !convdefaulturl.equals( "" ) )
    {
      // Only a result of exactly 1 counts as valid; an empty URL skips the check.
      if ( URLLink.validateURLFromGUI( convdefaulturl ) != 1 )
      {
        throw new BusinessObjectException( INVALID_DEFAULT_URL );
      }
    }
    conv.setSigningEnabled( getBoolParam( P_SIGNCHECK ) );
    // The delivery override fields below are only read when function 5 is allowed; otherwise the
    // existing values are kept.
    if ( isFunctionAllowed( 5L ) )
    {
      long recvDomain = getLongParam( P_RECEIVER_DOMAIN );
      // A domain id of 0 means nothing was chosen and falls back to domain 1, the one
      // getDefaultRecvDomainId returns.
      if ( recvDomain != 0 )
      {
        conv.setRecvDomainID( recvDomain );
      }
      else
      {
        // If the Recv Domain is not set, then use the default receiver domain
        conv.setRecvDomainID( RecvDomainRow.DEFAULT );
      }
      conv.setReceiverName( getStringParam( P_RECEIVER_NAME ) );
      conv.setTrackerDomain( getStringParam( P_TRACKER_DOMAIN ) );

      String addresses = getStringParam( P_ADDRESSES );
      VArray list = new VArray();
      // Addresses are split on whitespace, so newline-separated input from getHtmlForwardAddresses
      // comes back as the same list.
      StringTokenizer tk = new StringTokenizer( addresses );
      while ( tk.hasMoreTokens() )
      {
        list.addElement( tk.nextToken() );
      }
      conv.setForwardAddress( list );
    }
  }

  /**
   * Saves the object and alerts if the description was shortened.
   *
   * @return whether the update succeeded
   */
  protected boolean updateObject( UIEvent ev )
  {

    // The alert is raised even when the update failed, as long as the description was cut.
    boolean ret = super.updateObject( ev );
    if ( _mStringTooLong )
    {
      ev.alert( max_msg );
    }

    return ret;
  }

  /**
   * Get HTML for the name.
   *
   * @return HTML
   */
  public String getHtmlName()
  {
    return getHtmlNameValue( "name", conv.getName() );
  }

  /**
   * Get HTML value for the description of the object
   *
   * @return HTML
   */
  public String getHtmlDescription()
  {
    // Passes null, so the field is rendered without the saved description.
    return getHtmlNameValue( "description", null );
  }

  /**
   * Gets the conversation's customer Count.
   *
   * @return a string representing the the number
   */
  public String getHtmlCustomerCount()
  {
    String ret = null;
    Debug.kcassert( conv != null );
    AudienceCount aCount = conv.getAudienceCount();
    // Shows the count and its date once calculated, otherwise the calculation status name.
    if ( aCount.isCalculated() )
    {
      ret = CRMUtils.getHtmlTimeDate( aCount.getCountDate() );
      ret = I18n.get( "campaign.customerCount.format", locale, new Object[] {
          Localizer.getLongAsLocalizedString( aCount.getCount(), locale ), ret } );
    }
    else
    {
      ret = aCount.getCalculateStatusName();
    }

    return ret;
  }

  public boolean isOverrideEnabled()
  {

    // Any forward address, receiver name, tracker domain or non-default receiver domain (id above
    // 1) counts as an override.
    if ( ( getHtmlForwardAddresses() != null && getHtmlForwardAddresses()
        .length() > 0 )
        || ( conv.getReceiverName() != null && conv.getReceiverName().length() > 0 )
        || ( conv.getRecvDomainID() > 1 )
        || ( conv.getTrackerDomain() != null && conv.getTrackerDomain().length() > 0 ) )

    {
      return true;
    }
    return false;
  }

  /**
   * Iterates through the forward addresses and joins them.
   *
   * @return the forward addresses separated by newlines, or null if there are none
   */
  public String getHtmlForwardAddresses()
  {
    VArray list = conv.getForwardAddress();

    String addresses = null;
    // Joins with "\n"; an empty list gives null rather than "".
    for ( int i = 0; i < list.size(); i++ )
    {
      if ( addresses == null )
      {
        addresses = (String) list.elementAt( i );
      }
      else
      {
        addresses = addresses + "\n" + (String) list.elementAt( i );
      }
    }
    return addresses;
  }

  public String getHtmlReceiverName()
  {
    return getHtmlNameValue( "receiverName", conv.getReceiverName() );
  }

  public String getHtmlReceiverLeft()
  {
    HtmlSelect select = new HtmlSelect();
    VArray receiverParameter = new VArray();

    // get the available receivers for the Dropdown (ie. get the sysparam value)
    SystemParametersRow sysRow = (SystemParametersRow) SystemParametersTable
        .getInstance().getRowByName( MailReceiverName.getName() );
    Debug.kcassert( sysRow != null, "Value for the System Parameter "
        + MailReceiverName.getName() + " is not available" );
    String receivers = sysRow.getValue();

    // The system parameter holds receiver names separated by ";".
    StringTokenizer st = new StringTokenizer( receivers, ";" );
    while ( st.hasMoreTokens() )
    {
      receiverParameter.addElement( st.nextToken() );
    }

    CompareByString compare = new CompareByString();
    receiverParameter.sort( compare, true );

    // remove the selected receivers from the list
    receivers = conv.getReceiverName();
    if ( receivers != null && receivers.length() > 0 )
    {
      st = new StringTokenizer( receivers, ";" );
      while ( st.hasMoreTokens() )
      {
        // Removes the receivers already chosen for this conversation, so a name appears in only
        // one of the two lists.
        receiverParameter.removeElement( st.nextToken() );
      }
    }

    for ( int i = 0; i < receiverParameter.size(); i++ )
    {
      String temp = (String) receiverParameter.elementAt( i );
      select.addElement( temp, temp );
    }
    // No entry is preselected in either list.
    select.setSelectedIndex( -1 );

    return select.getHTML();
  }

  public String getHtmlReceiverRight()
  {
    HtmlSelect select = new HtmlSelect();
    VArray names = new VArray();

    String receivers = conv.getReceiverName();
    if ( receivers != null && receivers.length() > 0 )
    {
      StringTokenizer st = new StringTokenizer( receivers, ";" );
      while ( st.hasMoreTokens() )
      {
        names.addElement( st.nextToken() );
      }
    }
    CompareByString compare = new CompareByString();
    names.sort( compare, true );

    for ( int i = 0; i < names.size(); i++ )
    {
      String temp = (String) names.elementAt( i );
      select.addElement( temp, temp );
    }
    select.setSelectedIndex( -1 );

    return select.getHTML();
  }

  public String getHtmlTrackerDomain()
  {
    return getHtmlNameValue( "trackerDomain", conv.getTrackerDomain() );
  }

  public String getHtmlSignEmails()
  {
    boolean checked = conv.isSigningEnabled();
    // radio button we pass in 0 and true.
    // checkbox we pass in 1L and false
    return getHtmlNameValue( P_SIGNCHECK, 1L, checked, false );
  }

  public void processEvent( UIEvent ev )
  {
    try
    {
      // Validation errors are swallowed so the audience count can still be calculated from
      // whatever values were set.
      setValues();
    }
    catch ( BusinessObjectException e )
    {
      // validation errors are ignored here
    }
    // A conversation that has never been saved cannot be counted, so the user is asked to save
    // first.
    if ( conv.isNewObject() )
    {
      ev.alertAndStay( save_conv_msg );
      return;
    }
    conv.getAudienceCount().calculate();
  }

  public static final String INVALID_DEFAULT_URL = "INVALID_DEFAULT_URL";

  /**
   * Shows the message for an error raised while setting the values and
   * decides whether the page may be left.
   */
  protected boolean alertMessage( UIEvent ev, Exception ex )
  {
    // Name clashes always keep the user on the page, whether the conversation is new or not.
    if ( ex.getMessage().equals( CONV_SAME_NAME ) || ex.getMessage().equals( CONV_SAME_NAME_DELETED ) )
    {
      String sAlertStr = null;

      if ( ex.getMessage().equals( CONV_SAME_NAME_DELETED ) )
      {
        sAlertStr = I18n.get( "conversation.error.nameExists", loc, new Object[] {
            _mConvName,
            I18n.get( "conversation.error.softDeleted", loc, new Object[0] ) } );
      }
      else
      {
        sAlertStr = I18n.get( "conversation.error.nameExists", loc, new Object[] {
            _mConvName,
            "" } );
      }

      ev.alertAndStay( sAlertStr );
      return false;
    }
    else
    {
      String invalidUrl = I18n.get( "conversation.error.url.invalid", loc, new Object[0] );

      if ( conv.isNewObject() )
      {
        String msg = null;
        if ( ex.getMessage().equals( NO_DEPARTMENT_SELECTED ) )
        {
          msg = I18n.get( "conversation.error.exitPage.department", loc, new Object[0] );
        }
        else
        {
          msg = I18n.get( "conversation.error.exitPage.conversation", loc, new Object[0] );
        }
        if ( ex.getMessage().equals( INVALID_DEFAULT_URL ) )
        {
          // set the need clean up flag to false, so that the navigator won't be
          // cleaned up in updateAndGo in this case
          _mNeedCleanUp = false;

          // If the user declines and response 2 comes back, the new conversation is dropped from
          // the navigator and leaving is allowed.
          if ( !ev.confirm( invalidUrl, UIEvent.STAY_IF_OK ) )
          {
            if ( ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL )
            {
              _mNeedCleanUp = true;
              _mNav.setSelectedObject( null );

              if ( ev instanceof BackToCampaignEvent )
              {
                ( (BackToCampaignEvent) ev )
                    .setNextPage( "campaignTarget.jsp" );
              }

              return true;
            }
            else
            // exit without clean up nav
            {
              return false;
            }
          }
          else
          {
            return false;
          }

        }
        else if ( ev instanceof BackToCampaignEvent )
        {
          // set the need clean up flag to false, so that the navigator won't be
          // cleaned up in updateAndGo in this case
          _mNeedCleanUp = false;

          // Response 2 drops the unsaved conversation and sends the user back to
          // campaignTarget.jsp; any other answer stays without clean up.
          if ( !ev.confirm( msg, UIEvent.STAY_IF_OK ) )
          {
            if ( ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL )
            {
              _mNeedCleanUp = true;
              _mNav.setSelectedObject( null );
              Debug.CE.println( "we set need clean up to false" );
              ( (BackToCampaignEvent) ev )
                  .setNextPage( "campaignTarget.jsp" );
            }
            else
            {
              // do nothing, don't do clean up and stay at the same page.
            }
          }
          else
          {
            // do nothing, clicking Yes here means we want to stay on this page
            // without clean up.
          }

        }
        else if ( !ev.confirm( msg, UIEvent.STAY_IF_OK ) )
        {
          if ( ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL )
          {
            _mNav.setSelectedObject( null );
          }
          else
          {
            // do nothing, don't do clean up and stay at the same page.
          }
        }
        else
        {
          // do nothing, clicking Yes here means we want to stay on this page
          // without clean up.
        }

        // For a new object this path returns false, even after the user chose to discard.
        return false;
      }
      else if ( ex.getMessage().equals( NO_DEPARTMENT_SELECTED ) )
      {
        /*
         * Throw an alert to select the department
         */
        String msg = I18n.get( "conversation.error.no.department", loc, new Object[0] );
        ev.alertAndStay( msg );
        return false;
      }
      else if ( ex.getMessage().equals( INVALID_DEFAULT_URL ) )
      {
        // set the need clean up flag to false, so that the navigator won't be
        // cleaned up in updateAndGo in this case
        _mNeedCleanUp = false;
        // Same as the new-object case, except that the next page is the navigator's
        // back-to-campaign page.
        if ( !ev.confirm( invalidUrl, UIEvent.STAY_IF_OK ) )
        {
          if ( ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL )
          {
            _mNeedCleanUp = true;
            _mNav.setSelectedObject( null );
            if ( ev instanceof BackToCampaignEvent )
            {
              ( (BackToCampaignEvent) ev ).setNextPage( _mNav
                  .getBackToCampaignPage() );
            }
            return true;
          }
          else
          // stay at same page, without clean up
          {
            return false;
          }
        }
        else
        {
          // do nothing, clicking Yes here means we want to stay on this page
          // without clean up.
        }
        return false;
      }
      else
      {
        return super.alertMessage( ev, ex );
      }
    }
  }

  /**
   * Handles the update-and-go event.
   * The method checks if the event is a instance for BackToCampaignEvent and
   * for the corresponding condition it navigates to bring the conversation
   * object to the campaign.
   */
  public void processEvent( UpdateAndGoEvent ev )
  {
    if ( ev instanceof BackToCampaignEvent )
    {
      // Read before updateObject, because a successful save makes the conversation no longer new.
      boolean is_new_conv = conv.isNewObject();
      String page_from = _mNav.getBackToCampaignPage();

      boolean ret = updateObject( ev );

      // Only a conversation created from the conversation list page is attached to the campaign
      // being returned to.
      if ( ret && is_new_conv
          && page_from.equals( "campaignTargetConversationList.jsp" ) )
      {
        Campaign camp = _mNav.getBackToCampaign();
        camp.setConversation( conv );
      }
      /*
       * when returning page is one of the following being listed, we
       * navigate to campaignTarget.jsp.
       */
      if ( ret
          && ( _mNav.getBackToCampaignPage().equals(
              "campaignTargetConversationList.jsp" )
              || _mNav.getBackToCampaignPage().equals(
                  "campaignTargetAudienceList.jsp" ) || _mNav
              .getBackToCampaignPage().equals( "campaignTargetSegmentList.jsp" ) ) )
      {
        ev.setNextPage( "campaignTarget.jsp" );
      }

      // log the back-to-campaign state when clean up is needed
      if ( null != _mNav && _mNeedCleanUp )
      {
        Debug.CE.println( "before reset, getBackToCampaign(): "
            + nav.getBackToCampaign() );
        Debug.CE.println( "After reset, getBackToCampaign(): "
            + nav.getBackToCampaign() );
      }
      // Resets the flag so a cancelled confirm affects only this one event.
      _mNeedCleanUp = true;
    }
    else
    {
      super.processEvent( ev );
    }
  }

  public String getHtmlDepartment( boolean backToCampaign )
  {
    HtmlSelect departmentSelect = null;

    if ( backToCampaign )
    {
      departmentSelect = conv.getHtmlDepartment( _mNav.getBackToCampaign() );
    }
    else
    {
      departmentSelect = conv.getHtmlDepartment();
    }

    // New conversations start with no department (-1), which setValues rejects until the user
    // picks one.
    if ( conv.isNewObject() )
    {
      departmentSelect.setSelectedValue( -1L );
      conv.setDepartmentID( -1 );
    }

    return departmentSelect.getHTML();
  }

  /** this method will pick the mailfarm for particular user and render that. */
  public String getHtmlMailFarm()
  {
    HtmlSelect select = new HtmlSelect();
    DataRowArray array = MailFarmTable.getInstance().getRowsWithDefault(
        nav.getUser() );
    MailFarmRow row = null;
    long selectedMailFarm;
    // Unsaved conversations, or those with farm id 0, show farm 1 as selected.
    if ( conv.isNewObject() || conv.getMailFarmID() == 0 )
    {
      /**
       * ID 1 is the default mail farm. This value is hardcoded.
       */
      selectedMailFarm = 1L;
    }
    else
    {
      selectedMailFarm = conv.getMailFarmID();
    }

    // With no mail farms, an empty string is returned instead of an empty select.
    if ( ( array == null ) || ( array.size() <= 0 ) )
    {
      return ( "" );
    }

    for ( int i = 0; i < array.size(); i++ )
    {
      row = (MailFarmRow) array.elementAt( i );
      select.addElement( row.getName(), row.getID() );
      if ( row.getID() == selectedMailFarm )
      {
        select.setSelectedIndex( i );
      }
    }
    return ( select.getHTML() );
  }

  public String getDefaultURL()
  {
    String convurl = conv.getDefaultURL();
    return ( getHtmlNameValue( P_DEFAULT_URL, convurl ) );
  }

  public boolean isMultipleMailFarmEnabled()
  {
    /*
     * if useDirectDelivery is true, then only 1 mailfarm is allowed. return the
     * '!' of the useDirectDelivery to decide whether to render the drop down
     * for choosing the mail farm or not
     */
    return !UseDirectDelivery.getInstance().getBoolean();
  }

  /**
   * Method gets the receiver domains configured for the company, including the
   * default one.
   *
   * @return HTML select of the receiver domains, or an empty string if there
   *         are none
   */
  public String getHtmlRecvDomain()
  {
    HtmlSelect select = new HtmlSelect();
    DataRowArray array = RecvDomainTable.getInstance()
        .getRowsByCompanyWithDefault( _mNav.getUser().getCompanyID() );
    RecvDomainRow row = null;
    long selectedRecvDomain;

    // Unsaved conversations, or those with domain id 0, show domain 1 as selected, matching the
    // default used in setValues.
    if ( conv.isNewObject() || conv.getRecvDomainID() == 0 )
    {
      /**
       * ID 1 is the default receiver domain.
       */
      selectedRecvDomain = 1L;
    }
    else
    {
      selectedRecvDomain = conv.getRecvDomainID();
    }

    if ( ( array == null ) || ( array.size() <= 0 ) )
    {
      return ( "" );
    }

    for ( int i = 0; i < array.size(); i++ )
    {
      row = (RecvDomainRow) array.elementAt( i );
      select.addElement( row.getName(), row.getID() );
      if ( row.getID() == selectedRecvDomain )
      {
        select.setSelectedIndex( i );
      }
    }
    return ( select.getHTML() );
  }

  public int getDefaultRecvDomainId()
  {
    return 1;
  }

} // class
