/*
 * Handles tracker links: a GET decodes percent-escapes in the request URI, decrypts it with
 * LinkCryptoUtil.unsecure, appends the raw query string and resolves the result through
 * AliasedLinkCache. An unresolved URL is tried as a conversion URL and otherwise gets an empty
 * body. A resolved link sets cookies and then, by its link id, serves an invite-friend or
 * unsubscribe form, the default text, a 1x1 GIF or a redirect, and counts the outcome. Those forms
 * post back to encrypted links, which doPost reads into the shared ifBean or umBean field and logs
 * under the servlet's lock. PUT, DELETE, OPTIONS and TRACE are refused.
 */
package com.soltedex.connect.server.tracker.servlet;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.DurableCounter;
import com.solritra.common.logging.CRMError;
import com.soltedex.connect.common.content.InviteFriendBean;
import com.soltedex.connect.common.content.UnsubscribeMeBean;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.crypto.LinkCryptoUtil;
import com.soltedex.connect.common.sysparam.profiler.ProfilingEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingLinkTargetingEnabled;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendDefaultText;
import com.soltedex.connect.common.sysparam.tracker.PreFillCustAddrInUnsubForm;
import com.soltedex.connect.common.sysparam.tracker.TrackerDefaultLink;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;
import com.soltedex.connect.server.aliaser.UnaliasingResult;
import com.soltedex.connect.server.logger.ConversionLogEntry;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.logger.TrackerLogEntry;
import com.soltedex.connect.server.tracker.ConversionUrl;
import com.soltedex.connect.server.tracker.Tracker;
import com.soltedex.connect.server.tracker.TrackerCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class TrackerServlet
 */
public class TrackerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Read once when the servlet is constructed; getDefaultRedirectURL falls back to it when the
	 * cache has no default URL for the instance.
	 */
	private String defaultLink = TrackerDefaultLink.getInstance().getString();
	/**
	 * Prepended to every non-blank redirect URL when it is not empty; it starts empty.
	 */
	private String linkPrefix ="";

	/**
	 * Static, so every servlet instance shares these outcome counters.
	 */
	static private Counter pcConversionFailure = new Counter (CounterDefinitionConstants.TR_CONVERSION_FAIL);
	static private DurableCounter pcConversionSuccess = new DurableCounter (CounterDefinitionConstants.TR_CONVERSION_SUCCESS);
	static private Counter pcInvalidURL = new Counter (CounterDefinitionConstants.TR_CLICKS_INVALID_URL);
	static private DurableCounter pcClickSuccess = new DurableCounter (CounterDefinitionConstants.TR_CLICKS_SUCCESS);
	static private DurableCounter pcDetectedHTML = new DurableCounter (CounterDefinitionConstants.TR_DETECTED_HTML);
	static private DurableCounter pcDetectedRead = new DurableCounter (CounterDefinitionConstants.TR_DETECTED_READ);
   	private static TrackerCache cache = TrackerCache.getInstance();  
    /**
     * Inserted right after the opening body tag of both served forms, followed by the customer id
     * and a line break.
     */
    private static String CUST_ID_TEXT = "<br>Your customer Id is :";
	/**
	 * Hidden field names written into the served forms; initUnsubscribeMeBean and
	 * initInviteFriendBean read them back from the posted parameters.
	 */
	private static String  INVITE_CUSTID = "rfrngcustid";
	private static String  INVITE_INSTID = "rfrnginstid";
	private static String  INVITE_EVENTID = "rfrngeventid";
	private static String  INVITE_EMAILID = "rfrngemailid";
	
	/**
	 * Posted parameter names read by the init methods; EMAILID also locates the email field that
	 * the unsubscribe form pre-fills.
	 */
	public static String FNAME = "firstname";
	public static String LNAME = "lastname";
	public static String MNAME = "middlename";
	public static String EMAILID = "emailaddress";
	public static String FORWARD_MESSAGE = "forward_message";
	/**
	 * Sent as the fallback page for both the invite-friend and unsubscribe flows.
	 */
	private static String defaultTextForInviteFriend =  InviteFriendDefaultText.getInstance().getString();
	/**
	 * Shared by all concurrent requests: doPost sets these and commitTrackerLog reads them inside
	 * the same synchronized block, so both steps must stay under that lock.
	 */
	private InviteFriendBean ifBean = null;
	private UnsubscribeMeBean umBean = null;

	private final AliasedLinkCache aliasedLinkCache = AliasedLinkCache.getInstance();
	private final Logger logger = Logger.getInstance();
	
	
	@Override
	public void init(ServletConfig config) throws ServletException {
       super.init(config);
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
    		throws ServletException, IOException
    {
		boolean prefixUsed = false;
        String qs = request.getRequestURI();
        String qstring = request.getQueryString();

        if (Debug.TRV.isEnabled())
        	Debug.TRV.println("GET " + qs + ((qstring != null) ? "?" + qstring : "") + " from " + request.getRemoteAddr());
        
		// Decoding only runs when a '%' is present, so a URI with a '+' but no '%' keeps its '+'
		// instead of having URLDecoder turn it into a space.
		if (qs.indexOf("%") >= 0) {
			String qs_decode = URLDecoder.decode(qs, "UTF-8");  // use DECODED string
			if (Debug.TRV.isEnabled())
	        	Debug.TRV.println("GET " + qs + " URLDecode to " + "\"" + qs_decode + "\"");
			qs = qs_decode;
		}

        // decrypt incoming command
		qs = LinkCryptoUtil.unsecure(qs);
		if (Debug.TRV.isEnabled())
        	Debug.TRV.println("GET DECRYPT: " + qs);
 	   	
    	/*
		 * The QueryString parameters are appended to the decrypted URI so that
		 * the full URL is unaliased and parsed.
		 */
        if (qstring != null) {
        	// The query string is added after decryption, so it bypasses unsecure but takes part
        	// in unaliasing and parameter parsing; for example, an encrypted path plus
        	// "email=a%40b" becomes "<decrypted path>?email=a%40b".
        	qs = qs + '?' + qstring;
        }
        
        // These parsed parameters are used only as the fallback source of the referrer's email in
        // the invite-friend form.
        Map<String, List<String>> queryParams = getUrlParameters(qs);
        // match up the incoming URL with a compound link
        long unalias_start = System.currentTimeMillis();        
        UnaliasingResult result = aliasedLinkCache.unaliasURL(qs);
        long unalias_elapsed = System.currentTimeMillis() - unalias_start; 
        // The slow-lookup warning is written only when the lookup took over 1000 ms and verbose
        // tracing is on.
        if (unalias_elapsed > 1000 && Debug.TRV.isEnabled()) {
        	Debug.TRV.println("WARN: unalias(" + qs + ") elapsed time " + Long.toString(unalias_elapsed) + " ms");
        }
        
        // if no match, then call it a bad URL
        if (result == null)
        {
        	// In case of conversion
        	ConversionUrl cUrl  = new ConversionUrl(qs);
        	// A valid conversion URL always gets the GIF, whether or not it was recorded; only the
        	// conversion counters change, not the invalid-URL counter.
        	if( cUrl.isValid()) {
        		boolean valid = handleConversion(request, response, cUrl);
        		if (valid) {
        			pcConversionSuccess.incrementValue();
        		} else {
        			pcConversionFailure.incrementValue();
        		}
        		sendGif(response);
        		return;
        	}
            // Neither a conversion nor a known alias: a level-3 error is escalated, an empty body
            // is sent, and both the invalid-URL count and the redirected-links total are
            // incremented.
            new CRMError (3,
                          "Invalid aliased URL--" + qs).escalate();

            sendEmpty(response);
            pcInvalidURL.incrementValue();
            Tracker.incrementLinksRedirected();
            return;
        }

        // Every resolved link, negative ids included, sets the customer cookie; only ids of 0 or
        // more also set the click cookie.
        Cookie cookie = ServletCookie.createCustomer(result.getCustomerId(), request);
        response.addCookie(cookie);

        // click cookie for real links
        long linkId = result.getLinkId();
        if(linkId >= 0) {
        	cookie = ServletCookie.createClick(result.getInstanceId(), qs, request);
        	response.addCookie(cookie);
        }
        
        // Id -4 serves the invite form only when the decrypted URL carries a '?'; otherwise the
        // request ends with no body, no log entry and no counter change.
        if(linkId == -4) {
        	int index = qs.indexOf("?");
        	if (index == -1)
        		return;
        	
        	sendInviteFriendForm(request, response, result, queryParams);
        	return;
        } 
        if(linkId == -6) {
        	sendUnsubscribeMeForm(response, result);
        	return;
        }
        
        // Ids -5 and -7 are the targets the served forms post to, so a GET on them only gets the
        // default text.
        if((linkId == -5) || (linkId == -7)){
        	 sendDefaultInviteFriendContent(response);
        	 return;
        }
		
		String redirectURL = result.getURL();
		// negative link ids get a 1x1 pixel GIF instead of a redirect
		if (linkId < 0){
            // Any other negative id, such as -2 or -3, gets the pixel and never a redirect.
            sendGif(response);
            if (Debug.TR.isEnabled())
                Debug.TR.println("Tracker gif " + Long.toString(linkId) + " for " + qs);
		}
        else if ((redirectURL ==null) || (redirectURL.trim().length()==0)){
                	// A blank target falls back to the instance's default URL, then defaultLink;
                	// linkPrefix is not applied on this path.
                	redirectURL = getDefaultRedirectURL(result.getInstanceId());
            		response.sendRedirect(redirectURL);
            		if (Debug.TR.isEnabled())
            			Debug.TR.println("Tracker redirect " + qs + " to default url " + redirectURL);
        }else{
        	if ((linkPrefix != null) && (!linkPrefix.equals(""))){
        		prefixUsed = true;
        		redirectURL = linkPrefix + redirectURL;
        	}
       		response.sendRedirect(redirectURL);
       		if (Debug.TR.isEnabled())
       			Debug.TR.println("Tracker redirect " + qs + " to " + redirectURL + 
       					(prefixUsed?" ;Link Prefix used=" + linkPrefix: ""));
       }
		
		// Only the pixel and redirect paths reach this log call; the form-serving branches above
		// return first.
		commitTrackerLog(result);
        
        // -2 and -3 feed their own detection counters; every other id, including other negatives,
        // counts as a successful click.
        if (linkId == -2){
        	pcDetectedHTML.incrementValue();
        }else if (linkId == -3){
        	pcDetectedRead.incrementValue();
        }else{
        	pcClickSuccess.incrementValue();
        }
        Tracker.incrementLinksRedirected();
    }

	/**
	 * Writes the bytes in OneByOneGif.bodies as image/gif.
	 */
	private void sendGif(HttpServletResponse response) throws IOException {
        response.setContentType ("image/gif");
        response.getOutputStream().write (OneByOneGif.bodies);
        response.getOutputStream().flush();
	}
	
	/**
	 * Sends an empty body without setting any content type.
	 */
	private void sendEmpty(HttpServletResponse response) throws IOException {
		response.getWriter().print("");
		response.getWriter().flush();
	}
	
    /**
     * The URI is decoded and decrypted as in doGet, but the query string is not appended, so the
     * form's fields come only from posted parameters.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    		throws ServletException, IOException
    {
        String qs = request.getRequestURI();
        String qstring = request.getQueryString();
        
        if (Debug.TRV.isEnabled())
        	Debug.TRV.println("POST " + qs + ((qstring != null) ? "?" + qstring : "") + " from " + request.getRemoteAddr());
             		 		
    	if (qs.indexOf("%") >= 0) {
			String qs_decode = URLDecoder.decode(qs, "UTF-8");  // use DECODED string
			if (Debug.TRV.isEnabled())
	        	Debug.TRV.println("POST " + qs + " URLDecode to " + "\"" + qs_decode + "\"");
			qs = qs_decode;
		}

        // decrypt incoming command
		qs = LinkCryptoUtil.unsecure(qs);
		if (Debug.TRV.isEnabled())
        	Debug.TRV.println("POST DECRYPT: " + qs);

        long unalias_start = System.currentTimeMillis();        
        UnaliasingResult result = aliasedLinkCache.unaliasURL(qs);
        long unalias_elapsed = System.currentTimeMillis() - unalias_start; 
        if (unalias_elapsed > 1000 && Debug.TRV.isEnabled()) {
        	Debug.TRV.println("WARN: unalias(" + qs + ") elapsed time " + Long.toString(unalias_elapsed) + " ms");
        }
        
        boolean initialized = false;
        // Holds the lock from filling the bean through logging it, so a concurrent post cannot
        // replace ifBean or umBean before commitTrackerLog reads it. A null result or any id other
        // than -5 and -7 leaves initialized false.
        synchronized (this) {
        if(result != null)
        {
        	if(result.getLinkId() == -5)
        		initialized = initInviteFriendBean(request);
        	else if(result.getLinkId() == -7)
        		initialized = initUnsubscribeMeBean(request);
        }
        if (initialized)
            commitTrackerLog(result);
        }
         	
        // The page is written outside the lock; any request that failed to initialize gets a 400.
        if (initialized){        	
        	if(result.getLinkId() == -5)
        		sendInviteFriendSuccessPage(response);
        	else if(result.getLinkId() == -7)
        		sendUnsubscribeMeSubmittedPage(response);
        } else {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
    
    /**
     * Uses the cache's per-instance default when there is one, otherwise the configured
     * defaultLink.
     */
    private String getDefaultRedirectURL(long instanceId){
    	String redirectedDefaultURL = aliasedLinkCache.getDefaultUrl(instanceId);
    	if (redirectedDefaultURL == null){
    		return (defaultLink);
    	}else {
    		return redirectedDefaultURL;
    	}
    }

    private void commitTrackerLog(UnaliasingResult result){
    	// Nothing is logged unless both the ProfilingEnabled and ProfilingLinkTargetingEnabled
    	// parameters are true.
    	if (ProfilingEnabled.getInstance().getBoolean() && 
    			( ProfilingLinkTargetingEnabled.getInstance().getBoolean() || 
    			 ProfilingLinkTargetingEnabled.getInstance().getBoolean())){
    		TrackerLogEntry logEntry = Logger.getInstance().createTrackerLogEntry();
    		// If the logger cannot supply an entry, the click goes unrecorded and the caller is
    		// not told.
    		if (logEntry == null){
    			Debug.TR.println("Unable to allocate storage");
    			return;
    		}
    		// doGet returns before calling this for -5 and -7, so the beans are only attached on
    		// the doPost path, where they were just filled.
    		if( result.getLinkId() == -5) {
    			logEntry.setInviteFriendBean(ifBean);
    		}
    		if( result.getLinkId() == -7) {
    			logEntry.setUnsubscribeMeBean(umBean);
    		}
    		logEntry.setContent(result);
    		
    		logger.putLog(logEntry);
    			
    	}
    }
    /**
     * Returns true when profiling is off, with only the confirm cookie set, or when the entry
     * built from the detector data and the raw Cookie header is valid; it returns false when no
     * entry can be allocated or the entry is invalid.
     */
    private boolean handleConversion(HttpServletRequest request, HttpServletResponse response,ConversionUrl cUrl) {
      
    	String detectorData = cUrl.getDetectorData();
    	
    	Debug.TRV.println("detectorData: " + detectorData);
    	
    	// Add to Logger
		if (ProfilingEnabled.getInstance().getBoolean()){
			
			
			ConversionLogEntry convLogEntry = Logger.getInstance().createConversionLogEntry();
			if(convLogEntry == null)
			{
				Debug.TR.println("Unable to allocate storage");
				return false;
			}
			convLogEntry.setDetectorData(detectorData);
			String cookieString = request.getHeader("cookie");
			ServletCookie.updateLogEntry(convLogEntry, cookieString);
			
			if(convLogEntry.isValid()) {
				Debug.TRV.println("ConvLogEntry " + convLogEntry.toStringRawData() + " is valid");
				logger.putLog(convLogEntry);
				
				Cookie cookie = ServletCookie.createConfirm(request);
				response.addCookie(cookie);
				
				return true;
			} else {
				Debug.TRV.println("ConvLogEntry " + convLogEntry.toStringRawData() + " is NOT valid and will not be processed");
			}
			
		} else {
			Cookie cookie = ServletCookie.createConfirm(request);
			response.addCookie(cookie);
			
			return true;
		}
		
		return false;
	}
    /**
     * The template is rewritten in a fixed order: customer id text after the body tag, hidden
     * fields after the form tag's '>', then the form's opening text is replaced by a POST to the
     * tracker host. The replace range ends before the '>' and the inserts all lie after the
     * replaced span, so the computed indices stay valid.
     */
    private void  sendInviteFriendForm(HttpServletRequest request, HttpServletResponse response,UnaliasingResult result, Map<String, List<String>> queryParamas) throws ServletException, IOException
    {    	
    
    	StringBuffer buffer = new StringBuffer();
    	String content = cache.getInviteFriendForm();
    	String referringCustEmailID = null;
    	if(content == null)
    	{
    		sendDefaultInviteFriendContent(response);
    		return;
    	}
    	
    	// A negative start index searches from 0, so without "<body" this finds the first '>'
    	// anywhere. Example: "<body><form a>" with customer id 7 gives bodyTagEnd 5; the
    	// 30-character id text puts "<form" at 36 and its '>' at 43.
    	int bodyTagEnd = content.indexOf(">", content.toLowerCase().indexOf("<body"));
    	int formTagStart = -1;
    	int formTagEnd = -1;
    	if (bodyTagEnd != -1)	
    	{
    		buffer.append(content);
    		buffer.insert(bodyTagEnd + 1, CUST_ID_TEXT + result.getCustomerId() + "<br>");
    	
    		// A posted "email" parameter wins; otherwise the first "email" value from the
    		// decrypted URL's query is used.
    		referringCustEmailID = request.getParameter("email");
    		if(referringCustEmailID == null)
    		{
    			List<String> emails = queryParamas.get("email");		
    			if(emails != null && emails.size() > 0)
    				referringCustEmailID = emails.get(0);
    		}
    		
    		String temp = buffer.toString();
    		formTagStart = temp.toLowerCase().indexOf("<form");  		
    		formTagEnd = temp.indexOf(">", formTagStart);
    		
    		StringBuffer hiddenContent = new StringBuffer(); 
    		hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_CUSTID + "\" value=\"" + result.getCustomerId() + "\">");
    		hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_INSTID + "\" value=\"" + result.getInstanceId()+ "\">");
    		hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_EMAILID + "\" value=\"" + escapeHtmlAttribute(referringCustEmailID) + "\">");
    		buffer.insert(formTagEnd +1, hiddenContent.toString());
    		
    		// The context string gets ".-5" appended before encryption, matching the id that
    		// doPost checks for an invite-friend submission.
    		String link = result.getContextString() + "." + "-5";	
    		link = LinkCryptoUtil.secure(link);
    		
    		// point the form at the tracker's submit link
    		buffer.replace(formTagStart,formTagEnd, "<form method=\"POST\" action=\"" + aliasedLinkCache.sTrackerHost + link + "\"");
    		
    	}
    	
    	// Without a body tag or a form tag, the fallback text replaces the template.
    	if ((bodyTagEnd != -1) && (formTagStart != -1)){
    		response.setContentType("text/html");
    		// getBytes() encodes with the platform default charset.
    		response.getOutputStream().write(buffer.toString().getBytes());
    		response.getOutputStream().flush();
    	} else{
    		Debug.TR.println("Bad Invite a friend form");
    		sendDefaultInviteFriendContent(response);
    	}		
    	    
    	    
    }

    // escapes a value placed inside a double-quoted HTML attribute
    private static String escapeHtmlAttribute(String value)
    {
    	// Null passes through, and string concatenation then writes it as the literal text "null"
    	// in the value attribute.
    	if (value == null)
    		return null;
    	// '&' is replaced first so the entities added afterwards are not escaped again; for
    	// example, "a<b" becomes "a&lt;b" and not "a&amp;lt;b".
    	return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
	
	/**
	 * Only the text between the first and second '?' is parsed, and each pair keeps just the text
	 * between its first and second '='. Repeated keys collect their values in order:
	 * "x?email=a%40b&email=c" gives email=[a@b, c], while "x?" yields an empty map.
	 */
	public static Map<String, List<String>> getUrlParameters(String url) throws UnsupportedEncodingException 
   { 
	   Map<String, List<String>> params = new HashMap<String, List<String>>();
	   String[] urlParts = url.split("\\?"); 
	   if (urlParts.length > 1) { 
		   String query = urlParts[1]; 
		   for (String param : query.split("&")) { 
			   String[] pair = param.split("="); 
			   String key = (pair != null && pair.length > 0)? pair[0] : null;
			   String value = (pair != null && pair.length > 1)? pair[1] : null;
			   try {
				key = URLDecoder.decode(key, "UTF-8");  
			   } catch (Exception x) {
				if (Debug.TR.isEnabled()) {
					Debug.TR.printException(x, "url decode error for key \"" + key + "\"");
				}
			   }
			   try {
				// A key without '=' has a null value; decoding it fails and the catch leaves the
				// value null.
				value = URLDecoder.decode(value, "UTF-8");  
			   } catch (Exception x) {
				if (Debug.TR.isEnabled()) {
					Debug.TR.printException(x, "url decode error for " + key + "= \"" + value + "\"");
				}
			   }
			   
			   List<String> values = params.get(key); 
			   if (values == null) { 
				   values = new ArrayList<String>(); 
				   params.put(key, values); 
			   } 
			   //adding value from query string
			   values.add(value); 
			 } 
		 } 
		 return params; 
	  }
	
    /**
     * The stored success page is sent as-is, with the default text as the fallback.
     */
    private void sendInviteFriendSuccessPage(HttpServletResponse response) throws IOException
    {
		String content = cache.getInviteFriendSuccessForm();
		if(content == null) {
			sendDefaultInviteFriendContent(response);
		}	
		else {
	   		response.setContentType("text/html");
	    	response.getOutputStream().write(content.getBytes());
	    	response.getOutputStream().flush();
		}	
	}
    
    private void sendUnsubscribeMeSubmittedPage(HttpServletResponse response) throws IOException
    {
		String content = cache.getUnsubscribeMeSubmittedForm();
		if(content == null)
			sendDefaultInviteFriendContent(response);
		else {
	   		response.setContentType("text/html");
	    	response.getOutputStream().write(content.getBytes());
	    	response.getOutputStream().flush();
		}	
	}
    
    private void sendDefaultInviteFriendContent(HttpServletResponse response) throws IOException
    {
    	response.setContentType("text/html");
    	response.getOutputStream().write(defaultTextForInviteFriend.getBytes());
    	response.getOutputStream().flush();
    	
    }
        
    /**
     * A new bean replaces ifBean even when it fails; the first name, the invitee's email and the
     * hidden referrer email are required, while the middle name, last name and message may be
     * null.
     */
    private boolean initInviteFriendBean(HttpServletRequest req)
    {
		ifBean = new InviteFriendBean();
		ifBean.setFirstName(req.getParameter(FNAME));
		ifBean.setMiddleName(req.getParameter(MNAME));
		ifBean.setLastName(req.getParameter(LNAME));
		ifBean.setReferringCustEmailAddress(req.getParameter(INVITE_EMAILID));
		ifBean.setEmailAddress(req.getParameter(EMAILID));
		ifBean.setReferralNotes(req.getParameter(FORWARD_MESSAGE));
		
		if((ifBean.getFirstName() != null) && (ifBean.getEmailAddress() != null) && (ifBean.getReferringCustEmailAddress() != null))
			return true;
		else
			return false;
		
	}
   
    /**
     * Built like the invite form, but it adds the event-queue id, appends ".-7" to the context
     * string, and can pre-fill the email field.
     */
    private void  sendUnsubscribeMeForm(HttpServletResponse response,UnaliasingResult result) throws IOException
    {
    	
    	String content = cache.getUnsubscribeMeForm();
    	if(content == null)
    	{
    		sendDefaultUnsubscribeMeContent(response);
    		return;
    	}
    	
    	StringBuffer buffer = new StringBuffer();
    	int bodyTagEnd = content.indexOf(">", content.toLowerCase().indexOf("<body"));
    	int formTagStart = -1;
    	int formTagEnd = -1;
    	if (bodyTagEnd != -1)	
    	{
    		buffer.append(content);
    		buffer.insert(bodyTagEnd + 1, CUST_ID_TEXT + result.getCustomerId() + "<br>");
    		
    		String temp = buffer.toString();
    		formTagStart = temp.toLowerCase().indexOf("<form");  		
    		formTagEnd = temp.indexOf(">", formTagStart);
    		
    		StringBuffer hiddenContent = new StringBuffer(); 
    		hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_CUSTID + "\" value=\"" + result.getCustomerId() + "\">");
    		hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_INSTID + "\" value=\"" + result.getInstanceId()+ "\">");
    		hiddenContent.append("<input type=\"hidden\" name=\"" + INVITE_EVENTID + "\" value=\"" + result.getEventQueueId()+ "\">");    		
    		buffer.insert(formTagEnd +1, hiddenContent.toString());    		
    		String link = result.getContextString() + "." + new Long(-7L).toString();	
    		link = LinkCryptoUtil.secure(link);
    		buffer.replace(formTagStart,formTagEnd, "<form method=\"POST\" action=\"" + aliasedLinkCache.sTrackerHost + link + "\"");
    		
    		// pre-fill the email field's value with the customer's address
    		if(PreFillCustAddrInUnsubForm.getInstance().getBoolean() && (result.getCustEmailAddress() != null))
    		{
    			// Takes the first name="emailaddress", then the next "value" after it and the pair
    			// of quotes following; the text between them is replaced, so value="" becomes
    			// value="escaped address".
    			int emailNameField = buffer.indexOf("name=\"" + EMAILID + "\"");
    			if (emailNameField != -1)
    			{
    				int valueIndex = buffer.indexOf("value", emailNameField);
    				if(valueIndex != -1)
    				{
    					int begin = buffer.indexOf("\"", valueIndex);
    					if(begin != -1)
    					{
    						int end = buffer.indexOf("\"", begin +1);
    						if(end != -1)
    							buffer.replace(begin+1, end, escapeHtmlAttribute(result.getCustEmailAddress().trim()));
    					}
    				}    				
    			}
    		}
    	}
    	
    	if ((bodyTagEnd != -1) && (formTagStart != -1)){
    		response.setContentType("text/html");
    		response.getOutputStream().write(buffer.toString().getBytes());
    		response.getOutputStream().flush();
    	} else{
    		Debug.TR.println("Bad UnsubscribeMe form");
    		sendDefaultUnsubscribeMeContent(response);
    	}	
   
    }
    
    /**
     * Sends the same configured text as the invite-friend fallback.
     */
    private void sendDefaultUnsubscribeMeContent(HttpServletResponse response) throws IOException
    {
    	response.setContentType("text/html");
    	response.getOutputStream().write(defaultTextForInviteFriend.getBytes());
    	response.getOutputStream().flush();
    }

    /**
     * All four posted fields must be present, or the caller answers 400.
     */
    private boolean initUnsubscribeMeBean(HttpServletRequest req)
    {
		umBean = new UnsubscribeMeBean();
		
		umBean.setCustomerId(req.getParameter(INVITE_CUSTID));
		umBean.setInstanceId(req.getParameter(INVITE_INSTID));
		umBean.setEventQueueId(req.getParameter(INVITE_EVENTID));
		umBean.setProvidedEmailAddress(req.getParameter(EMAILID));
		
		if((umBean.getCustomerId() != null) && (umBean.getInstanceId() != null) && (umBean.getEventQueueId() != null) && (umBean.getProvidedEmailAddress() != null))
			return true;
		else
			return false;		
	}
    
    public void destroy() {
    }
    
    /**
     * HTTP/1.1 clients get 405 and any other protocol 400; DELETE, OPTIONS and TRACE below answer
     * the same way.
     */
    protected void doPut(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
		String protocol = req.getProtocol();
			String msg = "Method Not Supported";
			if (protocol.endsWith("1.1")) {
				resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, msg);
			} else {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
			}
    }
    
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException { 
		String protocol = req.getProtocol();
		String msg = "Method Not Supported";
		if (protocol.endsWith("1.1")) {
			resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, msg);
		} else {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
		}  
	}
    
    
    protected void doOptions(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
		String protocol = req.getProtocol();
		String msg = "Method Not Supported";
		if (protocol.endsWith("1.1")) {
			resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, msg);
		} else {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
		}
    }
     
    protected void doTrace(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
    	
		String protocol = req.getProtocol();
		String msg = "Method Not Supported";
		if (protocol.endsWith("1.1")) {
			resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, msg);
		} else {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
		}
    }
}
