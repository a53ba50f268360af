/*
 * Page bean for staging an interaction's message to chosen groups. Submitted group indexes are
 * applied to a group list built for the interaction, and then a fixed chain of checks runs. The
 * checks require a conversation, a message with bodies and validated URLs, at least one group, an
 * event when the campaign is event based, a sender name unless the interaction is SMS only, and,
 * for XSL messages, some source of XML parameters. The UIEvent handler stages and reports the
 * result once every check passes, while the GoNoUpdateEvent handler runs the same checks with
 * alertAndStay and never stages.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionGroup;
import com.soltedex.connect.common.bl.conversation.InteractionGroupList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * Page bean for staging an interaction to the selected groups.
 */



public class MessageStagePage
	extends NewJspPage
{
	/**
	 * These field initializers run after the superclass constructor has returned, so they look
	 * texts up with whatever this.loc that constructor left.
	 */
	public final String               STAGE                 = I18n.get("message.stage.label.stage", this.loc);
	public final String               STAGE_FAIL            = I18n.get("message.stage.error.stageFail", this.loc);
	private final String               NO_GROUP_SELECTED     = I18n.get("message.stage.error.noGroupSelected", this.loc);
	public final String               NO_STAGE              = I18n.get("message.stage.error.noStage", this.loc);
	private final String               NO_EVENT_ALERT        = I18n.get("message.stage.error.noEventAlert",this.loc);
	private final String               NO_SENDER_ALERT       = I18n.get("message.stage.error.noSenderAlert",this.loc);
	private final String               INVALID_CONTENT       = I18n.get("message.stage.error.invalidContent",this.loc);
	private final String               XSL_NO_XML            = I18n.get("message.stage.error.xslNoXml", this.loc);
    private final String               NO_CONVERSATION       = I18n.get("message.stage.error.noConversation", this.loc);
	
    public static final String GROUP_INDEX = "group_index";

	private Interaction               _mInteraction         = null;
	private InteractionGroupList      _mGroupList           = null;
	private Campaign                 _mCampaign             = null;

	/**
	 * Constructor
	 */



	public MessageStagePage( CampNavigator nav, HttpServletRequest r)
	{
		super(nav, r);
		_mInteraction			= nav.getInteraction();
		

		if(_mInteraction != null)
		{
			// _mGroupList stays null when the navigator has no interaction.
			_mGroupList = new InteractionGroupList(_mInteraction);
		} 
		
		_mCampaign = nav.getCampaign();

	}

	/**
	 *
	 * Get all the group list
	 */

	public InteractionGroupList getGroupList()
	{
		return _mGroupList;

	}

	/**
	 * Updates the page and selected groups.
	 */

	protected void setValues()
	{
		// Both event handlers call this first, so the submitted selection is applied before any
		// check can return early.
		int group_ids[] = getArrayIntParam(GROUP_INDEX);

		_mGroupList.select(group_ids);

		_mGroupList.update();
	}

	/**
	 * Whether the campaign's event has parameters that must be supplied
	 */

	public boolean isParamRequired()
	{
		// Returns true only when the campaign is event based and its event exists with a non-null
		// parameter list of at least one element.
		if(!_mCampaign.isEventBased())
			return false;
		if(_mCampaign.getEvent() == null)
			return false;
		if(_mCampaign.getEvent().getParameters()==null)
			return false;
		if(_mCampaign.getEvent().getParameters().size()<1)
			return false;

		return true;
	}
	
    /**
     * Display the Staged Groups in a human readable way
     * 
     */
    private static String getStagedGroupList(Interaction inter)
    {
        
        InteractionGroupList group_list = new InteractionGroupList(inter);
        String name_list = "";

        // The loop starts at index 1, so the element at position 0 is never listed. Selected names
        // are joined with commas and no spaces, giving for example "A,B", or "" when none is
        // selected.
        for (int i = 1; i < group_list.size(); i++)
        {
            InteractionGroup group = (InteractionGroup)group_list.elementAt(i);
            if (group.isSelected())
            {
                if (name_list.length() == 0)
                {
                    name_list += (group.getName());
                }
                else
                {
                    name_list += ("," + group.getName());
                }
            }
        }

        return name_list;
    }

	/**
	 * Stage the interaction
	 */

	public void processEvent(UIEvent ev)
	{
	    setValues();

        if (_mCampaign.getConversation() == null)
        {
            
            ev.alert(NO_CONVERSATION);
            return;
        }
            
            
		Message msg = _mInteraction.getMessage();

		// Staging needs a message with at least one body and the interaction's URLs validated.
		if (msg == null || msg.getBodies().size() == 0 || !_mInteraction.isUrlsValidated())
		{
			ev.alert(INVALID_CONTENT);
			return;
		}

		// Get selected groups
		int[] selectgroups = this.getArrayIntParam(MessageStagePage.GROUP_INDEX);

		_mGroupList.select(selectgroups);

		if (selectgroups.length == 0)
		{
			ev.alert(NO_GROUP_SELECTED);
			return;
		}


		// If the campaign is event based, then there must be an event on which to base the stage time.
		if (_mCampaign.isEventBased() && _mCampaign.getEvent() == null)
		{
			ev.alert(NO_EVENT_ALERT);
			return;
		}

		// If they don't have any valid senders name, then don't allow them to continue
        String sendName = msg.getSelectedSenderName();
        // SMS-only interactions skip the sender check; for all others, the localized not-set text
        // or an empty name blocks staging.
        if(!_mInteraction.isSMSOnly())
        {
            if (sendName.equals(I18n.get("not.set", this.loc)) || sendName.equals(""))
            {
                ev.alert(NO_SENDER_ALERT);
                return;
            }
        }


		// If the message is XSL then it needs xml parameters....
		if (msg.isXSL())
		{
			if (msg.getParameters().size() == 0)
			{
				// An XSL message with no parameters of its own passes only on an event-based
				// campaign whose event has external XML or parameters. The event is non-null here,
				// because the earlier event check has already returned otherwise.
				if (!_mCampaign.isEventBased())
				{
					ev.alert(XSL_NO_XML);
					return;
				}
				else
				{
					Event evt = _mCampaign.getEvent();
					if (!evt.hasExternalXml() && evt.getParameters().size() == 0)
					{
						ev.alert(XSL_NO_XML);
						return;
					}
				}
			}
		}



		// The campaign's event, or null if it has none, is passed to stage, and the boolean result
		// picks the success or failure alert.
		Event evt = _mCampaign.getEvent();

		if (_mInteraction.stage(evt))
		{
			ev.alert(STAGE);
		}
		else
		{
			ev.alert(STAGE_FAIL);
		}
	}

	public void processEvent(GoNoUpdateEvent ev)
	{

	    setValues();

	    if (_mCampaign.getConversation() == null)
        {

            ev.alertAndStay(NO_CONVERSATION);
            return;
        }

		Message msg = _mInteraction.getMessage();

		// These are the same checks, in the same order, as in the UIEvent handler, but each
		// failure uses alertAndStay, and passing them all stages nothing.
		if (msg == null || msg.getBodies().size() == 0 || !_mInteraction.isUrlsValidated())
		{
			ev.alertAndStay(INVALID_CONTENT);
			return;
		}

		// Get selected groups
		int[] selectgroups = this.getArrayIntParam(MessageStagePage.GROUP_INDEX);

		_mGroupList.select(selectgroups);

		if (selectgroups.length == 0)
		{
			ev.alertAndStay(NO_GROUP_SELECTED);
			return;
		}


		// If the campaign is event based, then there must be an event on which to base the stage time.
		if (_mCampaign.isEventBased() && _mCampaign.getEvent() == null)
		{
			ev.alertAndStay(NO_EVENT_ALERT);
			return;
		}

		// If they don't have any valid senders name, then don't allow them to continue
		String sendName = msg.getSelectedSenderName();
		if(!_mInteraction.isSMSOnly() && (sendName.equals(I18n.get("not.set", this.loc)) || sendName.equals("")))
		 {
        	 ev.alertAndStay(NO_SENDER_ALERT);
        	 return;
		 }


		// If the message is XSL then it needs xml parameters....
		if (msg.isXSL())
		{
			if (msg.getParameters().size() == 0)
			{
				if (!_mCampaign.isEventBased())
				{
					ev.alertAndStay(XSL_NO_XML);
					return;
				}
				else
				{
					Event evt = _mCampaign.getEvent();
					if (!evt.hasExternalXml() && evt.getParameters().size() == 0)
					{
						ev.alertAndStay(XSL_NO_XML);
						return;
					}
				}
			}
		}

		return;
	}

	public boolean getXMLYes()
	{
		// Returns true only for an existing event with external XML on an interaction that is not
		// a follow-up.
		if (_mCampaign.getEvent() != null)
		{
			if (!_mInteraction.isFollowUp())
			{
				return _mCampaign.getEvent().hasExternalXml();
			}
		}

		return false;
	}
		

	public String getPrevPageName()
	{
		Message msg = _mInteraction.getMessage();

		// A dynamic message goes back to the manual links page; any other message, or no message,
		// goes to messageLinks.jsp.
		if (msg != null && msg.isDynamic())
		{
			return "messageManualLinks.jsp";
		}
		else
		{
			return "messageLinks.jsp";
		}
	}

}
