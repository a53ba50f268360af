package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventCampaign;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HashSelect;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * List page that defines the event of an event-based campaign and the event's parameter list.
 */
public class CampaignEventDefinePage extends ListPage
{
  //parameter getter
  private static final String P_PARAM_NAME ="paramName";
  public static final String P_PARAM_TYPE ="paramType";
  private static final String P_XML ="xml";
  //integer parameter
  public static final int PASS = 3;
  public static final int NO_PASS = 4;
  /**
   * XML and NO_XML are the values of the "xml" radio buttons. Any value other than XML is stored
   * as no external XML.
   */
  public static final int XML = 5;
  public static final int NO_XML = 6;
   //event instance
  private Event event = null;
  private Campaign _mCamp = null;
  private CampNavigator _mNav = null;
  //list of event parameters
  private EventParameterList _mEventParamList = null;
  private boolean _mStringTooLong = false;
  /**
   * Descriptions longer than this are cut to this length on save, and the user is alerted.
   */
  private int char_limit = 240;
  private Locale locale = Localizer.getBrowserLocale();
    /**
     * Built once, in the browser locale current when the page is created.
     */
    String char_exceed_msg = I18n.get( "campaign.edit.error.descriptionLimit", locale, I18n.get( "campaign.name.event", locale ) );

    /**
     * Constructor.
     * Initialize server side code and client side code for the event
     * definition page.
     * @param nav - Navigator is used to retrieve objects which have been
     *      stored in the navigator.  Navigator also store variables
     *      for each CampaignPage.
     *
     * @param request - A servlet request object that contains the
     * client's request.
     */
    public CampaignEventDefinePage( CampNavigator nav, HttpServletRequest request )
    {
        super( nav, request );

        _mCamp = nav.getCampaign();
        _mNav = nav;
        // Later casts of _mCamp to EventCampaign depend on this precondition.
        Debug.kcassert( _mCamp.isEventBased(), "The campaign associates with this event is not event based." );

        // Uses the campaign's event, or a new Event when the campaign has none yet.
        if ( event == null )
          event = _mCamp.getEvent();

        if ( event == null )
        {
          event = new Event();
        }

        Debug.kcassert( event != null );

        _mEventParamList = event.getParameters();

        // The event's parameters form the page list, while the campaign is the object that gets
        // saved.
        setList( _mEventParamList );
        setObject( _mCamp );
        _mNav.setPrevPage( "campaignDefine.jsp" );
    }


    /**
     * Read-only when explicitly set, or when the event is read-only and the navigator does not
     * override it.
     */
    public boolean isPageReadOnly()
    {
       if( isSetToReadOnly() )
        {
            return true;
        }
        if( event != null && event.isReadOnly() )
        {
            return !nav.isOverrideReadOnly();
        }
        return false;
    }


    /**
    Get the reference of the current event object
    *
    */
    public Event getEvent() { return event; }


    /**
     * This method is called by ListPage
     * to set the value selected for the object.
     *
     * @exception BusinessObjectException.
     */
    protected void setValues() throws BusinessObjectException
    {
        // A 300-character objective is stored as its first 240 characters, and _mStringTooLong
        // makes updateObject raise the alert.
        event.setName( getStringParam( "name" ), "event" );

        String description = getStringParam( "objective" );
        if ( description.length() > char_limit )
        {
            _mStringTooLong = true;
            String short_msg = description.substring( 0, char_limit );
            event.setDescription( short_msg );
        }
        else
        {
            _mStringTooLong = false;
            event.setDescription( description );
        }

        //set singleCustomer to true;
        event.setSingleCustomer( true );

        // Only XML (5) turns external XML on. A missing or other value turns it off.
        int xml = getIntParam( P_XML );

        if ( xml == XML )
        {
            event.setExternalXml( true );
        }
        else
        {
            event.setExternalXml( false );
        }

        ((EventCampaign)_mCamp).setEvent( event );
    }


    /**
     * This method is called by ListPage
     * to store objects in the database.
     *
     * @param ev - UIEvent object.
     * @return True - If processed else False.
     */
    protected boolean updateObject( UIEvent ev )
    {
      //temporarily add the event for validation purpose, removed again
      //once the update succeeded.
        ((EventCampaign)_mCamp).addEventToDependencyList( event );

        //ready to make changes.
        boolean ret = super.updateObject( ev );

        // The event is removed from the dependency list only on success. After a failed update it
        // stays there.
        if ( ret )
        {
            ((EventCampaign)_mCamp).removeEventFromDependencyList( event );
        }


        // The alert is shown whether or not the update succeeded, based on the last setValues
        // call.
        if(_mStringTooLong)
        {
            ev.alert(char_exceed_msg);
        }

        return ret;
    }


    /**
     * Copies the name, description and XML option from the request
     * into the event.
     */
    private void saveInfo()
    {
        // A name rejected here is ignored, so that the remaining fields are still kept.
        try
        {
            event.setName( getStringParam( "name" ) , "event" );
        }
        catch ( BusinessObjectException e )
        {
        }
        // Unlike setValues, this does not shorten the description.
        event.setDescription( getStringParam( "objective" ) );
        event.setSingleCustomer( true );

        int xml = getIntParam( P_XML );

        if ( xml == XML )
        {
            event.setExternalXml( true );
        }
        else
        {
            event.setExternalXml( false );
        }

    }


    /**
     * Called when the add parameter button is clicked.
     * @param ev - ListCreateObject object.
     */
    public void processEvent( ListCreateObjectEvent ev )
    {
      //keep the values entered so far before adding the parameter.
      saveInfo();

        // The typed values are saved first so that they survive the page redisplay after the
        // parameter is added.
        EventParameter param = new EventParameter(event);
        try
        {
          //set new event parameter name
          param.setName( getStringParam( P_PARAM_NAME ) );
        }
        catch (BadValueException e)
        {
          // An invalid name adds nothing and gives no alert.
          return;
        }
        //for test if space is in the parameter name
        try
        {
            // A name containing a space is rejected with an alert, and the page stays.
            spaceTest();
        }
        catch(BusinessObjectException e)
        {
            //alert the user with error message
            ev.alertAndStay (e.getMessage());
            return;
        }

        // Every parameter added here is marked as forwarded.
        param.setForwarded(true);
        //set new param data type
        param.setDataType( getIntParam( P_PARAM_TYPE ) );
        getList().addObjectToList( param );
    }


    /**
     * Called when the delete parameter button is clicked.
     * This has been overridden from the ListPage implementation.
     * For a new event the parameter is removed from the list directly
     * after confirmation; otherwise ListPage handles the deletion.
     *
     * @param ev - ListDelete object.
     */
    public void processEvent( ListDeleteEvent ev )
    {

        // A new event's parameters exist only in the list, so they are removed directly after
        // confirmation. Otherwise ListPage handles the deletion.
        if ( event.isNewObject() )
        {
            int index = ev.getIndex();
            BaseBusinessObject obj = getList().elementAt(index);

            Debug.kcassert( obj != null && obj.canDelete() );
            //for new event, the parameter is only held in the list,
            //so it is deleted directly.
            if ( ev.confirm( I18n.get( "campaign.edit.deleteConfirm", locale ) ) )
            {
                // Callers must ensure the index refers to a deletable element, which is asserted
                // above.
                getList().deleteElement( index, false );
            }
        }
        else
        {
          super.processEvent( ev );
        }

    }    //end of process event

   /**
     * Returns the current event name value string for the event name
     * html field.
     *
     * @return  Returns the event name for the event name html fields.
     */
    public String getHtmlName()
    {
        return getHtmlNameValue( "name", event.getName() );
    }


    /**
     * Returns the html value string for the event objective field.
     *
     * @return  Returns the html value string.
     */
    public String getHtmlObjective()
    {
        return getHtmlNameValue( "objective", event.getDescription() );
    }


    /**
     * Returns the current event parameter name string for the event
     * parameter html field.
     *
     * @return  Returns the html value string.
     */
    public String getHtmlParamName()
    {
        // If the typed name contains a space, it is shown again for correction. Otherwise the
        // field is rendered empty.
        String spaceT = spaceTestValue();
        if(hasSpace())
        {
            return  spaceT;
        }
        else
        {
        return getHtmlNameValue( P_PARAM_NAME, "", false, false);
        }
    }


    /**
     * Return info in html select object about the data type for
     * an event parameter.
     *
     * @return  Returns the html code string for the event parameter data type.
     */
    public String getHtmlParamTypeDropdown()
    {

        // A throwaway parameter is created only to read the possible data types. The first type is
        // preselected.
        HashSelect select = new HashSelect(( new EventParameter( event )).getPossibleDataTypes());
        select.allElements();
        select.setSelectedIndex( 0 );
        return select.getHTML();
    }


    /**
     * Return the name of the camp associate with this page.
     *
     * @return  Returns the name of the current campaign.
     */
    public String getCampName()
    {
        return _mCamp.getName();
    }


    /**
     * Return the html code string that indicate current Event does
     * or does not have a parameter for forwarding an external XML.
     *
     * @param yes_no - XML or NO_XML.
     * @return  Returns the html code string.
     */
    public String getHtmlIncludeXML( int yes_no )
    {
        // The button is checked when yes_no matches the event's current external-XML flag.
        boolean checked = false;
        boolean hasXML = event.hasExternalXml();

        if ( hasXML && yes_no == XML)
        {
            checked = true;
        }
        else
        if ( !hasXML && yes_no == NO_XML )
        {
            checked = true;
        }

        return getHtmlNameValue( P_XML, yes_no, checked, false );

    }


    /**
     * Returns whether parameters of the campaign's event may be deleted.
     */
    public boolean allowDeleteParam()
    {
        return (( EventCampaign )_mCamp).allowDeleteParam();
    }


    /**
     * Prompts the user with warning message if there is unsaved changes.
     *
     * @param ev -the UIEvent object that this method need.
     * @param ex -the execption object that used to get the warning message.
     * @return true to return immediatly; false to continue to next navigator.
     */
    protected boolean alertMessage(UIEvent ev, Exception ex)
    {

        //if new event
        if ( event.isNewObject() )
        {
            // For a new event, cancelling reloads the campaign to drop unsaved edits. Either way
            // the method returns false, so navigation continues.
            String msg = I18n.get("campaign.confirm.changePage", locale,
                                  I18n.get("campaign.confirm.changePage.noEventName", locale));
            //put up the warning meg to the user with ok and cancel button.
            if (!ev.confirm( msg, UIEvent.STAY_IF_OK ) &&
                ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL)
            {
                //reload the campaign to drop the unsaved changes
                _mCamp.reload();
                //clear disabled campaign cache as well, since reloading
                //campaign does not clear this, and in current session, cache
                //might hold a disabled campaign that this transaction has
                //modified in db.
                (( EventCampaign)_mCamp).clearEventCache();
            }
            //continue to the next navigator.
            return false;
        }

        // Existing events use the standard unsaved-changes handling.
        return super.alertMessage(ev, ex);
    }


/**
   The method get the name of the event parameter from the user
   input and check if there is a space character in it. If there
   is then it will throw a Business Object exception.<br>
*/
    public void spaceTest() throws BusinessObjectException
    {
        // Only the plain space character is checked. Tabs and other whitespace pass.
        String spaceTest = getStringParam (P_PARAM_NAME);
        int spaceNum = spaceTest.indexOf(" ");
        if(spaceNum != -1)
        {

            throw(new BusinessObjectException(I18n.get("message.content.attachment.parameter.error.name", locale)));
        }    //end of outer if
    }    //end of spacetest


/**
  This method gets the value of the event parameter name from
  the user on the top of the page and will be redisplayed
  in its same position on the page to make it easier to fix.<br>
  @return String return the value written in the parameter name
  text input.
*/
    public String spaceTestValue()
    {
        String paramValue = getStringParam(P_PARAM_NAME);
        return getHtmlNameValue(P_PARAM_NAME, paramValue, false, false);
    }    //end of space test


/**
  The method get the name of the event parameter from the user
  input and check if there is a space character in it.<br>
  @return boolean true is returned if a space is entered
*/
    public boolean hasSpace()
    {
        // Performs the same check as spaceTest, but reports the result instead of throwing.
        String spaceTest = getStringParam(P_PARAM_NAME);
        int spaceNum = spaceTest.indexOf(" ");
        if(spaceNum != -1)
        {
        return true;
        }  //end of outer if
        return false;
    }    //end of spacetest


}
