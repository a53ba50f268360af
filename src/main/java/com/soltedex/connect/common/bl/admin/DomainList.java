package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DomainRow;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

public class DomainList extends BusinessObjectList
{
    /**
     * Locale for which domains will be sorted.
     */
    private Locale locale = Localizer.getBrowserLocale() ;
	/**
	 * Load all Domains visible to the current user.
	 */
	public void loadByDefault()
	{
		// Only rows the table returns for the current user are loaded, so the list varies by user.
		addDomain(DomainTable.getInstance().getRows(getUser())) ;
	}
	
	/**
	 * Load one object with this name, if it is a normal (non-others) domain.
	 * @param name The domain name
	 */
	public void loadByExactName(String name)
	{
		// This starts empty so that a missing or non-normal domain still passes an empty array and
		// adds nothing.
		DataRowArray rows = new DataRowArray() ;
		DomainRow domain = (DomainRow)DomainTable.getInstance().getRowByName(name, getUser());
		// Rows with an ID below the table's minimum normal ID, such as the "Others" domain, are
		// excluded even on an exact name match.
		if( domain!=null && domain.getID() >= DomainTable.getInstance().getMinNormalId())
		    rows.addElement(domain) ;

		addDomain(rows) ;
	}
	
	/**
	 * Load all objects where name is matched a string.
	 * @param name the domain name.
	 */
	public void loadByName(String name)
	{
		addDomain(DomainTable.getInstance().getDomainByName(name)) ;
	}
	
	/**
	 * Load all objects where is_display is specified in the first parameter.
	 * @param display_ind the display indicator
	 */
	public void loadByDisplayInd(String display_ind)
	{
		addDomain(DomainTable.getInstance().getDomainByDisplayInd(display_ind)) ;
	}
	
	/**
	 * 	Construct a DataRowArray of Domain list
	 * @param dataRowArray DataRowArray which holds all Domain datarows.
	 */
	protected void addDomain(DataRowArray dataRowArray)
	{
		// A null array is treated as no rows rather than an error.
		if(dataRowArray != null)
		{
			DomainRow row = null ;
			Domain domain = null ;
			for(int i=0; i<dataRowArray.size(); i++)
			{
				row = (DomainRow)dataRowArray.elementAt(i) ;
				domain = new Domain(row) ;
				addObjectToList(domain) ;
			}
		}
	}

	/**
	 * Compare class for Domain display
	 */
	public class CompareByDomainDisplay implements Compare
	{
		/**
		 * Booleans are turned into the words "Yes" and "No" and compared with the browser-locale
		 * collator, so the order follows that collation and not true/false.
		 */
		public int compare(Object obj1, Object obj2)
		{
			Debug.kcassert(obj1 != null) ;
			Debug.kcassert(obj2 != null) ;

			boolean b1 = ((Domain) obj1).isDisplay();
			boolean b2 = ((Domain) obj2).isDisplay();
			String dispName1, dispName2;
			String strTrue = "Yes";
			String strFalse = "No";

			if ( b1 == true )
				dispName1 = strTrue;
			else
				dispName1 = strFalse;

			if ( b2 == true )
				dispName2 = strTrue;
			else
				dispName2 = strFalse;

			// A new collator is built for each comparison, which can cost time when sorting long
			// lists.
			Collator jpCollator = Collator.getInstance(locale) ;
			return jpCollator.compare(dispName1.toUpperCase(), dispName2.toUpperCase());

		}
	} 
	
	/**
	 * Compare class for Domain statistics tracking
	 */
	public class CompareByTrackStats implements Compare
	{
	    public int compare(Object obj1, Object obj2)
        {
            Debug.kcassert(obj1 != null) ;
            Debug.kcassert(obj2 != null) ;

            // This is the same Yes/No collation as the display comparator, applied to the
            // statistics flag.
            boolean b1 = ((Domain) obj1).trackStatistics();
            boolean b2 = ((Domain) obj2).trackStatistics();
            String dispName1, dispName2;
            String strTrue = "Yes";
            String strFalse = "No";

            if ( b1 == true )
                dispName1 = strTrue;
            else
                dispName1 = strFalse;

            if ( b2 == true )
                dispName2 = strTrue;
            else
                dispName2 = strFalse;

            Collator jpCollator = Collator.getInstance(locale) ;
            return jpCollator.compare(dispName1.toUpperCase(), dispName2.toUpperCase());

        }
	}
	/**
	 * Compare class for Domains by maximum number of connections
	 */	
	
	 public class CompareByMaxConnections implements Compare
	    {
	        public int compare(Object obj1, Object obj2)
	        {
	            Debug.kcassert(obj1 != null) ;
	            Debug.kcassert(obj2 != null) ;

	            int int1 = ((Domain)obj1).maxConnections() ;
	            int int2 = ((Domain)obj2).maxConnections() ;

	            // This is an explicit three-way compare, not a subtraction, so extreme int values
	            // cannot overflow into the wrong sign.
	            return (int1 > int2 ? 1 : (int1 < int2 ? -1: 0));
	        }
	    }

    public class CompareByMaxMessagesPerConnection implements Compare
    {
       public int compare(Object obj1, Object obj2)
       {
           Debug.kcassert(obj1 != null) ;
           Debug.kcassert(obj2 != null) ;

           int int1 = ((Domain)obj1).getMaxMessagesPerConnection() ;
           int int2 = ((Domain)obj2).getMaxMessagesPerConnection() ;

           // Ascending order, with equal limits returning 0.
           return (int1 > int2 ? 1 : (int1 < int2 ? -1: 0));
       }
    }

}
