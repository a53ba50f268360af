package com.soltedex.connect.common.messageengine;

import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.lib.Version;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Date;

/**
 * Some notify and misc utility functions.
 */
public class CRMUtils 
{
	/**
	 * Return a string in HTML format representing the date for the browser
	 * locale.
	 * 
	 * @param date date for which to get the date
	 * @return the 'pretty' date string
	 */
	public static String getHtmlDate(Date date) 
	{
		// A null date gives an empty string, while getHtmlTimeDate gives a non-breaking space.
		if (date == null) {
			return "";
		}
		
		return Localizer.getLocalizedDate(date, Localizer
				.getBrowserLocale());
	}
	
	/**
	 * Return a string in HTML format representing the date and time for
	 * the browser locale.
	 * 
	 * @param date date&time for which to get the date
	 * @return the 'pretty' date string
	 */
	public static String getHtmlTimeDate(Date date) 
	{
		if (date == null) {
			// The HTML space keeps an empty table cell from collapsing.
			return "&nbsp;";
		}
		
		return Localizer.getLocalizedDateTime(date, 
				Localizer.getBrowserLocale());
	}
	

	/**
	 * Return a string in HTML format representing the time for the browser
	 * locale.
	 * 
	 * @param hours   the time hours
	 * @param minutes the time minutes
	 * @return the 'pretty' time string
	 */
	public static String getHtmlTime(int hours, int minutes) {
		return Localizer.getLocalizedTimeShort(hours, minutes, 
				Localizer.getBrowserLocale());
	}
	
	/**
	 * Returns true if the error should cause an email to be sent. Force the config
	 * object to be initialized.
	 */
	public static boolean shouldNotify(CRMError error) {
		// Severities 10 and 20 alone trigger mail. Calling getInstance first makes sure Config is
		// loaded before the severity is checked.
		return (Config.getInstance() != null && (error.getSeverity() == 10 
				|| error.getSeverity() == 20) );
	}
	
	/**
	 * Constructs an email based on the error's notification list and machine name
	 *
	 * @return SimpleEmailMessage the email object
	 */
	public static SimpleEmailMessage getEmail(CRMError error)
	{
		SimpleEmailMessage msg = new SimpleEmailMessage();
	
		String machine = Util.getLocalHostName();
	
		msg.setRecipients(error.getNotificationList());
		// The host name in the subject shows which machine raised the error.
		msg.setSubject("CT Error (" + machine + "): " + Config.getErrorName(error.getType()));
	
		StringBuffer body = new StringBuffer();
		body.append("The following error occurred at ");
		// Error time is epoch milliseconds, formatted with the default Date toString.
		body.append(new Date(error.getTime()));
		body.append(Util.newLine).append(Util.newLine);
		body.append(error.toString());
		body.append(Util.newLine).append(Util.newLine);
		body.append("Version: " + Version.version).append(Util.newLine);
		body.append("Machine: " + machine).append(Util.newLine);
		msg.setBody(body.toString());
      
		return msg;
	}
}
