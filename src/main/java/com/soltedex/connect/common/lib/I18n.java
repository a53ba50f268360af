package com.soltedex.connect.common.lib;

import com.solritra.common.logging.Errors;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class is used to retrieve internationalized strings and to
 * do simple formatting of messages and numbers.
 */

public class I18n
{
	/**
	 * Reads key from the "messages" bundle for locale. A missing bundle, a missing key or a
	 * formatting error is logged, and the key itself is returned, so callers never get null from a
	 * failed lookup.
	 */
	static public String get( String key, Locale locale, Object... params )
	{
		String rtn;
		String bundleValue = null;
		try
		{
			// Get the resource bundle for the given locale
			ResourceBundle bundle = ResourceBundle.getBundle( "messages", locale );
			bundleValue = bundle.getString( key );

			// If the params array is not null and has elements then do a message format and
			// then return that. Otherwise, just return what is in the bundle.
			if ( ( null != params ) && ( params.length > 0 ) )
			{
				  //
				  // message := messageFormat( string, params );
				  //
				  // This is a simple routine to do message formatting that
				  // returns a result of "string" with parameters substituted
				  // as specified by the string.
				  //
				  // For example:
				  //   string = "Person {1} has {2,number,integer} credit cards."
				  //   params[1] = "John Doe"
				  //   params[2] = 1234
				  //   message := "Person John Doe has 1,234 credit cards."
				  rtn = MessageFormat.format( bundleValue, params );
			  }
			  else
			  {
				  // Just pass back what is in the properties file
				  rtn = bundleValue;
			  }
		  }

		  catch (Exception x)
		  {
			  // In case of an exception, just use the key for an indication in the logs.
			  Errors.println( x, "Error: missing resource: " + key );

			  // Just indicate what the key is
			  rtn = key;
		  }

		  return rtn;
	  }

	//
	// Do not specify the locale but use the JVM default
	//
	static public String get( String key, Object... params )
	{
		String rtn;
		String bundleValue = null;
		try
		{
			// Get the resource bundle using the applications default
			ResourceBundle bundle = ResourceBundle.getBundle( "messages" );
			bundleValue = bundle.getString( key );

			// If the params array is not null and has elements then do a message format and
			// then return that. Otherwise, just return what is in the bundle.
			if ( ( null != params ) && ( params.length > 0 ) )
			{
				  //
				  // message := messageFormat( string, params );
				  //
				  // This is a simple routine to do message formatting that
				  // returns a result of "string" with parameters substituted
				  // as specified by the string.
				  //
				  // For example:
				  //   string = "Person {1} has {2,number,integer} credit cards."
				  //   params[1] = "John Doe"
				  //   params[2] = 1234
				  //   message := "Person John Doe has 1,234 credit cards."
				  rtn = MessageFormat.format( bundleValue, params );
			  }
			  else
			  {
				  // Just pass back what is in the properties file
				  rtn = bundleValue;
			  }
		  }

		  catch ( Exception x )
		  {
			  // In case of an exception, just use the key for an indication in the logs.
			  Errors.println( x, "Error: missing resource: " + key );

			  // Just indicate what the key is
			  rtn = key;
		  }

		  return rtn;
	  }

	//
	// Returns a long to a localized string
	//
	static public String getLongAsLocalizedString( long val, Locale locale )
	{
		String rtn = null;

		// Grouping and separators follow the locale: 1234567 gives "1,234,567" for US English and
		// "1.234.567" for German.
		NumberFormat nf = NumberFormat.getInstance( locale );

		rtn = nf.format( val );

		return rtn;
	} // getLongAsLocalizedString()
}
