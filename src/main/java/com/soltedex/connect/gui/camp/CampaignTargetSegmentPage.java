/*
 * Lists the segment models of the campaign's department so one can be chosen, filters that list by
 * name, and starts creating a new model. The constructor builds the list and loads the model with
 * ID 1, which answers the NO_SEGMENT_MODEL radio entry. processEvent(UIEvent) stores the search
 * text, and getList applies it on each call. The OK handler may confirm first, then clears the
 * segment from the campaign's interactions and stores the chosen model. The type event creates
 * newModle, and getHtmlRadio shows newModle as selected once it has been saved.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.tq.RandomCustomSegmentModel;
import com.soltedex.connect.common.bl.tq.RandomEqualSegmentModel;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.bl.tq.SegmentModelList;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.GoAndReturnToCampaignNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.OKButtonEvent;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class CampaignTargetSegmentPage extends ListPage
									implements OKCancelPage{
	/**
	 * Radio index meaning "no segment model", mapped to noneSegmentModel.
	 */
	public final static int NO_SEGMENT_MODEL = -1;
	/**
	 * Request parameter that carries the name search text.
	 */
	public final static String P_SEARCH_VALUE = "campsegmentsearchvalue";

	private SegmentModel noneSegmentModel = null;
	private SegmentModel newModle = null;
	private Campaign camp = null;
	/**
	 * An empty value turns name filtering off.
	 */
	private String filterOnName = "";

	public CampaignTargetSegmentPage (NewNavigator nav,
								HttpServletRequest request) {
		super (nav, request);
		camp =  ((CampNavigator)nav).getCampaign();

		SegmentModelList list = new SegmentModelList((DepartmentRow)DepartmentTable.getInstance().getRow (camp.getDepartmentID()), camp);
		try {
			// On failure kcassert is called and the field stays null.
			noneSegmentModel = new SegmentModel (1L);
		}
		catch (BusinessObjectNotCreatedException ex) {
			Debug.kcassert (false, ex);
		}
		setList (list);
		setObject (camp);
	}

	protected Compare getCompareObject (int column) {
		switch (column) {
			// Only column 0 can be sorted, by name; every other column returns null.
			case 0: return new CompareByName ();
			default: return null;
		}
	}

	public void processEvent (OKButtonEvent ev){
		// The confirmation is asked only when the campaign requests a warning; if it is declined,
		// nothing changes and the base handler is not called.
		if (!camp.showWarningOnSegmentChange() || ev.confirm(I18n.get("segmentModel.clearInteractions.confirm", loc))){
			camp.getInteractions().removeSegmentFromInteractions();
			setValues();
			super.processEvent (ev);
		}
	}
	protected void setValues() throws BusinessObjectException {
		if (camp.canChangeSegmentModel()) {
        	SegmentModel segModel = null;
			// Any index other than -1 is a position in the list returned by getList, which is
			// filtered.
			int index = getIntParam ("index");
			if (index == NO_SEGMENT_MODEL) {
				segModel = noneSegmentModel;
			}
			else {
				segModel = (SegmentModel)getList().elementAt (index);
			}
			camp.setSegmentModel (segModel);
		}
	}

	public String getHtmlRadio (int index) {
		SegmentModel segModel = null;
		SegmentModel selectedSegModel = null;
		boolean checked = false;
		// Once a model created through the type event has been saved, its radio is checked in
		// place of the campaign's current model.
		if(newModle != null && !newModle.isNewObject())
			selectedSegModel = newModle;
		else
			selectedSegModel = camp.getSegmentModel();

		if (index == NO_SEGMENT_MODEL) {
			segModel = noneSegmentModel;
		}
		else {
			segModel = (SegmentModel)getList().elementAt (index);
		}
		// Models are matched by ID. The radio is disabled when the campaign does not allow its
		// segment model to change.
		if ((selectedSegModel != null) &&
			      (segModel.getID() == selectedSegModel.getID())) {
		    checked = true;
		}
		return getHtmlNameValue ("index",
							index,
							checked,
							!camp.canChangeSegmentModel());
	}

	public SegmentModel getNoneSegmentMode() {
		return noneSegmentModel;
	}

	public void processEvent (GoAndReturnToCampaignNoUpdateEvent ev) {
		// Type 1 is a plain model, which gets the event ID only for an event campaign whose event
		// has detail rows; type 2 is random equal and type 3 is random custom.
		switch (getIntParam ("type")) {
			case 1:
				newModle = new SegmentModel ();
				if(camp.getType() == Campaign.EVENT_CAMPAIGN && camp.getEvent() != null && EventDetailTable.getInstance().getRows(camp.getEvent().getID()).size() >0)
					newModle.setEventID(camp.getEvent().getID());
			break;
			case 2:
				newModle = new RandomEqualSegmentModel ();
			break;
			case 3:
				newModle = new RandomCustomSegmentModel ();
			break;
			default:
				// Any other type leaves newModle at its previous value, and that value is passed
				// on below.
				Debug.kcassert (false, "Must select model type");
			break;
		}
        ev.setTargetNavigator(newModle, camp);
        // The model is given the list so it can be added to it after its first save.
        newModle.setListToAddAfterFirstSaveToDB (getList());
		super.processEvent (ev);
	}


   public BusinessObjectList getList()
   {
			BusinessObjectList bList = super.getList();
			// The base filter always runs; the name filter is added only when search text is set.
			bList.filter();
			if(!filterOnName.equals(""))
				bList.filter(new SegmentNameFilter());
			return super.getList();
   }

  public void processEvent (UIEvent ev) {
		filterOnName = getStringParam(P_SEARCH_VALUE).trim();
   }


   /**
    * Used as a filter through equals. Empty search text matches everything, and a model with ID 0
    * always matches; otherwise the match is a case-sensitive substring, so "VIP" matches "VIP Q1"
    * but not "vip".
    */
   private class SegmentNameFilter {
   		public boolean equals(Object obj){
				SegmentModel segment = (SegmentModel) obj;
				if(filterOnName.equals(""))
					return true;
				else if((segment != null) &&
       				    (segment.getName() != null)){
					if (segment.getID() == 0)
						return true;
    		        return segment.getName().contains(filterOnName);
				}
				else
					return false;
   		}
   	 }
}
