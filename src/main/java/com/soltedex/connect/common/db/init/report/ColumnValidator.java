/*
 * Validates the report column rows read from the XML before they are applied. validateExternalData
 * first rejects duplicate column names, then checks that each counter a column refers to exists in
 * the counter table. Each column row carries two optional counter references, each made of
 * creator, type and subtype. A reference counts only when its creator and type are both non-blank,
 * and its subtype narrows the match only when it is non-blank. Any failure is logged through
 * ValidationException.writeToLog and thrown, so validation stops at the first problem.
 */
package com.soltedex.connect.common.db.init.report;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CounterRow;
import com.soltedex.connect.common.db.CounterTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportColumnRow;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractValidator;
import com.soltedex.connect.common.db.init.fw.DataUtil;

/**
 * ColumnValidator
 * Provides methods for companywide validation of data in a particular table.
 */
final public class ColumnValidator extends AbstractValidator
{
	// Constructors
	public ColumnValidator(ColumnExternalView p_extView)
	{
		// The view is held by the base class and read back through getExternalView, which both
		// validation methods cast to ColumnExternalView.
		super(p_extView);
	}
	
	// Methods
	/**
	 * Validates external data which would include checking a group of records
	 * against itself for validation.
	  */
	public void validateExternalData(CompanyRow p_company) throws ValidationException
	{
		try
		{
			ColumnExternalView v_extView = (ColumnExternalView) this.getExternalView();
			VArray v_columnNames = v_extView.getColumnNames();
	
			Log.println("Checking for duplicate column names in xml file ...");
			// The duplicate check runs before the counter check, so a file with a repeated column
			// name fails before any counter lookup is made.
			if (DataUtil.containsDuplicate(v_columnNames, true))
			{
				ValidationException v_ve = new ValidationException("System Report", "Column", "Duplicate Column Name in XML file");
				v_ve.writeToLog();
				throw v_ve;
			}
			Log.println("Checking for duplicate column names in xml file successful");
	
			Log.println("Checking if counters exist in database for columns specified in xml file ...");
			// Returns normally only when every specified counter is found; otherwise it throws,
			// and the success line below is not logged.
			this.checkIfCountersExistInMaster();
			Log.println("Checking if counters exist in database for columns specified in xml file successful");
		}
		catch (ParseException pe)
		{
			// A ParseException from either step is rewrapped with the same message, so callers
			// only ever see ValidationException.
			ValidationException v_ve = new ValidationException("System Report", "Column", pe.getMessage());
			v_ve.writeToLog();
			throw v_ve;
		}
	}

	// Checks that the counters referenced by the columns exist in the database
	private boolean checkIfCountersExistInMaster()
		throws ValidationException, ParseException
	{
        ColumnExternalView v_extView = (ColumnExternalView) this.getExternalView();
        DataRowArray v_columns = v_extView.getData();

		for (int i = 0; i < v_columns.size(); i++)
		{
			SysReportColumnRow v_column = (SysReportColumnRow) v_columns.elementAt(i);

			String v_creatorName1 = v_column.getCreatorName1();
			String v_typeName1 = v_column.getTypeName1();
			String v_subTypeName1 = v_column.getSubTypeName1();

			String v_creatorName2 = v_column.getCreatorName2();
			String v_typeName2 = v_column.getTypeName2();
			String v_subTypeName2 = v_column.getSubTypeName2();

            // Blank references are skipped, so a column may name one counter, both or none, and
            // reference 1 is always checked before reference 2.
            boolean v_cntr1Specified = this.isCounterSpecified(v_creatorName1, v_typeName1);
            boolean v_cntr2Specified = this.isCounterSpecified(v_creatorName2, v_typeName2);

            if (v_cntr1Specified)
            {
				// This is reached only when creator and type are non-blank, so
				// doesCounterExistInMaster can call equals on them without a null check.
				boolean v_matched = this.doesCounterExistInMaster(v_creatorName1, v_typeName1, v_subTypeName1);
				if (!v_matched)
				{
					ValidationException v_ve = new ValidationException("System Report", "Column", 
					    "Counter (creator name = " + v_creatorName1 + ", Type name = " + v_typeName1 + ", Subtype name = " + v_subTypeName1 + " ) " +
					   	"referenced in column does not exist in database");
					v_ve.writeToLog();
					throw v_ve;
				}
			}

			if (v_cntr2Specified)
			{
				boolean v_matched = this.doesCounterExistInMaster(v_creatorName2, v_typeName2, v_subTypeName2);
				if (!v_matched)
				{
					ValidationException v_ve = new ValidationException("System Report", "Column", 
					    "Counter (creator name = " + v_creatorName2 + ", Type name = " + v_typeName2 + ", Subtype name = " + v_subTypeName2 + " ) " +
					   	"referenced in column does not exist in database");
					v_ve.writeToLog();
					throw v_ve;
				}
			}
		}

		return true;
	}

    private boolean isCounterSpecified(String creatorName, String typeName)
    {
        boolean v_cntrSpecified = false;

        // Whitespace-only names count as not given, and the subtype plays no part in deciding
        // whether a reference is present.
        boolean v_validCreatorName = (creatorName != null) && (creatorName.trim().length() > 0);
        boolean v_validTypeName = (typeName != null) && (typeName.trim().length() > 0);

        if (v_validCreatorName && v_validTypeName)
            v_cntrSpecified = true;

        return v_cntrSpecified;
    }
	
	/**
	 * Scans all counter rows from CounterTable, the same call CounterDatabaseView uses to load its
	 * data, and stops at the first match. Creator and type must be equal exactly, without
	 * trimming, and the subtype is compared only when the column gives a non-blank one. Example: a
	 * column with creator A, type T and a blank subtype matches a counter A/T/S1, but with subtype
	 * S2 it matches only a counter A/T/S2.
	 */
	private boolean doesCounterExistInMaster(String creatorName, String typeName, String subTypeName)
	{
		DataRowArray v_counters = CounterTable.getInstance().getRows();
		boolean v_matched = false;

		for (int j = 0; j < v_counters.size() && !v_matched; j++)
		{
			CounterRow v_counter = (CounterRow) v_counters.elementAt(j);

			String v_counterCreatorName = v_counter.getCreatorName();
			String v_counterTypeName = v_counter.getTypeName();
			String v_counterSubTypeName = v_counter.getSubTypeName();

			if (creatorName.equals(v_counterCreatorName) &&
			    typeName.equals(v_counterTypeName))
			{
				boolean v_validSubTypeName = (subTypeName != null) && (subTypeName.trim().length() > 0);

				if (v_validSubTypeName)
				{
					if (subTypeName.equals(v_counterSubTypeName))
						v_matched = true;
				}
				else
					v_matched = true;
			}
		}
		
		return v_matched;
	}
}
