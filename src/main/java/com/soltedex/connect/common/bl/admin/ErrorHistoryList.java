/*
 * Loads error-history records for a date range into a list of ErrorHistory objects and provides a
 * comparator that sorts them by one of seven columns. The constructor with dates queries the table
 * and wraps each row, while the empty constructor leaves the list empty. The comparator's column
 * can be changed after it is created, so one instance can serve several sort requests.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ErrorHistoryRow;
import com.soltedex.connect.common.db.ErrorHistoryTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Date;
import java.util.Locale;

public class ErrorHistoryList extends BusinessObjectList
{
    /**
     * Locale for which names and messages will be sorted.
     */
    private Locale locale = Localizer.getBrowserLocale() ;

	/**
	 * Leaves the list empty and queries no rows.
	 */
	public ErrorHistoryList()
	{
	}

	public ErrorHistoryList(Date from, Date to)
	{
		DataRowArray rows = ErrorHistoryTable.getInstance().getRows(from, to);
		addErrorHistory(rows);
	}

	/**
	 * 	Construct a DataRowArray of Error list
	 * @param dataRowArray DataRowArray which holds all error history datarows.
	 */
	protected void addErrorHistory(DataRowArray dataRowArray)
	{
		// A null result adds nothing instead of failing.
		if(dataRowArray != null)
		{
			ErrorHistoryRow row = null;
			ErrorHistory errorHistory = null ;
			for(int i=0; i<dataRowArray.size(); i++)
			{
				row = (ErrorHistoryRow)dataRowArray.elementAt(i) ;
				errorHistory = new ErrorHistory(row) ;
				addObjectToList(errorHistory) ;
			}
		}
	}
    /**
     * Compare class for column sorting
     */
    public class CompareErrors implements Compare
    {
	    /**
	     * Column index: 0 date, 1 error ID, 2 node ID, 3 VM ID, 4 name, 5 severity, 6 message. Any
	     * other value makes every pair compare equal.
	     */
	    private int col = 0;

	    public CompareErrors(int col)
	    {
	        super();
	        this.col = col;
	    }

	    public void setColumn(int col)
	    {
	        this.col = col;
	    }

	    public int getColumn()
	    {
	        return col;
	    }

        public int compare(Object obj1, Object obj2)
        {
            Debug.kcassert(obj1 != null) ;
            Debug.kcassert(obj2 != null) ;

            ErrorHistory err1 = (ErrorHistory) obj1;
            ErrorHistory err2 = (ErrorHistory) obj2;

            switch(col)
            {
            	case 0: // Date
		            Date date1 = err1.getErrorDate();
		            Date date2 = err2.getErrorDate();
		            // A missing date is treated as the epoch, so undated records sort before dated
		            // ones in ascending order.
		            if ( date1 == null ) date1 = new Date( 0 );
		            if ( date2 == null ) date2 = new Date( 0 );
		            // The long difference is reduced to its sign instead of being cast to int,
		            // because a cast can overflow: a difference of 3,000,000,000 ms does not fit
		            // in an int.
		            long dif = date1.getTime() - date2.getTime();
		            if ( dif > 0 ) return 1;
		            if ( dif < 0 ) return -1;
		            return 0;
            	case 1: // Error ID
            	    long id1 = err1.getErrorID();
            	    long id2 = err2.getErrorID();
                    return ( id1 > id2 ) ? 1 : ( ( id1 < id2) ? -1 : 0);
            	case 2: // Node ID
            	    int  nid1 = err1.getNodeID();
            	    int  nid2 = err2.getNodeID();
            	    return ( nid1 > nid2 ) ? 1 : ( ( nid1 < nid2) ? -1 : 0);
            	case 3: // VM ID
            	    int vmid1 = err1.getVmID();
            	    int vmid2 = err2.getVmID();
            	    return ( vmid1 > vmid2 ) ? 1 : ( ( vmid1 < vmid2) ? -1 : 0);
            	case 4: // Name
            	    String name1 = err1.getName();
            	    String name2 = err2.getName();
            	    if ( name1 == null ) name1 = "";
            	    if ( name2 == null ) name2 = "";
		            // Both names are uppercased before the locale collator compares them, so case
		            // does not change the order.
		            name1 = name1.toUpperCase();
            	    name2 = name2.toUpperCase();
            	    Collator jpCollator = Collator.getInstance(locale) ;
            	    return jpCollator.compare(name1, name2);

            	case 5: // Severity
            	    // Records whose error definition is missing report 999 and so sort after every
            	    // known severity.
            	    int sev1 = err1.getSeverity();
            	    int sev2 = err2.getSeverity();
            	    return ( sev1 > sev2 ) ? 1 : ( ( sev1 < sev2) ? -1 : 0);

            	case 6: // Message
            	    String msg1 = err1.getMessage();
            	    String msg2 = err2.getMessage();
            	    if ( msg1 == null ) msg1 = "";
            	    if ( msg2 == null ) msg2 = "";
		            msg1 = msg1.toUpperCase();
            	    msg2 = msg2.toUpperCase();
            	    Collator jpCollator2 = Collator.getInstance(locale) ;
		            return jpCollator2.compare(msg1, msg2);

            }
  
            // Reached only for a column outside 0 to 6.
            return 0;
        }
     }

}
