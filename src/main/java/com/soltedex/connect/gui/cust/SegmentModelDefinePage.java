/*
 * Edits a segmentation model: its name, description, department and deactivation flag, the names
 * and sizes of its segments, and navigation into each segment's filters. The constructor takes the
 * model from the navigator and lists its segments. The segment and filter events first call
 * updateObject, which runs setValues to copy request parameters onto the model, before they change
 * navigation. setValues signals a missing department or a blocked deactivation through exception
 * messages, and alertMessage turns those into localized alerts. The UpdateAndGoEvent handler adds
 * the path back to a calling campaign.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.RandomCustomSegmentModel;
import com.soltedex.connect.common.bl.tq.RandomEqualSegmentModel;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.BackToCampaignEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.LockDownOverrideEvent;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;
import com.soltedex.connect.gui.lib.UpdateAndStayEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

// Page for defining a SegmentModel and handling the events that occur on it.
public class SegmentModelDefinePage extends ListPage implements OKCancelPage
{
    
    private static final String P_SEG_NAME  = "segName";
    private static final String P_NUM_OF_SEG  = "numOfSeg";
    private static final String P_SEG_SIZE = "segSize";
    /**
     * Set by setValues when the submitted description was cut to char_limit, so that updateObject
     * can warn after saving.
     */
    private boolean _mStringTooLong = false;
    /**
     * Maximum number of description characters kept; a 300-character text, for example, is stored
     * as its first 240.
     */
    private int char_limit = 240;
    SegmentModel  segModel = null;
    CustNavigator _mNav = null;
    /**
     * Cleared while a return to the campaign is handled, and set again when the user cancels the
     * confirmation.
     */
    private boolean _mNeedCleanUp = true;
    private Locale locale = Localizer.getBrowserLocale();
    /**
     * Localized messages are resolved once, when the page instance is created.
     */
    String enter_name_msg = I18n.get("segmentModel.error.exitPage", loc);
    String locked_msg = I18n.get("segmentModel.error.locked", loc);
    String filter_del_msg = I18n.get("segmentModel.error.filter.cannot.deactivate", loc);
    String char_exceed_msg = I18n.get("segmentModel.error.objective.length", loc);
    private String SELECT_DEPARTMENT_MSG = I18n.get("segmentModel.error.department", loc);
    
    public static final String P_DEPARTMENT = "department";
    public static final String P_CHECK = "check";
    /**
     * CANT_DEACTIVATE and NO_DEPARTMENT_SELECTED travel as BusinessObjectException messages from
     * setValues to alertMessage, which matches them with equals.
     */
    public static final String CANT_DEACTIVATE = "CANT_DEACTIVATE";
    /**
     * It is static, so the campaign-name message built in setValues is stored at class level and
     * read back by alertMessage.
     */
    private static String SELECT_CANT_DEACTIVATE=" ";
    public static final String NO_DEPARTMENT_SELECTED = "NO_DEPARTMENT_SELECTED";
	
    public SegmentModelDefinePage(CustNavigator nav,HttpServletRequest request)
    {
        super(nav, request);
        _mNav = nav;
        if (nav.getSelectedObject() instanceof SegmentModel) {
            segModel = (SegmentModel)nav.getSelectedObject();
            nav.setSegmentModel(segModel);
        } else {
            segModel = nav.getSegmentModel();
        }
        setObject(segModel);
        setList(segModel.getSegments());
        // Saved models refresh their segment list; new models keep the segments held in memory.
        if (getList() != null && !segModel.isNewObject())
            getList().update();
    }

        // ----------------------------------------------------------------------
        /* EventHandler */
    //<!-- entering a filter for a given segment -->
    public void processEvent(SelectFilterInSegment ev) 
    {
        Debug.kcassert(getList().elementAt(ev.getSegmentIndex()) instanceof Segment);
        
        // Submitted fields are applied before moving to the filter, so edits made on this page are
        // kept.
        updateObject(ev);
        Segment seg = (Segment)getList().elementAt(ev.getSegmentIndex());
        ((CustNavigator) nav).setSegment(seg);
        // The chosen filter becomes both the navigator's current filter and its selected object.
        Filter obj = (Filter)seg.getFilters().elementAt(ev.getFilterIndex());
        ((CustNavigator) nav).setFilter(obj);
        nav.setSelectedObject(obj);
    }

    //<!-- adding a filter for a given segment -->
    public void processEvent(CreateFilterInSegment ev)
    {
        if (isPageReadOnly()) 
        {
                ev.alertAndStay(locked_msg);
        } 
        else 
        {
            // Navigation goes ahead when the update succeeds. It also goes ahead when the update
            // failed but the model was unmodified both before and after it.
            boolean isModifiedBeforeUpdate = segModel.isModified(true);
            boolean updateResultOK = updateObject(ev);
            boolean isModifiedAfterUpdate = segModel.isModified(true);
            if ( updateResultOK || (!updateResultOK && !isModifiedBeforeUpdate && !isModifiedAfterUpdate) ) {
                Segment segmt = (Segment)getList().elementAt(ev.getSegmentIndex());
                ((CustNavigator)nav).setSegment(segmt);
                nav.setSelectedObject(segmt);
            }
        }
    }

        //<!-- deleting a filter for a given segment -->
    public void processEvent(DeleteFilterInSegment ev)
    {
        Debug.kcassert(getList().elementAt(ev.getSegmentIndex()) instanceof Segment);

        updateObject(ev);
        Segment seg = (Segment)getList().elementAt(ev.getSegmentIndex());
        Filter obj = (Filter)seg.getFilters().elementAt(ev.getFilterIndex());
       // A filter is removed only when it allows deletion and the user confirms; otherwise the
       // user gets the cannot-deactivate message.
       if (obj.canDelete())
        {
            if (ev.confirm(I18n.get("segmentModel.confirm.delete", loc)))
            (seg.getFilters()).deleteElement(ev.getFilterIndex());
        }
        else
        {
            ev.alert(filter_del_msg);
        }
    }

    //<!-- adding a new segment -->
    public void processEvent(ListCreateObjectEvent ev) 
    { 
        if (isPageReadOnly()) 
        {
                ev.alertAndStay(locked_msg);
        } 
        else 
        {
            boolean isModifiedBeforeUpdate = segModel.isModified(true);
            boolean updateResultOK = updateObject(ev);
            boolean isModifiedAfterUpdate = segModel.isModified(true);
            if ( updateResultOK || (!updateResultOK && !isModifiedBeforeUpdate && !isModifiedAfterUpdate) ) {
                // addSegment creates the new segment, which becomes the navigator's current
                // segment and its selected object.
                Segment segmt = segModel.addSegment();
                ((CustNavigator)nav).setSegment(segmt);
                nav.setSelectedObject(segmt);
            }
        }
    }


    // ----------------------------------------------------------------------

    protected void setValues() throws BusinessObjectException                
    {
        segModel.setName(getStringParam("name"), "segmentation model");
        
        String objective = getStringParam("description");
        // Longer descriptions are truncated rather than rejected, and the flag set here triggers
        // the warning in updateObject.
        if (objective.length() > char_limit)
	{
		_mStringTooLong = true;
		String short_msg = objective.substring(0,char_limit);
		segModel.setDescription(short_msg);
        }
        else
        {
                _mStringTooLong = false;
                segModel.setDescription(objective);
        }
        
        // The department ID is stored before it is checked, so -1, the value getHtmlDepartment
        // sets for new models, stays on the model when NO_DEPARTMENT_SELECTED is thrown.
        long deptId = getLongParam(P_DEPARTMENT);
        segModel.setDepartmentID(deptId);
        if (deptId == -1)
           throw new BusinessObjectException(NO_DEPARTMENT_SELECTED);
        
	// Deactivation is refused when any campaign with status code 1 uses this model. Their names
	// are joined, for example "Spring, Summer", into the message that alertMessage shows.
	if (!segModel.isDeactivate() && getBoolParam(P_CHECK)) {
               boolean canDeactivate = true;
	  	DataSelect ds = new DataSelect("status_code = 1 and segment_model_id = ?");
		ds.addParam(segModel.getID());
		DataRowArray camps = CampaignTable.getInstance().getRows(ds);
               StringBuffer msg = new StringBuffer("");
		for (int i = 0; i < camps.size(); i ++) {
                    canDeactivate = false;
                    CampaignRow camp = (CampaignRow)camps.elementAt(i);
                    if (i==0) 
                    			msg.append(camp.getName());
                    			else
                                    msg.append(", " + camp.getName());
                 }
    			
                 SELECT_CANT_DEACTIVATE = I18n.get(
                                                                "business.object.exception." +
                                                                "cannotDeactivateSegmentationModel",
                                                                loc,
                                                                new Object[]{msg.toString()});
                 
                 if (!canDeactivate)
				throw new BusinessObjectException(CANT_DEACTIVATE);
            }
        
	// The flag is written only for saved, active models. A read-only override on the navigator is
	// switched off when the box is checked.
	if (ifShowDeactivate())
        {
            segModel.setDeactivate(getBoolParam(P_CHECK));
            if (_mNav.isOverrideReadOnly() && getBoolParam(P_CHECK))
            	                _mNav.setOverrideReadOnly(false);
        }

        VArray names = getArrayStringParam(P_SEG_NAME);
        // unless the model is of type 2, the last segment's name is not submitted
        int changableNames = segModel.getSegments().size();
        if (segModel.getType() != SegmentModelRow.RANDOM_EQUAL)
           changableNames--;
        // A model with 3 segments must submit 3 names if it is random-equal and 2 otherwise; names
        // are assigned to segments by position.
        Debug.kcassert(names.size() == changableNames);
        Segment seg=null;
        for (int i=0; i<names.size(); i++) 
        {     
                // param, set name  
                seg = (Segment)segModel.getSegments().elementAt(i);
                seg.setName((String)names.elementAt(i), "segmentation model");
        }
        //number of segments for RandomEqualSegmentModel
        if (segModel.getType() == SegmentModelRow.RANDOM_EQUAL)
           ((RandomEqualSegmentModel)segModel).setNumberOfSegments(getIntParam(P_NUM_OF_SEG));
        //segment sizes for RandomCustomSegmentModel
        else if (segModel.getType() == SegmentModelRow.RANDOM_CUSTOM) {
           // Sizes are parsed in the browser locale and assigned to the segment at the same
           // position. checkSegmentSizes then validates them together.
           double sizes[] = getArrayDoubleParamBrowserLocale(P_SEG_SIZE, 2, locale);
           for (int i=0;i<sizes.length;i++) {
              seg = (Segment)segModel.getSegments().elementAt(i);
              seg.setPercentage(sizes[i]);
           }
           ((RandomCustomSegmentModel)segModel).checkSegmentSizes();
        }    
    }
    /**
     * The truncation warning follows the base update, whatever its result.
     */
    protected boolean updateObject(UIEvent ev)
    {
        boolean ret = super.updateObject(ev);
        if (_mStringTooLong)
        	ev.alert(char_exceed_msg);
        return ret;
        
    } 
    public String getHtmlName()
    {
        return  getHtmlNameValue("name", segModel.getName());
    }

    public String getHtmlDescription()
    {
        return  getHtmlNameValue("description", null);
    }

    /**
     * Every segment name field uses the segName parameter, so setValues reads the names back as an
     * array.
     */
    public String getHtmlSegmentName(int i)
    {
        Segment segment = (Segment)getList().elementAt(i);
        return  getHtmlNameValue(P_SEG_NAME, segment.getName());
    }

    public String getHtmlNumOfSegments()
    {
        // The current segment count is offered as the default number of segments.
        return  getHtmlNameValue(P_NUM_OF_SEG, ""+ segModel.getSegments().size());    		
    }
    
    
    public String getHtmlSegmentSize(int i)
    {
        Segment segment = (Segment)getList().elementAt(i);
        // The percentage is shown in the browser locale, matching the locale setValues uses to
        // parse it back.
        String segVal = Localizer.getDoubleAsLocalizedString(segment.getPercentage(), locale);
        return  getHtmlNameValue(P_SEG_SIZE, segVal);
    }


    /**
     * On a return to the campaign, the two known codes keep the user on the page. Any other error
     * asks the user, with the name message when the bad field is Name; a cancel answer re-enables
     * cleanup and sends the user to campaignTarget.jsp. Every path in that branch returns false.
     */
    protected boolean alertMessage(UIEvent ev, Exception ex) {
        String msg = null ;
        if (ev instanceof BackToCampaignEvent) {
        	_mNeedCleanUp = false;
        	if (ex.getMessage().equals(CANT_DEACTIVATE))
		{
			ev.alertAndStay(SELECT_CANT_DEACTIVATE);
			return false;
		}
            if (ex.getMessage().equals(NO_DEPARTMENT_SELECTED))
            {
                ev.alertAndStay(SELECT_DEPARTMENT_MSG);
                return false;
            }
            String badFieldName = (ex instanceof BadValueException) ? ((BadValueException)ex).getParam1() : null;
            if (badFieldName != null && badFieldName.equals("Name")) {
                msg = enter_name_msg;
            }
            if (!ev.confirm(msg, UIEvent.STAY_IF_OK)) {
                if (ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL) {

                    _mNeedCleanUp = true;
                    ((BackToCampaignEvent)ev).setNextPage("campaignTarget.jsp");
                }
            }
            return false;
        }
        if (ex.getMessage().equals(NO_DEPARTMENT_SELECTED))
        {
                ev.alertAndStay(SELECT_DEPARTMENT_MSG);
                return false;
        }
	if (ex.getMessage().equals(CANT_DEACTIVATE))
	{
		ev.alertAndStay(SELECT_CANT_DEACTIVATE);
		return false;
	}
        // A new model that fails on a bad value gets a confirmation naming the problem, except
        // when creating a segment or staying on the page; those cases fall through to the base
        // handling.
        if (segModel.isNewObject() && !(ev instanceof ListCreateObjectEvent) && !(ev instanceof UpdateAndStayEvent) && ex instanceof BadValueException) {
               String badFieldName = ((BadValueException)ex).getParam1();

            if (badFieldName != null && badFieldName.equals("Name")) {
                msg = enter_name_msg;
            } else {
                msg = I18n.get("segmentModel.error.badname", loc,
                               new Object[]{ex.getMessage()});
            }                     
            ev.confirm(msg, UIEvent.STAY_IF_OK) ;    
            return false;
        
        }

        return super.alertMessage(ev, ex);
    }
    /**
     * On a return to the campaign, asks before clearing the campaign's
     * segment interactions when the segmentation model differs from the
     * campaign's, then updates the campaign and returns to its target page.
     **/

    public void processEvent(UpdateAndGoEvent ev)
    {
        if(ev instanceof BackToCampaignEvent)
        {       
            String page_from = _mNav.getBackToCampaignPage();
            Campaign camp = _mNav.getBackToCampaign();
            // The interactions question arises when there is no campaign, when it has no model, or
            // when its model's ID differs from this one. Declining the confirmation returns
            // without saving anything.
            if ( (camp == null) || (camp.getSegmentModel() == null) || 
                 (segModel.getID() != camp.getSegmentModel().getID())) {
                if (((camp == null) || camp.showWarningOnSegmentChange()) &&
                     !ev.confirm(I18n.get("segmentModel.clearInteractions.confirm", loc)))
                {
                return;
                }
                if (camp != null)
                    camp.getInteractions().removeSegmentFromInteractions();
            }
            boolean ret = updateObject(ev);
	    // Only a return to the segment list page assigns this model to the campaign and saves the
	    // campaign, and only after a successful update.
	    if(ret && page_from.equals("campaignTargetSegmentList.jsp")) {

		camp.setSegmentModel(segModel);
		camp.update();
	    }

            // After a successful update, any of the three target list pages leads back to
            // campaignTarget.jsp.
            if (ret && ((_mNav.getBackToCampaignPage().equals("campaignTargetConversationList.jsp")) ||
                 (_mNav.getBackToCampaignPage().equals("campaignTargetAudienceList.jsp")) ||
                 (_mNav.getBackToCampaignPage().equals("campaignTargetSegmentList.jsp")))){
                ev.setNextPage("campaignTarget.jsp");
            }
            if ((_mNav != null) && (_mNeedCleanUp)) {
                Debug.CE.println("before reset, " +
                              "getBackToCampaign(): " + nav.getBackToCampaign());
                Debug.CE.println("After reset, " +
                              "getBackToCampaign(): " + nav.getBackToCampaign());
             }
        }
        else
        super.processEvent(ev);
   }


    /**
     * For a new model, both the selection and the model's department are set to -1, so setValues
     * throws NO_DEPARTMENT_SELECTED until the user picks a department.
     */
    public String getHtmlDepartment(boolean backToCampaign)
	{
        HtmlSelect departmentSelect= null;
        if (backToCampaign) {
            departmentSelect = segModel.getHtmlDepartment(_mNav.getBackToCampaign());
         } else {
             departmentSelect = segModel.getHtmlDepartment();
         }
        if (segModel.isNewObject()) {
            departmentSelect.setSelectedValue(-1L);
            segModel.setDepartmentID(-1L);
        }
        return departmentSelect.getHTML();
   }
    public String getHtmlDeactivate() {
	boolean checked = segModel.isDeactivate();
	return getHtmlNameValue(P_CHECK, 1L, checked, false);
	}
    /**
     * The deactivate option is offered only for saved models that are still active.
     */
    public boolean ifShowDeactivate() {
 	if (segModel.isNewObject())
		return false;
    if (segModel.isDeactivate()) {
        return false;
    } else {
        return true;
    }
   }
    /**
     * Lifting the lock is refused for a deactivated model. It is also refused for a
     * cross-department model when the user lacks access to all departments.
     */
    public void processEvent(LockDownOverrideEvent ev) 
    {
       if (segModel.isDeactivate()) {
           ev.alertAndStay(I18n.get("segmentModel.error.deactivated.cannot.edit", loc));
       } else if ((!segModel.getUser().hasAccessToAllDepartments()) &&
                   (segModel.isCrossDepartment())){
                   ev.alertAndStay(I18n.get("segmentModel.error.crossdepartment.cannot.edit", loc));
       } else {
         super.processEvent(ev);
       }
    }

	/**
	 * Shows the linked event as "event name (campaign name)" using the event's first campaign row,
	 * or "None" when the event ID is 0.
	 */
	public String getHtmlEvent() {
		if (segModel.getEventID() == 0) {
			return "None";
		} else {
			EventRow eventRow = (EventRow)EventTable.getInstance().getRow(segModel.getEventID());
            CampaignRow campaignRow = (CampaignRow)CampaignTable.getInstance().getRows(eventRow).elementAt(0);
			return eventRow.getName() + " (" + campaignRow.getName() + ")";
		}
	}
}
