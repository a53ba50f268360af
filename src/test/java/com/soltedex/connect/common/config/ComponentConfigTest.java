package com.soltedex.connect.common.config;

import static org.junit.Assert.assertEquals;

import com.solritra.common.lib.VArray;

import org.junit.Test;

/**
 * The components of a deployment, whose classes the monitor client finds by package and name.
 */
public class ComponentConfigTest
{
	@Test
	public void monitorComponentsNameTheirClasses() throws Exception
	{
		VArray components = ComponentConfig.createComponents();
		for (String name : new String[] {"Monitor", "MonitorClient"})
		{
			ComponentConfig cc = ComponentConfig.lookupComponent(components, name);
			// the class name as MonitorClient.deployComponent builds it
			Class<?> c = Class.forName("com.soltedex.connect.server." + cc.getPackage() + '.' + cc.getName());
			assertEquals("com.soltedex.connect.server.monitor." + name, c.getName());
		}
	}
}
