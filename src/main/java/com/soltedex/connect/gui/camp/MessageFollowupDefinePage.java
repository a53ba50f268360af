package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageList;
import com.soltedex.connect.common.bl.tq.FollowupFilter;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the jsp version of the message followup define page
 *
 * =====================================================================
 *
 */
public class MessageFollowupDefinePage extends NewJspPage
{

    // -o Strings...................................................[public]
    public final static String P_MSG = "message";
    public final static String P_LINK = "link";
    public final static String P_ONE_MSG = "one_msg";
    public final static String P_OPERATION = "operation";
    public final static String P_ANY = "any";
    // -o Integers..................................................[public]
    public final static int OPERATION_CHANGE     = 1;
    public final static int PARENT_MSG_CHANGE    = 2;

    private final static String SELECT = "selected";
    public final static int ONE_MSG_TRUE = 1;

    // -o Private Members...........................................[private]
    private Campaign _mCamp = null;
    private Interaction _mInter = null;
    private FollowupFilter _mFilter = null;
    private MessageList _mMsgList = null;
    private VArray _mLinks       = null; // list of links in this message - store in variable because used all over the place in this class - and want to call it once
    private long _mMsgId = 0;
    private Locale locale                   = Localizer.getBrowserLocale();

    public MessageFollowupDefinePage(CampNavigator nav,
                                     HttpServletRequest request)
    {
        super(nav, request);

        _mCamp = nav.getCampaign();
        _mInter = nav.getInteraction();
        _mFilter = _mInter.getFollowupFilter();
        _mMsgList = _mCamp.getMessages();
        _mMsgId = _mInter.getParentMessageID();
        // set the current object for later update
        setObject(_mInter);

    }

    protected void setValues()
         throws BusinessObjectException
    {
        // nothing to set when no static message has links
        if (getMessageList().getSize()==0) return;

        // Checkbox value 1 (ONE_MSG_TRUE) means exclusive; a missing box means not exclusive.
        _mInter.setFollowupExclusive(getIntParam(P_ONE_MSG) == 1);

        if (isQueryParamExist(P_MSG))
        {
            long parent_msg_id = getLongParam(P_MSG);
            _mInter.setParentMessageID(parent_msg_id);
        }

        int type    = getIntParam(P_OPERATION);
        _mFilter.setType(type);

        String if_any = getStringParam(P_ANY);
        // The "any" radio posts P_ANY; the individual-links radio posts an empty value.
        if (if_any .equals(P_ANY))
        {
            // With any link the filter holds the single value "0", which hasValue and
            // isAnyLinkOptionSelected look for.
            _mFilter.setValue("0"); // "0" stands for any link
            _mFilter.setTableName(type);
        }
        else
        {
            long[] link_ids         = getArryLongParam(P_LINK);
            // Picking individual links with none ticked is rejected.
            if (link_ids.length == 0)
            {
                throw new BusinessObjectException(
                        I18n.get("message.edit.followUp.linkType.selectedLinks.noSelection", locale));
            }
            _mFilter.setTableAndColumnName(type);
            _mFilter.setValues(link_ids);
            // clicked, converted or referred
            if (type==4    ||
                type==5     ||
                type==11)
                _mFilter.setOperator(10);
            // not clicked, not converted or not referred
            if (type==12    ||
                type==13     ||
                type==14)
                _mFilter.setOperator(11);
        }

        // mark the interaction as a follow-up
        _mInter.setType(Interaction.FOLLOWUP_MESSAGE);
    }

    /**
     * Process follow up define page  events.
     * =====================================================================
     *
     */
    public void processEvent(UIEvent ev)
    {
        int param1 = ev.getParam1AsInt();

        switch (param1)
        {
            case OPERATION_CHANGE:
            {
                // reset the type in case changed in ui
                int type = getIntParam(P_OPERATION);
                _mFilter.setType(type);
            }
            break;
            case PARENT_MSG_CHANGE:
            {
                long msg_id = getLongParam(P_MSG);
                for (int i =0; i <_mMsgList.size(); i++)
                {
                    Message msg = (Message)_mMsgList.elementAt(i);
                    if (msg.getID()==msg_id)
                    {
                        // Reloads the link list for the newly chosen parent and removes entries
                        // with duplicate IDs, so each link gets one checkbox.
                        _mLinks = msg.getLinks();
                        _mLinks.removeMultiple(new CompareByID());
                        _mInter.setParentMessageID(msg_id);
                    }
                }
            }
        }
    }

    /**
     * The function gets the list of message for customer select.
     * =====================================================================
     */
    public HtmlSelect getMessageList()
    {
        VArray couple_list = getMsgWithLink();
        int nSelectedIndex = 0;

        // dynamic message can not have followup
        VArray static_msg_list = new VArray();
        for(int i= 0; i < couple_list.size();i++)
        {
            NameIDCouple mesg_id= (NameIDCouple)couple_list.elementAt(i);
            long id = mesg_id.getID();
            Message msg = getMessageFromID( id );
            if( ( msg != null )&&( !msg.isDynamic()) )
            {
                static_msg_list.addElement( mesg_id );
            }
        }

        HtmlSelect sel = new HtmlSelect(static_msg_list);

        // if no static messages with links were found
        if (static_msg_list.size() <= 0)
            return sel;

        sel.setSelectedValue(_mInter.getParentMessageID());
        // if not found, fall back to the first
        nSelectedIndex = sel.getSelectedIndex();
        // A stored parent that is not in the list falls back to the first entry, and that is what
        // the page then uses.
        if (nSelectedIndex == -1)
        {
            sel.setSelectedIndex(0);
            _mMsgId = ((NameIDCouple)static_msg_list.elementAt(0)).getID();
        }
        else
            _mMsgId = ((NameIDCouple)static_msg_list.elementAt(nSelectedIndex)).getID();

        // The ID comes from the list built from _mMsgList, so the lookup finds a message.
        Message msg = getSelectedMsg(_mMsgId);
        _mLinks = msg.getLinks();
        _mLinks.removeMultiple(new CompareByID());
        return sel;
    }

    /**
     * Get the message object from the id
     * =====================================================================
     */
    private Message getMessageFromID( long id )
    {
        for(int i= 0; i < _mMsgList.size();i++)
        {
            Message msg = (Message)_mMsgList.elementAt(i);
            if( msg.getID() == id )
                return msg;
        }
        return null;
    }


    /**
     * Add only to the list, those messages which have links.
     * =====================================================================
     */
    private VArray getMsgWithLink()
    {
        VArray couple_list = new VArray();
        for (int i =0; i <_mMsgList.size(); i++)
        {
            Message msg = (Message)_mMsgList.elementAt(i);
            VArray links = msg.getLinks();
            // Messages whose links are not yet known are parsed once before being counted.
            if (links.size()==0)
            {
                msg.parseMsgItems();
                links = msg.getLinks();
            }
            if (links.size() > 0)
            {
                NameIDCouple couple = new NameIDCouple(msg.getName(), msg.getID());
                couple_list.addElement(couple);
            }
        }

        return couple_list;
    }

    /**
     * Create the operation select box.
     * =====================================================================
     */
    public HtmlSelect getOperationSelect()
    {
        VArray couple_list = new VArray();

        NameIDCouple couple = new NameIDCouple(I18n.get("message.edit.followUp.clicked", locale), 4L);
        couple_list.addElement(couple);
        couple = new NameIDCouple(I18n.get("message.edit.followUp.converted", locale), 5L);
        couple_list.addElement(couple);
        couple = new NameIDCouple(I18n.get("message.edit.followUp.refered", locale), 11L);
        couple_list.addElement(couple);
        couple = new NameIDCouple(I18n.get("message.edit.followUp.notClicked", locale), 12L);
        couple_list.addElement(couple);
        couple = new NameIDCouple(I18n.get("message.edit.followUp.notConverted", locale), 13L);
        couple_list.addElement(couple);
        couple = new NameIDCouple(I18n.get("message.edit.followUp.notRefered", locale), 14L);
        couple_list.addElement(couple);
        HtmlSelect sel= new HtmlSelect(couple_list);

        int type = _mFilter.getType();
        // The selection is set through the type's string form.
        sel.setSelectedValue(new Integer(type).toString());
        return sel;
    }
    /**
     * Get the html name/value string for the operation control.
     * =====================================================================
     */
    public String getSelectHtmlValue()
    {
        boolean disabled    =   false;
        boolean checked     =   false;
        return getHtmlNameValue(this.P_OPERATION,
                4L, checked, disabled);
    }
    public long getSelectedMsgID()
    {
        return _mInter.getParentMessageID();
    }

    /**
     * Get the links array
     * =====================================================================
     */
    public VArray getLinkList()
    {
        return _mLinks;
    }


    private Message getSelectedMsg(long msg_id)
    {
        for (int i =0; i <_mMsgList.size(); i++)
        {
            Message msg = (Message)_mMsgList.elementAt(i);
            if (msg_id==msg.getID())
                return msg;
        }
        return null;
    }

    /**
     * Checks whether the link at the given index is among the filter values.
     * =====================================================================
     */
    private boolean isLinkSelected(int index)
    {
        // Index runs over _mLinks, which is filled only after getMessageList has been called.
        Link link   = (Link)_mLinks.elementAt(index);
        long link_id = link.getID();

        if (hasValue(""+link_id))
            return true;
        return false;
    }

    /**
     * Checks whether the "any link" option is selected.
     * =====================================================================
     */
    public boolean isAnyLinkOptionSelected()
    {
        return hasValue("0"); // "0" stands for any link
    }

    /**
     * The function gets the html String for the AnyLink.
     * =====================================================================
     */
    public String getAnyLinkSelected()
    {
        boolean disabled = false;
        boolean checked = isAnyLinkOptionSelected();
        return getHtmlNameValue(this.P_ANY, this.P_ANY,
                                checked, disabled);
    }

    /**
     * The function checkes if individual option is selected for the link.
     * =====================================================================
     */
    public boolean isLinkOptionSelected()
    {
        for(int i =0; i< _mLinks.size(); i++ )
        {
            if (isLinkSelected(i))
                return true;
        }
        return false;
    }

    /**
     * The function gets the html string for the LinkSelect.
     * =====================================================================
     */
    public String getLinkSelected()
    {
        boolean disabled = false;
        boolean checked = isLinkOptionSelected();
        return getHtmlNameValue(this.P_ANY, "",
                                checked, disabled);
    }

    /**
     * The function checkes if  value is present in values vector.
     * =====================================================================
     */
    private boolean hasValue(String value)
    {
        VArray value_list = _mFilter.getValues();
        for (int i =0; i < value_list.size(); i++ )
        {
            String elem = (String)value_list.elementAt(i);
            // Filter values are compared as strings, so link IDs are matched through their decimal
            // text.
            if (elem.equalsIgnoreCase(value))
                return true;
        }
        return false;
    }

    /**
     * The function returns the boolean status of followupExclusive variable
     * =====================================================================
     */
    public boolean isFollowupExclusive()
    {
        return _mInter.isFollowupExclusive();
    }
    /**
     * The function returns the string to check the html control.
     * =====================================================================
     */
    public String getFollowupExclusive()
    {
        boolean disabled = false;
        boolean checked = isFollowupExclusive();
        return getHtmlNameValue(P_ONE_MSG, ONE_MSG_TRUE,
                              checked, disabled);
    }
    /**
     * The function returns the button for links in this message
     * =====================================================================
     */
    public String getHtmlLinks(int index)
    {
        boolean disabled = false;
        boolean checked = isLinkSelected(index);

        Link link   = (Link)_mLinks.elementAt(index);
        long link_id = link.getID();
        return getHtmlNameValue(P_LINK, link_id,
                              checked, disabled);
    }

    // -o Inner Classes.............................................[private]

    /**
     * Compare two link's by ID
     */
    private class CompareByID implements Compare
    {
        /**
         * Orders links by ID so removeMultiple can find duplicates.
         */
        public int compare(Object obj1, Object obj2)
        {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);

            long id1 = ((MasterBusinessObject)obj1).getID();
            long id2 = ((MasterBusinessObject)obj2).getID();

            if (id1 == id2)
                return 0;
            else
                if (id1 < id2)
                    return -1;
                else
                    return 1;
        }
    }

    /**
     * Returns whether the interaction is rolled out or launched, so it can no longer be edited.
     */
    public boolean isLaunched()
    {
        // An interaction counts as fixed once it is rolled out or launched.
        if (!_mInter.isRolledOut() &&
                !_mInter.isLaunched())
        {
            return false;
        }
        return true;
    }
}
