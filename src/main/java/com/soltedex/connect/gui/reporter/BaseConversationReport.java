/*
 * Builds campaign conversation report pages as an HTML table, a CSV file or chart data, all from
 * one DataList, and chooses the columns shown with long bitmasks. Each column constant is its own
 * bit, and column lists are summed into masks. The constructor sets availableMeasurement and
 * displayColumnMask from the general lists, and subclasses may then replace both. Subclasses
 * override loadList to fill the list lazily: each output method loads it first while it is still
 * null, then passes it with columnAttributes to HtmlTable, CsvFile or ChartData. Which columns
 * exist depends on the instance-log setting, which each object reads once.
 */
package com.soltedex.connect.gui.reporter;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.dbm.UseValuesFromInstanceLog;
import com.soltedex.connect.gui.html.ChartData;
import com.soltedex.connect.gui.html.CsvFile;
import com.soltedex.connect.gui.html.HtmlPage;
import com.soltedex.connect.gui.html.HtmlTable;
import com.soltedex.connect.gui.html.TableColumnAttrbs;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.ConRepColumnAttrs;

import java.util.Locale;

public class BaseConversationReport extends BaseConversationPage
	implements HtmlPage {
	/**
	 * Values returned by getChartSelect(). Each one picks a label in getChartSeriesNames and a
	 * pair of numbers for chart.setMeasurement in setChartSeries.
	 */
	public final static int CHART_MESSAGE = 1;
	public final static int CHART_LINKS  = 2;
	public final static int CHART_OFFERS  = 3;
	public final static int CHART_OFFERS_CONVERTED  = 4;
	public final static int CHART_REPLIES  = 5;
	
	/**
	 * Each column flag is a distinct power of two, from 2^0 here up to 2^36, so any set of columns
	 * fits in one long and can be combined or tested with bitwise OR and AND.
	 */
	public final static long CAMPAIGN_STATUS 				= (long) 1;
	public final static long TOTAL_MESSAGES_SENT 			= (long) 2;
	public final static long TOTAL_SMS_SENT 				= (long) 4;
	public final static long TOTAL_MESSAGES_BOUNCED 		= (long) 8;
	public final static long TOTAL_SMS_BOUNCED 				= (long) 16;
	public final static long PERCENT_MESSAGES_BOUNCED 		= (long) 32;
	public final static long PERCENT_SMS_BOUNCED 			= (long) 64;
	public final static long TOTAL_MESSAGES_UNDELIVERED 	= (long) 128;
	public final static long TOTAL_SMS_UNDELIVERED 			= (long) 256;
	public final static long PERCENT_MESSAGES_UNDELIVERED 	= (long) 512;
	public final static long PERCENT_SMS_UNDELIVERED 		= (long) 1024;
	public final static long TOTAL_MESSAGES_DELIVERED 		= (long) 2048;
	public final static long TOTAL_SMS_DELIVERED 			= (long) 4096;
	public final static long TOTAL_MESSAGES_CLICKED 		= (long) 8192;
	public final static long PERCENT_MESSAGES_CLICKED 		= (long) 16384;
	public final static long TOTAL_HTML_MESSAGES_OPENED 	= (long) 32768;
	public final static long PERCENT_HTML_MESSAGES_OPENED	= (long) 65536;
	public final static long TOTAL_LINKS_CLICKED			= (long) 131072;
	public final static long CLICKS_PER_MESSAGE_DELIVERED	= (long) 262144;
	public final static long DIRECT_MESSAGES_CONVERTED		= (long) 524288;
	public final static long PERCENT_DIRECT_MESSAGES_CONVERTED	= (long) 1048576;
	public final static long REFERRAL_MESSAGES_CONVERTED	= (long) 2097152;
	public final static long PERCENT_REFERRAL_MESSAGES_CONVERTED	= (long) 4194304;
	public final static long TOTAL_MESSAGES_CONVERTED		= (long) 8388608;
	public final static long PERCENT_MESSAGES_CONVERTED		= (long) 16777216;
	public final static long TOTAL_CLICK_VALUE				= (long) 33554432;
	public final static long DIRECT_CONVERSION_VALUE		= (long) 67108864;
	public final static long REFERRAL_CONVERSION_VALUE		= (long) 134217728;
	public final static long TOTAL_CONVERSION_VALUE			= (long) 268435456;
	public final static long AVERAGE_DIRECT_CONVERSION_VALUE	= (long) 536870912;
	public final static long AVERAGE_REFERRAL_CONVERSION_VALUE	= (long) 1073741824;
	/**
	 * From 2^31 on the values are beyond int range, so they must be long literals; a plain
	 * 2147483648 would not compile.
	 */
	public final static long AVERAGE_CONVERSION_VALUE		= 2147483648L;
	public final static long TOTAL_UNSUBSCRIBES				= 4294967296L;
	public final static long TOTAL_SMS_UNSUBSCRIBES			= 8589934592L;
	public final static long UNSUBSCRIBES_RATE				= 17179869184L;
	public final static long SMS_UNSUBSCRIBES_RATE			= 34359738368L;
	public final static long PROJECTED_ATTRITION_VALUE      = 68719476736L;
	public final static long AVAILABLE_FOR_LINK				= 0L;
	public final static long DEFAULT_FOR_LINK				= 0L;
	public final static long AVAILABLE_FOR_TIME				= 0L;
	public final static long DEFAULT_FOR_TIME				= 0L;
	
	/**
	 * Type codes for getMeasurement(pane, type). CONV, and any code not listed there, selects the
	 * general column list.
	 */
	public static final int CONV = 100;
	public static final int LINK = 101;
	public static final int TIME = 102;
	public static final int DOMAIN = 103;
	public static final int SMPP = 104;
	
	/**
	 * Pane codes for getMeasurement. They reuse the values of CONV and LINK but are read from a
	 * different argument, so they cannot clash.
	 */
	public static final int LEFT_PANE = 100;
	public static final int RIGHT_PANE = 101;

	/**
	 * Stays null until loadList or setDataList sets it.
	 */
	protected DataList list = null;
	/**
	 * Built once by loadChart and then reused, so a list set later does not change the chart.
	 */
	protected ChartData chart = null;
	/**
	 * Base URL that subclass getLinkUrl methods put in front of the query string.
	 */
	protected String linkUrl;
	/**
	 * When true, every available-column list drops its undelivered measures, and the general and
	 * time lists also drop their SMS measures.
	 */
	private boolean fetchInstanceLog = 
		UseValuesFromInstanceLog.getInstance().getBoolean();
		
	protected TableColumnAttrbs columnAttributes = null;
	/**
	 * Mask of the columns this report can show. getTable, getTableAsCsv and CampDomain.getSummary
	 * AND the requested mask with it.
	 */
	protected long availableMeasurement = 0;
	/**
	 * Browser locale taken at construction; CampDomain uses it for its heading.
	 */
	protected Locale loc = Localizer.getBrowserLocale();
	/**
	 * Set to true by CampDomain.
	 */
	public boolean thisIsTimePage = false;
	
	/**
	 * Both column getters are overridable and are called here, so a subclass override runs before
	 * that subclass's own field initializers. CampDomain and others reassign both masks after this
	 * returns, and addDefaultTableAttributes runs last so an override can already use
	 * columnAttributes.
	 */
	public BaseConversationReport(){
		availableMeasurement = getMeasurement(getAvailableColumns());
		displayColumnMask = getMeasurement(getDefaultColumns()); 
		columnAttributes = new ConRepColumnAttrs(this);
		addDefaultTableAttributes();
	}
	
	public long getAvailableMeasurement(){
		return availableMeasurement;
	}
	
	/**
	 * Adds the flags into one mask. Because each flag is a distinct bit, the sum equals their
	 * bitwise OR only if no value repeats. For {TOTAL_MESSAGES_SENT, TOTAL_MESSAGES_BOUNCED} it
	 * returns 2 + 8 = 10. Listing TOTAL_MESSAGES_SENT twice would give 4, which is the
	 * TOTAL_SMS_SENT bit. An empty array gives 0.
	 */
	public static long getMeasurement(long[] vals){
		long sum = 0;
		String str = new String();
		
		for(int i=0; i<vals.length; i++){
				str += String.valueOf(vals[i]) + " + ";
				sum += vals[i];
		}
		
		return sum;
	
	}
	
	/**
	 * Returns the mask for one half of a report type's available columns, so a page can split
	 * those columns across two panes.
	 */
	public long getMeasurement(int pane, int type){
		long val = 0;
		long[] measurements = null;
		
		switch(type) {
			case LINK : 
				 measurements = getAvailableColumnsForLink();
				 break;
			case TIME :
				 measurements = getAvailableColumnsForTime();
				 break;
			case DOMAIN :
				 measurements = getAvailableColumnsForDomain();
				 break;
			case SMPP :
				 measurements = getAvailableColumnsForSmpp();
				 break;
			default : 
				 measurements = getAvailableColumns();
		  }
		
		// A null list yields a mask of 0.
		if(measurements == null) return val;
		
		//now we have the correct measurements to find the mask for.
		int from=0;
		int to=0;
		
		// LEFT_PANE takes the first length/2 entries and RIGHT_PANE the rest, so an odd extra
		// column goes right. The 11 link columns split into indices 0-4 and 5-10. With a single
		// entry, both panes get it. Any other pane code leaves from and to at 0 and returns 0.
		switch(pane) {
			case LEFT_PANE :
				from = 0;
				to = (measurements.length<2?measurements.length:measurements.length/2);
				break;
			case RIGHT_PANE :
				from = (measurements.length>=2?measurements.length/2:measurements.length-1);
				to = measurements.length;
				break;
			default :
				break;
		}
		
		for(int i=from; i<to; i++){
			val += measurements[i];
		}
		
		return val;
	}

	/**
	 * A list set here is non-null, so the lazy loadList calls are skipped; a chart that is already
	 * built keeps its old rows.
	 */
	public void setDataList(DataList i_list){
		this.list = i_list;
	}	
	
	/**
	 * Loads and sorts the same way as getTable, but returns the table object and applies
	 * displayColumnMask without restricting it to availableMeasurement.
	 */
	public HtmlTable getHtmlTable(){
		if(list == null){
			loadList();
		}
		// Sorts in place only when there are columns and sortNum is zero or more. The column index
		// comes from the "sort" parameter, and the direction comes from "order", which defaults to
		// true.
		if ((columnAttributes.size() > 0) && (sortNum >= 0)) {
			int col_num = getIntParam("sort");
			String col_name = columnAttributes.getName(col_num);
			int col_type = columnAttributes.getFieldType(col_num);
			CompareByColumn my_compare = new CompareByColumn(col_name,col_type);
			boolean sort_order = getBoolParam("order", true);
			list.sortByColumn(my_compare, sort_order);
		}
		
		HtmlTable t = new HtmlTable(list, columnAttributes);
		t.setColumnsToDisplay(displayColumnMask);

		return t;
	}
	
	public String getTable() {
		if (list == null) {
			loadList();
		} 
		if ((columnAttributes.size() > 0) && (sortNum >= 0)) {
			int col_num = getIntParam("sort");
			String col_name = columnAttributes.getName(col_num);
			int col_type = columnAttributes.getFieldType(col_num);
			CompareByColumn my_compare = new CompareByColumn(col_name,col_type);
			boolean sort_order = getBoolParam("order", true);
			list.sortByColumn(my_compare, sort_order);
		}
		HtmlTable t = new HtmlTable(list, columnAttributes);
		// The AND drops default columns this report cannot show. In instance-log mode
		// TOTAL_SMS_SENT (4) is in the default list but not in the available one, so that bit is
		// cleared.
		t.setColumnsToDisplay(displayColumnMask & availableMeasurement);
		return t.getHTML();
	}

	/**
	 * Every chart getter goes through loadChart, so the first one called builds the chart and the
	 * rest reuse it.
	 */
	public String getChartSeriesLabels() {
		loadChart();
		return chart.getSeriesLabels();
	}
	
	/**
	 * Does not need the chart or the list. An unknown chart selection returns an empty string.
	 */
	public String getChartSeriesNames() {
		String res = "";
		switch(getChartSelect()) {
			case CHART_MESSAGE:
			case CHART_LINKS:
			case CHART_OFFERS:
				res = I18n.get("reports.view.label.sent.clicked", Localizer.getBrowserLocale());
				break;
			case CHART_OFFERS_CONVERTED:
				res = I18n.get("reports.view.label.sent.converted", Localizer.getBrowserLocale());
				break;
			case CHART_REPLIES:
				res = I18n.get("reports.view.label.expected.received", Localizer.getBrowserLocale());
				break;
		}
		return res;
	}
	
	public String getChartNames() {	
		loadChart();
		return chart.getNames();
	}

	public String getChartData() {
		loadChart();
		return chart.getData();
	}
	
	/**
	 * Loads the list first if it is still null, then chooses which pair is measured.
	 */
	protected void loadChart() {
		if (chart != null) return;
		if (list == null){
			loadList();
		}
		chart = new ChartData(list, columnAttributes);
		setChartSeries();
	}
	
	/**
	 * CHART_OFFERS and CHART_OFFERS_CONVERTED share the first value 7. An unknown selection passes
	 * 0 and 0.
	 */
	protected void setChartSeries() {
		int sent=0;
		int clicked=0;
		switch(getChartSelect()) {
			case (CHART_MESSAGE):
				sent=1;
				clicked=2;
				break;
			case (CHART_LINKS):
				sent=4;
				clicked=5;
				break;
			case (CHART_OFFERS):
				sent=7;
				clicked=8;
				break;
			case (CHART_OFFERS_CONVERTED):
				sent=7;
				clicked=10;
				break;
			case (CHART_REPLIES):
				sent=12;
				clicked=13;
				break;
		}
		chart.setMeasurement(sent, clicked);
	}
	
	/**
	 * Uses the same column mask as getTable but does not sort, so rows keep list order.
	 */
	public String getTableAsCsv() {
		if (list == null) loadList();
		CsvFile t = new CsvFile(list, columnAttributes);
		t.setColumnsToDisplay(displayColumnMask & availableMeasurement);
		return t.generateFile();
	}

	/**
	 * The default only logs and leaves list null. Subclasses override it; otherwise callers must
	 * fill the list through loadList(sql) or setDataList before using an output method.
	 */
	protected void loadList() {		
		Errors.println("call loadList(sql) or override this method");
	}

	/**
	 * Replaces any current list with one built from the given SQL.
	 */
	public void loadList(String i_sql) {
		this.list = new DataList(i_sql);
	}

	@Override
	public void setLinkUrl(String i_linkUrl) {
		this.linkUrl = i_linkUrl;
	}

	@Override
	public String getLinkUrl(int row, int col) {
		return null;
	}

	public void setHeaderAttrib(String attrib) {
		columnAttributes.setHeaderAttrib(attrib);
	}

	public void setHtmlAttrib(String attrib) {
		columnAttributes.setHtmlAttrib(attrib);
	}

	public void setHeaderRowAttrib(String attrib) {
		columnAttributes.setHeaderRowAttrib(attrib);
	}

	public void setHtmlRowAttrib(String attrib) {
		columnAttributes.setHtmlRowAttrib(attrib);
	}

	public void setAlternateLineColors(String fColor, String sColor) {
		columnAttributes.setAlternateLineColors(fColor, sColor);
	}

	protected void addDefaultTableAttributes(){

	}

	/**
	 * Column 0 is the name column that each subclass inserts first.
	 */
	public void setNameAttributes(String attrib) {
		columnAttributes.setHtmlAttrib(0, attrib);
	}

	/**
	 * True when nothing is loaded yet or the list is empty; it does not call loadList.
	 */
	public boolean isNoData() {
		return (list == null || list.size() == 0);
	}

	/**
	 * Unlike isNoData, this needs a list that is already loaded.
	 */
	public int size() {
		return list.size();
	}

    /**
     * The order matters for the pane split in getMeasurement. Instance-log mode gives 26
     * email-only columns; otherwise there are 36, which add the SMS and undelivered measures. No
     * list here includes CAMPAIGN_STATUS.
     */
    protected long[] getAvailableColumns(){
    	if(fetchInstanceLog) {
    		long array[] = {
	    		TOTAL_MESSAGES_SENT,
				TOTAL_MESSAGES_BOUNCED,
				PERCENT_MESSAGES_BOUNCED,
				TOTAL_MESSAGES_DELIVERED,
				TOTAL_MESSAGES_CLICKED,
				PERCENT_MESSAGES_CLICKED,
				TOTAL_HTML_MESSAGES_OPENED,
				PERCENT_HTML_MESSAGES_OPENED,
				TOTAL_LINKS_CLICKED,
				CLICKS_PER_MESSAGE_DELIVERED,
				DIRECT_MESSAGES_CONVERTED,
				PERCENT_DIRECT_MESSAGES_CONVERTED,
				REFERRAL_MESSAGES_CONVERTED,
				PERCENT_REFERRAL_MESSAGES_CONVERTED,
				TOTAL_MESSAGES_CONVERTED,
				PERCENT_MESSAGES_CONVERTED,
				TOTAL_CLICK_VALUE,
				DIRECT_CONVERSION_VALUE,
				REFERRAL_CONVERSION_VALUE,
				TOTAL_CONVERSION_VALUE,
				AVERAGE_DIRECT_CONVERSION_VALUE,
				AVERAGE_REFERRAL_CONVERSION_VALUE,
				AVERAGE_CONVERSION_VALUE,
				TOTAL_UNSUBSCRIBES,
				UNSUBSCRIBES_RATE,
				PROJECTED_ATTRITION_VALUE
			};
	    	return array;
    		 
    	} else {
    	 	 long array[] = {
    	 	 	TOTAL_MESSAGES_SENT,
    	 	 	TOTAL_SMS_SENT,
    		 	TOTAL_MESSAGES_BOUNCED,
    		 	TOTAL_SMS_BOUNCED,
    		 	PERCENT_MESSAGES_BOUNCED,
    		 	PERCENT_SMS_BOUNCED,
    		 	TOTAL_MESSAGES_UNDELIVERED,
    		 	TOTAL_SMS_UNDELIVERED,
    		 	PERCENT_MESSAGES_UNDELIVERED,
    		 	PERCENT_SMS_UNDELIVERED,
    		 	TOTAL_MESSAGES_DELIVERED,
    		 	TOTAL_SMS_DELIVERED,
    		 	TOTAL_MESSAGES_CLICKED,
    		 	PERCENT_MESSAGES_CLICKED,
    		 	TOTAL_HTML_MESSAGES_OPENED,
    		 	PERCENT_HTML_MESSAGES_OPENED,
    	 	 	TOTAL_LINKS_CLICKED,
    	 	 	CLICKS_PER_MESSAGE_DELIVERED,
    	 	 	DIRECT_MESSAGES_CONVERTED,
    	 	 	PERCENT_DIRECT_MESSAGES_CONVERTED,
    	 	 	REFERRAL_MESSAGES_CONVERTED,
    	 	 	PERCENT_REFERRAL_MESSAGES_CONVERTED,
    	 	 	TOTAL_MESSAGES_CONVERTED,
    		 	PERCENT_MESSAGES_CONVERTED,
    		 	TOTAL_CLICK_VALUE,
    		 	DIRECT_CONVERSION_VALUE,
    		 	REFERRAL_CONVERSION_VALUE,
    		 	TOTAL_CONVERSION_VALUE,
    		 	AVERAGE_DIRECT_CONVERSION_VALUE,
    		 	AVERAGE_REFERRAL_CONVERSION_VALUE,
    		 	AVERAGE_CONVERSION_VALUE,
    	 	 	TOTAL_UNSUBSCRIBES,
    	 	 	TOTAL_SMS_UNSUBSCRIBES,
    	 	 	UNSUBSCRIBES_RATE,
    	 	 	SMS_UNSUBSCRIBES_RATE,
    	 	 	PROJECTED_ATTRITION_VALUE
			};

    		return array;
    	}
    }
    
    
    /**
     * The constructor uses this for displayColumnMask. It mixes email and SMS columns, and
     * getTable relies on the availableMeasurement AND to drop the ones a mode lacks.
     */
    protected long[] getDefaultColumns(){
    
    	 long array[] = {
    	 	TOTAL_MESSAGES_DELIVERED,
    	 	TOTAL_MESSAGES_CLICKED,
    	 	PERCENT_MESSAGES_CLICKED,
    	 	PERCENT_HTML_MESSAGES_OPENED,
    	 	CLICKS_PER_MESSAGE_DELIVERED,
    	 	TOTAL_MESSAGES_CONVERTED,
    		TOTAL_CONVERSION_VALUE,
    		UNSUBSCRIBES_RATE,
    		TOTAL_SMS_SENT
		};
    		
    	return array;
    }


    /**
     * Counts and values only, with no percentages, rates or averages. The SMS and undelivered
     * counts appear only outside instance-log mode.
     */
    protected long[] getAvailableColumnsForTime(){
		
		if(fetchInstanceLog) {
	    	 long array[] = {
	    	 	TOTAL_MESSAGES_SENT,
		    	TOTAL_MESSAGES_BOUNCED,
		    	TOTAL_MESSAGES_CLICKED,
		    	TOTAL_HTML_MESSAGES_OPENED,
		    	TOTAL_LINKS_CLICKED,
		    	DIRECT_MESSAGES_CONVERTED,
		    	REFERRAL_MESSAGES_CONVERTED,
		    	TOTAL_MESSAGES_CONVERTED,
		    	TOTAL_CLICK_VALUE,
		    	DIRECT_CONVERSION_VALUE,
		    	REFERRAL_CONVERSION_VALUE,
		    	TOTAL_CONVERSION_VALUE,
		    	TOTAL_UNSUBSCRIBES
			};
			return array;
		} else {
			
			 long array[] = {
	    	 	TOTAL_MESSAGES_SENT,
	    	 	TOTAL_SMS_SENT,
		    	TOTAL_MESSAGES_BOUNCED,
		    	TOTAL_SMS_BOUNCED,
		    	TOTAL_MESSAGES_UNDELIVERED,
		    	TOTAL_SMS_UNDELIVERED,
		    	TOTAL_MESSAGES_CLICKED,
		    	TOTAL_HTML_MESSAGES_OPENED,
		    	TOTAL_LINKS_CLICKED,
		    	DIRECT_MESSAGES_CONVERTED,
		    	REFERRAL_MESSAGES_CONVERTED,
		    	TOTAL_MESSAGES_CONVERTED,
		    	TOTAL_CLICK_VALUE,
		    	DIRECT_CONVERSION_VALUE,
		    	REFERRAL_CONVERSION_VALUE,
		    	TOTAL_CONVERSION_VALUE,
		    	TOTAL_UNSUBSCRIBES,
		    	TOTAL_SMS_UNSUBSCRIBES	
			};
			
    		return array;
		}
    }
    
    /**
     * Includes SMS counts in both modes, although the instance-log time list has none of them.
     */
    protected long[] getDefaultColumnsForTime(){
    
    	 long array[] = {
    	 	TOTAL_MESSAGES_SENT,
    	 	TOTAL_SMS_SENT,
    	 	TOTAL_MESSAGES_BOUNCED,
    	 	TOTAL_SMS_BOUNCED,
    		TOTAL_MESSAGES_CLICKED,
    		TOTAL_HTML_MESSAGES_OPENED,
    		TOTAL_LINKS_CLICKED,
    		TOTAL_MESSAGES_CONVERTED,
    		TOTAL_CONVERSION_VALUE
		};
    		
    	return array;
    }
    
    /**
     * Click and conversion measures only, the same in both modes.
     */
    protected long[] getAvailableColumnsForLink(){
    
    	long[] availCols = {
    		TOTAL_LINKS_CLICKED,
			DIRECT_MESSAGES_CONVERTED,
			REFERRAL_MESSAGES_CONVERTED,
			TOTAL_MESSAGES_CONVERTED,
			TOTAL_CLICK_VALUE,
			DIRECT_CONVERSION_VALUE,
			REFERRAL_CONVERSION_VALUE,
			TOTAL_CONVERSION_VALUE,
			AVERAGE_DIRECT_CONVERSION_VALUE,
			AVERAGE_REFERRAL_CONVERSION_VALUE,
			AVERAGE_CONVERSION_VALUE
		};
    	
    	return availCols;
    }
    
    protected long[] getDefaultColumnsForLink(){
    
    	long[] defaultCols = {
			TOTAL_LINKS_CLICKED,
			TOTAL_MESSAGES_CONVERTED,
			TOTAL_CLICK_VALUE,
			TOTAL_CONVERSION_VALUE
		};
    	
		return defaultCols;
	}

    /**
     * Same as the link list except that it leaves out TOTAL_CONVERSION_VALUE.
     */
    protected long[] getAvailableColumnsForInterest(){
    
    	long[] availCols = {
    		TOTAL_LINKS_CLICKED,
			DIRECT_MESSAGES_CONVERTED,
			REFERRAL_MESSAGES_CONVERTED,
			TOTAL_MESSAGES_CONVERTED,
			TOTAL_CLICK_VALUE,
			DIRECT_CONVERSION_VALUE,
			REFERRAL_CONVERSION_VALUE,
			AVERAGE_DIRECT_CONVERSION_VALUE,
			AVERAGE_REFERRAL_CONVERSION_VALUE,
			AVERAGE_CONVERSION_VALUE
		};
    	
		return availCols;
	}
    
    protected long[] getDefaultColumnsForInterest(){
    
    	long[] defaultCols = {
			TOTAL_LINKS_CLICKED,
			TOTAL_MESSAGES_CONVERTED,
			TOTAL_CLICK_VALUE
		};
    	
		return defaultCols;
	}
	
	/**
	 * Email measures per domain, without conversion columns. Undelivered counts appear only
	 * outside instance-log mode.
	 */
	protected long[] getAvailableColumnsForDomain(){
    	if(fetchInstanceLog) {
	    	 long array[] = {
	    		TOTAL_MESSAGES_SENT,
				TOTAL_MESSAGES_BOUNCED,
				PERCENT_MESSAGES_BOUNCED,
				TOTAL_MESSAGES_DELIVERED,
				TOTAL_MESSAGES_CLICKED,
				PERCENT_MESSAGES_CLICKED,
				TOTAL_HTML_MESSAGES_OPENED,
				PERCENT_HTML_MESSAGES_OPENED,
				TOTAL_LINKS_CLICKED,
				CLICKS_PER_MESSAGE_DELIVERED,
				TOTAL_UNSUBSCRIBES,
				UNSUBSCRIBES_RATE
			};
    	
    		return array;
    	} else {
    		 long array[] = {
    	 		TOTAL_MESSAGES_SENT,
    		 	TOTAL_MESSAGES_BOUNCED,
    		 	PERCENT_MESSAGES_BOUNCED,
    		 	TOTAL_MESSAGES_UNDELIVERED,
    		 	PERCENT_MESSAGES_UNDELIVERED,
    		 	TOTAL_MESSAGES_DELIVERED,
    		 	TOTAL_MESSAGES_CLICKED,
    		 	PERCENT_MESSAGES_CLICKED,
    		 	TOTAL_HTML_MESSAGES_OPENED,
    		 	PERCENT_HTML_MESSAGES_OPENED,
    	 	 	TOTAL_LINKS_CLICKED,
    	 	 	CLICKS_PER_MESSAGE_DELIVERED,
    	 	 	TOTAL_UNSUBSCRIBES,
    	 	 	UNSUBSCRIBES_RATE
			};
    		return array;
    	}
    }

    protected long[] getDefaultColumnsForDomain(){
    	 long array[] = {
    		TOTAL_MESSAGES_SENT,
    		TOTAL_MESSAGES_BOUNCED,
			TOTAL_MESSAGES_CLICKED,
			TOTAL_HTML_MESSAGES_OPENED,
    		TOTAL_LINKS_CLICKED,
    		TOTAL_UNSUBSCRIBES
		};
    	
    	return array;
    }
    
    /**
     * SMS-only counterpart of the domain list.
     */
    protected long[] getAvailableColumnsForSmpp(){
    
    	if(fetchInstanceLog) {
      	 	long array[] = { 
      	 	TOTAL_SMS_SENT,
		    TOTAL_SMS_BOUNCED,
		    PERCENT_SMS_BOUNCED,
		    TOTAL_SMS_DELIVERED,
		    TOTAL_SMS_UNSUBSCRIBES,
		    SMS_UNSUBSCRIBES_RATE
		   };
    		return array;
		} else {
		
			long array[] = { 
      	 	TOTAL_SMS_SENT,
		    TOTAL_SMS_BOUNCED,
		    PERCENT_SMS_BOUNCED,
			TOTAL_SMS_UNDELIVERED,
			PERCENT_SMS_UNDELIVERED,
			TOTAL_SMS_DELIVERED,
		    TOTAL_SMS_UNSUBSCRIBES,
		    SMS_UNSUBSCRIBES_RATE
		   };
		
			return array;
		}
    	
    }
    
    protected long[] getDefaultColumnsForSmpp(){

    	long[] defaultCols = { 
    		TOTAL_SMS_SENT,
		    TOTAL_SMS_BOUNCED,
			TOTAL_SMS_UNSUBSCRIBES
		};
		return defaultCols;
	}   
	
	/**
	 * Replaces the attributes built in the constructor, so headings, links and fixed columns set
	 * on the old object no longer apply.
	 */
	public void setColumnAttributes(TableColumnAttrbs tca)
	{
		columnAttributes = tca;
	}	
}
