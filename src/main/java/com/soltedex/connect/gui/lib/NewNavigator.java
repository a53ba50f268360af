package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The Basic Application Navigator - In a GUI, each section has it's independence, but within a particular section the
 * area of the web page should remain same to give a continuity of the product.
 * 
 * In order to provide this continuity the navigator maintains the bread crumbs/tabs which allow the user to know where
 * in the section they're working.
 * 
 */
public class NewNavigator extends CRMObject {

    public static final int CUSTOMER_NAV = 1;

    public static final int CAMPAIGN_NAV = 2;

    public static final int REPORT_NAV = 3;

    public static final int ADMIN_NAV = 4;

    public static final int DEPLOY_NAV = 5;

    public static final int HOME_NAV = 6;

    public static final int SURVEY_NAV = 7;

    public static final int CAMPAIGN_NAV_NEW = 8;

    /**
     * Property in session, whether to show or hide top toolbar (header region)
     */
    public static final String SHOW_TOP_TOOLBAR = "com.solritra.gui.ShowTopToolbar";

    /**
     * Generic Holding Data Structure - Used to maintain selections made in previous NewJspPage(s). This allows the
     * navigator to act as the only "memory" through out navigation.
     */
    private BusinessObjectList list = null;

    /** The current object in use (if any), it can be any generic object. */
    private BaseBusinessObject selectedObject = null;

    /**
     * keep the info to go back to a specific campaign and page (not using the selectedObject because a different
     * objectMode for selected object
     */
    private Campaign backToCampaign = null;

    private String backToCampaignPage = null;

    /** Names of Pages maintained in namespace of the High level Gui */
    private String previousPage = null;

    private String currentPage = null;

    private String helpTopic = null;

    private NewJspPage thisPageClass = null;

    /** The current user, who is performing the GUI */
    private UserRow user = null;

    /** The current user's user object (User class) */
    private User userObject = null;

    /** The current Session Key */
    private long sessionKey = 1000;

    public final static String P_SESSION_KEY = "sessionKey"; //$NON-NLS-1$

    /** The current Request Key used for a one session */
    private long requestKey = 0;

    public final static String P_REQUEST_KEY = "requestKey"; //$NON-NLS-1$

    /** Overriding lock down mode flag */
    private boolean overrideReadOnly = false;

    private boolean[] mExpandFlag = null;

    // / Static Constants
    // a static variable of prev seesion keys used to produce unqiue keys
    private static long prevKeyForGen = 123L;

    /**
     * generate a unique long value
     * 
     * @return new unique value
     */
    public static synchronized long genKey() {
        // Pre-increment under the class lock gives each caller a distinct value. The first call
        // returns 124 unless setSessionKey has already raised the base.
        return ++prevKeyForGen;
    }

    /**
     * Kept in the HTTP session, one per navigator class name. It maps session keys to navigator
     * instances, so one browser session can hold several independent navigators, told apart by the
     * sessionKey parameter.
     */
    private class NavigatorManager {
        private Hashtable sessions = new Hashtable();

        private NewNavigator getNavigator(long key) {
            // Keys are stored as Long objects, so lookups must box the key the same way.
            Long lKey = new Long(key);
            return (NewNavigator) sessions.get(lKey);
        }

        private NewNavigator getNavigator(long key, String navClassName) {
            NewNavigator nav = getNavigator(key);

            if (nav == null) {
                Long lKey = new Long(key);
                try {
                    // The navigator class needs a public no-arg constructor.
                    nav = (NewNavigator) Class.forName(navClassName).newInstance();
                } catch (Exception ex) {
                    Debug.kcassert(false, ex, "Can't create class: " + navClassName);
                }
                sessions.put(lKey, nav);
                // Sets the key and lifts the genKey counter to it, so later generated keys stay
                // above keys already in use.
                nav.setSessionKey(lKey.longValue());
            }
            return nav;
        }
    }

    /**
     * Requires an existing HTTP session (getSession(false)) that holds "current_user". With no
     * sessionKey parameter the key is 0, and a non-numeric one throws NumberFormatException.
     */
    public static NewNavigator getInstance(String navClassName, HttpServletRequest request) {
        HttpSession jSession = request.getSession(false);
        NavigatorManager navManager = (NavigatorManager) jSession.getValue(navClassName);
        if (navManager == null) {
            NewNavigator tempInstance = new NewNavigator();
            // The manager is a non-static inner class, so it needs an enclosing NewNavigator. The
            // temporary instance exists only for that.
            navManager = tempInstance.new NavigatorManager();
            jSession.putValue(navClassName, navManager);
        }

        long key = 0;
        String s = request.getParameter(P_SESSION_KEY);
        if (s != null) {
            key = Long.parseLong(s);
        }
        NewNavigator nav = navManager.getNavigator(key, navClassName);

        Debug.kcassert(nav != null);

        // update user from the current session
        UserRow user = (UserRow) jSession.getValue("current_user");
        nav.setUser(user);
        Debug.kcassert(nav.user != null);

        // Rebuilt on every call so the user object follows the current session user.
        nav.userObject = new User(nav.user);

        Debug.kcassert(nav.userObject != null);
        return nav;
    }

    /**
     * @return the key identifying this navigator within the session
     */
    public long getSessionKey() {
        return sessionKey;
    }

    private void setSessionKey(long key) {
        sessionKey = key;
        if (sessionKey > prevKeyForGen) {
            prevKeyForGen = sessionKey;
        }
    }

    /**
     * Note: the request key is updated every time when the page sends HTTP request to GUI server by clicking some
     * UIEvent This helps checking if there's a page refresh, thus the the GUI server will just redirect the HTTP
     * request
     */
    public long getRequestKey() {
        return requestKey;
    }

    public void newRequestKey() {
        ++requestKey;
    }

    /**
     * @return the object that the user has selected to operate on
     */
    public BaseBusinessObject getSelectedObject() {
        return this.selectedObject;
    }

    public void setSelectedObject(BaseBusinessObject obj) {
        this.selectedObject = obj;
    }

    /** @return Singular Identifier representing the page the user is currently on */
    public String getCurrentPage() {
        return this.currentPage;
    }

    public void setCurrentPage(String page) {
        // previousPage changes only when moving to a different page. Setting the first page, or
        // the same page again, leaves it as it was.
        if (currentPage != null && !currentPage.equals(page)) {
            previousPage = currentPage;
        }
        currentPage = page;
    }

    /** @return topic for help */
    public String getHelpTopic() {
        // When no topic has been set, the current page name serves as the help topic.
        if (helpTopic != null) {
            return helpTopic;
        }

        return currentPage;
    }

    /** set the topic for help */
    public void setHelpTopic(String val) {
        this.helpTopic = val;
    }

    /** @return Singular Identifier of the previous page the user was on */
    public String getPrevPage() {
        return this.previousPage;
    }

    public void setPrevPage(String page) {
        previousPage = page;
    }

    /**
     * Construct the ThisPageClass from the class name, in the package of this navigator
     * 
     * @param clsName class name of the page
     * @param request the HTTP request for configuring the page class
     */
    public BaseJspPage getThisPageClass(String clsName, HttpServletRequest request) {
        // The runtime class's package is used. For example, navigator "a.b.CustNav" resolves page
        // "ListPage" to "a.b.ListPage".
        final String packageName = this.getClass().getName();
        return getThisPageClass(clsName, packageName.substring(0, packageName.lastIndexOf(".")), request);
    }

    /**
     * Construct the ThisPageClass from the class name and the package name where the class exists
     * 
     * @param clsName class name of the page
     * @param packageName name of the package where the class exists
     * @param request the HTTP request for configuring the page class
     */
    public BaseJspPage getThisPageClass(String clsName, String packageName, HttpServletRequest request) {
        Class cls = null;
        String fullClassName = packageName + "." + clsName;

        try {
            cls = Class.forName(fullClassName);
        } catch (ClassNotFoundException ex) {
            Debug.kcassert(false, "Worng BaseJspPage Class Name: " + fullClassName);
        }

        return (BaseJspPage) this.getThisPageClass(cls, request);
    }

    /**
     * This is the method used to dynamically set the page being displayed and manipulate this data structure.This
     * method will only be used by this class and it will not be exposed to the JSP pages.Each JSP page will contain the
     * logic to extract out the info from HttpServletRequest and then create object of this page class.
     * 
     * @param cls class of the page
     * @param request the HTTP request for configuring the page class
     */

    public NewJspPage getThisPageClass(Class cls, HttpServletRequest request) {
        NewJspPage page = null;
        Object[] params = { this, request };
        try {
            Class paramType[] = new Class[2];
            paramType[0] = getClass();
            paramType[1] = Class.forName("javax.servlet.http.HttpServletRequest");
            // Reuses the current page object whenever it is an instance of the requested class,
            // subclasses included, so its saved state carries over. Otherwise a new page is built.
            if (thisPageClass != null && cls.isInstance(thisPageClass)) {
                page = thisPageClass;
            } else {
                Constructor constructor = null;
                try {
                    // getConstructor matches parameter types exactly. So the page needs a public
                    // (navigator, HttpServletRequest) constructor, declared with this navigator's
                    // runtime class or with its direct superclass, and no type further up.
                    constructor = cls.getConstructor(paramType);
                } catch (NoSuchMethodException nsmex) {
                    // fall back to a constructor taking the parent navigator type
                    paramType[0] = getClass().getSuperclass();
                    constructor = cls.getConstructor(paramType);
                }
                Debug.kcassert(constructor != null);
                page = (NewJspPage) constructor.newInstance(params);
            }
        } catch (Exception ex) {
            Debug.kcassert(false, ex);
        }
        return page;
    }

    /**
     * Get the current NewJspPage class for the currently function in effect.
     * 
     * @return NewJspPage last set by a call to getThisPageClass or setThisPageClass
     */
    public NewJspPage getThisPageClass() {
        return thisPageClass;
    }

    /**
     * @param p NewJspPage to set as the currently running function in effect
     */
    public void setThisPageClass(NewJspPage p) {
        this.thisPageClass = p;
    }

    /**
     * * Get the ExpandFlag array
     * 
     * @return If the current navigator processes tab, the returns the current tab' expand flag array. If current
     *         navigator uses mExpandFlag, then return the current page's expand flag array. Use this method by
     *         NewJspPageCommonPageUtil
     */
    public boolean[] getExpandFlag() {
        return mExpandFlag;
    }

    /**
     * Set the ExpandFlag array
     * 
     * @param mExpFlag If current navigator uses tab, then set the current tab's expand flag array. If current navigator
     *            uses mExpandFlag, then set the current page's expand flag array. Use this method by
     *            NewJspPageCommonPageUtil
     */
    public void setExpandFlag(boolean[] mExpFlag) {
        this.mExpandFlag = mExpFlag;
    }

    /**
     * @return Current user the navigator is working with (under this user's permissions and values)
     */
    public UserRow getUser() {
        return this.user;
    }

    public void setUser(UserRow user) {
        this.user = user;
    }

    /**
     * @return Current user the navigator is working with (under this user's permissions and values)
     */
    public User getUserObject() {
        return this.userObject;
    }

    public void setUserObject(User userObject) {
        this.userObject = userObject;
    }

    protected String getDefaultPage() {
        return "../home.jsp";
    }

    /**
     * @return Current users's override read-only flag
     */
    public boolean isOverrideReadOnly() {
        return this.overrideReadOnly;
    }

    /**
     * fix the override readonly flag
     */
    public void setOverrideReadOnly(boolean flag) {
        this.overrideReadOnly = flag;
    }

    /**
     * This method returns the current navigator being used for current page.
     */
    public int currentNav() {
        Debug.kcassert(false, "this method must be overriden!");
        return 0;
    }

    public Campaign getBackToCampaign() {
        return backToCampaign;
    }

    public String getBackToCampaignPage() {
        return backToCampaignPage;
    }

    public void setBackToCampaign(Campaign camp, String page) {
        Debug.CE.println("settign back to campaign: " + camp);
        backToCampaign = camp;
        backToCampaignPage = page;
    }

    public void resetBackToCampaign() {
        backToCampaign = null;
        backToCampaignPage = null;
    }

    public boolean needBackToCampaignButton() {
        // Whether the button shows depends only on the page being set, not on the campaign.
        return (backToCampaignPage != null);
    }

    public static boolean isShowTopToolbar(HttpServletRequest request) {
        Object value = request.getSession(false).getAttribute(SHOW_TOP_TOOLBAR);
        // A missing attribute means show. Otherwise the value's string form is parsed, so only
        // "true", in any case, shows the toolbar.
        return (null == value || Boolean.valueOf("" + value).booleanValue());
    }

    /**
     * set whether to show or hide the top toolbar for current session
     * 
     * @param request current request
     * @param value show top toolbar if true
     */
    public static void setShowTopToolbar(HttpServletRequest request, boolean value) {
        // The flag is stored as a Boolean and needs an existing session.
        request.getSession(false).setAttribute(SHOW_TOP_TOOLBAR, value);
    }
}
