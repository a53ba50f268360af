package com.soltedex.connect.server.composer;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.smtp.protocol.AsciiString;

import java.io.UnsupportedEncodingException;

/**
 * Chooses between Q and B encodings for bodies and headers and converts text to bytes in the
 * requested charset.
 */
public class MimeTransferEncoder
{
  public static final int ENCODE_QP = 1;
  public static final int ENCODE_BASE64 = 2;
  public static final int ENCODE_QP_IF_NEEDED = 3;
  public static final int ENCODE_BASE64_IF_NEEDED = 4;

  public static final String ENCODE_QP_STR = "QP";
  public static final String ENCODE_QP_IF_NEEDED_STR = "QP (if needed)";
  public static final String ENCODE_BASE64_STR = "Base64";
  public static final String ENCODE_BASE64_IF_NEEDED_STR = "Base64 (if needed)";
  public static final String UNKNOWN_ENCODING_STR = "Unknown";

  private static final String ISO_8859_1 = "ISO-8859-1";
  private static final String US_ASCII = "US-ASCII";

  // Maximum length of an encoded header word.
  private static final int MAX_ENCODED_WORD_LENGTH = 75;

  // Maximum actual length of an unencoded header.
  private static final int MAX_UNENCODED_HEADER_LENGTH = 900;

  private MimeTransferEncoder()
  {
  }

  /**
    text:		        text is a String that needs to be encoded and put in the AsciiStr
    charset:	      if charset is one of the "TABLE" encodings, no charset
                    conversion is needed, otherwise the charset will be converted
    bodyEncoding:   what kind of encoding to use(Q or B), ENCODE_QP_IF_NEEDED,
                    ENCODE_BASE64, ENCODE_BASE64_IF_NEEDED
    output:         the AsciiStr to put the encoded text

    returns: true if the text is encoded, false otherwise
  */
  public static boolean encodeBody(String text, String charset, int bodyEncoding, AsciiString output)
    throws UnsupportedEncodingException
  {
    byte[] buf = getBytes(text, charset);
    // The "if needed" modes pass 7-bit bodies with lines of at most 998 chars through unencoded,
    // only normalising line ends and dot-stuffing.
    if ((bodyEncoding == ENCODE_QP_IF_NEEDED || bodyEncoding == ENCODE_BASE64_IF_NEEDED)
      && !needsBodyEncoding(buf))
    {
      // body has enough 7bit chars
      // make it smtp safe
      // ie, with no '.' at the begining of a line and
      // each line ending with \r\n
      makeSmtpSafe(buf, output);
      return false;
    }
    // either encode it using base64 or qp
    else if (bodyEncoding == ENCODE_BASE64 || bodyEncoding == ENCODE_BASE64_IF_NEEDED)
      return MimeBEncoder.encodeBody(buf, output);
    else
      return MimeQEncoder.encodeBody(buf, output);
  }

  /*
   * this method tells if the body needs encoding
   * if it contains 8bit chars then it needs encoding
   * if it has a line length > 998, then it needs encoding
   */
  private static boolean needsBodyEncoding(byte[] buf)
  {
    int length = 0;
    int bufLen = buf.length;
    for (int i = 0; i < bufLen; i++)
    {
      int c = buf[i];
      c &= 0xff;
      if (c > 127)
        return true;
      if (c == '\r' || c == '\n')
        length = 0;
      else
        length++;
      // 998 chars plus CRLF gives the 1000-octet SMTP line limit.
      if (length > 998)
        return true;
    }

    return false;
  }
  /*
   *  make sure that the '.' is quoted at the begining of a line and that the line
   *  is ended by \r\n
   */

  public static void makeSmtpSafe(byte[] buf, AsciiString output)
  {
    int prevChar = '\n';
    int bufLen = buf.length;
    for (int i = 0; i < bufLen; i++)
    {
      int c = buf[i];
      c &= 0xff;

      // A bare LF becomes CRLF; prevChar is set to '\r' so the check below does not add a second
      // LF.
      if (c == '\n' && prevChar != '\r')
      {
        //convert \n to \r\n
        output.append('\r');
        prevChar = '\r';
      }
      else if (prevChar == '\r' && c != '\n')
      {
        //convert \r to \r\n
        output.append('\n');
        prevChar = '\n';
      }
      // A line-initial '.' is doubled (SMTP dot-stuffing).
      if (c == '.' && prevChar == '\n')
        output.append('.');
      output.append((byte) c);
      prevChar = c;
    }
  }

  /**
        header:	        a String that needs to be encoded
        charset:	      if charset is one of the "TABLE" encodings, no charset
                        conversion is needed, otherwise the charset will be
                        converted
        headerEncoding: what kind of encoding to use(Q or B), ENCODE_QP, ENCODE_BASE64
        output:         the AsciiStr to put the encoded header

  */
  public static void encodeHeaderText(
    String header,
    String charset,
    int headerEncoding,
    AsciiString output)
    throws UnsupportedEncodingException
  {

    // Non-ASCII headers, or ones of 900 chars or more, become encoded words; others pass through
    // unchanged.
    if (!MessageFormatUtility.isAscii(header) || header.length() >= MAX_UNENCODED_HEADER_LENGTH)
      doEncodeHeader(header, charset, headerEncoding, false, output);
    else
    {
      output.append(header);
      return;
    }
  }

  /**
        word:           a String that needs to be encoded
        charset:	      if charset is one of the "TABLE" encodings, no charset
                        conversion is needed, otherwise the charset will be
                        converted
        headerEncoding: what kind of encoding to use(Q or B), ENCODE_QP, ENCODE_BASE64
        output:         the AsciiStr to put the encoded header

  */
  public static void encodeHeaderWord(
    String word,
    String charset,
    int headerEncoding,
    AsciiString output)
    throws UnsupportedEncodingException
  {
    if (!MessageFormatUtility.isAscii(word) || word.length() >= MAX_UNENCODED_HEADER_LENGTH)
      doEncodeHeader(word, charset, headerEncoding, true, output);
    else
    {
      // Plain ASCII words are quoted as needed instead of encoded.
      MessageFormatUtility.quote(word, output);
      return;
    }
  }

  private static void doEncodeHeader(
    String header,
    String charset,
    int headerEncoding,
    boolean isWord,
    AsciiString output)
    throws UnsupportedEncodingException
  {
    byte[] buf = getBytes(header, charset);

    int headerLength;
    if (headerEncoding == ENCODE_BASE64)
      headerLength = MimeBEncoder.encodedHeaderLength(buf);
    else
      headerLength = MimeQEncoder.encodedHeaderLength(buf);

    // 7 is the framing "=?", "?", "B"/"Q", "?", "?=". If the word would exceed 75, the text is
    // split in half by chars and each half is encoded again, joined by a folded CRLF plus space.
    // E.g. 100 chars splits into 50 and 50, recursing until each piece fits.
    if (headerLength + 7 + charset.length() > MAX_ENCODED_WORD_LENGTH) {
      // Halves are split by char, stepping back so a surrogate pair is never cut in two.
      int halfLen = header.length();
      int split = halfLen/2;
      if (split > 1 && Character.isHighSurrogate(header.charAt(split - 1)))
        split--;
      doEncodeHeader(header.substring(0, split), charset, headerEncoding, isWord, output);
      output.appendCRLF().append(' ');
      doEncodeHeader(header.substring(split, halfLen), charset, headerEncoding, isWord, output);
      return;
    }

    output.append("=?").append(charset).append('?');
    if (headerEncoding == ENCODE_BASE64)
      output.append('B');
    else
      output.append('Q');
    output.append('?');
    if (headerEncoding == ENCODE_BASE64)
      MimeBEncoder.encodeHeader(buf, output);
    else
      MimeQEncoder.encodeHeader(buf, output);
    output.append("?=");
  }

  public static byte[] getBytes(String text, String charset)
    throws UnsupportedEncodingException
  {
    byte[] buf;
    // ISO-8859-1 keeps only the low byte of each char, so chars above 255 are silently truncated.
    if (charset.equalsIgnoreCase(ISO_8859_1))
    {
      // strip the upper byte from each string char
      int textLen = text.length();
      buf = new byte[textLen];
      for (int i = 0; i < textLen; i++)
      {
        char ch = text.charAt(i);
        buf[i] = (byte) ch;
      }
    }
    else if (charset.equalsIgnoreCase(US_ASCII))
    {
      // keep 7bit chars only
      int textLen = text.length();
      buf = new byte[textLen];
      for (int i = 0; i < textLen; i++)
      {
        char ch = text.charAt(i);
        // US-ASCII turns each non-7-bit char into '?', keeping one byte per char.
        if ((int) ch > 127)
          buf[i] = (byte) '?'; //use ? if it is more than 127
        else
          buf[i] = (byte) (ch & 0x7f);
      }
    }
    else
    {
      try
      {
        buf = text.getBytes(charset);
      }
      catch (Exception e)
      {
        // Only the first 10 chars of the text appear in the message, to keep it short.
        String excString = "Cannot convert text [";
        if (text.length() > 10)
          excString += (text.substring(0, 10) + "...");
        else
          excString += text;
        excString += ("] to charset [" + charset + "] - " + e.toString());
        UnsupportedEncodingException newExc = new UnsupportedEncodingException(excString);

        // Error 2017 is escalated before the exception is rethrown to the caller.
        CRMError crmError =
          new CRMError(
            ErrorTypes.MIME_ENCODING_FAILURE,
            newExc);
        crmError.escalate();

        throw newExc;
      }
    }

    return buf;
  }

  public static boolean encodeBinary(byte[] binary, int contentTransferEncoding, AsciiString output)
  {
    // Any code other than the two Base64 ones, unknown ones included, falls back to
    // quoted-printable.
    if (contentTransferEncoding == ENCODE_BASE64 || contentTransferEncoding == ENCODE_BASE64_IF_NEEDED)
      return (MimeBEncoder.encodeBody(binary, output));
    else
      return (MimeQEncoder.encodeBody(binary, output));
  }
}
