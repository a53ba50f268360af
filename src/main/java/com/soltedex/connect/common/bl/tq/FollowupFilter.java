/*
 * A filter on a query's follow-up history whose type is kept on its row and can be changed:
 * clicked, converted and referral, plus their negations. Each type and its negation select the
 * same history table, with LINK_ID as the column, and the negated types also turn on the row's
 * outer-join flag. Link IDs are passed as longs and stored as strings.
 */
package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.BaseFilterParameterRow;
import com.soltedex.connect.common.db.TQFilterRow;

public class FollowupFilter extends Filter
{	
	public static final int LINK_CLICKED = 4;
	public static final int OFFERS_CONVERTED = 5;
	public static final int REFERRAL = 11;
	//negation of LINK_CLICKED
	public static final int NOT_CLICKED = 12;
	//negation of OFFERS_CONVERTED
	public static final int NOT_CONVERTED = 13;
	//negation of REFERRAL
	public static final int NOT_REFERRAL = 14;
	
	public FollowupFilter(BaseFilterParameterRow dataRow, BusinessObject tq)
	{
		super(dataRow, tq);
	}
	
	public FollowupFilter(TargetingQuery tq)
	{
		super(tq);
	}
	
	/**
	 * Falls back to LINK_CLICKED when no row is attached yet, as when Filter's new-row constructor
	 * calls getType before attaching its row.
	 */
	public int getType()
	{
		TQFilterRow row = getFilterRow();
		if(row!=null)
		  	return row.getType();
		else
			return LINK_CLICKED;
	}
	
	public String getName()
	{
		return "";
	}

	public void setType(int type){
		getFilterRow().setType(type);
	}
	
	public void setTableAndColumnName(int type)
	{
		TQFilterRow row = getFilterRow();
		if( type == LINK_CLICKED || type == NOT_CLICKED )
		{
			row.setTableName("CLICK_HISTORY");
			row.setColumnName("LINK_ID");
		}	
		else if(type == OFFERS_CONVERTED || type == NOT_CONVERTED)
		{
			row.setTableName("CONVERSION_HISTORY_V");
			row.setColumnName("LINK_ID");
		} 
		else if(type == REFERRAL || type == NOT_REFERRAL )
		{
			row.setTableName("REFERRAL_HISTORY_V");
			row.setColumnName("LINK_ID");
		}
		setOuterJoin(type, row);
	}
	
	/**
	 * Makes the same table choice as setTableAndColumnName but leaves the column name unchanged.
	 */
	public void setTableName(int type)
	{
		TQFilterRow row = getFilterRow();
		if(type == LINK_CLICKED || type == NOT_CLICKED)
			row.setTableName("CLICK_HISTORY");
		else if (type == OFFERS_CONVERTED || type == NOT_CONVERTED)
			row.setTableName("CONVERSION_HISTORY_V");
		else if (type == REFERRAL || type == NOT_REFERRAL )
			row.setTableName("REFERRAL_HISTORY_V");
		setOuterJoin(type, row);
	}	
	
	private void setOuterJoin(int type, TQFilterRow row)
	{
		// Only ever turns the flag on; a positive type leaves whatever value the row already had.
		if(type == NOT_CLICKED || type == NOT_CONVERTED || type == NOT_REFERRAL)
			row.setOuterJoin(true);
		
	}	

	public void setValues(long[] values) throws BadValueException{
		String [] strValues = new String[values.length];
		for(int i=0; i<values.length; i++){
			strValues[i] = ""+values[i];
		}
		setValues(strValues);
	}
}
