/*
 * Holds the navigation parameters of the current request and rebuilds them as a URL-encoded query
 * string, so that a page can redirect back to the campaign page with the same navigation state.
 * Seam fills the eight fields from the request parameters of the same names, once per request
 * because the component is event-scoped. getNavigationStateParams joins them in a fixed order. The
 * setters let code replace a value before the string is built.
 */
package com.soltedex.connect.gui.campaign;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.web.RequestParameter;

@Name("JSPNavigationState")
@Scope(ScopeType.EVENT)
public class JSPNavigationState {

    @RequestParameter("requestKey")
    private String requestKey;
    @RequestParameter("sessionKey")
    private String sessionKey;    
    @RequestParameter("event")
    private String event;
    @RequestParameter("eventP1")
    private String eventP1;
    @RequestParameter("eventP2")
    private String eventP2;
    @RequestParameter("old_eventP1")
    private String old_eventP1;
    @RequestParameter("old_eventP2")
    private String old_eventP2;    
    @RequestParameter("fpage")
    private String fpage;
    
    /**
     * Each pair is written as name=encoded value, in the same order as the fields. A missing
     * parameter is still emitted, because encode turns null into the text "null". For example,
     * requestKey "a b" with the other values absent gives
     * "requestKey=a+b&sessionKey=null&...&fpage=null".
     */
    public String getNavigationStateParams() {
        
        return "requestKey="+encode(requestKey)+
                "&sessionKey="+encode(sessionKey)+
                "&event="+encode(event)+
                "&eventP1="+encode(eventP1)+
                "&eventP2="+encode(eventP2)+
                "&old_eventP1="+encode(old_eventP1)+
                "&old_eventP2="+encode(old_eventP2)+
                "&fpage="+encode(fpage)
                ;
    }

    /**
     * String.valueOf makes a null value into the four-letter text "null" rather than failing.
     * Every Java platform must support UTF-8, so the checked exception is rethrown unchecked
     * instead of being declared.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventP1() {
        return eventP1;
    }

    public void setEventP1(String eventP1) {
        this.eventP1 = eventP1;
    }

    public String getEventP2() {
        return eventP2;
    }

    public void setEventP2(String eventP2) {
        this.eventP2 = eventP2;
    }

    public String getOld_eventP1() {
        return old_eventP1;
    }

    public void setOld_eventP1(String old_eventP1) {
        this.old_eventP1 = old_eventP1;
    }

    public String getOld_eventP2() {
        return old_eventP2;
    }

    public void setOld_eventP2(String old_eventP2) {
        this.old_eventP2 = old_eventP2;
    }

    public String getFpage() {
        return fpage;
    }

    public void setFpage(String fpage) {
        this.fpage = fpage;
    }
   
    
}
