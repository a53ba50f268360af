/*
 * Builds and reads the tracker's three cookie kinds: a customer cookie holding the customer id,
 * per-instance click cookies holding an aliased link context, and a confirmation cookie. Every
 * cookie gets a domain derived from the tracker host URL and a max age set from its name, with
 * both loaded once from system parameters by initStatics. The factories may replace that domain
 * with the request's host domain. updateLogEntry parses an incoming cookie header and writes the
 * strongest conversion evidence it finds into a ConversionLogEntry.
 */
package com.soltedex.connect.server.tracker;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LinkContext;
import com.soltedex.connect.common.sysparam.tracker.ClickCookieLifeCycle;
import com.soltedex.connect.common.sysparam.tracker.ConfirmedCookieLifeCycle;
import com.soltedex.connect.common.sysparam.tracker.CustomerCookieLifeCycle;
import com.soltedex.connect.common.sysparam.tracker.TrackerHostPath;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;
import com.soltedex.connect.server.logger.ConversionLogEntry;

import java.util.Date;

public class TrackerCookie extends Cookie {

    // cookie names
    public static final String
    KC_CUSTOMER = "kc_customer", KC_CLICK = "kc_click", KC_CONFIRM = "kc_confirm";

    // life of cookie in seconds
    private static long
    LIFE_OF_KC_CUSTOMER = 0, LIFE_OF_KC_CLICK = 0, LIFE_OF_KC_CONFIRMED = 0;

    // cookie type
    private static final int
    NO_COOKIE = 0, CUSTOMER_COOKIE = 1, CLICK_COOKIE = 2, CONFIRMED_COOKIE = 3;

    public static TrackerCookie createCustomer (
	long customerId, HTTPRequest request) {

	TrackerCookie cookie = new TrackerCookie ();
	// setName also applies the max age, so factories must set the name through it.
	cookie.setName (KC_CUSTOMER);
	cookie.setValue (String.valueOf (customerId));

	String domain = request.getHostDomain();
	if (domain != null) cookie.setDomain (domain);
	return cookie;

    }	// createCustomer ()

    public static TrackerCookie createConfirm (HTTPRequest request) {

	TrackerCookie cookie = new TrackerCookie ();
	cookie.setName (KC_CONFIRM);
	// Only the name of this cookie is inspected by updateLogEntry; the date value is not read
	// back.
	cookie.setValue (new Date().toString());

	String domain = request.getHostDomain();
	if (domain != null) cookie.setDomain (domain);
	return cookie;

    }	// createConfirm ()

    public static TrackerCookie createClick (
	long instanceId, String context, HTTPRequest request) {

	TrackerCookie cookie = new TrackerCookie ();
	// Instance id 42 gives the name "kc_click_42"; setName matches it by the kc_click prefix.
	cookie.setName (KC_CLICK + "_" + instanceId);
	cookie.setValue (context);

	String domain = request.getHostDomain();
	if (domain != null) cookie.setDomain (domain);
	return cookie;

    }	// createClick

    public static String parseCookieDomain (HTTPRequest request) {

	// Prefers the Host header and falls back to the request URI only when the header is absent or
	// too short to yield a domain.
	String hostDomain = parseFromHost (request.getHeader ("host"));
	if (hostDomain == null) {

	    hostDomain = parseCookieDomainFromUrl (request.getUri ());

	}	// if

	return hostDomain;

    }	// parseCookieDomain ()

    private static String parseFromHost (String host) {

	if (host == null) return null;

	String returnDomain = host;

	// first check whether there is port number
	int index = returnDomain.indexOf (':');
	if (index > -1) returnDomain = returnDomain.substring (0, index);

	VArray array = Parser.getTokenList (returnDomain, '.');

	int size = array.size ();
	switch (size) {

	case 0:
	case 1:

	return null;

	    case 2:
	        returnDomain = "." + returnDomain;
	        return returnDomain;

	    default:

	        index = returnDomain.indexOf ('.');
	        if (index > -1) {

		    returnDomain = returnDomain.substring (index);
		    return returnDomain;

		}	// if

	} // switch

	Debug.assertSkip (false, "Array out of boundary when parsing cookie domain out of " + returnDomain);

	return null;

    }	// parseFromHost ()

    public static String parseCookieDomainFromUrl (String absPath) {

	String absPathLower = absPath.toLowerCase();
	// Only plain http URLs are accepted, compared case-insensitively; any other scheme returns
	// null.
	if (!absPathLower.startsWith("http://"))
	    return null;

	absPathLower = absPathLower.substring(7);
	int index = absPathLower.indexOf('/');
	if (index > -1) absPathLower = absPathLower.substring(0, index);

	return parseFromHost (absPathLower);

    }	// parseCookieDomainFromUrl ()

    private static synchronized void initStatics () {

	// A non-null defaultDomain marks the statics as loaded, so later cookie constructions skip
	// this block.
	if (defaultDomain == null) {

	    // Reads the tracker host URL while holding that parameter's monitor and marks it cached as
	    // immutable, so later changes are not pushed here.
	    synchronized (TrackerHostPath.getInstance()) {

	        defaultDomain = TrackerHostPath.getInstance().getURL();
		TrackerHostPath.getInstance().registerImmutableCached();

	    }	// synchronized

	    defaultDomain = parseCookieDomainFromUrl (defaultDomain);

	    LIFE_OF_KC_CUSTOMER = CustomerCookieLifeCycle
				  .getInstance()
				  .getSeconds();

	    CustomerCookieLifeCycle
	    .getInstance()
	    .registerImmutableCached();

	    LIFE_OF_KC_CLICK = ClickCookieLifeCycle
			       .getInstance()
			       .getSeconds();

	    ClickCookieLifeCycle
	    .getInstance()
	    .registerImmutableCached();

	    LIFE_OF_KC_CONFIRMED = ConfirmedCookieLifeCycle
				   .getInstance()
				   .getSeconds();

	    ConfirmedCookieLifeCycle
	    .getInstance()
	    .registerImmutableCached();

	}	// if

    }	// initStatics ()

    // sysparam
    //
    private static String
    defaultDomain;

    // constructor
    //
    private TrackerCookie () {

	super ();
	// Must run before setDomain so defaultDomain is loaded for the first cookie created.
	initStatics ();
	super.setDomain (defaultDomain);

    }	// TrackerCookie ()

    @Override
    public void setName (String name) {

	super.setName (name);
	if (name.equals (KC_CUSTOMER)) {

	    super.setMaxAge (LIFE_OF_KC_CUSTOMER);

	} else if (name.startsWith (KC_CLICK)) {

	    super.setMaxAge (LIFE_OF_KC_CLICK);

	} else if (name.equals (KC_CONFIRM)) {

	    super.setMaxAge (LIFE_OF_KC_CONFIRMED);

	}	// if

    }	// setName ()

    public static void updateLogEntry (
	ConversionLogEntry convLogEntry, String cookieString) {

	Cookie[] cookies = Cookie.createFromCookieString (cookieString);

	// State ranks the evidence: a confirm cookie beats click cookies, which beat a customer
	// cookie.
	int state = NO_COOKIE, customerId = 0;
	VArray linkContexts = new VArray ();

	Debug.TRV.println("There are " + cookies.length + " cookies.");

	for (int i = 0; i < cookies.length; i++) {

	    Debug.TRV.println("cookie " + i + ": " + cookies[i].getName());

	    if (cookies[i].getName().equals (KC_CUSTOMER)) {

		// A customer cookie never downgrades an already seen click state, though a later
		// resolvable click cookie still upgrades it.
		if (state != CLICK_COOKIE) state = CUSTOMER_COOKIE;

		// A non-numeric value yields customer id 0.
		customerId = (Numbers.getInt (cookies[i].getValue(), 0));

	    } else if (cookies[i].getName().startsWith (KC_CLICK)) {

		LinkContext lc =
		AliasedLinkCache.getInstance().getIDs(cookies[i].getValue());

		// click cookies that match no known alias are skipped
		if (lc != null) {

		    state = CLICK_COOKIE;
		    linkContexts.addElement (lc);

		}	// if

	    } else if (cookies[i].getName().equals (KC_CONFIRM)) {

		state = CONFIRMED_COOKIE;
		// Stops scanning at the first confirm cookie; any contexts gathered so far are then
		// ignored by the switch.
		break;

	    }	// if

	}	// for

	Debug.TRV.println("Conversion state: " + state);

	switch (state) {

	    case NO_COOKIE:
	    break;

	    case CUSTOMER_COOKIE:

		convLogEntry.setCustomerIdOnly (customerId);
		break;

	    case CLICK_COOKIE:

		// Example: cookies kc_customer=7 and one resolvable kc_click_3 end in CLICK_COOKIE with
		// one context, so setLinkContext is used; two resolvable click cookies would go to
		// setLinkContextList.
		if (linkContexts.size() == 1) {

		    convLogEntry.setLinkContext (
			(LinkContext) linkContexts.elementAt (0));

		} else {

		    convLogEntry.setLinkContextList (linkContexts);

		}
		break;

	    case CONFIRMED_COOKIE:

		convLogEntry.setDetectorData ("");
		break;

	}	// switch

    }	// updateLogEntry ()

}	// TrackerCookie
