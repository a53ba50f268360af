/*
 * Wraps a URL together with a proxy setting and a prepared request, and opens a new HttpConnection
 * for each getResponse call. The constructor encodes non-ASCII characters, drops any fragment, and
 * builds a request that targets the full URL when the proxy is enabled and the path otherwise,
 * with Host and Connection: close headers. isValid probes with HEAD and repeats with GET when HEAD
 * fails or gets one of several rejecting status codes. Redirect following is on by default and is
 * passed to each connection.
 */
package com.soltedex.connect.common.http;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.URLEncoder;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpUrl extends CRMObject
{
	private URL url;
	private ProxyHost proxy;
	private boolean followRedirects = true;
	private HttpRequest request;

	public HttpUrl(String urlStr, ProxyHost proxy) throws MalformedURLException
	{
	    String encoded = URLEncoder.encodeNonAscii(urlStr);
		url = new URL(encoded);
		this.proxy = proxy;
		
		// strip the anchor portion so that it is not sent to the server
		String urlString = url.toExternalForm();
		int indexAnchor = urlString.indexOf('#');
		// For example "/page#top" becomes "/page" before the request is built.
		if (indexAnchor != -1)
		{
		    Debug.HT.println("Removing anchor: " + urlString);
		    String newString = urlString.substring(0, indexAnchor);
		    url = new URL(newString);
		}
		
		setupRequest();
	}
	
	private void setupRequest()
	{
	    String uri;
		// A proxy needs the absolute URL as the request target, while a direct server gets only
		// the path and query from getFile, with "/" used when both are empty.
		if (proxy.isEnabled())
		{
		    uri = url.toExternalForm();
		}
		else
		{
		    uri = url.getFile();
		    if (uri.length() == 0)
		        uri = "/";
		}
		
		String host = url.getHost();
		// A port is added only when explicit and not the scheme default: port 8080 gives
		// "host:8080", while an explicit 80 on http gives just the host.
		if (url.getPort() != -1 && url.getPort() != url.getDefaultPort())
		    host += ":" + url.getPort();
		request = new HttpRequest(uri);
		request.addHeader("Host", host);
		request.addHeader("Connection", "close");
	}
	
	public void addHeader(String headerName, String headerValue)
	{
	    request.addHeader(headerName, headerValue);
	}
	
	String getHost()
	{
	    if (proxy.isEnabled())
	        return proxy.getHost();
	    return url.getHost();
	}
	
	HttpRequest getRequest()
	{
	    return request;
	}
	
	private HttpConnection getConnection()
	{
        // A redirect inside the connection replaces only the connection's own HttpUrl reference,
        // so this object keeps its original URL.
        return new HttpConnection(this, followRedirects, proxy);	
	}
	
	public boolean getFollowRedirects()
	{
		return followRedirects;
	}
	
	public void setFollowRedirects(boolean enabled)
	{
		this.followRedirects = enabled;
	}
	
	public URL getUrl()
	{
		return url;
	}
	
	/*
	 * Try with a HEAD request first, then GET if HEAD fails or is rejected
	 */
	public boolean isValid() throws HttpException
	{
	    // HEAD goes first; an HttpException or status 400, 404, 405, 500, 501 or 503 triggers a
	    // GET whose response decides the result, e.g. a 405 to HEAD leads to GET. The method set
	    // here stays on the shared request for later getResponse calls.
	    boolean useGet = false;
	    request.setMethod(HttpRequest.HEAD);
	    HttpResponse response = null;
	    try
	    {
	        response = getResponse();
	    }
	    catch (HttpException ex)
	    {
	        useGet = true;
	    }
	    
	    if (!useGet)
	    {
			switch(response.getResponseCode())
			{
			    case 400:
			    case 404:
			    case 405:
			    
			    case 500:
			    case 501:
			    case 503:
			        useGet = true;
			        break;
			        
			    default:
			        break;
			}
	    }
	    if (useGet)
	    {
	        request.setMethod(HttpRequest.GET);
	        response = getResponse();
	    }
	    Debug.HTV.println("http request " + request + ", http response: " + response.getResponseCode());
		return response.isValid();
	}
	
	public String[] getResponseHeaderValues(String header) throws HttpException
	{
		return getResponse().getHeaderFieldValues(header);
	}
	
	public HttpResponse getResponse() throws HttpException
	{
		HttpConnection conn = null;
		try
		{
			conn = getConnection();
			return conn.getResponse();
		}
		finally
		{
			// The null check covers getConnection throwing before conn is assigned; otherwise the
			// connection is closed even when getResponse throws.
			if (conn != null)
				conn.close();
		}		
	}
}
