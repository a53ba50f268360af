package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/**
* clicking the schedule button in the rollout page brings up this page
* This page lets the user schedule an interaction based on certain criteria like
* event based schedule
*
*/
public class RolloutSchedulePage extends RollOutList {

    private Campaign campaign = null;
    private CampNavigator nav = null;
    private InteractionList list = null;

    // alert message strings
    String unlock_msg = I18n.get("message.rollout.label.unlock.message", loc);
    String no_msgs = I18n.get("campaign.label.noSelectedMessage", loc);
    String same_time_msg = I18n.get("message.rollout.label.sametime.message",loc);
    String same_time_trial = I18n.get("message.rollout.label.sametime.trial", loc);
    String same_time_trial_followup = I18n.get("message.rollout.label.sametime.trial.followup",loc);
    String override_msg = I18n.get("message.rollout.label.override.message", loc);


    /**
    * Constructor initialises itself from the navigator
    * @param nav the navigator
    * @param request the HTTP request
    */
    public RolloutSchedulePage(CampNavigator nav, HttpServletRequest request) {
        super(nav, request);

        this.nav = nav;
        this.campaign = nav.getCampaign();
    }

    /**
    * Renders the checkbox to select the messages
    * @param count: the index of the current message in the interaction list
    * @return the HTML code for the checkbox element
    */
    public String getHtmlSelect(int count) {
      boolean disable = false;
      boolean checked = false;
        
      // A single-message list is checked in advance; launched or rolled-out messages, and the main
      // message once any of the campaign's messages is launched, are shown disabled.
      if (getOrigionalRollOutList().size()==1)checked=true;
        
        if (  ((Interaction) getOrigionalRollOutList().elementAt(count)).isLaunched())   {
            disable = true;
        }
        if (  ((Interaction) getOrigionalRollOutList().elementAt(count)).isRolledOut())  {
            disable = true;
        }

        // disable the main message if one of the messages of the campaign is launched.
        if (getOrigionalRollOutList().isMainLaunched((Interaction) getOrigionalRollOutList().elementAt(count)) && (((Interaction) getOrigionalRollOutList().elementAt(count)).getType() == 1))    {
            disable = true;
        }

        return getHtmlNameValue("index", count, checked, disable);
    }


    /**
     * Triggers actions on list according to some POST or URL GET event.
     * The event is parametrized with the index of the interaction in the list.
     * @param ev contains information that causes the event.
     */
    public void processEvent(UIEvent ev) {
        // Param1 is the row index in the original rollout list; the interaction at that row is
        // unlaunched and the list is saved before the alert.
        int count = ev.getParam1AsInt(); // get the index of the interaction in the list.
        ev.getParam2();
        this.list = getOrigionalRollOutList();

        Interaction inter = (Interaction) list.elementAt(count);

        // unlock the interaction and update the object.
        inter.unLaunch();

        setObject(list);
        updateObject(ev);
        ev.alertAndStay(unlock_msg); // print the alert msg out.
    }

    /**
     * Callback for Select and Go events.
     * @param event Object containing the name of next page.
     * Get interactions list and store it in nav.
     * Then sets nextPage on the event.
     */
    public void processEvent(ListSelectAndGoEvent event) {
        // Going to the message summary skips all the selection checks.
        int[] indexes = getArrayIntParam("index");
        Debug.CE.println("....."+event.getParam2());
        if (event.getParam2().compareTo("messageSummary.jsp")!=0) {
            // Each rejection keeps the user on rolloutSchedule.jsp with its own alert. The
            // combinations refused are an empty selection, follow-up together with main, trial
            // together with main, and trial together with follow-up.
            if (indexes.length == 0) {
                event.setParam2("rolloutSchedule.jsp");
                event.alertAndStay(no_msgs);
            return;
            }

                // to generate a schedule list of the selected interactions in the rollout main list and set in nav.
                InteractionList OrigionalRollOutList = nav.getOrigionalRollOutList();
                InteractionList scheduledList = new InteractionList(OrigionalRollOutList, indexes);

                // check for follow up messages and the main message both selected
                // at the same time - it is not allowed.
                if (scheduledList.hasFollowUpAndMain()) {
                    event.setParam2("rolloutSchedule.jsp");
                    event.alertAndStay(same_time_msg);
                    return;
                }

                // check for separate trials schedules - not allowed simultaneously
                if (scheduledList.hasTrialAndMain()) {
                    event.setParam2("rolloutSchedule.jsp");
                    event.alertAndStay(same_time_trial);
                    return;
                }

                // check for trial and follow
                if (scheduledList.hasTrialAndFollowup()) {
                    event.setParam2("rolloutSchedule.jsp");
                    event.alertAndStay(same_time_trial_followup);
                    return;
                }


                // Selecting an interaction that already has a schedule only warns; the selection
                // still goes ahead.
                if (scheduledList.hasScheduledInteraction()) {
                    event.alertAndStay(override_msg);
                }

            if (event.getNextPage().equals("rolloutSchedule_main.jsp") ||
                    event.getNextPage().equals("rolloutSchedule_automain.jsp")) {
                // Only the two schedule pages take the new list; the main page reads it back from
                // the navigator in its constructor.
                nav.setScheduledInteractionList(scheduledList);
            }

            if (event.getNextPage().equals("messageSummary.jsp")) {
                    nav.setInteraction((Interaction)nav.getSelectedObject());
            }
        }
        super.processEvent(event);

        // Runs after the parent handler, whatever page was requested.
        nav.setInteraction((Interaction)nav.getSelectedObject());
    }

}
