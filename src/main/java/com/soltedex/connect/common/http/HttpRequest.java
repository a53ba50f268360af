/*
 * Holds one HTTP request line, with headers and body inherited from HttpMessage, either built for
 * sending (GET by default) or parsed from a socket. The socket constructor skips blank lines,
 * parses "METHOD URI VERSION", and only then reads headers and body. getOutputBytes writes the
 * request line followed by HttpMessage's bytes for HttpConnection to send. Method and URI can be
 * changed afterwards, which HttpUrl uses to switch between HEAD and GET on one request.
 */
package com.soltedex.connect.common.http;

import com.solritra.common.io.ByteBuffer;
import com.solritra.common.lib.Parser;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.URLDecoder;

import java.io.IOException;
import java.net.Socket;

public class HttpRequest extends HttpMessage
{
	public static final String GET = "GET";
	public static final String HEAD = "HEAD";
    
	private static final String OPTIONS = "OPTIONS";
	private static final String POST = "POST";
	private static final String PUT = "PUT";
	private static final String DELETE = "DELETE";
	private static final String TRACE = "TRACE";
	private static final String CONNECT = "CONNECT";
	
	private String uri;
	private String method;
	
	HttpRequest(String uri, String method)
	{
		this.uri = uri;
		this.method = method;
	}
	
	HttpRequest(String uri)
	{
	    this(uri, GET);
	}

	public HttpRequest(Socket socket) throws IOException
	{
		// The reader is closed in finally; when the first line is missing or malformed, method and
		// uri stay null and no headers are read.
		HttpInputStream reader = new HttpInputStream(socket);
		String line = "";
		try
		{
			// The empty body skips blank lines and stops at the first non-empty line or at end of
			// stream, when readLine returns null.
			while ((line = reader.readLine()) != null && line.length() == 0)
				; //ignore leading CR/LF
				
			if (handleFirstLine(line))
			{
				Debug.HTV.println(line);
				super.readHeaders(reader);
				super.readBody(reader);
			}
		}
		finally
		{
			reader.close();
		}            
	}
	
    private boolean handleFirstLine(String line)
    {
        if (line == null)
            return false;
        
        int sp1 = line.indexOf(' ');
        // Exactly three space-separated tokens are required; for "get /index HTTP/1.1" the method
        // becomes GET and the version HTTP/1.1, and the URI is passed through URLDecoder.decode.
        String[] array = Parser.getTokenArray(line, ' ');
        if (array != null && array.length == 3)
        {
            method = array[0].toUpperCase();
            uri = URLDecoder.decode(array[1]);
            String protocol = array[2].toUpperCase();
            // Any other protocol token, such as HTTP/1.0 or HTTP/2, is recorded as HTTP/1.0.
            setHttpVersion(protocol.equals("HTTP/1.1") ? "HTTP/1.1" : "HTTP/1.0");
            
            return true;
        }
        // Returning false makes the constructor skip reading headers and body.
        Errors.println("bad first line");
        return false;
    }
	
	public String getMethod()
	{
	    return method;
	}
	
	public String getUri()
	{
	    return uri;
	}
	
	void setMethod(String method)
	{
	    this.method = method;
	}
	
	void setUri(String uri)
	{
	    this.uri = uri;
	}
	
	/**
	 * generate an text representation of the HTTP request
	 * for use in trace messages */
	public String toString()
	{
	    StringBuffer buff = new StringBuffer();
		// Same request line as getOutputBytes, but the HttpMessage text is appended only when
		// non-empty, for trace output.
		buff.append(method.toUpperCase()).append(' ');
		buff.append(uri).append(' ');
		buff.append(getHttpVersion()).append("\r\n");
		
		String msg = super.toString();
		if (msg.length() != 0)
			buff.append(msg);

		return buff.toString();
	}	
	
	/**
	 * Generates an byte[] representation of the HTTP request for
	 * sending to an HTTP server */
	public byte[] getOutputBytes()
	{
	    StringBuffer buff = new StringBuffer();
		buff.append(method.toUpperCase()).append(' ');
		buff.append(uri).append(' ');
		buff.append(getHttpVersion()).append("\r\n");
		
		ByteBuffer bb = new ByteBuffer(buff.length());
		// The request line bytes come first, then the header and body bytes from HttpMessage;
		// String.getBytes uses the platform default charset.
		bb.append(buff.toString().getBytes());
		bb.append(super.getOutputBytes());
		return bb.getBytes();
	}
    
}
