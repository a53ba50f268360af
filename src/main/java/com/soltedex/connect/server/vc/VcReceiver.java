package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMObject;
import com.solritra.smtp.protocol.SmtpMessage;
import com.solritra.smtp.protocol.SmtpMessageHandler;
import com.solritra.smtp.protocol.SmtpReceiver;
import com.solritra.smtp.protocol.SmtpResponse;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceProvider;
import com.soltedex.connect.server.service.ServiceQueueManager;
import com.soltedex.connect.server.service.SingleServiceQueueManager;

import java.io.IOException;
import java.net.Socket;

/**
 * The SMTP session of a mail sender with the virtual customer. It accepts every sender and
 * recipient, logs each received message whose sender carries the message context of a customer
 * (as received, with its size), and hands it to the test services that act as its recipient:
 * the tracker tester (opens and clicks) and the receiver tester (replies). A service whose queue
 * is full misses the message; the message is accepted all the same.
 */
public class VcReceiver extends CRMObject implements SmtpMessageHandler
{
	private SmtpReceiver smtpReceiver;

	public VcReceiver(Socket socket)
	{
		smtpReceiver = new SmtpReceiver(this, socket);
	}

	/**
	 * Runs the session on the current thread, until the sender quits or the connection ends.
	 */
	public void execute()
	{
		try
		{
			// Blocks until the session ends; an I/O failure just ends the session.
			smtpReceiver.receiveMessages();
		}
		catch (IOException ex)
		{
			Debug.VCV.println(ex);
		}
	}

	public boolean checkEnvelopeSender(String sender)
	{
		// Every sender is accepted.
		return true;
	}

	public boolean checkEnvelopeRecipient(String recipient)
	{
		// Only a missing recipient is refused.
		return recipient != null;
	}

	public SmtpResponse handleMessage(SmtpMessage message)
	{
		// Counts every message, whether or not it carries a context.
		VC.incrementMessagesReceived();
		VCMessage received = new VCMessage(message);
		MessageContext context = received.getMessageContext();
		if (context != null && context.isValid())
		{
			VCLogger.getInstance().log(context, received.getSize());
		}
		pass(CRMServices.lookupService("TrackerTester"), message);
		// Each service gets a request of its own for the same message.
		pass(CRMServices.lookupService("ReceiverTester"), message);
		return SmtpResponse.MESSAGE_ACCEPTED;
	}

	private static void pass(Service service, SmtpMessage message)
	{
		if (service != null && !isQueueFull(service))
		{
			service.request(new ReceivedMailTestServiceRequest(message));
		}
	}

	/**
	 * @return true if the service is provided here and its queue is full
	 */
	static boolean isQueueFull(Service service)
	{
		// A service provided in another VM has no provider here, so it counts as not full and
		// always gets the message; so does one with another kind of queue manager.
		ServiceProvider sp = service.getServiceProvider();
		if (sp == null)
		{
			return false;
		}
		ServiceQueueManager sqm = sp.getServiceQueueManager();
		return (sqm instanceof SingleServiceQueueManager) && ((SingleServiceQueueManager) sqm).isQueueFull();
	}
}
