package com.soltedex.connect.server.tracker.servlet;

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
import com.soltedex.connect.server.tracker.HTTPRequest;

import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The ServletCookie class is a cookie for the tracker servlet
 * container and will enhance the servlet api cookie with features
 * such as defaulting the cookie domain to something better suited
 * to the application.
 */
public class ServletCookie extends Cookie {
  // Data Attributes
  
  /**
   * The id to give the customer cookie.
   */
  public static final String KC_CUSTOMER = "kc_customer";
  
  /**
   * The id to give the click cookie.
   */
  public static final String KC_CLICK = "kc_click";
  
  /**
   * The id to give the confirmation cookie.
   */
  public static final String KC_CONFIRM = "kc_confirm";
  
  /**
   * Conversion state: no tracker cookie found.
   */
  private static final int NO_COOKIE = 0;
  
  /**
   * Conversion state: only a customer cookie found.
   */
  private static final int CUSTOMER_COOKIE = 1;
  
  /**
   * Conversion state: a valid click cookie found.
   */
  private static final int CLICK_COOKIE = 2;
  
  /**
   * Conversion state: a confirmation cookie found.
   */
  private static final int CONFIRMED_COOKIE = 3;
  
  /**
   * The default domain of cookies.
   */
  private static String defaultDomain;
  
  // Cookie Factory Methods
  
  public static ServletCookie createCustomer(long customerId,
      HttpServletRequest request) {
    ServletCookie cookie = new ServletCookie(KC_CUSTOMER,
        String.valueOf(customerId));
    // A domain from the Host header replaces the default set in the constructor; when the header
    // gives none, the default stays.
    String domain = parseFromHost(request.getHeader("host"));
    if (domain != null) {
      cookie.setDomain(domain);
    }
    return cookie;
  }

  public static ServletCookie createConfirm(HttpServletRequest request) {
    // Only the cookie's name is checked in updateLogEntry, so the timestamp value is
    // informational.
    ServletCookie cookie = new ServletCookie(KC_CONFIRM, new Date().toString());
    String domain = parseFromHost(request.getHeader("host"));
    if (domain != null) {
      cookie.setDomain(domain);
    }
    return cookie;
  }

  public static ServletCookie createClick(long instanceId, String context,
      HttpServletRequest request) {
    // The instance id suffix, as in "kc_click_42", lets several click cookies coexist;
    // updateLogEntry matches them by the "kc_click" prefix and resolves the value through
    // AliasedLinkCache.
    ServletCookie cookie = new ServletCookie(KC_CLICK + "_" + instanceId,
        context);
    String domain = parseFromHost(request.getHeader("host"));
    if (domain != null) {
      cookie.setDomain(domain);
    }
    return cookie;
  }

  // Static Methods
  
  public static String parseCookieDomain(HTTPRequest httpRequest) {
    // Okay, we need to parse the domain as follows:
    // http://www.localhost.com/blah.ext should return .localhost.com
    // http://www.google.com/good should return .google.com
    // http://yahoo.com/whatever should return .yahoo.com
    // http://localhost/whatever and http://localhost should return nothing.
    // We start by searching for the host header.  If its not found, we then
    // look in the URI.  The host header will be of the format foo.bar
    // and the absolutepath of the format http://foo.bar/blah*
    String hostDomain = parseFromHost(httpRequest.getHeader("host"));
    if (hostDomain == null) {
      // Used when the Host header is missing or yields no domain, such as a bare IP or a
      // single-label host.
      hostDomain = parseCookieDomainFromUrl(httpRequest.getUri());
    }
    return hostDomain;
  }
  
  private static String parseFromHost(String host) {
    // Sanity checks
    if (host == null) {
      return null;
    }
    // Strip any port.  With more than 2 entries in the token list, we
    // return the '.' followed by the 2nd through last entries.  With
    // exactly 2 entries we prefix a '.', with fewer we return null.
    String returnDomain = host;
    int index = returnDomain.indexOf(':');
    if (index > -1) {
      returnDomain = returnDomain.substring(0, index);
    }
    // An IP address has no parent domain, so the cookie stays with the host.
    if (returnDomain.matches("[0-9.]+")) {
      return null;
    }
    VArray array = Parser.getTokenList(returnDomain, '.');
    switch (array.size()) {
      case 0:
      case 1:
        return null;
      case 2:
        returnDomain = "." + returnDomain;
        break;
      default:
        index = returnDomain.indexOf('.');
        if (index > -1) {
          returnDomain = returnDomain.substring(index);
        } else {
          Debug.assertSkip(false, "Array out of boundary when " +
            "parsing cookie domain out of " + returnDomain);
          return null;
        }
    }
    return returnDomain;
  }

  public static String parseCookieDomainFromUrl(String absPath) {
    // FIXME: handle https
    String absPathLower = absPath.toLowerCase();
    // Any scheme other than http yields null. absPath must not be null, because toLowerCase would
    // throw.
    if (!absPathLower.startsWith("http://")) {
      return null;
    }
    absPathLower = absPathLower.substring(7);
    int index = absPathLower.indexOf('/');
    if (index > -1) {
      absPathLower = absPathLower.substring(0, index);
    }
    return parseFromHost(absPathLower);
  }
  
  /**
   * This is a lazy one-time setup under the class lock. If the tracker URL yields no domain,
   * defaultDomain stays null and this whole block reruns on every later construction.
   */
  private static synchronized void initStatics() {
    if (defaultDomain == null) {
      synchronized (TrackerHostPath.getInstance()) {
        defaultDomain = TrackerHostPath.getInstance().getURL();
        TrackerHostPath.getInstance().registerImmutableCached();
      }
      defaultDomain = parseCookieDomainFromUrl(defaultDomain);
      /*
       * Load and cache the cookie lifecycle parameters early.
       */
      CustomerCookieLifeCycle.getInstance().getSeconds();
      CustomerCookieLifeCycle.getInstance().registerImmutableCached();
      ClickCookieLifeCycle.getInstance().getSeconds();
      ClickCookieLifeCycle.getInstance().registerImmutableCached();
      ConfirmedCookieLifeCycle.getInstance().getSeconds();
      ConfirmedCookieLifeCycle.getInstance().registerImmutableCached();
    }
  }

  private ServletCookie(String name, String value) {
    super(name, value);
    initStatics();
    // Default the domain to the one derived from the tracker host path, when it gives one.
    if (defaultDomain != null) {
      super.setDomain(defaultDomain);
    }
  }

  // Generic Methods
  
  public static Cookie[] createFromCookieString(String cookies) {
    // The result is never null; null input gives an empty array.
    Cookie[] cookieArray = new Cookie[0];
    if (cookies == null) {
      return cookieArray;
    }
    // Pieces without an '=' are dropped.
    String[] vals = Parser.getTokenArray(cookies, ';');
    VArray interArray = new VArray();
    for (int i = 0; i < vals.length; i++) {
      Cookie cookie = createCookieByNameValue(vals[i]);
      if (cookie != null) {
        interArray.addElement(cookie);
      }
    }
    cookieArray = new Cookie[interArray.size()];
    for (int i = 0; i < cookieArray.length; i++) {
      cookieArray[i] = (Cookie) interArray.elementAt(i);
    }
    return cookieArray;
  }

  private static Cookie createCookieByNameValue(String nameValue) {
    // The split is at the first '=', so "a=b=c" gives name "a" and value "b=c". A name the servlet
    // Cookie constructor rejects makes it throw IllegalArgumentException, which is not caught
    // here.
    int index = nameValue.indexOf("=");
    if (index == -1) {
      return null;
    }
    String fieldName  = nameValue.substring(0, index).trim();
    String fieldValue = nameValue.substring(index + 1).trim();
    Cookie cookie = new Cookie(fieldName, fieldValue);
    cookie.setValue(fieldValue);
    return cookie;
  }

  public static void updateLogEntry(ConversionLogEntry convLogEntry,
      String cookieString) {
    // First we have to retrieve all cookie data.
    Cookie[] cookies = ServletCookie.createFromCookieString(cookieString);
    // Iteratively look for customer, click and confirm cookies.
    int state = NO_COOKIE;
    // A missing or non-numeric customer value leaves 0.
    int customerId = 0;
    VArray linkContexts = new VArray();
    Debug.TRV.println("There are " + cookies.length + " cookies.");
    for (int i = 0; i < cookies.length; i++) {
      Debug.TRV.println("cookie " + i + ": " + cookies[i].getName());
      // A customer cookie never downgrades a click state, but a later valid click upgrades a
      // customer state. The last customer cookie's id wins.
      if (cookies[i].getName().equals(KC_CUSTOMER)) {
        // A click state takes precedence over the customer state.
        if (state != CLICK_COOKIE) {
          state = CUSTOMER_COOKIE;
        }
        // We definitely update the customer info.
        customerId = Numbers.getInt(cookies[i].getValue(), 0);
      } else if (cookies[i].getName().startsWith(KC_CLICK)) {
        // Its a click cookie of some form.
        // Verify its a real linkID
        LinkContext lc = AliasedLinkCache.getInstance().
          getIDs(cookies[i].getValue());
        // Click cookies whose value is not a known link are ignored and leave the state unchanged.
        if (lc != null) {
          state = CLICK_COOKIE;
          linkContexts.addElement(lc);
        } 
      } else if (cookies[i].getName().equals(KC_CONFIRM)) {
        // Its a confirm cookie, which ends the search.
        state = CONFIRMED_COOKIE;
        // A confirm cookie overrides any click or customer state seen before it, and later cookies
        // are not examined.
        break;
      }
    }
    Debug.TRV.println("Conversion state: " + state);
    // In NO_COOKIE state the log entry is left untouched.
    switch (state) {
      case CLICK_COOKIE:
        // A single valid click is set directly; several are passed on as a list.
        if (linkContexts.size() == 1) {
          convLogEntry.setLinkContext((LinkContext) linkContexts.elementAt(0));
        } else {
          // need conflict resolution
          convLogEntry.setLinkContextList(linkContexts);
        }
        break;
      case CUSTOMER_COOKIE:
        convLogEntry.setCustomerIdOnly(customerId);
        break;
      case CONFIRMED_COOKIE:
        // For now, just set the detector data.
        convLogEntry.setDetectorData("");
        break;
    }
  }
}
