package com.soltedex.connect.server.composer;

import com.solritra.smtp.protocol.AsciiString;

/**
 * Quoted-printable encoding for header words and bodies, writing ASCII into an AsciiString.
 */
class MimeQEncoder
{
  private static String ENCODE_PHRASE_SPECIALS = "\"#$%&'(),.:;<>?@[\\]^`{|}~_=";
  private static final char[] HEX =
  { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
  private static final int QP_MAX_LINE_LENGTH = 75;

  private MimeQEncoder()
  {
  }

  /**
   *  get the length after the encoding of an 8bit string
   */
  public static int encodedHeaderLength(byte[] buf)
  {
    // Must match encodeHeader byte for byte: each escaped byte costs 3 ("=3F"), any other byte
    // costs 1; a space counts as 1 because it becomes '_'.
    int encodedLen = 0;
    int bufLen = buf.length;
    for (int i = 0; i < bufLen; i++)
    {
      int c = buf[i];
      c &= 0xff;
      if (c < 32 || c > 126 || ENCODE_PHRASE_SPECIALS.indexOf(c) != -1)
        encodedLen += 3;
      else
        encodedLen++;
    }
    return encodedLen;
  }

  /**
   *  encode a buffer and put it in a AsciiStr
   */
  public static void encodeHeader(byte[] buf, AsciiString output)
  {
    int bufLen = buf.length;
    for (int i = 0; i < bufLen; i++)
    {
      int c = buf[i];
      c &= 0xff; // change from -128~127 to 0~255
      // Space is tested before the escape rule so it is written as '_' rather than "=20".
      if (c == ' ')
      { // if space, put a '_'
        output.append('_');
      }
      else
      {
        if (c < 32 || c > 126 || ENCODE_PHRASE_SPECIALS.indexOf(c) != -1)
        {
          output.append('=');
          output.append(HEX[(c & 0xf0) >> 4]);
          output.append(HEX[c & 0x0f]);
        }
        else
        {
          output.append((byte) c);
        }
      }
    }
  }

  /**
   *  encode a buffer and put it in a AsciiStr
   *  return true if encoded, false otherwise
   */
  public static boolean encodeBody(byte[] buf, AsciiString output)
  {
    boolean needsEncoding = false;

    long lineLength = 0;
    int bufLen = buf.length;
    // Starting as if after a newline makes a '.' in the very first position count as line-initial.
    int prevChar = 10;
    for (int i = 0; i < bufLen; i++)
    {
      int c = buf[i];
      c &= 0xff;
      // CR LF, a lone CR and a lone LF all become one CRLF and reset the line length.
      if (c == 13)
      {
        if (((i + 1) < bufLen) && (buf[i + 1] == 10))
        {
          output.appendCRLF();
          lineLength = 0;
          i++;
          prevChar = 10;
        }
        else
        {
          output.appendCRLF();
          lineLength = 0;
          prevChar = 10;
        }
      }
      else if (c == 10)
      {
        output.appendCRLF();
        lineLength = 0;
        prevChar = 10;
      }
      else
      {
        if (c < 32
          || c > 126
          || c == '='
          //a space right before a line break is encoded
          || (c == ' ' && (i + 1) < bufLen && buf[i + 1] == 13)
          ||
          //no '.' at the beginning of a line, email protocol
          (c == '.' && prevChar == 10))
        {
          lineLength += 3;
          // Line length is checked before writing, so a soft break "=" CRLF is inserted rather
          // than splitting an escape; the escape then opens the new line with length 3.
          if (lineLength > QP_MAX_LINE_LENGTH)
          {
            output.append('=').appendCRLF();
            lineLength = 3;
          }
          output.append('=');
          output.append(HEX[(c & 0xf0) >> 4]);
          output.append(HEX[c & 0x0f]);
          needsEncoding = true;
          prevChar = c;
        }
        else
        {
          // A plain character that overflows the line also gets a soft break and marks the output
          // as encoded, even if no byte needed escaping.
          ++lineLength;
          if (lineLength > QP_MAX_LINE_LENGTH)
          {
            needsEncoding = true;
            output.append('=');
            output.appendCRLF();
            // A '.' moved to the start of a new line is escaped as "=2E" so no line begins with a
            // bare dot.
            if (c == '.')
            {
              output.append('=');
              output.append(HEX[(c & 0xf0) >> 4]);
              c = HEX[c & 0x0f];
              lineLength = 3;
            }
            else
              lineLength = 1;
          }
          output.append((byte) c);
          prevChar = c;
        }
      }
    } /* End putting the body to the AsciiStr */

    return needsEncoding;
  }

  /**
   *  encode a string in ISO-8859-1 charset and put it in a AsciiStr
   *  return true if encoded, false otherwise
   */
  public static boolean encodeBody8859_1(String text, AsciiString output)
  {
    boolean needsEncoding = false;

    long lineLength = 0;
    int textLen = text.length();
    int prevChar = 10;
    for (int i = 0; i < textLen; i++)
    {
      // Chars above 255 still take the escape branch, but only the low byte's hex digits are
      // written, so they do not round-trip.
      int c = text.charAt(i);
      if (c == 13)
      {
        if (((i + 1) < textLen) && (text.charAt(i + 1) == '\n'))
        {
          output.appendCRLF();
          lineLength = 0;
          i++;
          prevChar = 10;
        }
        else
        {
          output.appendCRLF();
          lineLength = 0;
          prevChar = 10;
        }
      }
      else if (c == 10)
      {
        output.appendCRLF();
        lineLength = 0;
        prevChar = 10;
      }
      else
      {
        if (c < 32
          || c > 126
          || c == '='
          //a space right before a line break is encoded
          || (c == ' ' && (i + 1) < textLen && text.charAt(i + 1) == 13)
          ||
          //no '.' at the beginning of a line, email protocol
          (c == '.' && prevChar == 10))
        {
          lineLength += 3;
          if (lineLength > QP_MAX_LINE_LENGTH)
          {
            output.append('=').appendCRLF();
            lineLength = 3;
          }
          output.append('=');
          output.append(HEX[(c & 0xf0) >> 4]);
          output.append(HEX[c & 0x0f]);
          needsEncoding = true;
          prevChar = c;
        }
        else
        {
          ++lineLength;
          // As in encodeBody, a '.' pushed to a new line by a soft break is escaped as "=2E".
          if (lineLength > QP_MAX_LINE_LENGTH)
          {
            needsEncoding = true;
            output.append('=');
            output.appendCRLF();
            if (c == '.')
            {
              output.append('=');
              output.append(HEX[(c & 0xf0) >> 4]);
              c = HEX[c & 0x0f];
              lineLength = 3;
            }
            else
              lineLength = 1;
          }
          output.append((byte) c);
          prevChar = c;
        }
      }
    } /* End putting the body to the AsciiStr */

    return needsEncoding;
  }
}
