package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.DomainRow;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class Domain extends MasterBusinessObject
{
	/**
	 * ID 1 is reserved for the catch-all "Others" domain; normal domains start at MIN_NORMAL_ID.
	 */
	public static final int OTHERS = 1;
	public static final String OTHERS_NAME = "Others";
	public static final int MIN_NORMAL_ID = 2;

	public Domain()
	{
		super(DomainTable.getInstance()) ;
	}

	public Domain(DomainRow dataRow)
	{
			super(dataRow) ;
	}

	public DomainRow getDomainRow()
	{
		return (DomainRow)getDataRow() ;
	}

	/**
	 * Determines whether the domain should be displayed or not.
	 * -T: true, means should be displayed.
	 * -F: false, means shouldn't be displayed.
	 * @return boolen  the flag of the domain display status.
	 */
	public boolean isDisplay()
	{
		return getDomainRow().isDisplay() ;
	}
	
	/**
	 *  This business layer method determines whether this domain is a new Domain or not.
	 *	@return boolean
	 */
	public boolean isNewDomain()
	{
		return isNewObject();
	}
	
	/**
	 * Set the domain name.
	 * @param name The domain name wissh should be set to.
	 */
	public void setName(String name) throws BadValueException
	{
		// Null and the empty string are both rejected before the row is touched, so a failed call
		// leaves the current name unchanged.
		if(name==null || name.equals(""))
		{
			// The message is localized for the browser locale, and the rejected value is passed
			// along with it.
			throw new BadValueException(I18n.get("admin.domain.define.name",Localizer.getBrowserLocale()) , name);
		}
		super.setName(name) ;
	}

	public void setDisplay(boolean flag)
	{
		getDomainRow().setDisplay(flag) ;
	}
	
	public boolean trackStatistics()
	{
	    return getDomainRow().trackStatistics();
	}
	
	public void setTrackStatistics(boolean flag)
	{
	    getDomainRow().setTrackStatistics(flag);
	}

	/**
	 * Returns the value stored on the row; no range is enforced here or in the setter.
	 */
	public int maxConnections()
	{
		return getDomainRow().maxConnections() ;
	}

    public void setMaxConnections(int max_connections)
    {
        getDomainRow().setMaxConnections(max_connections);
    }

    /**
     * Return the maxMessagesPerConnection application property value.
     * @return int the maximum messages per connection.
     */
    public int getMaxMessagesPerConnection()
    {
        // Read straight from the domain row on each call, so the value reflects any unsaved setter
        // call.
        return getDomainRow().maxMessagesPerConnection();
    }
    /**
     * Set the maxMessasgesPerConnection application property value.
     * @param maxMessagesPerConnection set the maximum messages per connection.
     */
    public void setMaxMessagesPerConnection( int maxMessagesPerConnection )
    {
        getDomainRow().setMaxMessagesPerConnection( maxMessagesPerConnection );
    }
}
