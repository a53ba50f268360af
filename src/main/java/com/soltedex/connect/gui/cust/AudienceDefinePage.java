/*
 * Edit page for an audience model and its list of filters, taking the audience from the navigator.
 * setValues copies form fields into the audience and signals problems by throwing
 * BusinessObjectException with the marker strings NO_DEPARTMENT_SELECTED or CANT_DEACTIVATE;
 * alertMessage then maps those markers to alerts that keep the user on the page. A
 * BackToCampaignEvent saves the audience, can attach it to the campaign being edited and routes
 * back to the targeting page. _mNeedCleanUp and SELECT_CANT_DEACTIVATE carry state from setValues
 * and alertMessage to later event handling.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.BackToCampaignEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.LockDownOverrideEvent;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class AudienceDefinePage extends ListPage implements OKCancelPage {
    AudienceModel audience = null;
    CustNavigator _mNav = null;
    private boolean _mNeedCleanUp =true; // Will not reset when user change their minds from leaving page
    String locked_msg = I18n.get("audience.define.error.cannot.modify", loc);
    String msg = I18n.get("audience.define.confirm.changePage", loc);
	
	/**
	 * Possible warning messages of this page.
	 */
	private String SELECT_DEPARTMENT_MSG = I18n.get("audience.define.error.select.department", loc);
	/**
	 * Marker strings are used as exception messages and matched with equals in alertMessage, so
	 * they must stay identical in both places.
	 */
	public final static String NO_DEPARTMENT_SELECTED = "NO_DEPARTMENT_SELECTED";	
	public final static String P_DEPARTMENT = "department";
	public final static String P_CHECK = "check";
	public final static String CANT_DEACTIVATE = "CANT_DEACTIVATE";
	/**
	 * Static, so the text shown for CANT_DEACTIVATE is the one last built by setValues in any
	 * instance of this page.
	 */
	private static String SELECT_CANT_DEACTIVATE = " ";
	
    public AudienceDefinePage(CustNavigator nav, HttpServletRequest request) {
        super(nav, request);
        _mNav = nav;
        
        // Otherwise, for example after a filter was chosen from this page's list, the audience
        // stored earlier in the navigator is reused.
        if (nav.getSelectedObject() instanceof AudienceModel) {
            audience = (AudienceModel) nav.getSelectedObject();
            nav.setAudience(audience);
        } else {
            audience = nav.getAudience();
        }
        setObject(audience);
        setList(audience.getFiltersUnmodified());
    }

	// A read-only page does not create new filters
    public void processEvent(ListCreateObjectEvent ev) {
        if ( isPageReadOnly() )
            ev.alertAndStay (locked_msg);
        else
            updateObject(ev);
    }

	/**
	 * For Targeted Queries(white boxes), set filter. 
	 */
    public void processEvent(ListSelectAndGoEvent ev) {
        // The navigator's selected object is read only after super.processEvent has run, and it is
        // stored as the current filter.
        super.processEvent (ev);
        ((CustNavigator)nav).setFilter((Filter)nav.getSelectedObject());
    }

    protected void setValues()
        throws BusinessObjectException {
								
		audience.setName (getStringParam ("name"), "audience model");
		audience.setDescription (getStringParam ("description"));
		
		// The department is set before the -1 check, so the audience holds -1 when the exception
		// is thrown.
		long deptId = getLongParam ("department");		
		audience.setDepartmentID (deptId);
		
		// -1 is the value getHtmlDepartment preselects for a new audience, so a new audience
		// cannot be saved until a department is chosen.
		if (deptId == -1L) {
			throw new BusinessObjectException (NO_DEPARTMENT_SELECTED);
		}
		
		// Runs only when the audience is active and the deactivate box is ticked; it collects the
		// campaigns with STATUS_CODE 1 that use this targeting query.
		if (!audience.isDeactivate() && getBoolParam (P_CHECK)) {
			boolean canDeactivate = true;  
			DataSelect ds = new DataSelect("STATUS_CODE = 1 and TARGETING_QUERY_ID = ?");
			ds.addParam (audience.getID());
			DataRowArray camps = CampaignTable.getInstance().getRows(ds);
			StringBuffer msg = new StringBuffer("");
			// Any returned row blocks deactivation; names are joined with ", ", so campaigns A and
			// B give "A, B".
			for (int i = 0; i < camps.size(); i++) {
				canDeactivate = false;
				CampaignRow camp = (CampaignRow) camps.elementAt (i);
			
				if (i == 0)
					msg.append (camp.getName());
				else
				    msg.append (", " + camp.getName());					
			}
			// The message is rebuilt before the check even when no campaign was found, in which
			// case it is not shown.
			SELECT_CANT_DEACTIVATE = I18n.get("audienceModel.error.cantDeactivate", loc, new Object[] {msg.toString()});
			if (!canDeactivate) { 
				throw new BusinessObjectException (CANT_DEACTIVATE);
			}
		}
		
		// The checkbox is applied only for a saved, active audience; in every other case its value
		// is ignored here.
		if (ifShowDeactivate()) {
		    audience.setDeactivate (getBoolParam (P_CHECK));
            //Should only set one lock accroding to red_lock or green_lock but not both.
		    if (_mNav.isOverrideReadOnly() && getBoolParam (P_CHECK)) {
		        _mNav.setOverrideReadOnly(false);
		    }
		}
	
		
    }

    public String getHtmlName () {
        return getHtmlNameValue ("name", audience.getName());
    }

    public String getHtmlDescription () {    	   	
        return getHtmlNameValue ("description", null);
    }

    /**
     * Returning false keeps the user on the page.
     */
    protected boolean alertMessage(UIEvent ev, Exception ex) {
        
        if ( ev instanceof BackToCampaignEvent ) {
           // if user change their mind and want to stay, not necessary to clean up
            _mNeedCleanUp =false;
            // For BackToCampaignEvent, the branch always returns false after either alerting, or
            // asking to confirm leaving and, on cancel, clearing the selection and redirecting.
            if ( ex.getMessage().equals (CANT_DEACTIVATE) ) {
                ev.alertAndStay ( SELECT_CANT_DEACTIVATE );
                return false;   
            } else if ( !ev.confirm (msg, 1) 
                       && ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL ) {                           
                        _mNeedCleanUp =true; 
                        _mNav.setSelectedObject(null);  
                        
                        // go back to the targeting page
                        ((BackToCampaignEvent)ev).setNextPage ("campaignTarget.jsp");
            }
            return false;    
        }
        
        
        if (ex.getMessage().equals (NO_DEPARTMENT_SELECTED)) {
			ev.alertAndStay (SELECT_DEPARTMENT_MSG);
			return false;
		} else if ( ex.getMessage().equals (CANT_DEACTIVATE) ) {
			ev.alertAndStay ( SELECT_CANT_DEACTIVATE );
			return false; //Do not exit			
		} else if (audience.isNewObject()
            && !(ev instanceof ListCreateObjectEvent)) { 
            
            // A new audience that fails to save on any event other than creating a filter asks for
            // confirmation instead of leaving.
            ev.confirm (msg, 1);
            return false;

        } else if ( isPageReadOnly() ) { 
        	// Read-only pages only alert; errors of any other kind fall to the default handling.
        	ev.alert (locked_msg);
        	return false;
        }
        return super.alertMessage(ev,ex);
    }


	// Saves the audience when leaving through BackToCampaignEvent and returns to the campaign targeting page.
    public void processEvent(UpdateAndGoEvent ev) {
		if ( ev instanceof BackToCampaignEvent ) {
			String page_from = _mNav.getBackToCampaignPage();
			
			// ret is true only when the save succeeded; without it the audience is not attached
			// and the next page is not changed.
			boolean ret = updateObject(ev);
			
			//When coming from the campaign's audience list, attach the audience to the campaign
			if (ret  && page_from.equals ("campaignTargetAudienceList.jsp")) {
				Campaign camp = _mNav.getBackToCampaign();
				camp.setAudienceModel (audience);
				camp.update();
			}

            // go back to the targeting page
			if (ret
			  && (_mNav.getBackToCampaignPage().equals ("campaignTargetConversationList.jsp")
			     || _mNav.getBackToCampaignPage().equals ("campaignTargetAudienceList.jsp")
			     || _mNav.getBackToCampaignPage().equals ("campaignTargetSegmentList.jsp")) )
			    ev.setNextPage("campaignTarget.jsp");
			
			if ( _mNav != null && _mNeedCleanUp) {
		        Debug.CE.println ("before reset, getBackToCampaign(): " + nav.getBackToCampaign());
		        
		        Debug.CE.println ("After reset, getBackToCampaign(): " + nav.getBackToCampaign());                    
			}
		} else {
			super.processEvent (ev);
		} 
		
    }
    
    /**
     * For a new audience both the select and the model are reset to -1, which setValues rejects if
     * the user leaves it unchanged.
     */
    public String getHtmlDepartment (boolean backToCampaign) {
		HtmlSelect select = null;

		if (backToCampaign)
			select = audience.getHtmlDepartment (((CustNavigator)nav).getBackToCampaign());
		else
			select = audience.getHtmlDepartment();				
    					
		if (audience.isNewObject()) {
			select.setSelectedValue (-1);			
			audience.setDepartmentID (-1);
		}
    	
    	return select.getHTML();
    }
    
    /**
     * The checkbox is named "check" with value 1, the parameter that setValues reads through
     * P_CHECK.
     */
    public String getHtmlDeactivate() {
        boolean checked = audience.isDeactivate();
        return getHtmlNameValue ("check", 1L, checked, false);
    }
    
	/**
	 * Shown only for saved audiences that are not already deactivated, matching the condition used
	 * in setValues.
	 */
	public boolean ifShowDeactivate() {
	    if ( audience.isNewObject() ) {
	        return false;
	    }
	    return !audience.isDeactivate();
	}
	
	//Allow user to use LockDownOverrideEvent( "Override" ) to toggle modification mode by user's permission on objects  
	public void  processEvent(LockDownOverrideEvent ev){
	    // A deactivated audience never gets an override, and a user without access to all
	    // departments cannot override a cross-department audience.
	    if ( audience.isDeactivate() ) {	//No override if the object is deactivated
	        ev.alertAndStay (I18n.get("audience.define.error.cannot.modify.deactivated", loc));
	    } else if ( !audience.getUser().hasAccessToAllDepartments() && audience.isCrossDepartment() ) {
	        	ev.alertAndStay (I18n.get("audience.define.error.cannot.modify.permission", loc));
	    } else {
	        super.processEvent(ev);
	    }
	}
}
