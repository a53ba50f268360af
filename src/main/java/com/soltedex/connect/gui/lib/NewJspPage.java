package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.DBInvalidStringLenException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.HtmlUtils;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.admin2.UserDefinePage;
import com.soltedex.connect.gui.cust.AudienceDefinePage;
import com.soltedex.connect.gui.cust.CreateFilterInSegment;
import com.soltedex.connect.gui.cust.SegmentModelDefinePage;
import com.soltedex.connect.gui.cust.SelectFilterInSegment;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Root of the Abstract Class structure for GUI JSP Pages
 */
public abstract class NewJspPage extends BaseJspPage {

    private BaseBusinessObject obj = null;
    private boolean pageReadOnly = false;

    private String savedEventParam1 =  null;
    private String savedEventParam2 =  null;

    private String savedPageTogoTo = null;
    private String savedWizardTogoTo = null;

    private Locale currentBrowserLocale = Localizer.getBrowserLocale();


    String no_permission_msg = I18n.get("edit.error.permission.override", loc); //$NON-NLS-1$

    /**
     * Save the parameters from the current HTTP request
     * for later access. This is necessary since this NewJspPage will
     * not be re-created prior to constructing the next NewJspPage
     */
    private Hashtable savedParameters = null;

    /**
     * A reference to the application navigator
     */
    protected NewNavigator nav = null;

    // ==================================
    // Constructor(s)
    // ==================================

    /**
     * Construct an HTML Page - While the parameters are distinct from the navigator maintained in the session object,
     * they should be set to the same value!
     * 
     * @param i_nav The Navigator for the Application Section in which this page is being displayed
     * @param request The HTTP request this page is being constructed for
     */
    public NewJspPage(NewNavigator i_nav, HttpServletRequest request) {
        super(request);

        // save the navigator in the NewJspPage object
        nav = i_nav;
        nav.setThisPageClass(this);

        // save the previously selected object in the current NewJspPage object
        setObject(nav.getSelectedObject());
        // be careful about setting variables in the navigator
        // do not overwrite a variable that has already been set
    }

    // ================================
    // Member Access
    // ================================

    /**
     * Obtain the High level Object of an Item Selected by the User
     * 
     * @return The currently selected high-level Object
     */
    public BaseBusinessObject getObject() {
        return this.obj;
    }

    /**
     * Set the Object associated with this page
     * 
     * @param o Object to set to
     */
    protected void setObject(BaseBusinessObject o) {
        this.obj = o;
    }

    /**
     * Get the savedEventParam1 copied from the last event
     * 
     * @return String for savedEventParam1
     */
    public String getSavedEventParam1() {
        return savedEventParam1;
    }

    /**
     * Get the savedEventParam2 copied from the last event
     * 
     * @return String for savedEventParam2
     */
    public String getSavedEventParam2() {
        return savedEventParam2;
    }

    /**
     * Mark which page to return to after completing an operation on a wizard.
     * For example, after setting up a campaign, you may want to return to the
     * campaign list.
     * 
     * @param page The page to use after doing something on the current wizard
     */
    public void setSavedPageTogoTo(String page) {
        savedPageTogoTo = page;
    }

    /**
     * Mark which wizard should be displayed after completing an operation.
     * For example, after creating a segment in a campaign, you may want to go
     * to the campaign scheduling wizard.
     * 
     * @param page The wizard to use after doing something on the current wizard
     */
    public void setSavedWizardTogoTo(String page) {
        savedWizardTogoTo = page;
    }

    /**
     * @return the page to go to after completing some wizard operation
     */
    public String getSavedPageTogoTo() {
        return savedPageTogoTo;
    }

    /**
     * @return the wizard to go to after completing some wizard operation
     */
    public String getSavedWizardTogoTo() {
        return savedWizardTogoTo;
    }

    /**
     * Save the current set of parameters this page was constructed with, for use after completing some wizard
     * operation.
     */
    public void saveParams() {
        savedParameters = params;
    }

    /**
     * Restore the parameters saved upon a saveParams() call.
     */
    public void restoreSavedParams() {
        params = savedParameters;
    }

    /**
     * Store the two parameters that contain the state of this pageClass in an object variable so it can be accessed
     * during the rest of the processing of this event.
     * 
     * @param param1 String for event parameter 1
     * @param param2 String for event parameter 2
     */
    public void setSavedEventParams(String param1, String param2) {
        savedEventParam1 = param1;
        savedEventParam2 = param2;
    }

    // ================================
    // Virtual Methods
    // ================================

    /**
     * Load an Event from the parameters, and return it to the page to be processed
     * 
     * @return The event which will be acted upon against this page object
     */
    public UIEvent loadEvent() {
        String eventName = getStringParam("event");
        String param1 = getStringParam("eventP1");
        String param2 = getStringParam("eventP2");

        UIEvent event = null;
        try {
            if (eventName.indexOf("$") > 0) {
                event = createInternalEventObject(eventName.substring(eventName.indexOf("$") + 1));
            } else
                event = Class.forName(eventName, false, NewJspPage.class.getClassLoader()).asSubclass(UIEvent.class).newInstance();
        } catch (Exception ex) {
            Debug.kcassert(false, ex, "eventName=" + eventName);
        }
        event.setPage(this);
        event.setPrevPage(nav.getCurrentPage());
        event.loadParams(param1, param2);

        int response = getIntParam("msgResponse");
        event.setMsgResponse(response);

        return event;
    }

    /**
     * Create one of the internal event objects, for those events which commonly use the UpdateSingleEvent but don't
     * want to be have to deal with UpdateSingleEvent's handlers in order to branch off the event to some more
     * interesting page.
     * <p>
     * Need to override this method when using this method.
     * 
     * @param evName the name of the available internal event type
     * @return internal event object with the necessary event handlers
     */
    protected UIEvent createInternalEventObject(String evName) {
        Debug.kcassert(false, "this method must be override");
        return null;
    }

    // ================================
    // Event Processing Logic
    // ================================

    /**
     * Processing for a "Cancel" Button click
     * 
     * For default implementation of this method, we just go to a nav-specific page.
     * 
     * @param ev Event
     */
    public void processEvent(CancelButtonEvent ev) {
        // if the page is "OKCancelPage" and the obj has been modified,
        // we need to undo previous changes
        if (this instanceof OKCancelPage && obj != null && obj.isModified(true)) {
            obj.reload();
        }
        processEvent((GoNoUpdateEvent) ev);
    }

    /**
     * Usual processing for a GoNoUpdateEvent
     * 
     * For default implementation of this method, we just go to a nav-specific page.
     * 
     * @param ev Event
     */
    public void processEvent(GoNoUpdateEvent ev) {
    }

    /**
     * A method to be called when one wizard wants to switch to another wizard after making a number of changes. In
     * this instance, we update the object before "returning" to the source wizard.
     * 
     * @param ev Event
     */
    public void processEvent(GoOtherWizardUpdateEvent ev) {
        updateObject(ev);
    }

    /**
     * A method to be called when one wizard wants to switch to another wizard after making a number of changes. In this
     * instance, we do not update the object before "returning" to the source wizard.
     * 
     * @param ev Event
     */
    public void processEvent(GoOtherWizardNoUpdateEvent ev) {
    }

    public void processEvent(GoAndReturnToCampaignNoUpdateEvent ev) {
        processEvent((GoOtherWizardNoUpdateEvent) ev);
    }

    /**
     * Handler for if a user selected an item on a List Navigator
     * 
     * @param ev Event
     */
    public void processEvent(ListSelectAndGoEvent ev) {
    }

    /**
     * Catch-all event hander for any uncassifed events
     * 
     * @param ev Event
     */
    public void processEvent(UIEvent ev) {
        Debug.kcassert(false, "the event: "+ev.toString()+" has not been handled");
    }
    
    public void processEvent(SelectChangeEvent ev) {
        Debug.kcassert(false, "the event: "+ev.toString()+" has not been handled");
    }

    // ================================
    // ---------------------------------------------------------------------------------------
    // The following Methods Represent Pre-defined Added Functionality
    // ---------------------------------------------------------------------------------------
    // ================================

    // ================================
    // Advanced Navigational Events
    // ================================

    /**
     * Processing for a "OK" Button click
     * 
     * @param ev Event
     */
    public void processEvent(OKButtonEvent ev) {
        processEvent((UpdateAndGoEvent) ev);
    }

    /**
     * A method to either go to a different page, after updating an object
     * 
     * @param ev Event
     */
    public void processEvent(UpdateAndGoEvent ev) {
        updateObject(ev);
    }

    /**
     * Another to either stay on the same page, after updating an object
     * 
     * @param ev Event
     */
    public void processEvent(UpdateAndStayEvent ev) {
        processEvent((UpdateAndGoEvent) ev);
    }

    /**
     * set the override readonly flag
     * 
     * @param ev Event
     */
    public void processEvent(LockDownOverrideEvent ev) {
    	if (!PermissionUtil.isFunctionAllowed(2L, getRequest(), nav.getUserObject().getUserRow()) ) {
            ev.alertAndStay(no_permission_msg);
            return;
        }

    	
        nav.setOverrideReadOnly(ev.isUnlock());
    }

    /**
     * Export customMarketInfo list
     * 
     * @param ev Event
     */
    public void processEvent(ExportCustomerListEvent ev) {
        // this main class will throw an exception saying not handle event properly
        // all subclasses need to overrides this method
        Debug.kcassert(false, "the event: "+ev.toString()+" has not been handled");

    }

    /**
     * A method used to update an object based on the supplied event, used by the standard Event Handlers
     * <p>
     * this method assumes one analogous java object needs to be updated
     * 
     * @param ev Event
     * @return boolean successful or not
     */
    protected boolean updateObject(UIEvent ev) {
        if (isPageReadOnly()) {
            return false;
        }
        // nothing to update
        if (getObject() == null) {
            return false;
        }
        if (!callSetValues(ev, false)) {
            return false;
        }

        // if the page is OKCancelPage and no event yet
        if (cancelSaveOKCancelPage(ev)) {
            return false;
        }

        // perform the update
        try {
            obj.update();
        } catch (DBInvalidStringLenException e) {
            String msg = e.getMessage();
            int begin = msg.indexOf("=");
            String sub_str = msg.substring(begin + 1);
            int end = sub_str.indexOf("(");
            String value = sub_str.substring(0, end);
            if (value.length() > 25) {
                value = value.substring(0, 24);
            }
            String ui_msg = I18n.get("edit.error.date.exceeds",loc,new Object[] { value });
            ev.alertAndStay(ui_msg);
            return false;
        } catch (RuntimeException e) {
            String errMsg = I18n.get("edit.error.error.occurred", loc);
            ev.alertAndStay(errMsg);
            return false;

        }

        return true;
    }

    protected boolean callSetValues(UIEvent ev, boolean ignoreErrors) {
        try {
            // now check if the data has been input correctly on the screen
            setValues();
        } catch (BusinessObjectException ex) {
            if (ignoreErrors) {
                return false;
            }
            if (!alertMessage(ev, ex)) {
                return false;
            }
        }
        return true;
    }

    private boolean cancelSaveOKCancelPage(UIEvent ev) {
        if (this instanceof OKCancelPage && !(ev instanceof OKButtonEvent) && !(ev instanceof UpdateAndStayEvent)) {

            if (obj != null && obj.isModified(true)) {
                // special treatment for User_definition page
                if (this instanceof UserDefinePage && ev instanceof UpdateAndGoEvent) {
                    if (ev.confirm(I18n.get("edit.save.continue",loc), UIEvent.STAY_IF_CANCEL)) {
                        return false;
                    } else {
                        return true;
                    }
                }
                // Also give the "continue" dialog on the segment model definition page and audience
                // definition page when a filter is selected or created.
                else if ((this instanceof SegmentModelDefinePage || this instanceof AudienceDefinePage)
                        && (ev instanceof ListSelectAndGoEvent || ev instanceof ListCreateObjectEvent
                                || ev instanceof CreateFilterInSegment || ev instanceof SelectFilterInSegment)) {
                    if (ev.confirm(I18n.get("edit.save.continue",loc), UIEvent.STAY_IF_CANCEL)) {
                        return false;
                    } else {
                        return true;
                    }
                }

                // if the response is Yes don't do anything
                if (ev.confirm(I18n.get("edit.save.exitpage", loc))) {
                    return false;
                }
                // when reload is needed
                if (ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL && obj != null) {
                    obj.reload();
                }
                return true;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * method used to call ev.alert, virtual method that we expect derived classes will override.
     * 
     * @param ev Event
     * @param ex Exception
     * @return boolean false-need to return now; true just to exit from loop
     */
    protected boolean alertMessage(UIEvent ev, Exception ex) {
        ev.alertAndStay(ex.getMessage());
        return false;
    }

    // ================================
    // Page Support Functions
    //
    // Usually used Category name includes :
    // the text field "text", "password" ;
    // the radio and checkbox "radio" "checkbox"
    // the select is hard-coded in each page without any helper function
    // the textarea is differenct from others; is get/set function.
    // ================================

    /**
     * Gets the html string of name only
     * 
     * @param name The name value used as part of the field name
     * @return A HTML string representation of the name, for use in an HTML control name property or the left part of a
     *         name=value pair
     */
    public String getHtmlName(String name) {
        return getHtmlNameValue(name, null, false);
    }

    /**
     * Gets the html string of (multiple-select) name only
     * 
     * @param name The name value used as part of the field name
     * @return A HTML string representation of the name, for use in an HTML control name property or the left part of a
     *         name=value pair
     */
    public String getHtmlNameForMultiple(String name) {
        return getHtmlNameValueForMultiple(name, null, false);
    }

    /**
     * Gets the html string of the name/value for use in the HTML control's name and value properties
     * 
     * @param name The name value used as part of the field name
     * @param value The value used for its value
     * @return A HTML string representation of the name value
     */
    public String getHtmlNameValue(String name, String value) {
        return getHtmlNameValue(name, value, false);
    }

    /**
     * Gets the html string of the name/value for use in the HTML control's name and value properties
     * 
     * @param name The name value used as part of the field name
     * @param dateValue The date to set the HTML value property to
     * @return A HTML string representation of the name/date value
     */
    public String getHtmlNameDateValue(String name, Date dateValue) {
        String value = CRMUtils.getHtmlDate(dateValue);
        return getHtmlNameValue(name, value, false);
    }

    /**
     * Gets the html string of the name and value, with the disable property set appropriately
     * 
     * @param name The name value used as part of the field name
     * @param value The value used for its value
     * @param disabled Whether or not the control should be disabled
     * @return A HTML string representation of the name value
     */

    protected String getHtmlNameValueForMultiple(String name, String value, boolean disabled) {
        String ret = "name=\"" + name + "\" multiple size=\"3\" ";
        if (value != null) {
            ret += " value=\"" + HtmlUtils.encodeAttributeValue(value) + "\"";
        }
        if (disabled || isPageReadOnly()) {
            ret += " DISABLED";
        }
        return ret;
    }

    protected String getHtmlNameValue(String name, String value, boolean disabled) {
        String ret = "name=\"" + name + "\"";
        if (value != null) {
            ret += " value=\"" + HtmlUtils.encodeAttributeValue(value) + "\"";
        }
        if (disabled || isPageReadOnly()) {
            ret += " DISABLED";
        }
        return ret;
    }

    public String getHtmlNameValue(String name, long value, boolean checked, boolean disabled) {
        return getHtmlNameValue(name, "" + value, checked, disabled);
    }

    /**
     * Gets the html string of the name, value, and checked status
     * 
     * @param name The name value used as part of the field name
     * @param value The value used for its value
     * @param checked Whether or not the control should be checked
     * @param disabled Whether or not the control should be disabled
     * @return A HTML string representation of the name
     */

    protected String getHtmlNameValue(String name, String value, boolean checked, boolean disabled) {
        String ret = getHtmlNameValue(name, value, disabled);
        if (checked) {
            ret += " CHECKED";
        }
        return ret;
    }

    /**
     * Is the page itself read-only?
     * 
     * @return boolean is the Page ReadOnly?
     */
    public boolean isPageReadOnly() {
        if (pageReadOnly) {
            // page read only should be set if something is displaying
            // full edit capability, but it is only on a read-only screen
            return true;
        } else {
            // the obj readonly flag is used for "disabled"
            if (obj != null && obj.isReadOnly()) {
                // check the flag overriden
                return !nav.isOverrideReadOnly();
            } else {
                return false;
            }
        }
    }

    /**
     * set the page as readonly, regardless of the analagous objects readonly status
     * 
     * @param readOnly should the page become readonly?
     */
    protected void setPageReadOnly(boolean readOnly) {
        this.pageReadOnly = readOnly;
    }

    /**
     * Flag to get if the page itself has been set to read only (not whether or not the applicable obj is read-only)
     * 
     * @return boolean is the page set to read-only?
     */
    protected boolean isSetToReadOnly() {
        return this.pageReadOnly;
    }

    // ================================
    // Virtual Methods (Responsible for launching any event or data processing work)
    // ================================

    /**
     * Used to get the current values from its display form and place them into the business object
     * 
     * @throws BusinessObjectException Whenever a parameter can't be found, and is required, or needs to be formatted
     *             differently to be reasonable for its Java object representation.
     */
    protected abstract void setValues() throws BusinessObjectException;

    public void processEvent(SelectChangeDepartmentEvent ev) {
        getRequest().getSession().putValue("current_department", new Long(ev.getParam2AsLong()));
    }
    
    public boolean isFunctionAllowed(long functionId){ 
    	return PermissionUtil.isFunctionAllowed(functionId, getRequest(), nav.getUserObject().getUserRow());
    }

}
