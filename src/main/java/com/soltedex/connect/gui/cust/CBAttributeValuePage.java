/*
 * Edit page for the values of one customer attribute taken from the navigator. setValues collects
 * the form input into a VArray in one of three ways, depending on whether the attribute is
 * single-valued, free multi-valued or bounded, and setValue then checks the customer's join value,
 * converts or validates the entries by SQL type and stores them on the attribute. Dates are parsed
 * and formatted with one strict SimpleDateFormat built from the browser locale, and the getHtml
 * methods render the stored values back in that format. The df and pos fields are shared by the
 * parsing and formatting methods.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.customer.CustAttribute;
import com.soltedex.connect.common.bl.customer.CustPreferences;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.StringUtils;

import java.sql.Types;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class CBAttributeValuePage extends NewJspPage 
    implements OKCancelPage {

    public final static String P_VALUE = "value";
    
    /**
     * Localized labels returned by getLocaleDateFormat for each locale group.
     */
    private final String EURO_LOCALE = I18n.get("customer.attribute.value.euro.locale", loc);
    private final String ASIAN_LOCALE = I18n.get("customer.attribute.value.asian.locale", loc);
    private final String DEFAULT_LOCALE =  I18n.get("customer.attribute.value.default.locale", loc);
    
    //browser locale, also used for date formatting
    private Locale locale = Localizer.getBrowserLocale();
    /**
     * The same format parses input in convertToDate and isDateValid and formats output in
     * getHtmlValue and getHtmlMultiValues, so displayed dates can be read back.
     */
    private SimpleDateFormat df = new SimpleDateFormat(Localizer.getDateFormatterString(locale));
    /**
     * Shared parse position; convertToDate resets it to 0 before each parse.
     */
    private ParsePosition pos = new ParsePosition(0); 
    
    //pointer to attribute
    CustAttribute attrib = null;

    public CBAttributeValuePage(CustNavigator nav, HttpServletRequest request) {
        super(nav, request);
        attrib = nav.getCustAttribute();
        setObject(attrib);    
        
        //strict parsing, so that dates such as 1972-2-31 are rejected
        df.setLenient(false);
    }

    protected void setValues()
        throws BusinessObjectException {
        // Each branch yields a VArray of strings, which setValue converts or checks.
        VArray list = new VArray();
        if (!attrib.isMultiValueAllowed()) {
            //is not multivalue, so we need only one value from form
            //only date values get invalid chars removed
            if (attrib.getDataType() != Types.TIMESTAMP) {
                // Non-date single values are passed on as entered, without trimming.
                list.addElement (getStringParam(P_VALUE));
            } else {
                //date value: remove invalid chars
                list.addElement (StringUtils.removeInvalidChars(getStringParam(P_VALUE)).trim());
            }
        } else if (!attrib.isBounded()) {
            //is multivalue but with free-text values. 
            //break into array of values and put each to array
            StringTokenizer tk = new StringTokenizer(getStringParam(P_VALUE));
            // StringTokenizer splits on whitespace, so "red green\nblue" becomes three values and
            // a value cannot contain a space; blank input gives an empty list.
            while (tk.hasMoreTokens()) {
                list.addElement (tk.nextToken());
            }
        } else {
            //just read all values from target form as array
            list = getArrayStringParam(P_VALUE);
        }

        setValue(list);
    }

    /**
     * Replaces each string with a Date at the same index, keeping order; the first entry that does
     * not parse throws, and entries before it stay converted.
     */
    private void convertToDate(VArray vals) throws BusinessObjectException
    {
        Date date = new Date();
        String sval = null;
        for (int i = 0;i < vals.size(); i++)
        {
            sval = (String)vals.elementAt(i);
            pos.setIndex(0);
            // With a ParsePosition, a failed parse returns null instead of throwing, and only the
            // leading part of the text has to match the pattern.
            date = df.parse(sval, pos);
            
            if (date == null)
            {
                throw new BusinessObjectException (I18n.get("customer.attribute.value.error.date", loc, new Object[]{sval}));
            }
            
            // Remove then insert at i swaps the string for its Date without shifting the later
            // entries.
            vals.removeElementAt(i); 
            vals.insertElementAt(date, i);
        }   
    }
    
    /**
     * Long.parseLong means "42" passes, while "4.2", "1,000" or a value outside the long range
     * throws BadValueException.
     */
    private void checkIfNumber(VArray vals)
    	throws BadValueException
    {
        String sval = null;
        for (int i = 0;i < vals.size(); i++)
        {
            sval = (String)vals.elementAt(i);
            try
            {
                Long.parseLong(sval);         
            }
            catch (NumberFormatException ex)
            {
                throw new BadValueException(I18n.get("customer.attribute.value.error.number", loc, new Object[]{sval}));
            }
        }
    }

    private void checkIfChar(VArray vals)
    	throws BadValueException {
        String sval = null;
        for (int i = 0;i < vals.size(); i++)
        {
            sval = (String)vals.elementAt(i);
            // Only length is checked: "Y" and the empty string pass, "Yes" fails.
            if (sval.length() > 1) {
                 throw new BadValueException(I18n.get("customer.attribute.value.error.character", loc, new Object[]{sval}));
            }                            
        }
    }
    
    
    private void setValue(VArray vals)
        throws BusinessObjectException {
      Debug.CE.println("setValue");
	  CustNavigator navigator = (CustNavigator)nav;
	
        //don't allow to set value if customer does not have it
        if (!(attrib instanceof CustPreferences) && !navigator.getCustomer().hasAttributeJoinValue(attrib.getExtCustJoinField())) {
            throw new BadValueException("Customer does not have a value for field "+attrib.getExtCustJoinField());
        }

        if (attrib.getDataType() == Types.TIMESTAMP) 
        {
           //for Text with Date type
            convertToDate(vals);
            // Update non-bounded date values too
            attrib.setDateValues(vals);  
        }
        else if (attrib.getDataType() == Types.DECIMAL)
        {
           //for Integer
            checkIfNumber(vals);
            // Decimal values are only checked; they are stored as the original strings.
            attrib.setValues(vals);  
        }
        else if (attrib.getDataType() == Types.CHAR)
        {
            checkIfChar(vals);
            attrib.setValues(vals);  
        }
        else //Types.VARCHAR
        {
            // Any type not matched above is stored without checks.
            attrib.setValues(vals);  
        }        
    }

    // ---------------------------- HTML --------------------------

    public String getHtmlValue() {
        // For dates the raw value is replaced by the formatted date, or by an empty string when
        // there is none.
        String val = attrib.getValue();
        //check if the attribute value is a date 
        if (attrib.getDataType() == Types.TIMESTAMP)
        {
            Date date = attrib.getDateValue();
            if (date == null)
            {
            	val = "";
            }
            else 
            {
                val = df.format(date);
            }
        }
        //user can enter free-text alphanumeric data for the VARCHAR, INTEGER and CHAR values
        return getHtmlNameValue (P_VALUE, val);
    }

    /**
     * Shows bounded value.
     */
    public String getHtmlBoundedValues() {

        HtmlSelect select = new HtmlSelect();

        // The options come from the attribute's bounded list, and the current value is
        // preselected.
        VArray bValues = attrib.getBoundedValues();

        for (int i = 0; i < bValues.size(); i++) {
            select.addElement ((String)bValues.elementAt(i));
        }

        select.setSelectedValue (attrib.getValue());
        return select.getHTML();
    }

    /**
     * Shows multi value tags in textarea.
     */
    public String getHtmlMultiValues() {

        VArray values = null;
        //check if its a date attribute 
        if (attrib.getDataType() == Types.TIMESTAMP)
            values = attrib.getDateValues();
        else 
            values = attrib.getValues();
        // No values give an empty string instead of null.
        if (values.size() == 0) {
            return "";
        }
        String val = null;
        String retVal = null;
        for (int i = 0; i < values.size(); i++)
        {
            //check if the attribute value is a date 
            if (attrib.getDataType() == Types.TIMESTAMP)
            {
                Date date = (Date)values.elementAt(i);
                if (date == null)
                {
                    val = "";
                }
                else 
                {
                    val = df.format(date);
                }
            }
            else
            {
                //its text 
                val = (String)values.elementAt(i);
            }
            // Values are joined with newlines, so ["a","b"] becomes "a\nb", which setValues splits
            // back into the same two values; a null date becomes an empty line.
            if (retVal == null)
            {
                retVal = val;

            }
            else 
            {
                //values separated by carriage return.
                retVal = retVal+"\n"+val;
            }
               
        }

        return retVal;
    }

    /**
     * Shows multi bounded value tags in checkboxes.
     */
    public String getHtmlMultiValuesBounded(String bVal)
    {
    	boolean exist = false;
    
        // The checkbox is checked when the attribute already holds bVal.
        if (attrib.isValueExist(bVal))
        {
        	exist = true;
        }
        return getHtmlNameValue (P_VALUE, bVal, exist, false);
    }

    /**
     * Checks whether the date string parses with the page's date format.
     * Throws a BusinessObjectException if it does not.
     */
    public boolean isDateValid(String dateString) throws BusinessObjectException {
    	
    	Debug.CE.println("dateString  " +dateString);
        boolean isValid = true;
        // Success is signalled only by the return of true; a failed parse always throws, so the
        // method never returns false.
        try{
	        df.parse(dateString);
	        return isValid;
        }
        catch (ParseException pe)
		{
        	isValid = false;
        	Errors.println("date parse exception  " +pe.toString());
        	throw new BusinessObjectException(I18n.get("customer.attribute.value.error.dates", loc));
		}
    }

    public String getLocaleDateFormat() {
     	String ret = "";
	 	// Locale.equals compares language, country and variant, so only a locale equal to the
	 	// constant, such as plain "fr" rather than "fr_FR", selects the Euro label; all other
	 	// locales get the default.
	 	if (locale.equals(Locale.FRENCH) || locale.equals(Locale.GERMAN))
    	{  //Euro
		 	 	ret = EURO_LOCALE;
         }
	 	  else if (locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.equals(Locale.TRADITIONAL_CHINESE) ||
	 		  locale.equals(Locale.KOREAN) || locale.equals(Locale.JAPANESE) )
	 	  {  //Asian format  	  
	 		  ret = ASIAN_LOCALE;
		 
	 	  } else {
	     		//default
			 ret = DEFAULT_LOCALE; 	
	     	} 
     	
	 	return ret;
	}
    
}
