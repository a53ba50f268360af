package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.JmsDestinationMappingRow;
import com.soltedex.connect.common.db.JmsDestinationMappingTable;
import com.soltedex.connect.common.db.JmsDestinationTable;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * Encapsulation of a JmsDestinationMapping
 */
 
public class JmsDestinationMappingBO 
    extends BusinessObject {

    // You can have a JmsDestinationBO that represents ROLE_CONSUMER
    // but not the other.  So, responseDest could be null.
    protected JmsDestinationBO _requestDest  = null;
    /**
     * When a mapping is loaded from a row, both fields stay null until the matching getter loads
     * them.
     */
    protected JmsDestinationBO _responseDest = null;

    /**
     * Creates a new JmsDestinationMapping.  It also
     * creates two JmsDestinationBOs with roles request and response.
    */
    public JmsDestinationMappingBO (JmsConnectionFactoryBO cf) {
    
        // A new mapping row is created here, and a new destination of each role is created below.
        super (JmsDestinationMappingTable.getInstance ().createRow ());

        // create a new placeholder for the new mapping
        _requestDest = new JmsDestinationBO (JmsDestinationBO.ROLE_CONSUMER);
        _responseDest = new JmsDestinationBO (JmsDestinationBO.ROLE_PRODUCER);

        // set the foreign keys
        getDestinationMappingRow ().setInboundDestinationId (_requestDest.getID());
        getDestinationMappingRow ().setOutboundDestinationId (_responseDest.getID());

        // link the destinations back to their parent mapping object
        _requestDest.setMapping (this);
        _responseDest.setMapping (this);
    }

    /**
     * Moves the destination BOs from bo into a new mapping, and bo is left with neither. The
     * request destination must not be null; a missing response destination is stored as id 0.
     */
    static public JmsDestinationMappingBO duplicate (JmsDestinationMappingBO bo) {
        JmsDestinationMappingBO result = null;

        if (bo != null) {
            // This also creates two placeholder destinations, which are replaced just below.
            result = new JmsDestinationMappingBO ((JmsConnectionFactoryBO) null);

            result._requestDest = bo._requestDest;
            bo._requestDest = null;
            result._responseDest = bo._responseDest;
            bo._responseDest = null;

            result.getDestinationMappingRow ().setInboundDestinationId (result._requestDest.getID());
            result.getDestinationMappingRow ().setOutboundDestinationId (result._responseDest != null ? result._responseDest.getID() : 0);

            result._requestDest.setMapping (result);
            if (result._responseDest != null) {        
                result._responseDest.setMapping (result);
            }
        } 

        return result;
    }

    /**
     * Copies only the destination ids into a new mapping row. The new mapping holds no destination
     * BOs, and bo is left unchanged.
     */
    static public JmsDestinationMappingBO shallowDuplicate (JmsDestinationMappingBO bo) {
        JmsDestinationMappingBO result = null;

        if (bo != null) {
            result = new JmsDestinationMappingBO ((JmsConnectionFactoryBO) null);

            result._requestDest     = null;
            result._responseDest    = null;

            // bo's request destination must be loaded, or this line throws NullPointerException.
            result.getDestinationMappingRow ().setInboundDestinationId (bo._requestDest.getID ());
            result.getDestinationMappingRow ().setOutboundDestinationId (bo._responseDest != null ? bo._responseDest.getID () : 0);
        } 

        return result;
    }

    public JmsDestinationMappingBO (JmsDestinationMappingRow row) {
        super (row);
    }

    
    /**
     * Returns the dataRow as a JmsDestinationMapping
     * @return JmsDestinationMappingRow
    */
    JmsDestinationMappingRow getDestinationMappingRow () {
        return (JmsDestinationMappingRow) getDataRow ();
    }

    
    /**
     * Returns the request (inbound) destination for this mapping.
     * @return JmsDestinationBo
    */
    public JmsDestinationBO getInboundDestination () {
        long id;
        JmsDestinationMappingRow row = getDestinationMappingRow ();
        
        if (_requestDest == null && row != null) {
            // get the id of the destination
            id = row.getInboundDestinationId ();
            
            // An id of 0 means no destination, and the getter then returns null.
            if (id != 0) {
                // if its initialized, then return a business object
                _requestDest = new JmsDestinationBO (JmsDestinationTable.getInstance ().getJmsDestinationRow (id));
            }
        }
        
        return _requestDest;
    }


    /**
     * Returns the response (outbound) destination for this mapping.
     * @return JmsDestinationBo
    */
    public JmsDestinationBO getOutboundDestination () {
        long id;
        JmsDestinationMappingRow row = getDestinationMappingRow ();

        if (_responseDest == null && row != null) {
            // get the id of the destination
            id = row.getOutboundDestinationId ();

            if (id != 0) {
                // Loaded only once; later calls return the cached BO even if the row's id changes.
                _responseDest = new JmsDestinationBO (JmsDestinationTable.getInstance ().getJmsDestinationRow (id));
            }
        }

        return _responseDest;
    }


    /**
     * Creates an outbound or response destination for this mapping
     * @return JmsDestinationBO
    */
    public JmsDestinationBO createOutboundDestination () {
        // Any earlier response destination BO is dropped here without being deleted.
        _responseDest = new JmsDestinationBO (JmsDestinationBO.ROLE_PRODUCER);
        getDestinationMappingRow ().setOutboundDestinationId (_responseDest.getID());
        _responseDest.setMapping (this);
        return _responseDest;
    }


    
    /**
     * Resets the outbound (response) mapping to null.
     * @return true if reset was successful; false otherwise.
    */
    public boolean resetOutboundDestination () {
        boolean result = false;
        JmsDestinationMappingRow row = getDestinationMappingRow ();
        
        if (row != null) {
            // Only the link is cleared; the old response destination row is not deleted here.
            row.setOutboundDestinationId (0);
            result = true;
        }
        
        _responseDest = null;
        
        return result;
    }


    /**
     * Update the business object if modified, create if new.
     * @param tm transaction manager
    */
    public void update (TransactionManager tm) {
        
        // get the internal requestDest and update it if in modified state
        if (_requestDest != null) {
            // The destinations are saved before the mapping row, and without the transaction
            // manager.
            _requestDest.update ();
        }
        
        // get the internal responseDest and update it if in modified state
        if (_responseDest != null) {
            _responseDest.update ();
        }
        
        // update the JmsDestinationMappingBO if in modified state
        super.update (tm);
    }    


    /**
     * Delete the mapping and all associated destinations
     * @param tm transaction manager
    */
    protected void delete (TransactionManager tm) {

        // delete the mapping row
        super.delete (tm);
        
        // delete all destinations associated with this mapping
        if (_requestDest != null) {
            _requestDest.delete (tm);
        }
        
        // delete all destinations associated with this mapping
        if (_responseDest != null) {
            _responseDest.delete (tm);
        }
    }
    

}
