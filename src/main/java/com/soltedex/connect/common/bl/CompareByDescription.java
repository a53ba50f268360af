/*
 * Orders master business objects by description without regard to case: both strings are
 * upper-cased and then collated with the locale captured when the comparator is built.
 */
package com.soltedex.connect.common.bl;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

public class CompareByDescription implements Compare
{
	/**
	 * Read once per comparator instance, not on each comparison.
	 */
	private Locale locale = Localizer.getBrowserLocale();

	/**
	 * Compare 2 rows by their descriptions
	 */

	public int compare(Object obj1, Object obj2)
	{
		Debug.kcassert(obj1 != null);
		Debug.kcassert(obj2 != null);

		String name1 = ((MasterBusinessObject) obj1).getDescription();
		String name2 = ((MasterBusinessObject) obj2).getDescription();

		// Null descriptions compare as empty strings, so they sort ahead of any non-empty
		// description.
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
