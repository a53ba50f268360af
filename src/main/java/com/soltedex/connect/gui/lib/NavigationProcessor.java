/*
 * Turns one HTTP request into the UIEvent that decides the next page, using the navigator's
 * current page object and a per-request key. A matching page hash and key processes that page's
 * event. Otherwise a posted list select-and-go event is replayed on the page named in the request,
 * any other posted event is processed, or the current page is shown again. A missing event or
 * target then falls back to the tpage parameter or the default page, and the result becomes the
 * navigator's current page.
 */
package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.lib.Debug;

import javax.servlet.http.HttpServletRequest;

public class NavigationProcessor extends BaseJspPage implements ParametersConstants {
    private NewNavigator nav = null;

    public NavigationProcessor(NewNavigator i_nav) {
        this.nav = i_nav;
    }

    public UIEvent processRequest(HttpServletRequest request) {
        String page1 = request.getParameter("tpage");
        Debug.CE.println("page1 = " + page1);
        UIEvent event = null;

        setURL(request);
        NewJspPage fromPageClass = this.nav.getThisPageClass();

        String jspPageName;
        if (fromPageClass != null) {
            // The form must carry this page object's hash in fpage and the navigator's current
            // requestKey. Renewing the key before processing makes a resubmitted form fail this
            // test the next time.
            if ((getIntParam("fpage") == fromPageClass.hashCode()) && (getIntParam("requestKey") == this.nav.getRequestKey())) {
                this.nav.newRequestKey();
                fromPageClass.setURL(request);
                event = fromPageClass.loadEvent();
                event.setNavigator(this.nav);

                // Stored so that a later select-and-go can replay it when its own page class
                // cannot load an event.
                if (!(event instanceof ListSelectAndGoEvent)) {
                    request.getSession().setAttribute("latestNonSelectAndGoEvent", event);
                }

                event.process();
            } else if ((this.params.get("event") != null) && ((event = fromPageClass.loadEvent()) instanceof ListSelectAndGoEvent)) {
                jspPageName = request.getParameter("old_eventP1");
                if ((jspPageName != null) && (!jspPageName.equals("-")) && (jspPageName.contains(".jsp"))) {
                    // derive the page class name from the JSP name, e.g. "home.jsp" -> "HomePage"
                    jspPageName = jspPageName.split(".jsp")[0];
                    String fromPageClassName = String.valueOf(jspPageName.toCharArray()[0]).toUpperCase() + jspPageName.substring(1, jspPageName.length()) + "Page";
                    this.nav.newRequestKey();
                    fromPageClass = (NewJspPage) this.nav.getThisPageClass(fromPageClassName, request);
                    fromPageClass.setURL(request);
                    try {
                        event = fromPageClass.loadEvent();
                    } catch (Exception e) {
                        // If the rebuilt page cannot load its event, the last stored
                        // non-select-and-go event from the session is used instead.
                        event = (UIEvent) request.getSession().getAttribute("latestNonSelectAndGoEvent");
                    }

                    event.setNavigator(this.nav);
                    event.process();
                }
            } else if ((this.params.get("event") != null) && (event != null)) {
                this.nav.newRequestKey();
                fromPageClass.setURL(request);
                event = fromPageClass.loadEvent();
                event.setNavigator(this.nav);

                try {
                    event.process();
                } catch (Exception e) {
                    // Processing that throws is replaced by a plain move to the default page.
                    event = new GoNoUpdateEvent();
                    ((GoNoUpdateEvent) event).setNextPage(this.nav.getDefaultPage());
                }
            } else {
                // No usable event was posted, so the user stays on the current page.
                event = new GoNoUpdateEvent();
                ((GoNoUpdateEvent) event).setNextPage(this.nav.getCurrentPage());
            }
        }

        String page = request.getParameter("tpage");

        // Also covers a navigator with no page object yet, where event is still null.
        if ((event == null) || (event.getNextPage() == null)) {
            event = new GoNoUpdateEvent();

            if ((page != null) && (!page.equals(""))) {
                ((GoNoUpdateEvent) event).setNextPage(page);
            } else {
                ((GoNoUpdateEvent) event).setNextPage(this.nav.getDefaultPage());
            }

            Debug.CE.println("Go to Default Page");
        }

        this.nav.setCurrentPage(event.getNextPage());

        return event;
    }
}
