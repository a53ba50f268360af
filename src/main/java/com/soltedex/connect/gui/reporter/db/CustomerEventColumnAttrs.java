/*
 * Defines the six columns of the customer event log report table, each with a header text
 * localized to the browser's locale and a variable name equal to a column CustomerEventLogDataList
 * selects, listed in the same order as that query.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlPage;
import com.soltedex.connect.gui.html.TableColumnAttrbs;
import com.soltedex.connect.gui.lib.Localizer;

public class CustomerEventColumnAttrs extends TableColumnAttrbs
{
	// constructor
	public CustomerEventColumnAttrs( HtmlPage page )
	{
		super( page );
		// Columns are added during construction, so the layout is complete as soon as the object
		// exists; each addColumn call appends the next column.
		createColumns();
	}// end constructor

	private void createColumns()
	{
		// database column_name == html_variable_name
		addColumn( I18n.get( "reports.view.label.start.time", Localizer.getBrowserLocale() ), "start_datetime", 6 );
		addColumn( I18n.get( "reports.view.label.end.time", Localizer.getBrowserLocale() ), "end_datetime", 6 );
		addColumn( I18n.get( "reports.view.label.events.queue.start", Localizer.getBrowserLocale() ), "num_event_inter_queue_start", 1 ); 
		addColumn( I18n.get( "reports.view.label.events.queue.end", Localizer.getBrowserLocale() ), "num_event_inter_queue_end", 1 );  
		addColumn( I18n.get( "reports.view.label.events.executed", Localizer.getBrowserLocale() ), "total_executed_event", 1 ); 
		addColumn( I18n.get( "reports.view.label.average.execution.time", Localizer.getBrowserLocale() ), "average_execution_time", 1 );
	}
}
