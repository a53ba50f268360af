package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.cm.MailPathTrial;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.storage.ConsumerStorageManager;
import com.soltedex.connect.server.storage.Storage;
import com.soltedex.connect.server.test.ServerBehindLicence;
import com.soltedex.connect.server.test.Sql;
import com.sun.mail.smtp.SMTPTransport;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A server VM of the receiver tests (see MailPathTrial.run), started behind the licence check.
 * The Mail Receiver hands each message it takes to the Mail Processor through the storage of its
 * service.
 * <p>
 * "receive PORT": the Mail Receiver takes a delivery status notification over SMTP for the
 * address that a campaign message went out with; the storage's consumer prints what was stored
 * ("STORED customer instance event-queue subject").
 * <p>
 * "bounce PORT": the Mail Receiver and the Mail Processor run in this one VM, where both write
 * the receiver logs; the receiver takes that notification over SMTP and the processor handles
 * it: its reply handlers find it a permanent bounce of the campaign message, which it logs for
 * the Profiler's update of the customer's reply history; the log entry is printed
 * ("HANDLED ...") as the Profiler would read it.
 */
public class ReceiverTrial
{
	/**
	 * The instance id is the same number as the customer, interaction, message, segment and
	 * campaign ids, so every id in address() and in the rows below is MailPathTrial.ID.
	 */
	static final long INSTANCE = MailPathTrial.ID;

	public static void main(String[] args) throws Exception
	{
		ServerBehindLicence.start();
		ServerConfig.fEnableMultipleVM = false;
		CRMServices.startLocalServices();
		// The mode in args[0] and the port in args[1] are required; an unknown mode starts
		// nothing, and the VM still sleeps below.
		if (args[0].equals("receive"))
		{
			receive(Integer.parseInt(args[1]));
		}
		else if (args[0].equals("bounce"))
		{
			bounce(Integer.parseInt(args[1]), address(), notification());
		}
		else if (args[0].equals("fbl"))
		{
			// The abuse report goes to the feedback address, not to the reply address of the
			// campaign message; only its Message-ID names that reply address.
			bounce(Integer.parseInt(args[1]), "fbl@mailreceiver.example", abuseReport());
		}
		// The VM never ends on its own; the process that started it has to end it.
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void receive(int port) throws Exception
	{
		// The consumer is started before the receiver takes the message, so it is there to fetch
		// what gets stored.
		ConsumerStorageManager consumer = new ConsumerStorageManager(MailReceiver.SERVICE_NAME);
		consumer.start();
		// This is set before the receiver starts, so it listens on the port the caller gave.
		Config.getParam("MR.SmtpPort").setValue(Integer.toString(port));
		CRMServices.startComponent(new MailReceiver());
		send(port);

		Storage storage;
		// This polls every half second with no limit of its own; the caller bounds the wait.
		while ((storage = consumer.fetchNextStorage()) == null)
			Thread.sleep(500);
		// Only the first object is read, since one message is sent.
		ReceiverMessage msg = (ReceiverMessage) storage.getNextObject();
		System.out.println("STORED " + msg.getContextCustomerID() + " " + msg.getContextInstanceID() + " "
			+ msg.getContextEventQueueID() + " " + msg.getSubject());
	}

	/**
	 * Sends the notification over SMTP to the Mail Receiver and prints its reply ("REPLY ...").
	 */
	private static void send(int port) throws Exception
	{
		send(port, address(), notification());
	}

	private static void send(int port, String to, byte[] message) throws Exception
	{
		Session session = Session.getInstance(new Properties());
		MimeMessage dsn = new MimeMessage(session, new java.io.ByteArrayInputStream(message));
		SMTPTransport transport = (SMTPTransport) session.getTransport("smtp");
		// Null user and password: no SMTP authentication.
		transport.connect("127.0.0.1", port, null, null);
		try
		{
			// A refused send is ignored, so the server's last reply is printed either way.
			transport.sendMessage(dsn, new InternetAddress[] { new InternetAddress(to) });
		}
		catch (MessagingException ex)
		{
		}
		System.out.println("REPLY " + transport.getLastServerResponse());
		transport.close();
	}

	private static void bounce(int port, String to, byte[] message) throws Exception
	{
		MailPathTrial.campaignRows(1);
		// These rows give the campaign message the reply context that address() carries: customer
		// MailPathTrial.ID, instance INSTANCE, event queue 0, sent an hour ago.
		Sql.sql("INSERT INTO INSTANCE_QUEUE (INSTANCE_ID, INTERACTION_ID, MESSAGE_ID, SEGMENT_ID, EFFECTIVE_DATE, CURRENT_EXECUTION_ATTEMPT, PRIORITY_CODE, STATUS_CODE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
			INSTANCE, MailPathTrial.ID, MailPathTrial.ID, MailPathTrial.ID, MailPathTrial.hourAgo(), 1, 100, 50);
		Sql.sql("INSERT INTO CUSTOMER_QUEUE (CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, CREATION_DATE, STATUS_CODE, CAMPAIGN_ID, CURRENT_SEND_ATTEMPT, MSG_SENT_TYPE, SENT_DATETIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
			MailPathTrial.ID, INSTANCE, 0, MailPathTrial.hourAgo(), 1, MailPathTrial.ID, 1, 1, MailPathTrial.hourAgo());
		// its logs reach the Profiler once their storage is 100 s old; here this VM reads them
		Config.getParam("ST.AgeThrottleSeconds").setValue("100");
		// The log consumer is started before the processor writes its first entry.
		ConsumerStorageManager logs = new ConsumerStorageManager("ReceiverLogs");
		logs.start();
		// The processor starts before the receiver, so it is running when the receiver stores the
		// notification.
		CRMServices.startComponent(new MailProcessor());
		Config.getParam("MR.SmtpPort").setValue(Integer.toString(port));
		CRMServices.startComponent(new MailReceiver());
		send(port, to, message);

		Storage block;
		// This polls every second with no limit of its own.
		while ((block = logs.fetchNextStorage()) == null)
			Thread.sleep(1000);
		ReplyLogEntry entry = (ReplyLogEntry) block.getNextObject();
		System.out.println("HANDLED customer=" + entry.getCustomerID() + " instance=" + entry.getInstanceID()
			+ " type=" + entry.getReplyType() + " status=" + entry.getMsgDlvryStatus()
			+ " bounce=" + entry.isPersistBounceReply());
	}

	/**
	 * The address that the campaign message to the customer went out with (its reply context).
	 */
	static String address()
	{
		return "kc." + MailPathTrial.ID + "." + INSTANCE + ".0@mailreceiver.example";
	}

	/**
	 * A delivery status notification (RFC 3464) that the customer's mailbox does not exist.
	 */
	static byte[] notification()
	{
		String b = "dsnboundary";
		// Lines end in CRLF as MIME requires; To is the reply address, while Final-Recipient is
		// the customer's mailbox.
		return ("From: Mail Delivery System <MAILER-DAEMON@customer.example>\r\n"
			+ "To: " + address() + "\r\n"
			+ "Subject: Undelivered Mail Returned to Sender\r\n"
			+ "MIME-Version: 1.0\r\n"
			+ "Content-Type: multipart/report; report-type=delivery-status; boundary=\"" + b + "\"\r\n"
			+ "\r\n"
			+ "--" + b + "\r\n"
			+ "Content-Type: text/plain\r\n"
			+ "\r\n"
			+ "Your message could not be delivered.\r\n"
			+ "--" + b + "\r\n"
			+ "Content-Type: message/delivery-status\r\n"
			+ "\r\n"
			+ "Reporting-MTA: dns; mx.customer.example\r\n"
			+ "\r\n"
			+ "Final-Recipient: rfc822; " + MailPathTrial.CUSTOMER_ADDRESS + "\r\n"
			+ "Action: failed\r\n"
			+ "Status: 5.1.1\r\n"
			+ "Diagnostic-Code: smtp; 550 5.1.1 user unknown\r\n"
			+ "--" + b + "--\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * An abuse report (RFC 5965) of the campaign message, sent to the feedback address, whose
	 * copy of the message has its From line removed, as some providers do; its Message-ID still
	 * names the address that the message went out with.
	 */
	static byte[] abuseReport()
	{
		String b = "arfboundary";
		// The copy of the message has no From or To line; the Message-ID ending in address() is
		// what ties the report to the campaign message.
		return ("From: Feedback Loop <fbl@isp.example>\r\n"
			+ "To: fbl@mailreceiver.example\r\n"
			+ "Subject: complaint about message from 192.0.2.1\r\n"
			+ "MIME-Version: 1.0\r\n"
			+ "Content-Type: multipart/report; report-type=feedback-report; boundary=\"" + b + "\"\r\n"
			+ "\r\n"
			+ "--" + b + "\r\n"
			+ "Content-Type: text/plain\r\n"
			+ "\r\n"
			+ "This is an email abuse report for an email message received from IP 192.0.2.1.\r\n"
			+ "--" + b + "\r\n"
			+ "Content-Type: message/feedback-report\r\n"
			+ "\r\n"
			+ "Feedback-Type: abuse\r\n"
			+ "Version: 1\r\n"
			+ "--" + b + "\r\n"
			+ "Content-Type: message/rfc822\r\n"
			+ "\r\n"
			+ "Message-ID: <1700000000000." + address() + ">\r\n"
			+ "Subject: Our offer\r\n"
			+ "\r\n"
			+ "Hello\r\n"
			+ "--" + b + "--\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}
}
