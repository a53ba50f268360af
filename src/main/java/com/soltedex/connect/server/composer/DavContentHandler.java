/*
 * Gives content access over WebDAV, plain or over TLS, through the Sardine client. Each operation
 * first turns a relative path into a full URL with adjustUrl, then builds a fresh client with
 * begin(), makes one WebDAV call and wraps any SardineException in a ContentHandlerException. No
 * connection lives between calls: the instance holds only its configuration, which is why finish()
 * has nothing to release.
 */
package com.soltedex.connect.server.composer;

import com.soltedex.connect.common.lib.Debug;
import com.googlecode.sardine.DavResource;
import com.googlecode.sardine.Sardine;
import com.googlecode.sardine.SardineFactory;
import com.googlecode.sardine.util.SardineException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of DAV/SWEBDAV content handler.
 */

public class DavContentHandler implements ContentHandler {
    /**
     * Chooses both the URL scheme in adjustUrl and which SardineFactory.begin overload begin()
     * uses.
     */
    private ContentHandlerFactory.Protocol protocol;
    private String host;
    /**
     * Zero or negative leaves the port out of built URLs, so the scheme's default port applies.
     */
    private int hostPort;
    private String user;
    private String password;
	
	public DavContentHandler(ContentHandlerFactory.Protocol protocol,String host,int hostPort,String user,String password)
	{
        this.protocol = protocol;
        this.host = host;
        this.hostPort = hostPort;
        this.user = user;
        this.password = password;
	}

	@Override
	public boolean exists(String resourceUrl) throws ContentHandlerException {
		Sardine 	 sardine = null;
		boolean 	 result = false;
		// Adjusting first means a null or empty URL fails with IllegalArgumentException before any
		// client is created.
		resourceUrl = adjustUrl(resourceUrl);
		
		try{
			sardine = begin();
			
			result = sardine.exists(resourceUrl); 
		} catch (SardineException se)
		{
			throw new ContentHandlerException("Can't complete operation - see associated exception",se);
		}
		
		return result;
	}

	@Override
	public InputStream getResourceAsStream(String resourceUrl) throws ContentHandlerException {
		Sardine 	 sardine = null;
		InputStream  stream = null;
		resourceUrl = adjustUrl(resourceUrl);

		try{
			sardine = begin();
			
			// The stream is returned open and the caller must close it, as getBytes does.
			stream = sardine.getInputStream(resourceUrl); 
		} catch (SardineException se)
		{
			throw new ContentHandlerException("Can't complete operation - see associated exception",se);
		}

		return stream;
	}
	
	@Override
	public byte[] getBytes(String resourceUrl) throws ContentHandlerException {
		// Reusing getResourceAsStream means the URL is adjusted there; read failures are logged
		// and wrapped, and the finally block closes the stream on success and on failure.
		InputStream is = getResourceAsStream(resourceUrl);
		try {
			return IOUtils.toByteArray(is);
		} catch (IOException e) {
			Debug.QA.println("Error during content handler get from " + resourceUrl + " ,exception : " + e.getStackTrace());
			throw new ContentHandlerException("Can't complete operation - see associated exception",e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	@Override
	public void put(String resourceUrl, byte[] data)
			throws ContentHandlerException {
		Sardine 	 sardine = null;
		resourceUrl = adjustUrl(resourceUrl);

		// A zero-length array is rejected as well as null, so put cannot write an empty resource;
		// putFromStream checks only for null.
		if (data == null || data.length==0)
			throw new IllegalArgumentException("Invalid data array");
		
		try{
			sardine = begin();
			sardine.put(resourceUrl, data, null);
		} catch (SardineException se)
		{
			throw new ContentHandlerException("Can't complete operation - see associated exception",se);
		}
	}
	
	@Override
	public void putFromStream(String resourceUrl, InputStream dataStream)
			throws ContentHandlerException {
		Sardine 	 sardine = null;
		resourceUrl = adjustUrl(resourceUrl);

		if (dataStream == null)
			throw new IllegalArgumentException("Invalid data stream");
		
		try{
			sardine = begin();
			sardine.put(resourceUrl, dataStream, null);
		} catch (SardineException se)
		{
			throw new ContentHandlerException("Can't complete operation - see associated exception",se);
		}
	}

	@Override
	public List<DavResource> listResources(String resourceUrl)
			throws ContentHandlerException {
		Sardine 	     		sardine = null;
		List<DavResource> 		resources = null;
		resourceUrl = adjustUrl(resourceUrl);

		try{
			sardine = begin();
			resources = sardine.getResources(resourceUrl);
		} catch (SardineException se)
		{
			throw new ContentHandlerException("Can't complete operation - see associated exception",se);
		}
		// The list from Sardine is passed back unchanged.
		return resources;
	}

	private String adjustUrl(String resourceUrl) {
		if (resourceUrl == null || resourceUrl.length()==0)
		  {
			Debug.QA.println("DAV invalid url to adjust : " + resourceUrl);
			throw new IllegalArgumentException("Invalid resource URL");
		  }
		// Relative paths get the scheme, host and optional port prepended
		if ( !resourceUrl.startsWith("http"))
		{
			String urlPrefix = "http://";
			if (protocol==ContentHandlerFactory.Protocol.SWEBDAV)
				urlPrefix = "https://";
			resourceUrl = urlPrefix+ host +(hostPort>0 ? ":" + Integer.toString(hostPort) : "") + resourceUrl;
			Debug.QA.println("DAV adjust url to "+ resourceUrl);
		}
		return resourceUrl;
	}

	@Override
	public void finish()
	{
	}

	@Override
	public boolean allowWrite(String url) throws ContentHandlerException {
		Sardine sardine = null;
		try
		{
			// Unlike the other operations, url is not passed through adjustUrl, so callers pass
			// the full URL.
			sardine = begin();
			// A PROPPATCH that removes a property the resource does not have changes nothing, and
			// the server refuses it (401 or 403) where the user may not write.
			sardine.setCustomProps(url, null, java.util.Collections.singletonList("allowWrite"));
			return true;
		} catch (SardineException se)
		{
			// Only authorization refusals mean no write access; any other failure, such as a 404
			// or 500, still propagates as an exception.
			if (se.getStatusCode() == 401 || se.getStatusCode() == 403)
			{
				return false;
			}
			throw new ContentHandlerException("Can't complete operation - see associated exception", se);
		}
	}

	/**
	 * SWEBDAV uses the four-argument overload with the last two arguments null; every other
	 * protocol uses the user and password overload.
	 */
	private Sardine begin() throws SardineException {
		Sardine sardine;
		if (protocol==ContentHandlerFactory.Protocol.SWEBDAV)
		{
			sardine = SardineFactory.begin(user, password, null, null);
		} else
		{
			sardine = SardineFactory.begin(user, password);
		}
		return sardine;
	}

}
