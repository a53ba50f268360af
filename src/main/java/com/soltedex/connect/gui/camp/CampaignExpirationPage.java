package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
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
   Server side logic for handling the Campaign Expiration page.
*/

public class CampaignExpirationPage extends NewJspPage implements OKCancelPage
{
    public static final int NOT_SPECIFIED = 0;
    public static final int SPECIFIED     = 1;
    public static final int NEVER_EXPIRE  = 888;
  //Locale
    Locale locale = Localizer.getBrowserLocale();

    public static final String P_EXPIRE = "expire";

    /**
     * Looked up once, in the browser locale current when the page is created.
     */
    private final String invalidDate =
        I18n.get( "edit.expiration.error.invalidDate", locale );

    public static final String EXP_MONTH       = "month";
    public static final String EXP_DAY         = "day";
    public static final String EXP_YEAR        = "year";

    public static final String EXP_HOUR        = "hour";
    public static final String EXP_MINUTE      = "minute";
    public static final String EXP_AM_PM       = "ampm";

    private Campaign camp = null;
    //displayFormats is not used.
    private CampaignDisplayFormats displayFormats = null; 

    /**
     * These are shared across calls, so pos must be reset before every parse.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy"); 
    private ParsePosition pos = new ParsePosition(0);

    /** Check if CampaignExpiration date as been previously set. */
    private boolean campExpDateFlag = true;


    /**
        Constructor.
        @param nav Navigator to use.
        @param request Hyper text servlet request.
    */
    public CampaignExpirationPage(CampNavigator nav, HttpServletRequest request)
    {
        super( nav, request );

        camp = nav.getCampaign();
        setObject( camp );

        setNeverExpFlag();
    }


    /**
        The variables are set to the campaign object. <br>
        Unless never expire is selected, the entered date is validated
        and the expiration date of the campaign is set from the entered
        date and time.
        @exception BusinessObjectException is thrown when date is an invalid.
    */
    protected void setValues() throws BusinessObjectException
    {

        // check if never expire is selected
        if (!getBoolParam(P_EXPIRE, false) )
        {


        // This branch runs only when the never-expire box is unchecked.
        String err = "";
        // Variables to hold the Date, Time values
        int month =     getIntParam(EXP_MONTH, 0);
        int day  =      getIntParam(EXP_DAY, 0);
        int year =      getIntParam(EXP_YEAR, 0);
        int hour =      getIntParam(EXP_HOUR, 0);
        int minute =    getIntParam(EXP_MINUTE, 0);
        // Unlike the other fields, this parameter is read without a default.
        int ampm =      getIntParam(EXP_AM_PM);

        // Variable to keep value of Date as String
        String newdate = "";

        // To set the time corectly based on AM or PM.
        if ( ampm == 1 )
        {
            // 12 is added only when ampm is 1 and the same parameter also reads as true. For
            // example, hour 3 becomes 15.
            if ( getBoolParam(EXP_AM_PM) )
                hour = hour + 12;
        }

        // ParsePosition advances on a successful parse, so it must start at 0 again each time.
        pos.setIndex(0);

        // Create the string with the input
        // Date; the month parameter is zero based.
        int month1 = month + 1;
        // month is zero-based, so month 1 with day 30 gives "2/30/<year>".
        newdate = month1 + "/" + day + "/" + year + "";

        Date d = new Date();
        // Non-lenient parsing rejects impossible dates such as 2/30 instead of rolling them over,
        // which makes d null.
        formatter.setLenient(false);
        // Create a new Date object.
        d =  formatter.parse(newdate, pos);

        if ( d == null )
        {
            // Create a date of null exception to throw
            err = invalidDate;
            throw new BusinessObjectException(err);
        }
        else
        {
      Calendar newCalendar = Calendar.getInstance();
      // clear() zeroes seconds and milliseconds. Calendar.set takes the zero-based month, so month
      // is passed unshifted.
      newCalendar.clear();

        newCalendar.set(year,month,day,hour, minute);
      Date date = newCalendar.getTime(); 
        // Set date
        camp.setExpirationDate(date);
       }
       }

       else
       {
       // Never expire is stored as a null expiration date.
       camp.setExpirationDate(null);
       }

    }


    /**
        Returns the html of the never expire checkbox.
        @param value Value of the checkbox.
        @return Html of the checkbox.
    */
    public String getHtmlCheckBox(int value)
    {
        // Once any date is set, the never-expire flag is cleared and the checkbox renders
        // unchecked.
        Date expirationDate = camp.getExpirationDate();
        boolean disabled = false;
        if (expirationDate != null)
        {
            campExpDateFlag = false;
        }

        return getHtmlNameValue( P_EXPIRE, value, campExpDateFlag, disabled );
    }


    /**
       Called if a button on the page is clicked. Toggles the never expire
       flag; when it is turned on the expiration date is cleared.
       @param ev UIEvent.
    */
    public void processEvent (UIEvent ev)
    {
        // Toggles never expire. Turning it on also clears the stored date, while turning it off
        // leaves the date unset.
        if( campExpDateFlag )
        {
            campExpDateFlag = false;
        }
        else
        {
            campExpDateFlag = true;
            camp.setExpirationDate( null );
        }
    }
    /**
       Returns "disabled" for the date fields while never expire is set,
       otherwise an empty string.
       @return Html disabled attribute or an empty string.
    */
    public String getHtmlExpiredDisabledString()
    {
        // campExpDateFlag true means never expire is active, so the date fields are disabled.
        if( campExpDateFlag )
        {
            return "disabled";
        }
        else
        {
            return "";
        }
    }

    /**
     * The page opens in never-expire mode exactly when the campaign has no expiration date.
     */
    private void setNeverExpFlag ()
    {
        if( camp.getExpirationDate() == null )
        {
            campExpDateFlag = true;
        }
        else
        {
            campExpDateFlag = false;
        }
    }
}
