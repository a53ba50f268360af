/*
 * Edits the name and URL of the Link selected in the navigator. setValues only copies the two
 * fields. processEvent also copies them, then validates the URL, records the result as the link's
 * status for the navigator's message body, updates the link and turns on the status display. The
 * stored result code drives isValid (1), isInvalid (0) and isUnverifiable (2).
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.camp.MessageEditLinkPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class EditLinkOverviewPage
	extends MessageEditLinkPage
{
	 
	private Link _mLink = null;
	/**
	 * Starts at 0, so isInvalid is true before any event. showStatus stays false until then, so
	 * the three status checks only count after processEvent.
	 */
	private int result = 0;
	private boolean show_status = false;
	private AdminNavigator adnav = null;


           

	 
	public EditLinkOverviewPage( AdminNavigator nav, HttpServletRequest request )
	{
		super( nav, request );
		adnav=nav;
		_mLink = (Link)nav.getSelectedObject();
		setObject( _mLink );
	}

	/*
	 * Only the name and URL of the link are edited on this page.
	 */
	protected void setValues()
		throws BusinessObjectException
	{ 
		String link_name = getStringParam( "name" );
		String url = getStringParam( "url" );
		_mLink.setName( link_name );
		_mLink.setUrl( url );
	}

	 
    public String getLinkName()
    {
    	// Return an empty string if no link is selected.
    	//
    	if ( _mLink == null )
    	{
    	    return "";
    	}
    	else
    	{
    	    String name = _mLink.getName();
    	    if ( name == null ) name = "";
    	    return name;
    	}

    }


    /**
         *Gets the URL of the selected link
         *
         *@return    The linkUrl value
         */
	 
    public String getLinkUrl()
    {
    	// Return an empty string if no link is selected.
    	//
        if ( _mLink == null )
    	{
    	    return "";
    	}
    	else
    	{
      	    String str = _mLink.getURL();
    	    if ( str == null ) str = "";
    	    return str;
	    }

    }
	 
    public void processEvent( UIEvent ev ) {

	    String url = getStringParam( "url" );
		String link_name = getStringParam( "name" );
		_mLink.setName( link_name );
		_mLink.setUrl( url );

		// The returned code is kept in result; for example, 2 makes isUnverifiable true and the
		// other two checks false.
		result = URLLink.validateURLFromGUI( url );
		MessageBody _mBody = adnav.getMessageBodyLink();
		// The status is stored against whichever message body the navigator holds when the event
		// runs.
		_mLink.setMessageItemStatus(_mBody, result);
		Debug.CE.println("result of validateURLFromGui " + result + url);
		_mLink.update();
		show_status = true;
	 }
	 
    public boolean showStatus() {
     return show_status;
    }
	 
    public boolean isValid() {
     	return result == 1;
	}
	 
    public boolean isInvalid() {
    	return result == 0;
    }
	 
    public boolean isUnverifiable() {
    	return result == 2;
    }
			
				 
}
