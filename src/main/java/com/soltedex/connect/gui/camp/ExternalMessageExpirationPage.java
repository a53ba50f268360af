/*
 * Edits when an interaction's external message expires, in one of three modes picked by the
 * "expire" radio parameter: never, at a fixed date and time, or after a day/hour/minute/second
 * delta from a named reference. The constructor works out the starting mode from the interaction's
 * stored date and reference. That mode field then decides which radio is checked and which input
 * group is marked disabled. processEvent takes the mode from the request and clears the stored
 * date. setValues reads the fields for the chosen mode, checks them and writes the date, plus the
 * reference in delta mode, back to the interaction.
 */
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

public class ExternalMessageExpirationPage extends NewJspPage implements OKCancelPage
{
   public static final int EXPIRE = 888;
   public static final String P_EXPIRE = "expire";
   /**
    * Values of the P_EXPIRE radio; each one selects a branch in setValues and in the two
    * disabled-string getters.
    */
   public static final String NEVER_EXPIRE = "1";
   public static final String EXPIRE_AT = "2";
   public static final String EXPIRE_IN = "3";
   private Locale locale = Localizer.getBrowserLocale();
   /**
    * Java runs field initialisers in order, so locale must stay declared above this line or the
    * message would be looked up with a null locale.
    */
   private final String invalidDate = I18n.get("message.edit.externalExpiration.error.invalidDate", locale, new Object[0]);

   /**
    * Request parameter names for the fixed-date inputs used in EXPIRE_AT mode.
    */
   public static final String
      EXP_MONTH = "month",
      EXP_DAY = "day",
      EXP_YEAR = "year",
      EXP_HOUR = "hour",
      EXP_MINUTE = "minute",
      EXP_AM_PM = "ampm";
   /**
    * Request parameter names for the delta inputs and the reference used in EXPIRE_IN mode.
    */
   public static final String
      EXP_REF = "exp_ref",
      EXP_REF_DAY = "exp_day",
      EXP_REF_HOUR = "exp_hour",
      EXP_REF_MIN = "exp_min",
      EXP_REF_SEC = "exp_sec";
   private Interaction inter = null;

   /**
    * Used only to test that the entered month/day/year is a real calendar date; setValues turns
    * strict parsing on before each parse.
    */
   private SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy"); // for validating expired date

   /**
    * Shared across submits, so setValues resets its index to 0 before each parse.
    */
   private ParsePosition pos = new ParsePosition(0);
   private String messageExpireState = null;

   public ExternalMessageExpirationPage( CampNavigator nav, HttpServletRequest request) 
   {
      super(nav,request);
      inter = nav.getInteraction();
      setObject(inter);

      // A null date means no expiry, a date without a reference is an absolute time, and a date
      // with a reference is a delta stored as a date (see setValues).
      if ( inter.getExternalExpirationDate() == null )
         // unexpiring
         messageExpireState = NEVER_EXPIRE;
      else if ( inter.getExternalExpirationReference() == null )
         // expire at given date & time
         messageExpireState = EXPIRE_AT;
      else
         // expire given delta from reference
         messageExpireState = EXPIRE_IN;
   }

   protected void setValues ()  throws BusinessObjectException
   {
      if ( EXPIRE_AT.equals(getStringParam(P_EXPIRE)) )
      {
         String err = "";
         int day, month, year, hour, min, ampm;

         month = getIntParam(EXP_MONTH, 0);
         day = getIntParam(EXP_DAY, 0);
         year = getIntParam(EXP_YEAR, 0);
         hour = getIntParam(EXP_HOUR, 0);
         min = getIntParam(EXP_MINUTE, 0);
         ampm = getIntParam(EXP_AM_PM);

         // Adds 12 only when the am/pm field reads both as 1 and as true, for example hour 3
         // becomes 15; in every other case the hour is kept as entered.
         if ((ampm == 1) && getBoolParam(EXP_AM_PM))
         {
            hour = hour + 12;
         }
         pos.setIndex(0);
         // The month parameter is zero-based, so month 1 with day 30 builds "2/30/…", which strict
         // parsing rejects.
         String newdate = ((month + 1) + "/" + day + "/" + year + ""); // month param range: (0~11)
         Date d = new Date();
         formatter.setLenient(false);
         d = formatter.parse(newdate,pos);
         // A null result means the date failed strict parsing, so the invalid-date message is
         // thrown before the interaction is touched.
         if ( d == null)
         {
            err = invalidDate;
            throw new BusinessObjectException(err);
         }

         // Update the interaction
         Calendar newCalendar = Calendar.getInstance();
         // Clearing first sets seconds and milliseconds to zero, so the stored time is exact to
         // the minute; set takes the zero-based month directly.
         newCalendar.clear();
         newCalendar.set(year,month,day,hour,min);
         Date date = newCalendar.getTime();
         // The null reference is what makes the constructor read this back as EXPIRE_AT.
         inter.setExternalExpirationDate(date,null);
      }
      else if ( EXPIRE_IN.equals(getStringParam(P_EXPIRE)) )
      {
         int day, hour, min, sec;
         String ref;

         day = getIntParam(EXP_REF_DAY, 0);
         hour = getIntParam(EXP_REF_HOUR, 0);
         min = getIntParam(EXP_REF_MIN, 0);
         sec = getIntParam(EXP_REF_SEC, 0);
         ref = getStringParam(EXP_REF);
         // Negative parts are rejected with the same invalid-date message that the fixed-date mode
         // uses.
         if ( (day < 0) || (hour < 0) || (min < 0) || (sec < 0) )
         {
            throw new BusinessObjectException(invalidDate);
         }
         // An all-zero delta gets its own error message because it would add no offset to the base
         // instant.
         if ( (day == 0) && (hour == 0) && (min == 0) && (sec == 0) )
         {
            throw new BusinessObjectException( I18n.get("message.edit.externalExpiration.error", locale, new Object[0]) );
         }

         Calendar newCalendar = Calendar.getInstance();
         newCalendar.clear();
         // The delta is stored as an offset from this fixed base instant in the default time zone.
         // For example, 3 days, 4 hours and 5 minutes gives day-of-year 4 at 04:05:00, which the
         // getHtmlRef methods turn back into fields.
         newCalendar.set(2000,0,1,0,0,0);  // year,mon,day,hour,min,sec
         newCalendar.add(Calendar.DAY_OF_YEAR, day);
         newCalendar.add(Calendar.HOUR_OF_DAY, hour);
         // Calendar.add carries overflow into larger fields, so 90 minutes is stored as 1 hour 30
         // minutes and shows that way when read back.
         newCalendar.add(Calendar.MINUTE, min);
         newCalendar.add(Calendar.SECOND, sec);

         Date date = newCalendar.getTime();
         // Saving the reference with the date marks it as a delta, which matches the constructor's
         // EXPIRE_IN test.
         inter.setExternalExpirationDate(date,ref);
      }
      else
      {
         // Any other or missing mode value clears both date and reference, which the constructor
         // reads back as never expiring.
         inter.setExternalExpirationDate(null,null);
      }
   }

   public void processEvent( UIEvent ev)
   {
      // Refreshes the mode from the request so the radio and the disabled getters show the new
      // choice. The date is cleared in every case, and the reference is kept unless the mode is
      // never.
      messageExpireState = getStringParam(P_EXPIRE);
      if ( NEVER_EXPIRE.equals(messageExpireState) )
         inter.setExternalExpirationDate(null,null);
      else
         inter.setExternalExpirationDate(null,inter.getExternalExpirationReference());
   }

   public String getHtmlRadioBox (String value)
   {
      // Guards against a null mode, which leaves every radio unchecked.
      boolean checked = (messageExpireState != null) && messageExpireState.equals(value);
      return this.getHtmlNameValue(P_EXPIRE, value,
            checked, false);
   }

   public String getHtmlExpiredAtDisabledString()
   {
      // The fixed-date inputs stay enabled in EXPIRE_AT mode and also when the mode is null or
      // unrecognised.
      if ( NEVER_EXPIRE.equals(messageExpireState) ||
            EXPIRE_IN.equals(messageExpireState) )
         return "disabled";
      else
         return "";
   }

   /**
    * The delta inputs stay enabled in EXPIRE_IN mode and also when the mode is null or
    * unrecognised.
    */
   public String getHtmlExpiredInDisabledString()
   {
      if ( NEVER_EXPIRE.equals(messageExpireState) ||
            EXPIRE_AT.equals(messageExpireState) )
         return "disabled";
      else
         return "";
   }

   public String getHtmlRefDay(String name, Calendar cal)
   {
      String value = "0";
      // DAY_OF_YEAR is 1 on the base day, so subtracting 1 gives back the day count: a stored
      // day-of-year of 4 shows 3 days.
      if ( cal != null )
         value = (cal.get(Calendar.DAY_OF_YEAR) - 1) + "";
      return getHtmlNameValue(name,value);
   }

   public String getHtmlRefHour(String name, Calendar cal)
   {
      String value = "0";
      // Hours are read directly because setValues built them onto the base time of 00:00.
      if ( cal != null )
         value = cal.get(Calendar.HOUR_OF_DAY) + "";
      return getHtmlNameValue(name,value);
   }

   public String getHtmlRefMin(String name, Calendar cal)
   {
      String value = "0";
      if ( cal != null )
         value = cal.get(Calendar.MINUTE) + "";
      return getHtmlNameValue(name,value);
   }

   public String getHtmlRefSec(String name, Calendar cal)
   {
      String value = "0";
      if ( cal != null )
         value = cal.get(Calendar.SECOND) + "";
      return getHtmlNameValue(name,value);
   }
}
