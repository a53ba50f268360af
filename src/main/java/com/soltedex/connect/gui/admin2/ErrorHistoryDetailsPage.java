/*
 * Shows a single ErrorHistory entry, taken from the navigator's selection when the page is built;
 * getName reads from that entry.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.ErrorHistory;
import com.soltedex.connect.gui.lib.NewJspPage;

import javax.servlet.http.HttpServletRequest;

/** 
 *  ErrorHistoryDetailsPage shows the details of the selected error history entry.
 *
 */
public class ErrorHistoryDetailsPage extends NewJspPage
{
    protected ErrorHistory errorHistory = null;

    public final static String P_SELECT = "select";
    public final static String P_VALUE = "valu1e";

    public ErrorHistoryDetailsPage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        errorHistory = (ErrorHistory)nav.getSelectedObject();
        setObject(errorHistory);
    }

    

    public String getName()
    {
    	return errorHistory.getName();
    }

	
     
		/**
		 * Left empty: the page copies no form values back into the entry.
		 */
		protected void setValues()
		 throws BusinessObjectException
		{
		}
}
