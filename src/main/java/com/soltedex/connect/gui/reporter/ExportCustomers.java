package com.soltedex.connect.gui.reporter;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.tq.TQExport;
import com.soltedex.connect.gui.html.CsvFile;
import com.soltedex.connect.gui.html.HtmlBaseTable;
import com.soltedex.connect.gui.html.HtmlTable;
import com.soltedex.connect.gui.html.TableColumnAttrbs;
import com.soltedex.connect.gui.html.XmlFile;
import com.soltedex.connect.gui.reporter.db.CustomersDataList;

import javax.servlet.jsp.JspWriter;

/**
 * Produce report on CUSTOMER_MASTER table for customers that match
 * the CC or DM parameters.   Essentially shows customers impacted or
 * targeted by the CC or Message appearing in the URL.
 *
 */
public class ExportCustomers extends BaseConversationReport {

  /** id of conversation from parameter of URL */  
  private long conversationId = 0; 

  /** id of campaign from parameter of URL */  
  private long campaignId = 0;     

  /** id of segment from parameter of URL */  
  private int segmentId = -1;     

  /** format desired of report from parameter of URL */  
  private String format = "";      

  /** id of message from parameter of URL */  
  private long messageId = 0;      

  /** partial select SQL string */  
  private String selectStr = "select CUSTOMER_ID,ALT_CUSTOMER_ID,ACTIVE_EMAIL_ADDRESS,SMS_NUMBER," +
                             "LAST_NAME,FIRST_NAME,MIDDLE_NAME,SALUTATION," +
                             "ADDRESS_LINE1,ADDRESS_LINE2,CITY,STATE,POSTAL_CODE,COUNTRY," +
                             "ORGANIZATION,BIRTHDATE,PHONE,ALT_PHONE,FAX,PROVINCE ";
    
  /** 
   * Virtual constructor from data and parms known
   */
  public ExportCustomers(long conversationId, Long campaignId, Long segmentId){
      // A null campaign or segment id becomes 0 in the query string, so the URL constructor treats
      // it as absent.
      this("exportCustomers.jsp", String.format("conv=%d&camp=%d&seg=%d", 
                                                conversationId, ((null!=campaignId) ? campaignId : 0), ((null!=segmentId) ? segmentId : 0)));
  }

  /**
   * Constructor based on URL
   */
  public ExportCustomers(String URI, String query) {
    this.setURL(URI, query);

    // Exactly one mode must be chosen: a message id selects the delivered-message path, a
    // conversation or campaign id selects the targeting path; both or neither trips the assertion.
    boolean doDM  = (messageId > 0);
    boolean doCCS = (conversationId > 0 || campaignId > 0);
    Debug.kcassert(doCCS != doDM, "Incompatible ExportCustomers query options");

    String sqlstr = "";

    if(doCCS){
      TQExport targetingQuery = new TQExport(this.conversationId, this.campaignId);
      // A positive segment id takes precedence; otherwise a zero conversation id means
      // campaign-wide targeting.
      if(segmentId > 0){
          targetingQuery.exportSegmentCustomers(segmentId);
      } else if(conversationId == 0){ 
          targetingQuery.exportCampaignCustomers();
      } else {
          targetingQuery.exportConversationCustomers();
      }
      // The SQL is taken before close so the query object is released once its text is captured.
      sqlstr = targetingQuery.getSQL();
      targetingQuery.close();
    }

    if(doDM){
        // Only customers of instances with status 70 and queue rows whose EVENT_QUEUE_ID is 0 are
        // selected.
        sqlstr = "select CUSTOMER_ID from CUSTOMER_QUEUE where INSTANCE_ID in " +
                 "(  select INSTANCE_ID from INSTANCE_QUEUE where INTERACTION_ID = "+messageId  +
                 " and STATUS_CODE = " + 70 + ") and EVENT_QUEUE_ID = 0";
    }

    // build full select
    if(sqlstr.length() > 0){
        // The mode's query becomes an IN subquery on CUSTOMER_MASTER, so each customer appears
        // once even if the subquery repeats ids.
        sqlstr = selectStr + " from CUSTOMER_MASTER where CUSTOMER_ID in (" + sqlstr + ")";
        this.list = new CustomersDataList(sqlstr);
        // get columns from the class and use for both measure columns and filler columns
        int count = this.list.getNumOfColumn();
        // Every column reported by the data list is added with its name used as both label and
        // key.
        TableColumnAttrbs tca = new TableColumnAttrbs(count);
        VArray cols = ((CustomersDataList)this.list).getColumns();
        long bits = 1;
        for(int i=0; i<count; ++i){
            String name = (String)cols.elementAt(i);
            tca.addColumn(name, name);
            if (i>0) bits = 0x1&(bits << 1);
        }
        this.setColumnAttributes(tca);
        // All mask bits are set so every column is available and displayed unless the request
        // narrows it.
        this.availableMeasurement = 0xffffffff;
        this.displayColumnMask = 0xffffffff;
    }
  }

  // load parameters from URL
  protected void loadParamFromQuery(){
      // load up the report query information
      conversationId = getLongParam("conv");
      campaignId =     getLongParam("camp");
      segmentId =      getIntParam("seg");
      // Format may be null when the URL has no format parameter; the export checks guard against
      // that.
      format =         (String)this.getParams().get("format");
      messageId =      getLongParam("msg");
      return;
  }

  /**
   * no available columns for this report
   */
  protected long[] getAvailableColumn(){
    return new long[0];
  }
  
  /**
   * is this HTML export?
   */
  public boolean exportAsHTML(){
    if((format != null) && (format.equalsIgnoreCase("html"))) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * is this csv export?
   */
  public boolean exportAsCSV(){
    if((format != null) && (format.equalsIgnoreCase("csv"))) {
      return true;
    }
    else {
    	return false;
    }
  }

  /**
   * is this xml export?
   */
  public boolean exportAsXML(){
    if((format != null) && (format.equalsIgnoreCase("xml"))) {
      return true;
    }
    else {
    	return false;
    }
  }

  /**
   * get the filename that will be used for export
   */ 
  public String getExportFilename(){
    String dname = getClass().getName();
    // Keeps only the simple class name, e.g. "com.x.ExportCustomers" gives "ExportCustomers".
    int di = dname.lastIndexOf(".", dname.length());
    String fname = dname.substring(di+1);
     
    // Unlike the exportAs checks, this comparison is case sensitive and requires a non-null
    // format.
    if(format.equals("csv")){
      String separator = HtmlBaseTable.decodePct((String)getParams().get("sep"));
      // A comma separator gives a .csv name; any other separator gives .txt.
      if(',' == separator.charAt(0)){
        fname += ".csv";
      }
      else{
        fname += ".txt";
      }
    }
    else{
        fname += "." + format;
    }
    return fname;
  }

  /**
   * get the column attributes from this object
   */
  public TableColumnAttrbs getColumnAttributes(){
      return this.columnAttributes;
  }

  /**
   * export the file to an output stream as csv, html or xml
   */
  public void exportTable(JspWriter out) {
    // The list is loaded lazily; if loading still yields nothing, no output is written.
    if(this.list == null) loadList();
    if(this.list == null) return; // none found
    HtmlBaseTable t = null;

    // Unknown or missing formats write nothing.
    if (format == null) return;
    if (format.equals("csv")){
        t = new CsvFile(list, columnAttributes);
    }
    else if (format.equals("html")){
        t = new HtmlTable(list, columnAttributes);
    }
    else if (format.equals("xml")){
        t = new XmlFile(list, columnAttributes);
    }
    else return;
    
    // A dispCol request parameter replaces the default mask, but only columns also in
    // availableMeasurement are shown.
    displayColumnMask = getLongParam("dispCol", displayColumnMask);
    t.setColumnsToDisplay(displayColumnMask & availableMeasurement);
    t.setOptions(this.getParams());
    t.generateFile(out);
  }

  /**
   * get column mask from integer position
   */
  public static long getColumnMask(int index){
    // Returns 2 to the power index, e.g. index 3 gives 8; index 63 or more overflows the long.
    long binCol =1;
    for (int i = 1; i <= index;i++) binCol *= 2;
    return binCol;
  }

}
