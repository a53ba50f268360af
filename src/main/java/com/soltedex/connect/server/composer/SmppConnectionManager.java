package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.ErrorMonitor;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.net.connection.ConnectionPool;
import com.solritra.common.net.connection.PersistentMultipleConnectionManager;
import com.solritra.common.net.connection.SocketConnection;
import com.solritra.common.net.connection.SocketConnector;
import com.soltedex.connect.common.db.SmppSenderRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.composer.MaxFetchConnection;
import com.soltedex.connect.server.connection.SmppHostPort;
import com.soltedex.connect.server.receiver.ReceiveSmppServiceRequest;
import com.soltedex.connect.server.service.Service;
import ie.omk.smpp.message.SMPPRequest;
import ie.omk.smpp.message.tlv.Tag;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * SmppConnectionManager contains connection pools
 * for connecting to a particular SMPP server
 * 
 * @invariant
 * 
 *            <pre>
 *  &lt;manager or pool&gt; 0..n &lt;connection&gt;
 *  &lt;host&gt; 1 &lt;manager or pool&gt;
 *            </pre>
 */
public class SmppConnectionManager extends PersistentMultipleConnectionManager {

	//
	// Attributes
	//

	private SmppHostPort smppHostPort = null;

	/**
	 * Guards smppHostPort and updateTime: updateTarget writes under the write lock, and the
	 * getters briefly take a read lock so they wait out an update in progress.
	 */
	private ReadWriteLock rwLock;
	private Date updateTime=new Date(CRMTime.getCurrentMillis());

	/**
	 * Keyed by Long sender id; replaced whole by updateSenders under lockOnSenders, never edited
	 * in place.
	 */
	private HashMap smppSenders=null;//senderId ,SmppSender mapping
	private Date lastSenderUpdateTime=null;
	/**
	 * Keyed by Tag, holding each tag's tlv_value; defineTags adds to it and never removes, so a
	 * TLV dropped from the db stays here.
	 */
	private HashMap tlvParams=new HashMap();
	private Date lastTLVUpdateTime=null;

	//protects the sender list
	private Object lockOnSenders=new Object() ;
	private Service recvService = null;	
	/**
	 * Read and written only inside synchronized(vPools), so yieldPool and fetchPool see the flag
	 * together with the pool list.
	 */
	boolean shutdownManager=false;
	public SmppConnectionManager(SmppHostPort smppServerProp,HashMap smppSenders,HashMap smppTLVParams,Date lastSenderUpdateTime,Date lastTLVUpdateTime,Service recvService)
	{
		rwLock = new ReadWriteLock();

		this.recvService =recvService;
		int cEstablishFailuresWarning = 10;
		int cEstablishFailuresCritical = 50;

		/// Setup our error monitor to alert about connection errors
		ErrorMonitor errorMonitor = new ErrorMonitor();
		// Both levels report code 1031; only the failure count differs, 10 for the warning and 50
		// for the critical level.
		errorMonitor.addEscalation(cEstablishFailuresWarning, ErrorTypes.SMPP_CONNECTION_FAILURE);
		errorMonitor.addEscalation(cEstablishFailuresCritical, ErrorTypes.SMPP_CONNECTION_FAILURE);

		setErrorMonitor(errorMonitor);

		this.smppSenders=smppSenders;
		this.lastSenderUpdateTime=lastSenderUpdateTime;

		smppHostPort=smppServerProp;
		//define the TLV tags if not defined
		defineTags(smppTLVParams);
		this.lastTLVUpdateTime=lastTLVUpdateTime;
		
		// Create the socket builder.
		SocketConnector sc = new SocketConnector(smppHostPort);
		// The socket builder must be set on the host before the pool exists, because
		// establishConnection reaches it through getTarget().getSocketBuilder().
		smppHostPort.setSocketBuilder(sc);
		// Create the connection pool and add it to this connection manager.
		SmppConnectionPool pool = new SmppConnectionPool(this, smppHostPort);
		super.addConnectionPool(pool);	
		// Called last, once senders, TLV tags and the error monitor are in place, since new
		// connections may need them straight away.
		this.startupPool();
	}




	/**
	 * This function will Override parent function to check whether the fetched connection is alive;
	 * dead connections are released and another one is fetched, up to MaxFetchConnection times
	 * 
	 * @param wait
	 * @param requiresEncryption
	 * @return The next connection to use.
	 */
	@Override
	public SocketConnection fetchConnection(boolean wait, boolean requiresEncryption)
	{
		// Rechecks liveness: a pooled connection can have dropped since it was stored.
		SmppConnection smpp= (SmppConnection) super.fetchConnection(wait,requiresEncryption);
		int i=0;
		SocketConnection sCon;
		CRMTime.getCurrentMillis();
		sCon=smpp;
		i=0;
		while( sCon != null)
		{
			// i++ is evaluated only for dead connections, so at most MaxFetchConnection
			// replacements are tried; after that a dead connection is returned as it is.
			if (!((SmppConnection)sCon).isAlive() && (i++ < MaxFetchConnection.getInstance().getValueNoCache())) {
				//do something and mark the connections as bad 
				((SmppConnection)sCon).releaseConnection(new Exception("Time out"));	   
				// With wait false this may give null, which ends the loop and returns null.
				sCon= super.fetchConnection(wait,requiresEncryption);
			}//end check to see if connection dead
			else
				break;
		}
		if ( sCon != null)
			Debug.SS.println("good connection!");
		return  sCon;
	}


	/**
	 * shut down this connection manager
	 */
	@Override
	public void shutdownManager() {
		super.shutdownManager();
		// Setting the flag under vPools means a later yieldPool shuts its pool down instead of
		// re-adding it, and a waiting fetchPool throws at its next wakeup.
		synchronized (vPools) {
			this.shutdownManager=true;
		}		
		super.shutdownPool();
	}

	/**
	 * yield the pool to the manager for future allocation.
	 * 
	 * @param pool The connectionPool to yield.
	 */
	protected void yieldPool(ConnectionPool pool) {
		boolean shutdownPool=false;
		synchronized (vPools) {
			// On shutdown the pool is not handed back; it is shut down after the lock is released
			// so pool shutdown never runs while vPools is held.
			if (shutdownManager)
				shutdownPool=true;
			else {
				vPools.add(pool);
				vPools.notify();
			}			
		}
		//do it outside the lock
		if (shutdownPool) {
			pool.shutdown();
		}
	}

	/**
	 * Retrieve a pool from the manager using the algorithm \n for choosing pools
	 * this is a synchronized command to prevent \n multiple clients accessing
	 * concurrently.
	 * 
	 * @throws ConnManagerClosingException
	 *            when the pools are being shut down due to \n manager shutdown.
	 */
	protected ConnectionPool fetchPool() throws ConnManagerClosingException {	
		ConnectionPool pool;
		synchronized (vPools) {
			while (vPools.size() == 0) {
				try {
					// Wakes at least every 10 seconds to check shutdownManager, so a caller is not
					// left blocked forever when no pool is yielded.
					vPools.wait(10000);
				} catch (InterruptedException ex) {
				}			
				if (shutdownManager )
					throw new ConnManagerClosingException(this, "SmppConnectionManager is shutting down, name = "+smppHostPort.getDataRow().getName());

			}
			// A pool is handed to one caller at a time; it comes back through yieldPool.
			pool = vPools.remove(0);
		}

		return pool;
	}


	//
	// Methods
	//

	/**
	 * get last update time of the smpp server row
	 * @return
	 */

	public Date getServerUpdateTime() {
		return smppHostPort.getUpdateDate();	
	}


	/**
	 * get last update time of the sender list
	 * @return
	 */
	public Date getSenderUpdateTime() {
		return lastSenderUpdateTime;	
	}

	/**
	 * get last tlv params update time
	 * @return
	 */
	public Date getTLVUpdateTime() {
		return lastTLVUpdateTime;	
	}

	/**
	 *  return name of this connection pool manager
	 * @return
	 */
	public String getName() {
		return smppHostPort.getHost();
	}

	/**
	 * get the maximum number of connections for this host
	 * @return
	 */

	public int getMaxConnections() {
		// Taking and releasing the read lock at once only makes the caller wait for a running
		// updateTarget; the value is read after the lock is released.
		rwLock.getReadLock();
		rwLock.done();
		return smppHostPort.getMaxConnections();
	}

	/**
	 * get the smpp host port specific to this connection 
	 * @return
	 */
	public SmppHostPort getSmppProperties()
	{
		rwLock.getReadLock();
		rwLock.done();
		return smppHostPort;
	}

	/**
	 * get the update time of this host
	 * @return
	 */
	public Date getUpdatedTime() {
		rwLock.getReadLock();
		rwLock.done();
		return updateTime;

	}

	/**
	 * get a sender address for this host
	 * @param senderId
	 * @return
	 */
	public SmppSenderRow getSenderAddress(long senderId)
	{
		SmppSenderRow smppSenderRow=null;
		int randomIndex=0;
		synchronized(this.lockOnSenders)
		{
			// Id 0 means "any sender": randomIndex is fixed at 0, so the first entry in map
			// iteration order is used, and null is returned when the map is empty.
			if(senderId==0)
			{
				randomIndex=0;
				Collection senderAddrss=smppSenders.values();
				int count=0;
				for(Iterator iter= senderAddrss.iterator(); iter.hasNext(); )
				{
					smppSenderRow=(SmppSenderRow)iter.next();
					if(count==randomIndex)
						break;
					count++;
				}
			}
			else
				smppSenderRow=(SmppSenderRow)smppSenders.get(new Long(senderId));

		}
		return smppSenderRow;
	}
	/**
	 * get a copy of the tlv params of this host
	 * @return
	 */
	public HashMap getTLVParams()
	{
		// A shallow copy, so callers iterate without holding a lock while defineTags may add
		// entries.
		return (HashMap)tlvParams.clone();
	}


	/**
	 * is this connection manager being used by a receiver service
	 * @return
	 */
	public boolean isReceiver()
	{
		return recvService!=null;
	}

	/**
	 * update the smpp host port properites in the smpp server 
	 * when a modification has been made in db
	 * @param newTarget
	 */
	public void updateTarget(SmppHostPort newTarget)

	{			

		// drop marks a change that needs new binds; only then is updateTime moved, and pools
		// compare against it through getPropertyUpdateTime.
		boolean drop=false;
		/**
		 * determine if the drop connection  flag is to be set
		 */
		if (smppHostPort.getBindTON() != newTarget.getBindTON() ||
				smppHostPort.getBindNPI() != newTarget.getBindNPI()  ||
				smppHostPort.getPort()   != newTarget.getPort() ||
				smppHostPort.getMaxConnections() != newTarget.getMaxConnections() ||				
				smppHostPort.getDataRow().getEnqInterval() != newTarget.getDataRow().getEnqInterval() ||//enquire link interval
				!areStrValuesEqual(smppHostPort.getHost(),newTarget.getHost()) ||
				!areStrValuesEqual(smppHostPort.getLoginName(), newTarget.getLoginName()) ||		   
				!areStrValuesEqual(smppHostPort.getPassword(), newTarget.getPassword()) || 
				!areStrValuesEqual(smppHostPort.getDataRow().getSystemType(),newTarget.getDataRow().getSystemType()))//burst size is not required for smpp receiver 
			
			drop=true;

		// Throughput matters only for senders and address range only for receivers, so each kind
		// checks just its own field.
		if(!drop)
			if(!isReceiver())
			{
				if (smppHostPort.getDataRow().getNumMsgsPerSec() != newTarget.getDataRow().getNumMsgsPerSec())
					drop=true;
			}
			else
				if(!areStrValuesEqual( smppHostPort.getDataRow().getAddressRange(),newTarget.getDataRow().getAddressRange()))
					drop=true;


			// The write lock waits until every read lock is released and keeps new readers out
			// while copy() rewrites the shared host object.
			rwLock.getWriteLock();

			Debug.SSV.println("Updating properties of target, new Porperties =  "+ newTarget.toString());
			smppHostPort.copy(newTarget);
			if(drop)
				updateTime= new Date(CRMTime.getCurrentMillis());
			rwLock.done();

			//if this is a receiver,just drop its existence the whole update process will change the pool
			if (this.isReceiver() && drop)
			{
				// Receivers drop every connection at once; senders rely on the newer updateTime
				// being seen through their pool.
				super.releaseAllConnections();			
			}

	}

	/**
	 * update the sender map of this 
	 * @param smppSenders the new senderId-> SmppSender mapping
	 * @param lastUpdateTime last sender list change time
	 */
	public void updateSenders(HashMap  smppSenders,Date lastUpdateTime)
	{
		synchronized(this.lockOnSenders)
		{
			this.smppSenders=smppSenders;
			lastSenderUpdateTime=lastUpdateTime;			
		}

	}

	/**
	 * update the tlv params in the connection manager
	 * @param smppTLVParams
	 * @param lastUpdateTime
	 */
	public void updateTLVParams(HashMap smppTLVParams,Date lastUpdateTime)
	{
		synchronized(tlvParams)
		{
			// Held on tlvParams so a refresh does not run at the same time as another defineTags;
			// getTLVParams clones without this lock.
			defineTags(smppTLVParams);
			this.lastTLVUpdateTime=lastUpdateTime;

		}
	}

	private void defineTags(HashMap smppTLVParams)
	{
		Set s = smppTLVParams.keySet();
		Iterator i = s.iterator();
		while( i.hasNext() ) {
			Long id = (Long) i.next();
			SmppTLVObject smppTLVObject=(SmppTLVObject)smppTLVParams.get(id);
			Tag t=null;
			// Tag definitions are global through Tag, so a tag already defined, for example by
			// another server, keeps its first type and length limits and only the value is stored
			// here.
			if(!Tag.isTagDefined(id.intValue()))
			{
				t=	Tag.defineTag(id.intValue(), smppTLVObject.tlv_type, null, smppTLVObject.tlv_min_len, smppTLVObject.tlv_max_len);
				Debug.SSV.println("Defined optional parameter with id = "+id.intValue() + " for smpp server "+smppHostPort.getHost());
			}		
			else
				t=Tag.getTag(id.intValue());
			tlvParams.put(t,smppTLVObject.tlv_value);		
		}

	}

	/**
	 * Should only be called by a Smpp Receiver.
	 * 
	 * @param conn
	 * @param request
	 */
	public void handleNewRequest(SmppReceiverConnection conn, SMPPRequest request) {
		recvService.request(new ReceiveSmppServiceRequest(conn, request));		
	}


	class ReadWriteLock
	{

		private Object lockObj;
		private int totalReadLocksGiven;
		private boolean writeLockIssued=false;
		private int threadsWaitingForWriteLock;

		public ReadWriteLock()
		{
			lockObj = new Object();
		}

		/**
		 * while for write thread to complete to give a read lock
		 */
		public  void getReadLock()
		{

			synchronized(lockObj)
			{

				// Waiting writers block new readers, so a steady flow of reads cannot starve
				// updateTarget.
				while (writeLockIssued || (threadsWaitingForWriteLock != 0))
					// put the thread in wait
					try 
				{			
					// Interrupts are swallowed and the condition is checked again, so the thread
					// only leaves once the lock is free.
					lockObj.wait();
				}
				catch(InterruptedException e) 
				{}
				//increment the read lock
				totalReadLocksGiven++;
			}	
			return; 
		}

		/**
		 * waits for a write Lock to be released by the calling thread
		 */
		public void getWriteLock()
		{
			synchronized(lockObj)
			{
				//write thread wants to update the data
				threadsWaitingForWriteLock++;
				while (totalReadLocksGiven!= 0 ||
						writeLockIssued)
				{
					// put the thread in wait
					try 
					{
						lockObj.wait();			
					}
					catch(InterruptedException e) 
					{}
				}
				threadsWaitingForWriteLock--;
				writeLockIssued=true;
			}
			return; 		
		}

		//whoever is done call call this
		public void done()
		{
			synchronized(lockObj)
			{		
				// A done() without a matching get is logged and ignored, so the counts never go
				// negative.
				if (totalReadLocksGiven==0 && !writeLockIssued)
				{
					System.out.println(" Error: Invalid call to release the lock"); 
					return;
				}		
				// One done() per get: a writer clears its flag, otherwise one reader is released.
				if(writeLockIssued)
				{
					// now the lock is with the write thread which can be given
					// to the read thread by the write thread itself
					writeLockIssued=false;
				}
				else
				{
					totalReadLocksGiven--;
				}
				lockObj.notifyAll();
			}
		}
	}



	/**
	 * this method returns true if both string are equal both are null or equal
	 * @param str1
	 * @param str2
	 */

	private static  boolean areStrValuesEqual(String str1,String str2)
	{
		if ((str1==null)&& (str2==null))
			return true;
		if ((str1==null) || (str2==null))
			return false;
		return str1.equals(str2); 
	}




}
