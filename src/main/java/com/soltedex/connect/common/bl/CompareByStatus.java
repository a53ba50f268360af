package com.soltedex.connect.common.bl;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

public class CompareByStatus implements Compare
{
	/**
	 * The locale is fixed when the comparator is created.
	 */
	private Locale locale = Localizer.getBrowserLocale();

	/**
	 * Compare 2 business objects by the names of their statuses, as shown in the lists
	 */
	public int compare(Object obj1, Object obj2)
	{
		Debug.kcassert(obj1 != null);
		Debug.kcassert(obj2 != null);

		String status1 = ((MasterBusinessObject) obj1).getStatusName();
		String status2 = ((MasterBusinessObject) obj2).getStatusName();

		// A missing status name sorts first.
		if (status1 == null)
			status1 = "";
		if (status2 == null)
			status2 = "";

		// Both names are upper-cased, so case never decides the order. The Collator then orders
		// them by the locale fixed at creation, not by char codes.
		return Collator.getInstance(locale).compare(status1.toUpperCase(), status2.toUpperCase());
	}
}
