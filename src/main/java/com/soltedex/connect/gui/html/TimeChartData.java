/*
 * Builds chart data for a time axis from a record list by appending values with add: first the
 * series count plus one and the point count, then one index per point, then each series as a
 * running total of its measurement column, one value per record.
 */
package com.soltedex.connect.gui.html;

import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.util.Date;

public class TimeChartData extends ChartData
{
	private ReportDate date = null;


	public TimeChartData(final DataList i_list, final TableColumnAttrbs i_attribs,
													final int i_timeScale,
													final Date customStartDate,
													final Date customEndDate)
	{
		super(i_list, i_attribs);

		date = new ReportDate(i_timeScale, customStartDate, customEndDate);
	}

	public String getData()
	{
		String data = "";
		int nPoints = list.size();
		list.setToStart();

		data = add(data, numOfSeries + 1);	// do we need a left-most category ?
		data = add(data, nPoints);	// how many points on the x-axis axis

		for(int i = 0; i < nPoints; i++)
			data = add(data, i);

		for(int i = 0; i < numOfSeries; i++)
		{
			// Each series walks the whole list, so it must be rewound after the previous series
			// used it up.
			list.setToStart();
			// The total restarts for each series; for example, values 2, 3 and 5 give 2, 5 and 10.
			double val = 0;

			// running total of the series, one value per point
			while(list.hasMoreElements())
			{
				DataObject dob = list.nextDataObject();
				val += dob.getDouble(columnAttribs.getName(measurement[i]));

				data = add(data, Double.toString(val));
			}
		}

		return data;
	}

	private int getNumOfPoints()
	{
		return date.getNumOfPoints();
	}
}
