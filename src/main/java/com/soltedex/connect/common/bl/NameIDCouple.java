package com.soltedex.connect.common.bl;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.MasterDataRow;

/**
 * A store for NameIDCouple (<name,KanaID>)
 */

public class NameIDCouple extends CRMObject implements Compare
{
	/**
	 * An unset couple has a null name and an ID of 0.
	 */
	private String name = null;
	private long ID = 0;

	/**
	 * Empty Constructor
	 */

	public NameIDCouple()
	{
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param ID
	 */

	public NameIDCouple(String name, long ID)
	{
		this.name = name;
		this.ID = ID;
	}

	/**
	 * get(set) times 2
	 */

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getID()
	{
		return ID;
	}

	public void setID(long ID)
	{
		this.ID = ID;
	}

	/**
	 * Used to compare NameIDCouples (by name)
	 * 
	 * <p>
	 * 
	 * @see Compare#compare(Object, Object)
	 */

	public int compare(Object obj1, Object obj2)
	{
		// The instance's own fields are not used; the comparison works only on its two arguments.
		String name1 = ((NameIDCouple) obj1).getName();
		String name2 = ((NameIDCouple) obj2).getName();

		if (name1 == null)
			name1 = "";
		if (name2 == null)
			name2 = "";

		/* convert to uppercase */
		name1 = name1.toUpperCase();
		name2 = name2.toUpperCase();

		// Plain code-point comparison on upper-cased names, unlike the collator-based comparators.
		return name1.compareTo(name2);
	}

	/**
	 * Create a List of NameIDCouple[] given an DataRowArray
	 * 
	 * @param rows
	 *            The Rows for which we want objects
	 * @return The list of NameIDCouple[]
	 */

	public static VArray createList(DataRowArray rows)
	{
		VArray list = new VArray();

		MasterDataRow row = null;

		for (int i = 0;i < rows.size();i++)
		{
			// Every row must be a MasterDataRow, or the cast fails.
			row = (MasterDataRow) rows.elementAt(i);

			// Entries keep the order in which the rows were given.
			list.addElement(new NameIDCouple(row.getName(), row.getID()));
		}
		return list;
	}

	/**
	 * @param id
	 *            KanaID to find
	 * @param list
	 *            List of NameIDCouples[] in which we look for the ID
	 */

	public static String getNameFromList(long id, VArray list)
	{
		NameIDCouple nid = null;

		for (int i = 0;i < list.size();i++)
		{
			nid = (NameIDCouple) list.elementAt(i);
			// A linear search; with duplicate IDs the first match wins, and null is returned when
			// none matches.
			if (nid.getID() == id)
				return nid.getName();
		}
		return null;
	}
}
