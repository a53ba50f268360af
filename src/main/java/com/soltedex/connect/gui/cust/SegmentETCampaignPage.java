/*
 * Lets the user link a segmentation model to an event by picking one of the event-triggered
 * campaigns, shown as radio buttons. The constructor takes the model from the navigator's
 * selection or its stored model, loads the campaigns and records the currently linked campaign as
 * a baseline. updateObject and setValues read the submitted index and set the model's event ID
 * only when a different campaign was chosen. getHtmlRadio renders each row against that baseline,
 * and processEvent opens the chosen campaign and makes it the new baseline.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.CampaignList;
import com.soltedex.connect.common.bl.conversation.EventCampaign;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.gui.lib.GoAndReturnToCampaignNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class SegmentETCampaignPage extends ListPage implements OKCancelPage
{
    /**
     * Request parameter carrying the list position of the chosen campaign radio button.
     */
    private static final String P_ET_INDEX  = "index";
    private EventCampaign camp = null;
    /**
     * The campaign whose event is currently linked to the model; the submitted choice is compared
     * with it by ID.
     */
    private EventCampaign oldEventCampaign = null;
    SegmentModel segModel = null;
    
    /**
     * An event ID of 0 means the segmentation model has no linked event.
     */
    static final public int NO_EVENT_SELECTED = 0;
    
    public SegmentETCampaignPage(CustNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        if (nav.getSelectedObject() instanceof SegmentModel) {
            segModel = (SegmentModel)nav.getSelectedObject();
        } else {
            segModel = nav.getSegmentModel();
        }
        // Stores the resolved model back on the navigator so later pages work on the same model.
        nav.setSegmentModel(segModel);
        setObject(segModel);
        CampaignList list = new CampaignList();
        DataRowArray rawList = CampaignTable.getInstance().getETCreatingCampaigns(nav.getUser());
        list.addETCreatingCampaigns(rawList);
        setList(list);
        // With no event linked, the first list entry serves as the baseline, which requires the
        // list to hold at least one campaign. Otherwise the baseline is the first campaign row
        // tied to the model's event row.
        if (segModel.getEventID() == NO_EVENT_SELECTED) {
            oldEventCampaign = (EventCampaign)(getList().elementAt(0));
        } else {
            oldEventCampaign = new EventCampaign((CampaignRow)CampaignTable.getInstance().getRows((EventRow)EventTable.getInstance().getRow(segModel.getEventID())).elementAt(0));
        }

    }
    
    /**
     * Only column 0, the name, has a comparator; any other column returns null.
     */
    protected Compare getCompareObject(int column)
    {
        switch(column) 
        {
        case 0:	// Name column
            return new CompareByName(); 
        }
        return null;
    }

    protected boolean updateObject(UIEvent ev)
    {
        // The event ID is rewritten only when the selected campaign's ID differs from the
        // baseline's, so resubmitting the current choice leaves the model untouched.
        int index = getIntParam(P_ET_INDEX);
        Campaign indexETCampaign = (Campaign)(getList().elementAt(index));
        if(indexETCampaign != null && oldEventCampaign.getID() != indexETCampaign.getID())
        {
            segModel.setEventID(indexETCampaign.getEvent().getID());
        }
        return super.updateObject(ev);
    }

    protected void setValues() throws BusinessObjectException
    {
        int index = getIntParam(P_ET_INDEX);
        Campaign indexETCampaign = (Campaign)(getList().elementAt(index));
        if(indexETCampaign != null && oldEventCampaign.getID() != indexETCampaign.getID())
        {
            segModel.setEventID(indexETCampaign.getEvent().getID());
        }
        return;
    }
    
    
    /**
     * A row is checked when it matches a saved baseline campaign. It is enabled only for a
     * campaign with ID 0, or for one that has event parameters defined and no interactions yet.
     */
    public String getHtmlRadio(int index)
    {
        EventCampaign indexCampaign = null;
        EventCampaign selectedCampaign = null;
        boolean checked = false;
        boolean disabled = true;
        if ((oldEventCampaign!=null) && (!oldEventCampaign.isNewObject()))
            selectedCampaign = oldEventCampaign;
        indexCampaign = (EventCampaign)(getList().elementAt(index));
        if ( (selectedCampaign!=null) && (oldEventCampaign!=null) && (indexCampaign.getID() == selectedCampaign.getID()) ) 
            checked = true;
        
        if ( (indexCampaign!=null) && ( (indexCampaign.getID() == 0) || ( (indexCampaign.hasEventParametersDefined()) && (indexCampaign.getInteractions().size()==0) ) ) )
        {
            disabled = false;
        }
        return  getHtmlNameValue(P_ET_INDEX, index, checked, disabled);
    }

    /**
     * Opens the chosen campaign and makes it the new baseline, so a later save compares against
     * it.
     */
    public void processEvent(GoAndReturnToCampaignNoUpdateEvent ev)
    {    
        camp = (EventCampaign)(getList().elementAt(getIntParam(P_ET_INDEX)));
        ev.setTargetNavigator(camp, camp);
        oldEventCampaign = camp;
        super.processEvent(ev);
    }
}
