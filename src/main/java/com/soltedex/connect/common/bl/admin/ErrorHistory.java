/*
 * Wraps one stored error-history record and uses its error ID to look up the error definition,
 * which supplies its name, its severity and a severity label. Each instance loads that lookup from
 * the error table when it is built, so it reflects the definitions at that moment. Two static
 * settings, a severity list and a time selection, are shared by all instances. Saving through
 * update does nothing, so records are read-only here.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.ErrorHistoryRow;
import com.soltedex.connect.common.db.ErrorHistoryTable;
import com.soltedex.connect.common.db.ErrorRow;
import com.soltedex.connect.common.db.ErrorTable;
import com.soltedex.connect.common.db.MasterDataTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongHashtable;

import java.util.Date;

public class ErrorHistory extends MasterBusinessObject
{

    /**
     * Filled for each instance during construction, so every object built, including each one in a
     * list, reloads the whole error table.
     */
    protected LongHashtable errorHash = getErrorHashtable();

    // critical and alert severities
    protected static long[] severityList = { 10L, 20L };
    
    /**
     * Shared by all instances, so changing it through the static setter affects every caller.
     */
    protected static int timeSelect = 1;

	public ErrorHistory()
	{
		super(ErrorHistoryTable.getInstance()) ;
	}

    protected ErrorHistory( MasterDataTable dataTable )
    {
        super( dataTable );
    }

	public ErrorHistory(ErrorHistoryRow dataRow)
	{
		super(dataRow) ;
	}

    /**
     * Maps each error ID to its row and skips rows whose name is null, so those IDs later give an
     * empty name and severity 999.
     */
    public LongHashtable getErrorHashtable()
    {
        VArray rows = ErrorTable.getInstance().getRows();
        Debug.CE.println( "ErrorHistory: " + rows.size() + " rows." );
        LongHashtable errorHash = new LongHashtable();
        String value = null;

        for ( int i = 0; i < rows.size(); i++ )
        {
            ErrorRow row = (ErrorRow) rows.elementAt( i );
            value = row.getName();
            if ( value != null )
                errorHash.put( row.getID(), row );
        }
        return errorHash;
    }

    public ErrorHistoryRow getErrorHistoryRow()
	{
		return (ErrorHistoryRow) getDataRow();
	}

	public String getName()
	{
	    long id = getErrorID();
        ErrorRow errRow = (ErrorRow)errorHash.get( id );
        return ( errRow == null ) ? "" : errRow.getName();
	}

    /**
     * Return the severity code for this error.
     * 
     * @return int the severity of the error.
     * @see com.soltedex.connect.common.db.ErrorRow
     */
    public int getSeverity()
    {
        long id = getErrorID();
        ErrorRow errRow = (ErrorRow) errorHash.get( id );
        // When no row matches the ID, calling getSeverity on null throws. The exception is printed
        // and 999 is returned, which getSeverityTag reports as Unknown.
        int sev = 999;

        try
        {
            sev = errRow.getSeverity();
        }
        catch ( Exception ex )
        {
            System.out.println( ex + " - " + ex.getMessage() + Util.newLine
                                + Util.getStackTrace( ex ) );
        }

        return sev;
    }

    /**
     * Replaces the shared array reference for all instances, and the caller's array is stored as
     * given.
     */
    public static void setSeverityList( long[] sevList )
    {
       severityList = sevList;
    }

    public static long[] getSeverityList()
    {
        return severityList;
    }


    public static int getTimeSelect()
    {
        return timeSelect;
    }
    
    public static void setTimeSelect( int timeSelection )
    {
        timeSelect = timeSelection;
    }
    
    /**
     * Maps the codes 10, 20, 30 and 40 to labels; any other value, such as the 999 fallback, gives
     * Unknown.
     */
    public String getSeverityTag()
    {
        switch ( getSeverity() )
        {
            case 10: return "Critical";     
            case 20: return "Alert";
            case 30: return "Warning";
            case 40: return "Diagnostic";
        }

        return "Unknown";
    }


	public long getErrorID()
	{
		return getErrorHistoryRow().getErrorID();
	}

    public String getMessage()
    {
        String msg = getErrorHistoryRow().getMessage();
        return ( msg == null ) ? "" : msg;
    }

    public String getStackTrace()
	{
		return getErrorHistoryRow().getStackTrace();
	}

    public String getNodeName()
    {
        String node = getErrorHistoryRow().getNodeName();
        return ( node == null ) ? "" : node;
    }
    
    public int getNodeID()
    {
        return getErrorHistoryRow().getNodeID();
    }

    public int getVmID()
    {
        return getErrorHistoryRow().getVmID();
    }

    public String getComponentName()
    {
        String comp = getErrorHistoryRow().getComponentName();
        return ( comp == null ) ? "" : comp;
    }
    
	public Date getErrorDate()
	{
		return getErrorHistoryRow().getErrorDate();
	}

    /**
     * Overrides the inherited save with a no-op, so changes made to a loaded record are never
     * written through this path.
     */
    public void update(TransactionManager tm)
    {
    	// You can't edit history. No-op.
    }
    
}
