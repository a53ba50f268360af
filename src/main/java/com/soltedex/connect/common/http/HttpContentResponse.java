/*
 * Builds ready-made HTTP/1.0 responses whose body is a byte array, a file's contents or a cached
 * GIF image. The private constructor sets status 200 with a content type chosen from the file
 * name's extension plus a length header, or 404 when the body is empty. The public constructors
 * feed it a file's bytes or treat a bare byte array as HTML. The GIF response is built once when
 * the class loads and callers receive clones of it.
 */
package com.soltedex.connect.common.http;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.KcFile;

/**
Response containing content bodies.
Support for returning a transparent 1x1 GIF picture,
byte arrays ('bodies'), and files
*/
public class HttpContentResponse extends HttpResponse
{
   /**
    * Shared template built in the static block and reached only through getOneByOneGif.
    */
   private static HttpContentResponse OneByOneGif;

   static
   {
      byte[] bodies =
      {
         (byte) 'G', (byte) 'I', (byte) 'F', (byte) '8', (byte) '9', (byte) 'a', (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 128,
         (byte) 255, (byte) 0, (byte) 192, (byte) 192, (byte) 192, (byte) 0, (byte) 0, (byte) 0, (byte) 33, (byte) 249, (byte) 4, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
         (byte) 44, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 64, (byte) 2, (byte) 2, (byte) 68, (byte) 1, (byte) 0, (byte) 59
      };
      // The ".gif" name serves only to select the image/gif content type.
      OneByOneGif = new HttpContentResponse(bodies, ".gif");
      // Added to the template before any clone is taken.
      OneByOneGif.addHeader("Connection", "close");
   }

   public HttpContentResponse(String fileName)
   {
      // An empty array from KcFile.readFile yields a 404 response instead of a 200.
      this(KcFile.readFile(fileName), fileName);
   }

   private HttpContentResponse(byte[] bodies, String fileName)
   {
      setHttpVersion("HTTP/1.0");
      // With an empty body only the status is set: no content type or length headers are added.
      if (bodies.length > 0)
      {
         setBody(bodies);
         responseCode = 200;
         responsePhrase = "OK";

         Debug
               .kcassert(fileName != null, "in HttpGifResponse, file name could not be null");
         // Matching is case-insensitive, so "Page.HTM" gets text/html; any unmatched extension
         // falls back to text/plain.
         String lcName = fileName.toLowerCase();
         if (lcName.endsWith(".html") || lcName.endsWith(".htm"))
         {
            addHeader("CONTENT-TYPE", "text/html");
         }
         else if (lcName.endsWith(".gif"))
         {
            addHeader("CONTENT-TYPE", "image/gif");
         }
         else if (lcName.endsWith(".jpg") || lcName.endsWith(".jpeg"))
         {
            addHeader("CONTENT-TYPE", "image/jpeg");
         }
         else
         {
            addHeader("CONTENT-TYPE", "text/plain");
         }

         addCompactPolicy();
         addHeader("CONTENT-LENGTH", String.valueOf(bodies.length));
      }
      else
      {
         responseCode = 404;
         responsePhrase = "Not Found";
      }
   }

   public HttpContentResponse(byte[] body)
   {
      // Passing ".htm" makes a raw byte body go out as text/html.
      this(body, ".htm");
   }

   public static HttpContentResponse getOneByOneGif()
   {
      return (HttpContentResponse) OneByOneGif.clone();
   }
}
