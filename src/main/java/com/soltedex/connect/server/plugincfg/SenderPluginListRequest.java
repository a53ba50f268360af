/*
 * Carries a table of sender plugin items, keyed by handler key, as a routed service request.
 */
package com.soltedex.connect.server.plugincfg;

import com.soltedex.connect.server.service.RoutedServiceRequest;

import java.util.Hashtable;

public class SenderPluginListRequest extends RoutedServiceRequest {

	Hashtable<String, SenderPluginItem> pluginItems;
	
	public Hashtable<String, SenderPluginItem> getSenderList(){
		return pluginItems;
	}
	
	public void setSenderList( Hashtable<String, SenderPluginItem> items ){
		pluginItems = items;
	}	
	
	/**
	 * Tags the request type and keeps the passed table itself rather than a copy.
	 */
	public SenderPluginListRequest( Hashtable<String, SenderPluginItem> items ){
		pluginItems = new Hashtable<>();
		setServiceRequestType( "SenderPluginListRequest" );
		pluginItems = items;
	}
	
}
