package com.soltedex.connect.server.test.testcase;

import java.util.Date;

/**
 * Builds a Date from a fixed-width "MM/DD/YYYY" string.
 */
class TestDate
{
   private long millis = 0;
   private long seconds                     = 0;
   private long minutes                     = 0;
   private long hours                       = 0;
   private long days                        = 0;
   private long months                      = 0;
   private long years                       = 0;
   private boolean bLessThan1970 = false;
   private long dateAsLong = 0;
   private Date date = null;

   private String sDay     = null;
   private String sMonth   = null;
   private String sYear    = null;
   private String format   = null;
   private String value    = null;

   long[] days_in_the_month = { 31,28,31,30,31,30,31,31,30,31,30,31 };

   /**
    * Throws IllegalArgumentException if the string is not exactly 10 characters or a field is not
    * numeric.
    */
   public TestDate(String dateStringValue) throws IllegalArgumentException
   {
      value = dateStringValue;
      calculateDateValues();
   }

   /*
    * Converts the value, given in the format "MM/DD/YYYY", into a Date
    * object counted from January 1, 1970.
    */
   private void calculateDateValues() throws IllegalArgumentException
   {
      // Make sure that the Value has the correct format of MM/DD/YYYY
      if (value.length() != 10)
      {
         throw new IllegalArgumentException(
            "Date <"+ value +"> has IllegalArgumentFormat");
      }
      // Fixed positions: "03/15/1999" gives month "03", day "15" and year "1999". The separator
      // characters are never checked.
      sMonth = value.substring(0,2);
      sDay   = value.substring(3,5);
      sYear  = value.substring(6,10);

      try
      {
         days = new Long(sDay).longValue();
      }
      catch (Exception e)
      {
         throw new IllegalArgumentException(
            "Days contians Illegal value <"+ sDay +">");
      }

      try
      {
         months= new Long(sMonth).longValue();
      }
      catch (Exception e)
      {
       throw new IllegalArgumentException(
         "Month contians Illegal value <"+ sMonth +">");
      }

      try
      {
         years = new Long(sYear).longValue();
      }
      catch (Exception e)
      {
       throw new IllegalArgumentException(
            "Year contians Illegal value <"+ sYear +">");
      }

      // Leap days between January 1, 1970 and the date (negative before 1970), this year's
      // February 29 included once it has passed.
      long leap = Math.floorDiv(years - 1969, 4) + ((years % 4 == 0 && months > 2) ? 1 : 0);
     int M = new Long(months).intValue();
     long total_days = 0;
      // Adds up the lengths of the months before month M. A month above 13 runs past the table and throws
      // ArrayIndexOutOfBoundsException, and a month of 1 or less adds nothing.
      for ( int i = 0;  i < M - 1; i++)
     {
      total_days += days_in_the_month[i];
     }

      long lYears  = ((years - 1970)*365*24*60*60);
      long lMonths = (total_days*24*60*60);
      // The day of the month itself has not elapsed yet.
      long lDays   = ((days-1+leap)*24*60*60);
      long l = 0;

      if ( years < 1970 )
      {
          bLessThan1970 = true;

          years = (years - 1970);

          // lYears is negative here, so the sum counts back from 1970.
          l = lYears + lMonths + lDays;
      }
      else
      {
          years = (years - 1970);

          l = lYears + lMonths + lDays;
      }
      date = new Date(l * 1000);
   }

   public Date getDate()
   {
      return date;
   }


}
