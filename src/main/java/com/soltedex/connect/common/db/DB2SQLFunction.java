package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

import java.sql.Timestamp;
import java.util.Date;

public class DB2SQLFunction implements SQLFunction{
	
	public DB2SQLFunction() {
		super();
	}
	
	/**
	 * to get a database specific MINUS statement
	 */
	public String setMINUS(){
	
	return "EXCEPT";
	}
	
	/**
	 * to get the current time for a database
	 */
	public  String setSYSDATE(){
	return "CURRENT TIMESTAMP";
	}
	public String addTime(String expression, int value){
		return addTime(expression, value, "days");
	}
	public String addTime(String expression, int value, String inumber){
		
		// Produces, for example, "col +3 days"; the unit word is checked by getTimeModifier and
		// appended as given.
		return expression+" +"+value+getTimeModifier(inumber);
	}
	public String subTime(String expression, int value){
		return subTime(expression, value, "days");
	}
	public String subTime(String expression, int value, String inumber){
		
		return expression+" -"+value+getTimeModifier(inumber);
	}
	/**
	 * to trunc the fields of the timestamp for a database
	 */
	public String truncTime(String expression)
	{
		return truncTime(expression, "days");
	}
	
	/**
	 * To truncate a date expression to days, hours, minutes, the first day of the month
	 * or the first day of the week.
	 * @param expression
	 * @param inumber
	 * @return the trunc expression
	 */
	public String truncTime(String expression, String inumber) {
		
		String s=null;
		
		if(inumber.equalsIgnoreCase("days")){
			// The unit is passed through char() as the second argument to trunc; an unknown unit
			// leaves s null after the assertion, producing "null" in the SQL if assertions do not
			// stop execution.
			s="char('DD')";
		}else  if(inumber.equalsIgnoreCase("hours")){
			s="char('HH')";
		}else  if(inumber.equalsIgnoreCase("minutes")){
			s="char('MI')";
		}else  if(inumber.equalsIgnoreCase("1stDayOfMonth")){
			s="char('MM')";
		}else  if(inumber.equalsIgnoreCase("1stDayOfWeek")){
			s="char('DY')";
		}else {
			Debug.kcassert(false, "truncTime - bad date format: " + inumber);
		}
		return "trunc("+expression+","+s+")";
	    
	}

	public String decode(String columnname, String value1, String result1)
	{
		StringBuffer sb = new StringBuffer(1000);
		sb.append("CASE "); 
		sb.append(columnname + " ");
		sb.append("WHEN ");
		sb.append(value1 + " ");
		sb.append("THEN ");
		sb.append(result1 + " ");
		sb.append("END");
		return sb.toString();
	}

	public String decode(String columnname, String value1, String result1, String defaultResult)
	{	
		StringBuffer sb = new StringBuffer(1000);
		sb.append("CASE ");
		sb.append(columnname + " ");
		sb.append("WHEN ");
		sb.append(value1 + " ");
		sb.append("THEN ");
		sb.append(result1 + " ");
		sb.append("ELSE ");
		sb.append(defaultResult+ " ");
		sb.append("END");
		return sb.toString();
	}
	
	public String getSQLHint(String hintstr) {
		return "";
	}
	
	/**
	 * Converts a java.util.Date or String to the date string specific to the
	 * supported database in the format specified.
	 */
	public String toDateString(Object obj) {
		// a java.util.Date is converted to a java.sql.Timestamp object and
		// this Timestamp Object is converted to String
		String tsString;
		if (obj instanceof Date)
		{
			 Timestamp ts = new Timestamp(((Date)obj).getTime());
			 tsString = ts.toString();
		}
		else
		{
			// A non-Date argument is used through its toString and must already be in that
			// timestamp form; null throws here.
			tsString=  obj.toString();
		}
		Debug.DBV.println("Object converted to String "+ tsString);
		//we need to pass the timestamp in the form YYYY-MM-DD HH:MM:SS
		//truncating the ff part(i.e. .fffffffff if any) of the timestamp
		int index = tsString.indexOf(".");
		if( index != -1)
		{
			tsString = tsString.substring(0, index);
		}
		
		return "to_date('"+tsString+"', 'YYYY-MM-DD HH24:MI:SS')";		
	}
	
	/**
	 * @param dateFormat days, hours or minutes
	 * @return the unit suffix for a time arithmetic expression
	 */
	private String getTimeModifier(String dateFormat){
		// Only days, hours and minutes pass; any other unit is still appended after the assertion.
		if(!dateFormat.equalsIgnoreCase("days") && !dateFormat.equalsIgnoreCase("hours") && !dateFormat.equalsIgnoreCase("minutes")){
			Debug.kcassert(false, "addTime - bad date format: " + dateFormat);
		}
		return " "+dateFormat;
	}

	public String diffTime(String expression, String dateFormat) {
		int retval = 0;
		
		if(dateFormat.equalsIgnoreCase("seconds"))
		{
			retval = 2;
		}
		else if(dateFormat.equalsIgnoreCase("minutes"))
		{
			retval = 4;
		}
		else if(dateFormat.equalsIgnoreCase("hours"))
		{
			retval = 8;
		}
		else if(dateFormat.equalsIgnoreCase("days"))
		{
			retval = 16;
		}
		else
		{
			Debug.kcassert(false, "diffTime - bad units format: " + dateFormat);
		}
		
		// Units map to the interval codes 2, 4, 8 and 16; an unknown unit leaves 0 after the
		// assertion.
		return "timestampdiff("+retval+",char("+expression+"))";
	}

	public String getNVL(String expression, String expression1) {
		return "COALESCE("+ expression+","+expression1+")";
	}
	public String toNumberString(String expression) {
		// Always 16 digits with 3 after the point, so greater precision is rounded or truncated by
		// the database.
		return "decimal("+expression+",16,3)";
	}
}
