package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

/**
 * Content read over FTP, against an FTP server that the test starts on the loopback address.
 */
public class FtpContentHandlerTest
{
	/**
	 * After a read, as a stream and then as bytes, the next command on the same handler gets its
	 * own reply.
	 */
	@Test
	public void commandAfterAReadGetsItsOwnReply() throws Exception
	{
		File home = Files.createTempDirectory("ftphome").toFile();
		Files.write(new File(home, "a.html").toPath(), "<p>a</p>".getBytes());
		Files.write(new File(home, "b.html").toPath(), "<p>b</p>".getBytes());
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("editor");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try
		{
			int port = ((DefaultFtpServer) server).getListener("default").getPort();
			ContentHandler handler = ContentHandlerFactory.getContentHandler(ContentHandlerFactory.Protocol.FTP,
					ContentHandlerFactory.TransferType.BINARY, "127.0.0.1", port, "editor", "secret");

			InputStream in = handler.getResourceAsStream("/a.html");
			assertEquals("<p>a</p>", new String(IOUtils.toByteArray(in)));
			in.close();
			assertEquals("<p>b</p>", new String(handler.getBytes("/b.html")));
			assertTrue(handler.exists("/a.html"));
			handler.finish();
		}
		finally
		{
			server.stop();
		}
	}
}
