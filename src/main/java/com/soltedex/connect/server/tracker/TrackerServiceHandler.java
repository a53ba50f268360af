/*
 * Serves tracker HTTP requests: each request URI is unaliased through the link cache, then
 * answered with a redirect, a one-by-one GIF, an HTML form or a default text, and the hit is
 * counted and may be logged. handle dispatches by HTTP method. GET covers clicks, open detections,
 * conversions and form display, while POST accepts the invite-a-friend and unsubscribe submissions
 * that those forms post back to the tracker. Form pages are built from cached HTML templates by
 * injecting hidden fields, and initInviteFriendBean and initUnsubscribeMeBean later read those
 * same field names. The ifBean and umBean fields carry the parsed submission from handlePost into
 * commitTrackerLog, so a bean must be initialized before the log is committed.
 */
package com.soltedex.connect.server.tracker;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Numbers;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.content.InviteFriendBean;
import com.soltedex.connect.common.content.UnsubscribeMeBean;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.http.HttpContentResponse;
import com.soltedex.connect.common.http.HttpResponse;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.ProfilingEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingLinkTargetingEnabled;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendDefaultText;
import com.soltedex.connect.common.sysparam.tracker.LinkPrefix;
import com.soltedex.connect.common.sysparam.tracker.PreFillCustAddrInUnsubForm;
import com.soltedex.connect.common.sysparam.tracker.TrackerDefaultLink;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;
import com.soltedex.connect.server.aliaser.UnaliasingResult;
import com.soltedex.connect.server.logger.ConversionLogEntry;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.logger.TrackerLogEntry;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.io.EOFException;
import java.io.IOException;

public class TrackerServiceHandler extends CRMObject
    implements ServiceHandler
{

public TrackerServiceHandler()
{
    // The default link and link prefix are read once here, so each handler keeps the values it saw
    // at construction.
    defaultLink = TrackerDefaultLink.getInstance().getString();
    linkPrefix = "";
    ifBean = null;
    umBean = null;
    linkPrefix = LinkPrefix.getInstance().getString();
    LinkPrefix.getInstance().registerImmutableCached();
}

public void handle(ServiceRequest request)
{
    String method;
    HttpResponse res;
    HTTPRequest req;
    req = (HTTPRequest)request;
    try
    {
        // init must run before getMethod, since the method is read from the request it loads.
        req.init();
        method = req.getMethod();
        if(method.equals("HEAD"))
        {
            req.respondHead();
        } else
        if(method.equals("GET"))
        {
            handleGet(req);
        } else
        if(method.equals("POST"))
        {
            handlePost(req);
        } else
        {
            res = new HttpResponse(501, "Method not supported");
            req.sendResponse(res);
        }
    }
    catch(EOFException e) { }
    catch(IOException e)
    {
        (new CRMError(ErrorTypes.TRACKER_IO_FAILURE, e)).escalate();
    }
    finally
    {
        // Runs on every path, including the quiet EOF case and the early return in handleGet for
        // an invite form without a query string.
        req.close();
    }
}

// Negative link ids mark special links: -2 HTML detection, -3 read detection,
// -4/-5 invite-a-friend form and submit, -6/-7 unsubscribe form and submit.
private void handleGet(HTTPRequest req)
    throws HTTPRequestException
{
    // Lookup order: an aliased link is tried first, and only a URI that fails to unalias is tried
    // as a conversion URL.
    boolean prefixUsed = false;
    String qs = req.getUri();
    UnaliasingResult result = aliasedLinkCache.unaliasURL(qs);
    if(result == null)
    {
        ConversionUrl cUrl = new ConversionUrl(qs);
        if(cUrl.isValid())
        {
            if(handleConversion(req, cUrl))
                pcConversionSuccess.incrementValue();
            else
                pcConversionFailure.incrementValue();
            // The GIF is sent whether the conversion was recorded or not, so the client sees the
            // same reply either way.
            req.sendResponse(HttpContentResponse.getOneByOneGif());
        } else
        {
            (new CRMError(ErrorTypes.INVALID_ALIASED_URL, "Invalid aliased URL--" + qs)).escalate();
            // The instance id is parsed from the raw URI, because an invalid alias yields no
            // UnaliasingResult to take it from.
            req.sendRedirect(getDefaultRedirectURL(getInstanceID(qs)));
            pcInvalidURL.incrementValue();
            Tracker.incrementLinksRedirected();
        }
    } else
    {
        TrackerCookie cookie = TrackerCookie.createCustomer(result.getCustomerId(), req);
        req.addCookie(cookie);
        long linkId = result.getLinkId();
        // Every resolved link sets the customer cookie, but only real links (id 0 or more) set a
        // click cookie; special negative ids do not.
        if(linkId >= 0L)
        {
            cookie = TrackerCookie.createClick(result.getInstanceId(), qs, req);
            req.addCookie(cookie);
        }
        if(linkId == -4L)
        {
            int index = qs.indexOf("?");
            // Without a query string the method returns here and writes no response; handle still
            // closes the request.
            if(index == -1)
                return;
            req.decodeParms(qs.substring(index + 1));
            sendInviteFriendForm(req, result);
            return;
        }
        if(linkId == -6L)
        {
            sendUnsubscribeMeForm(req, result);
            return;
        }
        // The submit ids only make sense as POST targets, so a GET on them gets the default text
        // instead of a form.
        if(linkId == -5L || linkId == -7L)
        {
            sendDefaultInviteFriendContent(req);
            return;
        }
        String redirectURL = result.getURL();
        // Other special links, such as the -2 and -3 detections, answer with a GIF and are still
        // logged and counted below.
        if(linkId < 0L)
            req.sendResponse(HttpContentResponse.getOneByOneGif());
        else
        if(redirectURL == null || redirectURL.trim().length() == 0)
        {
            // A blank target falls back to the instance default and gets no prefix.
            redirectURL = getDefaultRedirectURL(result.getInstanceId());
            req.sendRedirect(redirectURL);
        } else
        {
            if(linkPrefix != null && !linkPrefix.equals(""))
            {
                prefixUsed = true;
                // The prefix is prepended as plain text: prefix P and target U redirect to PU.
                redirectURL = linkPrefix + redirectURL;
            }
            req.sendRedirect(redirectURL);
        }
        Debug.TR.println("Tracker redirected " + qs + " to " + redirectURL + (prefixUsed ? " ;Link Prefix used=" + linkPrefix : ""));
        commitTrackerLog(result);
        // Any id other than -2 or -3 reaching this point counts as a click success, including
        // negative ids that fell through to the GIF branch.
        if(linkId == -2L)
            pcDetectedHTML.incrementValue();
        else
        if(linkId == -3L)
            pcDetectedRead.incrementValue();
        else
            pcClickSuccess.incrementValue();
        Tracker.incrementLinksRedirected();
    }
}

private void handlePost(HTTPRequest req)
{
    String qs = req.getUri();
    UnaliasingResult result = aliasedLinkCache.unaliasURL(qs);
    // A submission is accepted only if the URI unaliases, its id is -5 or -7, and the matching
    // bean has all its required fields.
    boolean initialized = result != null;
    if(initialized)
        if(result.getLinkId() == -5L)
            initialized = initInviteFriendBean(req);
        else
        if(result.getLinkId() == -7L)
        {
            initialized = initUnsubscribeMeBean(req);
            if(initialized)
            {
                // Ids taken from the hidden form fields are overwritten with those from the
                // unaliased result.
                umBean.setCustomerId(String.valueOf(result.getCustomerId()));
                umBean.setInstanceId(String.valueOf(result.getInstanceId()));
                umBean.setEventQueueId(String.valueOf(result.getEventQueueId()));
            }
        }
        else
            initialized = false;
    if(initialized)
    {
        if(result.getLinkId() == -5L)
            sendInviteFriendSuccessPage(req);
        else
        if(result.getLinkId() == -7L)
            sendUnsubscribeMeSubmittedPage(req);
        // Logged only after the bean was set above, so commitTrackerLog attaches this submission's
        // bean.
        commitTrackerLog(result);
    } else
    {
        HttpResponse response = new HttpResponse(400, "Bad Request");
        req.sendResponse(response);
    }
}

private String getDefaultRedirectURL(long instanceId)
{
    // A per-instance default from the link cache takes precedence; the configured tracker default
    // is used only when the cache has none.
    String redirectedDefaultURL = aliasedLinkCache.getDefaultUrl(instanceId);
    if(redirectedDefaultURL == null)
        return defaultLink;
    else
        return redirectedDefaultURL;
}

private void commitTrackerLog(UnaliasingResult result)
{
    // An entry is logged only when profiling is enabled and the ProfilingLinkTargetingEnabled
    // parameter is set.
    if(ProfilingEnabled.getInstance().getBoolean())
        if(ProfilingLinkTargetingEnabled.getInstance().getBoolean() || ProfilingLinkTargetingEnabled.getInstance().getBoolean())
        {
            TrackerLogEntry logEntry = Logger.getInstance().createTrackerLogEntry();
            if(logEntry == null)
            {
                Debug.TR.println("Unable to allocate storage");
                return;
            }
            // The bean fields hold whatever the last handlePost on this handler parsed, so they
            // match this result only when called from that POST.
            if(result.getLinkId() == -5L)
                logEntry.setInviteFriendBean(ifBean);
            if(result.getLinkId() == -7L)
                logEntry.setUnsubscribeMeBean(umBean);
            logEntry.setContent(result);
            logger.putLog(logEntry);
        }
}

private boolean handleConversion(HTTPRequest request, ConversionUrl cUrl)
{
    String detectorData = cUrl.getDetectorData();
    Debug.TRV.println("detectorData: " + detectorData);
    // With profiling off, no log entry is built and the confirm cookie is set unconditionally, so
    // the conversion counts as a success.
    if(ProfilingEnabled.getInstance().getBoolean())
    {
        ConversionLogEntry convLogEntry = Logger.getInstance().createConversionLogEntry();
        if(convLogEntry == null)
        {
            Debug.TR.println("Unable to allocate storage");
            return false;
        }
        convLogEntry.setDetectorData(detectorData);
        String cookieString = request.getHeader("cookie");
        // The log entry is completed from the request's cookie header, so its validity depends on
        // cookies set by earlier clicks.
        TrackerCookie.updateLogEntry(convLogEntry, cookieString);
        if(convLogEntry.isValid())
        {
            Debug.TRV.println("ConvLogEntry " + convLogEntry.toStringRawData() + " is valid");
            logger.putLog(convLogEntry);
            TrackerCookie cookie = TrackerCookie.createConfirm(request);
            request.addCookie(cookie);
            return true;
        } else
        {
            Debug.TRV.println("ConvLogEntry " + convLogEntry.toStringRawData() + " is NOT valid and will not be processed");
            return false;
        }
    } else
    {
        TrackerCookie cookie = TrackerCookie.createConfirm(request);
        request.addCookie(cookie);
        return true;
    }
}

// The instance id is the part between the first and second '.' of the path.
private long getInstanceID(String sURL)
{
    // 0 is the fallback for every unparsable case: null, empty, fewer than two dots or a
    // non-numeric middle part, for example x.42.y gives 42 and x.ab.y gives 0.
    long instanceId = 0L;
    if(sURL == null)
        return instanceId;
    String qs = AliasedLinkCache.stripDomain(sURL);
    if(qs == null || qs.length() == 0)
    {
        return instanceId;
    } else
    {
        int index1 = qs.indexOf('.');
        int index2 = qs.indexOf('.', index1 + 1);
        if(index1 == -1 || index2 == -1)
        {
            return instanceId;
        } else
        {
            instanceId = Numbers.getLong(qs.substring(index1 + 1, index2), 0L);
            return instanceId;
        }
    }
}

private void sendInviteFriendForm(HTTPRequest req, UnaliasingResult result)
{
    StringBuffer buffer = new StringBuffer();
    String content = cache.getInviteFriendForm();
    String referringCustEmailID = null;
    if(content == null)
    {
        sendDefaultInviteFriendContent(req);
        return;
    }
    // Finds the first '>' at or after the body tag, searching case-insensitively for the tag
    // itself; the customer id text is inserted right after it.
    int bodyTagEnd = content.indexOf(">", content.toLowerCase().indexOf("<body"));
    int formTagStart = -1;
    int formTagEnd = -1;
    if(bodyTagEnd != -1)
    {
        buffer.append(content);
        buffer.insert(bodyTagEnd + 1, CUST_ID_TEXT + result.getCustomerId() + "<br>");
        // Only this request parameter comes from the client, so only it is escaped; the ids are
        // numbers from the unaliased result.
        referringCustEmailID = req.getParameter("email");
        String temp = buffer.toString();
        formTagStart = temp.toLowerCase().indexOf("<form");
        // Indices come from the buffer after the body insertion, so they line up with the buffer
        // being edited.
        formTagEnd = temp.indexOf(">", formTagStart);
        if(formTagStart != -1)
        {
            StringBuffer hiddenContent = new StringBuffer();
            hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_CUSTID + "\" value=\"" + result.getCustomerId() + "\">");
            hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_INSTID + "\" value=\"" + result.getInstanceId() + "\">");
            hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_EMAILID + "\" value=\"" + escapeHtml(referringCustEmailID) + 
"\">");
            // Inserting after formTagEnd first leaves formTagStart and formTagEnd valid for the
            // replace that follows.
            buffer.insert(formTagEnd + 1, hiddenContent.toString());
            // The replace stops before the original '>', which stays and closes the new tag; with
            // context string C the action becomes the tracker host followed by C.-5, matching the
            // POST branch for -5.
            buffer.replace(formTagStart, formTagEnd, (new StringBuilder("<form method=\"POST\" action=\"")).append(aliasedLinkCache.sTrackerHost).append(result.getContextString()).append(".").append(-5L).append("\"").toString());
        }
    }
    // The template is served only if both a body tag and a form tag were found; otherwise the
    // default text is sent.
    if(bodyTagEnd != -1 && formTagStart != -1)
    {
        HttpContentResponse res = new HttpContentResponse(buffer.toString().getBytes());
        req.sendResponse(res);
    } else
    {
        Debug.TR.println("Bad Invite a friend form");
        sendDefaultInviteFriendContent(req);
    }
}

// Escapes a value for use inside an HTML attribute; null stays null.
private static String escapeHtml(String value)
{
    if(value == null)
        return null;
    StringBuffer escaped = new StringBuffer();
    // Each special character becomes its entity, for example a"<b becomes a&quot;&lt;b; other
    // characters are copied unchanged.
    for(int i = 0; i < value.length(); i++)
    {
        char c = value.charAt(i);
        switch(c)
        {
        case '&':
            escaped.append("&amp;");
            break;
        case '<':
            escaped.append("&lt;");
            break;
        case '>':
            escaped.append("&gt;");
            break;
        case '"':
            escaped.append("&quot;");
            break;
        case '\'':
            escaped.append("&#39;");
            break;
        default:
            escaped.append(c);
            break;
        }
    }
    return escaped.toString();
}

private void sendInviteFriendSuccessPage(HTTPRequest req)
{
    String content = cache.getInviteFriendSuccessForm();
    // A missing success template falls back to the shared default text rather than an error
    // status.
    if(content == null)
        sendDefaultInviteFriendContent(req);
    else
        req.sendResponse(new HttpContentResponse(content.getBytes()));
}

private void sendUnsubscribeMeSubmittedPage(HTTPRequest req)
{
    String content = cache.getUnsubscribeMeSubmittedForm();
    if(content == null)
        sendDefaultInviteFriendContent(req);
    else
        req.sendResponse(new HttpContentResponse(content.getBytes()));
}

private void sendDefaultInviteFriendContent(HTTPRequest req)
{
    // The text comes from the static field loaded once when the class is initialized.
    req.sendResponse(new HttpContentResponse(defaultTextForInviteFriend.getBytes()));
}

private boolean initInviteFriendBean(HTTPRequest req)
{
    // A new bean replaces the field on every call, even when validation then fails.
    ifBean = new InviteFriendBean();
    ifBean.setFirstName(req.getParameter(FNAME));
    ifBean.setMiddleName(req.getParameter(MNAME));
    ifBean.setLastName(req.getParameter(LNAME));
    ifBean.setReferringCustEmailAddress(req.getParameter(INVITE_EMAILID));
    ifBean.setEmailAddress(req.getParameter(EMAILID));
    ifBean.setReferralNotes(req.getParameter(FORWARD_MESSAGE));
    // The referring address comes from the hidden field that sendInviteFriendForm injected; middle
    // name, last name and notes are optional.
    if(ifBean.getFirstName() == null || ifBean.getEmailAddress() == null || ifBean.getReferringCustEmailAddress() == null)
        return false;
    return true;
}

private void sendUnsubscribeMeForm(HTTPRequest req, UnaliasingResult result)
{
    String content = cache.getUnsubscribeMeForm();
    if(content == null)
    {
        sendDefaultUnsubscribeMeContent(req);
        return;
    }
    StringBuffer buffer = new StringBuffer();
    String referringCustEmailID = null;
    // Same template handling as sendInviteFriendForm, except that the hidden fields carry the
    // event queue id instead of the referring email.
    int bodyTagEnd = content.indexOf(">", content.toLowerCase().indexOf("<body"));
    int formTagStart = -1;
    int formTagEnd = -1;
    if(bodyTagEnd != -1)
    {
        buffer.append(content);
        buffer.insert(bodyTagEnd + 1, CUST_ID_TEXT + result.getCustomerId() + "<br>");
        referringCustEmailID = req.getParameter("email");
        String temp = buffer.toString();
        formTagStart = temp.toLowerCase().indexOf("<form");
        formTagEnd = temp.indexOf(">", formTagStart);
        if(formTagStart != -1)
        {
            StringBuffer hiddenContent = new StringBuffer();
            hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_CUSTID + "\" value=\"" + result.getCustomerId() + "\">");
            hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_INSTID + "\" value=\"" + result.getInstanceId() + "\">");
            hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_EVENTID + "\" value=\"" + result.getEventQueueId() + "\">");
            buffer.insert(formTagEnd + 1, hiddenContent.toString());
            // With context string C the action becomes the tracker host followed by C.-7, which
            // handlePost maps to the unsubscribe submission.
            buffer.replace(formTagStart, formTagEnd, "<form method=\"POST\" action=\"" + aliasedLinkCache.sTrackerHost + result.getContextString() + "." + (new Long(-7L)).toString() + "\"");
        }
        // Pre-fill the value of the email address field with the customer's address
        if(PreFillCustAddrInUnsubForm.getInstance().getBoolean() && result.getCustEmailAddress() != null)
        {
            int emailNameField = buffer.indexOf("name=\"" + EMAILID + "\"");
            if(emailNameField != -1)
            {
                // Requires the value attribute to follow the name attribute; the next value found
                // after the name is the one that is filled.
                int valueIndex = buffer.indexOf("value", emailNameField);
                if(valueIndex != -1)
                {
                    int begin = buffer.indexOf("\"", valueIndex);
                    if(begin != -1)
                    {
                        int end = buffer.indexOf("\"", begin + 1);
                        if(end != -1)
                            buffer.replace(begin + 1, end, result.getCustEmailAddress().trim());
                    }
                }
            }
        }
    }
    if(bodyTagEnd != -1 && formTagStart != -1)
    {
        HttpContentResponse res = new HttpContentResponse(buffer.toString().getBytes());
        req.sendResponse(res);
    } else
    {
        Debug.TR.println("Bad UnsubscribeMe form");
        sendDefaultUnsubscribeMeContent(req);
    }
}

private void sendDefaultUnsubscribeMeContent(HTTPRequest req)
{
    // Sends the same configured default text as the invite-friend fallback.
    req.sendResponse(new HttpContentResponse(defaultTextForInviteFriend.getBytes()));
}

private boolean initUnsubscribeMeBean(HTTPRequest req)
{
    umBean = new UnsubscribeMeBean();
    umBean.setCustomerId(req.getParameter(INVITE_CUSTID));
    umBean.setInstanceId(req.getParameter(INVITE_INSTID));
    umBean.setEventQueueId(req.getParameter(INVITE_EVENTID));
    umBean.setProvidedEmailAddress(req.getParameter(EMAILID));
    // All four fields are required; the three ids come from the hidden fields
    // sendUnsubscribeMeForm injected.
    if(umBean.getCustomerId() == null || umBean.getInstanceId() == null || umBean.getEventQueueId() == null || umBean.getProvidedEmailAddress() == null)
        return false;
    return true;
}

private String defaultLink;
private String linkPrefix;
/**
 * Counters are static, so all handler instances add to the same totals.
 */
private static Counter pcConversionFailure = new Counter(CounterDefinitionConstants.TR_CONVERSION_FAIL);
private static DurableCounter pcConversionSuccess = new DurableCounter(CounterDefinitionConstants.TR_CONVERSION_SUCCESS);
private static Counter pcInvalidURL = new Counter(CounterDefinitionConstants.TR_CLICKS_INVALID_URL);
private static DurableCounter pcClickSuccess = new DurableCounter(CounterDefinitionConstants.TR_CLICKS_SUCCESS);
private static DurableCounter pcDetectedHTML = new DurableCounter(CounterDefinitionConstants.TR_DETECTED_HTML);
private static DurableCounter pcDetectedRead = new DurableCounter(CounterDefinitionConstants.TR_DETECTED_READ);
private static TrackerCache cache = TrackerCache.getInstance();
private static String CUST_ID_TEXT = "<br>Your customer Id is :";
/**
 * These hidden field names are written by the form builders and read back by the bean
 * initializers, so the two sides must use the same constants.
 */
private static String INVITE_CUSTID = "rfrngcustid";
private static String INVITE_INSTID = "rfrnginstid";
private static String INVITE_EVENTID = "rfrngeventid";
private static String INVITE_EMAILID = "rfrngemailid";
/**
 * The HTML templates must name their input fields with these exact strings for the initializers to
 * find the values.
 */
public static String FNAME = "firstname";
public static String LNAME = "lastname";
public static String MNAME = "middlename";
public static String EMAILID = "emailaddress";
public static String FORWARD_MESSAGE = "forward_message";
private static String defaultTextForInviteFriend;
/**
 * These are set by handlePost and read by commitTrackerLog within the same request on this
 * handler.
 */
private InviteFriendBean ifBean;
private UnsubscribeMeBean umBean;
private final AliasedLinkCache aliasedLinkCache = AliasedLinkCache.getInstance();
private final Logger logger = Logger.getInstance();

static 
{
    // Loaded once per class initialization and shared by every fallback response.
    defaultTextForInviteFriend = InviteFriendDefaultText.getInstance().getString();
    InviteFriendDefaultText.getInstance().registerImmutableCached();
}
}
