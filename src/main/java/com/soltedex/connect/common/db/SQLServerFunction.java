package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

import java.sql.Timestamp;

/**
 * Builds SQL Server fragments for the operations of SQLFunction. Arguments are pasted into the SQL
 * text as given, so callers pass finished SQL expressions.
 */
public class SQLServerFunction implements SQLFunction {
	
	//Oracle translated to SQL Server
	public String setMINUS(){
		return "EXCEPT";		
	}
	
	//Oracle translated to SQL Server
	public String setSYSDATE() {
		return "GETDATE()";		
	}
	
	//Oracle translated to SQL Server
	public String addTime(String timestamp, int interval){
		return addTime(timestamp, interval, "days");	  		
	}
	
	//Oracle translated to SQL Server
	public String addTime(String timestamp, int interval, String dateFormat){
		StringBuffer sb = new StringBuffer(1000);
		// dateFormat must be one of seconds, minutes, hours or days; e.g. addTime("x", 3, "hours")
		// gives "DATEADD (hh, 3, x)".
		sb.append( "DATEADD ("+getTimeModifier(dateFormat)+", "+interval+", "+timestamp+")" );
		return sb.toString();
	}
	
	//Oracle translated to SQL Server
	public String subTime(String timestamp, int interval){
		return subTime(timestamp, interval, "days");	  		
	}
	
	//Oracle translated to SQL Server
	public String subTime(String timestamp, int interval, String dateFormat){
		StringBuffer sb = new StringBuffer(1000);
		// The minus sign goes straight in front of the number, so a negative interval gives "--5",
		// which SQL Server reads as the start of a comment.
		sb.append( "DATEADD ("+getTimeModifier(dateFormat)+", -"+interval+", "+timestamp+")" );
		return sb.toString();
	}
	
	//Oracle translated to SQL Server
	public String truncTime(String timestamp){
		return truncTime(timestamp, "days");
	}
	
	//Oracle translated to SQL Server
	public String truncTime(String timestamp, String dateFormat){
		String modifier = null;
		
		// Only these five formats are mapped. After a failed kcassert the modifier stays null and
		// the text "null" ends up in the SQL.
		if(dateFormat.equalsIgnoreCase("days")){
			modifier = "'dd'";
		}else if(dateFormat.equalsIgnoreCase("hours")){
			modifier = "'hh24'";
		}else if(dateFormat.equalsIgnoreCase("minutes")){
			modifier = "'mi'";
		}else if(dateFormat.equalsIgnoreCase("1stDayOfMonth")){
			modifier = "'MM'";
		}
		else if(dateFormat.equalsIgnoreCase("1stDayOfWeek")){
			modifier = "'W'";
		}
		else{
			Debug.kcassert(false, "truncTime - bad date format: "+dateFormat);
		}

		StringBuffer sb = new StringBuffer(1000);
		
		// TRUNC is replaced by a UDF
		sb.append( "dbo.trunc2_date("+timestamp+","+modifier+")");
		
		return sb.toString();
	}
	
	//Oracle translated to SQL Server
	public String decode(String columnname, String value1, String result1){
		StringBuffer sb = new StringBuffer(1000);
		
		// Builds a simple CASE with one WHEN and no ELSE, so rows that do not match give NULL.
		sb.append("CASE ");
		sb.append(columnname+" ");
		sb.append("WHEN ");
		sb.append(value1+" ");
		sb.append("THEN ");
		sb.append(result1+" ");
		sb.append("END");

		return sb.toString();
	}
	
	//Oracle translated to SQL Server
 	public String decode(String columnname, String value1, String result1, String defaultResult){

		StringBuffer sb = new StringBuffer(1000);
		
		sb.append("CASE ");
		sb.append(columnname+" ");
		sb.append("WHEN ");
		sb.append(value1+" ");
		sb.append("THEN ");
		sb.append(result1+" ");
		sb.append("ELSE ");
		sb.append(defaultResult+" ");
		sb.append("END");

		return sb.toString();

	}
	
	//Oracle translated to SQL Server
	public String getSQLHint(String hintstr){
		// SQL Server gets no hint text, so callers can append the result without checking it.
		return "";		
	}

	public String toDateString(java.lang.Object obj){
		String tsString;
		if (obj instanceof java.util.Date) {
			// A Date is turned into a Timestamp so that toString gives the "yyyy-mm-dd
			// hh:mm:ss.fffffffff" form that convert(datetime, ...) accepts.
			Timestamp ts = new Timestamp(((java.util.Date)obj).getTime());
			tsString = ts.toString();
		} else {
			tsString = obj.toString();
		}
		Debug.DBV.println("Object converted to String "+tsString);
		return "convert(datetime,'" + tsString + "')";		
	}
	
	public String diffTime(String expr, String units){
		String startdate = null, enddate = null;
		
		String datepart = getTimeModifier(units);
		
		// expr must read "end - start" with a space before the first '-' outside quoted literals.
		// Given "a - b", enddate is "a" and startdate is " b", giving DATEDIFF(dd, b, a).
		int index = MySQLFunction.indexOfUnquoted(expr, '-');
		
		try {
			startdate = expr.substring(index+1);
			// If there is no '-', index is -1 and substring(0, -2) throws, so enddate stays null.
			enddate = expr.substring(0, index-1);
		} catch (java.lang.StringIndexOutOfBoundsException e) {
			Debug.kcassert(false, "diffTime - bad expression format ('-' should be there): "+expr);
		}
		
		StringBuffer sb = new StringBuffer(1000);
		sb.append("DATEDIFF("+datepart+","+startdate+","+enddate+")");

		return sb.toString();				
	}
	
	/**
	 * Maps unit names to DATEADD/DATEDIFF dateparts. Names are not case-sensitive, and an unknown
	 * name gives null.
	 */
	private String getTimeModifier(String dateFormat){
		String datepart = null;
		
		if(dateFormat.equalsIgnoreCase("seconds")){
			datepart = "ss";
		}else if(dateFormat.equalsIgnoreCase("days")){
			datepart = "dd";
		}else if(dateFormat.equalsIgnoreCase("hours")){
			datepart = "hh";
		}else if(dateFormat.equalsIgnoreCase("minutes")){
			datepart = "mi";
		}else{
			Debug.kcassert(false, "addTime - bad date format: "+dateFormat);
		}
		
		return datepart;
	}
	
	//Oracle translated to SQL Server
	public String getNVL(String expr1, String expr2){
		StringBuffer sb = new StringBuffer(1000);
		sb.append("ISNULL(" +  expr1 + "," + expr2 + ")");
		return sb.toString();
	}
	
	public String toNumberString(String number){
		// Uses precision 36 with 6 decimal places, so values are rounded to six fractional digits.
		return "convert(decimal(36,6),"+number+")";
	}
	
}
