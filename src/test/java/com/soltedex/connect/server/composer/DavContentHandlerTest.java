/*
 * Runs the WebDAV content handler's write check against a loopback HttpServer that records each
 * request method and answers 207 for paths under /rw/ and 403 elsewhere, so allowWrite should be
 * true only where the server accepts the request.
 */
package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * The write permission test of WebDAV content, against a WebDAV server on loopback that lets
 * the user write under /rw/ only.
 */
public class DavContentHandlerTest
{
	@Test
	public void writeIsAllowedWhereTheServerTakesAPropertyUpdate() throws Exception
	{
		// Port 0 lets the system pick a free loopback port, which the base URL and the handler
		// read back from the server's address.
		HttpServer dav = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		StringBuilder methods = new StringBuilder();
		dav.createContext("/", exchange -> {
			methods.append(exchange.getRequestMethod()).append(' ');
			exchange.getRequestBody().readAllBytes();
			int status = exchange.getRequestURI().getPath().startsWith("/rw/") ? 207 : 403;
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		dav.start();
		try
		{
			String base = "http://127.0.0.1:" + dav.getAddress().getPort();
			ContentHandler handler = ContentHandlerFactory.getContentHandler(ContentHandlerFactory.Protocol.WEBDAV,
					null, "127.0.0.1", dav.getAddress().getPort(), "editor", "secret");

			assertTrue(handler.allowWrite(base + "/rw/offer.html"));
			assertFalse(handler.allowWrite(base + "/ro/offer.html"));
			// Two checks leave exactly two PROPPATCH entries, so each allowWrite sends one
			// request; the trailing space comes from the append in the handler.
			assertEquals("PROPPATCH PROPPATCH ", methods.toString());
		}
		finally
		{
			dav.stop(0);
		}
	}
}
