/*
 * Holds one user's navigation state for the web UI: page names, edit and display modes, the
 * selected rows, mini menus per wizard, cached HTML selects and keys. Most members are plain
 * accessors. The others keep related selections in step: a new conversation clears the campaign,
 * which clears the interaction, and the filter and message parameter exclude each other. Setting
 * the main mode back to the main menu resets the modes and page names.
 */
package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.db.BaseFilterParameterRow;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.gui.html.HtmlSelect;

import java.util.Hashtable;

public class Navigator
      extends CRMObject {
    /**
     * Values for mainMode. MAIN_MENU (0) also triggers reset in setMainMode.
     */
    public static final int MAIN_MENU = 0;
    public static final int CONVERSATIONS = 1;
    public static final int CAMPAIGNS = 2;
    public static final int INTERACTIONS = 3;
    private int mainMode = 0;

    /**
     * Values for the audience, segment, page and dialog modes, each of which starts as DISPLAY.
     */
    public static final int EDIT = 1;
    public static final int DISPLAY = 2;
    public static final int SAVE = 3;
    public static final int HELP = 4;
    public static final int CONTINUE = 5;
    public static final int CREATE = 6;
    private int audienceMode = DISPLAY;
    private int segmentMode = DISPLAY;
    private int pageMode = DISPLAY;
    private int dialogMode = DISPLAY;

    /**
     * Page names used as navigation targets. The destination, current, next and previous page
     * fields start as empty strings, while returnToUrl starts as null.
     */
    public static final String EXIT = "exit";
    public static final String LOGIN = "login.jsp";
    public static final String BROWSER = "cb_customer_browser.jsp";
    public static final String HOME = "home.jsp";
    public static final String ERROR_PAGE = "error.jsp";
    private String destinationPage = "";
    private String currentPage = "";
    private String nextPage = "";
    private String previousPage = "";
    private String returnToUrl = null;

    /**
     * Maps a wizard number, boxed as an Integer, to its MiniMenu.
     */
    private Hashtable miniMenus = new Hashtable();
    private int pageNumber = 0;
    private int prevPageNumber = 0;
    private BaseJspPage thisPageClass = null;
    private BaseServlet thisServlet = null;

    private DataRow dataRow = null;

    private DeploymentConfig deployment = null;

    public DeploymentConfig getDeployment() {
        return this.deployment;
    }

    public void setDeployment(DeploymentConfig deploy) {
        this.deployment = deploy;
    }

    /**
     * Public expansion state for three lists. The getters return these same objects, so changes
     * made through them are shared.
     */
    public ExpandedList expandList = new ExpandedList();
    public ExpandedList campExpandList = new ExpandedList();
    public ExpandedList messageExpandList = new ExpandedList();

    private int showDef = 0;
    private boolean displayedError = false;
    /**
     * Public, and replaced by reference in setEventParams rather than copied, so later changes by
     * the caller show up here.
     */
    public Hashtable eventParams = new Hashtable();

    private String xml;
    private Throwable exception = null;
    public static final int AUDIENCE = 1;
    public static final int SEGMENT = 2;

    public Navigator(UserRow current_user) {
        Config.init();

        this.user = current_user;
    }

    public int getMainMode() {
        return this.mainMode;
    }

    /**
     * Only the main-menu value clears state, and switching between other modes keeps the pages and
     * modes.
     */
    public void setMainMode(int mode) {
        this.mainMode = mode;

        if (this.mainMode == 0) {
            reset();
        }
    }

    /**
     * Dialog mode, destination, selected rows, mini menus and caches are left as they are.
     */
    private void reset() {
        this.audienceMode = DISPLAY;
        this.segmentMode = DISPLAY;
        this.pageMode = DISPLAY;
        this.currentPage = "";
        this.nextPage = "";
        this.previousPage = "";
    }

    public Hashtable getEventParams() {
        return this.eventParams;
    }

    public void setEventParams(Hashtable htable) {
        this.eventParams = htable;
    }

    public String getEventXml() {
        return this.xml;
    }

    public void setEventXml(String xml) {
        this.xml = xml;
    }

    public ExpandedList getExpandList() {
        return this.expandList;
    }

    public ExpandedList getCampExpandList() {
        return this.campExpandList;
    }

    public ExpandedList getMessageExpandList() {
        return this.messageExpandList;
    }

    public int getAudienceMode() {
        return this.audienceMode;
    }

    public void setAudienceMode(int mode) {
        this.audienceMode = mode;
    }

    public int getSegmentMode() {
        return this.segmentMode;
    }

    public void setSegmentMode(int mode) {
        this.segmentMode = mode;
    }

    public int getPageMode() {
        return this.pageMode;
    }

    public void setPageMode(int mode) {
        this.pageMode = mode;
    }

    public int getDialogMode() {
        return this.dialogMode;
    }

    public void setDialogMode(int mode) {
        this.dialogMode = mode;
    }

    public String getDestination() {
        return this.destinationPage;
    }

    public void setDestination(String page) {
        this.destinationPage = page;
    }

    public String getCurrentPage() {
        return this.currentPage;
    }

    public void setCurrentPage(String page) {
        this.currentPage = page;
    }

    public boolean getDisplayedError() {
        return this.displayedError;
    }

    public void setDisplayedError(boolean value) {
        this.displayedError = value;
    }

    public String getNextPage() {
        return this.nextPage;
    }

    public void setNextPage(String page) {
        this.nextPage = page;
    }

    public String getPrevPage() {
        return this.previousPage;
    }

    public void setPrevPage(String page) {
        this.previousPage = page;
    }

    private int tqMode = 1;

    public int getTQMode() {
        return this.tqMode;
    }

    public void setTQMode(int mode) {
        this.tqMode = mode;
    }

    private int newInteractionType = 2;

    public int getNewInteractionType() {
        return this.newInteractionType;
    }

    public void setNewInteractionType(int type) {
        this.newInteractionType = type;
    }

    public String getReturnToUrl() {
        return this.returnToUrl;
    }

    public void setReturnToUrl(String url) {
        this.returnToUrl = url;
    }

    /**
     * Resets the menu's cursor before handing it out, so each caller's walk starts at the first
     * entry. Callers share that one cursor. Returns null for a wizard with no menu.
     */
    public MiniMenu getMiniMenu(int wizard) {
        MiniMenu mm = (MiniMenu) this.miniMenus.get(new Integer(wizard));

        if (mm != null) {
            mm.resetIndex();
        }

        return mm;
    }

    /**
     * Replaces any menu already stored for the same wizard.
     */
    public void addMiniMenu(int wizard, MiniMenu miniMenu) {
        this.miniMenus.put(new Integer(wizard), miniMenu);
    }

    public void clearMiniMenu() {
        this.miniMenus.clear();
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setPageNumber(int p) {
        this.pageNumber = p;
    }

    public int getPrevPageNumber() {
        return this.prevPageNumber;
    }

    public void setPrevPageNumber(int p) {
        this.prevPageNumber = p;
    }

    public BaseJspPage getThisPageClass() {
        return this.thisPageClass;
    }

    public void setThisPageClass(BaseJspPage p) {
        this.thisPageClass = p;
    }

    public BaseServlet getThisServlet() {
        return this.thisServlet;
    }

    public void setThisServlet(BaseServlet c) {
        this.thisServlet = c;
    }

    public DataRow getDataRow() {
        return this.dataRow;
    }

    public void setDataRow(DataRow dataRow) {
        this.dataRow = dataRow;
    }

    private UserRow user = null;
    private ConversationRow conversation = null;
    private CampaignRow campaign = null;
    private SegmentRow segment = null;
    private TQFilterRow filter = null;
    private InteractionRow interaction = null;
    private MessageParameterRow messageParam = null;
    private EventDetailRow eventParam = null;
    private LinkRow link = null;
    private MessageBodyRow body = null;

    public ConversationRow getConversation() {
        return this.conversation;
    }

    /**
     * Compares by identity, not equals, so passing the same object again keeps the campaign.
     * Example: setting conversation B while A is current nulls the campaign and, through
     * setCampaign, the interaction, then stores B.
     */
    public void setConversation(ConversationRow conversation) {
        if ((conversation == null) || (this.conversation != conversation)) {
            setCampaign(null);
        }

        this.conversation = conversation;
    }

    public CampaignRow getCampaign() {
        return this.campaign;
    }

    /**
     * Same rule one level down: a null or different campaign clears the interaction.
     */
    public void setCampaign(CampaignRow campaign) {
        if ((campaign == null) || (this.campaign != campaign)) {
            setInteraction(null);
        }

        this.campaign = campaign;
    }

    public SegmentRow getSegment() {
        return this.segment;
    }

    /**
     * The segment is outside the conversation chain and is never cleared by it.
     */
    public void setSegment(SegmentRow segment) {
        this.segment = segment;
    }

    public TQFilterRow getFilter() {
        return this.filter;
    }

    /**
     * Clearing the message parameter here, and the filter in setMessageParameter, keeps at most
     * one of the two set. getFilterParameter depends on this.
     */
    public void setFilter(TQFilterRow filter) {
        this.messageParam = null;

        this.filter = filter;
    }

    public UserRow getUser() {
        return this.user;
    }

    public void setUser(UserRow user) {
        this.user = user;
    }

    public InteractionRow getInteraction() {
        return this.interaction;
    }

    /**
     * The interaction is the bottom of the conversation, campaign and interaction chain, so
     * nothing else is cleared.
     */
    public void setInteraction(InteractionRow interaction) {
        this.interaction = interaction;
    }

    public MessageBodyRow getBody() {
        return this.body;
    }

    public void setBody(MessageBodyRow body) {
        this.body = body;
    }

    public MessageParameterRow getMessageParameter() {
        return this.messageParam;
    }

    public void setMessageParameter(MessageParameterRow messageParam) {
        this.filter = null;

        this.messageParam = messageParam;
    }

    public EventDetailRow getEventParameter() {
        return this.eventParam;
    }

    public void setEventParameter(EventDetailRow eventParam) {
        this.eventParam = eventParam;
    }

    public LinkRow getLink() {
        return this.link;
    }

    public void setLink(LinkRow link) {
        this.link = link;
    }

    /**
     * Prefers the filter and falls back to the message parameter, giving null when neither is set.
     */
    public BaseFilterParameterRow getFilterParameter() {
        if (getFilter() != null) {
            return getFilter();
        }

        return getMessageParameter();
    }

    /**
     * Cache of HTML select controls under keys chosen by the caller. put and remove return the
     * previous value, and Hashtable throws NullPointerException for a null key or select.
     */
    private Hashtable selectCache = new Hashtable();

    public HtmlSelect putSelect(String key, HtmlSelect select) {
        return (HtmlSelect) this.selectCache.put(key, select);
    }

    public HtmlSelect getSelect(String key) {
        return (HtmlSelect) this.selectCache.get(key);
    }

    public HtmlSelect removeSelect(String key) {
        return (HtmlSelect) this.selectCache.remove(key);
    }

    public int isDetailDef() {
        return this.showDef;
    }

    public void setDetailDef(int indicator) {
        this.showDef = indicator;
    }

    public Throwable getException() {
        return this.exception;
    }

    public void setException(Throwable ex) {
        this.exception = ex;
    }

    /**
     * Starts at 1000 and changes only through the private setter.
     */
    private long sessionKey = 1000L;
    /**
     * Shared by every Navigator in the JVM. genKey returns the current value and then increments
     * it, so calls yield 123, 124, 125 and so on.
     */
    private static long prevKeyForGen = 123L;

    public static long genKey() {
        return prevKeyForGen++;
    }

    public long getSessionKey() {
        return this.sessionKey;
    }

    private void setSessionKey(long key) {
        this.sessionKey = key;
    }
}
