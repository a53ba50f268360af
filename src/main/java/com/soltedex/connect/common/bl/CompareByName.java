/*
 * Orders master business objects by name without regard to case: both names are upper-cased, nulls
 * become empty strings, and a Collator for the stored locale decides the order.
 */
package com.soltedex.connect.common.bl;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

public class CompareByName implements Compare
{
	private Locale locale = Localizer.getBrowserLocale();

	/**
	 * Compare 2 rows by their names
	 */

	public int compare(Object obj1, Object obj2)
	{
		Debug.kcassert(obj1 != null);
		Debug.kcassert(obj2 != null);

		// In QA verbose mode getName appends " (ID)" to the name, so that suffix also takes part
		// in the ordering.
		String name1 = ((MasterBusinessObject) obj1).getName();
		String name2 = ((MasterBusinessObject) obj2).getName();

		if (name1 == null)
			name1 = "";
		if (name2 == null)
			name2 = "";

		/* convert to upper case */
		name1 = name1.toUpperCase();
		name2 = name2.toUpperCase();

		Collator jpCollator = Collator.getInstance(locale);
		return jpCollator.compare(name1, name2);
	}
}
