package com.solritra.common.lib;

/**
 * Orders two objects, for sorting a VArray and finding duplicates in it.
 */
public interface Compare
{
	/**
	 * @return a negative number if obj1 comes before obj2, 0 if they are equal in this order, a
	 *         positive number if obj1 comes after obj2
	 */
	int compare(Object obj1, Object obj2);
}
