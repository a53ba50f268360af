package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.JmsConnectionFactoryBO;
import com.soltedex.connect.common.bl.admin.JmsConnectionFactoryBOList;
import com.soltedex.connect.common.bl.admin.JmsDestinationMappingBO;
import com.soltedex.connect.common.bl.admin.JmsDestinationMappingBOList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListPauseEvent;
import com.soltedex.connect.gui.lib.ListResumeEvent;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.SublistDeleteEvent;
import com.soltedex.connect.gui.lib.SublistEvent;
import com.soltedex.connect.gui.lib.SublistSelectAndGoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/** Bean to hold JmsConnectionFactoryList values to be displayed on the JMS Connection Factory list page 
 *  and methods to deal with stop, start, pause events
 *  Status values: 0 stopped, 1 running, 5 start requested or pause requested, 10 paused.
 */
public class JmsConnectionFactoryListPage extends ListPage
{
    //=========================================================================
    /**
     * JmsConnectionFactoryListPage takes the Admin navigator and httpServletRequest
     * @param nav: Navigator for the Admin GUI {@link AdminNavigator}
     * @param request : HttpServletRequest for the page
     */
    //=========================================================================     
    public JmsConnectionFactoryListPage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        // Status values: 0 stopped, 1 running, 5 start or pause requested, 10 paused.
        this.setList(new JmsConnectionFactoryBOList());
    }
    
    //=========================================================================
    /**
     * Creates a new connection factory that is added to the list after its first save.
     */    
    public void processEvent(ListCreateObjectEvent ev)
    {
        JmsConnectionFactoryBO cf = new JmsConnectionFactoryBO();
        this.nav.setSelectedObject(cf);
        cf.setListToAddAfterFirstSaveToDB( this.getList() );
    }
    
    //=========================================================================
    /**
     * Function to process the select and go event in the sublist
     * @param event: Sublist Select and go event {@link SublistSelectAndGoEvent}
     */    
    public void processEvent(SublistSelectAndGoEvent event)
    { 
        JmsConnectionFactoryBO cf = this.getSelectedConnectionFactory(event);
        
        // Destination mappings can only be edited while the factory is stopped; other pages open
        // regardless of status.
        if( event.getNextPage().equals( "jmsDestinationDefine.jsp" ) )
        {
        	switch( cf.getStatus())
        	{
        		case 0:
                    this.nav.setSelectedObject( getSelectedMapping(event) );
                    break;
                    
        		case 1:
        			 event.setNextPage("jmsConnectionFactoriesList.jsp");
        			 // A running factory must be stopped first, so the user stays on the list
        			 // page.
        			 event.alertAndStay(I18n.get("admin.jms.conn.list.edit.constraint.destination.stop", 
        											this.loc, new Object[0] ));
        			 break;
        			 
        		case 5:
        		// A requested or paused state must settle first, so the user stays on the list
        		// page.
        		case 10:
        			event.setNextPage("jmsConnectionFactoriesList.jsp");
       			 	event.alertAndStay(I18n.get("admin.jms.conn.list.edit.constraint.destination.wait", 
       			 								this.loc, new Object[0] ));
       			 	break;
       			 	
        		default:
        	}
        }
        else
        {
        	this.nav.setSelectedObject( getSelectedMapping(event) );
        }
    }

    //=========================================================================
    /**
     * Function to process sublist deletion event from the UI. 
     * If the JmsConnectionFactoryBO object's status is stopped,
     * delete the selected JmsDestinationMapping from the list after prompting for confirmation.
     * If the JmsConnectionFactoryBO object's status is anything but stopped, give the corresponding warning message.
     * @param event The Sublist delete event which has all the values.
     */    
    public void processEvent(SublistDeleteEvent event)
    {
    	JmsConnectionFactoryBO cf = this.getSelectedConnectionFactory(event);
    	
    	switch( cf.getStatus() )
    	{
    		case 0:
    		{
    			JmsDestinationMappingBOList dml = this.getSelectedMappingList(event);
    			// Deletion happens only when the user confirms; otherwise the mapping list is
    			// untouched.
    			if ( event.confirm( I18n.get("admin.jms.conn.list.destination.deleteConfirmation", this.loc, new Object[0])))
		        {
		            dml.deleteElement( event.getChildIndex() );
		        }
		        break;
    		}
    	
    		case 1:
    			event.alertAndStay(I18n.get("admin.jms.conn.list.delete.constraint.destination.stop", 
    																this.loc, new Object[0]));
    			break;
    		
    		case 5:
    		case 10:
    			event.alertAndStay(I18n.get("admin.jms.conn.list.delete.constraint.destination.wait", 
    																this.loc, new Object[0]));
    			break;
    			
    		default:
    		
    	}  
    }
    
    //=========================================================================
    /**
     * @return Selected JmsConnectionFactoryBO out of JMS connection factories list.
     */      
    private JmsConnectionFactoryBO getSelectedConnectionFactory(SublistEvent event)
    {
    	JmsConnectionFactoryBOList list = this.getJmsConnectionFactoryList();
        // Parent index selects the factory in this list; child index selects a mapping within it.
        Debug.kcassert( list.elementAt( event.getParentIndex() ) instanceof BusinessObject );
        
        return (JmsConnectionFactoryBO)list.elementAt( event.getParentIndex() );
    }
    
    // ------------------------------------------------------------------------
    private JmsDestinationMappingBOList getSelectedMappingList(SublistEvent event)
    {
    	JmsConnectionFactoryBO cf = this.getSelectedConnectionFactory(event);
    	return cf.getDestinationMappings();
    }
    
    // ------------------------------------------------------------------------
    /**
     * @param event: SubListEvent on which child/details list is selected
     * @return JmsDestinationMappingBO : Selected JmsDestinationMappingBO out of the Selected JmsConnectionFactoryBO object chosen JmsDestinationMappingBOList.
     */      
    private JmsDestinationMappingBO getSelectedMapping(SublistEvent event)
    {
        JmsDestinationMappingBOList dml = this.getSelectedMappingList(event);
        Debug.kcassert( dml.elementAt( event.getChildIndex() ) instanceof BusinessObject );
        
        return (JmsDestinationMappingBO)dml.elementAt( event.getChildIndex() );
    }
     
    //=========================================================================
    /**
     * @return JmsConnectionFactoryBOList : List of all the JmsConnectionFactories present on the list page
     */      
    protected JmsConnectionFactoryBOList getJmsConnectionFactoryList()
    { 
        return (JmsConnectionFactoryBOList)this.getList(); 
    }
    
    //=========================================================================
    /**
     * Sets the next page of a sublist select-and-go event from the request.
     */   
    public UIEvent loadEvent() 
    { 
        UIEvent event =  super.loadEvent();
        if ( event instanceof SublistSelectAndGoEvent )
        {
            ((SublistSelectAndGoEvent)event).setNextPage( getStringParam("eventP3") );
        }
        return event;
    }

    //=========================================================================
    /**
     * Dispatches sublist events to their handlers; other events go to the superclass.
     */    
    public void processEvent(UIEvent ev)
    {
        // Routes sublist events to the overloads above; without this they would go to the generic
        // handler.
        if ( ev instanceof SublistSelectAndGoEvent )
        {
            processEvent( (SublistSelectAndGoEvent)ev );
        }
        else if( ev instanceof SublistDeleteEvent )
        {
        	processEvent( (SublistDeleteEvent)ev );
        }
        else
        {
            super.processEvent(ev);
        }
    }
    
    //=========================================================================
    /**
     * Refuses to delete a connection factory that still has destination mappings.
     * @param ev ListDeleteEvent from the UI
     */    
    public void processEvent(ListDeleteEvent ev)
    {
        JmsConnectionFactoryBO cf = (JmsConnectionFactoryBO)this.getJmsConnectionFactoryList().elementAt( ev.getIndex() );
        // A factory with mappings is never deleted; its mappings must be removed first.
        if(cf.getDestinationMappings() != null && cf.getDestinationMappings().size() > 0)
        {
            ev.alertAndStay(I18n.get("admin.jms.conn.list.delete.constraint.factory", this.loc, new Object[0]));
        }
        else
        {
            super.processEvent(ev);
        }
        
    }
    
    //=========================================================================
    /**
     * Requests a pause of the selected JmsConnectionFactoryBO,
     * unless it has no destination mappings.
     */    
    public void processEvent(ListPauseEvent ev)
    {
    	JmsConnectionFactoryBO cf = (JmsConnectionFactoryBO)this.getJmsConnectionFactoryList().elementAt( ev.getIndex() );
    	// A factory with no mappings cannot be paused; otherwise status becomes 10 and is saved.
    	if ( cf != null &&
    		(cf.getDestinationMappings().size() <= 0)	) 
    	{
            ev.alertAndStay(I18n.get("admin.jms.conn.list.pause.constraint.factory", this.loc, new Object[0]));	
        }
    	else
    	{
	        cf.setStatus( 10 );
	        cf.update();
    	}
    }
    
    //=========================================================================
    /**
     * Requests a start of the selected JmsConnectionFactoryBO,
     * unless it has no destination mappings or no deployment.
     */    
    @Override
    public void processEvent(ListResumeEvent ev)
    {
    	JmsConnectionFactoryBO cf = (JmsConnectionFactoryBO)this.getJmsConnectionFactoryList().elementAt( ev.getIndex() );
        if ( cf != null &&
        	 (cf.getDestinationMappings().size() <= 0 ))
        {
        	ev.alertAndStay(I18n.get("admin.jms.conn.list.resume.constraint.destination", this.loc, new Object[0]));
        }
        else if ( cf.getDeploymentId() <= 0 )
        {
        	ev.alertAndStay(I18n.get("admin.jms.conn.list.resume.constraint.factory", this.loc, new Object[0]));
        }
        else
        {
	        cf.setStatus( 5 );
	        cf.update();
        }
    }
    
    //=========================================================================
    /**
     * Allows editing of the selected JmsConnectionFactoryBO only when it is stopped.
     */    
    @Override
    public void processEvent(ListSelectAndGoEvent event)
    {
    	JmsConnectionFactoryBO cf = (JmsConnectionFactoryBO)this.getJmsConnectionFactoryList().elementAt( event.getIndex() );
    	switch ( cf.getStatus())
    	{
    		case 0:
    			super.processEvent(event);
    			break;
    			
    		case 1:
    			event.alertAndStay(I18n.get("admin.jms.conn.list.edit.constraint.factory.stop", this.loc, new Object[0]));
    			// The user returns to the previous page instead of the editor.
    			event.setNextPage(event.getPreviousPage());
    			break;
    			
    		case 5:
			case 10:
				event.alertAndStay(I18n.get("admin.jms.conn.list.edit.constraint.factory.wait", this.loc, new Object[0]));
				event.setNextPage(event.getPreviousPage());
				break;
    			
    		default:
    			
    	}
    }
 
    //=========================================================================
    @Override
    protected Compare getCompareObject(int column) 
    {
        switch (column)
        { 
            case 0 : return new CompareByName();
            default : return null;
        } 
    }
}
