/*
 * Wraps one interest row. It refuses deletion while detail or filter rows refer to it, and it
 * refuses a name that the interest table reports as already in use.
 */
package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.InterestDetailTable;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class Interest extends MasterBusinessObject
{


    public Interest()
    {
        super(InterestTable.getInstance());
    }


    public Interest(InterestRow dataRow)
    {
        super(dataRow);
    }


    InterestRow getInterestRow()
    {
        return (InterestRow) getDataRow();
    }
    
    /**
     * Deletion is allowed only when neither the interest-detail table nor TQFilterTable has a row
     * for this interest.
     */
    public boolean canDelete()
    {
        InterestRow row = getInterestRow();
        if ( InterestDetailTable.getInstance().exists(row))
            return false;
        if ( TQFilterTable.getInstance().exists(row))
            return false;
        return true;
    }
	public boolean isExists(String name)
    {
        long id =getInterestRow().getID();
        // The check is limited to the current user and passes this row's ID along with the name.
        boolean interestNameExists = InterestTable.getInstance().NameExists(name,getUser(),id);
        if (interestNameExists)
            return true;
        return false;
    }    
	  public void setName(String name)
	    {
	 		// On a clash the name is left unchanged and a BusinessObjectException with a localized
	 		// message is thrown.
	 		if(!isExists(name))
				super.setName(name);
				else
				throw new BusinessObjectException(
					I18n.get("error.name.exists", Localizer.getBrowserLocale()));
	    }
   
    
}
