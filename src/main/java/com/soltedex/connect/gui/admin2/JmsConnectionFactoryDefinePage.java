package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.JmsConnectionFactoryBO;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

/**
 * Define page for a JMS connection factory: JNDI provider URL, context factory, name and
 * deployment.
 */
public class JmsConnectionFactoryDefinePage extends ListPage implements OKCancelPage
{
    public static final String P_JNDI_PROVIDER_URL = "jndiUrl";
    public static final String P_JNDI_CONTEXT_FACTORY = "jndiContext";
    public static final String P_DEPLOYMENT_NAME = "deploymentName";
    
    private JmsConnectionFactoryBO _cf = null;

    public JmsConnectionFactoryDefinePage(AdminNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        // _cf references the JmsConnectionFactory selected in the navigator.
        setObject( nav.getSelectedObject() );
        _cf = (JmsConnectionFactoryBO)getObject();
    }
    
    protected void setValues() throws BusinessObjectException
    {
        if ( _cf != null )
        {
            // Every field is set even when an earlier one fails, so the user sees all valid values
            // applied and only the first error.
            BusinessObjectException exception = null;
            try { _cf.setJndiProviderUrl( getStringParam(P_JNDI_PROVIDER_URL) ); } 
                catch ( BadValueException e) { exception = e; }
                
            try { _cf.setJndiContextFactory( getStringParam(P_JNDI_CONTEXT_FACTORY) ); } 
                catch( BadValueException e ) { if ( exception == null ) exception = e; }
            
            try { _cf.setName( getStringParam("name") ); }
                catch( BadValueException e ) { if ( exception == null ) exception = e; }
            
            // Deployment id for the connection
            try
            {
                String idStr = getStringParam(P_DEPLOYMENT_NAME);
                int id = Integer.parseInt(idStr);
                // A negative id leaves the current deployment unchanged; the empty option has
                // value 0 and is stored as 0.
                if ( id >= 0 )
                    _cf.setDeploymentId(id);
            }
            catch ( BadValueException e) { if ( exception == null ) exception = e; }
            
            // Throw the first error only after all fields were set.
            if ( exception != null )
                throw exception;
        }
    }
    
    /** 
    * Get list with names of all the deployments, 
    * highlight the current deployment name assigned to this connection
    * The list holds the deployment id as the value item in the listbox
    *
    * @return HTML Select object corresponding to the list
    */
    public HtmlSelect getDeploymentList()
    {
        // Get the list of deployments
        DeployList    list = DeployList.getInstance();
        
        HtmlSelect selectList = new HtmlSelect();
        Deployment d = null;
        String name = null;
        
        // Adds an empty entry to the list options to indicate unassigned.
        selectList.addElement("", 0);
        
        
        for ( int i = 0; i < list.size(); i++ )
        {
            d = (Deployment) list.elementAt(i);
            name = d.getName();
            selectList.addElement(name, d.getID());
        }
        
        // get the deployment name that is assigned to this connection
        JmsConnectionFactoryBO jcfb = (JmsConnectionFactoryBO) getObject(); 

        // highlight the assigned deployment name from the list
        if( !setSelectedIndex(jcfb.getDeploymentId(), selectList) )
        {
	       // Falls back to the unassigned entry only when the deployment id is negative.
	       if (selectList.getSize() > 0)
	       {
	        selectList.setSelectedIndex(0);
	       }
        }
        return selectList;
    }

    /**
    * Set the selected index to the value passed in.
    *
    * @param value the indexValue to select
    * @param selectList HTML select object where this value has to be selected
    *
    * @return boolean depending on whether the selectedIndex was set or not
    */
    private boolean setSelectedIndex(long value, HtmlSelect selectList)
    {
        boolean result = false;
        
        // Any non-negative value is selected, including 0, which matches the unassigned entry.
        if ( value >= 0 )
        {
            selectList.setSelectedValue(value);
            result = true;
        }
        return result;
    }
}
