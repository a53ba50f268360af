/*
 * Carries a cloned Config as a service request and, when handled, installs it as the current
 * configuration. It then notifies every registered component and passes each new parameter to the
 * matching one from the previous configuration.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SysParam;
import com.soltedex.connect.common.sysparam.sys.DebugSettings;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.ServiceRequest;

import java.util.Enumeration;

public class ConfigUpdate extends ServiceRequest
		implements InfoUpdateHandler
{
	public Config config = null;
	
	public ConfigUpdate(Config cfg)
	{
		super("ConfigUpdate");
		config = cfg;
	}

	public Config getSystemConfig()
	{ return config; }
	
	/**
	 * Setting and marking the config come first, so components see the new config when they are
	 * notified.
	 */
	public void handle()
	{
		Debug.kcassert(config != null);
		
		Config.setCurrent(config);
		Config.markUpdated();
		VArray compList = CRMComponent.getComponentList();
		for(int i=0; i<compList.size(); i++)
		{
			CRMComponent component = (CRMComponent)compList.elementAt(i);
			component.handleConfigUpdate();
		}		
		
		handleUpdate();
	}
	
	/**
	 * Clones the current config, so later edits to this update don't change the live instance.
	 */
	public static ConfigUpdate createConfigUpdate()
	{
		return new ConfigUpdate((Config)Config.getInstance().clone());
	}

	public void handleUpdate()
	{
		DebugSettings.getInstance().activate();
				
		// On the first update there is no previous config to compare with, so only the flag is
		// cleared.
		if(Config.isFirstUpdate())
		{
			Config.firstUpdateDone();
			return;
		}

		// Each current parameter must have a match by name in the previous instance, or the
		// asserts fail.
		Enumeration e = Config.getInstance().getParameters().getElements();
		while(e.hasMoreElements())
		{
			SysParam param = (SysParam)e.nextElement();
			Debug.kcassert(Config.getPrevInstance()!=null,
				" no prev config instance found ");
			SysParam oldParam = Config.lookupParam(Config.getPrevInstance(),
				param.getParamName());
			Debug.kcassert(oldParam!=null, " cannot find " +
				param.getParamName() + " in prev config instance ");
			oldParam.processCachedSysParams(param);
		}
	}

}
