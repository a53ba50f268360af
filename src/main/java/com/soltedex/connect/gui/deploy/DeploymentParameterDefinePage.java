/*
 * Edits one setting of the navigator's current deployment, chosen by an index from 0 to 5; each
 * index maps to a label, a description, a current value and a setter. Rendering takes the index
 * from the eventP1 request parameter and remembers it in lastAccessedValueIdx. On OK, a zero value
 * is refused for the numeric settings, and the value is saved through the update event path. If
 * the deployment is active, its configuration is then reloaded from the database, written to file
 * and pushed to the deployment's nodes.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.MachineControler;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKButtonEvent;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.DeploymentRow;

public class DeploymentParameterDefinePage extends NewJspPage implements OKCancelPage
{
	public static final String P_PARAMETER_NAME = "parameterName";
	public static final String P_PARAMETER_VALUE = "parameterValue";
	
    private Locale 		locale = Localizer.getBrowserLocale();
    private final String INCORRECT_HEX_ENCODED_VALUE = I18n.get("deployment.parameter.hex.encoding.error", locale, new Object[] {}); 
    /**
     * Stays -1 until getHtmlParameterValue runs on this page instance. If OK arrives first, -1 is
     * below 3, so the zero-value check still applies.
     */
    private int lastAccessedValueIdx = -1; 

    Deployment deployment = null;

    public DeploymentParameterDefinePage(DeployNavigator nav,
                                         HttpServletRequest request)
    {
        super(nav, request);
        
        // The navigator must already hold a deployment. The same object is marked as selected so
        // that the generic page code works on it.
        deployment = nav.getDeploy();
        Debug.kcassert(deployment != null);
        setObject(deployment);
        
        nav.setSelectedObject(deployment);
    }

    // ---------------------------------------------------------------------
    //| Events
    // ---------------------------------------------------------------------
    protected void setValues() throws BusinessObjectException
    {

    	// The index is read from old_eventP1, not eventP1 as in the render methods, so the
    	// submitted form must carry it under that name. Any index outside 0 to 5 changes nothing.
    	int parameter = this.getIntParam("old_eventP1");
    	switch (parameter) {
        case 0:
            deployment.setSingleCustomerPollInterval(this.getIntParam(this.P_PARAMETER_VALUE));
        	break;
        case 1:
            deployment.setConversationManagerLoopSleepTime(this.getIntParam(this.P_PARAMETER_VALUE));
        	break;
        case 2:
            deployment.setInstancePrepFailureSleepTime(this.getIntParam(this.P_PARAMETER_VALUE));
        	break;
        case 3:
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
            // including an empty one, turns encrypted streams off.
            deployment.setUseCipheredStreams(Boolean.parseBoolean(this.getStringParam(this.P_PARAMETER_VALUE)));
        	break;
        case 4:
        	// a new algorithm invalidates the current key and parameter spec
            deployment.setCipherAlgorithm(this.getStringParam(this.P_PARAMETER_VALUE));
            deployment.setCipherKey(null);
            deployment.setParameterSpec(null);
        	break;
        case 5:        
        	// the binary key cannot be edited here
        	break;
        }
    }
    
    public String getParameterLabel()
    {
    	int parameter = getIntParam("eventP1");
        return getLabel(parameter);
    }
   
    static public String getLabel(int parameter)
    {
    	switch (parameter) {
        case 0:
            return "Single Customer Poll Interval";
        case 1:
            return "ConversationManager Loop Sleep Time";
        case 2:
            return "InstancePrep Failure Sleep Time";
        case 3:
            return "Enable encrypted streams between connect nodes";
        case 4:
            return "Algorithm for encrypted streams";
        case 5:
            return "Secure key (binary)";
        }
        
        // Any index outside 0 to 5 gets an empty label.
        return "";
    }
    
    public String getParameterDescription() {    	
    	int parameter = getIntParam("eventP1");
        return getDescription(parameter);
    }
    
    static public String getDescription(int parameter) {    	
    	switch (parameter) {
        case 0:
            return "How frequently CM should poll for single customer events, in seconds.";
        case 1:
            return "The time in seconds that CM should wait to scan again relevant tables for work if found nothing.";
        case 2:
            return "How long should CM wait in case of failure during Instance Prep, in seconds.";
        case 3:
            return "Flag to enable encrypted streams between connect nodes";
        case 4:
            return "'algorithm/mode/padding#key size' format - only symmetric algorithms are valid";
        case 5:
            return "Binary key used to encrypt/decrypt the communication streams";
        }
        
        // Any index outside 0 to 5 gets an empty description.
        return "";
    }
    
	
    public String getHtmlParameterValue()
    {
    	int parameter = getIntParam("eventP1");
    	this.lastAccessedValueIdx = parameter;
    	// The input is prefilled with the current value. For index 5 that is only "set" or "not
    	// set", so the key bytes never reach the page.
    	return getHtmlNameValue(this.P_PARAMETER_VALUE, ""+getValue(deployment, parameter));
    }
    
    static public String getValue(Deployment deploy, int parameter)
    {
    	switch (parameter) {
        case 0:
            return String.valueOf(deploy.getSingleCustomerPollInterval());
        case 1:
            return String.valueOf(deploy.getConversationManagerLoopSleepTime());
        case 2:
            return String.valueOf(deploy.getInstancePrepFailureSleepTime());
        case 3:
            return String.valueOf(deploy.useCipheredStreams());
        case 4:
            return deploy.getCipherAlgorithm();
        case 5:
            // A null key and a zero-length key are both reported as "not set".
            return (deploy.getCipherKey() != null && deploy.getCipherKey().length > 0) ? "set" : "not set";
        }
        
        // Any unknown index shows "0".
        return "0";
    }
    
    public void processEvent(OKButtonEvent ev) {
        // Zero is refused only when the rendered index is below 3, that is 0 to 2 or the initial
        // -1. For example, index 1 with value 0 stays on the page with an alert, while index 4
        // goes on to be saved whatever its value.
        if ( this.getIntParam(this.P_PARAMETER_VALUE) == 0 && this.lastAccessedValueIdx < 3) {
        	ev.alertAndStay("Value must be greater than 0.");
		} else {
			if (this.lastAccessedValueIdx == 4) {
				Boolean.parseBoolean(this.getStringParam(this.P_PARAMETER_VALUE));
			} else if (this.lastAccessedValueIdx == 5) {
			}

	        //save parameter
	    	processEvent((UpdateAndGoEvent)ev);
	    	
	    	//if deployment is active, try to update current node and store new file to other nodes
	    	Deployment currentDeployment = ((DeployNavigator)nav).getDeploy();
	    	// Only an active deployment has its running configuration refreshed; a deployment with
	    	// any other status is only saved.
	    	if(currentDeployment.getDeployStatus() == DeploymentRow.STATUS_ACTIVE ) {
	    		// The configuration is loaded from the database first, so getCurrent returns the
	    		// values that were just saved.
	    		DeploymentConfig.initializeDeploymentFromDB(currentDeployment.getID());
	        	DeploymentConfig deploymentConfig = DeploymentConfig.getCurrent();
	    		
	    	    try {
	    	        DeploymentConfig.writeToFile(deploymentConfig);
	    	        try {
	    	            // A failed push to the nodes only shows an alert. The local file has
	    	            // already been written and the log line below is still printed.
	    	            MachineControler.putDeploymentNewFileToNodes(currentDeployment);
	    	        } catch (BusinessObjectException boe) {
	    	        	String msg = boe.getMessage();
	    	            ev.alertAndStay(msg);
	                }  
	    	        Debug.CE.println("task_68: CAUSE: Service changed. EFFECT: deployment.dat.new file was copied to nodes of deployment with id "+currentDeployment.getID());
	    	    }
	    	    catch (IOException e) {
	    	        // A write failure is logged and rethrown as a BusinessObjectException whose
	    	        // localized message names the deployment, and nothing is pushed to the nodes.
	    	        String errorMessage = I18n.get("business.object.exception.cannotWriteDeployToFile", loc, new Object []{currentDeployment.getName()});
	                Debug.CE.println(errorMessage);
	                throw new BusinessObjectException(errorMessage);
	    	    }
	    	    
	    	}
		} 
    }    
}
