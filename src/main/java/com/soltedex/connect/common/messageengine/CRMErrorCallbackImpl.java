/*
 * Bridges the logging library's error callback to this application: error-type names come from
 * Config, while adding context to an error and escalating it are handed to the CRMRuntime
 * singleton.
 */
package com.soltedex.connect.common.messageengine;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.CRMErrorCallback;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Implementation of CRMErrorCallback. Delegates to Config and CRMRuntime.
 */
public class CRMErrorCallbackImpl implements CRMErrorCallback 
{
	public String getErrorName(int errorType) {
		return Config.getErrorName(errorType);
	}
	
	public void addContext(CRMError error) {
		CRMRuntime.getInstance().addContext(error);
	}
	
	public void escalateError(CRMError error)
	{
		CRMRuntime.getInstance().escalateError(error);
	}
}
