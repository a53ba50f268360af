/*
 * Backs the form that creates or edits a JMS destination mapping: an inbound destination plus an
 * optional outbound one, both tied to one connection factory. The constructor resolves factory and
 * mapping from the navigator's selection, and the getters feed the form. setValues sets every
 * posted field while keeping only the first error, then runs duplicate and same-name checks.
 * Whenever the outbound fields are blank, or an outbound side is added, it replaces the mapping
 * with a duplicate and deletes the old one.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.JmsConnectionFactoryBO;
import com.soltedex.connect.common.bl.admin.JmsDestinationBO;
import com.soltedex.connect.common.bl.admin.JmsDestinationMappingBO;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class JmsDestinationDefinePage extends ListPage implements OKCancelPage
{
    public static final String P_JMS_IN_NAME = "iName";
    public static final String P_JMS_OUT_NAME = "oName";
    public static final String P_JMS_IN_USER = "iUsername";
    public static final String P_JMS_OUT_USER = "oUsername";
    public static final String P_JMS_IN_PASSWORD = "iPassword";
    public static final String P_JMS_OUT_PASSWORD = "oPassword";
    
    private JmsConnectionFactoryBO  _cf      = null;
    private JmsDestinationMappingBO _mapping = null;

    public JmsDestinationDefinePage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        
        // The selected object is either the connection factory of a new mapping
        // or the mapping being edited.
        Object       obj  = nav.getSelectedObject();
        // A factory means a new mapping is being added to it; otherwise the selection must be the
        // mapping under edit, and its factory is reached through the inbound destination.
        if ( obj instanceof JmsConnectionFactoryBO )
        {
            _cf = (JmsConnectionFactoryBO)obj;
            _mapping = new JmsDestinationMappingBO(_cf);
        }
        else
        {
            _mapping = (JmsDestinationMappingBO)obj;
            _cf = _mapping.getInboundDestination().getConnectionFactory();
        }
        
        // The mapping, not the factory, is the page object; setValues may later swap it for a
        // duplicate.
        setObject(_mapping);
    }
    
    public JmsConnectionFactoryBO getConnectionFactory()
    {
        return _cf;
    }
    
    public String getConnectionFactoryName()
    {   
        return ((_cf != null) ? _cf.getName() : null);
    }
    
    /**
     * These getters return null when the mapping or the destination is absent; a mapping with no
     * outbound side gives a null outbound name and username.
     */
    public String getInboundDestinationName()
    {   
        JmsDestinationBO dest = ((_mapping != null) ? _mapping.getInboundDestination() : null);
        return ((dest != null) ? dest.getName() : null);
    }
    
    public String getOutboundDestinationName()
    {   
        JmsDestinationBO dest = ((_mapping != null)? _mapping.getOutboundDestination() : null);
        return ((dest != null) ? dest.getName() : null);
    }
    
    public String getInboundUsername()
    {   
        JmsDestinationBO dest = ((_mapping != null) ? _mapping.getInboundDestination() : null);
        return ((dest != null) ? dest.getUsername() : null);
    }
    
    public String getOutboundUsername()
    {   
        JmsDestinationBO dest = ((_mapping != null)? _mapping.getOutboundDestination() : null);
        return ((dest != null) ? dest.getUsername() : null);
    }

    protected void setValues() throws BusinessObjectException
    {
        BusinessObjectException exception = null;
        JmsDestinationBO inbound  = _mapping.getInboundDestination();
        JmsDestinationBO outbound = null;
        
        JmsDestinationBO outboundToDelete = null;
        
        String param = null;
        
        JmsDestinationMappingBO mappingToDelete = null;
        
        // The inbound destination is bound to the factory ID before any field is parsed, so this
        // happens even when a later field fails.
        inbound.setConnectionFactoryId( _cf.getID() );
        
        // Each setter has its own try, so a bad name does not stop the username and password from
        // being set.
        try 
        {
            param = getStringParam(P_JMS_IN_NAME);
            inbound.setName( param.trim() );
        } 
        catch (BadValueException e) { exception = e; }
                            
        try 
        {
            param = getStringParam(P_JMS_IN_USER);
            inbound.setUsername( param.trim() );
        } 
        catch (BadValueException e) { if ( exception == null ) exception = e; }
        
        try 
        { 
            param = getStringParam(P_JMS_IN_PASSWORD);
            inbound.setPassword( param.trim() );
        } 
        catch (BadValueException e) { if ( exception == null ) exception = e; }

        String outName  = getStringParam(P_JMS_OUT_NAME);
        String outUser = getStringParam(P_JMS_OUT_USER);
        String outPassword = getStringParam(P_JMS_OUT_PASSWORD);

        outbound = _mapping.getOutboundDestination();
        // If the outbound info is not present, the outbound destination is removed
        if ( ( (outName != null) && (outName.trim().length() >0) ) ||
             ( (outUser != null)  && (outUser.trim().length() >0) ) ||
             ( (outPassword != null) && (outPassword.trim().length() >0) )
           )
        {//At least one of the outgoing parameters set, hence create or modify destination
        
            // The outbound side is being added; the snapshot in mappingToDelete is taken before
            // createOutboundDestination, so it still holds the old one-sided mapping.
            if (  outbound == null )
            {//creation
            
                // the current mapping is replaced by a new one below
                mappingToDelete = JmsDestinationMappingBO.shallowDuplicate(_mapping);
                
                outbound = _mapping.createOutboundDestination();
            }   
            //modification
            outbound.setConnectionFactoryId( _cf.getID() );
            
            try 
            { 
                // Entering only an outbound username still reaches here, so setName gets an empty
                // trimmed name.
                outbound.setName( outName.trim() ); 
            }
            catch (BadValueException e) { if ( exception == null ) exception = e; }
            
            try 
            { 
                outbound.setUsername( outUser.trim() ); 
            }
            catch (BadValueException e) { if ( exception == null ) exception = e; }
            
            try 
            { 
                outbound.setPassword( outPassword.trim() ); 
            }
            catch (BadValueException e) { if ( exception == null ) exception = e; }
        }   
        else 
        {//outbound ones removed from UI, so delete the destination
        
           // Every save with blank outbound fields marks the mapping for replacement, even if it
           // never had an outbound destination.
           mappingToDelete = JmsDestinationMappingBO.shallowDuplicate(_mapping);
        
           // An existing outbound destination is kept aside for deletion later, and outbound is
           // cleared so the checks below skip it.
           if (  outbound != null )
           {
                outboundToDelete = outbound;
                outbound = null;
            }
        }
        
        //Check for duplication on new objects
        if ( exception == null )
        {
            // These checks run only when every field was set without error, and each throws at
            // once with the destination's name.
            if( (inbound.isNewObject() ) && (inbound.exists()) )
            {
                String errMsg = I18n.get("admin.jms.destination.define.add.constraint.exists",
                                            this.loc,
                                            new Object[]{inbound.getName()} );
                throw new BadValueException(errMsg);
            }
            
            if( (outbound != null) && (outbound.isNewObject() ) && (outbound.exists()) )
            {
                String errMsg = I18n.get("admin.jms.destination.define.add.constraint.exists",
                                            this.loc,
                                            new Object[]{outbound.getName()} );
                throw new BadValueException(errMsg);
            }
            
            if( outbound != null )
            {
                // Names are compared after Debug.stripDebug with each destination's ID; equal
                // results reject the mapping, so inbound and outbound may not share a name.
                String in = Debug.stripDebug( inbound.getName(), inbound.getID());
                String out = Debug.stripDebug( outbound.getName(), outbound.getID());
                
                if( in.equals( out ) )
                    throw new BadValueException(I18n.get("admin.jms.destination.define.add.constraint.same",
                                                                        this.loc, new Object[0])); 
            }
        }

        // Throw the first error only after all fields were set.
        if ( exception != null )
        {
            throw exception;
        }
        
        // Reached only when nothing was thrown; the duplicate is built from the updated mapping,
        // the earlier snapshot is deleted, and the duplicate becomes the page object.
        if ( mappingToDelete != null )
        {
            // Replace the mapping by a duplicate and delete the old one
            _mapping  = JmsDestinationMappingBO.duplicate(_mapping);
            mappingToDelete.delete();
            
            setObject(_mapping);
            
            // Delete the removed outbound destination
            if( outboundToDelete != null )
            {
                // The old outbound destination is deleted only after the old mapping, and the new
                // mapping's outbound reference is reset.
                outboundToDelete.delete();
                _mapping.resetOutboundDestination();
            }
            
            
        }
    }
}
