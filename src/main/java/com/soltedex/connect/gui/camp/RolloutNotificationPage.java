/*
 * Renders and handles the rollout launch-notification form, where the user ticks interactions from
 * the navigator's original rollout list, picks recipient groups and adds a note. On an
 * update-and-stay submit, processEvent stores the selection, the note and a ';'-joined address
 * list on the shared CampNavigator. It then calls updateObject, which builds a plain-text report
 * per selected interaction (header, content URLs, attachments, mail farm) and emails it.
 * buildMessage and sendEmail read that state back from the navigator, so processEvent must store
 * it first. getHtmlSelectForRollOut and isChecked rebuild the checkbox state from the last
 * submission.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.bl.admin.MailFarm;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.bl.conversation.MessageAttachmentList;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.bl.tq.InteractionAudienceCount;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Notification form of the campaign navigator, built on the rollout list; the submitted selection,
 * note and addresses are kept on the shared CampNavigator.
 */
public class RolloutNotificationPage extends RollOutList {


   /**
    * Request parameter carrying the ids of the chosen recipient groups; isChecked reads the same
    * name as a literal.
    */
   public final static String P_GROUP_IDS = "groups";
   
   /**
    * CRLF line breaks used throughout the plain-text notification body.
    */
   private static final String NEWLINE = "\r\n";
   /**
    * Holds a tab character; repeated appends of it align the label columns of the report.
    */
   private static final String SPACE = "\t";
   
   private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

   /**
    * Set by buildHeader to the message name of the last single-message interaction it formats;
    * updateObject replaces null with "".
    */
   private String messageSubject = null;
  
   /**
    * Alert texts are resolved once per page instance from the inherited loc, so they follow the
    * locale current at construction.
    */
   String no_msgs = I18n.get("campaign.label.noSelectedMessage", loc);
   String one_group_msg = I18n.get("message.rollout.notification.label.select.group", loc);
   String no_email_msg = I18n.get("message.rollout.notification.label.no.email", loc);
   String note_msg = I18n.get("message.rollout.notification.label.notification.sent", loc);
   
   private Campaign campaign = null;
   
   private CampNavigator nav = null;
   
   /**
    * Full rollout list taken from the navigator; the index parameter and checkbox values are
    * positions in this list.
    */
   private InteractionList notificationInteractionList;
   
   /**
    * Subset chosen in the latest update-and-stay submit; stays null until then, which leaves every
    * row unchecked.
    */
   InteractionList list = null;

   public RolloutNotificationPage(CampNavigator nav, HttpServletRequest request)
   {
      super(nav, request);
      this.nav = nav;
      campaign = nav.getCampaign();
      notificationInteractionList = nav.getOrigionalRollOutList();
   }


   /**
    * Returns the checkbox HTML for a row. The row is disabled when its interaction is launched, or
    * when it is of type 1 and isMainLaunched reports true for it. It is checked only when the last
    * submitted selection contains it, so ticks survive an alert that keeps the user on the page.
    */
   public String getHtmlSelectForRollOut(int index) throws BusinessObjectException
   {
      boolean disable = false;
      boolean checked = false;
      Interaction inter = null;
      
      // The interaction is looked up only when a selection exists, since only then is the
      // membership test below reached.
      if (list != null) {
         inter = (Interaction)notificationInteractionList.elementAt(index);
      }
      if (notificationInteractionList.isMainLaunched((Interaction)notificationInteractionList.elementAt(index))
         && (((Interaction)notificationInteractionList.elementAt(index)).getType() == 1)) {
         disable = true;
      }
      if (((Interaction)notificationInteractionList.elementAt(index)).isLaunched()) {
         disable = true;
         checked = false;
      
      }
      
      if (notificationInteractionList != null && list != null && list.isObjectExist(inter)) {
         checked = true;
      }
      
      // launched interactions get a disabled check box; selected ones stay checked
      return getHtmlNameValue("index",index,checked,disable);
   }
   
   
   /**
    * Stores the note and ticked interactions on the navigator, requires at least one interaction
    * and one group, collects addresses, then sends through updateObject. Addresses are cleared
    * first, so a submit that fails a check leaves none from an earlier submit.
    */
   public void processEvent(RolloutUpdateAndStayEvent ev)
   {
      nav.setEmailAddresses("");
      long[] groups = getArryLongParam(P_GROUP_IDS);

      String tmp = getStringParam("notes").trim();
      
      int[] indexes = getArrayIntParam("index");
      
      // The selection is stored before the empty check, so later rendering sees what was ticked.
      list = new InteractionList(notificationInteractionList, indexes); 
      nav.setNote(tmp);
      nav.setNotificationInteractionList(list);
     
      if (indexes.length == 0) {
         // An empty selection is reset to null on the navigator, and the page stays with an alert
         // without sending anything.
         nav.setNotificationInteractionList(null);
         ev.alertAndStay(no_msgs);
         return;
   
      }
      
      setObject(notificationInteractionList);

      if (groups.length == 0) {
         ev.alertAndStay(one_group_msg);
         return;
      }
      
      StringBuffer emailAddresses = new StringBuffer();
      
      String emailAddr = "";
      // A ';' follows every address except the last user of the last group. If that last group has
      // no users, a trailing ';' remains: groups {a,b} and {} give "a;b;", which the step below
      // trims to "a;b".
      for (int i = 0; i < groups.length; i++) {

         // Each posted id is looked up in the group table, and all of that group's users are read.
         GroupRow oneRow =(GroupRow)GroupTable.getInstance().getRow(groups[i]);
         VArray groupUsers = oneRow.getGroupUsers();
         
         for (int j = 0; j < groupUsers.size(); j++) {
            UserRow user = (UserRow)groupUsers.elementAt(j);
            emailAddr = user.getEmailAddress();
            emailAddresses.append(emailAddr);
            if ((j+1 != groupUsers.size()) || (i+1 != groups.length)) {
                 emailAddresses.append(";");
            }
         }
      }
         
         // get email address form group
      if (emailAddresses.length() != 0) {
         // Only one trailing ';' is removed. When no address was appended, the navigator keeps the
         // empty string set at the start.
         int sl = emailAddresses.length();
         char c = emailAddresses.charAt(sl - 1);
      
         if (c == ';') {
            emailAddresses.deleteCharAt(sl - 1);
         }
      
         nav.setEmailAddresses(emailAddresses.toString());
      }

      // Reached only after both checks pass.
      updateObject(ev);
      
   }

/**
 * Clears the note when the page is entered through a GoNoUpdateEvent, so a fresh visit starts with
 * an empty note field.
 */
protected void setValues()
{
   UIEvent event = loadEvent();
   if (event instanceof GoNoUpdateEvent)
   {
      nav.setNote("");
   }
}

   /**
    * Sends the launch notification on update-and-stay events,
    * otherwise clears the note.
    */
      protected boolean updateObject(UIEvent ev)
      {
      
         // The message is built twice: once alone for the navigator's notification, and again
         // inside buildNotification with the note appended. buildHeader fills messageSubject
         // during these builds.
         if (ev instanceof RolloutUpdateAndStayEvent)
         {  
            nav.setNotification(buildMessage());            
            String msg = buildNotification();
            if (messageSubject == null){
               messageSubject = "";
            }
             
            String temp = nav.getEmailAddresses();
            // An empty address list raises an alert, and the flow then goes on to sendEmail, which
            // only sends when its recipients are valid.
            if (temp.compareTo("") == 0) {
               ev.alert(no_email_msg);
            }
            sendEmail(msg, messageSubject);
            ev.alert(note_msg);
            super.updateObject(ev);
         } else {
            nav.setNote("");
         }

         // Returns true on both branches.
         return true;
      }
      
      /**
       * Adds one block per interaction in the navigator's selection, numbered from 1. Two selected
       * interactions give sections headed MESSAGE1 and MESSAGE2, each holding header, content
       * URLs, attachments and mail farm summary in that order.
       */
      private String buildMessage()
      {
         Interaction interaction = null;
         
         StringBuffer message = new StringBuffer();
         for (int j =0; j < nav.getNotificationInteractionList().size(); j++ ) {
            message.append(NEWLINE).append("MESSAGE").append(j+1).append(NEWLINE);
            
             interaction = (Interaction)nav.getNotificationInteractionList().elementAt(j);
             
             message.append(buildHeader(interaction));   
             message.append(buildMsgLinks(interaction));
             message.append(buildAttachmentLink(interaction));
             message.append(buildMailFarmSummary(interaction));
           
         }
         return message.toString();
      }
      
      /**
       * Lists conversation and campaign names, message details or a placeholder, audience count,
       * launch date and, for automated main messages, threshold data.
       */
      private String buildHeader(Interaction inter) 
      {
         StringBuffer header = new StringBuffer();
         header.append(NEWLINE);
         
         header.append("Conversation Name: ").append(SPACE);
         header.append(inter.getCampaign().getConversation().getName());
         header.append(NEWLINE);
         
         header.append("Campaign Name: ").append(SPACE).append(SPACE);
         header.append(inter.getCampaign().getName());
         header.append(NEWLINE);
         
         // Interactions that are neither automated main messages nor direct-mail-only carry one
         // message, so its name, subject and language are listed. Other interactions show "Not
         // defined" when direct-mail-only and "Varies" otherwise.
         if (inter.getType() != Interaction.AUTOMATED_MAIN_MESSAGE && !inter.isDirectMailOnly()) {
   
            // Side effect: each such interaction overwrites messageSubject, so the last one in the
            // selection wins.
            messageSubject = inter.getMessage().getName();
         
            header.append("Message Content Name: ").append(SPACE);
            header.append(inter.getMessage().getName());
            header.append(NEWLINE);
   
            header.append("Message Subject: ").append(SPACE).append(SPACE);
            header.append(inter.getMessage().getSubject());
            header.append(NEWLINE);
  
            Language language = inter.getMessage().getLanguage();
            String languageName = null;
            if(language != null){
                languageName = language.getName();
            }
            // A missing language and a language without a name both print Default.
            if(languageName == null){
                languageName = "Default";
            }
            header.append("Language: ").append(SPACE).append(SPACE).append(SPACE);
            header.append(languageName);
            header.append(NEWLINE);
         }
         else {
            header.append("Message Content: ").append(SPACE).append(SPACE);
            if (inter.isDirectMailOnly())
                header.append("Not defined");
            else
                header.append("Varies");
            header.append(NEWLINE);
         }

         header.append("Customers Targeted: ").append(SPACE);
         // A stored count of 0 is shown as not calculated. Otherwise the printed figure is the
         // calculated count from InteractionAudienceCount, followed by the count date.
         long estimatedCustomer = inter.getAudienceCount().getCount();
         if (estimatedCustomer == 0){
            header.append("Not Calculated").append(NEWLINE);
         }
         else {
            String countDate = CRMUtils.getHtmlTimeDate(inter.getAudienceCount().getCountDate());
            estimatedCustomer = ((InteractionAudienceCount)inter.getAudienceCount()).getCalculatedCount();
             
            header.append(estimatedCustomer).append("(Last Calculated: ").append(countDate).append(" )");
            header.append(NEWLINE);
         }
         
         header.append(NEWLINE);
         header.append("Launch Date: ").append(SPACE).append(SPACE);
         String dueDate = getStringDate(inter);
         header.append(dueDate);
         header.append(NEWLINE);
         
        // Threshold date and the subject and content thresholds apply only to automated main
        // messages.
        if(inter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE) {

            header.append("Threshold Date: ").append(SPACE).append(SPACE);
            String thresholdDate = getThresholdStringDate(inter);
            header.append(thresholdDate);
            header.append(NEWLINE);
            
            header.append("Subject Threshold: ").append(SPACE);
            header.append(inter.getSubjectThreshold());
            header.append(NEWLINE);
            
            header.append("Content Threshold: ").append(SPACE);
            header.append(inter.getContentThreshold());
            header.append(NEWLINE);
        }


         return header.toString();
      }
   
      /**
       * Formats the effective date, or returns "Message not scheduled" when it is null.
       */
      private String getStringDate(Interaction inter) 
      {
         String res = "Message not scheduled";
          
          Date date = inter.getEffectiveDate();
          if(date != null){
              res = CRMUtils.getHtmlTimeDate(date);
          }
          
          return res;
      }
      
      /**
       * Writes one line per message body: tab, "- ", the email client name (empty when null), a
       * colon, a tab, then the content URL. Other interaction kinds return "", so buildMessage can
       * always append the result.
       */
      private String buildMsgLinks(Interaction inter)
      {  
         if (inter.getType() != Interaction.AUTOMATED_MAIN_MESSAGE && !inter.isDirectMailOnly()) {
            VArray bodies = inter.getMessage().getBodies();
            StringBuffer str = new StringBuffer();
            str.append(NEWLINE).append("Content URL's: ").append(NEWLINE);
            MessageBody body = null;
            String url = null;
            
            for(int k=0; k < bodies.size(); k++){
               body = (MessageBody)bodies.elementAt(k);
               url = body.getEmailClientName();
               if (url == null)
                  url = "";
               
               str.append(SPACE).append("- ").append(url).append(":").append(SPACE);
        
               url = body.getContentURL();
               str.append(url).append(NEWLINE);
            }
      
            return str.toString();
         }
            
         return "";
      }
      
      /**
       * Full email body: the report plus a Note section; a note that is blank after trimming
       * prints a fixed placeholder.
       */
      private String buildNotification()
      {
        StringBuffer notification = new StringBuffer();
        notification.append(buildMessage());

        notification.append(NEWLINE).append("Note: ").append(NEWLINE);
        String tmpMsg = nav.getNote().trim();
        if (tmpMsg.equals("")) {
           notification.append(" No Note Attached. ");        
        } else 
           notification.append(tmpMsg);
   
        return notification.toString();
      }
      
      /**
       * Logs the body, encodes header and body as UTF-8, and splits the navigator's addresses on
       * ';' into recipients.
       */
      protected void sendEmail(String body, String subject)
      {
         Log.println(body);
         SimpleEmailMessage msg = new SimpleEmailMessage();
         msg.setHeaderCharset("UTF-8");
         msg.setBodyCharset("UTF-8");

         String temp = nav.getEmailAddresses();
         VArray recipients = Parser.getTokenList(temp,';');
         String tmp1 = (String)recipients.elementAt(0);
         msg.setRecipients(recipients);
         
         int[] indexes = getArrayIntParam("index");
         
         // The subject follows the index parameter of the current request. One ticked index gives
         // "Launch Notification - " plus that interaction's name; any other count gives "Multiple
         // Messages".
         if (indexes.length == 1 ) {
            Interaction inter = (Interaction)notificationInteractionList.elementAt(indexes[0]);
            msg.setSubject("Launch Notification - " + inter.getName());
         
         } else
            msg.setSubject("Launch Notification - Multiple Messages");
         
         
         msg.setBody(body);
      
         // retry sending a few times before giving up
         int cAttempts = 0;
         // Only IOException is retried. Failures 1 to 5 each wait 500 ms and try again, so up to
         // six attempts are made; the sixth failure is logged with the body. With invalid
         // recipients the loop exits at once without sending.
         while (true)
         {
            try
            {
               if (msg.areRecipientsValid())
               {
                  msg.send();
               }
               break;
            }
            catch (IOException ex)
            {
               if (++cAttempts <= 5)
               {
                  Util.sleepMs(500);
                  continue;
               }
               Errors.println(ex, "Unable to send notification" + " via email.\n\n " + body);
               break;
            }
         }
      }
      
      /**
       * Lets the list handle the selection, then records the selected object as the navigator's
       * current interaction.
       */
      public void processEvent(ListSelectAndGoEvent ev)
      {
        
         super.processEvent(ev);
         nav.setInteraction((Interaction)nav.getSelectedObject());
      
      }
   
      /**
       * Returns the "checked" attribute for a group checkbox whose id was among the posted groups,
       * and "" otherwise.
       */
      public String isChecked(long id)
      {
        
         long[] groups = getArryLongParam("groups"); 

         for (int j = 0; j < groups.length; j++) {
            if (groups[j] == id) {
               return "checked"; 
            }
         }
         
         return "";
      
      }
   
      /**
      * This function will display related atachment links from this specifict RollLink
      **/
      public String buildAttachmentLink(Interaction inter)
      {
         // Each attachment yields an Attachment line. A null attachment, or one whose URL is null
         // or empty, prints "Not Specified"; otherwise the URL and name are printed.
         if (inter.getType() != Interaction.AUTOMATED_MAIN_MESSAGE && !inter.isDirectMailOnly()) {
            
            StringBuffer str = new StringBuffer();
            MessageAttachmentList attachments = inter.getMessage().getMessageAttachments();
         
            for(int i=0; i < attachments.size(); i++) {
               String url = null;
               String name = null;
               MessageAttachment attachment = (MessageAttachment)attachments.elementAt(i);
               
               if (attachment != null) {
                  url = attachment.getContentURL();
                  name = attachment.getAttachmentName();
               }
               
               str.append(NEWLINE).append("Attachment: ");
               str.append(SPACE).append(SPACE);
            
               if(url != null && !url.equals("")){
                  str.append(url).append(" [Name: ").append(name).append(" ]");
               } else {
                  str.append("Not Specified");
               }
               
               str.append(NEWLINE);
            }

            return str.toString();
            
         }

         return "";
 
      }  

    // Provide a summary on which mail farm the current interaction uses
    public String buildMailFarmSummary(Interaction inter)
    {
        // Resolves the mail farm level by level, from the interaction to its campaign to its
        // conversation.
        if(inter.getType() != Interaction.AUTOMATED_MAIN_MESSAGE && !inter.isDirectMailOnly()) {
            String defString = "\r\nMail Farm: \t\t\t";   
            
            // When direct delivery is on, mail farms do not apply.
            if(!isMultipleMailFarmEnabled()){
                return (defString + "Not Applicable" + "\r\n");
            }
            
            // Check which level assigns the mail farm, then retrieve it:
            MailFarm mailfarm = inter.getMailFarm();
            
            String inheritedFrom = null;
            // An unset farm or id 0 stops the search at once with the standard farm. Only the
            // DEFAULT id defers to the next level.
            if(mailfarm == null || mailfarm.getID() == 0){
                // No mailfarm defined at this level-system default
                return (defString + "Standard SMTP Mailfarm" + "\r\n");
            }
            else if(mailfarm.getID() != MailFarmRow.DEFAULT){
                // Defined at Interaction level
                inheritedFrom = "Interaction";
            }
            else{
                // The interaction defers, so the campaign's farm is checked next under the same
                // rules.
                mailfarm = inter.getCampaign().getMailFarm();
                if(mailfarm == null || mailfarm.getID() == 0){
                    // No mailfarm defined at this level-system default
                    return (defString + "Standard SMTP Mailfarm" + "\r\n");
                }
                else if(mailfarm.getID() != MailFarmRow.DEFAULT){
                    // Defined at Campaign level
                    inheritedFrom = "Campaign";
                }
                else{
                    // At conversation level, DEFAULT also means standard. E.g. interaction
                    // DEFAULT, campaign DEFAULT and a conversation farm named X give: X (Inherited
                    // from "Conversation").
                    mailfarm = inter.getCampaign().getConversation().getMailFarm();
                    if(mailfarm == null || mailfarm.getID() == 0 || mailfarm.getID() == MailFarmRow.DEFAULT){
                        return (defString + "Standard SMTP Mailfarm" + "\r\n");
                    }
                    // Defined at Conversation level
                    inheritedFrom = "Conversation";
                }
            }
            
            StringBuffer str=new StringBuffer();
            str.append(defString);
            str.append(mailfarm.getName()+" (Inherited from \"");
            str.append(inheritedFrom+"\")");
            str.append("\r\n");
    
            return str.toString();
        }
        return "";
    }   

    /**
     * True exactly when the UseDirectDelivery parameter is false.
     */
    public boolean isMultipleMailFarmEnabled()
    {
        return !(UseDirectDelivery.getInstance().getBoolean());
    }
    
    
    /**
     * Formats the threshold date, using the same "Message not scheduled" text when it is null.
     */
    private String getThresholdStringDate(Interaction inter)
    {
        String res = "Message not scheduled";

        Date date = inter.getThresholdDate();
        if(date != null){
            res = CRMUtils.getHtmlTimeDate(date);
        }
        
        return res;
    }	  
  
}
