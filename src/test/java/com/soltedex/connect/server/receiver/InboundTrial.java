package com.soltedex.connect.server.receiver;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.cm.MailPathTrial;
import com.soltedex.connect.server.composer.SmppProperties;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.monitor.SmppTransferServer;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.storage.ConsumerStorageManager;
import com.soltedex.connect.server.storage.Storage;
import com.soltedex.connect.server.test.ServerBehindLicence;
import com.soltedex.connect.server.test.Sql;

import ie.omk.smpp.Address;
import ie.omk.smpp.message.BindReceiver;
import ie.omk.smpp.message.BindReceiverResp;
import ie.omk.smpp.message.DeliverSM;
import ie.omk.smpp.message.DeliverSMResp;
import ie.omk.smpp.message.EnquireLink;
import ie.omk.smpp.message.EnquireLinkResp;
import ie.omk.smpp.message.SMPPPacket;
import ie.omk.smpp.net.StreamLink;
import ie.omk.smpp.util.PacketFactory;
import ie.omk.smpp.util.SMPPIO;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * A server VM of the inbound reply tests (see MailPathTrial.run), started behind the licence
 * check, that takes replies from a peer on loopback and prints what became of them.
 * <p>
 * "mailbox": the Mail Processor polls an active POP3 mailbox, a GreenMail server on loopback at
 * POP3's own port (a mailbox names its host only; the tests run as root, as CI does) holding the delivery status notification of ReceiverTrial; the mailbox's reply handler finds it
 * a permanent bounce, which is logged for the Profiler ("HANDLED ..."), and the message is taken
 * from the mailbox ("LEFT count").
 * <p>
 * "sms SMSCPORT": the SMPP Receiver binds as a receiver to an SMSC on loopback, which delivers a
 * reply from the customer's SMS number ("ACKED status" when the SMSC has its response); the
 * storage's consumer prints what was stored ("STORED source destination text").
 */
public class InboundTrial
{
	public static void main(String[] args) throws Exception
	{
		ServerBehindLicence.start();
		ServerConfig.fEnableMultipleVM = false;
		CRMServices.startLocalServices();
		// args[0] picks the path. Any other value starts no path, yet the VM still sleeps.
		if (args[0].equals("mailbox"))
		{
			mailbox();
		}
		else if (args[0].equals("sms"))
		{
			sms(Integer.parseInt(args[1]));
		}
		// Keeps the VM alive after the path has printed its lines. The VM does not end by itself.
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void mailbox() throws Exception
	{
		// Port 110, the standard POP3 port, because a mailbox row names only its host. Binding
		// below 1024 needs root.
		GreenMail server = new GreenMail(new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
		server.start();
		GreenMailUser user = server.setUser("replies@shop.example", "replies", "secret");
		// The notification is delivered before the mailbox row becomes active, so the first poll
		// already finds it.
		user.deliver(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(ReceiverTrial.notification())));

		MailPathTrial.campaignRows(1);
		// The instance and customer queue rows let the bounce of ReceiverTrial's instance find the
		// customer it was sent to an hour ago.
		Sql.sql("INSERT INTO INSTANCE_QUEUE (INSTANCE_ID, INTERACTION_ID, MESSAGE_ID, SEGMENT_ID, EFFECTIVE_DATE, CURRENT_EXECUTION_ATTEMPT, PRIORITY_CODE, STATUS_CODE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
			ReceiverTrial.INSTANCE, MailPathTrial.ID, MailPathTrial.ID, MailPathTrial.ID, MailPathTrial.hourAgo(), 1, 100, 50);
		Sql.sql("INSERT INTO CUSTOMER_QUEUE (CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, CREATION_DATE, STATUS_CODE, CAMPAIGN_ID, CURRENT_SEND_ATTEMPT, MSG_SENT_TYPE, SENT_DATETIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
			MailPathTrial.ID, ReceiverTrial.INSTANCE, 0, MailPathTrial.hourAgo(), 1, MailPathTrial.ID, 1, 1, MailPathTrial.hourAgo());
		// the mailbox, active, with the persistent bounce handler of the seed
		MailPathTrial.replace("MAILBOX_MASTER", "MAILBOX_ID", "NAME, HOSTNAME, EMAIL, USERNAME, PASSWORD, PROTOCOL, SSL_IND, SECURED_IND, COMPANY_ID, STATUS_CODE",
			MailPathTrial.ID, "Replies", "127.0.0.1", "replies@shop.example", "replies", "secret", 1, "N", "N", MailPathTrial.COMPANY, 1);
		// Delete before insert keeps a single handler row for the mailbox across reruns.
		Sql.sql("DELETE FROM MAILBOX_REPLYHANDLER WHERE MAILBOX_ID = ?", MailPathTrial.ID);
		Sql.sql("INSERT INTO MAILBOX_REPLYHANDLER (MAILBOX_ID, REPLY_HANDLER_ID, STATUS_CODE) VALUES (?, ?, ?)",
			MailPathTrial.ID, ReplyHandlerRow.PERSISTENT_BOUNCE_HANDLER_ID, 1);
		Config.getParam("ST.AgeThrottleSeconds").setValue("100");
		// The ReceiverLogs consumer starts before the Mail Processor, so the first block it logs
		// is fetched here.
		ConsumerStorageManager logs = new ConsumerStorageManager("ReceiverLogs");
		logs.start();
		CRMServices.startComponent(new MailProcessor());
		System.out.println("STARTED");

		Storage block;
		// Polls once a second. If no reply is handled, this loops until the VM is ended.
		while ((block = logs.fetchNextStorage()) == null)
			Thread.sleep(1000);
		// Only the first entry of the first block is read. One reply log entry is expected.
		ReplyLogEntry entry = (ReplyLogEntry) block.getNextObject();
		System.out.println("HANDLED customer=" + entry.getCustomerID() + " instance=" + entry.getInstanceID()
			+ " type=" + entry.getReplyType() + " status=" + entry.getMsgDlvryStatus());
		// no later mail processor polls this mailbox
		Sql.sql("DELETE FROM MAILBOX_REPLYHANDLER WHERE MAILBOX_ID = ?", MailPathTrial.ID);
		Sql.sql("DELETE FROM MAILBOX_MASTER WHERE MAILBOX_ID = ?", MailPathTrial.ID);
		// GreenMail keeps one store for its protocols, so the POP3 inbox is read through its IMAP
		// manager. 0 means the processor took the message.
		System.out.println("LEFT " + server.getManagers().getImapHostManager().getInbox(user).getMessageCount());
	}

	private static void sms(int smscPort) throws Exception
	{
		// One number keys both the server row and its sender row, which names that server.
		long sms = MailPathTrial.ID + 3;
		MailPathTrial.replace("SMPP_SERVER_MASTER", "SMPPSERVER_ID", "HOSTNAME, SERVER_PORT, USER_LOGIN, NUM_CONN_ALLOWED, SMPP_VERSION, STATUS_CODE, BIND_TON, BIND_NPI, DEST_TON, DEST_NPI, ENQ_INTERVAL, DEFAULT_DATA_CODING, DEFAULT_SPLIT_TYPE, MSG_MODES, COMPANY_ID, NAME",
			sms, "127.0.0.1", smscPort, "shop", 1, 52, 1, -1, -1, -1, -1, 60, 0, 0, "0", MailPathTrial.COMPANY, "Loopback SMSC replies");
		MailPathTrial.replace("SMPP_SENDER_MASTER", "SMPP_SENDER_ID", "SENDER_ADDRESS, SMPPSERVER_ID, STATUS_CODE, SRC_TON, SRC_NPI, NAME",
			sms, "5550100", sms, 1, -1, -1, "Shop number");
		// The SMSC listens before the receiver starts, so the receiver's first connect finds it.
		smsc(smscPort);
		SmppTransferServer.writeToFile(new SmppProperties(null), 1);
		// As in the mailbox path, the consumer starts before the component that stores into it.
		ConsumerStorageManager consumer = new ConsumerStorageManager(SmppReceiver.SERVICE_NAME);
		consumer.start();
		CRMServices.startComponent(new SmppReceiver());
		System.out.println("STARTED");

		Storage storage;
		while ((storage = consumer.fetchNextStorage()) == null)
			Thread.sleep(500);
		SmppReceiverMessage msg = (SmppReceiverMessage) storage.getNextObject();
		System.out.println("STORED " + msg.getSmppRequest().getSource().getAddress() + " "
			+ msg.getSmppRequest().getDestination().getAddress() + " " + msg.getSmppRequest().getMessageText());
	}

	/**
	 * An SMSC on loopback: it accepts a receiver's bind and delivers it one reply.
	 */
	private static void smsc(int port) throws Exception
	{
		// accept is called once, so only the first connection gets a session.
		final ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
		Thread session = new Thread(() -> {
			try (Socket socket = server.accept())
			{
				StreamLink link = new StreamLink(socket.getInputStream(), socket.getOutputStream());
				link.open();
				// The loop never returns. It ends only by an exception, such as the peer closing.
				while (true)
				{
					byte[] pdu = link.read(new byte[256]);
					// Bytes 4 to 7 of an SMPP PDU hold its command_id, which picks the packet
					// class to parse into.
					SMPPPacket request = PacketFactory.newInstance(SMPPIO.bytesToInt(pdu, 4, 4));
					request.readFrom(pdu, 0);
					if (request instanceof BindReceiver)
					{
						// The bind response goes out before the deliver_sm, since a session takes
						// deliveries only once bound.
						BindReceiverResp bound = new BindReceiverResp((BindReceiver) request);
						bound.setSystemId("loopback");
						link.write(bound, true);
						DeliverSM reply = new DeliverSM();
						// The deliver_sm_resp carries this sequence number back.
						reply.setSequenceNum(1);
						reply.setSource(new Address(0, 0, MailPathTrial.SMS_NUMBER));
						reply.setDestination(new Address(0, 0, "5550100"));
						reply.setMessageText("STOP");
						link.write(reply, true);
					}
					else if (request instanceof DeliverSMResp)
					{
						// Printed when the receiver answers the delivery. Its command status is
						// what the test checks.
						System.out.println("ACKED " + request.getCommandStatus());
					}
					else if (request instanceof EnquireLink)
					{
						// Enquire links are answered so that the receiver keeps the session up.
						link.write(new EnquireLinkResp((EnquireLink) request), true);
					}
				}
			}
			catch (Exception ex)
			{
				// Any failure ends the session thread, not the VM.
				ex.printStackTrace();
			}
		});
		// A daemon thread never keeps the VM running by itself.
		session.setDaemon(true);
		session.start();
	}
}
