/*
 * First step of filter creation. The form submits a filter type, and updateObject builds an empty
 * filter of the matching class bound to the navigator's current targeting query. The filter is not
 * saved here. It is given the query's filter list so it can add itself after its first save, and
 * it is stored as this page's object and in the navigator for the value pages that follow.
 * hasEvent reports whether the query's segment model has a nonzero event ID.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.bl.tq.EventParameterFilter;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.FrequencyConversionFilter;
import com.soltedex.connect.common.bl.tq.FrequencyMessageFilter;
import com.soltedex.connect.common.bl.tq.MonetaryFilter;
import com.soltedex.connect.common.bl.tq.RecencyFilter;
import com.soltedex.connect.common.bl.tq.TargetingQuery;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class FilterTypePage extends NewJspPage implements OKCancelPage
{
	private Filter filter = null;

    /**
     * Alert text for a type code with no matching case, resolved from the page locale when the
     * page is built.
     */
    String filter_type_msg = I18n.get("filter.error.type.select", loc, new Object[0]);


	public FilterTypePage(NewNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		// The page starts with no object, because a filter exists only after a type has been
		// submitted.
		setObject(null);
	}


	protected boolean updateObject(UIEvent ev)
	{
		// the new filter belongs to the targeting query in the nav
		TargetingQuery tq = ((CustNavigator)nav).getTQ();
		Debug.kcassert(tq != null, "Must have tq in nav to create filter");

		// get an empty filter of the right class
		switch ( getIntParam("type") )
		{
			// Each type code maps to one filter class; for example, type=2 yields a RecencyFilter.
			// Any code without a case reaches default.
			case 1:
				filter = new AttributeFilter(tq);
				break;

			case 2:
				filter = new RecencyFilter(tq);
				break;

			case 3:
				filter = new FrequencyMessageFilter(tq);
				break;

			case 4:
				filter = new FrequencyConversionFilter(tq);
				break;

			case 5:
				filter = new MonetaryFilter(tq);
				break;

            case 7:
                filter = new EventParameterFilter(tq);
                break;

			default:
				// Keeps the user on this page with the alert and reports that nothing was updated,
				// leaving filter unset.
				ev.alertAndStay(filter_type_msg);
				return false;
		}

		// Defered save to DB -- only set the list here, so after the first step create, it can add itself
		filter.setListToAddAfterFirstSaveToDB(tq.getFilters());
		setObject(filter);
		((CustNavigator)nav).setFilter(filter);
		return true;
	}

    protected void setValues() throws BusinessObjectException
    {
    }

    public String getHtmlType(int filterType)
    {
        return getHtmlNameValue("type", filterType, false, false);
    }

    public boolean hasEvent()
    {
        // Finds the segment whose query is the current one. A query that belongs to no segment
        // returns false.
        SegmentRow segment = SegmentTable.getInstance().getRowByTQ(((CustNavigator)nav).getTQ().getID());
        if(segment == null){
           return false;
        }
        SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().getRow(segment.getSegmentModelID());
        Long eventId = segmentModel.getEventID();
        // An event ID of 0 counts as no event.
        if(eventId.longValue()==0) return false;
        return true;
    }



}
