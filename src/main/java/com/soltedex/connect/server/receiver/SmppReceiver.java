package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.SmppCacheManager;
import com.soltedex.connect.server.composer.SmppCacheUpdateListener;
import com.soltedex.connect.server.composer.SmppConnectionManagerFactory;
import com.soltedex.connect.server.composer.SmppProperties;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.LocalWorkServiceHandler;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.storage.ProducerStorageManager;

/**
 * The SmppReceiver component provides the ReceiveSMS service and keeps the
 * SMPP connection managers up to date with the configured SMPP servers.
 */
public class SmppReceiver extends CRMComponent {

  /**
   * Set once by the constructor; getInstance returns null before that.
   */
  private static SmppReceiver instance = null;

  public static final String SERVICE_NAME = "SmppReceiver";

  private SmppCacheManager smppCacheManager = null;
  Service svcReceiveSMS = CRMServices.createService("ReceiveSMS");
  /** The storage manager*/
  private ProducerStorageManager producerManager =
      new ProducerStorageManager(SERVICE_NAME);
  /**
   * @return the producer storage manager for sharing
   */
  ProducerStorageManager getStorageManager(){
    return producerManager;
  }
  /**
   * SmppReceiver public interface
   */
  public static SmppReceiver getInstance() {
    return instance;
  }

  // Constructors --------------------------------------------------------

  /**
   * The constructor builds the single SmppReceiver instance.
   */
  public SmppReceiver() {
    super(20L, "SMPP Receiver", "SMS Received");
    // Only one SmppReceiver may be constructed.
    Debug.kcassert(instance == null);
    instance = this;
  }

  public void startupComponent() {
	 // The service is provided before the cache manager starts, because connection managers are
	 // registered against svcReceiveSMS.
	 CRMServices.startProviding(svcReceiveSMS, LocalWorkServiceHandler.getInstance());
    
    Logger.startSmppReceiverLogging();
    // Storage is started before connections load, so storage is ready before messages arrive.
    producerManager.setSynchronousCreate(true);
    producerManager.start();
    SmppReceiverServiceHandler handler = new SmppReceiverServiceHandler();
    smppCacheManager = new SmppCacheManager(handler);
    // The first load runs synchronously before the update thread starts.
    smppCacheManager.loadOrUpdate(true);
    //start the manager thread.
    smppCacheManager.start();
  }


  public static void incrementMessagesReceived() {
    // Fails with a NullPointerException if called before the receiver has been constructed.
    instance.incrementObjectsProcessed();
  }
  
  
  //Inner Class for SmppServiceHandler Interface to communicate with SmppCacheManager
  private class SmppReceiverServiceHandler implements SmppCacheUpdateListener {
    private SmppConnectionManagerFactory factory = null;
    
    private SmppReceiverServiceHandler(){
      // The factory is created with a size argument of 200.
      factory = new SmppConnectionManagerFactory(200);
    }
    
    
    /**
     * Called by the cache manager on each load or update to refresh the connection managers for
     * the configured servers.
     */
    public void updateSmppCache(SmppProperties smppProps ){
      factory.UpdateSmppConnectionMgrCache(smppProps.getSmppServers(), svcReceiveSMS);
    }
    
  }

}
