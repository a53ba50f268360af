/*
 * Backs a JSP form that edits one targeting filter's operator, interest, time and values, with the
 * filter taken from the navigator. The constructor copies the filter's current state into
 * protected fields, processEvent updates them from request parameters as choices change, and the
 * getHtml methods render inputs and selects from those fields. On submit, setValues writes the
 * operator, builds a value list from the posted inputs in getValuesFromPage, hands it to the
 * filter, and then validates the raw inputs in checkValues. Bad input raises
 * BusinessObjectException with a localized message. Subclasses override setValues, processEvent
 * and canChangeInterest to add type-specific fields.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.html.SelectDays;
import com.soltedex.connect.gui.html.SelectMonths;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.LockDownOverrideEvent;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class FilterValPage
	extends NewJspPage
	implements OKCancelPage
{
	/**
	 * The filter being edited, taken from the navigator; every getter and setter on this page
	 * reads or writes through it.
	 */
	protected Filter filter = null;
    protected int selectedOperator = 0;
    /**
     * 0 stands for all interests, matching the extra entry that getHtmlInterestSelect puts first.
     */
    protected long selectedInterestID = 0L;          
	/**
	 * Current values as built by getValuesFromPage: strings for numbers and lists, Longs or raw
	 * strings for before/after offsets, and Dates for plain dates.
	 */
	protected VArray values = null;
    protected HtmlSelect interestSelect = null;
    /**
     * Browser locale, read once per page, used to convert numbers between their localized and
     * normal forms.
     */
    private Locale locale = Localizer.getBrowserLocale();
    /**
     * 0 means any time, which is the value of the first entry in getHtmlTimeSelect.
     */
    protected int selectedTime = 0;

    // set when the corresponding entered value fails validation, so it is shown again as typed
    public boolean pVal1 = false;
    public boolean pVal2 = false;

	// event parameters
	public static final String P_ATTRIBUTE = "attribute";
	public static final int E_ATTRIBUTE = 1;
	public static final String P_RECENCY = "recency";
	public static final int E_RECENCY = 2;
    public static final String P_FREQUENCY = "frequency";
    public static final int E_FREQUENCY = 3;
    public static final String P_INTEREST = "interest";
    public static final int E_INTEREST = 4;
	public static final String P_TIME = "time";
	public static final int E_TIME = 5;
    public static final String P_OPERATOR = "operator";
    public static final int E_OPERATOR = 6;
    public static final String P_PARAMETER = "eventparameter";			
    public static final int E_PARAMETER = 7;						
	
	// form parameters
	public static final String P_VALUE = "value1";
	public static final String P_VALUE2 = "value2";
	public static final String P_YEAR = "year1";
	public static final String P_YEAR2 = "year2";
	public static final String P_MONTH = "month1";
	public static final String P_MONTH2 = "month2";
	public static final String P_DATE = "date1";
	public static final String P_DATE2 = "date2";
	public static final String P_BEFORE_AFTER = "ba";
	public static final String P_BEFORE_AFTER_RADIO = "bar";
    public static final String P_IGNORE = "ignore";
	public static final String IGNORE_CASE_VALUE = "1";
    
    /**
     * Values of the P_BEFORE_AFTER_RADIO input: DATE_ENTERED uses the year, month and day fields,
     * while BEFORE_AFTER_LAUNCH uses numeric offsets in value1 and value2.
     */
    public static final int DATE_ENTERED = 1;
    public static final int BEFORE_AFTER_LAUNCH = 2;

	public FilterValPage(NewNavigator nav, HttpServletRequest request)
    {
		super(nav,request);
		filter = ((CustNavigator) nav).getFilter();
		setObject(filter);
		selectedOperator = filter.getOperator();
		values = filter.getValues();
        selectedInterestID = filter.getInterestID();
        selectedTime = filter.getTime();
	}

	public Filter getFilter()
    {
	    return filter;
	}

	protected void setValues() throws BusinessObjectException
    {
        // Order matters: the operator is set first so that getValuesFromPage shapes the list by
        // it, and filter.setValues may reject the list before checkValues re-parses the raw inputs
        // to flag fields and check their order.
        filter.setOperator(selectedOperator);

        values = getValuesFromPage();
        filter.setValues(values); // throws BOE
        getOperator();
        checkValues();
	}

	/**
	 * Resets the operator, values and interest to defaults so the form shows them again; nothing
	 * is written to the filter.
	 */
	public void processEvent(GoNoUpdateEvent ev)
    {
		// don't process
		filter = filter;  

		// Reinitialize all fields.
		selectedOperator = 0;
		values = null;
        selectedInterestID = 0L;
	}

	//------- processEvent -------
	// this is called when the Page receives an event
	public void processEvent(UIEvent event)
    {
        // The interest is re-read on every event while it is editable; otherwise it is forced to
        // 0, so a disabled list cannot keep an earlier choice.
        if (canChangeInterest())
        {
            selectedInterestID = getIntParam(P_INTEREST);
        }
        else
        {
            selectedInterestID = 0L;  // clear
        }

        switch (event.getParam1AsInt())
        {
            case E_OPERATOR:
                int operator = getIntParam(P_OPERATOR);
                selectedOperator = operator;
                // Dropping the values empties the inputs, because how many values are kept depends
                // on the operator.
                values = null;
                break;
            default:
        }
    }

	public String getHtmlOperatorName()
	{
	    boolean disabled = false;
	    return getHtmlNameValue(P_OPERATOR, null, disabled);
	}

    public HtmlSelect getHtmlOperatorSelect()
    {
        HtmlSelect select = new HtmlSelect(filter.getAvailableOperators(getDataType()));
        // 0 means none chosen yet, so the first operator available for the data type becomes the
        // default.
        if (selectedOperator == 0)
        {
            selectedOperator = select.getValueAsInt(0);
        }
        select.setSelectedValue(selectedOperator);
        return select;
    }

	/**
	 * The base form always allows changes; subclasses override this. processEvent consults
	 * canChangeInterest, and getHtmlInterestName and getHtmlTimeName use these results to disable
	 * their inputs.
	 */
	@Deprecated
	protected boolean canChangeInterest()
    {
        return true;
    }

	@Deprecated
	protected boolean canChangeTime()
    {
        return true;
    }

	public String getHtmlInterestName()
    {
        boolean disabled = !canChangeInterest();
        return getHtmlNameValue(P_INTEREST, null, disabled);
	}

	public HtmlSelect getHtmlInterestSelect()
    {
        // Built once and cached, so later calls only move the selection; the prepended entry has
        // value 0L, which matches selectedInterestID when all interests are meant.
        if (interestSelect == null)
        {
            VArray interests = filter.getAvailableInterests();
            interestSelect = new HtmlSelect(interests);
            interestSelect.insertElementAt(0,I18n.get("filter.label.allInterests", loc), 0L);
        }
        interestSelect.setSelectedValue(selectedInterestID);// select current value
		return interestSelect;
	}

	public String getHtmlTimeName()
    {
        boolean disabled = !canChangeTime();
        return getHtmlNameValue(P_TIME, null, disabled);
	}

	public HtmlSelect getHtmlTimeSelect()
    {
        // Rebuilt on each call, with an any-time entry of value 0 placed first and a divider
        // inserted at position 5.
        VArray times = filter.getAvailableTimeValues();
        HtmlSelect timeSelect = new HtmlSelect(times);
        timeSelect.insertElementAt(0,I18n.get("filter.label.anyTime", loc), 0);
        timeSelect.insertDividerAt(5);
        timeSelect.setSelectedValue(selectedTime);
		return timeSelect;

	}

	public int getDataType()
    {
		return filter.getDataType();
	}

	public int getOperator()
    {
		return selectedOperator;
	}

	public String getHtmlAreaName() 
	{
		boolean disabled = false;
        return getHtmlNameValue(P_VALUE, null, disabled);
	}

	public String getHtmlAreaValue() 
	{
		boolean disabled = false;

	    String val = "";
	    // Joins all values one per line, each localized for the browser; a null or empty list
	    // gives an empty string.
	    if ((values != null) && (values.size() > 0))
        {
            val = Localizer.getLocalizedNumberValue((String) values.elementAt(0), locale, filter.getType());
			for (int i = 1; i < values.size(); i++)
            {
                val = val + "\n" + Localizer.getLocalizedNumberValue((String) values.elementAt(i), locale, filter.getType());
			}
		}
        return val;
	}

	public String getHtmlValue() 
    {
        boolean disabled = false;
        String val = null;

		// Shows only the first value, localized; with no values the input is empty.
		if ((values != null) && (values.size() > 0))
        {
            val = Localizer.getLocalizedNumberValue((String) values.elementAt(0), locale, filter.getType());
		} 
        else 
        {
                val="";
		}
        return getHtmlNameValue(P_VALUE, val, disabled);
	}

	public String getHtmlValue2() 
    {
        boolean disabled = false;
        String val = null;

	    if ((values != null) && (values.size() > 1))
        {
            val = Localizer.getLocalizedNumberValue((String) values.elementAt(1), locale, filter.getType());
		}
        else
        {
            val = "";
        }
        return getHtmlNameValue(P_VALUE2, val, disabled);
	}

	public String getHtmlBAValue() 
    {
        String baVal = getStringParam(P_VALUE);
        // After a failed check the raw posted text is echoed back so it can be corrected;
        // otherwise the stored offset is shown, but only when the filter has a before/after
        // prefix.
        if (pVal1 == true)
        {
            return getHtmlNameValue(P_VALUE, baVal, false, false);
        }
        else
        {
            boolean disabled = false;
            String val = null;
            if ((values != null) && (values.size() > 0) && (filter.getBeforeAfterDatePrefix() != Filter.NOT_BEFORE_AFTER))
            {
	            val = values.elementAt(0).toString();
            }
            else
            {
                val = "";
            }
            return getHtmlNameValue(P_VALUE, val, disabled);
        }
	}

	public String getHtmlBAValue2() 
    {
        String baVal2 = getStringParam(P_VALUE2);
        if (pVal2 == true)
        {
            return getHtmlNameValue(P_VALUE2, baVal2, false, false);
        }
        else
        {
            boolean disabled = false;
            String val = null;
            if ((values != null) && (values.size() > 1) && (filter.getBeforeAfterDatePrefix() != Filter.NOT_BEFORE_AFTER))
            {
	            val = values.elementAt(1).toString();
            }
            else
            {
                val = "";
            }
            return getHtmlNameValue(P_VALUE2, val, disabled);
        }
	}

    /**
     * One instance serves both date rows, so each month-select call overwrites the other's
     * selection, and each result must be rendered before the next call; selectDays works the same
     * way.
     */
    private SelectMonths selectMonths = new SelectMonths(); // recency

    public HtmlSelect getHtmlMonthSelect()
    {
        selectMonths.setSelectedValue(getValueAsDate());
		return selectMonths;
	}

    public HtmlSelect getHtmlMonth2Select()
    {
        selectMonths.setSelectedValue(getValue2AsDate());
		return selectMonths;
	}

    private SelectDays selectDays = new SelectDays(); // recency

    public HtmlSelect getHtmlDaySelect()
    {
        selectDays.setSelectedValue(getValueAsDate());
		return selectDays;
	}

    public HtmlSelect getHtmlDay2Select()
    {
        selectDays.setSelectedValue(getValue2AsDate());
		return selectDays;
	}

	public String getHtmlYear() 
    {
        boolean disabled = false;
        String val = null;

		// With no stored date the calendar stays at the current time, so the current year is
		// shown.
		Calendar cal = Calendar.getInstance();
		if (getValueAsDate() != null)
			cal.setTime(getValueAsDate()); 
        val = ""+cal.get(Calendar.YEAR);

        return getHtmlNameValue(P_YEAR, val, disabled);
	}

	public String getHtmlYear2() 
    {
        boolean disabled = false;
        String val = null;

		Calendar cal = Calendar.getInstance();
		if (getValue2AsDate() != null)
			cal.setTime(getValue2AsDate());
		val = ""+cal.get(Calendar.YEAR);

        return getHtmlNameValue(P_YEAR2, val, disabled);
	}

	public String getHtmlBARadio(int beforeAfter)
    {
        boolean disabled = false;
        boolean selected = false;
        // DATE_ENTERED is selected when the filter has no before/after prefix and
        // BEFORE_AFTER_LAUNCH when it has one; any other argument renders unselected.
        int baType = filter.getBeforeAfterDatePrefix();
        switch (beforeAfter)        
        {
            case DATE_ENTERED:
                if (baType == Filter.NOT_BEFORE_AFTER)
			        selected = true;
                break;
            case BEFORE_AFTER_LAUNCH:
                if (baType != Filter.NOT_BEFORE_AFTER)
			        selected = true;
                break;
        }
        return getHtmlNameValue(P_BEFORE_AFTER_RADIO, beforeAfter, selected, disabled);
    }
 
	private HtmlSelect select = null;

	public HtmlSelect getHtmlBA()
    {
		// Built once with options 1 and 2, labelled before and after; on each call the filter's
		// prefix picks the selected option.
		if (select == null)
        {
			select = new HtmlSelect();
			select.addElement(I18n.get("filter.prefix.before", loc), 1);
			select.addElement(I18n.get("filter.prefix.after", loc), 2);
		}

		select.setSelectedValue(filter.getBeforeAfterDatePrefix());
		
		return select;
    }

	//------- getValuesFromPage -------------
	protected VArray getValuesFromPage() 
    {

		Object value1 = null, value2 = null; // doubles or date pairs
	
        // Reset first, so only the before/after branch below sets a prefix; numbers and plain
        // dates leave NOT_BEFORE_AFTER.
        filter.setBeforeAfterDatePrefix(Filter.NOT_BEFORE_AFTER);

		if (getDataType() != java.sql.Types.TIMESTAMP)   
        {  
            // For non-date filters, both inputs are trimmed and converted by Localizer from the
            // browser locale's format into normal string form.
            value1 = Localizer.getLocalizedToNormal(getStringParam(P_VALUE).trim(), locale, filter.getType());
            value2 = Localizer.getLocalizedToNormal(getStringParam(P_VALUE2).trim(), locale, filter.getType());
        } 
        else 
        {  // date
            if (getIntParam(P_BEFORE_AFTER_RADIO) == BEFORE_AFTER_LAUNCH)
            { // before/after date

                // In QA verbose mode, an offset that reads as 0 is replaced by its raw text when
                // that text passes isQAFormat; for example, "12M" is kept as a string while "12x"
                // becomes 0.
                if (Debug.QA.verbose) {
                    value1 = new Long(getLongParam("value1"));
                    value2 = new Long(getLongParam("value2"));
                    if (( (Long) value1).longValue() == 0) {
                        value1 = getStringParam("value1");
                        if (!isQAFormat((String) value1))
                            value1 = new Long(0);
                        Debug.CE.println("value1 =" + value1);
                    }
                    if (( (Long) value2).longValue() == 0) {
                        value2 = getStringParam("value2");
                        if (!isQAFormat((String) value2))
                            value2 = new Long(0);
                        Debug.CE.println("value2 =" + value2);
                    }
                }
                else {
                  value1 = new Long(getLongParam("value1"));
                  value2 = new Long(getLongParam("value2"));
                }
			    // Recency filters always get the BEFORE prefix; other filters take the posted
			    // before/after select.
			    if (filter.getType() == Filter.RECENCY) //no before/after
				    filter.setBeforeAfterDatePrefix(Filter.BEFORE); 
			    else
    			    filter.setBeforeAfterDatePrefix(getIntParam(P_BEFORE_AFTER));
            }
			else
            { // regular date
                Calendar cal = Calendar.getInstance();
                // Calendar.set counts months from 0 and keeps the current time of day, so the
                // posted month is used as given and each Date carries the present clock time.
                cal.set(getIntParam(P_YEAR), getIntParam(P_MONTH), getIntParam(P_DATE));
				value1 = cal.getTime();
                cal.set(getIntParam(P_YEAR2), getIntParam(P_MONTH2), getIntParam(P_DATE2));
				value2 = cal.getTime();
			}
	    }

		// combine two values into array
		values = new VArray();
		// Operators 8 and 9 store both values. Operators 10 and 11 split the text area into one
		// normalized value per nonempty line, so "5", a blank line and "7" give two values, 5 and
		// 7. Any other operator keeps only value1.
		switch (getOperator()) 
        {
            case 8:
	        case 9:
		        values.addElement(value1);
		        values.addElement(value2);
		        break;
			case 10:
                Debug.kcassert(getDataType() != java.sql.Types.TIMESTAMP,"Can't handle list of Dates");
                String valueIL = getStringParam(P_VALUE).trim();
				String[] vals = Parser.getTokenArray(valueIL, '\n');
                String temp = null;
				for (int i=0; i<vals.length; i++) {
                    temp = vals[i].trim();
                    String locValueIL = Localizer.getLocalizedToNormal(temp, locale, filter.getType());
					if (locValueIL.equals("") == false)  // add only nonempty values
						values.addElement(locValueIL);
				}
				break;
			case 11:
                Debug.kcassert(getDataType() != java.sql.Types.TIMESTAMP,"Can't handle list of Dates");
                String valueNIL = getStringParam(P_VALUE).trim();
				String[] vals2 = Parser.getTokenArray(valueNIL, '\n');
                String temp2 = null;
				for (int i=0; i<vals2.length; i++) {
                    temp2 = vals2[i].trim();
                    String locValueNIL = Localizer.getLocalizedToNormal(temp2, locale, filter.getType());
					if (locValueNIL.equals("") == false)  // add only nonempty values
						values.addElement(locValueNIL);
				}
				break;
			default:
				values.addElement(value1);
		}

		return values;
	}

    // to just check if the user has entered a string within required format for QA - inclusiveMx
    private boolean isQAFormat(String str) {

        // Accepts text ending in M or m whose other characters are all digits: "30M" and "m" pass,
        // while "3.5M" and the empty string fail.
        if (!str.endsWith("M") && !str.endsWith("m"))
            return false;

        int length = str.length();
        for (int i = 0; i < length - 1; i++) {
            char char1 = str.charAt(i);
            if (!Character.isDigit(char1))
                return false;
        }
        return true;
    }


	public Date getValueAsDate() 
    {
		Date date = null;
		// Dates are read only when the filter has no before/after prefix; with a prefix, or with
		// no values, this returns null.
		if ((values != null) && (values.size() > 0) && (filter.getBeforeAfterDatePrefix() == Filter.NOT_BEFORE_AFTER))
    		date = (Date) values.elementAt(0);
		return date;
	}

	public Date getValue2AsDate()
    {
		Date date = null;
		if ((values != null) && (values.size() > 1) && (filter.getBeforeAfterDatePrefix() == Filter.NOT_BEFORE_AFTER))
    		date = (Date) values.elementAt(1);
		return date;
	}

	public String getHTMLCheckbox() 
    {
        boolean disabled = false;
        String val = IGNORE_CASE_VALUE;
        boolean checked;
        // Checked when the filter ignores case; when ticked, the box submits IGNORE_CASE_VALUE.
        if (getFilter().getIgnoreCase())
            checked = true;
        else
            checked = false;
        return getHtmlNameValue(P_IGNORE, val, checked, disabled);
    }

	/**
	 * Re-parses the raw posted inputs rather than the stored list and throws on the first problem,
	 * setting pVal1 and pVal2 so the get-HtmlBAValue methods echo the bad inputs back.
	 */
	public void checkValues() throws BusinessObjectException {

        int operator = getOperator();
        Double d_Val1 = null;
        Double d_Val2 = null;
        Long l_Val1 = null;
        Long l_Val2 = null;
        long lval1 = 0, lval2 = 0;
		float val1 = 0, val2 = 0;

        String intValue1 = Localizer.getLocalizedToNormal(getStringParam(P_VALUE), locale, filter.getType());
        String intValue2 = Localizer.getLocalizedToNormal(getStringParam(P_VALUE2), locale, filter.getType());

        // for checking long values
        if (getIntParam(P_BEFORE_AFTER_RADIO) == BEFORE_AFTER_LAUNCH)
        {
            // In before/after mode the offsets must parse as long: both for operators 8 and 9,
            // otherwise value1 alone. With 8 or 9, a bad value1 flags both inputs, so "abc" there
            // marks value1 and value2.
            if ((operator != 8) && (operator != 9)) {
                try
                {
                    l_Val1 = Long.valueOf(intValue1);
                }
                catch (Exception e)
                {
                    pVal1 = true;
                    throw new BusinessObjectException(I18n.get("filter.error.number.invalid", loc));
                }

                lval1 = l_Val1.longValue();
            }

            if ((operator == 8) || (operator == 9)) {
                try
                {
                    l_Val1 = Long.valueOf(intValue1);
                }
                catch (Exception e)
                {
                    pVal1 = true;
                    pVal2 = true;
                    throw new BusinessObjectException(I18n.get("filter.error.number.invalid", loc));
                }

                lval1 = l_Val1.longValue();

                try
                {
                    l_Val2 = Long.valueOf(intValue2);
                }
                catch (Exception e)
                {
                    pVal2 = true;
                    throw new BusinessObjectException(I18n.get("filter.error.number.invalid", loc));
                }

                lval2 = l_Val2.longValue();
            }

        }

       // Monetary and frequency filters need numeric values, parsed as double and then narrowed to
       // float; with operators 8 and 9 both must parse.
       if ((filter.getType() == Filter.MONETARY||filter.getType() == Filter.FREQUENCY_CONVERSION
           ||filter.getType() == Filter.FREQUENCY_MESSAGE))
       {
        if ((operator == 8) || (operator == 9)) 
        {
            
            try 
            {
                d_Val1 =  Double.valueOf(intValue1); 
            } 
            catch (Exception e)
            {
                throw new BusinessObjectException(I18n.get("filter.error.integer.both", loc));
            }

                val1=d_Val1.floatValue();
            
            try 
            {
                d_Val2 =  Double.valueOf(intValue2); 
            } 
            catch (Exception e)
            {
                throw new BusinessObjectException(I18n.get("filter.error.integer.both", loc));
            }

                val2=d_Val2.floatValue();
         }
        else 
        {
		    try 
            {
			    d_Val1 =  Double.valueOf(intValue1); 
            } 
            catch (Exception e)
            {
                throw new BusinessObjectException(I18n.get("filter.error.integer", loc));
            }
	
            val1=d_Val1.floatValue();
        }
     }

     // Two-value before/after ranges must strictly increase: 5 then 3, or 5 then 5, both fail and
     // flag both inputs.
     if ((getIntParam(P_BEFORE_AFTER_RADIO) == BEFORE_AFTER_LAUNCH) && ((operator == 8) || (operator == 9))) {
            if (lval1 >= lval2)
            {
                pVal1 = true;
                pVal2 = true;
                throw new BusinessObjectException(I18n.get("filter.error.value.order", loc));
            }
     }

     if ((filter.getType() == Filter.MONETARY||filter.getType() == Filter.FREQUENCY_CONVERSION
           ||filter.getType() == Filter.FREQUENCY_MESSAGE)
        && ((operator == 8) || (operator == 9)))
        {

        // Numeric ranges keep the same strict order, compared as floats: 10 then 10.5 passes,
        // while 10.5 then 10.5 fails.
        if (val1 >= val2)
            throw new BusinessObjectException(I18n.get("filter.error.value.order", loc));
        }


        // Date order is checked for operators 8 and 9 whatever the data type, using the year,
        // month and day inputs; only the second date falling before the first fails, so the same
        // day passes.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.set(getIntParam(P_YEAR), getIntParam(P_MONTH), getIntParam(P_DATE));
        cal2.set(getIntParam(P_YEAR2), getIntParam(P_MONTH2), getIntParam(P_DATE2));

        if ((operator == 8) || (operator == 9))
        {
            if (cal2.before(cal1))
                throw new BusinessObjectException(I18n.get("filter.error.date.order", loc));
        }

	}

	public void processEvent(LockDownOverrideEvent ev)
    {
        // Editing is refused with an alert when the owning targeting query is deactivated, or when
        // it sits in the company's cross department and the user lacks access to all departments;
        // otherwise the base class handles the event.
        TargetingQueryRow tqRow = filter.getFilterRow().getTargetingQuery();
		CompanyRow company = tqRow.getCompany();
        
	    if (tqRow.isDeactivate()) {
            ev.alertAndStay(I18n.get("filter.error.deactivate.cannot.edit",
                    loc));
        }
	    else if ((!(filter.getUser().hasAccessToAllDepartments()))
                 && (tqRow.getDepartmentID() == company.getDeptCross())) {
            ev.alertAndStay(I18n.get("filter.error.cross.permission",
                    loc));
        }
        else {
			super.processEvent(ev);
		}
	}

}
