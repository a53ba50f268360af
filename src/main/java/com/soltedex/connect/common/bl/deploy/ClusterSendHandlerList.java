/*
 * Wraps each send handler the current user may edit in a ClusterToSendHandler tied to one
 * deployment, then applies a caller's selection to that list. setActivated walks the list
 * alongside an ascending array of selected positions and sets each item's local selection. It
 * marks an item modified when the new selection differs from the activation stored in the
 * database. Deactivating a handler that is stored as active and still used by an interaction of
 * the deployment is refused with a BusinessObjectException, and writing the change is left to each
 * item's update.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class ClusterSendHandlerList extends BusinessObjectList
{
    public ClusterSendHandlerList ( Deployment deployment)
    {
        SendHandlerRow row = null;
        ClusterToSendHandler chandler = null;
        // The order of these rows fixes the list positions that setActivated's indexes refer to.
        VArray sendhandlers = SendHandlerTable.getInstance().getEditableRows ( this.getUser());
        for ( int i=0; i<sendhandlers.size(); ++i)
        {
            row = (SendHandlerRow) sendhandlers.elementAt(i);
            chandler = new ClusterToSendHandler ( row, deployment);
            addObjectToList ( chandler);
        }
    }

    public void setActivated( int[] sHandlers)
    {
        ClusterToSendHandler chandler = null;
        boolean wasActivated = false;
        // Cursor into sHandlers that advances only on a match, so the indexes must be ascending
        // and unique; with size 4 and {0, 2}, positions 0 and 2 are selected and 1 and 3 are not.
        int s = 0;
        
        Debug.CE.println("size() = " + size());
        Debug.CE.println("indexes.length = " + sHandlers.length);

        for (int i=0; i<size(); ++i)
        {
            chandler = (ClusterToSendHandler) elementAt(i);
            wasActivated = chandler.isActivated();

            if ((sHandlers.length > s) && (sHandlers[s] == i))
            {
                // This is a selected send handler
                s++;
                chandler.setActivated(true);
            }
            else
            {
                long csId          = chandler.getSendHandlerRow().getID();
                long deploymentId  = chandler.getDeploymentId();
                
                // Check for wasActivated and then if used, throw exception
                if (    (wasActivated == true) && 
                        (InteractionTable.getInstance().isSendHandlerUsed (csId, 
                                                         deploymentId)  == true) )
                {
                    // Throwing mid-loop leaves the items before this one already changed in
                    // memory.
                    throw new BusinessObjectException( 
                            I18n.get("admin.messages.sendhandler.list.error.cannot.deactivate",  
                            Localizer.getBrowserLocale(), new Object[] {
                            chandler.getSendHandlerName()}));
                }
                
                // This is an un-selected send handler
                chandler.setActivated(false);
            }
            
            boolean isSelected = chandler.isSelected();
            
            if (wasActivated != isSelected)
                chandler.setModified(true);
        }
    }
}
