/*
 * Orders business objects by update date, treating a null date as the epoch and mapping the
 * millisecond difference to -1, 0 or 1.
 */
package com.soltedex.connect.common.bl;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

public class CompareByUpdateDate implements Compare
{
	/**
	 * Compare 2 rows by their updateDate
	 */

	public int compare(Object obj1, Object obj2)
	{
		Debug.kcassert(obj1 != null);
		Debug.kcassert(obj2 != null);

		Date d1 = ((BusinessObject) obj1).getUpdateDate();
		Date d2 = ((BusinessObject) obj2).getUpdateDate();

		if (d1 == null)
			d1 = new Date(0);
		if (d2 == null)
			d2 = new Date(0);

		// E.g. update dates 1500 ms apart, with the first one later, give dif 1500 and a result of
		// 1.
		long dif = d1.getTime() - d2.getTime();
		if (dif > 0)
			return 1;
		if (dif < 0)
			return -1;

		return 0;
	}
}
