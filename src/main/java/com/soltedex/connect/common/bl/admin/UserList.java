/*
 * Holds User objects built from the user rows that UserTable returns for the session user, and
 * supplies comparators that sort them by email, profile name, status or department. Constructors
 * and load methods fetch rows, and addUsers turns each non-null row into a User, leaving out rows
 * whose User cannot be created. Each load method calls resetList first and then adds the rows from
 * its own query. The text comparators uppercase their strings and collate them with the locale
 * captured when the list is built.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

/**
 * User Container
 * 
 */


public class UserList extends BusinessObjectList
{

	/**
	 * Captured once per list, at construction; all comparators of this list collate with it.
	 */
	private Locale locale = Localizer.getBrowserLocale();

    /**
     * UserList Constructor
     */
    public UserList()
    {
		// Rows are fetched for the session user returned by getUser.
		DataRowArray rows = UserTable.getInstance().getRows( this.getUser() );
		
        addUsers( rows );
    }
 
    /**
     * UserList Constructor
     */
    public UserList(boolean loadEmpty)
    {

    }
 
    /**
     * UserList Constructor
     */
    public UserList(boolean includeSeedlistUsers, int maxRows)
    {
		// includeSeedlistUsers and maxRows are passed straight to UserTable, which applies the
		// filtering and the row limit.
		DataRowArray rows = UserTable.getInstance().getRows( this.getUser(), includeSeedlistUsers, maxRows );
		
        addUsers( rows );
    }
     
 
    /**
     * Add users
     */
    protected void addUsers( DataRowArray dataRowArray )
    {
        // Null arrays and null rows are skipped, so the list may hold fewer users than there are
        // rows.
        if( dataRowArray != null ) {
            UserRow row = null;
            for( int i=0; i<dataRowArray.size(); i++ )  {
                row = (UserRow) dataRowArray.elementAt( i );
                if( row != null )  {
                	addUser( row );
                }
            }
        }
    }

    public void getRowByUserIDAndCompanyID( long userId ) {
		this.resetList();
		// Adds at most one user: the matching row, or nothing when no row comes back.
		UserRow row = UserTable.getInstance().getRowByUserIDAndCompanyID( userId, this.getUser() );
		if( row != null )  {
			this.addUser( row );
		}
    }
    
    private void addUser( UserRow row ) {
    	try {
    		// A User that cannot be built, for example because its customer fails to load, is
    		// logged and left out rather than aborting the whole load.
    		User user = new User( row );
    		this.addObjectToList( user );
    	}  catch( BusinessObjectNotCreatedException e )  {
    		Errors.println( "User not created " + e.toString() );
    	}
    }

    public void getRowByCustomerIDAndCompanyID( long customerId ) {
		this.resetList();
		UserRow row = UserTable.getInstance().getRowByCustomerIDAndCompanyID( customerId, this.getUser() );
		if( row != null )  {
			this.addUser( row );
		}
    }

    public void loadByPartialLogin( String login, boolean includeSeedlistUsers, int maxRows ) {
		this.resetList();
		DataRowArray rows = UserTable.getInstance().getRowByPartialLoginAndCompany( this.getUser(), login, includeSeedlistUsers, maxRows);
		this.addUsers( rows );
    }
    
    private void resetList() {
		// Runs the inherited reload before each load method adds its rows.
		this.reload();
		this.size();    	
    }
    
    public void loadBySeedlistInd( boolean includeSeedlistUsers, int maxRowsReturned ) {
    	this.resetList();
    	DataRowArray rows = UserTable.getInstance().getRows( this.getUser(), includeSeedlistUsers, maxRowsReturned );
    	this.addUsers( rows );
    }

    
    /**
     * Inner class to compare two Users by their e-mail address
     */
    public class CompareByEmailAddress implements Compare
    {

        /**
         * compare
         */
        public int compare (Object obj1, Object obj2)
        {
            String name1, name2;
            Debug.kcassert (obj1 != null);
            Debug.kcassert (obj2 != null);
      
            name1 = ((User)obj1).getEmailAddress();
            name2 = ((User)obj2).getEmailAddress();
            // A missing address is compared as an empty string, so it sorts before any non-empty
            // address.
            if( name1 == null ) name1 = "";
            if( name2 == null ) name2 = "";
            // Uppercasing first makes case irrelevant, so a@x and A@X compare equal, before the
            // locale's Collator orders the rest.
            name1 = name1.toUpperCase();
            name2 = name2.toUpperCase();

            // A new Collator is fetched for every comparison.
            Collator jpCollator = Collator.getInstance( locale );
            return ( jpCollator.compare( name1, name2 ) );

        }
    }



    /**
     * Inner class to compare two Users by their security profile names
     */
    public class CompareBySecurityProfile implements Compare
    {

        /**
         * compare
         */
        public int compare (Object obj1, Object obj2)
        {
            String name1, name2;
            Debug.kcassert (obj1 != null);
            Debug.kcassert (obj2 != null);
      
            name1 = ((User)obj1).getProfileName();
            name2 = ((User)obj2).getProfileName();
            if( name1 == null ) name1 = "";
            if( name2 == null ) name2 = "";
            name1 = name1.toUpperCase();
            name2 = name2.toUpperCase();

            Collator jpCollator = Collator.getInstance( locale );
            return ( jpCollator.compare( name1, name2 ) );
        }
    }
 
 
    /**
     * Inner class to compare two Users by their status (enabled before disabled)
     */
    public class CompareByStatus implements Compare
    {

        /**
         * compare
         */
        public int compare (Object obj1, Object obj2)
        {
            int status1 = 0;
            int status2 = 0; 
            Debug.kcassert (obj1 != null);
            Debug.kcassert (obj2 != null);
    
            // Enabled maps to 0 and disabled to 1, so the difference is -1, 0 or 1 and enabled
            // users sort first.
            status1 = ((User)obj1).isDisabled() ? 1 : 0;
            status2 = ((User)obj2).isDisabled() ? 1 : 0;
          
            return (status1 - status2);
        }
    }
 
 
 
    /**
     * Inner class to compare two Users by department name.
     */
    public class CompareByDepartmentName implements Compare  {
    	
        /**
         * compare
         */
        public int compare (Object obj1, Object obj2) {
            Debug.kcassert (obj1 != null);
            Debug.kcassert (obj2 != null);

            // Department names come from each user's department row and are uppercased before
            // collation.
            String deptName1 = ((User)obj1).getDepartmentName();
            String deptName2 = ((User)obj2).getDepartmentName();

            Collator jpCollator = Collator.getInstance( locale ); 
            return  jpCollator.compare( deptName1.toUpperCase(), deptName2.toUpperCase());
        }
    }
}
