/*
 * Serves a single all-inside machine with nothing outside: deployComponents only asserts the list
 * is not empty and logs its size, loading nothing.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public class PolicyOutZero  extends DeployPolicy {
	
	PolicyOutZero(VArray machines) {
		super(machines);
	}

	public void deployComponents(Deployment deploy) throws MissingComponentException {
		
        Debug.kcassert(getMyMachines().size() != 0);
        Debug.CE.println("Config for policyOutZero " + getMyMachines().size());
    }		
						
}
