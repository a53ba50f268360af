/*
 * Describes the requesting browser: type and version are derived from the User-Agent header, and
 * locale, referer and host are taken from the request. getCurrentInstance caches one instance per
 * request in the request map. Detection runs its checks in sequence, and a later match overwrites
 * the type. For example, a user agent containing both "mozilla" and "safari" becomes Mozilla first
 * and then Safari. Any exception during detection is caught, keeping whatever type and version
 * were set before it.
 */
package com.soltedex.connect.jsf.component.util;

import java.io.Serializable;
import java.util.Locale;

import javax.faces.context.FacesContext;

import simplica.util.CommonUtils;

/**
 * 
 *  Class containing information regarding a client.
 * 
 */
public class Client implements Serializable {

    /**
     * Request-map key under which getCurrentInstance caches the instance for the rest of the
     * request.
     */
    private static final String REQUEST_MAP_KEY = "ecruiser.client";

    public static final String UNKNOWN_TYPE = "Unknown Client";

    public static final String IE_TYPE = "Internet Explorer";
    
    public static final String NETSCAPE_TYPE = "Netscape";

    public static final String MOZILLA_TYPE = "Mozilla";

    public static final String FIREFOX_TYPE = "Firefox";

    public static final String OPERA_TYPE = "Opera";

    public static final String SAFARI_TYPE = "Safari";

    public static final String KONQUEROR_TYPE = "Konqueror";

    /**
     * Version reported whenever no version could be parsed.
     */
    public static final float UNKNOWN_VERSION = 0;

    // Store the type of browser that the client is using.
    private String type;
      
    // The version of the browser the client is using.
    private float version;

    // The client's locale.
    private Locale locale;

    private String referer;
    
    private String userAgent;
    
    private String host;

    // Constructor that evaluates what type of client & version
    public Client(FacesContext ctx) {
        // Defaults that stand when the header is missing or detection fails.
        type = UNKNOWN_TYPE;
        version = UNKNOWN_VERSION;
        userAgent = ctx.getExternalContext().getRequestHeaderMap().get("USER-AGENT");
        // With no usable header, locale, referer and host also stay null, because they are read
        // only inside this branch.
        if(CommonUtils.isValue(userAgent)) {
            String browserType = userAgent.trim();
            // Lowercased so every later substring check is case-insensitive.
            browserType = browserType.toLowerCase();
            if(browserType != null) {
                try {                                
                    // Determine if IE
                    if((browserType.indexOf("msie") != -1)
                            && (browserType.indexOf("opera") == -1)) {
                        type = IE_TYPE;
                        String tempStr = browserType
                                .substring(browserType.indexOf("msie"), browserType.length());
                        // Takes the text after "msie" up to the first ";", e.g. "msie 6.0;
                        // windows" gives " 6.0", which parseFloat trims to 6.0. Without a ";" the
                        // substring throws, and the catch leaves type IE with version 0.
                        version = Float.parseFloat(tempStr.substring(4, tempStr.indexOf(";")));
                    }

                    // Determine if Mozilla, Firefox or Netscape
                    if((browserType.indexOf("mozilla") != -1)
                            && (browserType.indexOf("spoofer") == -1)
                            && (browserType.indexOf("compatible") == -1)) {

                        // Determine if Firefox
                        if(browserType.indexOf("firefox") != -1) {
                            type = FIREFOX_TYPE;
                            // The first slash is the one after "mozilla", e.g. "mozilla/5.0 (...)
                            // firefox/3.6" yields "5.0 ", parsed as 5.0. If fewer than four
                            // characters follow the slash, substring throws and the exception is
                            // caught.
                            int verPos = browserType.indexOf("/");
                            if(verPos != -1) {
                                version = Float
                                        .parseFloat(browserType.substring(verPos + 1, verPos + 5));
                            }
                        }
                        // Determine if Netscape
                        else if(browserType.indexOf("netscape") != -1) {
                            type = NETSCAPE_TYPE;
                            // Four characters follow the last slash, e.g. "netscape/7.10" gives
                            // 7.1. A shorter tail such as "7.1" throws, and the catch leaves the
                            // version at 0.
                            int verPos = browserType.lastIndexOf("/");
                            if(verPos != -1) {
                                version = Float
                                        .parseFloat(browserType.substring(verPos + 1, verPos + 5));
                            }
                        } else {
                            type = MOZILLA_TYPE;
                            int verPos = browserType.indexOf("/");
                            if(verPos != -1) {
                                version = Float
                                        .parseFloat(browserType.substring(verPos + 1, verPos + 5));
                            }
                        }
                    }
                    // Determine if Opera
                    if(browserType.indexOf("opera") != -1) {
                        type = OPERA_TYPE;
                    }
                    // Determine if Safari
                    if(browserType.indexOf("safari") != -1) {
                        type = SAFARI_TYPE;
                    }
                    // Determine if Konqueror
                    if(browserType.indexOf("konqueror") != -1) {
                        type = KONQUEROR_TYPE;
                    }
                } catch(Exception e) {
                    // Ignore. Unknown client if we get here.
                }
            }
            locale = ctx.getExternalContext().getRequestLocale();
            referer = ctx.getExternalContext().getRequestHeaderMap().get("REFERER");
            host = ctx.getExternalContext().getRequestHeaderMap().get("HOST");
        }
    }

    /**
     * The first call in a request builds and stores an instance, and later calls in the same
     * request return that same object.
     */
    public static Client getCurrentInstance(FacesContext ctx) {
        Client client = (Client) ctx.getExternalContext().getRequestMap().get(REQUEST_MAP_KEY);
        if (client == null) {
            client = new Client(ctx);
            ctx.getExternalContext().getRequestMap().put(REQUEST_MAP_KEY, client);
        }

        return client;
    }

    /** Method to retrieve the client's browser. */
    public String getType() {
        return type;
    }

    /** Method to retrieve the version of browser the client is using. */
    public float getVersion() {
        return version;
    }

    /** Method to retrieve the client's locale. */
    public Locale getLocale() {
        return locale;
    }
    
    public String getHost() {
        return host;
    }


    public String getReferer() {
        return referer;
    }

    public String getUserAgent() {
        return userAgent;
    }
    
    /**
     * Safari user agents contain "mozilla" but end up typed Safari, so this returns false for
     * them.
     */
    public boolean isMozillaFamily() {
        String type = getType();
        return type != null && (type.equals(FIREFOX_TYPE) || type.equals(NETSCAPE_TYPE) ||
                type.equals(MOZILLA_TYPE));
    }
    
    public boolean isOpera () {
        String type = getType();
        return type != null && type.equals(OPERA_TYPE);
    }
    
    
}
