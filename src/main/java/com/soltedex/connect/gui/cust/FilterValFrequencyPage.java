/*
 * Value page for frequency filters. It tracks the chosen frequency type and whether the interest
 * choice is disabled, then writes type, interest and time into the filter before FilterValPage
 * handles the operator and values. Types 1, 2, 3 and 7 disable interest. Types 4 and 6 enable it
 * only when the customer interests feature is on, and other types enable it. Events 4 and 5 keep
 * interest and time exclusive by zeroing the other choice. Message filters get a frequency
 * dropdown with dividers; other frequency filters get a plain one.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.Numbers;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.tq.FrequencyFilter;
import com.soltedex.connect.common.bl.tq.FrequencyMessageFilter;
import com.soltedex.connect.common.sysparam.profiler.ProfileCustomerInterests;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/**
* This class is used to represent the frequency val page for a filter
*/
public class FilterValFrequencyPage extends FilterValPage
{

    /**
     * These selects are built once per page instance, so each page keeps its own selected value.
     */
    private HtmlSelect frequencyMessageSelect = null;
    /**
     * Built on demand by getHtmlFrequencySelect; which of the two selects is used depends on the
     * filter's class.
     */
    private HtmlSelect frequencyConversionSelect = null;
    /**
     * TYPE_NOT_SET (0) makes getHtmlFrequencySelect default to the first option's value.
     */
    private int frequencyType = TYPE_NOT_SET;
    /**
     * When true, canChangeInterest returns false. The value is recomputed whenever the frequency
     * type is read.
     */
    private boolean disabledInterest = true;
    private static final int TYPE_NOT_SET = 0;

    public FilterValFrequencyPage(NewNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        frequencyType = getFreqFilter().getFrequencyType();
        // interest is off for types 1, 2, 3, 7 and unset; for 4 and 6 it depends on the customer interests feature
        if(frequencyType != 1
                && frequencyType != 2
                && frequencyType != 3
                && frequencyType != 7
                && frequencyType != TYPE_NOT_SET)
        {
           if(frequencyType == 4
                   || frequencyType == 6)
           {
              // For example, type 4 with the feature off stays disabled, while type 5 reaches the
              // outer else and is enabled whatever the feature says.
              if(ProfileCustomerInterests.getNewInstance().getBoolean()){
                disabledInterest = false;
              }else{
                disabledInterest = true;
              }
           }
           else
           {
              disabledInterest = false;
           }
        }
        else
        {
           disabledInterest = true;
        }
    }

    public FrequencyFilter getFreqFilter()
    {
        return (FrequencyFilter) getFilter();
    }

    protected void setValues() throws BusinessObjectException
    {
        frequencyType = getIntParam( "frequency" );
        //If feature profilecustomerinterests enabled ask for the getLongParam("interest")else insert 0 as interest
        if(ProfileCustomerInterests.getNewInstance().getBoolean()){
           // With the feature off, the interest is written as 0, so any submitted interest is
           // ignored.
           getFreqFilter().setFrequencyType( frequencyType, getLongParam("interest"), getIntParam( "time" ) );
        }else{
           getFreqFilter().setFrequencyType( frequencyType, 0L, getIntParam( "time" ) );
        }
        super.setValues();
    }

    public HtmlSelect getHtmlFrequencySelect()
    {
        // An unset type is defaulted below to the first option's value, so the first render shows
        // a concrete selection.
        HtmlSelect frequencySelect = null;
        if(getFreqFilter() instanceof FrequencyMessageFilter )
        {
            if(frequencyMessageSelect == null)
            {
                frequencyMessageSelect = new HtmlSelect( getFreqFilter().getAvailableTypes() );
                frequencyMessageSelect.insertDividerAt( 3 );
                frequencyMessageSelect.insertDividerAt( 8 );
            }
            frequencySelect = frequencyMessageSelect;
        }
        else
        {
            if ( frequencyConversionSelect == null )
            {
                frequencyConversionSelect = new HtmlSelect( getFreqFilter().getAvailableTypes() );
            }
            frequencySelect = frequencyConversionSelect;
        }

        // first load, default
        if ( frequencyType == TYPE_NOT_SET )
            frequencyType = Numbers.getInt(frequencySelect.getValue(0), -1);


        // newly selected if object given
        frequencySelect.setSelectedValue(frequencyType);
        return frequencySelect;
    }

    public void processEvent( UIEvent ev )
    {
        switch ( ev.getParam1AsInt() )
        {
        case 3: // frequency type changed
            // Uses the constructor's rule except that type 0 has no special case here, so it falls
            // through to the branch that enables interest.
            frequencyType = getIntParam( "frequency" );
            if(frequencyType != 1
                    && frequencyType != 2
                    && frequencyType != 3
                    && frequencyType != 7 )
            {
               if(frequencyType == 4
                       || frequencyType == 6)
               {
                  if(ProfileCustomerInterests.getNewInstance().getBoolean()){
                    disabledInterest = false;
                  }else{
                    disabledInterest = true;
                  }
               }
               else
               {
                  disabledInterest = false;
               }
            }
            else
            {
              disabledInterest = true;
            }
            break;
        case 4: // interest changed
            // Choosing an interest clears the time, which makes canChangeTime false until the
            // interest is cleared.
            selectedInterestID = getIntParam("interest");
            selectedTime = 0;
            break;
        case 5: // time changed
            // Choosing a time clears the interest, which makes canChangeInterest false.
            selectedTime = getIntParam("time");
            selectedInterestID = 0;
            break;
        }
        // Every event, including the three handled above, is also passed to FilterValPage.
        super.processEvent(ev);
    }

    // only allow one to be set at a time (both are indexes)
    protected boolean canChangeInterest()
    {
        // Interest can change only when no time is chosen and the current type enables interest.
        return (selectedTime == 0 && !disabledInterest);
    }

    protected boolean canChangeTime()
    {
        return (selectedInterestID == 0);
    }

    public HtmlSelect getHtmlOperatorSelect()
    {
        HtmlSelect sel = super.getHtmlOperatorSelect();
        // Removes Starts with and both list operators from the inherited operator choices.
        sel.suppressElement("Starts with");
        sel.suppressElement("In list");
        sel.suppressElement("Is not in list");
        return sel;
    }
}
