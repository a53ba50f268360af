package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the jsp version of message expiration page
 *
 * ===========================================================================
 *
 */

public class MessageExpirationPage extends NewJspPage implements OKCancelPage
{

    // -o Integers................................................[public]

    public final static int NOT_SPECIFIED       = 0;
    public final static int SPECIFIED           = 1;
    /**
     * Separate code from SPECIFIED and NOT_SPECIFIED.
     */
    public final static int NEVER_EXPIRE        = 888;
    public final static String P_EXPIRE = "expire";

    private Locale locale                       =   Localizer.getBrowserLocale();
    private final String invalidDate =
            I18n.get("message.edit.externalExpiration.error.invalidDate", locale);
    public static final String EXP_MONTH = "month";
    public static final String EXP_DAY = "day";
    public static final String EXP_YEAR = "year";
    public static final String EXP_HOUR = "hour";
    public static final String EXP_MINUTE = "minute";
    public static final String EXP_AM_PM = "ampm";

    // -o Private Members...........................................[private]
    private Interaction inter = null;
    /**
     * One formatter and parse position per page, so the position must be reset before each parse.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
    private ParsePosition pos = new ParsePosition(0);
    // -o Private Flags.............................................[private]
    private boolean messageExpDateFlag = true;

    /**
     * Message Expiration Page constructor
     * ====================================
     */
    public MessageExpirationPage(CampNavigator nav, HttpServletRequest request)
    {
        super(nav, request);

        this.inter = nav.getInteraction();
        setObject(this.inter);
        setNeverExpFlag();
    }

    protected void setValues()
         throws BusinessObjectException
    {
        // When the never-expire box is checked the expiration date is cleared; otherwise it is
        // built from the date fields.
        if (!getBoolParam(P_EXPIRE, false))
        {
            String err = "";
            // get value from html fields
            int month   = getIntParam(EXP_MONTH, 0); // default Jan
            int day     = getIntParam(EXP_DAY, 0);
            int year    = getIntParam(EXP_YEAR, 0);
            int hour    = getIntParam(EXP_HOUR, 0);
            int minute  = getIntParam(EXP_MINUTE, 0);
            int ampm    = getIntParam(EXP_AM_PM);

            // Twelve hours are added only when the am/pm field equals SPECIFIED and also reads as
            // true.
            if ((ampm == this.SPECIFIED)&&(getBoolParam(EXP_AM_PM))) hour += 12;

            this.pos.setIndex(0);
            // the month parameter is 0 based (January = 0), while the date
            // string expects January = 1, so add one to the month
            int month1 = month + 1;
            String newdate = month1+"/"+day+"/"+year+"";
            Date d = new Date();
            // this is based on MM/dd/yyyy
            formatter.setLenient(false);
            // This parse only validates the day; the stored date is built from the Calendar below,
            // which keeps the time of day.
            d = formatter.parse(newdate,this.pos);
            if( d == null )
            {
                err = invalidDate;
                throw new BusinessObjectException(err);
            }

            Calendar newCalendar = Calendar.getInstance();

            // Calendars are 0 based ( Jan = 0 ) for months, as is the month value.
            newCalendar.clear();
            newCalendar.set(year, month, day, hour, minute);
            Date date   = newCalendar.getTime();

            // set date
            this.inter.setExpirationDate(date);
        }
        else
            this.inter.setExpirationDate(null);
    }

    /**
     * Get the html value for check box: "never expire".
     * ========================================================================
     */
    public String getHtmlCheckBox(int value)
    {
        Date expirationDate = this.inter.getExpirationDate();
        // if valid, get real data for flag
        boolean disabled = false;
        // A stored expiration date always unchecks "never expire" before the checkbox HTML is
        // built.
        if (expirationDate != null)
            this.messageExpDateFlag = false;
        return getHtmlNameValue(P_EXPIRE, value, this.messageExpDateFlag, disabled);

    }

    /**
     * Process Go Events. Currently only toggle of the flag possible
     * * =======================================================================
     *
     */
    public void processEvent(UIEvent ev)
    {
        // Each event flips the flag; switching back to never-expire also drops the stored date
        // straight away.
        if (this.messageExpDateFlag)
            this.messageExpDateFlag = false;
        else
        {
            this.messageExpDateFlag = true;
            this.inter.setExpirationDate(null);
        }
    }
    /**
     * The function sets the disabled string for expiration date.
     * * =======================================================================
     *
     */
    public String getHtmlExpiredDisabledString()
    {
        // The date fields are disabled while "never expire" is on.
        if( this.messageExpDateFlag == true)
            return "disabled";

        return "";
    }

    /**
     * Initialization for the expiration date flag.
     * * =======================================================================
     *
     */
    private void setNeverExpFlag()
    {
        if( this.inter.getExpirationDate() == null )
            this.messageExpDateFlag = true;
        else
            this.messageExpDateFlag = false;
    }

}
