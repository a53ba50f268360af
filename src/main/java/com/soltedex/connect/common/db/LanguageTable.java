package com.soltedex.connect.common.db;

/**
**********************************************************************
Table interface for the language object.
**********************************************************************
*/
public class LanguageTable extends CompanyDataTable
{
	/**
	**********************************************************************
	TABLE SETUP
	**********************************************************************
	*/
	private static LanguageTable table = new LanguageTable();

	/**
	 * This constructor is public even though a shared instance exists, so other instances can be
	 * created.
	 */
	public LanguageTable()
	{
		super("LANGUAGE_MASTER");
	}

	public static LanguageTable getInstance()
	{
		return table;
	}

	public long getMinNormalId()
	{
		return LanguageRow.MIN_NORMAL_ID;
	}
	
	/**
	**********************************************************************
	@param userRow an instance of UserRow
	@return an instance of DataRowArray containing all LanguageRows
		of the user's company whose Display Indicator is set to Y,
		plus the default language
	**********************************************************************
	*/
	public DataRowArray getRowsWithDefault(UserRow userRow)
	{
		DataSelect ds = new DataSelect();
		// The default language is included whatever its company or display flag.
		ds.setWhere(" LANGUAGE_ID = ? OR (upper(DISPLAY_IND) = ? and COMPANY_ID = ? )");
		ds.addParam(LanguageRow.DEFAULT);
		ds.addParam("Y");
		ds.addParam(userRow.getCompanyID());
		// Sorted case-insensitively by name.
		ds.setOrder("lower(NAME)");
		return getRows(ds);
	}

	/**
	 * Finds rows where SMPP_DATA_CODING is null, such as rows that predate the setRowDefaults
	 * value.
	 */
	public DataRowArray getRowsWithoutSmppDataCode()
	{
		DataSelect ds = new DataSelect();		
		ds.setWhere(" SMPP_DATA_CODING is null ");		
		return getRows(ds);		
	}
}
