package com.soltedex.connect.gui.lib;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class giving the locale of the current request.
 * 
 */
public class BrowserLocaleHelper {

	/**
     * return current request locale, or null if there is no current request
     */
	public static Locale getBrowserLocale() {
	    // Reads the request bound to this thread by BaseServlet.service, and is null outside
	    // request handling.
	    HttpServletRequest lrequest=BaseServlet.getRequest();
	    if (lrequest!=null) {
	    	return lrequest.getLocale();
	    }
	    return null;
	}

}
