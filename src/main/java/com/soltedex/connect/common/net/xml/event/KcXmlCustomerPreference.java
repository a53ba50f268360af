/*
 * Reads a CustomerPreference element: a name, optional DataType and Format attributes, and a list
 * of CustomerPreferenceValue children. Each value is inserted as a separate customer preference
 * row. save first normalises date values through isValidValue, then looks the preference up by
 * name. It inserts only the values the customer does not already have and leaves existing rows
 * untouched.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustPreferencesRow;
import com.soltedex.connect.common.db.CustPreferencesTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.net.xml.KcXmlException;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* A Customer Preference is a preference that contains information about a customer.
* <p> The preference is looked up by name in the Preferences Table; each of its values
* is saved for the customer unless already present.</p>
*
* @See KcXmlCustomer
**/
final class KcXmlCustomerPreference extends CRMObject
{
	private String name;
	/**
	 * The constructor fills this in reverse document order and save walks it backwards, so rows
	 * are inserted in document order.
	 */
	private VArray values = new VArray();
	private String dataType;
	private String format;

	protected KcXmlCustomerPreference(Element element) throws KcXmlException
	{
		this.name = element.getAttribute("Name");
		// With no children the constructor returns before reading DataType and Format, leaving
		// both null, so isValidValue then does nothing.
		if (!element.hasChildNodes())
			return;
		NodeList nodes = element.getChildNodes();
		int i = nodes.getLength();
		while (--i >= 0)
		{
			Node node = nodes.item(i);
			// Whitespace and other non-element children are skipped; each element child must be a
			// CustomerPreferenceValue or construction fails.
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			KcXmlCustomerPreferenceValue value = new KcXmlCustomerPreferenceValue((Element) node);
			this.values.addElement(value.getValue());
		}

		this.dataType = element.getAttribute("DataType");
		this.format = element.getAttribute("Format");
	}

	/**
	 * Acts only when DataType is "date" in any case. With a Format, each value is parsed and
	 * replaced by its epoch milliseconds as a string. Without one, each value must already read as
	 * a non-negative long.
	 */
	private void isValidValue() throws KcXmlException
	{
		if(this.dataType != null && this.dataType.equalsIgnoreCase("date"))
		{
			if(this.format != null && this.format.length() > 0)
			{
				try
				{
					for (int i = 0; i < this.values.size(); i++)
					{
						String kcValue = (String) this.values.elementAt(i);
						Date date = CRMTime.getDateFormated(kcValue,this.format);
						this.values.setElementAt(String.valueOf(date.getTime()),i);
					}
					// Clearing format sends a second call down the numeric branch, which accepts
					// the already converted values instead of parsing them against the pattern
					// again.
					this.format = null;
				}
				catch(ParseException pe)
				{
					throw new KcXmlException(pe);
				}
			}
			else
			{
				for (int i = 0; i < this.values.size(); i++)
				{
					String kcValue = (String) this.values.elementAt(i);
					long ldate = Numbers.getLong(kcValue, -1);
					if( ldate < 0)
					{
						throw new KcXmlException("Formate for date field " + this.name + " is invalid!");
					}
				}
			}
		}
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * Returns the live list rather than a copy, so callers see any date conversion that save has
	 * done.
	 */
	public VArray getValues()
	{
		return this.values;
	}

	public String getDataType()
	{
		return this.dataType;
	}

	void save(TransactionManager tm, CustomerRow customer, long companyId) throws KcXmlException
	{
		isValidValue();
		PreferenceRow prefRow = (PreferenceRow) PreferenceTable.getInstance().getRowByName(this.name, companyId, true);
		if (prefRow == null)
			throw new KcXmlException("Customer preference " + this + " not found!");

		for (int i = this.values.size(); --i >= 0;)
		{
			String value = (String) this.values.elementAt(i);

			// Blank values are skipped rather than rejected.
			if (value == null || value.trim().length() == 0)
				continue;	// skip this one

			// One preference can hold several values per customer; only an exact value match
			// counts as already present.
			CustPreferencesRow detail = CustPreferencesTable.getInstance().getRowByCustPrefValue(customer, prefRow, value);
			if (detail == null)
			{
				detail = (CustPreferencesRow) CustPreferencesTable.getInstance().createRow();
				detail.setPreferenceID(prefRow.getID());
				detail.setCustomerID(customer.getID());
				detail.setValue(value);
				detail.setInsertDate(CRMTime.getCurrentDate());
				detail.setProcess("EL");

				detail.update(tm);
			}
		}
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer("Attribute( name: " + this.name + ", value: " + this.values + ")" + Util.newLine);

		return buff.toString();
	}
}
