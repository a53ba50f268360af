/*
 * Extends the generic filter value page with a monetary-type choice, an interest list and a time
 * list for a MonetaryFilter. The constructor copies the filter's stored monetary type into page
 * state. processEvent refreshes the type and time from the request on each event. setValues writes
 * type, interest and time into the filter before the inherited operator and value handling runs.
 * Once an interest or a time is picked, the other input is disabled, so the form offers at most
 * one of them at a time.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.Numbers;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.tq.MonetaryFilter;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class FilterValMonetaryPage extends FilterValPage
{
    public static final String P_MONETARY = "monetary";
    public static final String P_INTEREST = "interest";
    public static final String P_TIME = "time";
    public static final String P_CHOICE = "choice";

    public static final int ANY = 0;
    public static final int TIME = 1;
    public static final int INTEREST = 2;

    private HtmlSelect _mMonetarySelect = null;
    /**
     * 0 (ANY) means no type chosen yet; getHtmlMonetarySelect then replaces it with the value of
     * the first offered type.
     */
    private int _mMonetaryType = ANY;
    private MonetaryFilter _mMonetaryFilter = null;

    public FilterValMonetaryPage(CustNavigator nav, HttpServletRequest request)
    {
	super(nav,request);
        _mMonetaryFilter = getMonetaryFilter();
        _mMonetaryType = _mMonetaryFilter.getMonetaryType();
        setObject(_mMonetaryFilter);
    }

    protected void setValues() throws BusinessObjectException
    {
        int monetary_type = getIntParam(P_MONETARY);
        int time = getIntParam(P_TIME);
        long interest = getLongParam(P_INTEREST);

        // The filter receives type, interest and time together, before the base class stores the
        // operator and values and validates them.
        _mMonetaryFilter.setMonetaryType(monetary_type,interest,time);
        super.setValues();
    }

    public MonetaryFilter getMonetaryFilter()
    {
        return (MonetaryFilter) getFilter();
    }

    public HtmlSelect getHtmlMonetarySelect()
    {
        MonetaryFilter filter = getMonetaryFilter();
        _mMonetarySelect = new HtmlSelect(filter.getAvailableTypes());
        if (_mMonetaryType == ANY)
        {
            // The first option's value is parsed as an int; if it is not numeric, -1 is used
            // instead.
            _mMonetaryType = Numbers.getInt(_mMonetarySelect.getValue(0), -1);
        }
        _mMonetarySelect.setSelectedValue(_mMonetaryType);
        return _mMonetarySelect;
    }

    public String getCheckedString(int index)
    {
        String ret = "";
        long interest_id = _mMonetaryFilter.getInterestID();
        int time = _mMonetaryFilter.getTime();

        switch (index)
        {
             case ANY:
                 // Both tests require interest_id == 0, so ANY is checked whenever no interest is
                 // set, with or without a time; for example, time 3 with interest 0 checks both
                 // ANY and TIME.
                 if ( (interest_id == 0 && time == 0) || (interest_id == 0 && time != 0))
                 {
                     ret = "checked";
                 }
                 break;
             case TIME:
                 if (_mMonetaryFilter.getTime() != 0)
                 {
                   ret = "checked";
                 }
                 break;
             case INTEREST:
                 if (_mMonetaryFilter.getInterestID() != 0)
                     ret = "checked";
                 break;
            default:
                break;
        }
        return ret;

    }


    public HtmlSelect getHtmlOperatorSelect()
    {
        HtmlSelect sel = super.getHtmlOperatorSelect();
		sel.suppressElement("Starts with");
		sel.suppressElement("In list");
		sel.suppressElement("Is not in list");
		return sel;
    }

    public boolean isInterestDisabled() 
    {
        // Interest is disabled as soon as a time is chosen, and isTimeDisabled mirrors this for
        // interest, so both stay enabled only while neither is set.
        if ( selectedTime == 0 ) {
            return false;  
        }
        else {
            return true;
        }
    }

    public boolean isTimeDisabled()
    {
        if ( selectedInterestID == 0 )
            return false;
        else
            return true;
    }

	public void processEvent(UIEvent ev)
	{
        // Type and time are read here, and the inherited processEvent then reads the interest, so
        // all three reflect the latest request.
        _mMonetaryType = getIntParam(P_MONETARY);
        selectedTime = getIntParam(P_TIME);
        super.processEvent(ev);
	}
}
