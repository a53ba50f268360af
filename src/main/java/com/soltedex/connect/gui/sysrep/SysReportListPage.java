/*
 * A list page that lets a user pick a system report, a date range and an hour or day interval,
 * then builds that report's data matrix and renders it as HTML table rows or as CSV. The
 * constructor loads the report list and makes sure the navigator holds a report, falling back to
 * the one named by DEFAULT_REPORT. Event handlers copy request parameters into
 * selectedReportIndex, selectedDateVal and selectedIntervalVal. getHTMLTable and getTableAsCsv
 * then compute the matrix from those fields, store its rows as the page list, and emit only the
 * columns marked visible in displayColumnMaskHash. A sort event clears stateChanged, so the next
 * getHTMLTable call renders the current list without recomputing it.
 */
package com.soltedex.connect.gui.sysrep;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.sysreport.SysReport;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumn;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumnList;
import com.soltedex.connect.common.bl.sysreport.SysReportList;
import com.soltedex.connect.common.bl.sysreport.SysReportMatrix;
import com.soltedex.connect.common.bl.sysreport.SysReportMatrixRow;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.html.HashSelect;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ClickEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.ListSortEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class SysReportListPage extends ListPage
{
	public static final String	P_REPORT			= "report";
	public static final String	P_DATE				= "date";
	public static final String	P_INTERVAL			= "interval";

	public static String		ErrorMsg			= "";

	//commands
	public static final String	P_DOWNLOAD			= "dw";
	/**
	 * Name of the measurement checkboxes written by getMeasurementHtml; processEvent(UIEvent)
	 * reads the checked ids back under this name when the command is P_UPDATE.
	 */
	public static final String	P_MEASUREMENT		= "measurement";
	/**
	 * The command strings on this and the next two lines are compared against the event's second
	 * parameter in processEvent(UIEvent).
	 */
	public static final String	P_UPDATE			= "update";
	public static final String	P_CANCEL			= "cancel";
	public static final String	P_DEFAULT			= "default";

	/**
	 * getIntervalSelect uses this as its default, and getIntervalList hard-codes the same 201 and
	 * 202, so the two places must stay in step.
	 */
	public static final int		TIME_INTERVAL_TYPE_HOUR	= 201;
	public static final int		TIME_INTERVAL_TYPE_DAY	= 202;

	/**
	 * Compared against the index of a ListSelectAndGoEvent to decide whether the navigator's
	 * new-report flag is set.
	 */
	public static final int NEW_REPORT = 1001;
	public static final int EDIT_REPORT = 1002;

	/**
	 * Position in sysRepList, taken from the P_REPORT parameter; getHTMLTable and getTableAsCsv
	 * both render the report at this position.
	 */
	private int					selectedReportIndex	= 0;
	/**
	 * Holds only 1 or 2 and is embedded in every header sort link; each sort event flips it.
	 */
	private int					prevSortOrder		= 1;
	/**
	 * Date-range code passed to ReportDate by computeMatrix and preselected in getDateList.
	 */
	private int					selectedDateVal		= 1;
	/**
	 * Starts at 0, unlike getIntervalSelect's default of 201, and only changes when
	 * processEvent(UIEvent) reads P_INTERVAL.
	 */
	private int					selectedIntervalVal	= 0;
	/**
	 * When true, getHTMLTable recomputes the matrix before rendering; when false, it renders the
	 * list already held.
	 */
	private boolean				stateChanged		= true;
	private SysReport			sysReport			= null;
	private SysReportList		sysRepList			= null;
	/**
	 * Captured once when the page is built and used by both number formatters.
	 */
	private Locale				locale				= Localizer.getBrowserLocale();
	
	/**
	 * Whether the measurement checkbox panel is shown; it is cleared on a report change, on
	 * cancel, on update and on default.
	 */
	private boolean 			dispMeasurement		= false;

	/**
	 * Set only by a ClickEvent in processEvent(UIEvent) or by setExport.
	 */
	private boolean				doExport			= false;

	//Object mapping stores here>>>report.getID()----VArray of Columns 
	Hashtable displayColumnMaskHash;

	//report types
	public static final String	TRACKER_REPORT										= "Tracker Report";
	/**
	 * The report-type names are matched against trimmed report names by getSysReport(String).
	 */
	public static final String	MAIL_SENDER_UNDELIVERABLE_BOUNCE_REPORT				= "Mail Sender - Emails sent/undeliverable/bounced";
	public static final String	CUSTOMER_TARGETING_RATE_REPORT						= "Customer Targeting Rate";
	public static final String	EMAIL_CREATING_RATE_REPORT							= "Email Creation Rate";
	public static final String	EVENT_PROCESSING_RATE_REPORT						= "Event Send Throughput/Timing";
	public static final String	EMAIL_REDIRECTIONS_REPORT							= "Mail Receiver/Processor Counters";
	/**
	 * This and the next constant share TRACKER_REPORT's text, so a lookup by either name finds the
	 * same report.
	 */
	public static final String	LINK_REQUESTS_REPORT								= TRACKER_REPORT;
	public static final String	HTML_READ_DETECTIONS_REPORT							= TRACKER_REPORT;
	public static final String	SMS_CREATING_RATE_REPORT							= "SMS Creation Rate";
	public static final String	EMAIL_SMS_UNDELIVERABLE_BOUNCE_REPORT				= "SMS/Mail Sender - Messages sent/undeliverable/bounced";
	public static final String	SMPP_REDIRECTIONS_REPORT							= "SMS Receiver/Processor Counters";
	/**
	 * The constructor looks this name up when the navigator has no report yet.
	 */
	public static final String	DEFAULT_REPORT										= EMAIL_SMS_UNDELIVERABLE_BOUNCE_REPORT;
	//end of report types

	private SysReportMatrix		matrix				= null;

	public SysReportListPage( ReportNavigator nav, HttpServletRequest request )
	{
		super( nav, request );
		sysRepList = SysReport.getSysReportList();

		if( nav.getSysReport() == null )
		{
			// getSysReport(String) returns null when no name matches, so the navigator can still
			// hold no report after this call.
			nav.setSysReport( getSysReport( DEFAULT_REPORT ) );
			nav.setReload( true );
		}
		Debug.kcassert( sysRepList != null );

		nav.setSysReportList( sysRepList );
		// A freshly built list page always starts outside new-report mode.
		nav.setNewReportFlag(false);

		displayColumnMaskHash = new Hashtable();

	}

	public int getTimeSelect()
	{
		// Returns the P_DATE parameter, or 1 when the request lacks it.
		int i = 1;
		if( isQueryParamExist( P_DATE ) )
			i = getIntParam( P_DATE );
		return i;
	}

	public int getIntervalSelect()
	{
		// Returns the P_INTERVAL parameter, or the hour code 201 when the request lacks it.
		int i = TIME_INTERVAL_TYPE_HOUR;
		if( isQueryParamExist( P_INTERVAL ) )
			i = getIntParam( P_INTERVAL );
		return i;
	}

	public void setDisplayMeasurement(boolean display){
		dispMeasurement 	= display;
	}
	
	public boolean isMeasurementVisible(){
		return dispMeasurement;
	}
	
	public void setExport( boolean exp )
	{
		doExport = exp;
	}

	public boolean isExportMode()
	{
		return doExport;
	}

	public void processEvent( UIEvent ev )
	{
		// A click only switches on export mode and returns before any parameters are read.
		if( ev instanceof ClickEvent ) {
			doExport = true;
			return;
		}
		
		// The old index is compared before it is overwritten, so picking a different report closes
		// the measurement panel.
		if( selectedReportIndex!=getIntParam( P_REPORT) ){
			//reset
			dispMeasurement = false;
		}
		selectedReportIndex = getIntParam( P_REPORT );
		selectedDateVal = getIntParam( P_DATE );
		selectedIntervalVal = getIntParam( P_INTERVAL );
		// The report comes from the freshly read index, so all three fields and the navigator
		// agree on the report after this handler.
		SysReport report = (SysReport)sysRepList.elementAt( selectedReportIndex );
		Debug.kcassert( report != null );

		// set the selected report on the nav capsule
		((ReportNavigator)nav).setSysReport( report );
		nav.setSelectedObject( report );

		String	evtName	= ev.getParam2();
		
		if (evtName.equals( P_CANCEL )) {
			dispMeasurement = false;		
		} else if (evtName.equals( P_UPDATE )) {
			// The checked measurement ids are read here. With none checked, the user is alerted
			// and the existing mask stays unchanged.
			long arr[] = getArryLongParam( P_MEASUREMENT );
			if(arr==null || arr.length==0) {
				ev.alertAndStay("At least one measurement has to be visible for the report.");
				return;
			}
			// Ids are boxed as Long because indexOf casts every mask element to Long.
			VArray colList = new VArray(arr.length);
			for(int i=0; i<arr.length; i++) {
				colList.addElement( new Long( arr[i] ) );
			}
			// Replaces the report's whole mask instead of toggling single columns.
			setColumnVisible( report.getID(), colList);			
			dispMeasurement = false;
		} else if (evtName.equals( P_DEFAULT )) {
			// Restores the mask to the report's enabled columns.
			setColumnVisible( report.getID(), getDefaultColumnIds(report) );
			dispMeasurement = false;
		} 
	}

	public void processEvent( ListSortEvent ev )
	{
		super.processEvent( ev );
		// toggle the sort order used by the next header link
		prevSortOrder = (prevSortOrder == 1) ? 2 : 1;
		// This must follow the base handling. Otherwise the next getHTMLTable call would call
		// computeMatrix, and setList would replace the list handled here with fresh rows in matrix
		// order.
		stateChanged = false;
	}

	public void processEvent( ListSelectAndGoEvent ev )
	{
		selectedReportIndex = getIntParam( P_REPORT );
		SysReport report = (SysReport)sysRepList.elementAt( selectedReportIndex );
		Debug.kcassert( report != null );
		// set the selected report on the nav capsule
		((ReportNavigator)nav).setSysReport( report );
		nav.setSelectedObject( report );
		// Index 1 opens the measurement panel. NEW_REPORT sets the new-report flag, and any other
		// index clears it.
		if(ev.getIndex()==1)
			setDisplayMeasurement(true);
		if(ev.getIndex()==NEW_REPORT)
			((ReportNavigator)nav).setNewReportFlag( true );
		else
			((ReportNavigator)nav).setNewReportFlag(false);
	}

	public void processEvent( ListCreateObjectEvent ev )
	{
		((ReportNavigator)nav).setNewReportFlag( true );
		// The new report gets an empty name and is not added to sysRepList; it only becomes the
		// navigator's current report, with a fresh display column bound to it.
		SysReport report = new SysReport("");
		
		((ReportNavigator)nav).setSysReport( report );
		nav.setSelectedObject( report );
		SysReportDisplayColumnList dColumnList = report.getSysReportDisplayColumnList();
		Debug.kcassert(dColumnList!=null);
		SysReportDisplayColumn dC = new SysReportDisplayColumn(report);
		((ReportNavigator)nav).setDColumn( dC );
	}


	public void processEvent( ListDeleteEvent ev )
	{
    	selectedReportIndex = getIntParam( P_REPORT );
    	SysReport report = (SysReport)sysRepList.elementAt( selectedReportIndex );
    	// A report is removed only if it is unlocked, deletable and the user confirms.
    	if (!report.isLocked()) {
    		if (report.canDelete()) {
    			// updateObject runs before the confirmation prompt, so it runs even if the user
    			// cancels.
    			updateObject( ev );
    			
    			if (ev.confirm( "Are you sure you want to delete system report '"+
    							report.getName() +
    							"'?  If yes click OK.  If no click Cancel." ) ) {
    				sysRepList.deleteElement( selectedReportIndex );
    				// Keeps the index in range after removing the last entry: with 3 reports,
    				// deleting index 2 leaves size 2, so the index becomes 1. An emptied list
    				// keeps index 0.
    				if( selectedReportIndex >= sysRepList.size() && selectedReportIndex > 0 )
    					selectedReportIndex = sysRepList.size() - 1;
    			}
    	    }
    	    else {
    	    	ev.alert( "'"+report.getName()+"' is locked and cannot be deleted." );
    	    }
    	}
    	else {
    		ev.alert( "'"+report.getName()+"' is locked and cannot be deleted." );
    	}
	}

	//hashTable is key--report id value--VArray of visible column ids
	public boolean isColumnVisible( long reportID, long columnID )
	{
		// Returns false both for a report with no mask yet and for a column absent from its mask.
		VArray visibleColumns = null;
		if( displayColumnMaskHash.containsKey( new Long( reportID ) ) )
		{
			visibleColumns = (VArray) displayColumnMaskHash.get( new Long( reportID ) );
			if( indexOf( visibleColumns, columnID )!=-1 )
				return true;
		}
		return false;
	}

	/**
	 * Linear scan returning the first position of columnID, or -1. Every element must be a Long,
	 * or the cast throws.
	 */
	public int indexOf( VArray visibleColumns, long columnID )
	{
		for( int i = 0; i < visibleColumns.size(); i++ )
		{
			if( ( (Long) visibleColumns.elementAt( i ) )
							.longValue() == columnID )
				return i;
		}
		return -1;
	}

	/**
	 * Creates an empty mask on first use. Adding an id already present or removing an absent one
	 * changes nothing, so ids never repeat through this method.
	 */
	public void setColumnVisible( long reportID, long columnID, boolean vis )
	{
		VArray visibleColumns = null;
		//if report is not in the hashTable, add it
		if( !displayColumnMaskHash.containsKey( new Long( reportID ) ) )
			displayColumnMaskHash.put( new Long( reportID ), new VArray() );

		//get visible Columns for this report
		visibleColumns = (VArray) displayColumnMaskHash.get( new Long( reportID ) );
		int index = indexOf( visibleColumns, columnID );

		if( vis )
		{
			if( index == -1 )
				visibleColumns.addElement( new Long( columnID ) );
		} else
		{
			if( index != -1 )
				visibleColumns.removeElementAt( index );
		}
		// Puts back the same list object that was just changed in place.
		displayColumnMaskHash.put( new Long( reportID ), visibleColumns );
	}

	// set an entire un-ordered set of visible columns to visible; this
    // will displace any current visible settings
	public void setColumnVisible( long reportID, VArray columnIDs )
	{
		// Stores the caller's VArray itself, so later single-column changes through the other
		// overload modify that same array. Hashtable rejects a null value with
		// NullPointerException.
		displayColumnMaskHash.put( new Long( reportID ), columnIDs );
	}

	protected Compare getCompareObject( int column )
	{
		// Gives the base page a row comparator for the given matrix column index; the header links
		// pass that index.
		return new SysReportColumnCompare( column );
	}

	protected SysReport getSysReport( String name )
	{
		// The first report whose trimmed name equals name exactly (case-sensitive) wins; name
		// itself is not trimmed. Returns null when nothing matches.
		for( int i = 0; i < sysRepList.size(); i++ )
		{
			SysReport report = (SysReport) sysRepList.elementAt( i );
			String repName = report.getName();
			repName = repName != null ? repName.trim() : "";

			if( repName.equals( name ) )
			{
				return report;
			}
		}
		return null;
	}

	protected SysReport getSysReport( int index )
	{
		try
		{
			// Any exception from elementAt, such as an index out of range, yields null.
			return (SysReport) sysRepList.elementAt( index );
		} catch( Exception ex )
		{
		}

		return null;
	}

	public HtmlSelect getReportList()
	{
		HtmlSelect report_select = new HtmlSelect();

		for( int i = 0; i < sysRepList.size(); i++ )
		{
			SysReport report = (SysReport) sysRepList.elementAt( i );
			String repName = report.getName();
			repName = repName != null ? repName.trim() : "";
			// Each option value is the report's list position, the same index the handlers read
			// back through P_REPORT, so the list order must not change between rendering and the
			// event.
			report_select.addElement( repName, i );
		}
		return report_select;
	}

	public HtmlSelect getIntervalList()
	{
		HtmlSelect interval_select = new HtmlSelect();

		String[] all_names = { "Hour", "Day" };
		int[] all_values = { 201, 202 };

		for( int i = 0; i < all_names.length; i++ )
			interval_select.addElement( all_names[i], all_values[i] );

		// Until the first event, selectedIntervalVal is 0, which matches neither option value.
		interval_select.setSelectedValue( selectedIntervalVal );

		return interval_select;

	}

	public HashSelect getDateList()
	{
		HashSelect slDate = new HashSelect(new HashCode("rptime"));
		// The values are the same codes held in selectedDateVal and handed to ReportDate; the call
		// order fixes the display order.
		slDate.addElement(1L);
		slDate.addElement(2L);
		slDate.addElement(13L);
		slDate.addElement(3L);
		slDate.addElement(4L);
		slDate.addElement(9L);
		slDate.addElement(5L);
		slDate.addElement(6L);

		slDate.setSelectedValue(selectedDateVal);

		return slDate;
	}
	
	protected Date includeToday()
	{
		Calendar cal = Calendar.getInstance();
		// Returns today at 23:59:59; the milliseconds of the current time are kept.
		cal.set( Calendar.HOUR_OF_DAY, 23 );
		cal.set( Calendar.MINUTE, 59 );
		cal.set( Calendar.SECOND, 59 );
		return cal.getTime();
	}

	public void computeMatrix( SysReport report )
	{
		// Only the date code is given to ReportDate; its other two arguments are null.
		ReportDate date = new ReportDate( selectedDateVal, null, null );
		DateFormat.getDateTimeInstance(
						DateFormat.SHORT,
						DateFormat.SHORT );
		Debug.HS.println( "get stats from " + date.from() + " to " + date.to() );
		matrix = report.getSysReportMatrix( date.from(), date.to(), selectedIntervalVal );
		BusinessObjectList list = null;

		if( matrix != null )
		{
			// Rows are read through the matrix's cursor, so it is reset first. getNextMatrixRow is
			// then called exactly getRowCount times, and the cursor is reset again so later
			// readers start at the first row.
			matrix.resetCurrentRowIndex();

			list = new BusinessObjectList();
			matrix.getColumnCount();
			for( int row = 0; row < matrix.getRowCount(); row++ )
			{
				list.addObjectToList( matrix.getNextMatrixRow() );
			}

			matrix.resetCurrentRowIndex();
		}

		// With no matrix the page list becomes null; getHTMLTable and getTableAsCsv return a
		// no-data row before they touch the list.
		setList( list );
	}

	public SysReportMatrix getMatrix()
	{
		return matrix;
	}

	public String twoDigitDoubleFormat( Double val )
	{
		// Keeps at most two fraction digits with the locale's grouping, so in a US locale 1234.567
		// becomes "1,234.57". NaN becomes "N.A".
		NumberFormat nf = NumberFormat.getInstance( locale );
		nf.setMaximumFractionDigits( 2 );
		return val.isNaN() ? "N.A" : nf.format( val.doubleValue() );
	}

	private String csvDoubleFormat( Double val )
	{
		NumberFormat nf = NumberFormat.getInstance( locale );
		nf.setMaximumFractionDigits( 2 );
		// Grouping is off so thousands separators add no extra commas to the CSV output; 1234.567
		// becomes "1234.57" in a US locale.
		nf.setGroupingUsed( false );
		return val.isNaN() ? "N.A" : nf.format( val.doubleValue() );
	}

	public VArray getDefaultColumnIds(SysReport report){
		// Collects the ids of enabled display columns as Long, in list order. An empty column list
		// yields an empty mask.
		SysReportDisplayColumnList colList = report.getSysReportDisplayColumnList();
		VArray list = new VArray();
		for(int j=0; j<colList.size(); j++) {
			SysReportDisplayColumn col = (SysReportDisplayColumn) colList.elementAt( j );
			if(col.isEnabled())
				list.addElement( new Long(col.getID()) );
		}
		return list;
	
	}
	public String getMeasurementHtml(SysReport report) {
		String res = "";
		String checked = "";
		SysReportDisplayColumnList dispList = report.getSysReportDisplayColumnList();
		// Writes one checkbox per display column, valued by its id and checked when the column is
		// in the report's mask.
		for(int i=0; i<dispList.size(); i++) {
			SysReportDisplayColumn dispCol = (SysReportDisplayColumn) dispList.elementAt( i );
			checked = isColumnVisible( report.getID(), dispCol.getID() )? "checked" : ""; 
			res += "<INPUT TYPE=checkbox NAME=\"" + P_MEASUREMENT + "\"  VALUE=\""+ dispCol.getID() +"\" " + checked;
            res  += ">";
            res += dispCol.getName() + "<BR>";
            res += "\n";
		}
		return res;
	}

	public void setStateChanged( boolean changed )
	{
		stateChanged = changed;
	}
	
	public boolean getStateChanged(){
		return stateChanged;
	}
	
	public String getHTMLHeader(SysReport report, String[] columnNames, boolean isSplice) {
		SysReportDisplayColumnList dispList = report.getSysReportDisplayColumnList();

		String res = "<tr class=TableHdr> ";
		for( int col = 0; col < columnNames.length; col++ )
		{
			// Column 0 is always shown and becomes the sort link for the date column.
			if( col == 0 )
			{
				res += "<td>";
				res += "<a href=\"javascript:fireKCEvent('"+ListSortEvent.class.getName() +"','"+ col +"','" + prevSortOrder + "')\">" +
						columnNames[col] ;
				res += "</td>";
				continue;
			}

			// Without splicing, matrix column col maps to display column col - 1, and columns
			// missing from the mask are skipped. With splicing, every column is shown.
			if( !isSplice )
			{
				SysReportDisplayColumn dispCol = (SysReportDisplayColumn) dispList.elementAt( col - 1 );
				if( !isColumnVisible( report.getID(), dispCol.getID() ) )
					continue;
			}

			res += "<td>";

			// Each link fires a ListSortEvent with the column index and the current prevSortOrder.
			res += "<a href=\"javascript:fireKCEvent('"+ListSortEvent.class.getName() +"','"+ col +"','" + prevSortOrder + "')\">" +
				columnNames[col] ;
			res += "</td>";
		}
		res += "</tr>";

		return res;
	}

	public String getHeaderAsCsv(SysReport report, String[] columnNames, boolean isSplice) {
		SysReportDisplayColumnList dispList = report.getSysReportDisplayColumnList();

		String res = "";
		// Applies the same column filtering as getHTMLHeader. Every name is followed by a comma,
		// including the last, and the line ends with a newline.
		for( int col = 0; col < columnNames.length; col++ )
		{
			if( col == 0 )
			{
				res += columnNames[col] + ",";
				continue;
			}

			if( !isSplice )
            {
                SysReportDisplayColumn dispCol = (SysReportDisplayColumn) dispList.elementAt( col - 1 );
                if( !isColumnVisible( report.getID(), dispCol.getID() ) )
                    continue;
            }

            res += columnNames[col] + ",";
		}
		res += "\n";

		return res;
	}

	public String getHTMLTable()
	{
		SysReport report = (SysReport)sysRepList.elementAt( selectedReportIndex );
		SysReportDisplayColumnList dispList = report.getSysReportDisplayColumnList();

		// An exception while computing the matrix is logged and returned as a single red error
		// row.
		if(stateChanged) {
			try{
				computeMatrix(report);
			}catch(Exception ex) {
				Throwable t = ex.fillInStackTrace();
				Debug.HS.println(t);
				return "<tr><td align=center><font color=red>"
				+ "Error while retrieving data for the report: " + ex.toString()
				+ " </font></td></tr>";
			}

			// The first time a report is rendered, its mask defaults to its enabled columns.
			if( !displayColumnMaskHash.containsKey( new Long( report.getID() ) ) ||
				displayColumnMaskHash.get( new Long( report.getID() ) ) == null )
				setColumnVisible( report.getID(), getDefaultColumnIds(report) );
			
		} else {
			stateChanged = false;			
		}

		boolean isSplice = false;
		String res = "";
		if( matrix == null )
			return "<tr><td align=center >No data available for the report</td></tr>";
		// The matrix is expected to hold one date column plus one per display column. For example,
		// 4 display columns need 5 names; any other count disables the position mapping, so all
		// columns are shown.
		isSplice = ( ( dispList.size() + 1 ) != matrix.getColumnNames().length );
		res = getHTMLHeader( report, matrix.getColumnNames(), isSplice );

		int numCols = matrix.getColumnCount();
		// A single column means only dates, so no measurements are rendered.
		if( numCols == 1 )
			return "<tr><td align=center >No measurements available for the report</td></tr>";

		BusinessObjectList list = getList();

		for( int row = 0; row < list.size(); row++ )
		{
			SysReportMatrixRow matrixRow = (SysReportMatrixRow) list.elementAt( row );
			// Row 0 gets the even style, and the styles alternate from there.
			if (row%2 == 0) {
				res += "<tr class=\"TableData TableDataEven\"> ";				
			}
			else {
				res += "<tr class=\"TableData TableDataOdd\"> ";				
			}
			for( int col = 0; col < numCols; col++ )
			{
				if( col == 0 )
				{
					res += "<td nowrap>";
					res += CRMUtils.getHtmlTimeDate(matrixRow.getDate());
					res += "</td>";
					continue;
				}
				if( !isSplice )
				{
					SysReportDisplayColumn dispCol = (SysReportDisplayColumn) dispList.elementAt( col - 1 );
					if( !isColumnVisible( report.getID(), dispCol.getID() ) )
						continue;
				}
				res += "<td align=right>";
				// Matrix values go through twoDigitDoubleFormat, so NaN shows as "N.A".
				res += twoDigitDoubleFormat( matrixRow.getValueAt(col) );
				res += "</td>";
			}
			res += "</tr>";
		}
		return res;
	}

	public String getTableAsCsv()
	{

		SysReport report = (SysReport)sysRepList.elementAt( selectedReportIndex );
		SysReportDisplayColumnList dispList = report.getSysReportDisplayColumnList();
		// Recomputes the matrix on every call, regardless of stateChanged, and no exception is
		// caught here.
		computeMatrix(report);

		if( !displayColumnMaskHash.containsKey( new Long( report.getID() ) ) ||
				displayColumnMaskHash.get( new Long( report.getID() ) ) == null )
			setColumnVisible( report.getID(), getDefaultColumnIds(report) );

		boolean isSplice = false;
		String res = "";
		if( matrix == null ) return "<tr><td>No data available for the report</td></tr>";
		isSplice = ( ( dispList.size() + 1 ) != matrix.getColumnNames().length );
		res = getHeaderAsCsv( report, matrix.getColumnNames(), isSplice );

		int numCols = matrix.getColumnCount();
		if( numCols == 1 ) return "<tr><td>No measurements available for the report.</td></tr>";
		BusinessObjectList list = getList();

		for( int row = 0; row < list.size(); row++ )
		{
			SysReportMatrixRow matrixRow = (SysReportMatrixRow) list.elementAt( row );
			// Each row starts with its date, then the visible values, each followed by a comma;
			// rows end with a newline.
			for( int col = 0; col < numCols; col++ )
			{
				if( col == 0 )
				{
					res += CRMUtils.getHtmlTimeDate(matrixRow.getDate());
					res += ",";
					continue;
				}
				if( !isSplice )
				{
					SysReportDisplayColumn dispCol = (SysReportDisplayColumn) dispList.elementAt( col - 1 );
					if( !isColumnVisible( report.getID(), dispCol.getID() ) )
						continue;
				}
				res += csvDoubleFormat( matrixRow.getValueAt(col) );
				res += ",";
			}
			res += "\n";
		}
		return res;
	}

	/**
	 * Orders matrix rows by one column: column 0 by date, any other column by numeric value.
	 */
	class SysReportColumnCompare implements Compare
	{
		private int	col		= 0;

		public SysReportColumnCompare( int col )
		{
			this.col = col;
		}

		/**
		 * Changes the column, so one comparator can be reused for another sort.
		 */
		public void setColumn( int col )
		{
			this.col = col;
		}

		public int getColumn()
		{
			return col;
		}

		public int compare( Object obj1, Object obj2 )
		{
			Debug.kcassert( obj1 != null );
			Debug.kcassert( obj2 != null );

			SysReportMatrixRow matrixRow1 = (SysReportMatrixRow) obj1;
			SysReportMatrixRow matrixRow2 = (SysReportMatrixRow) obj2;

			switch( col )
			{
			case 0:
				// dates
				Date date1 = matrixRow1.getDate();
				Date date2 = matrixRow2.getDate();


				// A missing date counts as the epoch, so such rows sort before any dated row.
				if( date1 == null )
				{
					date1 = new Date( 0 );
				}

				if( date2 == null )
				{
					date2 = new Date( 0 );
				}

				long dif = date1.getTime() - date2.getTime();

				if( dif > 0 )
					return 1;
				if( dif < 0 )
					return -1;
				// Equal dates fall through to the final return of 0.
				break;
			default:

				Double v1 = matrixRow1.getValueAt( col );
				Double v2 = matrixRow2.getValueAt( col );

				// If either value is NaN or infinite, the rows compare as equal.
				if( v1.isNaN() || v2.isNaN() || v1.isInfinite() || v2.isInfinite() )
					return 0;

				double val1 = v1.doubleValue();
				double val2 = v2.doubleValue();

				// For example, 3.5 against 2.0 gives 1, and equal values give 0.
				return (val1 > val2) ? 1 : ((val1 < val2) ? -1 : 0);
			}

			return 0;
		}

	}
}
