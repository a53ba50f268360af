package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.InterestDetailRow;
import com.soltedex.connect.common.db.InterestDetailTable;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.MessageItemRow;
import com.soltedex.connect.common.db.MessageItemTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Date;

/**
 * Represent a Link in backend.<p>
 *
 */

public class Link extends MasterBusinessObject
{
	/**
	 * Sets the status of the message item that refers to this link
	 * in the given body.
	 * @param body Body object refers the MessageItem
	 * @param status A new status
	 **/
	public void setMessageItemStatus(MessageBody body, int status)
	{
		MessageItemTable item_table = MessageItemTable.getInstance();
		// A matching message item row must exist for this body and link, otherwise the status call
		// fails.
		MessageItemRow item_row = item_table.getRow(body.getBodyRow(), _mLinkRow);
		item_row.setStatus(status);
		item_row.update();
	}

    //////////////////////////////////////////////
	// Member data
	//////////////////////////////////////////////
	private LinkRow _mLinkRow = null;
	
	private VArray availableInterests = null;
    private VArray interests = null;

	///////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////
	
	public Link( LinkRow row)
	{
		_mLinkRow = row;	// DataRow
        setDataRow( row);
	}
	
	public Link( UserRow user)
	{
		// Create a new Link row
		_mLinkRow = ( LinkRow)LinkTable.getInstance().createRow( user);
        setDataRow( _mLinkRow);
	}
    
    ///////////////////////////////////////////
	// Attribute Getters and Setters
	///////////////////////////////////////////
    
    public String getName()
    {
       return _mLinkRow.getName();
    }
    
    public void setName( String name)
    {
    	_mLinkRow.setName( name);    
    } 
    
    
	public String getURL()
	{
		return _mLinkRow.getURL();
	}
    
    /**
     * Loaded once from the row's interest IDs and cached; later changes to the stored IDs are not
     * seen until setInterests replaces the list.
     */
    private VArray getInterests()
    {
    	// LAZY FETCH.
    	if( interests == null)
    	{
    		interests = new VArray();
    		DataRowArray interestRows = InterestTable.getInstance().getRows( _mLinkRow.getInterestIDs());
    		InterestRow row = null;
    		for( int i = 0; i < interestRows.size(); i++)
    		{
    			row = ( InterestRow) interestRows.elementAt( i);
    			interests.addElement( new NameIDCouple( row.getName(), 
    	                                                row.getID()));            
    		}	
    	}
    	
        return interests;
    }
    
    
    public void update(TransactionManager tm)
    {
        super.update(tm);
        	
        // special case the affected interests.
        if (interests != null)
        {
		    // delete all prior interests.
		    InterestDetailTable.getInstance().deleteRows( _mLinkRow, tm);
		
		    // add all new ones.
		    NameIDCouple nic = null;
		    InterestDetailRow row = null;
		    for(int i = 0; i < interests.size(); i++)
		    {
		    	nic = (NameIDCouple) interests.elementAt(i);
		
		        // create a new interestDetailRow.
		        row = ( InterestDetailRow) InterestDetailTable.getInstance().createRow( getUser());
		        row.setInterestID( nic.getID());
		        // Uses this link's ID, which should be assigned by super.update above for a newly
		        // created link.
		        row.setLinkID( getID());
		        row.update( tm);
		    }      
        }
    }
    
    
    public String getInterest()
    {
    	getInterests( );
    	
        // With no interests the localized word for none is returned instead of an empty string.
        if( this.interests.size() == 0)
        {
           // get a list of interests for this link. If we have none, return "none"
           return( I18n.get( "none", Localizer.getBrowserLocale()));
        }
        // Names are joined with a comma and space, for example two interests Sports and News give
        // "Sports, News".
        String names = ((NameIDCouple) this.interests.elementAt(0)).getName();
        for (int i = 1; i < this.interests.size(); i++)
        {
            names = names + ", " + ((NameIDCouple) this.interests.elementAt(i)).getName();	// put in a space after ","
        }
        return( names);
    }
    

    public long[] getInterestIDs()
    {
      // make sure the interests are loaded
       getInterests( );
     
       long[] interestIDs = new long[this.interests.size()];
       for (int i = 0; i < this.interests.size(); i++)
       {
          interestIDs[i] = ((NameIDCouple) this.interests.elementAt(i)).getID();
       }
       return( interestIDs);
    }
    

    public double getClickValue()
    {
	return( _mLinkRow.getClickValue());
    }
    
    public void setClickValue( double value)
    {
       // Negative values are rejected; zero is allowed.
       if (value < 0)
         throw new BadValueException( I18n.get( "message.link.label.clickValue",
						Localizer.getBrowserLocale()),
		         		      Double.toString( value));
       _mLinkRow.setClickValue( value);
    }


    public void setConversionValue( double value)
    {
       if (value < 0)
         throw new BadValueException( I18n.get( "message.link.label.conversionValue",
						Localizer.getBrowserLocale()),
		         		      Double.toString( value));
       _mLinkRow.setConversionValue( value);
    }


    public double getConversionValue()
    {
	return( _mLinkRow.getConversionValue());
    }

	public String getStatusName()
	{
		return(_mLinkRow.getStatusName());
	}

	/**
	 * Given the MessageItem, return true if it is valid.
	 */
	public boolean isLinkValid(MessageBody body)
	{
		MessageItemTable item_table = MessageItemTable.getInstance();
		MessageItemRow item_row = item_table.getRow(body.getBodyRow(), _mLinkRow);
		// Status 1 means valid here, and status 2 below means unverifiable; any other status is
		// neither.
		if (item_row.getStatus() == MessageItemRow.VALID)
		{
			return(true);
		}
		else
		{
			return(false);
		}
	}

	/**
	 * Given the MessageItem, return true if the link is unverifiable.
	 */
	public boolean isLinkUnverifiable(MessageBody body)
	{
		MessageItemTable item_table = MessageItemTable.getInstance();
		MessageItemRow item_row = item_table.getRow(body.getBodyRow(), _mLinkRow);
		if (item_row.getStatus() == MessageItemRow.UNVRIFIABLE)
		{
			return(true);
		}
		else
		{
			return(false);
		}
	}

    /**
	 * Get an item status.
	 */
	public int getItemStatus(MessageBody body)
	{
        return MessageItemTable.getInstance().getRow(body.getBodyRow(), _mLinkRow).getStatus();
	}
	
	LinkRow getLinkRow()
	{
		return _mLinkRow;
	}
	
	public Date getUpdateDate()
	{
		return _mLinkRow.getUpdateDate();
	}

	/**
	 * Replaces the interests with the given positive interest IDs.
	 */
    public void setInterests(long[] interestIDs)
    {
        interests = new VArray();
        NameIDCouple nic = null;
        // The available list must be loaded before names are looked up in it.
        getAvailableInterests(); // loads the list used for the name lookup
        String name = null;
        for (int i=0; i<interestIDs.length; i++)
        {
          // IDs of zero or below are skipped, so an array of only such values leaves the link with
          // no interests.
          if (interestIDs[i] > 0)
          {
            name = NameIDCouple.getNameFromList(interestIDs[i], availableInterests);
            nic = new NameIDCouple(name, interestIDs[i]);
            interests.addElement( nic);
          }
        }
    }
 	/**
     * Go get all old Rows and delete them.
     **/
	public void deleteAllInterest()
	{
		// This delete runs without a transaction manager, unlike the delete done in update.
		InterestDetailTable.getInstance().deleteRows(_mLinkRow);
	}
	
	/**
	 * A link that was composed on this page should set this
	 * so that we know it is a manual link
	 */
	public void setToBeManualLink()
	{
		//Any link which is a pattern is
		//a link that was created by a user
		//by using the add link button.
		_mLinkRow.setPattern(true);
	}

	/**
	 * Return true is pattern is set.
	 * The pattern is used to represent that the link was created
	 * by a user by using the 'add a link'
	 */
	public boolean isManualLink()
	{
		return _mLinkRow.isPattern();
	}
	
	
	/**
	 * Sets the URL.
	 */
	public void setUrl( String url)
	{
		_mLinkRow.setURL(url);
	}
	
	public VArray getAvailableInterests()
	{
		if (this.availableInterests == null)
		{
			DataRowArray rows = InterestTable.getInstance().getRows( getUser());
			availableInterests = NameIDCouple.createList(rows);
		}
		return availableInterests;			
	}
	
	/**
	 * Returns null when no link with this URL exists for the company.
	 */
	public static Link getExistingLinkGivenUrl(String url, long campany_id)
	{
		LinkRow row = LinkTable.getInstance().getLinkByUrl(url, campany_id);
		if(row!=null)
		return new Link(row);
		else
		return null;
	}

	public void setCampanyID(long id)
	{
	  _mLinkRow.setCompanyID(id);
	}
}
