package renrorix.connect.emailsender;

import com.soltedex.connect.server.composer.Email;
import com.soltedex.connect.server.composer.MailSenderServiceHandler;
import com.soltedex.connect.server.senderapi.MessageDefinition;
import com.soltedex.connect.server.senderapi.SenderPluginBase;

/**
 * The default email send handler (PluggableSenderFactory.DEFAULT_EMAIL_PLUGIN_CLASS), taken when
 * an interaction names no send handler: the Mail Composer's own sender composes each message and
 * delivers it to the mail farm or to the recipient's domain.
 */
public class EmailSenderPlugin extends SenderPluginBase
{
	/**
	 * Nothing to set up: the composer's sender is made when the Mail Composer starts.
	 */
	public void init(String logDirectory)
	{
	}

	public void handleMessage(MessageDefinition msg)
	{
		// A message that is not an Email fails with ClassCastException; the handler is fetched for
		// each message, not held here.
		MailSenderServiceHandler.getInstance().handle((Email) msg);
	}
}
