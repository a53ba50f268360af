/*
 * Holds one targeting-query filter as a business object over a filter parameter row. The row
 * carries an operator stored as its SQL text, an ordered list of values kept in separate value
 * rows, and optional interest or time restrictions expressed through the row's table name and ID
 * column. getValues reads values lazily from the value rows. The setValues family changes them in
 * memory and marks them dirty, and only update writes them back, deleting the old value rows and
 * re-adding every value. Dates are stored either as millisecond strings or as '+' or '-' prefixed
 * offsets, and beforAfterType records which form applies; static name/ID/value lists supply the
 * operator and time choices, and load builds the concrete subclass for a stored row's type.
 */
package com.soltedex.connect.common.bl.tq;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.NameIDValueList;
import com.soltedex.connect.common.db.BaseFilterParameterRow;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.db.TQFilterValueRow;
import com.soltedex.connect.common.db.TQFilterValueTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.FilterCalendar;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Calendar;
import java.util.Date;

public abstract class Filter extends BusinessObject
{
	public static final int NOT_SET = 0;
	public static final long ALL_INTERESTS = 0;		
	public static final String INTEREST_ID = "interest_id";	
	
	public static final int ATTRIBUTE = 1;
	public static final int RECENCY = 2;
	public static final int FREQUENCY_MESSAGE = 3;
	public static final int FREQUENCY_CONVERSION = 4;
	public static final int MONETARY = 5;
	public static final int FOLLOWUP = 6;
	public static final int EVENT_PARAMETER = 7;	
	////////////////////////////////////////////////////////////
	public static final int NOT_BEFORE_AFTER = 0;
	public static final int BEFORE = 1;
	public static final int AFTER = 2;
	////////////////////////////////////////////////////////////
	public static final int LAST_WEEK = 1;
	public static final int LAST_MONTH = 2;
	public static final int LAST_QUARTER = 3;
	public static final int LAST_YEAR = 4;
	public static final int THIS_WEEK = 5;
	public static final int THIS_MONTH = 6;
	public static final int THIS_QUARTER = 7;
	public static final int THIS_YEAR = 8;	
	////////////////////////////////////////////////////////////
	public static final int EQ = 1;
	public static final int NEQ = 2;
	public static final int GT = 3;
	public static final int GTE = 4;
	public static final int LT = 5;
	public static final int LTE = 6;
	public static final int SW = 7;
    public static final int BT = 8;
    public static final int NBT = 9;
	public static final int IL = 10;
	public static final int NIL = 11;	
	////////////////////////////////////////////////////////////
	
	private VArray values = null;
	/**
	 * Set by every change to the values; update rewrites value rows only while this is true, and
	 * isModified reports it as a modification.
	 */
	private boolean needToSaveValues = false;
	/*
	   1 -- before
	   2 -- after
	   0 -- not before or and
	*/
	private int beforAfterType = NOT_BEFORE_AFTER;
	/**
	 * Interest choices for the current user, built once by getAvailableInterests; reload does not
	 * clear it.
	 */
	private VArray interests = null;
	/**
	 * Each time restriction ID maps to the view name that setTime stores as the row's table name
	 * and getTime reads back.
	 */
	public static NameIDValueList times = new TimeValues();
	private static class TimeValues extends NameIDValueList
	{
		private TimeValues()
		{
			addElement("Last Week", LAST_WEEK, "CUST_LAST_WEEK_STAT_V");
			addElement("Last Month", LAST_MONTH, "CUST_LAST_MONTH_STAT_V");
			addElement("Last Quarter", LAST_QUARTER, "CUST_LAST_QUARTER_STAT_V");
			addElement("Last Year", LAST_YEAR, "CUST_LAST_YEAR_STAT_V");
			addElement("This Week", THIS_WEEK, "CUST_CURR_WEEK_STAT_V");
			addElement("This Month", THIS_MONTH, "CUST_CURR_MONTH_STAT_V");
			addElement("This Quarter", THIS_QUARTER, "CUST_CURR_QUARTER_STAT_V");
			addElement("This Year", THIS_YEAR, "CUST_CURR_YEAR_STAT_V");
		}
	}
	/**
	 * Uses the same IDs and SQL strings as the matching entries in operators, so getOperator and
	 * setOperator, which consult only operators, also work for date filters; only the display
	 * names differ.
	 */
	public static NameIDValueList dateOperators = new DateOperators();
	private static class DateOperators extends NameIDValueList
	{
		private DateOperators()
		{
			addElement("After or on", GTE, ">=");
			addElement("Before or on", LTE, "<=");
			addElement("Between", BT, "between");
			addElement("Not between", NBT, "not between");
		}
	}
	
	public static NameIDValueList operators = new Operators();
	private static class Operators extends NameIDValueList
	{
		private Operators()
		{
			addElement("Equal to", EQ, "=");
			addElement("Not Equal to", NEQ, "<>");
			addElement("Greater than", GT, ">");
			addElement("Greater than or equal to", GTE, ">=");
			addElement("Less than", LT, "<");
			addElement("Less than or equal to", LTE, "<=");
			addElement("Starts with", SW, "like");
			addElement("Between", BT, "between");
			addElement("Not between", NBT, "not between");
			addElement("In list", IL, "in");
			addElement("Is not in list", NIL, "not in");
		}
	}
	
    /* between and not between are not offered for string operations */
	public static NameIDValueList strOperators = new StringOperators();
	private static class StringOperators extends NameIDValueList
	{
		private StringOperators()
		{
			addElement("Equal to", EQ, "=");
			addElement("Not Equal to", NEQ, "<>");
			addElement("Starts with", SW, "like");
			addElement("In list", IL, "in");
			addElement("Is not in list", NIL, "not in");
		}
	}
	
	//error messages
    String value_msg = I18n.get("filter.error.value", 
                                Localizer.getBrowserLocale());
    String four_digit_msg = I18n.get("filter.error.year.format", 
                                Localizer.getBrowserLocale());

	/**
	 * Wraps an existing row, whose stored type must equal the subclass's getType.
	 */
	public Filter(BaseFilterParameterRow dataRow, BusinessObject tq)
	{
		super(dataRow, tq);
		Debug.kcassert(dataRow.getType() == getType(), "wrong filter object");
    }
	
	/**
	 * Creates a fresh filter row under the query's row and stamps it with getType before
	 * setDataRow attaches it to this object.
	 */
	public Filter(TargetingQuery tq)
	{
		super(tq);
		TQFilterRow row = TQFilterTable.getInstance().createRow(tq.getTqRow());
		row.setType(getType());
		setDataRow(row);		
	}	
	
	public TQFilterRow getFilterRow()
	{
		return (TQFilterRow) getDataRow();
	}
	
	MessageParameterRow getParameterRow()
	{
		return (MessageParameterRow) getDataRow();
	}		
	
	/**
	 * Removes the value rows in the same transaction before the filter row itself is deleted.
	 */
	protected void delete(TransactionManager tm)
	{
		TQFilterValueTable.getInstance().delete(getFilterRow(), tm);
		super.delete(tm);
	}
	
	/**
	 * Drops the cached values and the dirty flag, so the next getValues reads the stored rows
	 * again.
	 */
	public void reload()
	{
		values = null;
		needToSaveValues = false;
		super.reload();
	}
	
	
	protected boolean isModified()
	{
		if(needToSaveValues)
			return true;
		return super.isModified();
	}	
	
	/**
	 * Saves the filter row first, then, only if values changed, replaces all value rows: the old
	 * ones are deleted and each value is re-added with sequence (i+1)*10, giving 10, 20, 30 for
	 * three values.
	 */
	public void update(TransactionManager tm)
	{
		super.update(tm);
		if(needToSaveValues)
		{
			TQFilterValueTable.getInstance().delete(getFilterRow(), tm);
			DataRow row = null;
			String val = null;
			int oper = getOperator();
			for(int i=0; i<values.size(); i++)
			{
				// Non-date values are stored as they are. Date values are written either as an
				// offset, with '+' for AFTER and '-' for BEFORE, or, for a Date, as its
				// millisecond time.
				if(getDataType() != 93){
					val = (String)values.elementAt(i);
				} else if(beforAfterType == AFTER){
					val = '+' + values.elementAt(i).toString();
				} else if(beforAfterType == BEFORE){
					val = '-' + values.elementAt(i).toString();
				} else if(values.elementAt(i) instanceof Date){
					FilterCalendar c = new FilterCalendar();
					c.setTime((Date)values.elementAt(i));
					// For an absolute date, endOfDay moves the first value for GT and LTE, and
					// beginningOfDay moves it for GTE, BT, NBT and LT. endOfDay also moves the
					// second value of BT or NBT, so Between two dates runs from the start of the
					// first day to the end of the second.
					if(i == 0){
						if(oper == GT || oper == LTE){
							c.endOfDay();
						} else if(oper == GTE || oper == BT || oper == NBT || oper == LT){
							c.beginningOfDay();
						}
					} else if(i == 1 && (oper == BT || oper == NBT)){
						c.endOfDay();
					}
					val = "" + c.getTime().getTime();
				}
				row = getFilterRow().addValue(val, (i+1)*10);
				setDataType();
				row.update(tm);
			}
			needToSaveValues = false;
		}		
	}	
	
	
	/**
	 * Maps the SQL text stored on the row back to an operator ID through operators; for example
	 * '>=' gives GTE.
	 */
	public int getOperator()
	{
		String oper = getFilterRow().getOperator();
		return (int)operators.getID(oper);
	}
	
	/**
	 * Stores the operator's SQL text, so SW is stored as 'like'; an ID not in operators fails the
	 * assertion.
	 */
	public void setOperator(int operator)
	{
		String oper = operators.getValue(operator);
		Debug.kcassert(oper != null, "unknown operator");
		getFilterRow().setOperator(oper);
	}
	
	/**
	 * Date filters (data type 93) show the dateOperators wording for the same ID, such as 'After
	 * or on' instead of 'Greater than or equal to'.
	 */
	public String getOperatorName()
	{
		if(getDataType() == 93)
			return dateOperators.getName(getOperator());
		else
			return operators.getName(getOperator());
	}
	
	/**
	 * Converts each value row through getValueObject on first call, then returns the same cached
	 * list until reload or a setter replaces it.
	 */
	public VArray getValues()
	{
		if(values == null)
		{
			values = new VArray();
			VArray rows = getFilterRow().getValues();
			TQFilterValueRow row = null;
			for(int i=0; i<rows.size(); i++)
			{
				row = (TQFilterValueRow) rows.elementAt(i);
				values.addElement(getValueObject(row));
			}
		}
		return values;
	}
	
	/**
	 * For data type 93, a value without a before/after prefix becomes a Date built from its
	 * millisecond string, and a prefixed value becomes a Long of the digits after the prefix, so
	 * '+7' gives 7. If those digits don't parse, the raw remainder is kept only when
	 * Debug.QA.verbose is set; otherwise the exception propagates. Other data types keep the
	 * stored string.
	 */
	private Object getValueObject(TQFilterValueRow row)
	{
		Object obj = null;
		String val = row.getValue();
		if(getDataType() == 93){
			if(getBeforeAfterDatePrefix(val) == NOT_BEFORE_AFTER){
				obj = new Date(Numbers.getLong(val, 0));
			} else {
				try{
					obj = new Long(val.substring(1));
				} catch(NumberFormatException e) {
					if(Debug.QA.verbose)
						obj = val.substring(1);
					else
						throw e;
				}
			}
		} else {
			obj = val;
		}
		return obj;
	}
	
	public int getBeforeAfterDatePrefix(){ return beforAfterType; }
	
	public void setBeforeAfterDatePrefix(int type){ beforAfterType = type; }
	
	/**
	 * Besides returning the prefix kind, this stores it in beforAfterType, which update later uses
	 * when rewriting values; non-date types always reset it to NOT_BEFORE_AFTER.
	 */
	private int getBeforeAfterDatePrefix(String stringValue){
		if(getDataType() != 93){
			beforAfterType = NOT_BEFORE_AFTER;
			return beforAfterType;
		}	
		Debug.kcassert(stringValue.length() > 0);
		char fc = stringValue.charAt(0);
		// '+' means AFTER. '-' means BEFORE unless the whole string parses to a magnitude above
		// 10000, which is then read as a negative millisecond date: '-30' gives BEFORE, while
		// '-86400000' gives NOT_BEFORE_AFTER.
		if(fc == '+'){
			beforAfterType = AFTER;
		} else if(fc == '-'){
			beforAfterType = BEFORE;
			try {
				long l = Math.abs(Long.parseLong(stringValue));
				if(l > 10000)
					beforAfterType = NOT_BEFORE_AFTER;
			} catch (Exception ex){
			}
		}
		
		return beforAfterType;
	}

	/**
	 * throws bad value exception if the passed value is null or empty.
	 */
	private void addValue(Object val) throws BadValueException{
		// Dates must have a four-digit year, 1000 through 9999. The value list must already exist,
		// which clearValues ensures before each public setter calls this.
		if(val == null || val.toString().equals("")){
			throw new BadValueException(value_msg);
		}
		if(val instanceof Date)
		{
			Calendar c = Calendar.getInstance();
			c.setTime((Date)val);
			int year = c.get(Calendar.YEAR);
			if(year < 1000 || year > 9999){
				throw new BadValueException(four_digit_msg);
			}
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			
		}
		values.addElement(val);
		needToSaveValues = true;
			
	}
	
	protected void clearValues()
	{
		// Starts a new empty list and marks it dirty, so a following update removes the stored
		// value rows even if no value is added afterwards.
		values = new VArray();
		needToSaveValues = true;
	}
	
	
	/**
	 * Clears the values first. For each element that parses as an int, it resets the row's
	 * outer-join flag, and for monetary or frequency filters it sets the flag again for a zero
	 * value with EQ, GTE or LTE. The flag is written at once with row.update(), whereas the values
	 * wait for update. Each parseable element resets the flag, so the last one decides: {"0"} with
	 * EQ sets it, and {"0","5"} with BT leaves it off. Elements that don't parse as an int, such
	 * as Dates, skip this step and are only added.
	 */
	public void setValues(VArray values)
		throws BusinessObjectException
	{
		clearValues();
      
		if(values == null || values.size() == 0)
			throw new BadValueException(value_msg);
		for(int i=0; i<values.size(); i++)
		{
				try
				{
					String string_val = String.valueOf(values.elementAt(i)); 
					int int_val = Integer.valueOf(string_val).intValue();
                    TQFilterRow row = null;
					if(getDataRow() instanceof TQFilterRow)
					{	
                        row = (TQFilterRow)getDataRow();
						row.setOuterJoin(false);
					}
					if( ((this instanceof MonetaryFilter) || (this instanceof FrequencyFilter)) 
							&& (int_val == 0) && (row instanceof TQFilterRow))
					{
						// a zero value with =, >= or <= must also match customers without rows
						int operator = getOperator();
						if(operator == EQ || operator == GTE || operator == LTE)
						{	
							row.setOuterJoin(true);	 				   
						}						
					}
					// If the data row is not a TQFilterRow, row stays null and the update is skipped.
					if(row != null)
						row.update();
						
				}
				catch(NumberFormatException e){}
			addValue(values.elementAt(i));
		}
		needToSaveValues = true;			
	}
	
	/**
	 * Works like setValues(VArray), except that the filter row's outer-join change is written
	 * within the given transaction.
	 */
	public void setValues(VArray values,TransactionManager trans)
		throws BusinessObjectException
	{
		clearValues();
		if(values == null || values.size() == 0)
			throw new BadValueException(value_msg);
		for(int i=0; i<values.size(); i++)
		{
			try
			{
				String string_val = String.valueOf(values.elementAt(i)); 
				int int_val = Integer.valueOf(string_val).intValue();
				TQFilterRow row = null;
				if(getDataRow() instanceof TQFilterRow)
				{	
					row = (TQFilterRow)getDataRow();
					row.setOuterJoin(false);
				}
				if( ((this instanceof MonetaryFilter) || (this instanceof FrequencyFilter)) 
							&& (int_val == 0) && (row instanceof TQFilterRow))
				{
					// a zero value with =, >= or <= must also match customers without rows
					int operator = getOperator();
					if(operator == EQ || operator == GTE || operator == LTE)
					{	
						row.setOuterJoin(true);	 				   
					}
					
				}
				if(row != null)
					row.update(trans);
				
			}
			catch(NumberFormatException e){}
			addValue(values.elementAt(i));
		}
		needToSaveValues = true;			
	}	
	
	/**
	 * Single-value form of setValues(String[]).
	 */
	public void setValue(String value) throws BadValueException
	{
		String[] values = { value };
		setValues(values);
	}

	/**
	 * throws bad value exception if null array or 0-length array is passed or any
	 * of the passed string elements are null.
	 */
	public void setValues(String[] values) throws BadValueException{

		clearValues();
		if(values == null || values.length == 0){
			throw new BadValueException(value_msg);
		}
		// Unlike the VArray forms, this path never touches the outer-join flag.
		for(int i=0; i<values.length; i++)
			addValue(values[i]);
		needToSaveValues = true;
	}

        
	public abstract int getType();

	public abstract String getName();
	
	public String toString()
	{
		return "Filter ID:" + getFilterRow().getID();
	}
	
	public VArray getAvailableInterests()
	{
		if(interests == null)
		{
			DataRowArray rows = InterestTable.getInstance().getRows(getUser());
			interests = NameIDCouple.createList(rows);
		}
		return interests;
	}


	
	public VArray getAvailableTimeValues()
	{
		return times;
	}
	
	/**
	 * Data type 93 gets the date operators, types 1 and 12 get the string operators without
	 * ordering and range choices, and any other type gets the full list.
	 */
	public VArray getAvailableOperators(int dataType)
	{
		if(dataType == 93)
			return dateOperators;
		else if(dataType == 1 || dataType == 12 )
                        return strOperators;

        else
			return operators;
	}	
	
	/**
	 * Interest ID 0 (ALL_INTERESTS) yields null rather than a name.
	 */
	public String getInterestName()
	{
		long id = getInterestID();
		if(id != 0)
			return NameIDCouple.getNameFromList(id, getAvailableInterests());
		else
			return null;
	}
	
	/**
	 * The interest ID is read only when the row's ID column is 'interest_id', through
	 * Numbers.getLong with 0 as its default; otherwise the result is 0, the same as ALL_INTERESTS.
	 */
	public long getInterestID()
	{
        long ID = 0;
        String IDColName = ((BaseFilterParameterRow)getDataRow()).getIDColumnName();
        if(IDColName != null 
           && IDColName.equals(INTEREST_ID)) 
        {
		 ID = Numbers.getLong(((BaseFilterParameterRow)getDataRow()).getIDColumnValue(), 0);
        }
        
		return ID;
	}
	
	/**
	 * ALL_INTERESTS clears the ID column but leaves the table name as it was. A specific interest
	 * switches the table to the per-interest view, replacing any time view set earlier.
	 */
	public void setInterestID(long interestID)
	{
		BaseFilterParameterRow row = (BaseFilterParameterRow) getDataRow();
		if(interestID == ALL_INTERESTS)
		{
			row.setIDColumnName(null);
			row.setIDColumnValue(null);
		}
		else
		{
			row.setTableName("CUST_INTEREST_STAT_V");
			row.setIDColumnName(INTEREST_ID);
			row.setIDColumnValue(interestID);
		}
	}

	/**
	 * Copies getDataType onto the row, so a subclass that overrides getDataType, such as
	 * FrequencyFilter, has its fixed type stored; update calls this for each value it writes.
	 */
	public void setDataType(){ 
		getFilterRow().setDataType(getDataType());
  }

	public int getDataType()
	{
		return getFilterRow().getDataType();
	}

	public String getTimeName()
	{
		return times.getName(getTime());
	}
	
	/**
	 * Reads the time restriction back from the table name through times; only the view names
	 * listed in times map to a time ID.
	 */
	public int getTime()
	{
		return (int)times.getID(((BaseFilterParameterRow)getDataRow()).getTableName());
	}

	public void setTime(int time)
	{
		String tableName = times.getValue(time);
		Debug.kcassert(tableName != null, "unknown time restriction");
		((BaseFilterParameterRow)getDataRow()).setTableName(tableName);
	}
	
	public boolean isCanChangeInterest(){
		return true;
	}	
	
	public boolean isCanChangeTime(){
		return true;
	}
	
	/**
	 * Builds the subclass that matches the row's stored type. FOLLOWUP and any other unlisted type
	 * reach the assertion, and if that returns, null is returned.
	 */
	public static Filter load(TargetingQuery tq, TQFilterRow row)
	{
		Filter filter = null;
		switch(row.getType())
		{
			case Filter.ATTRIBUTE:
				filter = new AttributeFilter(row, tq);
				break;
			case Filter.RECENCY:
				filter = new RecencyFilter(row, tq);
				break;
			case Filter.FREQUENCY_CONVERSION:
				filter = new FrequencyConversionFilter(row, tq);
				break;
			case Filter.MONETARY:
				filter = new MonetaryFilter(row, tq);
				break;
			case Filter.EVENT_PARAMETER:
				filter = new EventParameterFilter(row, tq);
				break;
			case Filter.FREQUENCY_MESSAGE:
				filter = new FrequencyMessageFilter(row, tq);
				break;
			default:
				Debug.kcassert(false, "unknown filter type:" + row.getType());
				break;
		}
		return filter;
	}
	public boolean isReadOnly()
	{
		// A filter is read-only whenever its parent query is.
		return super.isReadOnly() || getParentObject().isReadOnly();
	}
	public void setIgnoreCase(boolean IgnoreCase)
	{
		
		// Only TQFilterRow rows carry the ignore-case flag; for other rows the setter does nothing
		// and getIgnoreCase reports true.
		DataRow row = getDataRow();
		if (row instanceof TQFilterRow)
					((TQFilterRow)getDataRow()).setIgnoreCase(IgnoreCase);
	}		
	
	public boolean getIgnoreCase()
	{
		DataRow row = getDataRow();
		if (row instanceof TQFilterRow)
		{		
				return ((TQFilterRow)getDataRow()).isIgnoreCase();
		}
		return true;
	}			
}
