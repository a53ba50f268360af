/*
 * Shows the navigator's customer's message history as a list page and, when a row is picked, hands
 * that message's archived copy to the navigator. The constructor loads the list once, and
 * processEvent uses the event's integer parameter as an index into that same list before calling
 * updateObject. getReplyHandlerHtml formats one message's reply handler names for display.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.bl.customer.CustomerMessage;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.GoOtherWizardNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListPage;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/************************************************************************

History Page

*************************************************************************/
public class CBHistoryPage extends ListPage
{

    public CBHistoryPage( CustNavigator nav, HttpServletRequest request )
    {
        super( nav, request );
        Customer customer = nav.getCustomer();
        setList( customer.getMessagesHistory() );
    }

    public void setValues()
    {
        Debug.CE.println( "setValues in CBHistoryPage" );
    }

    public void processEvent( GoOtherWizardNoUpdateEvent ev )
    {
        Debug.CE.println( "in hist process event" );
        // The first event parameter is the row position in the history list set by the
        // constructor, so row 0 is the first history message.
        int i = ev.getParam1AsInt();
        Debug.CE.println( "i  =  " + i );
        ((CustNavigator)nav).setArchivedMessage(((CustomerMessage)getList().elementAt(i)).getArchivedMessage() );
        // The archived message is stored on the navigator before updateObject runs, so it is
        // already there when the event is processed.
        updateObject( ev );
    }

	public String getReplyHandlerHtml(CustomerMessage cm)
	{
        List<String> replyHandlerNames = cm.getReplyHandlerNames();
		// A null list shows the localized "none" text; an empty list joins to an empty string
		// instead.
		if (null == replyHandlerNames)
		{
			return I18n.get( "none", loc );
		}
		return StringUtils.join( replyHandlerNames, "<br>" );
	}

} // CBHistoryPage
