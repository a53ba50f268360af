/*
 * Edits and stages the event of an event campaign: the event's external XML and its parameter
 * values are read from the request and written onto the campaign's event. The constructor takes
 * the interaction and campaign from the navigator, registers the event as the page's update object
 * and keeps the event's parameter list for setValues, processEvent and getParamList. On a stage
 * event, the interaction is asked to stage the event only after the inherited update succeeds. Any
 * other update-and-go event stores the entered values without validation and then asks the user to
 * confirm leaving the page.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventCampaign;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;
import com.soltedex.connect.gui.lib.BaseServlet;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the jsp version of message stage page class.
 *
 * ===========================================================================
 *
 */
public class MessageEnterStageParamPage extends NewJspPage
{

    // -o Strings...................................................[public]
    public final static String P_STAGE_PARAMS = "stage_param";
    public static final String XML_AREA = "xml_area";
    /**
     * Field initializers run in declaration order, so the locale must be declared above the
     * message fields that use it. Each page instance resolves those messages once.
     */
    private Locale locale                       =   Localizer.getBrowserLocale();
    private final String EMPTY_XML =
            I18n.get("message.stage.error.emptyXml", locale);
    private final String PAGE_EXIT =
            I18n.get("message.stage.error.pageExit", locale);
    private final String EURO_LOCALE =
            I18n.get("message.stage.label.euroLocale", locale);
    private final String ASIAN_LOCALE =
            I18n.get("message.stage.label.asianLocale", locale);
    private final String DEFAULT_LOCALE =
            I18n.get("message.stage.label.defaultLocale", locale);

    // -o Private Members...........................................[private]

    private Interaction _mInteraction = null;
    private Campaign _mCampaign = null;
    private EventParameterList _mParamList = null;

    private Event event = null;

    /**
     * Constructs the stage parameter page.
     * * ====================================
     *
     * @param nav
     *
     */
    public MessageEnterStageParamPage(CampNavigator nav, HttpServletRequest request)
    {
        super(nav, request);

        _mInteraction = nav.getInteraction();
        _mCampaign = nav.getCampaign();

        this.event = _mCampaign.getEvent();
        _mParamList = event.getParameters();
        setObject(this.event); // set the current object for later update

    }

    /**
     * Process the stage event.
     * ===============================
     *
     * @param ev
     *
     */
    public void processEvent(UpdateAndGoEvent ev)
    {
        if (ev instanceof StageEvent)
        {
            boolean ret = false;
            try
            {
                ret = super.updateObject(ev);
            }
            catch (BusinessObjectException ex)
            {
                // On a BusinessObjectException its message is shown and the method returns before
                // staging, so a failed update never reaches stage.
                String msg = ex.getMessage();
                ev.alertAndStay(msg);
                return;
            }

            if (ret)
            {
                // Staging runs only when the update returned true. The boolean result of stage
                // picks the success or the failure message.
                if (_mInteraction.stage(this.event))
                {
                    ev.alert(I18n.get("message.stage.label.stage", loc));
                }
                else
                {
                    ev.alert(I18n.get("message.stage.error.stageFail",
                                       loc));
                }
            }
        }
        else if (ev instanceof UpdateAndGoEvent)
        {
            // first set the values of paramteres and xml string to the
            // event, then confirm
            VArray param_vals = getArrayStringParam(P_STAGE_PARAMS);
            String xml = getStringParam(XML_AREA);
            this.event.setXml(xml);
            // Values are matched to parameters by position: the i-th submitted stage_param value
            // goes to the i-th parameter of the list. The form fields must therefore follow the
            // list's order. Nothing is validated on this path.
            for (int i=0; i<param_vals.size(); i++)
            {
                EventParameter param =
                        (EventParameter)_mParamList.elementAt(i);
                param.setValue((String)param_vals.elementAt(i));
            }
            // If the user does not confirm and the response is cancel, the method returns so
            // editing continues on this page.
            if (!ev.confirm(PAGE_EXIT, UIEvent.STAY_IF_OK))
            {
                if (ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL)
                    return; //continue editing the page
            }
        }
    }

    protected void setValues() throws BusinessObjectException
    {
        VArray param_vals = getArrayStringParam(P_STAGE_PARAMS);
        HttpServletRequest req = BaseServlet.getRequest();
        String xml = req.getParameter(XML_AREA);

        // set the xml and parameter values on the event
        this.event.setXml(xml);
        // Every value is stored before any is validated, so when validation throws, the event
        // still holds all the values the user entered.
        for (int i=0; i<param_vals.size(); i++)
        {
            EventParameter param = (EventParameter)_mParamList.elementAt(i);
            param.setValue((String)param_vals.elementAt(i));
        }
        // validate the parameter values
        for (int i=0; i<param_vals.size(); i++)
        {
            EventParameter param = (EventParameter)_mParamList.elementAt(i);
            param.validateParamValue((String)param_vals.elementAt(i));
        }
        // For example, empty XML on an event that takes external XML is rejected for a first
        // message but accepted for a follow-up interaction. If the event takes no external XML,
        // the text is not checked at all.
        if ((xml.length()==0)       &&
                (this.event.hasExternalXml()) &&
                (!_mInteraction.isFollowUp()))
        {
            throw new BusinessObjectException(EMPTY_XML);
        }
        // Any XML given for such an event must also be well formed; a follow-up's empty XML is
        // exempt from this check.
        if ((this.event.hasExternalXml())&&
            (xml.length()!=0)&&
            (!NonValidatingDOMParser.isWellFormedXml(xml)))
        {
            throw new BusinessObjectException(
                    I18n.get("message.stage.error.invalidXml", locale));
        }
    }

    /**
     * Return if the flag xml existed.
     * ===============================
     *
     * @return boolean
     *
     */
    public boolean getXMLYes()
    {
        return _mInteraction.getXMLYes();
    }

    /**
     * Return if the flag param existed.
     * ===============================
     *
     * @return boolean
     *
     */
    public boolean isParamFound()
    {
        // The campaign must be an EventCampaign, or the cast throws ClassCastException.
        return ((EventCampaign)_mCampaign).getEvent().hasParameter();
    }

    /**
     * Return xml string from event, if null, return "".
     * ===============================
     *
     * @return String
     *
     */
    public String getXml()
    {
        // A missing XML string is returned as "", so callers always get a string.
        String eventXml = this.event.getXml();
        if (eventXml == null)
            return "";
        return eventXml;
    }

    /**
     * Return parameter list.
     * ===============================
     *
     * @return EventParameterList
     *
     */
    public EventParameterList getParamList()
    {
        return _mParamList;
    }

    /**
     * Return locale format i18n string
     * ===============================
     *
     * @return String
     *
     */
    public String getLocaleDateFormat()
    {
        String ret = "";
        // Locale.equals compares language, country and variant, so only exact matches count.
        // FRENCH is language fr with no country, so a browser locale fr_FR falls through to the
        // default label. SIMPLIFIED_CHINESE stands for zh_CN.
        if (locale.equals(locale.FRENCH) ||
            locale.equals(locale.GERMAN))
        {
            ret = this.EURO_LOCALE;
        }
        else if (locale.equals(locale.SIMPLIFIED_CHINESE) ||
                 locale.equals(locale.TRADITIONAL_CHINESE) ||
                 locale.equals(locale.KOREAN) ||
                 locale.equals(locale.JAPANESE))
        {
            ret = this.ASIAN_LOCALE;
        }
        else
            ret = this.DEFAULT_LOCALE;
        return ret;
    }
}
