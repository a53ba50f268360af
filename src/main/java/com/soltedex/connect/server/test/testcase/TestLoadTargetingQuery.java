/*
 * Loads targeting queries, their filters and filter values into the database from the test's
 * "TQ<i>.*" configuration values. loadData runs TestTargetingQuery, which acts only when the
 * stored progress code is 0. It then calls CreateTQ again and again until its commit returns true.
 * CreateTQ builds every row on one transaction manager, raises the progress code in that same
 * transaction, then commits and closes. Any bad configuration value raises FailureException, which
 * is recorded as progress text and turns the result into Failure.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Numbers;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

public class TestLoadTargetingQuery extends CRMTest
{
	public TestLoadTargetingQuery()
	{
		super("TestLoadTargetingQuery");
	}

	public TestResult loadData()
	{
		return TestTargetingQuery();
	}

	public TestResult checkResult()
	{
		return TestResult.Success;
	}
	/**
	 *---------------------------------------------------------------------------
	 * TestTargetingQuery
	 *---------------------------------------------------------------------------
	 */
	private TestResult TestTargetingQuery()
	{
		try
		{
			// Any progress code other than 0 falls through the switch and returns Success without
			// creating anything.
			switch (testRow.getProgressCode())
			{
				case 0:
					// Each pass of CreateTQ rebuilds all rows on a fresh transaction manager, so a
					// failed commit leads to a full retry. A FailureException leaves the loop at
					// once.
					while (!CreateTQ()) {}					
					break;				
			}
		}
		catch (FailureException e)
		{
			updateProgress(e.getMessage());
			Errors.println(e);
			return TestResult.Failure;
		}
		
		return TestResult.Success;
	}	
	
	/**
	 * Creates the targeting queries and their filters described by the
	 * test's "TQ<i>.*" values and commits them in one transaction.
	 */
	private boolean CreateTQ () throws FailureException
	{
		TransactionManager tm = Database.getDB().getTransactionManager();
		
		// -1 is the fallback when the value cannot be read as an int. Zero is accepted: it creates
		// no queries but still advances the progress code and commits.
		int numberOfTQs = Numbers.getInt(getValue("numberOfTQs"), -1);
		if( numberOfTQs == -1 ) throw new FailureException("Invalid numberOfTQs");
		
		TargetingQueryRow tqRow = null;
		for (int i = 1; i <= numberOfTQs; i++)
		{
			// Throughout this method, a configured value of the text "null" is treated as absent.
			String nameTQ = getValue("TQ" + i + ".name");
			String typeTQ = getValue("TQ" + i + ".type");		
			int numberOfFilters = Numbers.getInt(getValue("TQ" + i + ".numberOfFilters"), -1);
			int tqTypeCode = 0;
			
			Debug.TE.println("*******name:" + nameTQ + "; Type=" + typeTQ + "; numberOfFilters=" + numberOfFilters);
			if( nameTQ.equals("null") ) throw new FailureException("No Name for TQ");			
			if( numberOfFilters < 0) throw new FailureException("Invalid numberOfFilters for TQ");
			
			// targeting query type codes: segment 1, audience 2, follow up 3
			if( typeTQ.equalsIgnoreCase("audience")) tqTypeCode=2;
			else if( typeTQ.equalsIgnoreCase("segment")) tqTypeCode=1;
			else if( typeTQ.equalsIgnoreCase("follow up")) tqTypeCode=3;
			else throw new FailureException("Invalid type for TQ");
			
			tqRow = (TargetingQueryRow) TargetingQueryTable.getInstance().createRow(user);
			tqRow.setName(nameTQ);
			tqRow.setType(tqTypeCode);
			tqRow.update(tm);			
				
			TQFilterRow filter = null;
			for (int j = 1; j <= numberOfFilters; j++)
			{
				String fType = getValue("TQ" + i + ".filter" + j + ".type");
				// Lowercasing here lets the startsWith and equals checks in the behaviour branch
				// match mixed-case input such as "Behaviour_Monetary".
				fType = fType.toLowerCase();
					
				
				Debug.TE.println("*******Creating Filter" + j);
				filter = tqRow.createFilter();
				if( fType.equalsIgnoreCase("attribute"))
				{	
					String fAttribute = getValue("TQ" + i + ".filter" + j + ".attribute");
					AttributeRow attrib = 
						(AttributeRow) AttributeTable.getInstance().getRowByName(fAttribute, user.getCompanyID());
					if( attrib == null ) throw new FailureException("TQ: Attribute " + fAttribute + " not found");
					filter.setAttribute(attrib);
				}
				else if( fType.equalsIgnoreCase("preference"))
				{
					String fPreference = getValue("TQ" + i + ".filter" + j + ".preference");
					PreferenceRow pref = 
						(PreferenceRow) PreferenceTable.getInstance().getRowByName(fPreference, user.getCompanyID());
					if( pref == null ) throw new FailureException("TQ: Preference " + fPreference + " not found");
					filter.setPreference(pref);
				}
				else if( fType.startsWith("behaviour") )
				{
					// behaviour filter type codes
					int fTypeCode; 
					// Codes are not unique per behaviour. The four message/link/conversion kinds
					// all map to 2, and both "number_of" conversion and mesg_link kinds map to 4.
					// For example, "behaviour_link_clicked" and "behaviour_conversion" produce
					// identical type codes and differ only in table, column and value settings.
					if( fType.equals("behaviour_message_sent")) fTypeCode = 2;
					else if( fType.equals("behaviour_link_clicked")) fTypeCode = 2;
					else if( fType.equals("behaviour_link_sent")) fTypeCode = 2;
					else if( fType.equals("behaviour_conversion")) fTypeCode = 2;
					else if( fType.equals("behaviour_email_reply")) fTypeCode = 35;
					else if( fType.equals("behaviour_number_of_conversions")) fTypeCode = 4;
					else if( fType.equals("behaviour_number_of_mesg_link")) fTypeCode = 4;
					else if( fType.equals("behaviour_number_of_reply")) fTypeCode = 38;
					else if( fType.equals("behaviour_monetary")) fTypeCode = 5;
					else
						throw new FailureException("Unknown Filter Type: " + fType);
					
					String tableName = getValue("TQ" + i + ".filter" + j + ".TableName");
					String columnName = getValue("TQ" + i + ".filter" + j + ".ColumnName");
					String dataType = getValue("TQ" + i + ".filter" + j + ".DataType");
					String outerJoin = getValue("TQ" + i + ".filter" + j + ".OuterJoin");					
					
					filter.setType(fTypeCode);					
					filter.setTableName(tableName);
					// The column name is set only when one is given, otherwise the filter keeps
					// its default.
					if( !columnName.equals("null") )
						filter.setColumnName(columnName);
					
					// Any value beginning with "y" or "Y", such as "Yes", turns on the outer join.
					// Every other value leaves the default.
					if( outerJoin.toLowerCase().startsWith("y"))
						filter.setOuterJoin(true);
					
					int dataTypeCode = 0;
					// Data type text outside string/date/number/char still reaches setDataType,
					// with the code left at 0.
					if( !dataType.equals("null") )
					{
						if( dataType.equals("string"))  dataTypeCode = java.sql.Types.VARCHAR;
						else if( dataType.equals("date")) dataTypeCode = java.sql.Types.TIMESTAMP;
						else if( dataType.equals("number")) dataTypeCode = java.sql.Types.DECIMAL;
						else if( dataType.equals("char")) dataTypeCode = java.sql.Types.CHAR;					
						filter.setDataType(dataTypeCode);
					}
					
					String fInterest = getValue("TQ" + i + ".filter" + j + ".interest");					
					
					// An interest ties the filter to one interest row: it is looked up by name
					// within the user's company, and its ID becomes the value of the "interest_id"
					// column.
					if( !fInterest.equals("null") )
					{
						InterestRow interest = (InterestRow) InterestTable.getInstance().getRowByName(fInterest, user.getCompanyID());
						if( interest == null ) throw new FailureException("TQ: Interest " + fInterest + " not found");
						filter.setIDColumnName("interest_id");
						filter.setIDColumnValue(interest.getID());
					}					
				}
				else
					throw new FailureException("Invalid filter type");
				
				// The operator applies to attribute, preference and behaviour filters alike.
				String fOperator = getValue("TQ" + i + ".filter" + j + ".operator");
				if( !fOperator.equals("null"))
					filter.setOperator(fOperator);
				
				filter.update(tm);
				
				// A missing or unreadable count gives -1, so the loop runs zero times. Values get
				// the second argument 10*k, for example 10, 20 and 30 for three values.
				int numberOfValues = Numbers.getInt(getValue("TQ" + i + ".filter" + j + ".numberOfValues"), -1);				
				for (int k = 1; k <= numberOfValues; k++)
				{
					Debug.TE.println("*******Add value" + k);
					String value = getValue("TQ" + i + ".filter" + j + ".value" + k);
					if( value.equals("null") ) throw new FailureException("Filter value missing");
					filter.addValue(value, 10 * k).update(tm);				
				}
				filter.update(tm);
			}
		}

		//Update the progress table
		updateProgressCode(tm, testRow.getProgressCode() + 1);
		
		boolean b = false;
		try {
			// close runs in finally even if commit throws. The commit result decides whether
			// TestTargetingQuery retries.
			b = tm.commit();
		}
		finally {		
			tm.close();
		}
		return b;
	}	
	
	/**
	 * Checked exception that aborts the load. TestTargetingQuery stores its message as the test's
	 * progress text.
	 */
	class FailureException extends Exception
	{
		private Exception e;
		public FailureException() {}
		public FailureException( String st )
		{
			super(st);
		}
	}
		

}
