package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;

/**
 * Base Class for events.
 *
 *
 */
public class UIEvent extends CRMObject {

    /**
     * Request parameter holding the name of the event.
     */
    public static final String P_EVENT = "event";
    /**
     * First parameter.
     */
    public static final String P_EVENT_PARAM1 = "eventP1";
    /**
     * Second parameter.
     */
    public static final String P_EVENT_PARAM2 = "eventP2";
    /**
     * Message text parameter.
     */
    public static final String P_MSG = "msgText";
    public static final String P_MSG_TYPE = "msgType";
    public static final int E_MSG_TYPE_NONE = 0;
    public static final int E_MSG_TYPE_CONFIRM = 1;
    public static final int E_MSG_TYPE_ALERT = 2;
    public static final String P_MSG_RESPONSE = "msgResponse";
    public static final int E_MSG_RESPONSE_OK = 1;
    public static final int E_MSG_RESPONSE_CANCEL = 2;
    public static final int E_MSG_RESPONSE_NONE = 0;
    /**
     * Where to go after operation has took place. Used when confirm was invoked
     * before - then you want to stay where you are.
     */
    public static final int CONTINUE = 0;
    public static final int STAY_IF_OK = 1;
    public static final int STAY_IF_CANCEL = 2;
    private String msgText = null;
    private int msgType = E_MSG_TYPE_NONE;
    private int msgResponse = E_MSG_RESPONSE_NONE;
    protected String prevPage = null;
    // pointer to the nav
    protected NewNavigator nav = null;
    private NewJspPage page = null;

    // necessary for bean initialization   
    public void setPage(NewJspPage page) {
        this.page = page;
    }

    protected NewJspPage getPage() {
        return page;
    }

    /**
     * first & second parameters can be set using these parameters
     */
    private String parameter1 = null;
    private String parameter2 = null;

    /**
     * Create and return enhanced javascript fireEvent for event use
     */
    public String fireEvent(String param1, String param2) {
        // The event name is the class name, and both parameters are escaped, so a null parameter
        // is emitted as the string 'null'.
        return "javascript:fireKCEvent('" + getName() + "','" + escapeJsString(param1) + "','"
                + escapeJsString(param2) + "')";
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String fireEvent(String param1) {
        return fireEvent(param1, null);
    }

    public String fireEvent(int param1) {
        // Concatenating with "" turns the int into its decimal text, so fireEvent(5) sends "5" and
        // a null second parameter.
        return fireEvent("" + param1, null);
    }

    public String fireEvent(int param1, int param2) {
        return fireEvent("" + param1, "" + param2);
    }

    public String fireEvent(int param1, String param2) {
        return fireEvent("" + param1, param2);
    }

    public String fireEvent(String param1, int param2) {
        return fireEvent(param1, "" + param2);
    }

    public void loadParams(String param1, String param2) {
        parameter1 = param1;
        parameter2 = param2;
    }

    public String getName() {
        return getClass().getName();
    }

    /**
     * Get value of first parameter
     */
    public String getParam1() {
        return parameter1;
    }

    /**
     * Get value of second parameter
     */
    public String getParam2() {
        return parameter2;
    }

    /**
     * set value to the first parameter
     */
    public void setParam1(String param) {
        parameter1 = param;
    }

    /**
     * set value to the second parameter
     */
    public void setParam2(String param) {
        parameter2 = param;
    }

    /**
     * Get first parameter as integer. (Returns 0 if not an integer)
     */
    public int getParam1AsInt() {
        return getAsInt(parameter1);
    }

    /**
     * Get second parameter as integer. (Returns 0 if not an integer)
     */
    public int getParam2AsInt() {
        return getAsInt(parameter2);
    }

    /**
     * Any parse failure, including a null value or a number beyond int range, returns 0. Callers
     * therefore cannot tell 0 apart from a missing value.
     */
    private int getAsInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Get first parameter as long. (Returns 0 if not an long)
     */
    public long getParam1AsLong() {
        return getAsLong(parameter1);
    }

    /**
     * Get second parameter as long. (Returns 0 if not an long)
     */
    public long getParam2AsLong() {
        return getAsLong(parameter2);
    }

    /**
     * Same rule as getAsInt but for long: null or unparseable input gives 0.
     */
    private long getAsLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * set value for prev page - the page to return back if needed
     */
    public void setPrevPage(String page) {
        prevPage = page;
    }

    /**
     * Evaluate this event as a question (i.e: if the question was asked for the
     * first time send it to client with the relevant text) and returns true if
     * the answer was YES
     *
     * @param msg Question
     */
    public boolean confirm(String msg) {
        return confirm(msg, CONTINUE);
    }

    /**
     * Handles only the GoEvent, ExportCustomerListEvent and GoToWizardEvent types; any other event
     * passes through unchanged. Uses page without a null check, so setPage must have been called
     * first.
     */
    private void setGotoParamsToStay() {

        Debug.CE.println("setGotoParamsToStay in Event: " + toString());
        if (this instanceof GoEvent) {
            Debug.CE.println("setSavedPageTogoTo: " + getNextPage());

            // The intended target is saved on the page before it is replaced by prevPage, so
            // reloadGotoParams can restore it after the user answers.
            page.setSavedPageTogoTo(getNextPage());
            ((GoEvent) this).setNextPage(prevPage);
        }
        if (this instanceof ExportCustomerListEvent) {
            Debug.CE.println("setSavedPageTogoTo: " + getNextPage());
            page.setSavedPageTogoTo(prevPage);
            ((ExportCustomerListEvent) this).setParam1(prevPage);
        }

        if (this instanceof GoToWizardEvent) {
            Debug.CE.println("setSavedWizardTogoTo: " + ((GoToWizardEvent) this).getWizardPage());
            // The wizard target is saved, then replaced by "none" so no wizard step runs while the
            // question is shown.
            page.setSavedWizardTogoTo(((GoToWizardEvent) this).getWizardPage());
            ((GoToWizardEvent) this).setWizardPage("none");
        }
    }

    /**
     * Undoes setGotoParamsToStay by putting the saved targets back. ExportCustomerListEvent is not
     * restored here.
     */
    private void reloadGotoParams() {
        if (this instanceof GoEvent) {
            ((GoEvent) this).setNextPage(page.getSavedPageTogoTo());
        }
        if (this instanceof GoToWizardEvent) {
            ((GoToWizardEvent) this).setWizardPage(page.getSavedWizardTogoTo());
        }
    }

    /**
     * Evaluate this event as a question (i.e: if the question was asked for the
     * first time send it to client with the relevant text) and returns true if
     * the answer was YES
     *
     * @param msg Question
     * @param stayArgument one in STAY_IF_OK , STAY_IF_CANCEL in case we want to
     * stay if the answer is YES *or* NO. Otherwise use CONTINUE.
     */
    public boolean confirm(String msg, int stayArgument) {
        // This is a two-round trip. The first call has no response yet, so it records the question
        // and the current state and returns false. The next request carries OK or CANCEL, and that
        // call restores the saved state.
        boolean ret = false;
        // if the question was not asked yet - ask it and request to stay on this page
        switch (getMsgResponse()) {
            case E_MSG_RESPONSE_NONE:
                setMsgText(msg);
                setMsgType(E_MSG_TYPE_CONFIRM);
                // The page and event parameters are saved before the targets are redirected,
                // because the answering request must find them again in the same saved state.
                page.saveParams();
                page.setSavedEventParams(getParam1(), getParam2());
                setGotoParamsToStay();
                break;
            case E_MSG_RESPONSE_OK:
                setMsgType(E_MSG_TYPE_NONE);
                ret = true;
                page.restoreSavedParams();
                // The parameters come back from the page and not from the request, because the
                // answering request may not carry the original values.
                loadParams(page.getSavedEventParam1(), page.getSavedEventParam2());
                if (stayArgument == STAY_IF_OK) {
                    setGotoParamsToStay();
                } else {
                    reloadGotoParams();
                }
                break;
            case E_MSG_RESPONSE_CANCEL:
                setMsgType(E_MSG_TYPE_NONE);
                page.restoreSavedParams();
                loadParams(page.getSavedEventParam1(), page.getSavedEventParam2());
                if (stayArgument == STAY_IF_CANCEL) {
                    setGotoParamsToStay();
                } else {
                    reloadGotoParams();
                }
                break;
            default:
                // Any response value other than NONE, OK or CANCEL is an assertion failure and
                // returns false.
                Debug.kcassert(false, "unknown response: " + getMsgResponse());
                break;
        }
        return ret;
    }

    /**
     * Alert message. Does not set return stay in page.
     *
     * @param msg Alert
     */
    public void alert(String msg) {
        setMsgText(msg);
        setMsgType(E_MSG_TYPE_ALERT);
    }

    /**
     * Alert message. Sets return stay in page.
     *
     * @param msg Alert
     */
    public void alertAndStay(String msg) {
        Debug.CE.println("msg =" + msg);
        setMsgText(msg);
        setMsgType(E_MSG_TYPE_ALERT);
        // Unlike alert, this also redirects the event back to the previous page, so navigation
        // stops after the message.
        setGotoParamsToStay();

    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int type) {
        msgType = type;
    }

    public int getMsgResponse() {
        return msgResponse;
    }

    /**
     * res is E_MSG_RESPONSE_OK or E_MSG_RESPONSE_CANCEL
     */
    public void setMsgResponse(int res) {
        msgResponse = res;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String txt) {
        msgText = txt;
    }

    /**
     * In the base class the next page is the previous page, so a plain UIEvent stays where it was.
     */
    public String getNextPage() {
        return prevPage;
    }

    public void process() {
        getPage().processEvent(this);
    }

    /**
     * set a pointer to the nav
     */
    public void setNavigator(NewNavigator i_nav) {
        nav = i_nav;
    }

    public boolean isFunctionAllowed(long functionId) {
        // Needs both setNavigator and setPage beforehand, because nav and getPage() are used
        // without null checks.
        return PermissionUtil.isFunctionAllowed(functionId, getPage().getRequest(), nav.getUser());

    }
}
