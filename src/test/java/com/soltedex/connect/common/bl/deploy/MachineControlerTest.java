package com.soltedex.connect.common.bl.deploy;

import static org.junit.Assert.assertEquals;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.NodeRow;
import com.soltedex.connect.common.db.NodeTable;
import com.soltedex.connect.common.net.ftp.FTPFileInfo;
import com.soltedex.connect.common.net.ftp.KcFtpClient;
import com.soltedex.connect.common.net.ftp.PlainFTPClientTest;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SysParam;
import com.soltedex.connect.common.sysparam.sys.FileTransferPort;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Commands sent over FTP to a machine's installation folder, here an FTP server on 127.0.0.1 that
 * serves a folder of the test; the seeded MariaDB that database.properties names gives the
 * settings.
 */
public class MachineControlerTest
{
	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
		if (Config.getInstance() == null)
			Config.init();
	}

	/**
	 * A command issued while the machine has not yet taken the previous command file waits for
	 * that file to go, and is then uploaded.
	 */
	@Test(timeout = 60000)
	public void commandWaitsForThePreviousOneToBeTaken() throws Exception
	{
		File home = Files.createTempDirectory("ftphome").toFile();
		File remoteDir = new File(home, "kc/" + InstallEnv.getInstance().connectDir());
		remoteDir.mkdirs();
		File previous = new File(remoteDir, "exec.txt");
		Files.write(previous.toPath(), "clear_content_cache".getBytes());

		FtpServer server = PlainFTPClientTest.ftpServer(home, "");
		SysParam port = SysParam.getSysParamByName(FileTransferPort.getName());
		String oldPort = port.convertToString();
		port.setValue(String.valueOf(((DefaultFtpServer) server).getListener("default").getPort()));
		try
		{
			NodeRow node = (NodeRow) NodeTable.getInstance().createRow();
			node.setHostName("127.0.0.1");
			node.setOsType(2);
			node.setFtpUsername("deploy");
			node.setInstallPathname("/kc");
			// the machine takes the previous command a moment after the new one is issued
			new Thread(() -> {
				try
				{
					Thread.sleep(1500);
				}
				catch (InterruptedException e)
				{
				}
				previous.delete();
			}).start();

			new MachineControler(new Machine(node, null)).putConnectCommand("stop_monitor");

			assertEquals("stop_monitor", new String(Files.readAllBytes(previous.toPath())));
		}
		finally
		{
			port.setValue(oldPort);
			server.stop();
			new File("exec.txt").delete();
		}
	}

	/**
	 * A drive-letter home whose layout the SFTP client cannot probe (it could not connect) is
	 * refused, not taken as the remote root.
	 */
	@Test(timeout = 60000, expected = BusinessObjectException.class)
	public void homeThatCannotBeProbedIsRefused() throws Exception
	{
		KcFtpClient sftp = KcFtpClient.initFtpClient("127.0.0.1", 1, "deploy", "secret", false,
			KcFtpClient.SFTP_PROTOCOL);
		Installer.adjustKcHome("C:/kc", sftp);
	}

	/**
	 * Listing a machine's log files ends the FTP session it opened.
	 */
	@Test(timeout = 60000)
	public void logListingClosesItsFtpSession() throws Exception
	{
		File home = Files.createTempDirectory("ftphome").toFile();
		File logs = new File(home, "kc/" + InstallEnv.getInstance().connectDir() + "/logs");
		logs.mkdirs();
		Files.write(new File(logs, "server.log").toPath(), "started".getBytes());

		FtpServer server = PlainFTPClientTest.ftpServer(home, "");
		SysParam port = SysParam.getSysParamByName(FileTransferPort.getName());
		String oldPort = port.convertToString();
		port.setValue(String.valueOf(((DefaultFtpServer) server).getListener("default").getPort()));
		try
		{
			NodeRow node = (NodeRow) NodeTable.getInstance().createRow();
			node.setHostName("127.0.0.1");
			node.setOsType(2);
			node.setFtpUsername("deploy");
			node.setInstallPathname("/kc");

			FTPFileInfo[] files = new MachineLogList(-1L).getLogFileInfo(new Machine(node, null));

			assertEquals(1, files.length);
			FtpStatistics stats = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
			for (int i = 0; i < 50 && stats.getCurrentConnectionNumber() > 0; i++)
				Thread.sleep(100);
			assertEquals(0, stats.getCurrentConnectionNumber());
		}
		finally
		{
			port.setValue(oldPort);
			server.stop();
		}
	}

}
