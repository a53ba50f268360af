/*
 * Builds the system instances report page. It picks which columns to show, loads the instance log
 * list through the report navigator, and renders that list either as an HTML table with
 * collapsible conversation rows or as CSV. The navigator keeps the DataList and a Hashtable of
 * per-conversation expand flags between requests. Each load pushes the current date range,
 * show-all choice, expand level, URL and a refresh flag into the list before reloading it. The
 * expand helpers read and write that Hashtable, keyed by conversation id. Only the constructor
 * that takes a Navigator sets the navigator, the expand table and the time selection, and loading
 * the list needs all three.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.html.CsvFile;
import com.soltedex.connect.gui.html.HtmlPage;
import com.soltedex.connect.gui.html.TableColumnAttrbs;
import com.soltedex.connect.gui.lib.BaseJspPage;
import com.soltedex.connect.gui.lib.Navigator;
import com.soltedex.connect.gui.reporter.db.InstanceHtmlTable;
import com.soltedex.connect.gui.reporter.db.InstancesColumnAttrs;
import com.soltedex.connect.gui.reporter.db.InstancesLogDataList;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class SystemInstancesReport extends BaseJspPage implements HtmlPage
{
    /**
     * Names of the request parameters read through getIntParam, getLongParam and getDateParam
     * below; P_CONV is also removed from the URL stored with the list.
     */
    public static final String P_COLUMN = "dispCol";
    public static final String P_DEFAULTCOLUMN = "d";
    public static final String P_TIME = "timeSel";
    public static final String P_EXPAND  = "expand";
    public static final String P_CONV = "conv";
    public static final String P_SHOWALL = "showAll";
    public static final String P_START_DATE = "startDate";
    public static final String P_END_DATE = "endDate";
    /**
     * Each column constant is a single distinct bit, so they combine with OR into a mask such as
     * displayColumnMask; NAME | CUSTOMERS_TARGETED gives 0x05.
     */
    public static final long NAME = 0x01;
    public static final long MESSAGE_TYPE = 0x02;
    public static final long CUSTOMERS_TARGETED = 0x04;
    public static final long TARGETING_DURATION = 0x08;
    public static final long DELIVERY_DURATION = 0x10;
    public static final long PERCENT_MAIL_DELIVERED = 0x20;
    public static final long PERCENT_MAIL_PROFILED_STATUS = 0x40;

    protected String linkUrl;
    protected TableColumnAttrbs columnAttributes = null;
    /**
     * Bit mask of the columns to show, passed to both the HTML table and the CSV export; it starts
     * from the debug default and is then replaced through the dispCol parameter.
     */
    protected long displayColumnMask = 0;

    /**
     * Kept across requests because it holds the DataList and the expand table; only the navigator
     * constructor sets it.
     */
    private ReportNavigator _mNavigator = null;
    /**
     * The instance log list that was last loaded or set; size and getInstanceID read it, so
     * getHtmlTable, getTableAsCsv or setDataList must run first.
     */
    private DataList _mList = null;

    private int level = 3; //default collapsed
    private boolean refresh = false;   //true forces a reload of the list

    /**
     * Maps a conversation id (Long) to a Boolean expanded flag; with the navigator constructor it
     * is the same Hashtable object the navigator holds.
     */
    private Hashtable convDisplayTable;
    /**
     * Time selection code read from timeSel; 0 becomes 1, and 14 gets a default date range when no
     * date parses.
     */
    private int timeSelect;
    private Date startDate;
    private Date endDate;

    public SystemInstancesReport( Navigator nav, HttpServletRequest request )
    {
        super( request );

        displayColumnMask = 856738L;

        // The default mask is 0x1FF when verbose debugging is on and 0xFF otherwise; getLongParam
        // below uses it as the fallback for dispCol.
        if(Debug.CE.verbose == true)
        {
            displayColumnMask = 0x1FF;
        }
        else
        {
            displayColumnMask = 0xFF;
        }


        // The column attributes must exist before addDefaultTableAttributes, which writes the row
        // and cell templates into them.
        columnAttributes = new InstancesColumnAttrs( this );
        addDefaultTableAttributes();
        displayColumnMask = getLongParam( P_COLUMN, displayColumnMask  );

        _mNavigator = (ReportNavigator) nav;

        // Creates the shared expand table on the first request, so that this page and every later
        // request work on the same Hashtable.
        if(((ReportNavigator)nav).getConversationDisplayTable() == null)
            ((ReportNavigator)nav).setConversationDisplayTable(new Hashtable());

        convDisplayTable = ((ReportNavigator)nav).getConversationDisplayTable();

        determineTimeSelectionParams();
    }

    private void determineTimeSelectionParams()
    {
        // A missing or zero time selection becomes 1.
        timeSelect = getIntParam( P_TIME );
        if(timeSelect == 0)
            timeSelect = 1;

        startDate = getDateParam( P_START_DATE, null );                 //null if date is illegal format
        endDate   = getDateParam( P_END_DATE, null );

        //a date range without any dates falls back to the default period
        if(timeSelect == 14)
        {
            // A single given date is kept as it is, and the other one stays null; only when both
            // are missing does ReportDate(4, null, null) fill the range.
            if(startDate==null && endDate==null)
            {
                ReportDate rd = new ReportDate(4, null, null);
                startDate = rd.from();
                endDate = rd.to();
            }
        }
    }

    /**
     * Builds the page without a navigator. Columns and templates are set up, but the navigator,
     * the expand table and the time selection stay unset, so loadList and getHtmlTable need the
     * other constructor.
     */
    public SystemInstancesReport( HttpServletRequest request )
    {
        super( request );

        displayColumnMask = 856738L;

        if(Debug.CE.verbose == true)
        {
            displayColumnMask = 0x1FF;
        }
        else
        {
            displayColumnMask = 0xFF;
        }


        columnAttributes = new InstancesColumnAttrs( this );
        addDefaultTableAttributes();
        displayColumnMask = getLongParam( P_COLUMN, displayColumnMask  );
    }

    public void setRefresh( boolean b )
    {
        refresh = b;
    }

    public void setExpandLevel( int level )
    {
        this.level = level;
    }

    /**
     * The list must be an InstancesLogDataList; any other DataList fails the cast.
     */
    public void setDataList( DataList i_list )
    {
        _mList = (InstancesLogDataList)i_list;
    }

    public Hashtable getConversationDisplayTable()
    {
        return convDisplayTable;
    }

    /**
     * Scans every key and compares by long value. It returns the stored Long object itself, or
     * null when the id is absent, so each lookup costs one pass over the table.
     */
    public static Long getKey( Hashtable table, long id )
    {
        Enumeration myenum = table.keys();
        Long conv = null;
        while( myenum.hasMoreElements() )
        {
            conv = (Long)myenum.nextElement();
            if( conv.longValue() == id )
                return conv;
        }

        return null;
    }

    /**
     * Reuses the existing key object when the id is known and otherwise adds a new entry, so each
     * conversation id appears once.
     */
    public static void setExpanded( Hashtable table, long convid, boolean vis )
    {
        Long key = getKey( table, convid );
        if( key == null )
            table.put( new Long( convid ), new Boolean(vis ) );
        else
            table.put( key, new Boolean(vis) );
    }

    public void setExpanded( long convid, boolean vis )
    {
        setExpanded( convDisplayTable, convid, vis );
    }

    /**
     * Only conversations already in the table change, and an id that is not registered yet still
     * reads as collapsed. Replacing the value of an existing key while enumerating the keys leaves
     * the key set unchanged.
     */
    public void expandAll( Hashtable table, boolean vis )
    {
        Enumeration myenum = table.keys();
        Long conv = null;
        while( myenum.hasMoreElements() )
        {
            conv = (Long)myenum.nextElement();
            setExpanded( table, conv.longValue(), vis );
        }
    }

    public void expandAll( boolean vis )
    {
        expandAll( convDisplayTable, vis );
    }

    /**
     * An id with no entry counts as collapsed, so unknown conversations give false.
     */
    public static boolean getExpandStatus( Hashtable table, long convid )
    {
        Long key = getKey( table, convid );
        if( key != null )
            return ( (Boolean)table.get( key ) ).booleanValue();

        return false;
    }

    public boolean getExpandStatus( long convid )
    {
        return getExpandStatus( convDisplayTable, convid );
    }

    /**
     * Returns true as soon as one value is TRUE and false for an empty table; every value must be
     * a Boolean.
     */
    public boolean hasAtleastOneExpandedConv( Hashtable table )
    {
        Enumeration myenum = table.elements();
        while( myenum.hasMoreElements() )
        {
            Boolean b = (Boolean)myenum.nextElement();
            if( b.booleanValue() == true )
                return b.booleanValue();
        }

        return false;
    }

    /**
     * Reloads through loadList before building the table, so the navigator's list and expand table
     * reflect this request.
     */
    public InstanceHtmlTable getHtmlTable()
    {
        _mList = loadList();

        //register the first conversation as collapsed if it is not known yet
        if( _mList.hasMoreElements() )
        {
            // Only the first object is inspected, and it must carry a 'row type' and a Long under
            // 'ID'.
            DataObject dob = _mList.nextDataObject();
            Object row_type = dob.getObject("row type" );
            Long id = (Long)dob.getObject("ID");
            if( row_type.equals( InstancesLogDataList.CONVERSATION ) && getKey( convDisplayTable, id ) == null )
                convDisplayTable.put( id, new Boolean(false) );
        }

        // The table gets the same expand Hashtable and column mask, so its rendering follows the
        // page state.
        InstanceHtmlTable t = new InstanceHtmlTable( _mList, columnAttributes );
        t.setConversationDisplayTable( convDisplayTable );
        t.setColumnsToDisplay(displayColumnMask);
        return t;
    }

    /**
     * Loads the list into the field _mList and exports it as CSV.
     */
    public String getTableAsCsv()
    {
        _mList = loadList();
        // The CSV uses the same column mask as the HTML table but is given no expand table.
        CsvFile t = new CsvFile( _mList, columnAttributes );
        t.setColumnsToDisplay(displayColumnMask);
        return t.generateFile();
    }

    public int getTimeSelect()
    {
        return timeSelect;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    /**
     * The navigator keeps one DataList across requests and creates it on the first load.
     * Properties must be set before loadList so that the list loads with the current date range,
     * show-all value, expand level and refresh flag.
     */
    protected DataList loadList()
    {
        DataList list = _mNavigator.getDataList();
        if (list == null)
        {
            list = new InstancesLogDataList();
            _mNavigator.setDataList(list);
        }

        setListProperty(list);

        list.loadList();

        //keep the conversation display flags in the navigator for further requests
        _mNavigator.setConversationDisplayTable( ((InstancesLogDataList)list).getConversationDisplayTable() );

        return list;
    }

    /**
     * Specify all properties of this lists
     * @param list
     */
    private void setListProperty( DataList list )
    {
        // Any one of four tests sets the refresh flag: a different date range, a different
        // show-all value, a stored URL that is null or equal to the current page, or
        // setRefresh(true). The flag is given to the list last.
        boolean if_refresh = false;


        //set date range property...
        ReportDate pre_date = ((InstancesLogDataList)list).getDate();
        ReportDate current_date = new ReportDate( this.getTimeSelect(), this.getStartDate(), this.getEndDate() );
        // ReportDate equality decides whether the period changed; a new period is stored in the
        // list.
        if( current_date.equals( pre_date ) == false )
        {
            if_refresh = true;
            ((InstancesLogDataList)list).setDate( current_date );
        }

        //show all instances?
        int pre_show_all = ((InstancesLogDataList)list).getIfShowAll();
        // Example: the list holds 0 and the request has showAll=1, so refresh is set and 1 is
        // stored below. A later showAll=2 differs from the stored 1, which sets refresh again and
        // stores 0.
        int current_show_all = getIntParam(  P_SHOWALL );
        if( pre_show_all != current_show_all )
            if_refresh = true;

        //check referance please
        String pre_url = ((InstancesLogDataList)list).getUrl();
        // This URL is compared before P_CONV is removed; the copy stored below has conv removed,
        // so requests that differ only in conv store the same URL.
        String current_url = thisPageWithout( "" ); //i'm in same page no more parameters
        if( pre_url == null )
            if_refresh = true;
        else if( pre_url.equals( current_url ) )
            if_refresh = true;

        //is refresh page
        if( refresh == true )
            if_refresh = true;

        //On expand all/collapse all (level), update every conversation
        if( this.isQueryParamExist( P_EXPAND ) == true )
        {
            // 1 expands and 3 collapses every conversation already in the table; any other value
            // is only passed on as the level.
            level = getIntParam( P_EXPAND );
            if( level == 1 )
                expandAll( true );
            else if( level == 3 )
                expandAll( false );

        }

        ((InstancesLogDataList)list).setExpandLevel( level );


        //send current display table to list
        ((InstancesLogDataList)list).setConversationDisplayTable( convDisplayTable );

       //if it is not 'show all' then set it to 0
        if( getIntParam( P_SHOWALL ) == 1 )
            ((InstancesLogDataList)list).setIfShowAll( 1 );
        else
            ((InstancesLogDataList)list).setIfShowAll( 0 );  //change to default

        //excluding "conv" parameter for check references with same URL
        current_url = thisPageWithout( current_url, P_CONV );
        //super call
        setURL( "", current_url );

        ((InstancesLogDataList)list).setUrl( current_url );

        //set if_refresh to run the navigator
        ((InstancesLogDataList)list).setIfRefresh( if_refresh );


    }

    @Override
    public void setLinkUrl( String i_linkUrl )
    {
        linkUrl = i_linkUrl;
    }

    /**
     * Returns null for every row and column, whatever setLinkUrl stored.
     */
    @Override
    public String getLinkUrl( int row, int col )
    {
        return null;
    }


    /**
     * These setters pass straight to columnAttributes, so they work only after the constructor has
     * created it.
     */
    public void setHeaderAttrib( String attrib )
    {
        columnAttributes.setHeaderAttrib( attrib );
    }

    public void setHtmlAttrib( String attrib )
    {
        columnAttributes.setHtmlAttrib( attrib );
    }

    public void setHeaderRowAttrib( String attrib )
    {
        columnAttributes.setHeaderRowAttrib( attrib );
    }

    public void setHtmlRowAttrib( String attrib )
    {
        columnAttributes.setHtmlRowAttrib( attrib );
    }

    public void setAlternateLineColors( String fColor, String sColor )
    {
        columnAttributes.setAlternateLineColors( fColor, sColor );
    }

    /**
     * The templates wrap %VALUE% for the header row, the header cell and the data cell; no data
     * row template is set here.
     */
    protected void addDefaultTableAttributes()
    {
        setHeaderRowAttrib(  "<tr  class=TableHdr> %VALUE% </tr>" );
        setHeaderAttrib(    "<td valign=top class=TableHdr>%VALUE%</td>"  );
        setHtmlAttrib(    "<td NOWRAP class=TableData> %VALUE% </td>"  );
    }

    /**
     * Returns the mask after the dispCol override; the default is 0xFF, or 0x1FF under verbose
     * debugging.
     */
    public long getDisCol()
    {
        return displayColumnMask;
    }


    /**
     * Rows are counted from 1, so row 1 reads list element 0. A negative row returns 0 without
     * touching the list.
     */
    public long getInstanceID( int row )
    {
        long instanceID = 0;
        if( row >= 0 ){
            DataObject dob = _mList.getObject( row -1 );
            instanceID = dob.getLong( "instance_id" );
        }
        return instanceID;
    }

    public int size()
    {
        return _mList.size();
    }

    /**
     * Returns the raw showAll value with a default of 0, unlike the list, which stores only 1 or
     * 0.
     */
    public int ifShowAllInstance()
    {
        return getIntParam(  P_SHOWALL, 0 );
    }

    public String getStartDateText()
    {
        return formatDate( getStartDate() );
    }

    public String getEndDateText()
    {
        return formatDate( getEndDate() );
    }

}
