package com.soltedex.connect.server.tracker;

import com.solritra.common.io.CRMInputStream;
import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.http.HttpResponse;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.URLDecoder;
import com.soltedex.connect.common.lib.URLEncoder;
import com.soltedex.connect.common.sysparam.tracker.TRSocketTimeout;
import com.soltedex.connect.common.sysparam.tracker.UseCookie;
import com.soltedex.connect.server.service.ServiceRequest;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * HTTP Request is an object encapsulating an open socket where a browser is making an
 * HTTP request to the server.  This object takes in the socket, and allows someone copying
 * out the HTTP request bit by bit.  It also does basic HTTP verification
 * and retrieves properties.
 */
public class HTTPRequest extends ServiceRequest
{

	/** Each connection is received on a socket */
	private Socket socket = null;
	/** Reads and understands what's coming from the browser */
	private BufferedReader in = null;
	private StringBuffer debugBuffer = new StringBuffer();
  private String method;
  private String absolutePath; //uri
  private String protocol;

  private String[] fields;
  private String[] values;

  private Properties properties = new Properties();
  private VArray cookies = new VArray();
  private String hostDomain;

  /**
   * Read once at class load; the same timeout is applied to every socket.
   */
  private static final int TIME_OUT = (int) TRSocketTimeout.getInstance().getMillis();
  private static final int MAX_POST_SIZE = 1024 * 1024;

	/**
	 * Creates an HTTPRequest that reads and understands events happening on the given
	 * socket.
	 *
	 * @param	s --	Socket
	 */
	public HTTPRequest(Socket s) {
		super("HTTP Request");
		socket = s;
    try {
      socket.setSoTimeout(TIME_OUT);
    } catch (SocketException ex) {
      Errors.println(ex);
    }
	}

	private String readLine() throws IOException {
		String line = in.readLine();
		if (line == null) throw new EOFException("Unexpected EOF");
    debugBuffer.append(line).append(Util.newLine);
    // Each line counts its length plus 100, so about 10000 short header lines also exceed the
    // 1000000 limit.
    cbRead += line.length() + 100;
    if (cbRead > 1000000) {
      throw new HTTPRequestException("Request too large");
    }
		return line;
	}

  // This keeps a running count of how long the current incoming
  // request packet is (we'd like to keep requests under 1MB total)
  private int cbRead = 0;

  static {
    TRSocketTimeout.getInstance().registerImmutableCached();
  }

  /**
   * Initialize this request... parse out the http headers.
   * @throws IOException
   */
	public void init() throws IOException {
    try
    {
      in = new BufferedReader (new InputStreamReader(new CRMInputStream("Tracker socket", socket)));
  		debugBuffer.setLength(0);
      // Always false right after construction, so it never returns here.
      if (in == null) return;

      //
      // Find and interpret the incoming HTTP request header
      //
      // TODO - Figure out which params are required in the header line, and
      // ensure that they exist.

  		// Find (and ignore) blank line at start of incoming request.
      String line;
  		while ((line = readLine()).length() == 0);

      // Parse out the HTTP request
      int ichSp = line.indexOf(' ');
      if (ichSp == -1)
        throw new HTTPRequestException("Invalid HTTP request: " + line);
      method = line.substring(0, ichSp).trim().toUpperCase();

      // Starts after the first space; "GET /x HTTP/1.1" gives path "/x", but a request line with
      // only one space is rejected.
      int ichSp2 = line.indexOf(' ', ++ichSp);
      if (ichSp2 == -1)
        throw new HTTPRequestException("Invalid HTTP request: " + line);
      absolutePath = URLDecoder.decode(line.substring(ichSp, ichSp2));

      protocol = line.substring(ichSp2);
      // substring never returns null, so the default is not used; the protocol is the trimmed rest
      // of the line.
      protocol = (protocol == null) ? "HTTP/1.1" : protocol.trim();

      // Process header fields, and thus the entire header.
      VArray t1 = new VArray();
      VArray t2 = new VArray();
      while ((line = readLine()).length() != 0)
      {
        int ichC = line.indexOf(':');
        // Header lines without a colon are dropped; names are lower-cased, so getHeader needs
        // lower-case names.
        if (ichC != -1)
        {
          String field = line.substring(0, ichC).trim().toLowerCase();
          String value = line.substring(ichC + 1).trim();
          t1.addElement(field);
          t2.addElement(value);
        }
      }
  		Debug.TRV.println(debugBuffer.toString());

      // Transfer vectors to arrays.
      fields = new String[t1.size()];
      t1.copyInto(fields);
      values = new String[t2.size()];
      t2.copyInto(values);

      // Process message body
      if (method.equalsIgnoreCase("POST"))
      {
        // check the message body size (default to 1MB)
        long curSize = 0;
        long maxSize = MAX_POST_SIZE;
        String clen = getHeader("content-length");
        if (clen != null)
        {
          try
          {
            // Content-Length above 1MB is rejected; one that does not parse falls back to the 1MB
            // cap.
            maxSize = Integer.parseInt(clen);
            // We'll drop all POST requests that are larger than 1MB
            if (maxSize > MAX_POST_SIZE)
              throw new HTTPRequestException("Request too large");
          } catch (NumberFormatException e) { /* ignore */ }
        }

        StringBuffer buffer = new StringBuffer();
        char buf[] = new char[512];
        for(int read = (maxSize > 0) ? in.read(buf) : -1; read >= 0; read = in.read(buf))
        {
          buffer.append(new String(buf, 0, read));
          curSize += read;
          // Reading stops at the declared length or the cap; without a Content-Length it runs
          // until the client closes or the socket times out.
          if (curSize >= MAX_POST_SIZE || curSize >= maxSize)
            break;
        }

        // parse out the post data
        String postLine = buffer.toString().trim();
        decodeParms(postLine, properties);
      }

      // The method is checked only after the body is read, so an unhandled method still has its
      // headers parsed first.
      if (!method.equals("GET") && !method.equals("POST") && !method.equals("HEAD"))
        throw new HTTPRequestException("Method " + method +" not handled");
    }
    catch (IOException e)
    {
      // The socket is closed before rethrowing, so callers need not close it after a failed init.
      close();
      throw e;
	  }
	}

  public void addCookie(Cookie cookie)
  {
    // Cookies are kept only when the UseCookie parameter is on; otherwise they are dropped.
    if (UseCookie.getInstance().getBoolean()) cookies.addElement(cookie);
  }

  /**
   * Gets the HTTP method (GET, POST, HEAD)
   *
   * @return		-- method?
   */
  String getMethod() {
    return method;
  }

  /**
   * Get uri associated with this request.
   */
  public String getUri() {
    return absolutePath;
  }

  /**
   * Looks up to see if there's an HTTP header describing the incoming request
   *
   * @param		headerName --	the name of the field to return
   * @return	-- null if field is not found
   */
  public String getHeader(String headerName) {
    // Exact, case-sensitive match against lower-cased stored names; the first match wins for
    // repeated headers.
    for (int i = 0; i < fields.length; i++)
    {
      if (fields[i].equals(headerName))
        return values[i];
    }
    return null;
  }

  /**
   * Retrieve the domain of this server.  We'll try to
   * find it in the Cookie header, and if that isn't found
   * we'll resort to the Host header
   *
   * @return actual domain including host.domain.suffix
   */
  public String getHostDomain()
  {
    // The domain is looked up once and then cached for the life of this request.
    if (hostDomain != null) return hostDomain;
    hostDomain = TrackerCookie.parseCookieDomain(this);
    return hostDomain;
  }

  /**
   * Sends an HTTP 301 response if we're able to.
   * @param link
   */
  public void sendRedirect(String link)
  {
    HttpResponse response = new HttpResponse(301, "Moved Permanently");
    response.addHeader("Location", URLEncoder.encodeNonAscii(link));
    response.addHeader("Connection", "close");
    // Add the compact policy
    response.addCompactPolicy();
    sendResponse(response);
  }

  /**
   * Sends a response back to the client.  If we have any cookies
   * stashed away, we'll include those in separate
   * Set-Cookie headers.
   * @param response
   */
  public void sendResponse(HttpResponse response)
  {
    // copy back any cookies that were added to this request
    for (int i=0; i < cookies.size(); i++) {
      Cookie cookie = (Cookie) cookies.elementAt(i);
      response.addHeader("Set-Cookie", cookie.toString());
    }

    BufferedOutputStream out = null;
    try
    {
      // Each call opens and then closes a new stream on the socket, so only one response can be
      // sent per request.
      out = new BufferedOutputStream(new CRMOutputStream("Tracker socket", socket));
      out.write(response.getOutputBytes());
      out.flush();
      Debug.TRV.println(response.toString());
    }
    catch (IOException ex)
    {
      new CRMError(ErrorTypes.TRACKER_IO_FAILURE, ex).escalate();
      // If an exception occurs, forget about trying to write to the
      // stream since that will probably jam things up again.
    }
    finally
    {
      Util.close(out);
    }
  }

  protected void respondHead()
  {
    HttpResponse response = new HttpResponse(HttpURLConnection.HTTP_OK, "OK");
    response.addHeader("Server", "KC Tracker");
    response.setHttpVersion(protocol);
    sendResponse(response);
  }

  /**
   * Attempts to close this http request, swallowing any errors that occur.
   */
  void close()
  {
    Util.close(in); in = null;
    Util.close(socket); socket = null;
	}

	/**
	 * This object is responsible for the resources allocated here.
	 * Check to see that close() is called.
	 */
	public void finalize()
  {
    Debug.assertResourceNull(in);
    Debug.assertResourceNull(socket);
    // Called after the assertions so resources are freed even when close() was never called.
    close();
  }



  /**
	* Decodes parameters in percent-encoded URI-format
	* ( e.g. "name=Jack%20Daniels&pass=Single%20Malt" ) and
	* adds them to given Properties. NOTE: this doesn't support multiple
	* identical keys due to the simplicity of Properties -- if you need multiples,
	* you might want to replace the Properties with a Hastable of Vectors or such.
	*/
  private void decodeParms( String parms, Properties p )
	throws HTTPRequestException
	{
    if ( parms == null )
      return;
    StringTokenizer st = new StringTokenizer( parms, "&" );
    while ( st.hasMoreTokens()) {
      String e = st.nextToken();
      int sep = e.indexOf( '=' );
      if ( sep >= 0 )
        p.put( decodePercent( e.substring( 0, sep )).trim(),
      decodePercent( e.substring( sep+1 ))); }; }

  /**
   * Entry point for decoding parameters.  Meant to override decodeParms(parms,p)
   *
   * @param parms The parameters.
   * @throws HTTPRequestException
   */
  public void decodeParms(String parms)
  throws HTTPRequestException
  {
    decodeParms(parms, properties);
  }

  /**
   * Decode percent encoded <code>String</code> values.
   * @param encoded the percent encoded <code>String</code>
   * @return expanded form of the input, for example "foo%20bar" becomes "foo bar"
   * @throws HTTPRequestException
   */
  private String decodePercent( String encoded )
    throws HTTPRequestException
  {
    try
    {
      StringBuffer sb = new StringBuffer();
      for( int i=0; i<encoded.length(); i++ )
      {
        char c = encoded.charAt( i );
        switch ( c )
        {
          case '+':
            sb.append( ' ' );
            break;
          case '%':
            // Needs two hex digits after "%"; "%2" at the end or "%zz" throws and becomes
            // HTTPRequestException.
            // Consecutive escapes are gathered as bytes and decoded together as UTF-8.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ( i < encoded.length() && encoded.charAt( i ) == '%' )
            {
              bytes.write( Integer.parseInt( encoded.substring( i+1, i+3 ), 16 ));
              i += 3;
            }
            i--;
            sb.append( new String( bytes.toByteArray(), "UTF-8" ));
            break;
          default:
            sb.append( c );
            break;
        }
      }
      // The escaped bytes are already decoded, so the string is returned as built.
      return sb.toString();
    }
    catch( Exception e )
    {
      throw new HTTPRequestException( "Bad Request" + e.getMessage() );
    }
  }

  public String getParameter(String name)
  {
    return properties.getProperty(name);
  }

  public Properties getParameters()
  {
    return properties;
  }
}
