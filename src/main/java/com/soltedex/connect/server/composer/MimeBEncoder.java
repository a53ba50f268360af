package com.soltedex.connect.server.composer;

import com.solritra.smtp.protocol.AsciiString;

import java.util.Base64;

/**
 * Base64 ("B") encoding for header words and bodies, writing ASCII into an AsciiString.
 */
class MimeBEncoder
{
  private MimeBEncoder()
  {
  }

  /**
   *  get the length after the encoding of an 8bit string: 4 characters for each 3 bytes begun
   */
  public static int encodedHeaderLength(byte[] buf)
  {
    // Rounds up to whole groups of three bytes, padding included: 4 bytes give (4 + 2) / 3 * 4 = 8
    // characters, and 0 bytes give 0.
    return (buf.length + 2) / 3 * 4;
  }

  /**
   *  encode a buffer as one base64 word and put it in a AsciiStr
   */
  public static void encodeHeader(byte[] buf, AsciiString output)
  {
    // A single word with no line breaks, however long the buffer is.
    output.append(Base64.getEncoder().encodeToString(buf));
  }

  /**
   *  encode a buffer in lines of 76 characters ended by CRLF and put it in a AsciiStr
   *  return true, as the body is always encoded
   */
  public static boolean encodeBody(byte[] buf, AsciiString output)
  {
    // The MIME encoder breaks lines at 76 characters with CRLF and adds no break after the last
    // line.
    output.append(Base64.getMimeEncoder().encodeToString(buf));
    return true;
  }
}
