/*
 * Registers a single SMPP composer component and, at startup, starts its logging producers, three
 * sender services, the link aliaser, the plugin configurator and a producer storage manager. The
 * constructor records itself in a static field that the static accessors and the SMS counter read,
 * so those calls need a constructed instance first. Each service is backed by a redirector that
 * obtains pluggable senders through a factory. The first sender that also listens for SMPP cache
 * updates gets a cache manager shared by all three redirectors.
 */
package com.soltedex.connect.server.composer;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.composer.SmppMaxNumberOfRetries;
import com.soltedex.connect.common.sysparam.composer.SmppResponseTimeOutSeconds;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.archiver.MessageArchiverLogProducer;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.plugincfg.SenderPluginConfigurator;
import com.soltedex.connect.server.senderapi.SenderPluginBase;
import com.soltedex.connect.server.senderapi.SenderPluginException;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.storage.ProducerStorageManager;

public final class SmppSender extends CRMComponent {
    private static final long serialVersionUID = 1L;
    private Service svcSmppSender =
        CRMServices.createService("SmppSender");
    private Service svcSmppSenderCleanup =
        CRMServices.createService("SmppSenderCleanup");
    private Service svcSmppSenderFastpath =
        CRMServices.createService("SmppSenderFastPath");
    /**
     * Set once by the constructor; hasInstance, getInstance and incrementSMSsSent all read it.
     */
    private static SmppSender instance;

    /**
     * Shared by all redirectors and created at most once, under the class lock in
     * getPluggableSender; it stays null until a listener-capable sender is obtained.
     */
    private static SmppCacheManager smppCacheManagerForPluggableSender = null;

    public static final String MR_SERVICE_NAME = "MailReceiver";

    /**
     * Configured for synchronous creation and started as the last step of startupComponent.
     */
    private ProducerStorageManager producerManager = new ProducerStorageManager(
            MR_SERVICE_NAME);

    public ProducerStorageManager getStorageManager() {
        return producerManager;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static SmppSender getInstance() {
        return instance;
    }

    public SmppSender() {
        super(19L, "Smpp Composer", "SMS sent");
        // Guards the singleton: a second construction trips this assertion before the existing
        // instance would be overwritten.
        Debug.kcassert(instance == null);
        instance = this;
    }

    /**
     * Reads the static instance without a null check, so it depends on the constructor having run.
     */
    public static void incrementSMSsSent() {
        instance.incrementObjectsProcessed();
    }

    public void startupComponent() {
        Debug.SS.println("SMPP Composer is starting");
        // Start the ComposerSyncLogProducer and Logger
        ComposerSyncLogProducer.getInstance().start();
        Logger.startSmppComposerLogging();
        MessageArchiverLogProducer.getInstance().start();

        // Start the sender services (normal, cleanup and fast path priority)
        CRMServices.startProviding(svcSmppSender, new SmppSenderServiceRedirector(
                1));
        CRMServices.startProviding(svcSmppSenderCleanup,
                new SmppSenderServiceRedirector(0));
        CRMServices.startProviding(svcSmppSenderFastpath,
                new SmppSenderServiceRedirector(2));

        // Start the link aliaser.
        LinkAliaser.startOutside();

        // Start the PlugableSenderConfigurator.
        SenderPluginConfigurator.instance().startOutside();

        // get the parameters, so they get cached here rather than in a pooled
        // thread later.
        SmppResponseTimeOutSeconds.getInstance().registerImmutableCached();
        SmppMaxNumberOfRetries.getInstance().registerImmutableCached();
        producerManager.setSynchronousCreate(true);
        producerManager.start();
    }

    private static final class SmppSenderServiceRedirector extends
        MessageServiceRedirector {

        SmppSenderServiceRedirector(int deliveryPriority) {
            super(deliveryPriority);
        }

        protected SenderPluginBase getPluggableSender(String handlerClass,
            String handlerName) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException,
            SenderPluginException {
            // The option passed asks the factory for the default SMS plugin when the handler name
            // is empty.
            SenderPluginBase serviceHandler = PluggableSenderFactory
                .getPluggableSender(
                    handlerClass,
                    handlerName,
                    PluggableSenderFactory.Option.IF_HANDLER_EMPTY_THEN_USE_DEFAULT_SMS_PLUGIN);

            // The null check and the creation share one lock, so redirectors for different
            // services calling at once cannot create two cache managers.
            synchronized (SmppSender.class) {
                if ((serviceHandler instanceof SmppCacheUpdateListener)
                    && (smppCacheManagerForPluggableSender == null)) {
                    Debug.SS
                        .println("pluggable sender for class "
                            + handlerClass
                            + " implements SmppCacheUpdateListener, so it will be notified for smpp cache updates.");
                    smppCacheManagerForPluggableSender = new SmppCacheManager(
                        (SmppCacheUpdateListener) serviceHandler);
                    // The cache is loaded for the listener before the manager is started.
                    smppCacheManagerForPluggableSender.loadOrUpdate(true);
                    smppCacheManagerForPluggableSender.start();
                }
            }

            // The handler is returned whether or not it is a listener; a later listener-capable
            // handler is not attached to any cache manager, because one already exists.
            return serviceHandler;
        }
    }
}
