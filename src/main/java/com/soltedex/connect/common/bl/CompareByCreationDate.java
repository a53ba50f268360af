/*
 * Orders business objects by insert date for the Compare interface, returning -1, 0 or 1 from the
 * sign of the millisecond difference between the two dates.
 */
package com.soltedex.connect.common.bl;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

public class CompareByCreationDate implements Compare
{
	/**
	 * Compare 2 rows by their creationDate
	 */

	public int compare(Object obj1, Object obj2)
	{
		Debug.kcassert(obj1 != null);
		Debug.kcassert(obj2 != null);

		Date d1 = ((BusinessObject) obj1).getInsertDate();
		Date d2 = ((BusinessObject) obj2).getInsertDate();

		// A missing date counts as the epoch, so undated rows sort before dated ones.
		if (d1 == null)
			d1 = new Date(0);
		if (d2 == null)
			d2 = new Date(0);

		long dif = d1.getTime() - d2.getTime();
		if (dif > 0)
			return 1;
		if (dif < 0)
			return -1;

		return 0;
	}
}
