package com.soltedex.connect.server.sysmon;

import static com.soltedex.connect.server.test.Sql.count;
import static com.soltedex.connect.server.test.Sql.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.dump.DumpRequest;
import com.soltedex.connect.common.dump.DumpResponse;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.TargetIdentifier;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.connection.VMSocketAcceptor;
import com.soltedex.connect.server.error.ErrorConsumer;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.DumpServer;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.test.ServerBehindLicence;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system monitor's checks, as its daemon runs them: the services of every VM of the
 * deployment, fetched from their dump servers (this VM serves its own as the last VM of this
 * machine's node; the others do not run), and the interactions that are overdue. Rows of the
 * test: one interaction, due an hour ago.
 */
public class SystemMonitorTest
{
	/** a public service that no other part of the tests provides in this VM */
	private static final String SERVICE = "ComposerLogs";

	@BeforeClass
	public static void serveDumps() throws Exception
	{
		// the System Manager's error consumer runs in this VM
		ServerConfig.fEnableMultipleVM = false;
		ServerBehindLicence.start();
		NodeVM.getInstance().setVmId(NodeConfig.getLocalNode().getVms().size() + 1);
		VMSocketAcceptor.getInstance().start();
		DumpServer.start();
	}

	@Test
	public void serviceThatHandlesNothingBetweenTwoChecksIsReportedBlocked() throws Exception
	{
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		Service service = CRMServices.createService(SERVICE);
		CRMServices.startProviding(service, new ServiceHandler()
		{
			public void handle(ServiceRequest request)
			{
				started.countDown();
				try
				{
					release.await();
				}
				catch (InterruptedException ex)
				{
				}
			}
		});
		service.request(new ServiceRequest("stuck"));
		started.await();
		CheckServicesBlocked check = new CheckServicesBlocked();
		check.doCheck();

		check.doCheck();
		String failures = check.getFailures().toString();
		release.countDown();

		assertTrue(failures, failures.contains("Service \"" + SERVICE + "\" is blocked"));
		Thread.sleep(500);
		check.doCheck();
		assertFalse(check.getFailures().toString().contains("is blocked"));
	}

	/**
	 * The dump server of this VM answers a request of the dump clients, and reads no request
	 * that carries a class that no VM sends.
	 */
	@Test
	public void dumpServerReadsOnlyTheClassesThatVMsSend() throws Exception
	{
		// the acceptor's port is known once its thread has opened it
		for (int i = 0; i < 100 && VMSocketAcceptor.getInstance().getPort() == 0; i++)
			Thread.sleep(100);
		try (Socket socket = new Socket("127.0.0.1", VMSocketAcceptor.getInstance().getPort()))
		{
			socket.setSoTimeout(30000);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(new TargetIdentifier("DumpServer", false));
			out.writeObject(new DumpRequest("ping", new Object[] { "services" }));
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			assertTrue(in.readObject() instanceof DumpResponse);

			out.writeObject(new DumpRequest("ping", new Object[] { LocalDate.of(2024, 1, 2) }));
			out.flush();
			try
			{
				fail("answered: " + in.readObject());
			}
			catch (EOFException | SocketException ex)
			{
			}
		}
	}

	@Test
	public void overdueInteractionFailsTheProgressCheck() throws Exception
	{
		long now = System.currentTimeMillis();
		sql("delete from INTERACTION_MASTER where INTERACTION_ID = ?", 990201L);
		sql("insert into INTERACTION_MASTER (INTERACTION_ID, NAME, STATUS_CODE, EFFECTIVE_DATE, EXPIRATION_DATE, NEXT_DUE_DATE)"
			+ " values (?, 'late test interaction', 1, ?, ?, ?)", 990201L, new Timestamp(now - 86400000L),
			new Timestamp(now + 86400000L), new Timestamp(now - 3600000L));
		try
		{
			SystemState state = new SystemState();

			assertFalse(state.checkProgress());
			String report = state.getFailureReport();
			assertTrue(report, report.contains("Check pending interactions\n"));
			assertTrue(report, report.contains("\tinteraction is overdue: late test interaction ["));
		}
		finally
		{
			sql("delete from INTERACTION_MASTER where INTERACTION_ID = ?", 990201L);
		}
	}

	/**
	 * An error escalated behind the licence check is queued by this VM's error producer, and the
	 * System Manager's error consumer keeps it in ERROR_HISTORY.
	 */
	@Test
	public void escalatedErrorIsKeptInErrorHistory() throws Exception
	{
		// a storage of 1 KB counts as full: the producer hands it over at its check a minute on
		Config.getParam("ST.FileSizeThrottle").setValue("1");
		CRMServices.startLocalServices();
		ErrorConsumer.start();
		String message = "escalated by SystemMonitorTest " + System.currentTimeMillis() + " " + "x".repeat(1024);

		new CRMError(ErrorTypes.MAIL_RECEIVE_FAILURE, message).escalateError();

		String query = "select count(*) from ERROR_HISTORY where ERROR_ID = ? and MESSAGE = ?";
		for (int i = 0; i < 120 && count(query, ErrorTypes.MAIL_RECEIVE_FAILURE, message) == 0; i++)
			Thread.sleep(1000);
		assertEquals(1, count(query, ErrorTypes.MAIL_RECEIVE_FAILURE, message));
	}
}
