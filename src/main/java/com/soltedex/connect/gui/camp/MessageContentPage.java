/*
 * Shows the campaign's messages as radio rows so the user can choose the one the current
 * interaction sends; each row lists the email client names of its bodies. The "index" radio
 * carries the row position. The UpdateAndGoEvent handler binds it to the interaction, falling back
 * to the message already bound, and makes it the navigator's selected object. ListSelectAndGoEvent
 * opens a row and also binds it when it matches the checked radio. With no messages, moving on to
 * the links, stage or second content page is refused with an alert.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.bl.conversation.MessageList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class MessageContentPage extends ListPage 
{
   private Campaign camp = null;
   private Interaction inter = null;
   private MessageList _mMessages = null;
   private CampNavigator _mNav = null;
   private Locale locale = Localizer.getBrowserLocale();

   public MessageContentPage( CampNavigator nav, HttpServletRequest request) 
   {
       super(nav,request);
       camp = nav.getCampaign();
       inter = nav.getInteraction();
       _mMessages = camp.getMessages();     
       _mNav = nav;
       setObject(inter);
   }

   public MessageList getMessageList()
   {
      return _mMessages;
   }

   public int getSelectedMessageIndex()
   {
      long msg_id = inter.getMessageID();
      // Gives the interaction's message as a position in the campaign list, which getHtmlMessage
      // compares with each row.
      return _mMessages.getIndexGivenId(msg_id);
   }

   /**
    * Writes nothing on update; the event handlers below bind the chosen message instead.
    */
   public void setValues() 
   {
   }

   public  String getHtmlContentType(int index)
   {
      Message msg = (Message)_mMessages.elementAt(index);
      VArray bodies = msg.getBodies();
      String  html_type = "";

      // For example, bodies named A and B give " A, B" with a leading space, and a message with no
      // bodies gives "".
      for (int i=0; i<bodies.size(); i++)
      {
         String name = ((MessageBody)bodies.elementAt(i)).getEmailClientName();
         if (i==0)
         {
            html_type += " " + name;
         }
         else
         {
            html_type += ", " + name;
         }        			
      }
      return html_type;
   }

  public  String getHtmlMessage(int index)
  {
     boolean ifChecked = false;
     // Worked out for each row, so every call looks up the interaction's message by ID again.
     if ( index == getSelectedMessageIndex() )
        ifChecked = true;
     return getHtmlNameValue("index", index, ifChecked, false);
  }

  // CREATE Message
  public void processEvent( ListCreateObjectEvent evt) 
  {
      try
      {
          // A new message becomes the selected object; if creation fails, only the debug assertion
          // runs and the selection is unchanged.
          Message msg = camp.createMessage();
          _mNav.setSelectedObject(msg);
      }
      catch (BusinessObjectNotCreatedException e)
      {
         Debug.kcassert(false,"couldn't create message");
      }
  }


  // NEXT
  public void processEvent( UpdateAndGoEvent evt) 
  {
     // Without an interaction nothing is bound and the empty-list check below is skipped.
     if ( inter == null ) return;
     Message msg = null;

    // A posted radio value wins over the message already on the interaction, and it defaults to
    // row 0 if unreadable.
    if ( isQueryParamExist("index") )
     {
        int index = getIntParam("index",0);
        msg = (Message)_mMessages.elementAt(index);
     }
     else
     {
        msg = inter.getMessage();
     }

     if (msg != null)
     {
         inter.setMessage(msg);
         // Binding a message through this handler also marks its links as validated.
         inter.setLinksValidated(true);
          
         _mNav.setSelectedObject(msg);
     }

    // without any message, the following pages cannot be entered
    if(getMessageList().size() == 0)
    {
      // Checked even when a message was just bound, since the campaign's list may still be empty.
      String next_page = evt.getNextPage();
      
      if((next_page.equals("messageLinks.jsp")) || 
         (next_page.equals("messageStage.jsp")) || 
         (next_page.equals("messageContent2.jsp")))
      {
         evt.alertAndStay(I18n.get("message.content.label.define", locale, new Object[0]));
      }
    }
   }
    
  public void processEvent ( ListSelectAndGoEvent evt)
  {
    int index = evt.getIndex();
    // The event index is the row that was clicked, which may differ from the checked radio.
    Message msg = (Message)_mMessages.elementAt(index);
    if (msg != null)
        _mNav.setSelectedObject(msg);

    // Update inter if we've connected a URL with a message
    // and pressing select and go
    if ( isQueryParamExist("index") )
    {
      int selected_index = getIntParam("index", 0);
      // Binds only when the clicked row is also the checked radio: with radio 2 checked, clicking
      // row 2 binds message 2, but with radio 0 checked it only opens message 2.
      if (index == selected_index)
      {
         inter.setMessage(msg);
        inter.setUrlsValidated(true);
      }
    }

  }    

  /**
   * The Back target depends on the interaction type, with messageDefine.jsp used for other types
   * or a null interaction.
   */
  public String getPrevButtonPage()
  {
    if (inter != null)
    {
      if (inter.getType() == Interaction.TRIAL_MESSAGE)
      {
        return "messageTrialDetail.jsp";
      }
      else if (inter.getType() == Interaction.FOLLOWUP_MESSAGE)
      {
        return "messageFollowUpDefine.jsp";
      }
    }
    return "messageDefine.jsp";
  }
}
