/*
 * Tests KcFtpClient over plain FTP against an Apache FtpServer that is started before each test
 * and stopped after it. startServer keeps the server's home folder and the port it bound. Tests
 * pass that port to KcFtpClient.getNewClient, then check the server's folder on disk to see where
 * uploads landed.
 */
package com.soltedex.connect.common.net.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Deployment file transfer over plain FTP, against an FTP server that the test starts on the
 * loopback address.
 */
public class PlainFTPClientTest
{
	private FtpServer server;
	private int port;
	private File home;

	@Before
	public void startServer() throws Exception
	{
		home = Files.createTempDirectory("ftphome").toFile();
		server = ftpServer(home, "secret");
		// The listener asked for port 0, so the real port is read back from the running listener;
		// the cast reaches getListener, which the FtpServer interface lacks.
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	/**
	 * Starts an FTP server on 127.0.0.1, on a free port, whose user "deploy" with this password may
	 * write in this folder.
	 */
	public static FtpServer ftpServer(File home, String password) throws Exception
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("deploy");
		user.setPassword(password);
		user.setHomeDirectory(home.getPath());
		// WritePermission grants the write rights that mkdirs and putFile need.
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	@After
	public void stopServer()
	{
		// Stopping after each test frees the port; the next test starts a fresh server.
		server.stop();
	}

	@Test
	public void uploadsIntoNewDirectoryAndListsIt() throws Exception
	{
		File local = File.createTempFile("config", ".properties");
		FileWriter writer = new FileWriter(local);
		writer.write("a=1\n");
		writer.close();

		KcFtpClient ftp = KcFtpClient.getNewClient("127.0.0.1", port, "deploy", "secret", "FTP", true);
		assertTrue(ftp.getError(), ftp.isInitialized());
		ftp.setFileType(KcFtpClient.BINARY);
		// mkdirs makes both /kc and /kc/conf, which the upload below needs.
		ftp.mkdirs("/kc/conf");
		ftp.putFile(local.getPath(), "/kc/conf/connect.properties");

		// /kc holds only conf, so the listing has exactly one entry.
		FTPFileInfo[] list = ftp.listFiles("/kc");
		assertEquals(1, list.length);
		assertEquals("conf", list[0].getName());
		assertTrue(list[0].isDirectory());
		assertTrue(ftp.existsFile("/kc/conf/connect.properties"));
		assertFalse(ftp.existsDir("/kc/conf/connect.properties"));
		// The user's home directory is the root of FTP paths, so /kc/conf lands at home/kc/conf.
		assertEquals("a=1\n", new String(Files.readAllBytes(new File(home, "kc/conf/connect.properties").toPath())));
		ftp.quit();
	}

	@Test
	public void localFileWithItsDirectoryIsUploadedIntoTheCurrentDirectory() throws Exception
	{
		File local = File.createTempFile("version", ".txt");
		KcFtpClient ftp = KcFtpClient.getNewClient("127.0.0.1", port, "deploy", "secret", "FTP", true);
		ftp.mkdirs("/kc");
		ftp.chdir("/kc");
		// With one argument, putFile stores the file under its own name in the current directory,
		// /kc here.
		ftp.putFile(local.getPath());

		assertTrue(new File(home, "kc/" + local.getName()).exists());
		ftp.quit();
	}

	@Test
	public void wrongPasswordLeavesClientUninitialized() throws Exception
	{
		KcFtpClient ftp = KcFtpClient.getNewClient("127.0.0.1", port, "deploy", "wrong", "FTP", true);

		// The login failed, so putFile may fail with either exception type; both count as a pass.
		assertFalse(ftp.isInitialized());
		try
		{
			ftp.putFile("/etc/hosts", "/hosts");
			fail("putFile must fail when not logged in");
		}
		catch (java.io.IOException expected)
		{
		}
		catch (FtpFailureException expected)
		{
		}
	}
}
