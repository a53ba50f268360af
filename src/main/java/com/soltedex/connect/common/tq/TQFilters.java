/*
 * Turns the filter rows of one targeting query into SQL WHERE fragments and table joins, and feeds
 * them into the audience's TQComponents. The static pop binds an instance to the audience, loads
 * its targeting query row and fixes the current time. It then walks each filter: it adds the table
 * and any ID-column condition, and moves a "not in" filter into the minus set. Next it builds the
 * left-hand column expression (case folding, number conversion, NVL for outer joins) and the
 * right-hand value through getValues. Values are decoded, cast and quoted by filter data type and
 * column type, then joined according to the operator.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventNotExistTQException;
import com.soltedex.connect.common.db.EventQueueDetailRow;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterValueRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.FilterCalendar;

import java.sql.Timestamp;
import java.sql.Types;

/**
 * One instance serves a single pop pass for one audience; the private constructor means instances
 * come only from the static pop.
 */
public class TQFilters extends CRMObject {
	private long targetingQueryID = 0;
	private TargetingQueryRow tqr = null;
	private TQAudience tqa = null;
	/**
	 * Set once in the constructor, so every relative date value in one pass resolves against the
	 * same instant.
	 */
	private long dateTime = 0;
	/**
	 * Also works as a marker: pop compares its local outerJoin string against this constant to
	 * tell whether a filter is an outer join.
	 */
	public static final String OUTER_JOIN = " (+)";
	/**
	 * The NVL_ constants are the defaults that NVL substitutes when an outer-joined column has no
	 * row; getNullValue picks one from the column type.
	 */
	public static final String NVL_STRING = "' '";
	public static final String NVL_NUMBER = "0";
	public static final String NVL_DATE = Database.SYSDATE;

	private TQFilters(TQAudience tqa) {
		this.tqa = tqa;
		this.targetingQueryID = tqa.getTargetingQueryID();
		this.tqr = (TargetingQueryRow) TargetingQueryTable.getInstance().getRow(this.targetingQueryID);
		dateTime = CRMTime.getCurrentMillis();
	}

	public static void pop(TQAudience tqa) throws BadTQException {
		TQFilters tqf = new TQFilters(tqa);
		// Passes the current minus state so that the private pop can put it back when it finishes.
		tqf.pop(tqa.getTQComponents().isMinusSet());
	}

	/**
	 * popForMinus is the minus state on entry. It is reapplied before each filter and again in the
	 * finally block, so a "not in" switch affects only that filter's conditions, and an exception
	 * leaves the flag as it was.
	 */
	private void pop(boolean popForMinus) throws BadTQException {
		TQComponents tqc = this.tqa.getTQComponents();
		int selected = 0;
		String theValue = null;
		VArray tqFilters = tqr.getFilters();
		try {
			for (int i = 0; i < tqFilters.size(); i++) {
				tqc.setMinus(popForMinus);
				TQFilterRow tqfr = (TQFilterRow) tqFilters.elementAt(i);
				tqc.addFilter(tqfr);
				String outerJoin = tqfr.isOuterJoin() ? OUTER_JOIN : " ";
				String tabAlias = null;
				String theColumn = null;
				if (tqfr.getTableName() == null) {
					throw new BadTQException("TableName cannot be null: TQid = " + this.targetingQueryID);
				}

				if (outerJoin.equals(OUTER_JOIN)) {
					tqc.setOuterJoin();
				}
				// a "not in" filter adds its table again to the minus set
				if (tqfr.getIDColumnName() != null) {
					if (tqfr.getIDColumnValue() == null) {
						throw new BadTQException(
								"Value for ID Column cannot be null: TQid = " + this.targetingQueryID + ", "
										+ "ID column name = " + tqfr.getIDColumnName());
					}
					// Adds the table and the ID condition, then ends on the first pass unless the
					// operator is "not in" and the minus set is not yet active; in that case it
					// switches to minus and repeats the same additions there.
					do {
						tabAlias = tqc.addTable(tqfr.getTableName(), tqfr.getIDColumnName());
						tqc.addWhere(tabAlias + "." + tqfr.getIDColumnName() + " = " + tqfr.getIDColumnValue());
						if ((tqfr.getOperator() != null) && (tqfr.getOperator().equalsIgnoreCase("not in"))
								&& (!tqc.isMinusSet())) {
							tqc.setMinus();
						}else{
							break;
						}
					} while (true);
				} else {
					// With no ID column, a "not in" filter's second addTable call gives the
					// minus-set alias that the column condition below uses.
					tabAlias = tqc.addTable(tqfr.getTableName());
					if ((tqfr.getOperator() != null) && (tqfr.getOperator().equalsIgnoreCase("not in"))
							&& (!tqc.isMinusSet())) {
						tqc.setMinus();
						tabAlias = tqc.addTable(tqfr.getTableName());
					}
				}

				if (tqfr.getColumnName() == null) {
					// A filter with no column adds extra clauses only when the alias is
					// click_history; in every other case it adds just the table or ID condition.
					if (tabAlias.equalsIgnoreCase("click_history")) {
						tqc.addKludgedWhereClauses(tabAlias + ".link_id");
					}
				} else {
					if (tqfr.getOperator() == null) {
						throw new BadTQException(
								"Operator cannot be null in this context: TQid = " + this.targetingQueryID
										+ ", filterID = " + tqfr.getID());
					}
					// The java.sql.Types code of the real column drives the NVL default, the
					// column cast and the value cast.
					int baseColumnType = Database.getColumnType(tqfr.getTableName(), tqfr.getColumnName());
					// when there is no rows at that table, the null value will push into the field.
					String nvlDefValue = getNullValue(baseColumnType);
					String colFunction = castDataColumn(tqfr, baseColumnType);
					// Only outer-joined filters other than "not in" are wrapped in NVL; "?" stands
					// for the column, as in the forms castDataColumn builds, such as upper(?).
					if ((outerJoin.equals(OUTER_JOIN)) && (!tqfr.getOperator().equalsIgnoreCase("not in"))) {
						if (colFunction == null) {
							colFunction = Database.getSQLFunction().getNVL("?", nvlDefValue);
						} else {
							colFunction = Database.getSQLFunction().getNVL(colFunction, nvlDefValue);
						}
					}
					theColumn = tqc.getLeftHandSide(tabAlias + "." + tqfr.getColumnName(), colFunction);
					theValue = getValues(tqfr, baseColumnType);
					// Written as a plain "in", because this filter's table was placed in the minus
					// set above.
					if (tqfr.getOperator().equalsIgnoreCase("not in")) {
						tqc.addWhere(theColumn + " in " + theValue);
					} else if (outerJoin.equals(OUTER_JOIN)) {
						tqc.addWhere(theColumn + " " + tqfr.getOperator() + " " + theValue);
					} else if ((tqfr.getOperator().equalsIgnoreCase("is null"))
							|| (tqfr.getOperator().equalsIgnoreCase("is not null"))) {
						tqc.addWhere(theColumn + " " + tqfr.getOperator());
					} else if ((tqfr.getOperator().equalsIgnoreCase("in")) && (theValue.indexOf("%") != -1)) {
						tqc.addWhere(convertINtoORLIKE(theColumn, tqfr));
					} else {
						tqc.addWhere(theColumn + " " + tqfr.getOperator() + " " + theValue);
					}
				}
			}
		} finally {
			tqc.setMinus(popForMinus);
		}
	}
	
	/**
	 * The column type and the null value relationship.
	 *
	 */
	private String getNullValue(int baseColumnType) {
		// Example: DECIMAL gives "0" and TIMESTAMP gives SYSDATE; any other code, INTEGER
		// included, gives "' '".
		String nvlDefValue;
		switch (baseColumnType) {
		case Types.DECIMAL:
			nvlDefValue = NVL_NUMBER;
			break;
		case Types.TIMESTAMP:
			nvlDefValue = NVL_DATE;
			break;
		default:
			nvlDefValue = NVL_STRING;
		}
		return nvlDefValue;
	}

	/**
	 * The filter data type and column type relationship. In our DB, some time the data type is not same as
	 * column type.
	 *
	 */
	private String castDataColumn(TQFilterRow tqfr, int baseColumnType) {
		// Data type 0 leaves the stored function unchanged. Example: a VARCHAR filter on a VARCHAR
		// column with ignore case and no function gives "upper(?)"; with function f it gives
		// "upper(f)".
		String colFunction = tqfr.getColumnFunction();
		boolean assertTimestamp = false;
		switch (tqfr.getDataType()) {
		case 0:
			break;
		case Types.CHAR:
		case Types.VARCHAR:
			switch (baseColumnType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NVARCHAR:
			case Types.NCHAR:
				if (tqfr.isIgnoreCase()) {
					if (colFunction == null) {
						colFunction = "upper(?)";
					} else {
						colFunction = "upper(" + colFunction + ")";
					}
				}
				break;
			default:
				Debug.assertSkip(false, "Column sql type " + baseColumnType + " will not be cast to string");
			}
			break;
		// TIMESTAMP falls through into DECIMAL handling with assertTimestamp set, so the assertion
		// on a TIMESTAMP column passes only for timestamp filters.
		case Types.TIMESTAMP:
			// "ms" here are in the database, indicating should the original column.
			if ((colFunction != null) && (colFunction.equalsIgnoreCase("ms"))) {
				colFunction = null;
			}
			assertTimestamp = true;
		case Types.DECIMAL:
			switch (baseColumnType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NVARCHAR:
			case Types.NCHAR:
				colFunction = toNumber(tqfr, colFunction);
				break;
			case Types.TIMESTAMP:
				Debug.assertSkip(assertTimestamp, "Column sql type TIMESTAMP will not be cast to DECIMAL");
			}
			break;
		default:
			Debug.assertSkip(false, "Unknown data type in filter row: " + tqfr.getDataType());
		}
		return colFunction;
	}

	/**
	 * Equality and set operators compare the string column as it is. Other operators wrap it in
	 * number conversion, unless the function already contains to_number. Example: ">" with no
	 * function gives toNumberString("?").
	 */
	private static final String toNumber(TQFilterRow tqfr, String colFunction) {
		if ((tqfr.getOperator().equals("=")) || (tqfr.getOperator().equalsIgnoreCase("in"))
				|| (tqfr.getOperator().equalsIgnoreCase("not in")) || (tqfr.getOperator().equals("!="))
				|| (tqfr.getOperator().equals("<>"))) {
			return colFunction;
		}
		if (colFunction == null) {
			return Database.getSQLFunction().toNumberString("?");
		}
		// if the function contains "to_number" return the function directly.
		if (colFunction.toLowerCase().indexOf("to_number") == -1) {
			return Database.getSQLFunction().toNumberString(colFunction);
		}
		return colFunction;
	}

	/**
	 * Example: a VARCHAR filter with ignore case on a VARCHAR column turns value ab into 'AB'. A
	 * TIMESTAMP filter against a VARCHAR, NVARCHAR or DECIMAL column becomes epoch milliseconds,
	 * resolved against dateTime; against a TIMESTAMP column it becomes a timestamp string.
	 */
	private String castDataValue(TQFilterRow tqfr, String theValue, int baseColumnType) {
		String temp = theValue;
		switch (tqfr.getDataType()) {
		case Types.CHAR:
		case Types.VARCHAR:
			switch (baseColumnType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NVARCHAR:
			case Types.NCHAR:
				if (tqfr.isIgnoreCase()) {
					return quoteLiteral(temp.toUpperCase());
				}
			}
			return quoteLiteral(temp);
		case Types.TIMESTAMP:
			switch (baseColumnType) {
			case Types.NVARCHAR:
			case Types.DECIMAL:
			case Types.VARCHAR:
				temp = String.valueOf(TQDateValues.getLongDate(temp, this.dateTime));
				break;
			case Types.TIMESTAMP:
				return TQDateValues.getTimestampString(temp);
			}
		}
		// Values headed for a string column are quoted only for equality and set operators; range
		// operators leave them bare, to match the to_number column built in toNumber.
		if (((baseColumnType == Types.CHAR) || (baseColumnType == Types.VARCHAR) || (baseColumnType == Types.NCHAR) || (baseColumnType == Types.NVARCHAR))
				&& ((tqfr.getOperator().equals("=")) || (tqfr.getOperator().equalsIgnoreCase("in"))
						|| (tqfr.getOperator().equalsIgnoreCase("not in")) || (tqfr.getOperator().equalsIgnoreCase("!="))
						|| (tqfr.getOperator().equalsIgnoreCase("<>")))) {
			return quoteLiteral(temp);
		}
		return temp;
	}

	/**
	 * Single quotes are doubled, so O'Brien becomes 'O''Brien'; on MySQL backslashes are doubled
	 * as well.
	 */
	private static String quoteLiteral(String value) {
		String escaped = value;
		if (Database.isMySql()) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return "'" + escaped.replace("'", "''") + "'";
	}

	/**
	 * Builds the right-hand side by operator: in and not in give "(a,b)", the between forms give
	 * "a and b", and the like forms append a trailing '%' wildcard. Other operators use only the
	 * first value.
	 */
	private String getValues(TQFilterRow tqfr, int baseColumnType) throws BadTQException {
		long theLongDate = 0;
		String theStringDate = null;
		Timestamp theDate = null;
		String theValue = null;
		StringBuffer sb = new StringBuffer(1000);
		VArray tqValues = tqfr.getValues();
		String theFirstValue = null;

		// Day-widening of timestamps applies only to these two tables, and only for operators that
		// are not equality or set tests.
		boolean usesAttributeTimestamp = ((tqfr.getTableName().equals("CUST_ATTRIBUTES"))
				|| (tqfr.getTableName().equals("CUST_PREFERENCES")));
		usesAttributeTimestamp = (usesAttributeTimestamp) && (!tqfr.getOperator().equals("="))
				&& (!tqfr.getOperator().equalsIgnoreCase("in")) && (!tqfr.getOperator().equalsIgnoreCase("not in"))
				&& (!tqfr.getOperator().equals("!=")) && (!tqfr.getOperator().equals("<>"));

		// These calendars carry the first between value over to the second row, where both are
		// compared.
		FilterCalendar row0Value = new FilterCalendar();
		FilterCalendar row1Value = new FilterCalendar();
		java.util.Date valuesDate = new java.util.Date();
		Long valueInMillis = null;

		for (int rows = 0; rows < tqValues.size(); rows++) {
			TQFilterValueRow tqv = (TQFilterValueRow) tqValues.elementAt(rows);
			// A null value is tolerated only for is null and is not null; pop ignores the returned
			// value for those operators.
			if (tqv.getValue() == null) {
				if ((tqfr.getOperator().equalsIgnoreCase("is null"))
						|| (tqfr.getOperator().equalsIgnoreCase("is not null"))) {
					Debug.assertSkip(false);
					return null;
				}
				throw new BadTQException("FilterID " + tqfr.getID() + ": TQ Value cannot be null");
			}
			theValue = castDataValue(tqfr, decodeValue(tqv.getValue()), baseColumnType);
			if ((tqfr.getOperator().equalsIgnoreCase("in")) || (tqfr.getOperator().equalsIgnoreCase("not in"))) {
				if (rows == 0) {
					sb.append("(");
				} else {
					sb.append(",");
				}
				sb.append(theValue);
			} else if ((tqfr.getOperator().equalsIgnoreCase("between"))
					|| (tqfr.getOperator().equalsIgnoreCase("not between"))) {
				// Both bounds are widened to whole days and written low to high. Example: if the
				// second value is earlier than the first, the output is start of the second
				// value's day "and" end of the first value's day.
				if ((usesAttributeTimestamp) && (tqfr.getType() == TQFilterRow.ATTRIBUTE) && (tqfr.getDataType() == Types.TIMESTAMP)) {
					valueInMillis = new Long(theValue);
					valuesDate.setTime(valueInMillis.longValue());
					if (rows == 0) {
						row0Value.setTime(valuesDate);
					} else if (rows == 1) {
						row1Value.setTime(valuesDate);
						if (row0Value.before(row1Value)) {
							row0Value.beginningOfDay();
							row1Value.endOfDay();
							sb.append("" + row0Value.getTime().getTime() + " and " + row1Value.getTime().getTime());
						} else {
							row0Value.endOfDay();
							row1Value.beginningOfDay();
							sb.append("" + row1Value.getTime().getTime() + " and " + row0Value.getTime().getTime());
						}
					} else {
						throw new BadTQException(
								"FilterID " + tqfr.getID() + ": too many parameters for the filter.");
					}
				} else if (rows == 0) {
					sb.append(theValue + " and ");
				} else if (rows != 1) {
					throw new BadTQException(
							"FilterID " + tqfr.getID() + ": too many values for range operator");
				} else {
					sb.append(theValue);
				}
			} else if ((tqfr.getOperator().equalsIgnoreCase("like"))
					|| (tqfr.getOperator().equalsIgnoreCase("not like")))
			{
				if (Database.isMySql()) {
					sb.append("CONCAT(" + theValue + ",'%')");
				} else {
					// Database.SQL joins strings with +, and other non-MySQL databases use ||.
					sb.append(theValue + (Database.getType() == Database.SQL ? "+'%'" : "||'%'"));
				}
			} else if ((tqfr.getOperator().equalsIgnoreCase("is null")) || (tqfr.getOperator().equalsIgnoreCase("is not null"))) {
				throw new BadTQException("FilterID " + tqfr.getID() + ": the '" + tqfr.getOperator()
						+ "' operator cannot be compared to a value: " + theValue);
			} else if (rows == 0) {
				if ((usesAttributeTimestamp) && (tqfr.getType() == TQFilterRow.ATTRIBUTE) && (tqfr.getDataType() == Types.TIMESTAMP)) {
					valuesDate = new java.util.Date();
					valueInMillis = new Long(theValue);
					valuesDate.setTime(valueInMillis.longValue());
					FilterCalendar tempValue = new FilterCalendar();
					tempValue.setTime(valuesDate);
					// > and <= compare against the end of the value's day, and >= and < against
					// its start, so each comparison covers whole days.
					if ((tqfr.getOperator().equalsIgnoreCase(">")) || (tqfr.getOperator().equalsIgnoreCase("<="))) {
						tempValue.endOfDay();
					}
					if ((tqfr.getOperator().equalsIgnoreCase(">=")) || (tqfr.getOperator().equalsIgnoreCase("<"))) {
						tempValue.beginningOfDay();
					}
					theValue = "" + tempValue.getTime().getTime();
					sb.append(theValue);
				} else {
					sb.append(theValue);
				}
			}
		}
		if ((tqfr.getOperator().equalsIgnoreCase("in")) || (tqfr.getOperator().equalsIgnoreCase("not in"))) {
			sb.append(")");
		}
		return sb.toString();
	}

	// If '?' (for targeting queries 1, 3 and 4) return conversationID
	// If '&<id>' return the value of that event parameter
	// Otherwise return the String itself
	private String decodeValue(String theValue) throws BadTQException {
		// A "?" outside queries 1, 3 and 4 is returned unchanged as the literal "?".
		if (theValue.equals("?")) {
			if ((this.targetingQueryID == 1L) || (this.targetingQueryID == 3L) || (this.targetingQueryID == 4L)) {
				return String.valueOf(this.tqa.getConversationID());
			}
		}
		if (theValue.startsWith("&")) {
			return eventValue(theValue);
		}
		return theValue;
	}

	private String eventValue(String theValue) throws BadTQException {
		long numValue = Numbers.getLong(theValue.substring(1), 0);
		String newValue = null;
		VArray eventQueueDetails = null;
		EventQueueDetailRow eventQueueDetail = null;

		// The event comes from the audience's event queue ID; if the row is missing,
		// EventNotExistTQException is thrown instead of BadTQException.
		EventQueueRow eqr = (EventQueueRow) EventQueueTable.getInstance().getRow(this.tqa.getEventQueueID());
		if (eqr != null)
			eventQueueDetails = eqr.getParameters();
		else {
			throw new EventNotExistTQException("Event ID " + this.tqa.getEventQueueID()
					+ " was not fount in the event queue table");
		}
		// The first parameter whose ID matches wins; if none matches, newValue stays null and the
		// check below throws.
		for (int i = 0; i < eventQueueDetails.size(); i++) {
			eventQueueDetail = (EventQueueDetailRow) eventQueueDetails.elementAt(i);
			if (eventQueueDetail.getEventParameterID() == numValue) {
				newValue = eventQueueDetail.getValue();
				break;
			}
		}
		if (newValue == null) {
			throw new BadTQException("Event Parameter ID " + numValue + ": value cannot be null");
		}
		return newValue;
	}

	/**
	 * Uses the raw stored values, always uppercased and not decoded or cast. Example: values A%
	 * and b% on column c give "(c like 'A%'" plus a new line and " or c like 'B%')".
	 */
	private String convertINtoORLIKE(String theColumn, TQFilterRow tqfr) throws BadTQException {
		String theValue = null;
		StringBuffer sb = new StringBuffer(1000);
		VArray tqValues = tqfr.getValues();
		for (int rows = 0; rows < tqValues.size(); rows++) {
			TQFilterValueRow tqv = (TQFilterValueRow) tqValues.elementAt(rows);
			theValue = quoteLiteral(tqv.getValue().toUpperCase());
			if (rows == 0)
				sb.append("(" + theColumn + " like " + theValue);
			else {
				sb.append("\n or " + theColumn + " like " + theValue);
			}
		}
		sb.append(")");
		return sb.toString();
	}
}
