package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.LinkContext;
import com.soltedex.connect.common.lib.URLEncoder;
import com.soltedex.connect.common.sysparam.tracker.ConversionKeyword;
import com.soltedex.connect.common.sysparam.tracker.TRHttpPort;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;
import com.soltedex.connect.server.tracker.Cookie;

/**
 * Holds the data for one conversion report: total, invoice, email, interests and cookies, plus the
 * link context that supplies customer, instance, event queue and link ids.
 */
public class VcConversion extends CRMObject {
    private long totalValue = 0;
    private String email;
    private String invoice;
    private LinkContext lctx = new LinkContext();
    private VArray interests = new VArray();
    private VArray cookies = new VArray();
    private long [] subtotals;


    private static String defaultUrl;

    static {
        int port = TRHttpPort.getInstance().getPort();
    // The base URL is built once per class load from the tracker host and conversion keyword, so
    // later changes to either are not seen by getUrl.
    defaultUrl = AliasedLinkCache.getInstance().sTrackerHost + ConversionKeyword.getInstance().getString();
        ConversionKeyword.getInstance().registerImmutableCached();

    }

    /**
     * Constructor for the VcConversion object
     */
    VcConversion() {
    }

    /**
     * Gets the url attribute of the VcConversion object
     *
     * @return The url value
     */
    String getUrl() {
        // Parameters are collected in order total, invoice, email, interests; each starts with
        // "&", so the first one also carries a leading ampersand.
        StringBuffer url = new StringBuffer();

        // A zero or negative total is left out entirely rather than sent as "&total=0".
        if (totalValue > 0)
            url.append("&total=" + totalValue);

        if (invoice != null)
            url.append("&invoice=" + invoice);

        if (email != null)
            url.append("&email=" + email);

        // Calling getInterests here also regenerates the subtotals array, so getSubtotals reflects
        // only the most recent URL build.
        String sInterests = getInterests();
        if (sInterests != null) {
            url.append(sInterests);
        }

        String returnUrl = defaultUrl;
        // The whole query string, ampersands and equals signs included, is encoded as one value
        // and appended to the base URL; with no parameters the bare base URL is returned.
        if (url.length() > 0) {
            returnUrl = returnUrl + URLEncoder.encode(url.toString());
        }
        return returnUrl;
    }

    /**
     * Adds a feature to the Interest attribute of the VcConversion object
     *
     * @param interest The feature to be added to the Interest attribute
     */
    void addInterest(String interest) {

        interests.addElement(interest);

    }


    /**
     * Adds a feature to the Cookie attribute of the VcConversion object
     *
     * @param cookie The feature to be added to the Cookie attribute
     */
    void addCookie(Cookie cookie) {
        cookies.addElement(cookie);
    }

    /**
     * Sets the cookies attribute of the VcConversion object
     *
     * @param cookies The new cookies value
     */
    void setCookies(VArray cookies) {
        this.cookies = cookies;
    }


    /**
     * Gets the cookie attribute of the VcConversion object
     *
     * @return The cookie value
     */
    VArray getCookie() {
        return cookies;
    }


    /**
     * Gets the customerId attribute of the VcConversion object
     *
     * @return The customerId value
     */
    long getCustomerId() {
        return lctx.getCustomerId();
    }


    /**
     * Gets the instanceId attribute of the VcConversion object
     *
     * @return The instanceId value
     */
    long getInstanceId() {
        return lctx.getInstanceId();
    }


    /**
     * Gets the eventQueueId attribute of the VcConversion object
     *
     * @return The eventQueueId value
     */
    long getEventQueueId() {
        return lctx.getEventQueueId();
    }


    /**
     * Gets the linkId attribute of the VcConversion object
     *
     * @return The linkId value
     */
    long getLinkId() {
        return lctx.getLinkId();
    }


    /**
     * Gets the cookie String associated to this conversion
     *
     * @return The cookieString value
     */
    String getCookieString() {
        // Joins cookies as "name=value" pairs separated by "; ", e.g. "a=1; b=2"; returns null,
        // not an empty string, when there are no cookies.
        String sCookie = null;
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = (Cookie)cookies.elementAt(i);
            if (i == 0) {
                sCookie = cookie.getName() + "=" + cookie.getValue();
            } else {
                sCookie += "; " + cookie.getName() + "=" + cookie.getValue();
            }
        }
        return sCookie;
    }


    /**
     * Gets the interests attribute of the VcConversion object
     *
     * @return The interests value
     */
    String getInterests() {
        StringBuffer sInterests= new StringBuffer();
        StringBuffer sSubTotals = new StringBuffer();
        // Replaced on every call, sized to the current number of interests.
        subtotals = new long[interests.size()];
        // The initial value is always overwritten before use, since every branch assigns a new
        // random value.
        long subtotal = 10;
        for (int i=0; i<interests.size(); i++) {
            if (i == 0) {
                // Each subtotal is a random whole number from 0 to 99, and the same values go both
                // into the string and into the subtotals array at the same index.
                sSubTotals.append(subtotal = (long)(Math.random() * 100));
                sInterests.append(interests.elementAt(i));
                subtotals[i] = subtotal;
            }else {
                sInterests.append(",").append(interests.elementAt(i));
                sSubTotals.append(",").append(subtotal = (long)(Math.random() * 100));
                subtotals[i] = subtotal;
            }
        }
        // Returns null when there are no interests so getUrl adds nothing; otherwise e.g.
        // "&interests=a,b&subtotals=42,7".
        if (sInterests.length() > 0)
            return "&interests=" + sInterests.toString()+"&subtotals="+sSubTotals.toString();
        else
            return null;
    }


    /**
     * Sets the customerId attribute of the VcConversion object
     *
     * @param customerId The new customerId value
     */
    void setCustomerId(long customerId) {
        lctx.setCustomerId(customerId);
    }


    /**
     * Sets the context attribute of the VcConversion object
     *
     * @param context The new context value
     */
    void setContext(LinkContext context) {
        // Replaces the context object itself, so setCustomerId afterwards writes into the caller's
        // LinkContext.
        lctx = context;
    }


    /**
     * Gets the email attribute of the VcConversion object
     *
     * @return The email value
     */
    String getEmail() {
        return email;
    }


    /**
     * Sets the email attribute of the VcConversion object
     *
     * @param email The new email value
     */
    void setEmail(String email) {
        this.email = email;
    }


    /**
     * Gets the invoice attribute of the VcConversion object
     *
     * @return The invoice value
     */
    String getInvoice() {
        return invoice;
    }


    /**
     * Sets the invoice attribute of the VcConversion object
     *
     * @param invoice The new invoice value
     */
    void setInvoice(String invoice) {
        this.invoice = invoice;
    }


    /**
     * Gets the total attribute of the VcConversion object
     *
     * @return The total value
     */
    long getTotal() {
        return totalValue;
    }


    /**
     * Sets the totalValue attribute of the VcConversion object
     *
     * @param total The new totalValue value
     */
    void setTotalValue(long total) {
        totalValue = total;
    }

    /**
     * Gets the subtotals attribute of the VcConversion object
     *
     * @return The subtotals value
     */
    long[] getSubtotals() {
        // Null until getInterests or getUrl has run at least once.
        return subtotals;
    }

    /**
     * Gets the interestArray attribute of the VcConversion object
     *
     * @return The interestArray value
     */
    String [] getInterestsArray() {
        // Returns a fresh array in insertion order; changing it does not affect the stored
        // interests.
        String [] lInterests = new String[interests.size()];
        interests.copyInto(lInterests);
        return lInterests;
    }

}
