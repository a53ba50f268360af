package com.soltedex.connect.server.composer;

import com.solritra.common.lib.HashCache;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.connection.SmppHostPort;
import com.soltedex.connect.server.service.Service;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The SmppConnectionManagerFactory stores connection managers keyed by the SMPP server id
 * for lookup.
  */
public class SmppConnectionManagerFactory {

	//
	// Attributes
	//

	/** The factory of all connection managers. */
	private HashCache factory;

	//
	// Operations
	//
	/**
	 * SmppConnectionFactory sets up the SmppConnection Intance
	 * @param maxNumerConnectionManagers is the number of connecion managers we 
	 * can have in the cache
	 */
	public SmppConnectionManagerFactory(int maxNumerConnectionManagers)
	{
		// Always true in a constructor, so the cache is always created with the given capacity.
		if (factory == null) 
		{
			this.factory = new HashCache(maxNumerConnectionManagers);
		}
	}

	/**
	 * Fetches a connection for this smpp server. The reason for this function is to make
	 * fetching easier. This call fetches a connection from the manager of the
	 * smpp server if available, else null
	 * 
	 * @param smppServerID , the unique id of the smpp server as in the SmppServersRoutingTable
	 * @param wait whether to wait for a connection
	 * @return The connection corresponding to the smppServerID else  null
	 */
	public SocketConnection fetchConnection(long smppServerID,boolean wait) {
		
		//do a lookup in the cahce
		SmppConnectionManager manager =
			(SmppConnectionManager)this.factory.get(new Long(smppServerID));

		// A miss is reported with code 1033 and returns null; the message says when the cache is
		// full because a full cache can explain why the host was never added.
		if ( manager == null )
		{

			String factoryFull = "Smpp cache is full. ";
			String errorMsg = "SMPP host with id " + smppServerID + " not found in cache";
			if( factory.isFull() ) {
				errorMsg = factoryFull + errorMsg;
			}
			
			new CRMError(ErrorTypes.SMPP_CONNECTION_MANAGER_MISSING, errorMsg).escalateWarning();
			return null;
		}//we dont have it

		return manager.fetchConnection(wait,false);    	
	}
	/**
	 * update the smpp connection manager cache
	 * @param smppServers
	 */

	public void UpdateSmppConnectionMgrCache(HashMap smppServers,Service recvService)
	{
		Debug.SS.println("Updating SMPP Connection Manager cache, servers received " + smppServers);
		// Serializes refreshes so two updates cannot both create a manager for the same id.
		synchronized (factory)
		{
			Set keys = smppServers.keySet();
			Iterator iterator = keys.iterator();
			while (iterator.hasNext()) 
			{
				
				Long id = (Long) iterator.next();
			
				//for this id lets see if we need to build new pool or if is updated or if there is no change
				SmppServerProp smppServerProp=(SmppServerProp)smppServers.get(id);
				SmppHostPort smppHostPort=smppServerProp.getSmppHostPort();
				HashMap smppSenders=smppServerProp.getSmppSenders();
				Date lastSendersUpdateTime=smppServerProp.getSenderLastUpdateTime();
				HashMap tlvParams=smppServerProp.getSmppServerTLV();
				Date lastTLVUpdateTime=smppServerProp.getTLVLastUpdateTime();
				
				String name="";

				if (factory.containsKey(id))//is it present in the factory cache
				{
					SmppConnectionManager mgr = ((SmppConnectionManager) factory.get(id));
					name=mgr.getName();
					//if this id entry is in the cache is the version in the cache is older than this one
					if ( smppHostPort.getUpdateDate().after(mgr.getServerUpdateTime()) )
					{
						//if the properites of the connection has changed or it has been deactivated, drop all the connections of the pools of this manager and create new pool of connections.
						if ( smppHostPort.getStatus() != SmppServerRow.STATUS_INACTIVE && !smppHostPort.isDeleted() )
						{	
							Debug.SS.println("Connection properties changed for SMPP server "+name+ " ,updating target");					
							mgr.updateTarget(smppHostPort);
							mgr.updateSenders(smppSenders, lastSendersUpdateTime);
							mgr.updateTLVParams(tlvParams, lastTLVUpdateTime);

						}
						else
						{
							//remove from the cache...
							mgr.shutdownManager();
							factory.remove(new Long(smppHostPort.getID()));
							Debug.SS.println("Removed deleted/deactivated SMPP server "+name+" from cache");

						}//end else if if smppServer has been deactivated

					}
					else
					{
						//senders added to a host that did not have sender before, senders modification just check if time stamp greater, overwrite all
						if((mgr.getSenderUpdateTime()==null && smppSenders.size()>0) || (mgr.getSenderUpdateTime()!=null && lastSendersUpdateTime.after(mgr.getSenderUpdateTime())))
						{
							Debug.SS.println("Senders modified SMPP server "+name+" ,updating senders list");
							mgr.updateSenders(smppSenders, lastSendersUpdateTime);					
						}
						//if tlv params are updated
						if((mgr.getTLVUpdateTime()==null && tlvParams.size()>0) || (mgr.getTLVUpdateTime()!=null && lastTLVUpdateTime.after(mgr.getTLVUpdateTime())))
						{
							Debug.SS.println("TLV params modified SMPP server "+name+" ,updating TLV param list");
							mgr.updateTLVParams(tlvParams, lastTLVUpdateTime);					
						}
					}
				}//end stuff if this already exists in cache
				else
					// if it doesn't exist in the cache, then check if it is new or a deleted , deactivated entry
					if (!smppHostPort.isDeleted() && smppHostPort.getStatus() == SmppServerRow.STATUS_ACTIVE) 
					{//new active server: create a connection manager for it
						SmppConnectionManager smppConnMgr = new SmppConnectionManager(smppHostPort,smppSenders,tlvParams,lastSendersUpdateTime,lastTLVUpdateTime,recvService);
						factory.put(new Long(smppHostPort.getID()),smppConnMgr);
					}
					
			}//end while loop to go thru the db keyset
			

		}
		Debug.SS.println("Updated SMPP Connection Manager cache, servers received " + smppServers);


	}

} // end of class
