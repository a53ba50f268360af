/*
 * Joins one send handler row to one deployment through a ClusterToSendHandlerRow, where status 1
 * means activated. Two states are kept apart: isActivated reads the stored status, while
 * isSelected and setActivated hold the local choice. update writes only when the two differ and
 * setModified(true) was called. It creates the link row on first use, stores the status and then
 * reloads the row from the database.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.ClusterToSendHandlerRow;
import com.soltedex.connect.common.db.ClusterToSendHandlerTable;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

public class ClusterToSendHandler extends BusinessObject
{
    private String          sendHandlerName = "";
    /**
     * Starts false whatever the stored status is, so isSelected reports false until setActivated
     * is called.
     */
    private boolean         activated = false;
    private boolean         modified = false;
    private SendHandlerRow  sendHandlerRow;
    private long            deploymentId = 0;
    
       // UPDATE method for local data modification attempts
    public boolean isModified ()
    {
        return modified;
    }
    
        // UPDATE method for local data modification attempts
    public void setModified (boolean mod)
    {
        modified = mod;
    }
    
       // IS ACTIVATED method for the Cluster/Service linking table
    public boolean isActivated ()
    {
        boolean mod = false;
    
        if (getDataRow() != null)
        {
            // Any status other than 1, and a missing link row, count as not activated.
            int temp = (( ClusterToSendHandlerRow )getDataRow()).getStatus();
            if ( temp == 1 )
                mod = true;
        }

        return mod;
    }
    
    // IS SELECTED method for use during local operations
    public boolean isSelected ()
    {
        return activated;
    }
    
    // SET ACTIVATED method for use during local operations
    public void setActivated (boolean act)
    {
        activated = act;
    }
    
    public ClusterToSendHandler ( SendHandlerRow shRow, Deployment deployment)
    {
        super (deployment);
        Debug.kcassert (deployment != null);
        deploymentId = deployment.getId();
        sendHandlerRow = shRow;
        sendHandlerName = shRow.getName();
        
        ClusterToSendHandlerRow itslink = null;
        // Null when the handler has no link to this deployment yet; the data row then stays unset
        // until update creates it.
        itslink = ClusterToSendHandlerTable.getInstance().getClusterToSendHandler
                                      (shRow.getID(), deploymentId);

        if (itslink != null)
            setDataRow (itslink);
    }

    public SendHandlerRow getSendHandlerRow()
    {
        return sendHandlerRow;
    }

    public ClusterToSendHandlerRow getClusterToSendHandlerRow()
    {
        return (ClusterToSendHandlerRow)getDataRow();
    }

    public String getSendHandlerName()
    {
        return sendHandlerName;
    }
    

    public void update ( TransactionManager tm)
    {
        ClusterToSendHandlerRow itslink = getClusterToSendHandlerRow();
        
            // We only need to update if there was a modification attempt 
            // on the local data
        if ((activated != isActivated()) && (isModified() == true))
        {
            if (itslink == null)
            {
                // The new row gets the deployment and handler ids before its status is written, so
                // it points at this handler and deployment.
                itslink = (ClusterToSendHandlerRow) ClusterToSendHandlerTable.getInstance().createRow (getUser());
                setDataRow (itslink);
                itslink.setDeploymentId (deploymentId);
                itslink.setSendHandlerId (sendHandlerRow.getID());
            }

            if (activated)
            {
                itslink.setStatus (1);
                itslink.update (tm);
            }
            else
            {
                itslink.setStatus (0);
                itslink.update (tm);
            }
            
            // Reloading makes isActivated reflect what was stored in this transaction.
            getDataRow().reload (tm);
        }
    }

    public long getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(long deploymentId) {
        this.deploymentId = deploymentId;
    }
}
