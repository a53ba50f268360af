/*
 * Opens a socket to the proxy or to the URL's host, writes the request held by its HttpUrl, reads
 * an HttpResponse and follows redirects up to a configured limit. getResponse wraps connect in a
 * retry loop that sleeps between attempts after an IOException and repeats while the response is a
 * transient failure. setup must run before connect because connect reads host and port. A redirect
 * replaces this object's httpUrl, so the next hop sends the new URL's request. The retry, redirect
 * and timeout limits are read from system parameters when each instance is created.
 */
package com.soltedex.connect.common.http;

import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.http.HTSocketTimeout;
import com.soltedex.connect.common.sysparam.http.MaxIORetries;
import com.soltedex.connect.common.sysparam.http.MaxRedirects;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

/**
Sends an HTTP request, retries on I/O failures and
follows redirects automatically.
*/
class HttpConnection extends CRMObject
{
	private int maxIoRetries = MaxIORetries.getInstance().getInt();
	private int maxRedirects = MaxRedirects.getInstance().getInt();
	/**
	 * Read timeout for every socket, so a stalled server raises an IOException that getResponse
	 * can retry.
	 */
	private int soTimeout = (int) HTSocketTimeout.getInstance().getMillis();
	private static final int DEFAULT_HTTP_PORT = 80;

	private HttpUrl httpUrl;
	private boolean followRedirects;
	private ProxyHost proxy;
	private Socket socket;
	private OutputStream out;
	private HttpResponse response;
	
	private String host;
	private int port;

	HttpConnection(HttpUrl httpUrl, boolean followRedirects, ProxyHost proxy)
	{
		this.httpUrl = httpUrl;
		this.followRedirects = followRedirects;
		this.proxy = proxy;
		setup(httpUrl.getUrl());
	}

	/**
	 * URL.getPort returns -1 when the URL has no explicit port, so such a URL connects on port 80;
	 * an enabled proxy's host and port take precedence over the URL's.
	 */
	private void setup(URL url)
	{
		if (proxy.isEnabled())
		{
			host = proxy.getHost();
			port = proxy.getPort();
		}
		else
		{
			host = url.getHost();
			port = url.getPort();
		}
		if (port == -1)
			port = DEFAULT_HTTP_PORT;
	}

	/**
	 * Each redirect hop calls setup and getRedirectUrl before recursing with one fewer hop
	 * allowed; with maxRedirects 3 the budget runs 3, 2, 1, 0, and at 0 the redirect response
	 * itself is kept and logged.
	 */
	private void connect(int redirectionsAllowed) throws IOException
	{
		HttpRequest request = httpUrl.getRequest();
		try
		{
			Debug.HT.println("Connecting: " + this.toString());
			socket = new Socket(host, port);
			socket.setSoTimeout(soTimeout);

			send(request.getOutputBytes());
			
			response = new HttpResponse(socket);
			
			Debug.HT.println(response.toString());
			Debug.HTV.println(response.dumpHeaders());
			
		}
		finally
		{
			// Closing here releases the socket even when send or the read throws, and the redirect
			// check below runs only after it, so each hop opens a new socket.
			close();
		}
		
		Debug.HTV.println("redirect: " + response.isRedirection() + "  follow rediret: " + followRedirects + " redirectionsAllowed " + redirectionsAllowed);
		
		if (response.isRedirection() && followRedirects)
		{
			if (redirectionsAllowed > 0)
			{
				String newLocation = response.getHeaderFieldValue("Location");
				Debug.HT.println("Redirect to " + newLocation);
				if (newLocation != null && newLocation.length() > 0)
				{
					// A null result means the Location could not be turned into a URL, so the
					// redirect response stays as the result.
					URL newUrl = getRedirectUrl(newLocation);
					if (newUrl != null)
					{	
						setup(newUrl);
						--redirectionsAllowed;
						connect(redirectionsAllowed);
					}
				}				
			}
			else
			{
				Debug.HT.println("Max redirects (" + maxRedirects + ") " +
				 "exceeded for " + httpUrl.getUrl().toExternalForm());
			}
		}
	}
	
	/**
	 * Resolves a possibly relative Location against the current URL and swaps in a new HttpUrl, so
	 * getRequest now yields a request with the new Host header; on MalformedURLException it logs,
	 * leaves httpUrl unchanged and returns null.
	 */
	private URL getRedirectUrl(String newLocation)
	{
		URL url = null;
		
		try
		{
			String oldLocation = httpUrl.getUrl().toExternalForm();

			// this may or may not be a full URL
			httpUrl = new HttpUrl(URLLink.addBasetoLink(oldLocation, newLocation), proxy);
			url = httpUrl.getUrl();
		}
		catch (MalformedURLException ex)
		{
			Errors.println(ex.toString());
		}		
		return url;
	}	

	private void send(byte[] data) throws IOException
	{
		// The stream is created lazily on the current socket; close() nulls it so the next connect
		// wraps the new socket.
		if (out == null)
			out = new CRMOutputStream("HTTP", socket);
		out.write(data);
		out.flush();
	}

	HttpResponse getResponse() throws HttpException
	{
		int cAttempts = 0;
		// Trace with maxIoRetries 2: repeated IOExceptions throw HttpException on the second
		// failure, while transient-failure responses allow three connects before the last one is
		// returned.
		while ((response == null || response.isTransientFailure()) && 
					cAttempts++ <= maxIoRetries)
		{
			try
			{
				connect(maxRedirects);
			}
			catch (IOException ex)
			{
				if (cAttempts >= maxIoRetries)
					throw new HttpException("Too many IOException, no response!", ex);
				Debug.HT.println(ex.toString());
				response = null;
				// The delay is computed from the attempt count, so later retries can wait longer.
				Util.sleepExp(cAttempts);
			}
		}
		Debug.kcassert(response != null);
		return response;
	}

	public String toString()
	{
		return "HttpConnection { host=" + host + "; port=" + port + "; request=" + httpUrl.getRequest() + "; followRedirects=" + followRedirects +" }";
	}

	/**
	 * Nulling both fields lets send build a fresh stream and lets finalize's checks see that
	 * resources were released; both connect and HttpUrl.getResponse call this.
	 */
	void close()
	{
		Util.close(out);
		out = null;
		Util.close(socket);
		socket = null;
	}
	
	// ensure that resources are closed
	public void finalize()
	{
		// Both are expected to be null already; close() then releases anything still open.
		Debug.assertResourceNull(out);
		Debug.assertResourceNull(socket);
		close();
	}
}
