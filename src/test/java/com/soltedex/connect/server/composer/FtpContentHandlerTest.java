package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import com.soltedex.connect.common.net.ftp.PlainFTPClientTest;

import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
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
		FtpServer server = PlainFTPClientTest.ftpServer(home, "secret");
		try
		{
			int port = ((DefaultFtpServer) server).getListener("default").getPort();
			ContentHandler handler = ContentHandlerFactory.getContentHandler(ContentHandlerFactory.Protocol.FTP,
					ContentHandlerFactory.TransferType.BINARY, "127.0.0.1", port, "deploy", "secret");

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
