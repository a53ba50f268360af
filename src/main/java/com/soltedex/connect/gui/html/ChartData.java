/*
 * Builds comma-separated chart input from a DataList, using TableColumnAttrbs to map column
 * indexes to field names and titles. A caller first picks one to three measurement columns with
 * setMeasurement. It then reads getData for the counts and values, getNames for the category
 * labels and getSeriesLabels for the series titles. Each getter rewinds the shared list cursor
 * itself, so they can be called in any order and more than once.
 */
package com.soltedex.connect.gui.html;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;

/**
 * Generates data for a chart, doesn't create the chart itself
 *
 */
public class ChartData extends CRMObject
{
	protected TableColumnAttrbs columnAttribs	= null;
	protected DataList			list;
	/**
	 * Column indexes into columnAttribs, one per series; only the first numOfSeries entries are
	 * read, and the array stays null until setMeasurement is called.
	 */
	protected int[]				measurement;
	protected int				numOfSeries		= 0;

	//-----------------------------------------------------------------------------
	// ChartData
	//-----------------------------------------------------------------------------
	public ChartData(DataList i_list, TableColumnAttrbs i_attribs)
	{
		super();
		columnAttribs = i_attribs;
		list = i_list;
	}	

	//-----------------------------------------------------------------------------
	// getData
	//-----------------------------------------------------------------------------	
	public String getData()
	{
		// Layout: row count (series plus one), column count (list size), one index per list entry,
		// then each series' values in list order. With two series over three entries the result is
		// "3,3,0,1,2,a1,a2,a3,b1,b2,b3".
		String d = "";
		list.setToStart();

		// Number of rows
		d = add(d, numOfSeries+1);
		// Number of columns
		d = add(d, list.size());
		// Data for columns
		for( int i=0; i<list.size(); i++ )
		{
			d = add(d, i);
		}
		// Data for rows
		for( int i = 0; i < numOfSeries; i++ )
		{
			// Rewound for every series because the previous pass left the cursor at the end of the
			// list.
			list.setToStart();
			while( list.hasMoreElements() )
			{
				DataObject dob = list.nextDataObject();
				d = add(d, dob.getString(columnAttribs.getName(measurement[i])));
			}
		}

		return d;
	}
	
	//-----------------------------------------------------------------------------
	// add
	//-----------------------------------------------------------------------------	
	protected String add(String d, int i)
	{
		// The comma goes only between items: add("", 3) gives "3" and add("3", 4) gives "3,4".
		if( ! d.equals("") )
			d += ","; 

		d += i;

		return d;
	}

	//-----------------------------------------------------------------------------
	// add
	//-----------------------------------------------------------------------------	
	protected String add(String d, String s)
	{
		if( ! d.equals("") )
			d += ","; 

		d += s;

		return d;
	}

	//-----------------------------------------------------------------------------
	// getNames
	//-----------------------------------------------------------------------------	
	public String getNames()
	{
		String d = "";
		list.setToStart();
		while( list.hasMoreElements() )
		{
			DataObject dob = list.nextDataObject();
			// Labels always come from column 0 of the attributes, whatever measurements were
			// chosen.
			d = add(d, dob.getString(columnAttribs.getName(0)));
		}

		return d;
	}

	//-----------------------------------------------------------------------------
	// getSeriesLabels
	//-----------------------------------------------------------------------------	
	public String getSeriesLabels()
	{
		String d = "";
		for( int i = 0; i < numOfSeries; i++ )
			d = add(d, columnAttribs.getTitle(measurement[i]));

		return d;
	}

	//-----------------------------------------------------------------------------
	// setMeasurement
	//-----------------------------------------------------------------------------	
	public void setMeasurement(int i_measurement1)
	{
		// Each overload replaces the previous choice, and numOfSeries always equals the array
		// length.
		measurement = new int[1];
		measurement[0] = i_measurement1;
		numOfSeries = 1;
	}

	//-----------------------------------------------------------------------------
	// setMeasurement
	//-----------------------------------------------------------------------------	
	public void setMeasurement(int i_measurement1, int i_measurement2)
	{
		measurement = new int[2];
		measurement[0] = i_measurement1;
		measurement[1] = i_measurement2;
		numOfSeries = 2;
	}

	//-----------------------------------------------------------------------------
	// setMeasurement
	//-----------------------------------------------------------------------------	
	public void setMeasurement(int i_measurement1, int i_measurement2, int i_measurement3)
	{
		measurement = new int[3];
		measurement[0] = i_measurement1;
		measurement[1] = i_measurement2;
		measurement[2] = i_measurement3;
		numOfSeries = 3;
	}

}
