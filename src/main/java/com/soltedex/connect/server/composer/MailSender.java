/*
 * Starts the mail composer. It starts composer logging and the archiver log producer, then
 * provides three mail sender services, and then starts the aliaser, the domain config client and
 * the sender plugin configurator. The constructor stores itself in a static field and asserts that
 * it is the first instance. incrementEMailsSent goes through that static field, so it needs the
 * constructor to have run first.
 */
package com.soltedex.connect.server.composer;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.archiver.MessageArchiverLogProducer;
import com.soltedex.connect.server.domain.DomainConfigClient;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.plugincfg.SenderPluginConfigurator;
import com.soltedex.connect.server.senderapi.SenderPluginBase;
import com.soltedex.connect.server.senderapi.SenderPluginException;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;

/**
    Mail Composer component.

 */
public final class MailSender extends CRMComponent {

    private Service svcMailSender = CRMServices.createService("MailSender");
    private Service svcMailSenderCleanup = CRMServices.createService("MailSenderCleanup");
    private Service svcMailSenderFastpath = CRMServices.createService("MailSenderFastPath");

    private static MailSender instance;

    public MailSender() {
        super(4L, "Mail Composer", "Emails sent");
        // A second construction would trip this assertion and then overwrite the static instance.
        Debug.kcassert( instance == null );
        instance = this;
    }

    public static void incrementEMailsSent() {
        // This throws NullPointerException if no MailSender has been constructed yet.
        instance.incrementObjectsProcessed();
    }

    public void startupComponent() {

        Debug.MS.println("Mail Composer is starting");

        ComposerSyncLogProducer.getInstance().start();
        Logger.startComposerLogging();
        MessageArchiverLogProducer.getInstance().start();

        // Initialize the service handler before the services are provided
        MailSenderServiceHandler.getInstance();

        // The three services differ only in the delivery priority given to their redirector: 1 for
        // the main service, 0 for cleanup and 2 for the fast path.
        CRMServices.startProviding( svcMailSender, new MailSenderServiceRedirector( 1 ) );
        CRMServices.startProviding( svcMailSenderCleanup, new MailSenderServiceRedirector( 0 ) );
        CRMServices.startProviding( svcMailSenderFastpath, new MailSenderServiceRedirector( 2 ) );

        LinkAliaser.startOutside();
        DomainConfigClient.start();
        SenderPluginConfigurator.instance().startOutside();
    }

    private static final class MailSenderServiceRedirector extends MessageServiceRedirector
    {
        MailSenderServiceRedirector( int deliveryPriority )
        {
            super( deliveryPriority );
        }

        protected SenderPluginBase getPluggableSender( String handlerClass, String handlerName ) throws
                ClassNotFoundException,
                IllegalAccessException,
                InstantiationException,
                SenderPluginException
        {
            // Each redirector resolves its sender plugin through the factory by handler class and
            // name. Class-loading and plugin exceptions propagate to the caller unchanged.
            return PluggableSenderFactory.getPluggableSender(
                    handlerClass,
                    handlerName,
                    PluggableSenderFactory.Option.IF_HANDLER_EMPTY_THEN_USE_DEFAULT_EMAIL_PLUGIN );
        }
    }
}
