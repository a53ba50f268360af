/*
 * Lets the user choose the campaign's conversation from a radio list of the campaign department's
 * conversations, which can be filtered by name. setValues stores the posted choice on the campaign
 * when the campaign allows the change, and updateObject may first make the chosen conversation the
 * page object. getHtmlRadio checks the current choice and disables every radio when the change is
 * not allowed. Any UIEvent stores the trimmed search text, which each getList call applies. A
 * conversation created through the go-and-return event is remembered, so once saved it shows as
 * selected.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.ConversationList;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.gui.lib.GoAndReturnToCampaignNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class CampaignTargetConversationPage extends ListPage implements OKCancelPage
{
    /**
     * Request parameter that carries the chosen radio's list index, shared by the radios,
     * updateObject and setValues.
     */
    private static final String P_CONV_INDEX = "convIndex";
    public static final String P_SEARCH_VALUE="campconversationsearchvalue";
    private Campaign camp = null;
    private Conversation newConversation = null;
    private String filterOnName = "";

    public CampaignTargetConversationPage(NewNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        camp = ((CampNavigator) nav).getCampaign();
        setObject(camp);

        // The list holds only conversations of the campaign's department, looked up by department
        // ID.
        ConversationList list = new ConversationList((DepartmentRow) DepartmentTable.getInstance().getRow(camp.getDepartmentID()));
        setList(list);
    }

    protected Compare getCompareObject(int column)
    {
        switch (column)
        {
            case 0:
                return new CompareByName();

            default:
                return null;
        }
    }

    protected boolean updateObject(UIEvent ev)
    {
        // When the chosen conversation's double-permission setting differs from the campaign's,
        // the conversation becomes the page object before the base update runs.
        if (camp.canChangeConversation())
        {
            int index = getIntParam(P_CONV_INDEX);
            Conversation conv = (Conversation) getList().elementAt(index);

            if (conv != null && camp.isDblPermissons() != conv.isDblPermissions())
            {
                setObject(conv);
            }
        }

        return super.updateObject(ev);
    }

    protected void setValues() throws BusinessObjectException
    {
        if (camp.canChangeConversation())
        {
            // A posted index with no conversation leaves the campaign's current conversation
            // unchanged.
            int index = getIntParam(P_CONV_INDEX);
            Conversation conv = (Conversation) getList().elementAt(index);

            if (conv != null)
            {
                camp.setConversation(conv);
            }
        }
    }

    /**
     * Get the html for radio button
     *
     * @param index an int
     * @return a <code>String</code>
     */

    public String getHtmlRadio(int index)
    {
        Conversation selectedConv = null;
        boolean checked = false;

        // A newly created conversation counts as selected only after it has been saved; until then
        // the campaign's own conversation decides.
        if (newConversation != null && !newConversation.isNewObject())
        {
            selectedConv = newConversation;
        }
        else
        {
            selectedConv = camp.getConversation();
        }

        
        // Unlike the audience page, there is no "none" radio, so every index passed in must be a
        // list row.
        Conversation conv = (Conversation) getList().elementAt(index);

        if (selectedConv != null && conv.getID() == selectedConv.getID())
        {
            checked = true;
        }

        return getHtmlNameValue(P_CONV_INDEX, index, checked, !camp.canChangeConversation());
    }

    public void processEvent(GoAndReturnToCampaignNoUpdateEvent ev)
    {
        // The new conversation becomes the next page's target and is remembered so getHtmlRadio
        // can select it.
        Conversation conv = new Conversation();
        ev.setTargetNavigator(conv, camp);
        conv.setListToAddAfterFirstSaveToDB(getList());
        newConversation = conv;
        super.processEvent(ev);
    }

 	public BusinessObjectList getList() {
		// Filtering is reapplied on each call: the no-argument filter first, then the name filter
		// when search text is set.
		BusinessObjectList bList = super.getList();
		bList.filter();	
		
		if (!filterOnName.equals("")) {
			bList.filter(new ConversationNameFilter());
		}

	return super.getList();
	
	}
	
	public void processEvent(UIEvent ev) {	
		// Every UIEvent only updates the search text; trimming means a blank search shows the
		// unfiltered list.
		filterOnName = getStringParam(P_SEARCH_VALUE).trim();		
	} 	
	
	private class ConversationNameFilter{
		/**
		 * The list filter compares each conversation against this object through equals; the name
		 * match is case-sensitive.
		 */
		public boolean equals(Object obj) {
			Conversation conv = (Conversation) obj;
			
			if(filterOnName.equals("")) {
				return true;
			}
			if (conv != null && conv.getName() != null) {
				if(conv.getID() == 0){
					return true; //conversation with ID 0 is always displayed
				}
				return conv.getName().contains(filterOnName);
			}
			return false;	
		}
	}
	
    
    
}
