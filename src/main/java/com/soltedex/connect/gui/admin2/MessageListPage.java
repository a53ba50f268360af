/*
 * Lists the interactions of the navigator's current campaign on a campaign summary page and passes
 * the messages the user checks on to the links list page. The constructor reads the campaign once
 * and registers it as list source, edited object and superclass campaign. processEvent keeps the
 * checked messages on the navigator, and getHtmlLinksList renders a roll-out select without its
 * disabled attribute.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.camp.CampaignDisplayFormats;
import com.soltedex.connect.gui.camp.CampaignSummaryPage;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class MessageListPage extends CampaignSummaryPage
{

    public MessageListPage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        adnav = nav;
        camp = adnav.getCampaign();
        displayFormats = new CampaignDisplayFormats(camp);
        list = camp.getInteractions();
        setList(list);

        setObject(camp);
        super.setCampaign(camp);
    }

    /**
     * Only a move to the links list is handled here; events for any other next page do nothing in
     * this method.
     */
    public void processEvent(UpdateAndGoEvent ev)
    {

        //go to link overview for the selected message.
        if ( ev.getNextPage().equals ( PageNames.J_ADMIN_LINKSLIST)) {
            /* Store the messages the user has checked as an InteractionList
            for the overview of their links */
            int[] indexes = getArrayIntParam( "index");
            // With no box checked, the event alerts the user and names this page as the previous
            // page.
            if ( indexes.length == 0) {
                ev.setPrevPage ( PageNames.J_ADMIN_MESSAGELIST);
                ev.alertAndStay( I18n.get("admin.messages.list.no.msg.selected", loc));
            }
            // Builds the selection from the checked indexes into the campaign's interaction list
            // and keeps it on the navigator.
            InteractionList _mList = new InteractionList( list, indexes);
            adnav.setMessageList ( _mList);
        }
    }

    /**
     * Removes only the first "disabled", together with the character before it, from the
     * lowercased HTML. For <select disabled name=x> the word starts at 8, so the text before index
     * 7 gives <select and index 16 onward gives " name=x>", joined as <select name=x>. The whole
     * returned string is lowercase, even when no disabled is found.
     */
    public String getHtmlLinksList(int index) throws BusinessObjectException
    {
        String link_list = super.getHtmlSelectForRollOut(index);
        //remove disabled....
        String lower_case = link_list.toLowerCase();
        int _nIndex = lower_case.indexOf("disabled");
        if (_nIndex != -1)
        {
            int add_disabled = _nIndex+8;
            if (lower_case.length() > add_disabled)
            {
                String _str1 = lower_case.substring(0, (_nIndex - 1));
                String _str2 = lower_case.substring(add_disabled, lower_case.length());
                String _retChecked = _str1 + _str2;
                return (_retChecked);
            }
            else if (lower_case.length() == _nIndex+8)
            {
                String _noDisable = lower_case.substring(0, (_nIndex - 1));
                return (_noDisable);
            }

        }
        return (lower_case);
    }

    Campaign camp = null;
    private CampaignDisplayFormats displayFormats = null;
    private AdminNavigator adnav = null;
    private InteractionList list = null;
}
