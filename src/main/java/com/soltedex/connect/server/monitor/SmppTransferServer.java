/*
 * Receives SMPP configuration transfer requests and folds each newer one into a single current
 * SmppProperties object. It saves the result as smpp<id>.dat in the working directory and replies
 * through the SmppPropTransferResponse service. currentId holds the highest request id applied so
 * far; requests at or below it are only acknowledged. On construction, load restores the newest
 * saved file and deletes the older ones. merge applies a partial update in place, where a null
 * sender or TLV entry removes that key, and matches routes a response to the instance whose node
 * id equals the response's destination node id.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.SmppProperties;
import com.soltedex.connect.server.composer.SmppServerProp;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceInstance;
import com.soltedex.connect.server.service.ServiceInstanceMatcher;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.service.ServiceRequestor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class SmppTransferServer
   				   implements ServiceHandler, ServiceInstanceMatcher
{

    /**
     * Starting at -1 lets any request id of 0 or more count as newer before a file has been
     * loaded.
     */
    private long currentId = -1;     
    private SmppProperties propInstance = null;

    SmppTransferServer() 
    {
		load ();
    }

    public void handle(ServiceRequest request) 
    {
	Debug.SS.println("received " + request);
					
	ConfigTransferRequest transferRequest = (ConfigTransferRequest)request;

	ConfigTransferResponse transferResponse
	    = new ConfigTransferResponse(transferRequest.id, 
					 transferRequest.destinationNodeId, 
					 transferRequest.sourceNodeId);
						
	    // Checked once without the lock and again inside it, so concurrent requests carrying the
	    // same id merge and write only once.
	    if (currentId < transferRequest.id) {
	    	synchronized (this) {
	        if (currentId < transferRequest.id) {
		    try {
		    	 // When no file was restored, the merge starts from an empty SmppProperties.
		    	 if ( propInstance == null) {
				setCurrentProp(new SmppProperties());
		    	 }
		         merge(getCurrentInstance(),(SmppProperties) transferRequest.config);
		         writeToFile (getCurrentInstance(), transferRequest.id);
		         Debug.MO.println("wrote " + getCurrentInstance() + " to file");
		    } 
		    catch (IOException exIO) 
			{
                Errors.println("unalbe to write new config file:" + exIO);
                // Leaves currentId unchanged and sends no response for this request.
                return;
		    }
		    // Advanced only after the file has been written.
		    currentId = transferRequest.id;
		}
	    }
	}

	// Also reached for duplicate or older ids, so the sender gets an acknowledgement even when
	// nothing was applied.
	if (CRMServices.lookupService("SmppPropTransferResponse").requestNoWait(transferResponse))
	    Debug.MO.println("sent " + transferResponse);
	else
	    Debug.MO.println("failed to send " + transferResponse);
    }

    public boolean matches(ServiceRequestor requestor, ServiceRequest request,
			   ServiceInstance serviceInstance) 
    {
	ConfigTransferResponse transferResponse 
	    = (ConfigTransferResponse)request;

	return transferResponse.destinationNodeId 
	    == serviceInstance.getNodeId();
    }	

	 public static void writeToFile(SmppProperties obj, long id)
	  throws IOException	    
	 {
		 // Path is relative to the working directory, for example smpp12.dat for id 12.
		 File file = new File("smpp" + id + ".dat");	

		 // Each id is written at most once. An existing file for that id is kept as it is, and no
		 // error is raised.
		 if (file.exists()) {
		     return;
		 }
	    
		 // Writing under a temporary name and then renaming keeps a half-written object out of
		 // smpp<id>.dat. Its name ends in .tmp rather than .dat, so listIds never picks it up.
		 File tmpFile = new File("smpp..dat.tmp");
		 FileOutputStream fileOut = null;
		 try {
		     fileOut = new FileOutputStream(tmpFile);
		     ObjectOutputStream out 
			 = new ObjectOutputStream(new BufferedOutputStream(fileOut));
		     out.writeObject(obj);
		     out.flush();
		 } 
		 finally {if (fileOut != null) try {fileOut.close();} catch (Exception ex) {}}
		    
		    // A failed rename surfaces as an IOException, which handle reports before returning
		    // without advancing currentId.
		    if (!tmpFile.renameTo(file)) 
		    {
		       throw new IOException("unable to rename \"" + tmpFile 
								     + "\" to \"" + file + "\"");
		    }
	    }
    
	 public static void cleanEmptyValues(HashMap map)
     {
        if(map == null)
            return;

        // Keys are collected first and removed after iteration, because removing through the map
        // while iterating its key set would break the iterator.
        Set set = map.keySet();
        Iterator iter = set.iterator();
        Object key;
        ArrayList objectsToRemove = new ArrayList();
        while(iter.hasNext()) {
        	key = iter.next();
        	if((map.get(key)) == null)
        		objectsToRemove.add(key);
        }
        for(int i = 0; i<objectsToRemove.size(); i++)
        		map.remove(objectsToRemove.get(i));
     }
	    
	    void load()
        {
    	long[] ids = null;
		try {
		    // ids comes back sorted ascending, so its last element is the newest saved
		    // configuration.
		    ids = listIds();
		    // With no saved files the array is empty and this index throws. The catch below then
		    // sees an empty ids and does nothing, leaving propInstance null.
		    if (ids [ids.length-1] > currentId)
		    {
		    	SmppProperties instance  = (SmppProperties)readFromFile(ids [ids.length-1]);
		    	
		    	setCurrentProp(instance);
		        currentId = ids [ids.length-1];
		        // Older files are deleted only after the newest one has been read and installed.
		        for (int i = 0; i < ids.length-1; i++) 
		           new File("smpp" + ids [i] + ".dat").delete();
		    }
		} 
		catch (Exception ex) 
		{
		    // The runtime exits only when the newest file exists but could not be read or cast.
		    if (ids != null  && ids.length > 0 
		            && new File("smpp" + ids [ids.length-1] + ".dat").exists())
		        CRMRuntime.getInstance().exit("unable to read smpp prop file:" + ex + " exiting");
		}
    }
    
    /**
     * Both accessors lock on this, the same lock handle holds while merging and writing.
     */
    synchronized private void setCurrentProp(SmppProperties instance) 
    {
    	propInstance = instance;
    }
    
    synchronized public SmppProperties getCurrentInstance() 
    {
    	return propInstance;
    }
	    
	 private long[] listIds() 
	    {
		// Accepts names of the form smpp<number>.dat where the middle part parses as a long; for
		// example, smpp42.dat passes and smppx.dat does not.
		String[] propFiles = new File(".").list
		    (new FilenameFilter() {
			    public boolean accept(File dir, String name) {
				    if (name.startsWith("smpp") && name.endsWith(".dat")) {
					    try {
						    Long.parseLong(name.substring("smpp".length(), name.length() - ".dat".length()));
							return true;
						    } 
					    catch (NumberFormatException exNF) {
						    return false;
						}
					}
				    else
					return false;
				}
			});
	
		// File.list returns null when the directory cannot be read, which is treated here as no
		// files.
		if (propFiles == null)
		    propFiles = new String[0];

		long[] ids = new long[propFiles.length];
		for (int i = 0; i < propFiles.length; i++) {
		    ids[i] = Long.parseLong(propFiles[i].substring("smpp".length(), propFiles[i].length() - ".dat".length()));
		}
		if (ids.length > 1) Arrays.sort(ids);
		
		return ids;
	    }
	  	
	 private Object readFromFile(long id)
                 throws IOException, ClassNotFoundException 
     { 
            File file = new File("smpp" + id + ".dat");
	    
	    FileInputStream fileIn = null;    	
            try {
		fileIn = new FileInputStream(file);
		
		ObjectInputStream in 
		    = new ObjectInputStream(new BufferedInputStream(fileIn));

		// Reads a single serialized object; the caller casts it to SmppProperties.
		return in.readObject();
	    } 
	    finally {
		if (fileIn != null) try {fileIn.close();} catch (Exception ex) {}
            }
     }   


	 /**
	  * Modifies oldInstance in place and only reads newInstance. A server present only in the new
	  * map starts from an empty SmppServerProp, and a null host port keeps the old one.
	  */
	 public static void merge(SmppProperties  oldInstance, SmppProperties  newInstance)
	 {
		HashMap oldMap = oldInstance.getSmppServers();
		HashMap newMap = newInstance.getSmppServers();
		Iterator iterator;
		Long id;
		Set set = newMap.keySet();		
		iterator = set.iterator();
		SmppServerProp newServerProperty, oldServerProperty;
		while(iterator.hasNext())
		{
			id = (Long)iterator.next();
			newServerProperty = (SmppServerProp)newMap.get(id);
			oldServerProperty = (SmppServerProp)oldMap.get(id);
	        if (oldServerProperty == null)//New server - with no values 
	        {
	        	oldServerProperty = new SmppServerProp();
	        }
			
		     if (newServerProperty.getSmppHostPort() != null)
		     {
		        oldServerProperty.setSmppHostPort(newServerProperty.getSmppHostPort());
		        Debug.MO.println("Updating SMPP server to the property file : " + newServerProperty.getSmppHostPort().getHost());
		     }
		     
		     HashMap newSendersMap = newServerProperty.getSmppSenders();
		     HashMap oldSendersMap = oldServerProperty.getSmppSenders();
		     Set senderSet;
		     Iterator iSender;
		     Long senderId;
		     // An absent or empty senders map leaves the old senders and their update time
		     // untouched.
		     if (newSendersMap != null && newSendersMap.size()>0)
		     {
		    	 
			     senderSet = newSendersMap.keySet();
			     iSender = senderSet.iterator();
			     while(iSender.hasNext())
			     {
			    	 senderId = (Long)iSender.next();
			    	 // A null value means delete. For example, old senders {1:a, 2:b} merged with
			    	 // {2:null, 3:c} become {1:a, 3:c}.
			    	 if(newSendersMap.get(senderId) == null)
			    	 {
			    		 oldSendersMap.remove(senderId);
						 Debug.MO.println("Removing SMPP sender from the property file, senderId : " + senderId);
			    		 continue;
			    	 }
			    	oldSendersMap.put(senderId,newSendersMap.get(senderId));
					Debug.MO.println("Updating SMPP sender in the property file, senderId : " + senderId);
			     }
			     // The update time is copied only when at least one sender entry was supplied.
			     oldServerProperty.setSenderLastUpdateTime(newServerProperty.getSenderLastUpdateTime());
		     }
		     
		     HashMap newTLVMap = newServerProperty.getSmppServerTLV();
		     HashMap oldTLVMap = oldServerProperty.getSmppServerTLV();
		     Set tlvSet;
		     Iterator itlv;
		     Long tlvId;
		     // TLV entries follow the same rule as senders: a null value deletes the key, and any
		     // other value replaces or adds it.
		     if (newTLVMap != null && newTLVMap.size()>0)
		     {
		    	 tlvSet = newTLVMap.keySet();
			     itlv = tlvSet.iterator();
			     while(itlv.hasNext())
			     {
			    	 tlvId = (Long)itlv.next();
			    	 if(newTLVMap.get(tlvId) == null)
			    	 {
			    		 oldTLVMap.remove(tlvId);
						Debug.MO.println("Removing TLV ID from the property file, tlvID : " + tlvId);
			    		 continue;
			    	 }
			    	oldTLVMap.put(tlvId,newTLVMap.get(tlvId));
					Debug.MO.println("Adding TLV ID to the property file, tlvID : " + tlvId);
			     }
			     oldServerProperty.setTLVLastUpdateTime(newServerProperty.getTLVLastUpdateTime());
		     }
		     // Needed for servers created above; for existing servers it stores the same object
		     // back.
		     oldMap.put(id, oldServerProperty);
	
		} 	
	 }
}
