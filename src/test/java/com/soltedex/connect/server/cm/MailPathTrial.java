package com.soltedex.connect.server.cm;

import static com.soltedex.connect.server.test.Sql.count;
import static com.soltedex.connect.server.test.Sql.sql;

import com.solritra.smtp.protocol.SmtpMessage;
import com.solritra.smtp.protocol.SmtpMessageHandler;
import com.solritra.smtp.protocol.SmtpReceiver;
import com.solritra.smtp.protocol.SmtpResponse;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.archiver.MessageArchiver;
import com.soltedex.connect.server.composer.MailSender;
import com.soltedex.connect.server.composer.SmppProperties;
import com.soltedex.connect.server.composer.SmppSender;
import com.soltedex.connect.server.domain.DomainConfigServer;
import com.soltedex.connect.server.eventloader.EventLoader;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.monitor.SmppTransferServer;
import com.soltedex.connect.server.plugincfg.SenderPluginConfigurator;
import com.soltedex.connect.server.profiler.Profiler;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.NonRoutingRequestor;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.TrialProcess;
import com.soltedex.connect.server.test.ServerBehindLicence;
import com.sun.mail.smtp.SMTPTransport;
import com.sun.net.httpserver.HttpServer;

import ie.omk.smpp.message.BindTransceiver;
import ie.omk.smpp.message.BindTransceiverResp;
import ie.omk.smpp.message.BindTransmitter;
import ie.omk.smpp.message.BindTransmitterResp;
import ie.omk.smpp.message.EnquireLink;
import ie.omk.smpp.message.EnquireLinkResp;
import ie.omk.smpp.message.SMPPPacket;
import ie.omk.smpp.message.SubmitSM;
import ie.omk.smpp.message.SubmitSMResp;
import ie.omk.smpp.message.Unbind;
import ie.omk.smpp.message.UnbindResp;
import ie.omk.smpp.util.PacketFactory;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A server VM of the mail path tests, started behind the licence check (ServerBehindLicence) in a
 * working folder of its own, so that its components' singletons, storages and ports are its own
 * (see run). It makes the rows its job needs in the database of database.properties (company 100
 * and department 100 of the seed, ids from 970001 on), points the settings at this machine,
 * starts the components as the monitor would, and prints what happened.
 * <p>
 * "campaign SMTPPORT HTTPPORT": the conversation manager, the Mail Composer and the Profiler run a
 * standard campaign's scheduled interaction, due now, for the customer; its message body is served
 * by a web server on loopback, and the mail farm is the project's own SMTP receiver on loopback,
 * which prints each message it takes ("ARRIVED recipients", the message, "END"). Once the
 * conversation manager has synced the composer's logs, the customer's queue row is printed
 * ("SYNCED ..."); the message is marked to be archived, and once the Message Archiver has kept it
 * in the customer's message history, whether the kept message holds the body is printed
 * ("ARCHIVED true").
 * <p>
 * "attachments SMTPPORT HTTPPORT": as "campaign", with a message of two alternative bodies and two
 * attachments.
 * <p>
 * "event PORT": the Event Loader takes an event request for the customer over SMTP.
 * <p>
 * "sms SMSCPORT HTTPPORT": the conversation manager and the SMPP Composer send an SMS interaction
 * to an SMSC on loopback.
 */
public class MailPathTrial
{
	public static final long COMPANY = 100;
	public static final long DEPARTMENT = 100;
	/**
	 * The key of every row the trial makes; the event job uses ID + 1 and the SMS job ID + 2, and
	 * the attachments take ID + 1 and ID + 2 in their own table.
	 */
	public static final long ID = 970001;
	public static final String CUSTOMER_ADDRESS = "ann@customer.example";
	public static final String SMS_NUMBER = "15550001";

	public static void main(String[] args) throws Exception
	{
		// The licence check runs before any component is set up.
		ServerBehindLicence.start();
		// every component of the trial runs in this VM
		ServerConfig.fEnableMultipleVM = false;
		// The local services must run before components are started or services are created
		// through CRMServices.
		CRMServices.startLocalServices();
		if (args[0].equals("campaign") || args[0].equals("attachments"))
		{
			campaign(Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[0].equals("attachments"));
		}
		else if (args[0].equals("event"))
		{
			event(Integer.parseInt(args[1]));
		}
		else if (args[0].equals("sms"))
		{
			sms(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		}
		// Keeps the VM up so that its components go on working; run ends it with destroyForcibly.
		Thread.sleep(Long.MAX_VALUE);
	}


	/**
	 * The standard campaign of the jobs, for the customer, with a scheduled interaction due now,
	 * whose message body is served on loopback at the given port; no instance or queue rows yet.
	 */
	public static void campaignRows(int httpPort) throws Exception
	{
		// Rows left by an earlier run are deleted so that the waits in campaign see only this
		// run's queue and history rows.
		customer();
		sql("DELETE FROM CUSTOMER_QUEUE WHERE CAMPAIGN_ID = ?", ID);
		sql("DELETE FROM INSTANCE_QUEUE WHERE INTERACTION_ID = ?", ID);
		sql("DELETE FROM MESSAGE_HISTORY WHERE CUSTOMER_ID = ?", ID);
		sql("DELETE FROM MESSAGE_ATTACHMENTS WHERE MESSAGE_ID = ?", ID);
		replace("SEGMENT_MODEL_MASTER", "SEGMENT_MODEL_ID", "SEGMENTATION_TYPE_CODE, DEPARTMENT_ID, COMPANY_ID, NAME, STATUS_CODE",
			ID, 1, DEPARTMENT, COMPANY, "Mail path segments", 1);
		replace("SEGMENT_MASTER", "SEGMENT_ID", "SEGMENT_MODEL_ID, SEGMENT_ORDER, NAME, STATUS_CODE",
			ID, ID, 1, "Left-Overs", 1);
		replace("CAMPAIGN_MASTER", "CAMPAIGN_ID", "CAMPAIGN_TYPE_CODE, CONTROL_GROUP_TYPE_CODE, CONTROL_GROUP_VALUE, CONVERSATION_ID, TARGETING_QUERY_ID, SEGMENT_MODEL_ID, DEPARTMENT_ID, MAILFARM_ID, LANGUAGE_ID, PRIORITY_CODE, QUIET_LEVEL, COMPANY_ID, NAME, STATUS_CODE",
			ID, 1, 1, 0, ID, 0, ID, DEPARTMENT, 1, 1, 0, "SYSTEM", COMPANY, "Mail path spring sale", 1);
		message(ID, ID, "Spring offer", "http://127.0.0.1:" + httpPort + "/offer.txt");
		// Effective and next due date an hour back make the interaction due at once.
		replace("INTERACTION_MASTER", "INTERACTION_ID", "INTERACTION_TYPE_CODE, CAMPAIGN_ID, MESSAGE_ID, SEGMENT_ID, EFFECTIVE_DATE, NEXT_DUE_DATE, PERIODICITY_TYPE_CODE, PRIORITY_CODE, STAGE_NOW_IND, MSG_SENDING_MODE, MAILFARM_ID, ACTIVE_DEPLOYMENT, NAME, STATUS_CODE",
			ID, 2, ID, ID, ID, hourAgo(), hourAgo(), 0, 100, "N", 0, 1, 0, "Spring offer mailing", 1);
	}

	private static void campaign(int smtpPort, int httpPort, boolean attachments) throws Exception
	{
		campaignRows(httpPort);
		if (attachments)
		{
			attachmentRows(httpPort);
		}
		// Must follow campaignRows, because message writes ARCHIVE_IND as "N".
		sql("UPDATE MESSAGE_MASTER SET ARCHIVE_IND = ? WHERE MESSAGE_ID = ?", "Y", ID);
		// The web server and the mail farm are up before any component that fetches or sends a
		// message starts.
		contentServer(httpPort, "Spring offer inside.");
		mailFarm(smtpPort);

		// With direct delivery off, mail goes to the SMTP server set on the next line, the mail
		// farm.
		Config.getParam("MS.UseDirectDelivery").setValue("false");
		Config.getParam("MS.SmtpServer").setValue("127.0.0.1:" + smtpPort + "-1");
		// the composer logs reach the Profiler and the CM's sync once their storage is 100 s old
		Config.getParam("ST.AgeThrottleSeconds").setValue("100");
		// The conversation manager syncs every 10 s, which paces the first wait loop below.
		Config.getParam("CM.InstanceSyncIntervalSeconds").setValue("10");
		CRMServices.startComponent(new Profiler());
		CRMServices.startComponent(new MessageArchiver());
		// The conversation manager's services must exist before MailSender starts, and its main
		// loop starts only once the sender runs.
		ConversationManager cm = conversationManager();
		CRMServices.startComponent(new MailSender());
		cm.new CMMainThread().start();
		System.out.println("STARTED");
		// the conversation manager's sync of the composer's logs marks the customer's queue row
		while (count("SELECT COUNT(*) FROM CUSTOMER_QUEUE WHERE CUSTOMER_ID = ? AND CAMPAIGN_ID = ? AND STATUS_CODE <> 0", ID, ID) == 0)
			Thread.sleep(2000);
		TransactionManager tm = Database.getDB().getTransactionManager();
		PreparedStatement stmt = tm.prepareStatement("SELECT STATUS_CODE, MSG_SENT_TYPE, SENT_DATETIME FROM CUSTOMER_QUEUE WHERE CUSTOMER_ID = ? AND CAMPAIGN_ID = ?");
		stmt.setLong(1, ID);
		stmt.setLong(2, ID);
		java.sql.ResultSet rs = stmt.executeQuery();
		// The wait loop above has seen the row, so next() finds it.
		rs.next();
		System.out.println("SYNCED status=" + rs.getInt(1) + " type=" + rs.getInt(2) + " sent=" + (rs.getTimestamp(3) != null));
		tm.releaseStatement(stmt);
		tm.close();
		// the Message Archiver keeps the message sent in the customer's message history
		while (count("SELECT COUNT(*) FROM MESSAGE_HISTORY WHERE CUSTOMER_ID = ?", ID) == 0)
			Thread.sleep(2000);
		tm = Database.getDB().getTransactionManager();
		stmt = tm.prepareStatement("SELECT C.CONTENT FROM MESSAGE_HISTORY H, MESSAGE_HISTORY_CONTENT C WHERE H.CUSTOMER_ID = ? AND C.MESSAGE_HISTORY_ID = H.MESSAGE_HISTORY_ID");
		stmt.setLong(1, ID);
		rs = stmt.executeQuery();
		// ISO-8859-1 turns each byte into one char, so the search works whatever the bytes; "none"
		// is printed when the message has no kept content.
		System.out.println("ARCHIVED " + (rs.next() ? new String(rs.getBytes(1), StandardCharsets.ISO_8859_1).contains("Spring offer inside.") : "none"));
		tm.releaseStatement(stmt);
		tm.close();
	}

	/**
	 * Gives the campaign's message a second body, in HTML, for a customer whose email client takes
	 * both bodies as alternatives, and two attachments.
	 */
	private static void attachmentRows(int httpPort) throws Exception
	{
		// Email client 2 is inserted only when missing, never replaced, so rows of the seed or of
		// earlier runs stay as they are.
		if (count("SELECT COUNT(*) FROM EMAIL_CLIENT_MASTER WHERE EMAIL_CLIENT_ID = 2") == 0)
		{
			sql("INSERT INTO EMAIL_CLIENT_MASTER (EMAIL_CLIENT_ID, CONTENT_TYPE_CODE, NAME, MPA_SUPPORT_IND, STATUS_CODE) VALUES (?, ?, ?, ?, ?)",
				2, 2, "HTML", "Y", 1);
		}
		sql("UPDATE CUSTOMER_MASTER SET EMAIL_CLIENT_ID = ? WHERE CUSTOMER_ID = ?", 2, ID);
		// A body for client 2 besides the client 1 body that message wrote; message deletes both
		// on the next run.
		sql("INSERT INTO MESSAGE_BODIES (MESSAGE_ID, EMAIL_CLIENT_ID, CONTENT_URL, STATUS_CODE) VALUES (?, ?, ?, ?)",
			ID, 2, "http://127.0.0.1:" + httpPort + "/offer.html", 1);
		for (int i = 1; i <= 2; i++)
		{
			// Attachment ids ID + 1 and ID + 2, at positions 1 and 2, each served by the web
			// server as termsN.txt.
			sql("INSERT INTO MESSAGE_ATTACHMENTS (ATTACHMENT_ID, MESSAGE_ID, CONTENT_URL, ATTACHMENT_NAME, POSITION, NAME, STATUS_CODE) VALUES (?, ?, ?, ?, ?, ?, ?)",
				ID + i, ID, "http://127.0.0.1:" + httpPort + "/terms" + i + ".txt", "terms" + i + ".txt", i, "Terms " + i, 1);
		}
	}

	/**
	 * The conversation manager: its services, wired as its start-up wires them, and the servers
	 * that its start-up starts; its main loop is started once the senders run. Its start-up's
	 * check of the licence's profile count stays out: no licence is there.
	 */
	private static ConversationManager conversationManager()
	{
		ConversationManager cm = new ConversationManager();
		// The plain, Cleanup and FastPath paths each get their own pair of senders, and their own
		// CMSendEmail service forwards to that pair.
		String[] paths = { "", "Cleanup", "FastPath" };
		for (int i = 0; i < paths.length; i++)
		{
			Service mailSender = CRMServices.createService("MailSender" + paths[i]);
			CRMServices.startRequesting(mailSender, new NonRoutingRequestor());
			Service smppSender = CRMServices.createService("SmppSender" + paths[i]);
			CRMServices.startRequesting(smppSender, new NonRoutingRequestor());
			CRMServices.startProviding(CRMServices.createService("CMSendEmail" + paths[i]),
				cm.new MCForwardingServiceHandler(mailSender, smppSender));
		}
		// These servers run before the caller starts the main loop.
		LinkAliaser.getInstance().start();
		DomainConfigServer.getInstance().start();
		SenderPluginConfigurator.instance().start();
		InstanceManager.start();
		return cm;
	}

	/**
	 * A web server on loopback that serves the given text as every message body.
	 */
	static void contentServer(int port, final String text) throws Exception
	{
		// A backlog of 0 leaves the queue length to the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			// The length is known, so the response is sent with a fixed length rather than in
			// chunks.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
	}

	/**
	 * An SMS interaction of a standard campaign (sending mode 1, through an SMSC of the SMPP
	 * servers), due now, for the customer's SMS number: the conversation manager runs it and the
	 * SMPP Composer submits the message to the SMSC, an SMSC on loopback that prints each
	 * submission ("SUBMITTED destination text").
	 */
	private static void sms(int smscPort, int httpPort) throws Exception
	{
		long sms = ID + 2;
		customer();
		sql("UPDATE CUSTOMER_MASTER SET SMS_NUMBER = ? WHERE CUSTOMER_ID = ?", SMS_NUMBER, ID);
		sql("DELETE FROM CUSTOMER_QUEUE WHERE CAMPAIGN_ID = ?", sms);
		sql("DELETE FROM INSTANCE_QUEUE WHERE INTERACTION_ID = ?", sms);
		replace("SMPP_SERVER_MASTER", "SMPPSERVER_ID", "HOSTNAME, SERVER_PORT, USER_LOGIN, NUM_CONN_ALLOWED, SMPP_VERSION, STATUS_CODE, BIND_TON, BIND_NPI, DEST_TON, DEST_NPI, ENQ_INTERVAL, DEFAULT_DATA_CODING, DEFAULT_SPLIT_TYPE, MSG_MODES, COMPANY_ID, NAME",
			sms, "127.0.0.1", smscPort, "shop", 1, 52, 1, -1, -1, -1, -1, 60, 0, 0, "0", COMPANY, "Loopback SMSC");
		replace("SMPP_SENDER_MASTER", "SMPP_SENDER_ID", "SENDER_ADDRESS, SMPPSERVER_ID, STATUS_CODE, SRC_TON, SRC_NPI, NAME",
			sms, "5550100", sms, 1, -1, -1, "Shop number");
		replace("CAMPAIGN_MASTER", "CAMPAIGN_ID", "CAMPAIGN_TYPE_CODE, CONTROL_GROUP_TYPE_CODE, CONTROL_GROUP_VALUE, CONVERSATION_ID, TARGETING_QUERY_ID, SEGMENT_MODEL_ID, DEPARTMENT_ID, MAILFARM_ID, LANGUAGE_ID, PRIORITY_CODE, QUIET_LEVEL, COMPANY_ID, NAME, STATUS_CODE",
			sms, 1, 1, 0, ID, 0, ID, DEPARTMENT, 1, 1, 0, "SYSTEM", COMPANY, "Mail path SMS offer", 1);
		message(sms, sms, "SMS offer", "http://127.0.0.1:" + httpPort + "/sms.txt");
		replace("INTERACTION_MASTER", "INTERACTION_ID", "INTERACTION_TYPE_CODE, CAMPAIGN_ID, MESSAGE_ID, SEGMENT_ID, EFFECTIVE_DATE, NEXT_DUE_DATE, PERIODICITY_TYPE_CODE, PRIORITY_CODE, STAGE_NOW_IND, MSG_SENDING_MODE, SMPPSERVER_ID, SMPP_SENDER_ID, ACTIVE_DEPLOYMENT, NAME, STATUS_CODE",
			sms, 2, sms, sms, ID, hourAgo(), hourAgo(), 0, 100, "N", 1, sms, sms, 0, "SMS offer", 1);
		contentServer(httpPort, "Spring offer: 20% off today");
		smsc(smscPort);
		// the SMPP servers' settings, written for the composer as the monitor writes them
		SmppTransferServer.writeToFile(new SmppProperties(null), 1);

		CRMServices.startComponent(new Profiler());
		ConversationManager cm = conversationManager();
		// Started after the conversation manager's services exist, as in campaign.
		CRMServices.startComponent(new SmppSender());
		cm.new CMMainThread().start();
		System.out.println("STARTED");
	}

	/**
	 * An SMSC on loopback: it accepts a bind and every submission, which it prints.
	 */
	static void smsc(int port) throws Exception
	{
		serve(port, MailPathTrial::smscSession);
	}

	/**
	 * What a server of the trial does with a client.
	 */
	private interface Talk
	{
		void with(Socket socket) throws Exception;
	}

	/**
	 * A server on loopback that talks with each client in a thread of its own.
	 */
	private static void serve(int port, final Talk talk) throws Exception
	{
		// Bound to loopback only, with a backlog of 50.
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						final Socket socket = server.accept();
						new Thread()
						{
							public void run()
							{
								try
								{
									// An exception ends only this client's session and is dropped;
									// a failing accept ends the acceptor after printing its trace.
									talk.with(socket);
								}
								catch (Exception ex)
								{
								}
							}
						}.start();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
		// The acceptor never keeps the VM alive by itself.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private static void smscSession(Socket socket) throws Exception
	{
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		while (true)
		{
			// An SMPP PDU starts with a 4-byte length that counts itself; an EOF here ends the
			// session.
			int length = in.readInt();
			byte[] pdu = new byte[length];
			// The length is put back at the front so the packet can be read whole from offset 0;
			// the command id follows at offset 4.
			ByteBuffer.wrap(pdu).putInt(length);
			in.readFully(pdu, 4, length - 4);
			SMPPPacket request = PacketFactory.newInstance(ByteBuffer.wrap(pdu).getInt(4));
			request.readFrom(pdu, 0);
			SMPPPacket response;
			if (request instanceof BindTransmitter)
			{
				BindTransmitterResp bound = new BindTransmitterResp((BindTransmitter) request);
				bound.setSystemId("loopback");
				response = bound;
			}
			else if (request instanceof BindTransceiver)
			{
				BindTransceiverResp bound = new BindTransceiverResp((BindTransceiver) request);
				bound.setSystemId("loopback");
				response = bound;
			}
			else if (request instanceof SubmitSM)
			{
				System.out.println("SUBMITTED " + request.getDestination().getAddress() + " " + request.getMessageText());
				SubmitSMResp submitted = new SubmitSMResp((SubmitSM) request);
				// The sequence number makes the message id unique within a session.
				submitted.setMessageId("m" + request.getSequenceNum());
				response = submitted;
			}
			else if (request instanceof EnquireLink)
			{
				response = new EnquireLinkResp((EnquireLink) request);
			}
			else if (request instanceof Unbind)
			{
				// The unbind is answered, and the socket is closed, ending the session.
				new UnbindResp((Unbind) request).writeTo(out);
				socket.close();
				return;
			}
			else
			{
				// Any other PDU gets no answer.
				continue;
			}
			response.writeTo(out);
			out.flush();
		}
	}

	/**
	 * The Event Loader takes an event request for the customer over SMTP: its reply and the event
	 * queue rows of the event are printed ("REPLY", "QUEUED customer conversation").
	 */
	private static void event(int port) throws Exception
	{
		customer();
		long event = ID + 1;
		sql("DELETE FROM EVENT_QUEUE WHERE EVENT_ID = ?", event);
		replace("EVENT_MASTER", "EVENT_ID", "SINGLE_CUSTOMER_IND, XML_IND, COMPANY_ID, NAME, STATUS_CODE",
			event, "Y", "N", COMPANY, "Mail path purchase", 1);
		replace("CAMPAIGN_MASTER", "CAMPAIGN_ID", "CAMPAIGN_TYPE_CODE, CONTROL_GROUP_TYPE_CODE, CONTROL_GROUP_VALUE, CONVERSATION_ID, TARGETING_QUERY_ID, SEGMENT_MODEL_ID, EVENT_ID, DEPARTMENT_ID, MAILFARM_ID, LANGUAGE_ID, PRIORITY_CODE, QUIET_LEVEL, COMPANY_ID, NAME, STATUS_CODE",
			event, 3, 1, 0, ID, 0, 0, event, DEPARTMENT, 1, 1, 0, "SYSTEM", COMPANY, "Mail path purchase thanks", 1);
		message(event, event, "Thanks for your purchase", "http://127.0.0.1:1/thanks.txt");
		// launched (3); an event interaction has no due date of its own
		replace("INTERACTION_MASTER", "INTERACTION_ID", "INTERACTION_TYPE_CODE, CAMPAIGN_ID, MESSAGE_ID, SEGMENT_ID, EFFECTIVE_DATE, PERIODICITY_TYPE_CODE, PRIORITY_CODE, STAGE_NOW_IND, MSG_SENDING_MODE, MAILFARM_ID, ACTIVE_DEPLOYMENT, NAME, STATUS_CODE",
			event, 2, event, event, 0, hourAgo(), 0, 100, "N", 0, 1, 0, "Thanks mailing", 3);

		// The port must be set before the Event Loader starts.
		Config.getParam("EL.SmtpPort").setValue(Integer.toString(port));
		CRMServices.startComponent(new EventLoader());
		String request = "<KcXml><EventRequest CompanyName=\"Default\" CampaignName=\"Mail path purchase thanks\">"
			+ "<Customer EmailAddress=\"" + CUSTOMER_ADDRESS + "\"/></EventRequest></KcXml>";
		Session session = Session.getInstance(new Properties());
		MimeMessage mail = new MimeMessage(session);
		mail.setFrom(new InternetAddress("orders@shop.example"));
		mail.setRecipients(Message.RecipientType.TO, "events@events.example");
		mail.setSubject("event");
		mail.setText(request);
		SMTPTransport transport = (SMTPTransport) session.getTransport("smtp");
		transport.connect("127.0.0.1", port, null, null);
		try
		{
			// A refusal is dropped here; the server's last response is printed whether or not the
			// message was taken.
			transport.sendMessage(mail, mail.getAllRecipients());
		}
		catch (MessagingException ex)
		{
		}
		System.out.println("REPLY " + transport.getLastServerResponse());
		transport.close();
		TransactionManager tm = Database.getDB().getTransactionManager();
		PreparedStatement stmt = tm.prepareStatement("SELECT CUSTOMER_ID, CONVERSATION_ID FROM EVENT_QUEUE WHERE EVENT_ID = ?");
		stmt.setLong(1, event);
		java.sql.ResultSet rs = stmt.executeQuery();
		while (rs.next())
			System.out.println("QUEUED " + rs.getLong(1) + " " + rs.getLong(2));
		tm.releaseStatement(stmt);
		tm.close();
		System.out.println("DONE");
	}

	/**
	 * The customer of the jobs, subscribed (status 5, active) to their conversation, and the
	 * conversation, sender and email clients of their messages.
	 */
	public static void customer() throws Exception
	{
		// Email client 1 is inserted only when missing, so a row of the seed stays as it is.
		if (count("SELECT COUNT(*) FROM EMAIL_CLIENT_MASTER WHERE EMAIL_CLIENT_ID = 1") == 0)
		{
			sql("INSERT INTO EMAIL_CLIENT_MASTER (EMAIL_CLIENT_ID, CONTENT_TYPE_CODE, NAME, MPA_SUPPORT_IND, STATUS_CODE) VALUES (?, ?, ?, ?, ?)",
				1, 1, "Text", "N", 1);
		}
		replace("CONVERSATION_MASTER", "CONVERSATION_ID", "PERMISSIONS_IND, DEPARTMENT_ID, MAILFARM_ID, COMPANY_ID, NAME, STATUS_CODE",
			ID, "N", DEPARTMENT, 1, COMPANY, "Mail path conversation", 1);
		replace("SENDER_MASTER", "SENDER_ID", "DEPARTMENT_ID, COMPANY_ID, NAME, STATUS_CODE",
			ID, DEPARTMENT, COMPANY, "Spring Shop", 1);
		replace("CUSTOMER_MASTER", "CUSTOMER_ID", "EMAIL_LOWER, ACTIVE_EMAIL_ADDRESS, FIRST_NAME, LAST_NAME, EMAIL_CLIENT_ID, COMPANY_ID, STATUS_CODE, CONVERSATION_ID",
			ID, CUSTOMER_ADDRESS, CUSTOMER_ADDRESS, "Ann", "Example", 1, COMPANY, 1, ID);
		// Deleted and inserted anew, so that only one subscription, starting an hour back, exists
		// for the customer.
		sql("DELETE FROM CUST_SUBSCRIPTION WHERE CUSTOMER_ID = ?", ID);
		sql("INSERT INTO CUST_SUBSCRIPTION (CUSTOMER_ID, CONVERSATION_ID, EFFECTIVE_DATE, STATUS_CODE, COMPANY_ID, EMAIL_LOWER) VALUES (?, ?, ?, ?, ?, ?)",
			ID, ID, hourAgo(), 5, COMPANY, CUSTOMER_ADDRESS);
	}

	/**
	 * A text message of the campaign, in its body for email client 1.
	 */
	public static void message(long id, long campaign, String subject, String url) throws Exception
	{
		replace("MESSAGE_MASTER", "MESSAGE_ID", "CAMPAIGN_ID, SENDER_ID, SUBJECT_LINE, DYNAMIC_IND, SCRIPTED_IND, ARCHIVE_IND, XSL_CONTENT_IND, LANGUAGE_ID, NAME, STATUS_CODE",
			id, campaign, ID, subject, "N", "N", "N", "N", 1, subject, 1);
		// Deletes every body of the message, including a client 2 body left by an "attachments"
		// run.
		sql("DELETE FROM MESSAGE_BODIES WHERE MESSAGE_ID = ?", id);
		sql("INSERT INTO MESSAGE_BODIES (MESSAGE_ID, EMAIL_CLIENT_ID, CONTENT_URL, STATUS_CODE) VALUES (?, ?, ?, ?)",
			id, 1, url, 1);
	}

	/**
	 * The mail farm: the project's own SMTP receiver on loopback, which takes every message and
	 * prints it.
	 */
	public static void mailFarm(int port) throws Exception
	{
		final SmtpMessageHandler handler = new SmtpMessageHandler()
		{
			public boolean checkEnvelopeSender(String sender)
			{
				return true;
			}

			public boolean checkEnvelopeRecipient(String recipient)
			{
				return true;
			}

			public SmtpResponse handleMessage(SmtpMessage message)
			{
				// The test cuts the message out of the output between "ARRIVED " and the END line;
				// ISO-8859-1 prints each byte as one char.
				System.out.println("ARRIVED " + String.join(",", message.getRecipients()) + "\n"
					+ new String(message.getData(), StandardCharsets.ISO_8859_1) + "END");
				return SmtpResponse.MESSAGE_ACCEPTED;
			}
		};
		serve(port, socket -> new SmtpReceiver(handler, socket).receiveMessages());
	}

	public static java.sql.Timestamp hourAgo()
	{
		// 3600000 ms is one hour.
		return new java.sql.Timestamp(System.currentTimeMillis() - 3600000L);
	}

	/**
	 * Deletes the row of that key and inserts it anew with the given values (key first).
	 */
	public static void replace(String table, String key, String columns, Object... values) throws Exception
	{
		// values[0] is the key; the rest must match the columns in number and order.
		sql("DELETE FROM " + table + " WHERE " + key + " = ?", values[0]);
		StringBuffer marks = new StringBuffer("?");
		for (int i = 1; i < values.length; i++)
			marks.append(", ?");
		// dated like the rows the program writes, which the GUI's lists read
		sql("INSERT INTO " + table + " (" + key + ", " + columns + ", INSERT_DATETIME, UPDATE_DATETIME) VALUES ("
			+ marks + ", NOW(), NOW())", values);
	}

	/**
	 * A free port on loopback.
	 */
	public static int freePort() throws Exception
	{
		// Port 0 lets the system pick a free port; it is closed before it is returned, so another
		// process could take it before the trial binds it.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Runs the trial's main class in a VM of its own (see TrialProcess.command), in a new working
	 * folder, until it prints a line holding the awaited text or the seconds have passed; returns
	 * its output.
	 */
	public static String run(Class<?> main, String awaited, int seconds, String... args) throws Exception
	{
		// A new working folder per VM keeps its storages apart from those of other runs.
		File dir = Files.createTempDirectory("mailpath").toFile();
		// Standard error goes into the same output, so stack traces show up in what run returns.
		final Process process = new ProcessBuilder(TrialProcess.command(main.getName(), args)).directory(dir).redirectErrorStream(true).start();
		final StringBuffer out = new StringBuffer();
		// ISO-8859-1 decodes any byte, so the output never fails to decode.
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.ISO_8859_1));
		Thread stopper = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(seconds * 1000L);
				}
				catch (InterruptedException ex)
				{
				}
				// Killing the VM closes its output, so readLine returns null and the read loop
				// ends.
				process.destroyForcibly();
			}
		};
		stopper.setDaemon(true);
		stopper.start();
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			out.append(line).append('\n');
			// Output after the awaited line is not read.
			if (line.contains(awaited))
				break;
		}
		// The VM is killed whether the awaited line came or not, with up to 30 s to wait for it to
		// end.
		process.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
		return out.toString();
	}
}
