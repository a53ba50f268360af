/*
 * Parses a report page's URI and query string into a name-to-value table, then loads the report
 * state (ids, selections, sort, column mask, chart and download flags, date range) from it. Fields
 * keep their defaults, or in some cases their current values, when a parameter is absent. Link
 * helpers rebuild the current query or URL with one parameter removed, or with it left empty so a
 * new value can be appended. setURL fills params, so it must run, through the two-argument
 * constructor or directly, before any lookup.
 */
package com.soltedex.connect.gui.reporter;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.URLDecoder;
import com.soltedex.connect.common.sysparam.internationalization.GuiCharset;
import com.soltedex.connect.gui.lib.BaseJspPage;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public
class BaseConversationPage extends CRMObject
{

  // Constants of query parameter names

  public static final String P_CAMPAIGN = "camp";
  public static final String P_CONVERSATION = "conv";
  public static final String P_MESSAGE = "mesg";
  public static final String P_SEGMENT = "seg";
  public static final String P_LINK = "link";
  public static final String P_INTEREST = "interest";
  public static final String P_DOMAIN = "domain";
  public static final String P_SMPP = "smpp";
  public static final String P_TABLE = "table";
  public static final String P_DEMOGRAPHIC = "demoSel";
  public static final String P_TIME = "timeSel";
  public static final String P_CAMPAIGN_TYPE = "campType";
  public static final String P_MEASUREMENT = "availCol";
  public static final String P_COLUMN = "dispCol";
  public static final String P_DEFAULTCOLUMN = "d"; // Pressing the Default Columns checkbox (inside "Set Display Columns" page).
  public static final String P_CHART = "c"; // Showed/hidden charts.
  public static final String P_SELCHART = "cs"; // The option selected (out of "Cumulative", "Per Delivered" for failure, etc.).
  public static final String P_DEFAULT_CLICKED = "dc"; // Pressing "Default Charts" (inside "Display Chart" page).
  public static final String P_DOWNLOAD = "dw"; // Initiate creating a comma separated value file for download.
  public static final String P_SORT = "sort";
  public static final String P_ORDER = "order";

  /**
   * Campaign type codes; campTypeSelection starts at 1, which equals ACTIVE_CAMPAIGNS.
   */
  public final static int ALL_CAMPAIGNS = 0;
  public final static int ACTIVE_CAMPAIGNS = 1;
  public final static int EXPIRED_CAMPAIGNS = 2;
  public final static int ACTIVE_CAMPAIGNS_IN_LAST_30_DAYS = 3;

  // Query parameters pass through when dragging
  public static final String P_DRAG = P_COLUMN + "," + P_CHART + "," + P_SELCHART;
  
  // Hash table of http request parameters
  protected Hashtable params = null;

  // Used to keep reports state via query parameters
  protected long campId = 0;
  /**
   * Id fields are read by loadParamFromQuery without a default, so each setURL resets them to 0
   * when their parameter is absent.
   */
  protected long convId = 0;
  protected long mesgId = 0;
  protected long domainId = 0;
  protected long smppServerId = 0;
  protected long segId = 0;
  protected long linkId = 0;
  protected long intId = 0;
  protected int sortNum = 0;
  /**
   * Reset to true by each setURL unless the order parameter is present.
   */
  protected boolean sortOrder = true;

  // Tab
  protected long tableSelection = 0L;
  
  // Demographic
  protected int demoSelection = 0;
  
  // Time selection
  protected int timeSelection = 4;
  
  // Chart selection
  protected int chartSelection = 2;
  
  // Campaign selection
  protected int campTypeSelection = 1;

  // Display Columns
  protected long displayColumnMask = 0L;
  /**
   * Set to true only by setDispCol.
   */
  protected boolean disColModified = false;
  
  // Chart option checked or not
  protected boolean chartOn = false;
  
  // Process downloading
  protected boolean download = false;

  // This page, current query and URI
  protected String queryString = "";
  /**
   * Base path used by thisPageWithout and thisPageWithoutValue when rebuilding links.
   */
  protected String thisURI = "";

  // Some extra parameter names
  public static final String P_START_DATE = "startDate";
  public static final String P_END_DATE = "endDate";

  // Report date range
  protected Date startDate;
  /**
   * Stay null unless a date parameter parses, or the custom-range fallback in loadParamFromQuery
   * fills them.
   */
  protected Date endDate;

  /********************************************************************************
   * Constructors
   ********************************************************************************/

  public BaseConversationPage() {
  }

  /**
   * Parses the query immediately, so the getters are usable right after construction.
   */
  public BaseConversationPage( String URI, String query ) {
    setURL( URI, query );
  }

  /********************************************************************************
   * Getter and setter
   ********************************************************************************/

  public void setDispCol(long dispCol)
  {
    // When dispCol is in the query, the mask loaded from it is kept and only the modified flag is
    // raised.
    if ( isQueryParamExist( P_COLUMN ) )    // query parameters precede to parameter change code or default setting.
    {
      disColModified = true;
      return;
    }

    // -1 means no change. For example, with mask 5, passing 5 changes nothing, while passing 7
    // sets the mask to 7 and raises the flag.
    if ( dispCol != -1 && displayColumnMask != dispCol )
    {
      disColModified = true;
      displayColumnMask = dispCol;
    }
  }

  public boolean isDisColModified()
  {
    return disColModified;
  }

  /**
   * A later setURL keeps this value unless the query carries the table parameter, because
   * loadParamFromQuery uses tableSelection as the default.
   */
  public void setTable(long param)
  {
    tableSelection = param;
    return ;
  }
  
  public long getDisCol()
  {
    return displayColumnMask;
  }

  public long getConv() { return convId; }

  public long getCamp() { return campId; }

  public long getMesg() { return mesgId; }

  public long getSeg() { return segId; }

  public long getLink() { return linkId; }

  public long getInt() { return intId; }

  public long getDomain() { return domainId; }

  public int getSortNum() { return sortNum; }

  public void setSortNum( int sortNum ) { this.sortNum = sortNum; }

  public boolean getSortOrder() { return sortOrder; }

  public long getTableSelect() { return tableSelection; }

  public int getDemoSelect() { return demoSelection; }
  
  public int getTimeSelect() { return timeSelection; }
  
  public int getChartSelect() { return chartSelection; }
  
  public int getCampaignTypeSelect() { return campTypeSelection; }
  
  public boolean isChartOn() { return chartOn; }

  public boolean isDownload() { return download; }

  /********************************************************************************
   * Public set URL, which should be called !!!
   ********************************************************************************/

  public void setURL( String URI, String query )
  {
    thisURI = URI;

    queryString = query;
    // A fresh table on every call, so parameters from an earlier query do not linger.
    params = new Hashtable();

    if ( queryString != null )
    {
      String val = null;
      String name = null;
      String par = null;

      // Pairs are split on "&", then on "=". "a" or "a=" has no second token, so nextToken throws
      // and the pair is skipped. "a=b=c" stores "b". Values are stored still URL-encoded, and a
      // repeated name keeps its last value.
      StringTokenizer tokenizer = new StringTokenizer( queryString, "&" );
      while ( tokenizer.hasMoreTokens() )
      {
        par = tokenizer.nextToken();
        StringTokenizer tokenizer2 = new StringTokenizer( par, "=" );
        try
        {
          name = tokenizer2.nextToken();
          val = tokenizer2.nextToken();          
          params.put( name, val );
        }
        catch( Exception ex )
        {
        }
      }
    }

    // Must come after the table is filled, since every getter below reads params.
    loadParamFromQuery();
  }


  /*******************************************************************************
   * Utilities to work on query params
   *******************************************************************************/

  protected void loadParamFromQuery ()
  {
    // core parameters from query
    campId = getLongParam( P_CAMPAIGN );
    // These calls have no default, so an absent or malformed value becomes 0.
    convId = getLongParam( P_CONVERSATION );
    mesgId = getLongParam( P_MESSAGE );
    segId = getLongParam( P_SEGMENT );
    linkId = getLongParam( P_LINK );
    intId = getLongParam( P_INTEREST );
    domainId = getLongParam( P_DOMAIN );
    smppServerId = getLongParam( P_SMPP );
    sortNum = getIntParam( P_SORT );
    sortOrder = getBoolParam( P_ORDER, true );
    // These calls default to the field's current value, so initial defaults such as timeSelection
    // 4 and chartSelection 2 survive when the parameter is absent.
    tableSelection = getLongParam( P_TABLE, tableSelection );
    demoSelection = getIntParam( P_DEMOGRAPHIC, demoSelection );
    timeSelection = getIntParam( P_TIME, timeSelection );
    chartSelection = getIntParam( P_SELCHART, chartSelection );
    campTypeSelection = getIntParam( P_CAMPAIGN_TYPE, campTypeSelection );
    displayColumnMask = getLongParam( P_COLUMN, displayColumnMask );
    chartOn = getBoolParam( P_CHART, chartOn );
    download = getBoolParam( P_DOWNLOAD, download );
    
    startDate = getDateParam( P_START_DATE, startDate );
    endDate = getDateParam( P_END_DATE, endDate );

    // A custom time selection without any dates falls back to the range of time selection 4
    if ( timeSelection == 14 && startDate == null && endDate == null )
    {
      ReportDate rd = new ReportDate( 4, null, null );
      startDate = rd.from(); endDate = rd.to();
    }
  }

  protected Date getDateParam( String name, Date defaultValue )
  {
    // The value is URL-decoded, then parsed with the date-time pattern for the browser locale.
    // Only a ParseException falls back to the default.
    String val = (String)params.get( name );
    if ( null == val )  return defaultValue;

    SimpleDateFormat df = new SimpleDateFormat( Localizer.getDateTimeFormatterString( Localizer.getBrowserLocale() ) );
    try { return df.parse( URLDecoder.decode( val ) ); }catch ( ParseException de ) { return defaultValue; }
  }

  protected boolean getBoolParam( String name, boolean defaultVal )
  {
    String val = (String)params.get( name );
    if ( val == null ) return defaultVal;

    // Only a value parsing to the integer 1 gives true. "true" parses to 0, so it gives false and
    // not the default.
    return ( getIntParam( name ) == 1 );
  }

  protected long getLongParam( String name, long defaultVal )
  {
    String val = (String)params.get( name );
    if ( val == null ) return defaultVal;

    return getLongParam( name );
  }

  protected long getLongParam( String name )
  {
    try
    {
      // A present but malformed value gives 0, not any caller default. For example, "abc" gives 0.
      return Long.parseLong( (String)params.get( name ) );
    }
    catch( Exception ex )
    {
      return 0;
    }
  }

  protected int getIntParam( String name, int defaultVal )
  {
    String val = (String)params.get( name );
    if ( val == null ) return defaultVal;

    return getIntParam( name );
  }

  protected int getIntParam( String name )
  {
    try
    {
      // An int overflow such as "3000000000" also lands here and yields 0.
      return Integer.parseInt( (String)params.get( name ) );
    }
    catch( Exception ex )
    {
      return 0;
    }
  }

  /*
   * Return query string with the specific parameter discarded
   */
  public String thisQueryWithout( String i_query, String i_paramName )
  {
    // Null or empty input yields "".
    String query = "";
    String p = "";

    if ( i_query == null ||  i_query.equals( "" ) ) return query;

    String paramName = i_paramName.toLowerCase();

    StringTokenizer tokenizer = new StringTokenizer( i_query, "&" );
    while ( tokenizer.hasMoreTokens() )
    {
      p = tokenizer.nextToken();
      StringTokenizer tokenizer2 = new StringTokenizer( p, "=" );
      // Names match case-insensitively, and every occurrence is dropped. For example,
      // "camp=1&conv=2&Camp=3" without "camp" becomes "conv=2". Other pairs keep their order and
      // raw text.
      if ( ! ( tokenizer2.nextToken().toLowerCase().equals( paramName ) ) )
        query += p + "&";
    }

    // Removes the separator left after the last kept pair.
    if ( query.endsWith( "&" ) )
      query = query.substring( 0, query.length() - 1 );

    return query;
  }

  public String thisQueryWithout( String i_paramName )
  {
    return thisQueryWithout( queryString, i_paramName );
  }

  public String thisQueryWithoutValue( String i_paramName )
  {
    // Ends with "name=" so the caller can append the new value. For example, "camp=1&sort=2" with
    // "sort" gives "camp=1&sort=".
    String query = thisQueryWithout( i_paramName );
    if ( query.equals( "" ) )
      return i_paramName + "=";
    else
      return query + "&" + i_paramName + "=";
  }

  public String thisPageWithoutValue( String i_URL, String i_paramName )
  {
    String res = thisPageWithout( i_URL, i_paramName );
    // A "?" or "&" is chosen depending on whether any query survived the removal.
    if ( res.indexOf( "?" ) < 0 )
      res += "?";
    else
      res += "&";

    res += i_paramName + "=";

    return res;
  }

  public String thisPageWithoutValue( String i_paramName )
  {
    String url = thisURI;
    // A null name returns the full current URL unchanged.
    if ( queryString != null ) url += "?" + queryString;
    if ( i_paramName == null )
    {
      return url;
    }

    return thisPageWithoutValue( url, i_paramName );
  }

  public String thisPageWithout( String i_URL, String i_paramName )
  {
    String uri = null, query = null, res = "";
    // A URL with no query part, including one ending in a bare "?", makes the second nextToken
    // throw. The URL path is then returned as is.
    StringTokenizer tokenizer = new StringTokenizer( i_URL, "?" );
    try
    {
      uri = tokenizer.nextToken();
      query = tokenizer.nextToken();
    }
    catch( NoSuchElementException ex )
    {
      if ( uri == null ) uri = i_URL;
      return uri;
    }

    query = thisQueryWithout( query, i_paramName );

    if ( query.equals( "" ) )
      res = uri;
    else
      res = uri + "?" + query;

    return res;
  }

  public String thisPageWithout( String i_paramName )
  {
    // Works on the stored query and URI rather than a passed-in URL.
    String query = thisQueryWithout( i_paramName );

    if ( query.equals( "" ) )
      return thisURI;
    else
      return this.thisURI + "?" + query;
  }

  public String getQueryParam( String name )
  {
    // Rebuilds "name=value" from the raw, still-encoded stored value, or returns "" when absent.
    String val = (String)params.get( name );
    if ( val == null ) return "";
    return ( name + "=" + val );
  }

  public boolean isQueryParamExist( String name )
  {
    Object val = params.get( name );
    return ( val != null );
  }

  public String getQueryParams( String i_params )
  {
    String p = null, val = "", res = "";
    // Names are comma-separated, as in P_DRAG. If only c=1 is present, "dispCol,c,cs" gives
    // "c=1&". The trailing "&" is kept so the caller can append directly.
    StringTokenizer tokenizer = new StringTokenizer( i_params, "," );
    while ( tokenizer.hasMoreTokens() )
    {
      p = tokenizer.nextToken();
      val = getQueryParam( p );
      if ( ! val.equals( "" ) ) res += getQueryParam( p ) + "&";
    }

    return res;
  }

  private String getUnicodeString( String byteStr )
  {
    String unicodeStr = null;
    try
    {
      // Reinterprets text whose characters each hold one byte (ISO-8859-1) as bytes in the GUI
      // charset. If that charset is unsupported, the exception text is returned instead of the
      // string.
      byte[] bytes = byteStr.getBytes( "ISO-8859-1" );
      unicodeStr = new String( bytes, getInputCharset() );
    }
    catch( UnsupportedEncodingException e )
    {
      unicodeStr = e.toString();
    }

    return unicodeStr;
  }

  private String getCharset()
  {
    // Asks the GuiCharset singleton for its value on each call.
    return GuiCharset.getInstance().getValueNoCache();
  }

  private String getInputCharset()
  {
    return getCharset();
  }


  /********************************************************************************
   * Getter and setter
   ********************************************************************************/
  protected Hashtable getParams()
  {
    // Returns the live table itself, so changes made by callers affect later lookups.
    return params;
  }
  
  public Date getStartDate() { return startDate; }
  public Date getEndDate() { return endDate; }
  public String getStartDateText() { return BaseJspPage.formatDate( startDate ); }
  public String getEndDateText() { return BaseJspPage.formatDate( endDate ); }
  public String getDateFormatJS() { return BaseJspPage.getDateFormatJS(); }
  public String getTimeFormatJS() { return BaseJspPage.getTimeFormatJS(); }

}
