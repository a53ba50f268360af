/*
 * Session-scoped Seam bean that holds the state of a rollout approval screen: the chosen
 * interactions, approver and password, schedule choice, note, target groups, and the interaction
 * lists to lock, launch or schedule. Approver drop-downs and the group list are loaded lazily on
 * first read and then cached for the session. The bean also renders a list of interactions as a
 * plain-text notification: buildMessage numbers each interaction and joins its header, content
 * links, attachment lines and mail farm summary, buildNotification adds a note, and sendEmail
 * delivers the text with retries. The constructor sets nothing, so reset supplies the working
 * defaults.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.bl.admin.MailFarm;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.bl.conversation.MessageAttachmentList;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.bl.tq.InteractionAudienceCount;
import com.soltedex.connect.common.db.FunctionRow;
import com.soltedex.connect.common.db.FunctionTable;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.jsf.util.KCUtils;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.faces.model.SelectItem;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("RolloutMessageData")
@Scope(ScopeType.SESSION)
public class RolloutMessageData
{    
    /**
     * CRLF is the line separator for every piece of notification text built here.
     */
    private static final String NEWLINE = "\r\n";
    /**
     * Holds a tab character, which pads the content-link and attachment lines into columns.
     */
    private static final String SPACE = "\t";

    /**
     * Read once when the bean is created and reused for localized approver names, so a later
     * change of browser locale in the same session is not picked up.
     */
    private Locale locale = Localizer.getBrowserLocale();    
    
    private List<Interaction> selectedInteractions;    
    private List<SelectItem> contentAprovees;
    private List<SelectItem> launchAprovees;
    /**
     * Set to 1 by reset; other values come from the page through the setter.
     */
    private long approverType;
    private String password;
    /**
     * reset defaults this to the ID of the current session user.
     */
    private long approverID;
    /**
     * reset sets this to 0; other values are set by callers through setState.
     */
    private int state;
    private BusinessObjectList lockList;
    private InteractionList launchList;
    private InteractionList scheduleList;
    private Date rollouteDate;
    private boolean rolloutNow;
    private String note;
    private List<GroupRow> groupList;
    private List<GroupRow> selectedGroups;    
    
    public RolloutMessageData()
    {       
    }
    
    /**
     * Restores the defaults for a new approval pass and needs a logged-in session user, because
     * the user row is dereferenced at once. The cached group list and both approver lists are left
     * as they are, so they stay loaded across resets.
     */
    public void reset()
    {
        approverType = 1;
        password = "";
        UserRow currentUser = KCFacesUtils.getSessionUserRow();
        approverID = currentUser.getID();
        selectedInteractions = null;
        state = 0;
        lockList = null;
        launchList = null;
        scheduleList = null;
        rolloutNow = true;
        rollouteDate = null;        
        selectedGroups = null;  
        note = "";
    }
    
    /**
     * Loaded at most once per bean; later calls return the same list even if groups change during
     * the session.
     */
    public List<GroupRow> getGroupList()
    {
        if (groupList == null)
        {
            groupList = KCUtils.getGroupList();
        }
        return groupList;
    }
    
    public List<GroupRow> getSelectedGroups()
    {
        return selectedGroups;
    }

    public void setSelectedGroups(List<GroupRow> selectedGroups)
    {
        this.selectedGroups = selectedGroups;
    }
    
    public List<Interaction> getSelectedInteractions()
    {
        return selectedInteractions;
    }

    public void setSelectedInteractions(List<Interaction> selectedInteractions)
    {
        this.selectedInteractions = selectedInteractions;
    }
    
    /**
     * True only when the selection is non-null and holds at least one interaction; null and empty
     * both give false.
     */
    public boolean isHasInteractionsSelected()
    {
        return (null != selectedInteractions && !selectedInteractions.isEmpty());
    }
    
    public BusinessObjectList getLockList()
    {
        return lockList;
    }

    public void setLockList(BusinessObjectList lockList)
    {
        this.lockList = lockList;
    }

    public InteractionList getLaunchList()
    {
        return launchList;
    }

    public void setLaunchList(InteractionList launchList)
    {
        this.launchList = launchList;
    }

    public InteractionList getScheduleList()
    {
        return scheduleList;
    }

    public void setScheduleList(InteractionList scheduleList)
    {
        this.scheduleList = scheduleList;
    }

    public long getApproverType()
    {
        return approverType;
    }

    public void setApproverType(long approverType)
    {
        this.approverType = approverType;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }   
    
    /**
     * Builds the content-approval drop-down once and caches it. Each item's value is the user ID
     * as a Long and its label is the name localized with the bean's locale. reset does not clear
     * it.
     */
    public Collection<SelectItem> getContentAprovees() 
    {        
        if (contentAprovees == null) 
        {
            contentAprovees = new LinkedList<SelectItem>();
            UserRow currentUser = KCFacesUtils.getSessionUserRow();              

            // The row fetched for the content-approval function is cast to FunctionRow, and its
            // users are looked up relative to the current session user.
            VArray xapprovees = ((FunctionRow)FunctionTable.getInstance().getRow(FunctionRow.CONTENT_APPROVAL)).getUsers(currentUser);
            UserRow xapprover = null;
            String xapproverName = "";
            for (int t=0; t < xapprovees.size(); t++) 
            {
                xapprover = (UserRow)xapprovees.elementAt(t);
                User userxApprover = new User(xapprover);
                xapproverName = Localizer.getLocalizedUserName(userxApprover, locale);
                contentAprovees.add(new SelectItem(Long.valueOf(xapprover.getID()), xapproverName));               
            }
        }
        return contentAprovees;
    }
    
    /**
     * Builds the launch-approval drop-down once, in the same way as getContentAprovees but from
     * the launch-approval function row; reset does not clear it either.
     */
    public Collection<SelectItem> getLaunchAprovees() 
    {        
        if (launchAprovees == null) 
        {
            launchAprovees = new LinkedList<SelectItem>();
            UserRow currentUser = KCFacesUtils.getSessionUserRow();              

            VArray xapprovees = ((FunctionRow)FunctionTable.getInstance().getRow(FunctionRow.LAUNCH_APPROVAL)).getUsers(currentUser);
            UserRow xapprover = null;
            String xapproverName = "";
            for (int t=0; t < xapprovees.size(); t++) 
            {
                xapprover = (UserRow)xapprovees.elementAt(t);
                User userxApprover = new User(xapprover);
                xapproverName = Localizer.getLocalizedUserName(userxApprover, locale);
                launchAprovees.add(new SelectItem(Long.valueOf(xapprover.getID()), xapproverName));               
            }
        }
        return launchAprovees;
    }

    public long getApproverID()
    {
        return approverID;
    }

    public void setApproverID(long approverID)
    {
        this.approverID = approverID;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public Date getRollouteDate()
    {
        return rollouteDate;
    }

    public void setRollouteDate(Date rollouteDate)
    {
        this.rollouteDate = rollouteDate;
    }

    public boolean isRolloutNow()
    {
        return rolloutNow;
    }

    public void setRolloutNow(boolean rolloutNow)
    {
        this.rolloutNow = rolloutNow;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }
        
    /**
     * Numbers the interactions from 1 in list order, so two interactions give blocks headed
     * MESSAGE1 and MESSAGE2, each on its own line. Every block is header, then content URLs, then
     * attachments, then mail farm. An empty list gives an empty string.
     */
    public String buildMessage(List<Interaction> list)
    {
        StringBuffer message = new StringBuffer();
        Interaction interaction;
        
        int index = 1;
        for(Iterator iListFinal = list.iterator(); iListFinal.hasNext();)
        {   
            interaction = (Interaction)iListFinal.next();
            message.append(NEWLINE).append("MESSAGE").append(index++).append(NEWLINE);
            message.append(buildHeader(interaction));
            message.append(buildMsgLinks(interaction));
            message.append(buildAttachmentLink(interaction));
            message.append(buildMailFarmSummary(interaction));
        }
        return message.toString();
    }

    /**
     * Writes labelled lines padded with tabs. Automated main messages and direct-mail-only
     * interactions have no single message, so they show one content line instead of name, subject
     * and language. If an interaction is both, the direct-mail case wins and prints Not defined.
     */
    private String buildHeader(Interaction inter)
    {
        String tagsUpDown1 = "\t";
        String tagEmail = "Message Content Name: \t";        

        StringBuffer header = new StringBuffer();                  
        header.append(NEWLINE);
        header.append("Conversation Name: ").append(tagsUpDown1);
        header.append(inter.getCampaign().getConversation().getName());
        header.append(NEWLINE);
        header.append("Campaign Name: ").append(tagsUpDown1).append(tagsUpDown1);
        header.append(inter.getCampaign().getName());
        header.append(NEWLINE);
        if (inter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE || inter.isDirectMailOnly())
        {
            header.append("Message Content: ").append(tagsUpDown1).append(tagsUpDown1);
            if (inter.isDirectMailOnly()) 
            {
                 header.append("Not defined");
            }
            else
            {
                header.append("Varies");
            } 
            header.append(NEWLINE);
        }
        else
        {
            header.append(tagEmail);
            header.append(inter.getMessage().getName());
            header.append(NEWLINE);
            header.append("Message Subject: ").append(tagsUpDown1).append(tagsUpDown1);
            header.append(inter.getMessage().getSubject());
            header.append(NEWLINE);        
            // A missing language and a language with a null name both print as Default.
            Language language = inter.getMessage().getLanguage();
            String languageName = null;
            if (language != null)
            {
                languageName = language.getName();
            }
            if (languageName == null)
            {
                languageName = "Default";
            }
            header.append("Language: ").append(tagsUpDown1).append(tagsUpDown1).append(tagsUpDown1);
            header.append(languageName);
            header.append(NEWLINE);
        }
        
        header.append("Customers Targeted: ").append(tagsUpDown1);
        // A count of 0 is read as never calculated. Otherwise the printed figure is
        // getCalculatedCount, not getCount, so the audience count must be an
        // InteractionAudienceCount for the cast to succeed.
        long audienceCount = inter.getAudienceCount().getCount();
        if (audienceCount == 0)
        {
            header.append("Not Calculated").append(NEWLINE);
        }
        else 
        {
             String countDate = CRMUtils.getHtmlTimeDate(inter.getAudienceCount().getCountDate());
             long count = ((InteractionAudienceCount) inter.getAudienceCount()).getCalculatedCount();
             // Gives text such as 120(Last Calculated: <date> ), with no space before the
             // parenthesis.
             header.append(count).append("(Last Calculated: ").append(countDate).append(" )");
             header.append(NEWLINE);
        }
        // The extra leading CRLF leaves a blank line between the audience line and the launch
        // date.
        header.append(NEWLINE).append("Launch Date: ").append(tagsUpDown1).append(tagsUpDown1);
        String dueDate = getStringDate(inter);
        header.append(dueDate);
        header.append(NEWLINE);
        
        // Threshold date and both threshold values are listed only for automated main messages.
        if(inter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE)
        {
            header.append("Threshold Date: ").append(tagsUpDown1).append(tagsUpDown1);
            String thresholdDate = getThresholdStringDate(inter);
            header.append(thresholdDate);
            header.append(NEWLINE);
            header.append("Subject Threshold: ").append(tagsUpDown1);
            header.append(inter.getSubjectThreshold());  
            header.append(NEWLINE);
            
            header.append("Content Threshold: ").append(tagsUpDown1);
            header.append(inter.getContentThreshold());  
            header.append(NEWLINE);
        }
        return header.toString();
    }
    
    /**
     * Formats the effective date, or returns the placeholder Message not scheduled when it is
     * null.
     */
    private String getStringDate(Interaction inter)
    {
        String res = "Message not scheduled";
        Date date = inter.getEffectiveDate();
        if(date != null)
        {
            res = CRMUtils.getHtmlTimeDate(date);
        }            
        return res;
    }
    
    /**
     * Returns an empty string for the same automated or direct-mail cases as buildHeader.
     * Otherwise it writes one line per message body: tab, dash, the email client name (empty if
     * null), a colon, a tab and the body's content URL.
     */
    private String buildMsgLinks(Interaction inter)
    {
        if (inter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE || inter.isDirectMailOnly()) 
        {
            return "";
        }
        
        VArray bodies = inter.getMessage().getBodies();
        StringBuffer str = new StringBuffer();
        str.append(NEWLINE).append("Content URL's: ").append(NEWLINE);
        MessageBody body;
        String url = null;
        for (int k=0; k < bodies.size(); k++)
        {
            body = (MessageBody)bodies.elementAt(k);
            url = body.getEmailClientName();
            if(url == null)
                url = "";
            
            str.append(SPACE).append("- ").append(url).append(":")
                    .append(SPACE);
            url = body.getContentURL();
            str.append(url).append(NEWLINE);
        }
        return str.toString();
    }
    
    /**
     * Uses the note passed in, not the note field. A null or empty note prints as No Note
     * Attached.
     */
    public String buildNotification(List<Interaction> list, String note)
   {
       StringBuffer notification = new StringBuffer();
       notification.append(buildMessage(list));
       notification.append(NEWLINE).append("Note: ").append(NEWLINE);
       if (note == null || note.length() == 0)
       {
          notification.append(" No Note Attached. ");
       }
       else 
       {
          notification.append(note);
       }
       return  notification.toString();
   }
    
    // Send the email message
    protected void sendEmail(String body, String subject, String emailAddresses) 
    {
        // The whole body is written to the log before any send is attempted.
        Log.println(body);
        SimpleEmailMessage msg = new SimpleEmailMessage();
        msg.setHeaderCharset("UTF-8");
        msg.setBodyCharset("UTF-8");
        // Recipient addresses are split on semicolons.
        VArray recipients = Parser.getTokenList(emailAddresses, ';');
        String tmp1 = (String)recipients.elementAt(0);
        msg.setRecipients(recipients);
        msg.setSubject(subject);
        msg.setBody(body);
        // The check cAttempts++ <= 5 post-increments, so the loop runs at most six times:
        // cAttempts is 1 to 6 inside the body. Attempts 1 to 5 that throw sleep 500 ms and retry;
        // a sixth failure is logged, and the next check (7 <= 5) ends the loop.
        int cAttempts = 0;
        while (cAttempts++ <= 5) 
        {
            try 
            {
                // When the recipients are not valid, nothing is sent and the loop stops without
                // logging anything.
                if (msg.areRecipientsValid()) 
                {
                    msg.send();
                }
                break;
            } 
            catch (IOException ex) 
            {
              if (cAttempts <= 5) 
              {
                    Util.sleepMs(500L);
                    continue;
              } 
              else 
              {
                   // Failures are only logged together with the body; no exception reaches the
                   // caller.
                   Errors.println(ex, "Unable to send notification via email.\n\n "+body);
              }
            }
        }
    }
    
    /**
     * Returns an empty string for automated or direct-mail interactions. Each attachment gets its
     * own block, opened and closed by CRLF. A null list entry or a null or empty URL prints Not
     * Specified; otherwise it prints the URL followed by [Name: name ].
     */
    public String buildAttachmentLink(Interaction inter)
    {
        if (inter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE || inter.isDirectMailOnly()) 
        {
            return "";
        }
        
        StringBuffer str = new StringBuffer();
        MessageAttachmentList attachments = inter.getMessage().getMessageAttachments();
        MessageAttachment attachment;
        for (int i=0; i < attachments.size(); i++) 
        {
            String url = null;
            String name = null;
            attachment = (MessageAttachment)attachments.elementAt(i);
            if(attachment != null)
            {
                url = attachment.getContentURL();
                name = attachment.getAttachmentName();
            }
            str.append(NEWLINE).append("Attachment: ");
            str.append(SPACE).append(SPACE);
            if (url != null && !url.equals(""))
            {
                str.append(url).append(" [Name: ").append(name).append(" ]");
            }
            else
            {
                str.append("Not Specified");
            }            
            str.append(NEWLINE);
        }
        return str.toString();
    }
    
    /**
     * Resolves the mail farm through a chain of fallbacks. With multiple mail farms disabled it
     * prints Not Applicable. At each level a null farm or ID 0 means the standard SMTP farm, and
     * the DEFAULT ID means inherit from the next level: interaction, then campaign, then
     * conversation. For example, an interaction set to DEFAULT whose campaign has a farm named X
     * prints X (Inherited from "Campaign").
     */
    public String buildMailFarmSummary(Interaction inter)
    {
        if (inter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE || inter.isDirectMailOnly()) 
        {
            return "";
        }
        String defString = NEWLINE+"Mail Farm: \t\t\t";
        if (!isMultipleMailFarmEnabled()) 
        {
            return defString + "Not Applicable" + NEWLINE;
        }
        
        MailFarm mailfarm = inter.getMailFarm();
        String inheritedFrom = null;
        String mailfarmName = null;
        if (mailfarm == null || mailfarm.getID() == 0) 
        {
            return defString + "Standard SMTP Mailfarm" + NEWLINE;
        }
        
        // A farm set directly on the interaction is still labelled as inherited from Interaction.
        if (mailfarm.getID() != MailFarmRow.DEFAULT) 
        {
            mailfarmName = mailfarm.getName();
            inheritedFrom = "Interaction";
        }
        else 
        {
            mailfarm = inter.getCampaign().getMailFarm();
            if(mailfarm == null || mailfarm.getID() == 0) 
            {
                return defString + "Standard SMTP Mailfarm" + NEWLINE;
            }
            if (mailfarm.getID() != MailFarmRow.DEFAULT) 
            {
                mailfarmName = mailfarm.getName();
                inheritedFrom = "Campaign";
            }
            else
            {
                mailfarm = inter.getCampaign().getConversation().getMailFarm();
                // At the conversation level nothing is left to inherit from, so DEFAULT also falls
                // back to the standard SMTP farm.
                if (mailfarm == null || mailfarm.getID() == 0 || mailfarm.getID() == MailFarmRow.DEFAULT) 
                {
                    return defString + "Standard SMTP Mailfarm"+NEWLINE;
                }
                mailfarmName = mailfarm.getName();
                inheritedFrom = "Conversation";
            }
        }
        
        StringBuffer str = new StringBuffer();
        str.append(defString);
        str.append(mailfarmName).append(" (Inherited from \"");
        str.append(inheritedFrom).append("\")");
        str.append(NEWLINE);
        return str.toString();          
    }
    
    /**
     * Multiple mail farms count as enabled exactly when the UseDirectDelivery parameter is false.
     */
    public boolean isMultipleMailFarmEnabled() 
    {        
        return !UseDirectDelivery.getInstance().getBoolean();
    }
    
    /**
     * Works like getStringDate but on the threshold date, with the same placeholder when the date
     * is null.
     */
    private String getThresholdStringDate(Interaction inter)
        {
            String res = "Message not scheduled";
            Date date = inter.getThresholdDate();
            if(date != null)
            {
                res = CRMUtils.getHtmlTimeDate(date);
            }            
            return res;
        }
}
