/*
 * Holds the state that the campaign pages share between requests: the current campaign,
 * interaction, message, selected attachment and event, plus interaction lists, dates, periodicity
 * and text fields kept for later steps. Pages obtain it through getInstance and read or replace
 * these values through plain accessors; the attachment parameter pages, for example, take the
 * selected attachment and message from here. Beyond the defaults set in the constructor and null
 * handling for the text fields, the navigator adds no logic of its own.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.db.Periodicity;
import com.soltedex.connect.gui.lib.NewNavigator;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class CampNavigator extends NewNavigator
{

	/**
	 * Builds the campaign start page URL, appending the session key produced by
	 * NewNavigator.genKey.
	 */
	public static String getHomePage()
	{
		return "campaign.jsp?sessionKey=" + NewNavigator.genKey();
	}
	
	/**
	 * Asks NewNavigator for the navigator registered under this class's fully qualified name for
	 * the request and casts it back; the string must stay in step with the class name if the class
	 * is moved or renamed.
	 */
	public static CampNavigator getInstance( HttpServletRequest request ) 
	{
		return (CampNavigator)NewNavigator.getInstance("com.soltedex.connect.gui.camp.CampNavigator", request);
	}
	
	private Campaign				campaign;	
	
	private Interaction				interaction;
	/**
	 * Interaction lists kept apart per purpose (roll-out, scheduling, launch, notification,
	 * customers); each setter stores the reference it is given, with no copy or check.
	 */
	private InteractionList			interactionListSelectedForRollOut;
	private InteractionList			interactionListSelectedForSchedule;
	private InteractionList			interactionListSelectedForLaunch;
	private InteractionList			interactionListSelectedForNotification;
	private InteractionList			interactionListSelectedForCustomers;
	/**
	 * Text fields whose setters and getters normalise null to the empty string, so callers never
	 * see null for them.
	 */
	private String					emailAddresses;
	private String					notification;
	private boolean					ron_checked;
	private boolean					ne_checked;
	private EventParameterList		_mEventParamList;
	private Event					_mEvent;
	private String 					note;
	private Date					listExpirationDate;
	private Date					listEffectiveDate;
	private Date					listTEffectiveDate;
	private Periodicity				 listPeriodicity;
	/**
	 * Read by AttachmentAttrParamPage, which refuses to build when it is null, and by
	 * AttachmentParamOverviewPage for its parameter list.
	 */
	private MessageAttachment		selectedAttachment;
	/**
	 * Its read-only flag, together with isOverrideReadOnly, decides whether
	 * AttachmentParamOverviewPage is editable.
	 */
	private Message					message;
	
	public static final String DEFAULT_PAGE = "campaignList.jsp";
    
	/**
	 * Starts with nothing selected and with both check flags true, so a fresh navigator reports
	 * isRonChecked and isNeChecked as true.
	 */
	public CampNavigator ()
	{
		campaign = null;
		interaction = null;
		interactionListSelectedForRollOut = null;
		interactionListSelectedForSchedule = null;
		interactionListSelectedForLaunch = null;
		interactionListSelectedForNotification = null;
		interactionListSelectedForCustomers = null;
		emailAddresses = null;
		notification = null;
		ron_checked = true;
		ne_checked = true; 
		_mEventParamList = null;
		_mEvent = null;
		note = null;
		listExpirationDate = null;
		listEffectiveDate = null;
		listTEffectiveDate = null;
		listPeriodicity = null;
		selectedAttachment	= null;
		message = null;
		
	}
	
	public Campaign getCampaign() 
	{
		return campaign;
	}

	public void setCampaign(Campaign obj) 
	{
		this.campaign = obj;
	}
	
	
	public Interaction getInteraction() 
	{
		return interaction;
	}

	public void setInteraction(Interaction obj) 
	{
		this.interaction = obj;
	}
	
	public InteractionList getOrigionalRollOutList()
	{
		return interactionListSelectedForRollOut;
	}
	
	public void setOrigionalRollOutList( InteractionList list )
	{
		interactionListSelectedForRollOut = list;
	}

	public InteractionList getScheduledInteractionList()
	{
		return interactionListSelectedForSchedule;
	}
	
	public void setScheduledInteractionList( InteractionList list )
	{
		interactionListSelectedForSchedule = list;
	}
	
	public InteractionList getLaunchInteractionList()
	{
		return interactionListSelectedForLaunch;
	}
	
	public void setLaunchInteractionList( InteractionList list )
	{
		interactionListSelectedForLaunch = list;
	}

	public InteractionList getNotificationInteractionList()
	{
		return interactionListSelectedForNotification;
	}
	
	public void setNotificationInteractionList( InteractionList list )
	{
		interactionListSelectedForNotification = list;
	}
	
	public InteractionList getCustomersInteractionList()
	{
		return interactionListSelectedForCustomers;
	}
	
	public void setCustomersInteractionList( InteractionList list )
	{
		interactionListSelectedForCustomers = list;
	}
	
    public String getDefaultPage() 
	{
        return DEFAULT_PAGE;
    }
    
    // campaigns tab
    public int currentNav() 
	{
        return 2;
    }	
	
	/**
	 * A null argument is stored as the empty string, so getNote never returns null.
	 */
	public void setNote(String nn) 
	{
		if (nn != null)
			this.note = nn;
		else
			this.note="";
		
	}
	
	public String getNote() 
	{
		// Also replaces a null note with the empty string, covering the state before any setNote
		// call.
		if(this.note==null){this.note="";}
		return this.note;
	}
	
	/**
	 * Same null-to-empty rule as setNote; getEmailAddresses likewise repairs the null left by the
	 * constructor.
	 */
	public void setEmailAddresses(String nn) 
	{
		if (nn != null)
			this.emailAddresses = nn;
		else
			this.emailAddresses="";
		
	}
	
	public String getEmailAddresses() 
	{
		if(this.emailAddresses==null){this.emailAddresses="";}
		return this.emailAddresses;
	}
	
	/**
	 * Same null-to-empty rule as setNote and setEmailAddresses, with getNotification repairing a
	 * null on read.
	 */
	public void setNotification(String nn) 
	{
		if (nn != null)
			this.notification = nn;
		else
			this.notification="";
		
	}
	
	public String getNotification() 
	{
		if(this.notification==null){this.notification="";}
		return this.notification;
	}
	
	/**
	 * True from the constructor until setRonChecked changes it.
	 */
	public boolean isRonChecked()
	{
		return this.ron_checked;
	}
	
	public void setRonChecked(boolean isChecked)
	{
		this.ron_checked = isChecked;
	}
	
	public boolean isNeChecked()
	{
		return this.ne_checked;
	}
	
	
	public void setNeChecked(boolean isNeChecked)
	{
		this.ne_checked = isNeChecked;
	}
	
	public void setEventParamList( EventParameterList list )
	{
		_mEventParamList = list;
	}
	
	public EventParameterList getEventParamList()
	{
		return _mEventParamList;
	}
	
	public void setEvent( Event evt )
	{
		_mEvent = evt;
	}
	
	public Event getEvent()
	{
		return _mEvent;
	}
	
	/**
	 * The three list dates and the periodicity are stored as given and stay null until set.
	 */
	public Date getListExpirationDate()
	{
		return listExpirationDate;
	}
	
	public void setListExpirationDate(Date date)
	{
		listExpirationDate = date;
	}
	
	public Date getListEffectiveDate()
	{
		return listEffectiveDate;
	}
	
	public void setListEffectiveDate(Date date)
	{
		listEffectiveDate = date;
	}
	
	public Date getListTEffectiveDate()
	{
		return listTEffectiveDate;
	}
	
	public void setListTEffectiveDate(Date date)
	{
		listTEffectiveDate = date;
	}
	
	public Periodicity getListPeriodicity()
	{
		return listPeriodicity;
	}
	
	public void setListPeriodicity(Periodicity periodicity)
	{
		listPeriodicity = periodicity;
	}	
	
	public MessageAttachment getSelectedAttachment()
	{
		return selectedAttachment;
	}
	
	public void setSelectedAttachment( MessageAttachment attachment )
	{
		selectedAttachment = attachment;
	}
	
	public Message getMessage()
	{
		return message;
	}
	
	public void setMessage(Message msg)
	{
		message = msg;
	}
}
