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

      long leap = ((years - 1970) / 4);
     int M = new Long(months).intValue();
     long total_days = 0;
      // Adds up the lengths of the first M months. A month above 12 runs past the table and throws
      // ArrayIndexOutOfBoundsException, and a month of 0 or less adds nothing.
      for ( int i = 0;  i < M; i++)
     {
      total_days += days_in_the_month[i];
     }

      long lYears  = (years*356*24*60*60);
      long lMonths = (total_days*24*60*60);
      long lDays   = ((days+leap)*24*60*60);
      long l = 0;

      if ( years < 1970 )
      {
          bLessThan1970 = true;

          years = (years - 1970);

          l = 0 - lYears - lMonths - lDays;
      }
      else
      {
          years = (years - 1970);

          l = lYears + lMonths + lDays;
      }
      date = new Date(l);
   }

   public Date getDate()
   {
      return date;
   }


}
