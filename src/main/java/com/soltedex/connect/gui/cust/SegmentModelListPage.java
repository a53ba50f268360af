/*
 * Lists segment models and handles the list actions on them. The constructor installs a
 * SegmentModelList as the page's list. Each getList call applies the list's own filter and then,
 * when search text is set, the name filter. getCompareObject maps a table column to a comparator
 * for sorting. The overloaded processEvent methods store the search text, supply delete messages,
 * create a model of the chosen type and clone one. filterOnName is the state shared between the
 * search handler, getList and SegmentNameFilter. The values 1 to 3 offered by getHtmlModelTypes
 * are the same ones the create handler switches on.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByDescription;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.CompareByUpdateDate;
import com.soltedex.connect.common.bl.tq.RandomCustomSegmentModel;
import com.soltedex.connect.common.bl.tq.RandomEqualSegmentModel;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.bl.tq.SegmentModelList;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListCloneEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * Basic ListPage subclass. Methods here are only those needed to run default
 * behavior but provide as params to the super methods different types of objects.
 */
public class SegmentModelListPage extends ListPage
{

	/**
	 * Request parameter that processEvent(UIEvent) reads for the search text, which becomes
	 * filterOnName.
	 */
	public static final String P_SEARCH_VALUE = "segmentsearchvalue";

	/**
	 * Filter on any given segment name.
	*/
	private String filterOnName = "";

	public SegmentModelListPage(NewNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		SegmentModelList list = new SegmentModelList();
		setList(list);
	}


    /**
     * Returns the current list with save filters in place.
     */
    public BusinessObjectList getList()
    {
        // The list's own filter runs first, and the name filter then narrows that result, so every
        // caller of getList, including the sort comparators, sees both filters applied.
        BusinessObjectList bList = super.getList();
        bList.filter();

        // Empty search text means no name filtering, so the whole filtered list is returned.
        if (!filterOnName.equals(""))
            bList.filter(new SegmentNameFilter());

        return super.getList();
    }

	protected Compare getCompareObject(int column)
	{
		// Columns 0 to 4 map to name, description, event-triggered flag, department name and
		// update date, and any other index gets null. Columns 2 and 3 use inner classes of
		// SegmentModelList, which need an instance of that list, so getList() is cast to create
		// them.
		switch(column)
		{
			case 0: return new CompareByName();
			case 1: return new CompareByDescription();
			case 2: return ((SegmentModelList) getList()).new CompareByEventTriggeredFlag();
			case 3: return ((SegmentModelList) getList()).new CompareByDepartmentName();
			case 4: return new CompareByUpdateDate();
		}
		return null;
	}


	public void processEvent(UIEvent ev)
	{
		// Trimming means that input of only spaces becomes empty and turns the name filter off.
		filterOnName = getStringParam(P_SEARCH_VALUE).trim();
	}

	 public void processEvent(ListDeleteEvent ev)
	 {
		// The model is read by index before super.processEvent runs, so its name comes from the
		// list as it stood when the event was fired.
		SegmentModel segmt = (SegmentModel)getList().elementAt(ev.getIndex());
		String msg = null;
		super.processEvent(ev);
		// super.processEvent sets the message type. Only confirm and alert get localized text, and
		// any other type leaves the event's text unchanged.
		if (ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM)
		{
			msg = I18n.get("segmentModel.deleteSegmentModel.confirm", loc,
							new Object[]{segmt.getName()});
		} else if (ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT)
		{
			msg = I18n.get("segmentModel.deleteSegmentModel.cannotDelete", loc,
							new Object[]{segmt.getName()});
		}
		if (msg != null)
			ev.setMsgText(msg);

	 }

	public void processEvent(ListCreateObjectEvent ev)
	{
		SegmentModel model = null;

		// The "type" parameter takes the values from getHtmlModelTypes: 1 is a plain SegmentModel,
		// 2 a RandomEqualSegmentModel and 3 a RandomCustomSegmentModel.
		switch (getIntParam("type"))
		{
			case 1:
			 model = new SegmentModel();
			 break;
			case 2:
			 model = new RandomEqualSegmentModel();
			 break;
			case 3:
			 model = new RandomCustomSegmentModel();
			 break;
			default:
			 Debug.kcassert(false, "Must select model type");
		}

		nav.setSelectedObject(model);
		// Hands the list to the new model so the model is added to it after its first save to the
		// database.
		model.setListToAddAfterFirstSaveToDB(getList());
	}

	public void processEvent(ListCloneEvent ev)
	{
		SegmentModel segModel = (SegmentModel) getList().elementAt(ev.getIndex());
		// a user limited to one department cloning a cross-department model
		// gets the copy in the user's own department
		boolean cloneAccessRestrict = (!segModel.getUser().hasAccessToAllDepartments() && segModel.isCrossDepartment());
		String msg = null;
		msg = I18n.get("segmentModel.duplicateSegmentModel.confirm", loc,
							new Object[]{segModel.getName()});
		if (cloneAccessRestrict)
			msg =  I18n.get("segmentModel.duplicateSegmentModel.restricted.confirm", loc,
							new Object[]{segModel.getUser().getDepartmentRow().getName(),
                    					 segModel.getName()});

		// If the user declines, nothing is copied and the list is left as it was.
		if (!ev.confirm(msg)) return;

		SegmentModelRow newSegRow = segModel.copySegmentModelRow();

		// For a restricted clone, the copied row is moved to the user's department and written
		// with update before it is wrapped in a model.
		if (cloneAccessRestrict)
		{
		  newSegRow.setDepartmentID(segModel.getUser().getDepartmentID());
		  newSegRow.update();
        }
		SegmentModel newSegModel = null;
		// The wrapper class follows the source's type, so the clone gets the same subclass:
		// RANDOM_EQUAL and RANDOM_CUSTOM map to their classes, and anything else becomes a plain
		// SegmentModel.
		if (segModel.getType() == SegmentModelRow.RANDOM_EQUAL)
			newSegModel = new RandomEqualSegmentModel(newSegRow);
		else if (segModel.getType() == SegmentModelRow.RANDOM_CUSTOM)
		    newSegModel = new RandomCustomSegmentModel(newSegRow);
		else
		   newSegModel = new SegmentModel(newSegRow);
		// The clone is added to the list and then made the current segment model and selected
		// object, so the navigator goes on with the copy.
		getList().addObjectToList(newSegModel);
		((CustNavigator)nav).setSegmentModel(newSegModel);
		nav.setSelectedObject(newSegModel);
	}

	/**
	 * Model types offered when creating a segment model.
	 */
	public static HtmlSelect getHtmlModelTypes()
	{

		// The option values 1, 2 and 3 must stay the same as the cases in
		// processEvent(ListCreateObjectEvent).
		HtmlSelect select = new HtmlSelect();
		select.addElement(
				I18n.get("segmentModel.edit.basedOn.customerProfiles",
				Localizer.getBrowserLocale(), new Object[0]),
				1);

		select.addElement(
				I18n.get("segmentModel.edit.basedOn.equalSizedSegments",
				Localizer.getBrowserLocale(), new Object[0]),
				2);

		select.addElement(
				I18n.get("segmentModel.edit.basedOn.customSizedSegments",
				Localizer.getBrowserLocale(), new Object[0]),
				3);

		return select;
	}


	/**
	 * Matches segment models whose name contains the search text.
	 */
	private class SegmentNameFilter 
	{
		/**
		 * The list filter uses equals as the test for each element. The match is a case-sensitive
		 * substring, so the search "Gold" keeps "Gold tier" but not "gold tier". A null segment or
		 * a null name is excluded, and empty search text keeps every element.
		 */
		public boolean equals(Object obj)
		{
			SegmentModel segment = (SegmentModel)obj;
			if (filterOnName.equals(""))
				return true;

			if (segment == null || segment.getName() == null)
			   return false;

			return segment.getName().contains(filterOnName);
		}
	}

}
