/*
 * Carries a batch of instance queue rows to a prep service as one request, together with an event
 * queue ID that starts at 0. The first row stands for the whole batch: getInteraction reads it,
 * and InstanceManager.startPrepping picks the prep tier from it, so the list needs a row before
 * either is used. escalatePrepFailure builds a message naming the interaction, its campaign and
 * every row ID, and raises it as an instance failure error. getInstanceIdStringList and getInfo
 * give text forms of the batch.
 */
package com.soltedex.connect.server.cm;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.server.service.ServiceRequest;

/*
 * Service request carrying the instances to be prepped together.
 */
public class InstancePrepList extends ServiceRequest
{
    /**
     * Rows keep the order they were added in, and duplicates are not filtered out.
     */
    private VArray  instanceQRows;
    private long       eventQueueID;

    InstancePrepList()
    {
        super("InstancePrepList");
        this.instanceQRows = new VArray();
        this.eventQueueID = 0;
    }

    VArray getInstanceRows()
    {
        return this.instanceQRows;
    }
    
    InstanceQueueRow getFirstInstanceRow()
    {
        return (InstanceQueueRow)this.instanceQRows.firstElement();
    }
    
    void addInstanceRow(InstanceQueueRow instanceRow)
    {
        this.instanceQRows.addElement(instanceRow);
    }

    /**
     * Add VArray of InstanceQueueRows to the current list of InstanceQueueRows.
     *
     * @param instances VArray of InstanceQueueRows to be added.
     */
    void addInstanceRows(VArray instances)
    {
        // Appends in the given order through addInstanceRow, so a row passed twice appears twice.
        for (int i=0; i<instances.size(); i++)
        {
            InstanceQueueRow iqr = (InstanceQueueRow)instances.elementAt(i);
            this.addInstanceRow(iqr);
        }
    }
    

    long getEventQueueID()
    {
        return this.eventQueueID;
    }
    
    void setEventQueueID(long nEventQueueID)
    {
        this.eventQueueID = nEventQueueID;
    }

    InteractionRow  getInteraction()
    {
        // The batch is described only by the first row's interaction; later rows are not
        // consulted.
        InstanceQueueRow iqr = (InstanceQueueRow)this.instanceQRows.firstElement();
        return iqr.getInteraction();
    }

    void escalatePrepFailure(Exception e)
    {
        InteractionRow inter = getInteraction();
        
        // The message names the interaction and its campaign with IDs, then lists every row ID in
        // the batch.
        String mesg = "Message \"" + inter.getName() + "\""
                      + " (id=" + inter.getID() + ") "
                      + "from Campaign \"" + inter.getCampaign().getName() + "\" "
                      + "(id=" + inter.getCampaign().getID() + ") "
                      + "has been disabled and will "
                      + "send no further email messages until corrected manually. " 
                      + "The Instance(s) " + getInstanceIdStringList()
                      + " will be disabled.\n";

        // A BadTQException contributes its SQL message; any other exception contributes its
        // toString text.
        if (e instanceof BadTQException)
        {
            mesg += ((BadTQException)e).getSQLMessage();
            
		} else {
            mesg += e.toString();

        }

        CRMError error = new CRMError( ErrorTypes.INSTANCE_FAILURE, mesg, e );
        error.escalateError();    // an error occures on a single interaction - disable
    }

    public String getInstanceIdStringList()
    {
        StringBuffer sb = new StringBuffer();
        
        for (int i=0; i<this.instanceQRows.size(); i++)
        {
            InstanceQueueRow iqr = (InstanceQueueRow)this.instanceQRows.elementAt(i);
            // The separator goes before every ID except the first, so IDs 7, 9 and 12 give "7, 9,
            // 12".
            if (i>0)
                sb.append(", ");
            sb.append(iqr.getID());
        }
        
        return sb.toString();
    
    }

    String getInfo()
    {
        StringBuffer buff = new StringBuffer();
        
        // For one row of priority 3 this yields " EQID=0; " then the row's brief text, then ";
        // priority=3".
        buff.append(" EQID=").append(this.eventQueueID);
        
        for (int i=0; i<instanceQRows.size(); i++)
        {
            InstanceQueueRow iqr0 = (InstanceQueueRow)instanceQRows.elementAt(i);
            buff.append("; " + iqr0.getBrief());
            buff.append("; priority=").append(iqr0.getPriority());
        }
            
        return buff.toString();
    }

}
