package renrorix.connect.smssender;

import com.soltedex.connect.server.composer.Smpp;
import com.soltedex.connect.server.composer.SmppCacheUpdateListener;
import com.soltedex.connect.server.composer.SmppProperties;
import com.soltedex.connect.server.composer.SmppSenderServiceHandler;
import com.soltedex.connect.server.senderapi.MessageDefinition;
import com.soltedex.connect.server.senderapi.SenderPluginBase;

/**
 * The default SMS send handler (PluggableSenderFactory.DEFAULT_SMS_PLUGIN_CLASS), taken when an
 * interaction names no send handler: the SMPP Composer's own sender splits each message and
 * submits it to the SMSC. As an SmppCacheUpdateListener it is told of SMSC setting changes, which
 * it passes on to that sender's connections.
 */
public class SmsSenderPlugin extends SenderPluginBase implements SmppCacheUpdateListener
{
	public void init(String logDirectory)
	{
	}

	/**
	 * A message that is not an Smpp fails with ClassCastException.
	 */
	public void handleMessage(MessageDefinition msg)
	{
		SmppSenderServiceHandler.getInstance().handle((Smpp) msg);
	}

	public void updateSmppCache(SmppProperties smppProps)
	{
		// Each setting change goes straight to the sender's handler; this plugin keeps no settings
		// itself.
		SmppSenderServiceHandler.getInstance().updateSmppCache(smppProps);
	}
}
