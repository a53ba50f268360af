/*
 * Specializes the filter value page for a RecencyFilter by adding a recency-type select. The
 * recency type is kept in page state, refreshed from the request on a recency event, and written
 * together with the interest into the filter before the inherited setValues runs. It also decides,
 * through canChangeInterest, whether the interest list can be edited.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.NameIDValueList;
import com.soltedex.connect.common.bl.tq.RecencyFilter;
import com.soltedex.connect.common.sysparam.profiler.ProfileCustomerInterests;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class FilterValRecencyPage
	extends FilterValPage
{
    /**
     * 0 means not chosen yet; getHtmlRecencySelect then uses 1.
     */
    private int recencyType = 0;

	public FilterValRecencyPage(NewNavigator nav, HttpServletRequest request)
	{
		super(nav,request);
        recencyType = getRecFilter().getRecencyType();
	}

	public RecencyFilter getRecFilter()
    {
	    return (RecencyFilter) getFilter();
	}


    protected void setValues() throws BusinessObjectException
    {
        recencyType = getIntParam(P_RECENCY);
        getRecFilter().setRecencyType(recencyType, getIntParam(P_INTEREST));

        super.setValues();
	}

    public void processEvent(UIEvent ev)
    {
        switch (ev.getParam1AsInt()) {
            // There is no break: after storing the new type, the event falls through to the base
            // handler, which calls canChangeInterest with the updated type.
            case E_RECENCY:
                recencyType = getIntParam(P_RECENCY);
            default:
                super.processEvent(ev);
        }
	}

    public HtmlSelect getHtmlRecencySelect()
	{
        HtmlSelect recencySelect = new HtmlSelect(getRecFilter().getAvailableRecencyTypes());
        // default to the first recency type
        if ( recencyType == 0 )
            recencyType = 1;  

        // When profiler features are off, the LINK_SENT option is hidden by looking up its name.
        boolean profilerFeaturesEnabled = ProfileCustomerInterests.getNewInstance().getBoolean();
			if (!profilerFeaturesEnabled)
				recencySelect.suppressElement(((NameIDValueList) getRecFilter().getAvailableRecencyTypes()).getName(RecencyFilter.LINK_SENT));

        recencySelect.setSelectedValue(recencyType);
		return recencySelect;
	}

	// overrides this to disable/enable the interest menu pop
	// called both for html generation and for processing
	protected boolean canChangeInterest()
    {
        // Types 2, 3 and 4 allow an interest; 1, 5 and any other value do not, so the base
        // processEvent resets the interest to 0 for them.
        switch (recencyType) {

            case 1:
            case 5:
                return false;

            case 2:
                return true;

            case 3:
                return true;

            case 4:
                return true;  

            default:
                return false;
        }
	}
}
