/*
 * Fills an HtmlSelect from a Hashtable mapping Long codes to names, using each code's decimal text
 * as option value; allElements follows the table's enumeration order.
 */
package com.soltedex.connect.gui.html;

import java.util.Enumeration;
import java.util.Hashtable;

public class HashSelect extends HtmlSelect
{
	private Hashtable names = null;
	
	public HashSelect(Hashtable i_names)
	{
		names = i_names;
	}
	
	public void addElement(long code)
	{
		String name = (String)names.get(new Long(code));
		addElement(name, Long.toString(code));
	}
	
	public void allElements()
	{
		Enumeration k = names.keys();
		while( k.hasMoreElements() )
		{
			Long key = (Long)k.nextElement();
			String name = (String)names.get(key);
			addElement(name, key.toString());
		}
	}
}
