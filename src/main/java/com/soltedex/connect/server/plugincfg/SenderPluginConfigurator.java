/*
 * Builds the list of sender plugins from the send handler list and the cluster-to-handler rows,
 * and pushes it to the cluster through a versioned service client, then re-runs itself every five
 * minutes. Outside the cluster the same singleton hosts the versioned service server, whose
 * handler receives these lists. One clients counter is shared by start, startOutside and
 * stopOutside. start must run before broadcastUpdates, since it creates the requestor that the
 * broadcast sends through.
 */
package com.soltedex.connect.server.plugincfg;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.admin.SendHandler;
import com.soltedex.connect.common.bl.admin.SendHandlerList;
import com.soltedex.connect.common.db.ClusterToSendHandlerRow;
import com.soltedex.connect.common.db.ClusterToSendHandlerTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.PluggableSenderFactory;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.lib.WorkItem;
import com.soltedex.connect.server.service.versioned.VersionedServiceClient;
import com.soltedex.connect.server.service.versioned.VersionedServiceServer;

import java.util.Hashtable;
import java.util.Iterator;

public class SenderPluginConfigurator {
	
	/**
	 * Reference count shared by both start methods and stopOutside; it decides whether the client
	 * or server is created or destroyed.
	 */
	private int clients = 0;
	
	/**
	 * 5 * 60 * 1000 = 300000 ms between scheduled broadcasts.
	 */
	private static final int PERIODICITY = 5*60*1000;	// 5 minutes
	private static VersionedServiceServer service;
	private VersionedServiceClient requestor;

	private static volatile SenderPluginConfigurator instance = null;
	public static final String SERVICE_NAME = "SenderPluginCfg";
	
	/**
	 * Returns a SenderPluginConfigurator instance
	 * 
	 * @return always a non-null SenderPluginConfigurator instance
	 */
	public static SenderPluginConfigurator instance(){

		// Double-checked locking: the volatile field lets the unlocked read see a fully built
		// instance, and the second check inside the lock stops two threads from each creating one.
		if (instance == null){
			synchronized(SenderPluginConfigurator.class){
				if (instance == null) {
					instance = new SenderPluginConfigurator();
				}
			}
		}
		return instance;
	}

	private SenderPluginConfigurator() {
	}	
	
	/**
	 * Start inside the cluster
	 * 
	 */
	public synchronized void start(){
		clients++;
		// Each call counts as a client, but only the first creates the requestor and schedules the
		// first broadcast.
		if (requestor != null){
			return;
		}
		
		requestor = VersionedServiceClient.createClient(SERVICE_NAME);
		scheduleUpdateASAP();
	}

	/**
	 * Start outside the cluster
	 * 
	 */
	public synchronized void startOutside(){
		
		// Post-increment: only the call that finds the count at 0 creates the server; later calls
		// just count.
		if(clients++ > 0){
			return;
		}
		service = VersionedServiceServer.createServer(SERVICE_NAME, new SenderPluginConfiguratorHandler());
	}
	
	
	public synchronized void stopOutside(){

		// Pre-decrement: the server is destroyed once the count falls to 0 or below, so two
		// startOutside calls need two stopOutside calls.
		if (--clients > 0){
			return;
		}
		
		service.destroy();
	}	
	
    /**
	 * Schedules the next broadcaster
	 * Delays until the specified millisecond delay have passed
	 * 
	 * @param msDelay delay in milliseconds before the broadcast runs
	 */
	private void scheduleUpdate(long msDelay){
		
		Object[] args  = new Object[0];
		// The timer invokes broadcastUpdates by name on the singleton with no arguments.
		WorkItem wi = new WorkItem("com.soltedex.connect.server.plugincfg.SenderPluginConfigurator",
				                     "broadcastUpdates", instance, args);
		
		Timed.getInstance().postWork(msDelay, wi, false);
	}
	
	
	/**
	 * Schedules the next broadcaster to run as soon as possible
	 * 
	 */
	private void scheduleUpdateASAP() {
		scheduleUpdate(Timed.getMinimumDelay());
	}	
	
	/**
	 * Scheduled broadcast method
	 * 
	 */
	public void broadcastUpdates(){
		Debug.MOV.println("Broadcast sender plugin list update!");
		SendHandlerList list = new SendHandlerList();
		Hashtable<String, SenderPluginItem> newPluginItems = new Hashtable<>();
		// Items are keyed by the handler key built from class name and name, so two handlers with
		// the same key leave only the last one.
		for (int i = 0; i < list.size(); i++) {
			SendHandler sh = (SendHandler) list.elementAt(i);
			SendHandlerRow shr = sh.getSendHandlerRow();
			SenderPluginItem spi = new SenderPluginItem();
			spi.setPluginID(sh.getID());
			spi.setClassName(shr.getClassName());
			spi.setJarName(shr.getJarName());
			spi.setName(shr.getName());
			spi.setProps(shr.getProps());
			String key = PluggableSenderFactory.calculateHandlerKey(spi.getClassName(), shr.getName());
			newPluginItems.put(key, spi);
		}
		
		DataSelect ds = new DataSelect("STATUS_CODE = ?");
		ds.addParam(9999);
		DataRowArray dra = ClusterToSendHandlerTable.getInstance().getRows(ds);
		for (int i = 0; i < dra.size(); i++) {
			ClusterToSendHandlerRow cshr = (ClusterToSendHandlerRow) dra.elementAt(i);
			// Each selected row is attached to the item whose plugin ID equals the row's send
			// handler ID.
			SenderPluginItem spi = findPlugin(newPluginItems, cshr);
			if(spi != null) {
				spi.addActiveDeployment(cshr.getDeploymentId(), cshr.getStatus(), null, null);
			} else {
				Errors.println("Unmatched sender plugin item: " + cshr.toString());
			}
		}
	
		
		SenderPluginListRequest update = new SenderPluginListRequest(newPluginItems);
		// The next run is scheduled before sending, so it stays queued even if the send below
		// throws.
		scheduleUpdate(PERIODICITY);	
	
		// An empty list is not sent at all.
		if (update.getSenderList().size() == 0) {
			Debug.MOV.println("No broadcast of sender plugin list update!");
		} else if (requestor.getCurrentVersion() == -1) {
			Debug.MOV.println("First broadcast of sender plugin list!");
			requestor.send(update, CRMTime.getCurrentMillis());
		} else {
			Debug.MOV.println("Subsequent broadcast of sender plugin list update!");
			requestor.send(update, update);		
		}
	}
	
	private SenderPluginItem findPlugin(Hashtable<String, SenderPluginItem> newPluginItems, 
			ClusterToSendHandlerRow cshr) {
		SenderPluginItem result = null;
		// Linear scan of the table values; returns the first match in iteration order, or null
		// when no item has the row's send handler ID.
		for(Iterator<SenderPluginItem> iterator = newPluginItems.values().iterator(); iterator.hasNext();) {
			SenderPluginItem next = iterator.next();
			if(next.getPluginID() == cshr.getSendHandlerId()) {
				result = next;
				break;
			}
		}
		return result;
	}
}
