package com.soltedex.connect.common.bl;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

/**
 * <p>
 * A store for NameIDValue (<name,KanaID,Value>)
 */

public class NameIDValueList extends VArray
{
	public NameIDValueList()
	{
	}

	/**
	 * Add an element to the list
	 * 
	 * @see Vector#addElement(Object)
	 */

	public void addElement(String name, long ID, String value)
	{
		// Each entry is wrapped in a NameIDValue; a null value fails the assertion in its
		// constructor.
		super.addElement(new NameIDValue(name, ID, value));
	}

	/**
	 * @param ID
	 *            KanaID to find
	 * @return the NameIDValue for the given KanaID
	 */

	private NameIDValue getObject(long ID)
	{
		NameIDValue niv = null;

		for (int i = 0;i < size();i++)
		{
			niv = (NameIDValue) elementAt(i);
			// The first entry with a matching ID is returned; duplicates after it are never
			// reached.
			if (niv.getID() == ID)
				return niv;
		}
		return null;
	}

	/**
	 * @param ID
	 *            KanaID to find
	 * @return the name for the given KanaID
	 */

	public String getName(long ID)
	{
		NameIDValue niv = getObject(ID);
		if (niv != null)
			return niv.getName();
		return null;
	}

	/**
	 * @param ID
	 *            KanaID to find
	 * @return the value for the given KanaID
	 */

	public String getValue(long ID)
	{
		NameIDValue niv = getObject(ID);
		if (niv != null)
			return niv.getValue();
		return null;
	}

	/**
	 * @param value
	 *            Value to find
	 * @return the KanaID for the given value
	 */

	public long getID(String value)
	{
		NameIDValue niv = null;
		for (int i = 0;i < size();i++)
		{
			niv = (NameIDValue) elementAt(i);
			// Values are matched ignoring case, and the first match wins.
			if (niv.getValue().equalsIgnoreCase(value))
				return niv.getID();
		}
		// Zero is returned when nothing matches, so it cannot be told apart from a real entry with
		// ID 0.
		return 0;
	}

	/**
	 * A store for NameIDCouple (<name,KanaID,value>)
	 */

	private class NameIDValue extends NameIDCouple
	{
		String value = null;

		private NameIDValue(String name, long ID, String value)
		{
			super(name, ID);
			// Value must not be null, because getID(String) calls equalsIgnoreCase on it.
			Debug.kcassert(value != null);
			this.value = value;
		}

		private String getValue()
		{
			return value;
		}
	}
}
