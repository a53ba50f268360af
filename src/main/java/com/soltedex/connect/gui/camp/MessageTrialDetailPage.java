/*
 * Edits the trial-group setting of the navigator's current interaction, stored as a type plus a
 * numeric value. The constructor takes the campaign and interaction from the navigator and
 * registers the interaction as the page object. setValues reads the type and value parameters,
 * rejects a zero value, then stores both and marks the interaction as a trial message. temp_type
 * carries a rejected submission's type over to getGroupTypeHtmlSelect. alertMessage silences the
 * missing-conversation error unless the user is heading to one of six message pages.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class MessageTrialDetailPage extends NewJspPage
{

    public static final String P_GROUP = "group";
    public static final String P_GROUP_TYPE = "gtype";

    /**
     * Both error texts are resolved once, when the page object is built, using loc rather than the
     * browser locale field below.
     */
    private final String ERR_NUM =
        I18n.get("message.edit.trial.error.errnum", loc);
    private final String ERR_PERCENT =
        I18n.get("message.edit.trial.error.errpercent", loc);
    /**
     * Reason code attached to the missing-conversation exception; alertMessage compares
     * getReason() against this value to recognise it.
     */
    private static final int NO_CONVERSATION_EXCEPTION_INDEX = 50;

    /**
     * -1 means no pending rejected input. It is set to the submitted type just before a zero value
     * is rejected, and reset to -1 only after a successful save.
     */
    private int temp_type = -1;
    /**
     * Browser locale, used to parse and format percentages and for the missing-conversation
     * message.
     */
    private Locale locale = Localizer.getBrowserLocale();
    
    Campaign camp = null;
    Interaction inter = null;
    
    public MessageTrialDetailPage(CampNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        
        camp = nav.getCampaign();
        inter = nav.getInteraction();
        
        setObject(inter);
    }
    
    
    protected void setValues()
      throws BusinessObjectException
    {
        // The trial group is only saved when the campaign has a conversation; otherwise the
        // exception carries reason 50 so alertMessage can decide whether to show it.
        Conversation conv = camp.getConversation();
        if(conv == null)
            throw new BusinessObjectException(
              I18n.get(
             "message.edit.trial.error.no.conversation.exception", locale),
             NO_CONVERSATION_EXCEPTION_INDEX);
        
        // Type 1 means a whole count; any other value, including 2, takes the percentage branch.
        int type = getIntParam(P_GROUP_TYPE);

        double text =0;
        if(type == 1)
        {
            // The count is held in a double, so a submitted 25 becomes 25.0. A value of 0 is
            // rejected.
            text = getIntParam(P_GROUP);
            if(text == 0)
            {
                temp_type = getIntParam(P_GROUP_TYPE);
                throw new BusinessObjectException(ERR_NUM);
            }
        }
        else
        {
            // percentage is parsed in the browser locale
            text = getDoubleParamBrowserLocale(P_GROUP, 2, locale);
            // A parsed percentage of 0 is rejected in the same way as a zero count.
            if(text == 0)
            {
                temp_type = getIntParam(P_GROUP_TYPE);
                throw new BusinessObjectException(ERR_PERCENT);
            }
        }
        // Reached only with a nonzero value, so the type and value are always stored together.
        inter.setTrialGroup(getIntParam(P_GROUP_TYPE), text);
        temp_type = -1;
        // The interaction is marked as a trial message only after its group has been stored.
        inter.setType(Interaction.TRIAL_MESSAGE);
    }

    /**
     * The option values are "2" at index 0 (percentage) and "1" at index 1 (count). Index 1 is
     * selected when the last rejected submission had type 1 or the interaction already has type 1;
     * otherwise index 0 stays. A stored type 1 can override temp_type, but nothing here moves the
     * selection back to 0.
     */
    public HtmlSelect getGroupTypeHtmlSelect()
    {
        HtmlSelect sel = new HtmlSelect(I18n.get("message.edit.trial.label.percent", loc));

        VArray values = new VArray();
        values.addElement(String.valueOf(2));
        values.addElement(String.valueOf(1));
        sel.setValues(values);

        // default selection
        sel.setSelectedIndex(0);

        if(temp_type == 1)
            sel.setSelectedIndex(1);

        if(inter != null)
        {
            int type = inter.getTrialGroupType();
            if(type == 1)
                sel.setSelectedIndex(1);
        }

        return sel;
    }

    /**
     * Expects ex to be a BusinessObjectException, because it is cast without a check.
     */
    protected boolean alertMessage(UIEvent ev, Exception ex)
    {
        String next_page = ev.getNextPage();
            
        // Returns false without an alert when the reason is the missing-conversation code and the
        // next page is none of the six listed message pages. Those names match J_MSG_CONTENT,
        // J_MSG_CONTENT2, J_MSG_LINKS, J_MSG_MANUAL_LINKS, J_MSG_STAGE and J_MSG_SUMMARY in
        // PageNames. Any other case gets the default handling.
        if(((BusinessObjectException)ex).getReason() == NO_CONVERSATION_EXCEPTION_INDEX
                && (!next_page.equals("messageContent.jsp")
                && !next_page.equals("messageContent2.jsp")
                && !next_page.equals("messageLinks.jsp")
                && !next_page.equals("messageManualLinks.jsp")
                && !next_page.equals("messageStage.jsp")
                && !next_page.equals("messageSummary.jsp")))
        {
            return false;
        }
        else
            return super.alertMessage(ev, ex);
    }


    /**
     * For type 1 the value is cast to int, so 25.0 renders as "25". Any other type renders as a
     * decimal in the browser locale, for example 12.5.
     */
    public String getHtmlGroup()
    {
        double val = inter.getTrialGroupValue();
        String text = "";
        if(inter.getTrialGroupType() == 1)
            text = String.valueOf((int)val);
        else
            text = Localizer.getDoubleAsLocalizedString(val, locale);
        return getHtmlNameValue(P_GROUP, text, false);
    }



    /**
     * Renders the stored type as a name/value pair for P_GROUP_TYPE, unchanged.
     */
    public String getHtmlGroupType()
    {
        int val = inter.getTrialGroupType();

        return getHtmlNameValue(P_GROUP_TYPE, val, false, false);
    }

}
