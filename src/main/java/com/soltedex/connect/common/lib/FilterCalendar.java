package com.soltedex.connect.common.lib;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
*  A collection of date helper functions, useful for moving
* a date/time value back and forth between various grained
* values.
*
*/

public class FilterCalendar extends GregorianCalendar
{
   //-------------------------------- Methods --------------------------------

   /**
	* Set the date to the beginning of the day.
	*   i.e. May 27, 2001 11:23 AM becomes May 27, 2001 12:00 AM
	*/
   public void beginningOfDay()
   {
	   // HOUR is the 12-hour field, so the day is only pinned to 00:00:00.000 once AM_PM is also
	   // set to AM; setting HOUR alone would leave a PM time at noon.
	   Debug.TQV.println( "FilterCalendar.java: set date/time to the beginning of the day." );
	   Debug.TQV.println( "Date/time: " + getTime() );
	   set( Calendar.HOUR, 0 );
	   set( Calendar.MINUTE, 0 );
	   set( Calendar.SECOND, 0 );
	   set( Calendar.MILLISECOND, 0 );
	   set( Calendar.AM_PM, Calendar.AM );
	   Debug.TQV.println( "Set to: " + getTime() );
   } // end of beginningOfDay( )

   /**
	* Set the date to the end of the day.
	*   i.e. May 27, 2001 11:23 AM becomes May 27, 2001 11:59 PM
	*/
   public void endOfDay()
   {
	   Debug.TQV.println( "FilterCalendar.java: set date/time to the end of the day." );
	   Debug.TQV.println( "Date/time: " + getTime() );
	   // Remember the date of the original value.
	   GregorianCalendar tempc = new GregorianCalendar();
	   // Copy of the original date, taken before any field changes, so a day shift caused by the
	   // setters below can be detected.
	   tempc.setTime( getTime() );

	   set( Calendar.HOUR, 11 );
	   set( Calendar.MINUTE, 59 );
	   set( Calendar.SECOND, 59 );
	   set( Calendar.MILLISECOND, 999 );
	   set( Calendar.AM_PM, Calendar.PM );

	   // Check if the date has changed.
	   if( get( Calendar.DATE ) != tempc.get( Calendar.DATE ) )
	   {
		   // Set it back one day, but still at the end of day.
		   add( Calendar.DATE, -1 );
		   // The setters moved the day, so step back one day; the time stays at 23:59:59.999.
		   Debug.TQV.println( "Date/time fixed." );
	   }
	   Debug.TQV.println( "Set to: " + getTime() );
   } // end of endOfDay( )

} // end of class FilterCalendar
