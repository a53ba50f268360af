/*
 * Holds a credential string together with the id of the deployment it belongs to, so verify only
 * accepts a signature from the same deployment.
 */
package com.soltedex.connect.common.lib;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.config.DeploymentConfig;

import java.io.Serializable;

/*
 * Credentials bound to the deployment they were created in.
 */

public class Signature extends CRMObject implements Serializable{
    private String userIdAndPasswd = null;
    public String getUserIdAndPasswd(){ return userIdAndPasswd; }
    
    private long deploymentId;
    
    public Signature( String userIdAndPasswd ){
        this.userIdAndPasswd = userIdAndPasswd;
        // The deployment id comes from the running deployment at construction and is not passed
        // in.
        deploymentId = DeploymentConfig.getInstance().getId();
    }
    public Signature( Signature sign ){
        this.userIdAndPasswd = sign.getUserIdAndPasswd();
        // Copies both fields, keeping the source's deployment id rather than the current one.
        deploymentId  = sign.getDeploymentId();
    }
    /**
     * Both the credential string and the deployment id must match; a null credential in this
     * object throws NullPointerException.
     */
    public boolean verify( Signature authorized ){
        return userIdAndPasswd.equals( authorized.getUserIdAndPasswd() )
                && deploymentId == authorized.getDeploymentId();
    }
    
    public long getDeploymentId(){ return deploymentId; }
    
    @Override
    public String toString(){ return userIdAndPasswd; }
}
