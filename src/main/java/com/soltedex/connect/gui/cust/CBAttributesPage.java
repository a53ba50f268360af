/*
 * Lists the attributes of the customer held by the navigator. Selecting an attribute stores it in
 * the navigator for the value page. getHtmlValue renders each attribute's value for the list,
 * formatting dates with the browser locale's date pattern.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.customer.CustAttribute;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class CBAttributesPage extends ListPage
{
	private Locale locale = Localizer.getBrowserLocale();
    public CBAttributesPage(CustNavigator nav, HttpServletRequest request) {
        super(nav, request);
        Customer customer = nav.getCustomer();  
        setList(customer.getAttributes());    
    }
 
    /**
    * Stores the selected attribute in the navigator.
    *
    * @param ev
    * @see com.soltedex.connect.gui.lib.ListPage#processEvent(com.soltedex.connect.gui.lib.ListSelectAndGoEvent)
    */
    public void processEvent(ListSelectAndGoEvent ev) {
        super.processEvent(ev);
        ((CustNavigator)nav).setCustAttribute((CustAttribute)nav.getSelectedObject());
    }

	/**
	 * A formatter is built on each call from the page's browser locale.
	 */
	public String getHtmlValue(CustAttribute attrib) { 
		String val = attrib.getValue();
		//format date 
		SimpleDateFormat formatter = new SimpleDateFormat(Localizer.getDateFormatterString(locale));
		
		// Unbounded date attributes show every date joined by "," with no space, for example
		// "d1,d2"; an empty list gives "".
		if (attrib.getDataType() == Types.TIMESTAMP  && !attrib.isBounded() )
		{		
			String dd = "";
			VArray varray = attrib.getDateValues(); 
			for (int i = 0; i<varray.size(); i++)
			{
				String comma = "";
				//add a comma to separate the dates
				if (i == 0){
					comma = "";
				}
				else {
					comma = ",";
				}
				dd = dd + comma + formatter.format( (Date) varray.elementAt(i));	
			}
			return dd;
		}
		else if (attrib.getDataType() == Types.TIMESTAMP && attrib.getDateValue() != null)
		{
			// A bounded date attribute shows its single date; with no date it falls back to the
			// raw value, as other types do.
			val = formatter.format( attrib.getDateValue());
		}
    	   
		
		return val;
	}
 
}
