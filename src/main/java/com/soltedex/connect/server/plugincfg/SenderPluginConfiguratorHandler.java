package com.soltedex.connect.server.plugincfg;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.PluggableSenderFactory;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Initializes sender plugins received in a broadcast; each class/name key is created at most once
 * per JVM, because the map is static and shared by all handler instances.
 */
public class SenderPluginConfiguratorHandler implements ServiceHandler {

	private static Hashtable<String, SenderPluginItem> pluginItems = new Hashtable<>();
	
	/**
	 * Initializes the sender plugins of the list that are active
	 * in the current deployment and not yet initialized
	 * 
	 * @param request Request from server primary... contains the list
	 */
	public void handle(ServiceRequest request) {
		Debug.kcassert(request instanceof SenderPluginListRequest, "Wrong request");

		Debug.MOV.println("Updating sender plugin list");

		// Attempt to update the local copy from incoming request
		SenderPluginListRequest spr = (SenderPluginListRequest)request;
	
		if (spr != null) {
			
			Hashtable<String, SenderPluginItem> items = spr.getSenderList();
			
			Enumeration<SenderPluginItem> piEnum = items.elements();		
			while (piEnum.hasMoreElements()) {
				SenderPluginItem spi = piEnum.nextElement();
				// Plugins not active in this deployment are ignored, not removed; once a plugin is
				// initialized it stays.
				if(spi.getActiveDeployments().containsKey(DeploymentConfig.getCurrent().getId())) {
					String key = PluggableSenderFactory.calculateHandlerKey(spi.getClassName(), spi.getName());
					try {
						// The check, create and put run under one lock so concurrent requests
						// cannot initialize the same key twice.
						synchronized(pluginItems) {
							if(!pluginItems.containsKey(key)) {
								PluggableSenderFactory.getPluggableSender(spi.getClassName(), spi.getName());
								//call will fail if the transmitter couldn't be instantiated
								Debug.MOV.println("Initialized sender plugin - key: " + key);
								// The key is recorded only after getPluggableSender returns, so a
								// failed plugin is retried on the next broadcast.
								pluginItems.put(key, spi);
							}					
						}
					} catch (Exception e) {
						Errors.println(e, "Exception while initializing sender plugin - key:" + key);
					}
				}
			}		
		}

	}
}
