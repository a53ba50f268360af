package com.soltedex.connect.common.bl;

import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.MasterDataTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.util.Hashtable;

public class MasterBusinessObject extends BusinessObject
{
	public MasterBusinessObject()
	{
	}

	/**
	 * Create a New Object in the MasterDataTable
	 * 
	 * @param dataTable
	 *            The Associated MasterDataTable
	 */

	public MasterBusinessObject(MasterDataTable dataTable)
	{
		/* Create a new SQL Row */
		createDataRow(dataTable);
	}

	/**
	 * Create a New Object in the MasterDataTable
	 * 
	 * @param dataTable
	 *            The Associated MasterDataTable
	 * @param originObject
	 *            The Origin Object
	 */

	public MasterBusinessObject(MasterDataTable dataTable, BusinessObject originObject)
	{
		super(originObject);
		/* Create a new SQL Row */
		createDataRow(dataTable);
	}

	/**
	 * Create a New Object in the MasterDataTable
	 * 
	 * @param dataTable
	 *            The Associated MasterDataTable
	 */

	protected void createDataRow(MasterDataTable dataTable)
	{
		/* dataTable and user cannot be NULL */
		Debug.kcassert(dataTable != null);
		// The current user is needed because the table creates the row on that user's behalf.
		Debug.kcassert(getUser() != null);

		DataRow row = dataTable.createRow(getUser());
		/* Row should NOT be null */
		Debug.kcassert(row != null, "Can't Create Object");
		setDataRow(row);
	}

	/**
	 * Create a MasterBusinessObject from an existing row, derived from
	 * another object.
	 * 
	 * <p>
	 * The row is retrieved immediately
	 */

	public MasterBusinessObject(long ID, MasterDataTable dataTable, BusinessObject originObject)
			throws BusinessObjectNotCreatedException
	{
		super(originObject);

		// Throws instead of leaving the object without a row when the ID does not exist.
		retriveDataRow(ID, dataTable);
	}

	/**
	 * Create a MasterBusinessObject from an existing row.
	 * 
	 * <p>
	 * The row is retrieved immediately
	 */

	public MasterBusinessObject(long ID, MasterDataTable dataTable)
			throws BusinessObjectNotCreatedException
	{
		retriveDataRow(ID, dataTable);
	}

	/**
	 * Retrieve a Data Row in the MasterDataTable.
	 * 
	 * @param ID
	 *            The Row Identifier
	 * @param dataTable
	 *            The Associated MasterDataTable
	 */

	public void retriveDataRow(long ID, MasterDataTable dataTable)
			throws BusinessObjectNotCreatedException
	{
		/* dataTable cannot be NULL */
		Debug.kcassert(dataTable != null);

		MasterDataRow row = dataTable.getRow(ID);
		if (row == null)
		{
			// The missing row surfaces as a checked exception rather than an assertion, so callers
			// can recover.
			throw new BusinessObjectNotCreatedException("Can't Create Object ID=" + ID);
		}
		setDataRow(row);
	}

	/**
	 * Create New Master Row eventually derived from another object
	 */

	public MasterBusinessObject(BusinessObject originObject)
	{
		super(originObject);
	}

	public MasterBusinessObject(MasterDataRow dataRow)
	{
		super(dataRow);
	}

	public MasterBusinessObject(MasterDataRow dataRow, BusinessObject originObject)
	{
		super(dataRow, originObject);
	}

	/**
	 * @return Our Associated DataRow (Cast to MasterDataRow)
	 */

	private MasterDataRow getRow()
	{
		return (MasterDataRow) getDataRow();
	}

	public long getID()
	{
		return getRow().getID();
	}

	public String getName()
	{
		String name = getRow().getName();

		// In QA verbose mode the ID is appended, e.g. name "Promo" with ID 42 reads "Promo (42)".
		if (Debug.QA.verbose && name != null)
		{
			String sid = " (" + getID() + ")";
			name = name + sid;
		}

		return name;
	}

	/**
	 * @param name
	 *            The new name for the object
	 */

	public void setName(String name) throws BadValueException
	{
		/* remove the suffix inserted by the QA in verbose */
		if (Debug.QA.verbose && name != null)
		{
			// Strips the " (ID)" suffix added by getName, so a name read and written back is not
			// stored with the ID appended.
			String sid = " (" + getID() + ")";
			if (name.endsWith(sid))
				name = name.substring(0, name.length() - sid.length());
		}

		/* 'name' cannot be NULL or EMPTY */
		if (name == null || name.equals(""))
			throw new BadValueException("Name", name);
		getRow().setName(name);
	}

	/**
	 * @param name
	 *            The new name for the object
	 */

	public void setName(String name, String type) throws BadValueException
	{
		/* remove the suffix inserted by the QA in verbose */
		if (Debug.QA.verbose && name != null)
		{
			// Same suffix removal as the single-argument setName; type is passed only to the
			// exception.
			String sid = " (" + getID() + ")";
			if (name.endsWith(sid))
				name = name.substring(0, name.length() - sid.length());
		}

		/* 'name' cannot be NULL or EMPTY */
		if (name == null || name.equals(""))
			throw new BadValueException("Name", name, type);
		getRow().setName(name);
	}

	public String getDescription()
	{
		return getRow().getDescription();
	}

	public void setDescription(String desc) throws BadValueException
	{
		getRow().setDescription(desc);
	}

	public int getStatus()
	{
		return getRow().getStatus();
	}

	public String getStatusName()
	{
		return getRow().getStatusName();
	}

	protected void deleteDataRow(TransactionManager tm)
	{
		Debug.BL.println("deleteLater dataRow in " + getClass().getName());
		// The row is marked for deletion and then written through the given transaction, rather
		// than removed at once.
		if (getRow() != null)
		{
			getRow().deleteLater();
			getRow().update(tm, getUser());
		}
	}

	/**
	 * @return all Possible Statuses
	 */

	public Hashtable getPossibleStatusCodes()
	{
		// Builds the table of status codes for this row's table.
		return new HashCode("status_code", getRow().getTableName());
	}
}
