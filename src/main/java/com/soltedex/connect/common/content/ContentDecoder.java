package com.soltedex.connect.common.content;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.regexp.MatchResult;
import com.solritra.common.regexp.Matcher;
import com.solritra.common.regexp.MatcherException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.content.HttpDefaultCharset;

import java.io.UnsupportedEncodingException;

/**
 * Contains methods for decoding content based on character encoding.
 *
 */
public final class ContentDecoder extends CRMObject
{
	/**
	 * Regular expression to match META tag with charset, such as in the following tag:
	 *
	 * <META name="Search" content="text/html;charset=Windows-1252">
	 *
	 */
	// We're tolerant of whitespace around the "=" after content or charset and around
	// ";" and we're tolerant (but don't require) being enclosed with quotes.
	private static final String CHARSET_IN_META_TAG =
		"(?i)<META\\s+[^>]*content\\s*=\\s*\"?[^\">]+;\\s*charset\\s*=\\s*\"?([^\\s;\">]+)";


	/* Do not allow the creation of objects of this type. Use only the static methods here
	 */
	private ContentDecoder()
	{
	}


	/**
	 * Decode content.
	 *
	 * @param data                      The content to decode.  Cannot be null.
	 * @param httpHeaderCharset         An HTTP header charset to decode the data with.  May invalid or null.
	 * @param contentType               The content type.  META tags are not examined when it is 1.
	 * @param composerDefaultCharset    The default charset for decoding.  If null, then the configured
	 *                                  HTTP default charset is used.
	 * @return                          The decoded content.  Cannot be null.
	 * @throws UnsupportedEncodingException If the character set is not supported.
	 */
	public static String getContentString (byte [] data, String httpHeaderCharset, int contentType,
		String composerDefaultCharset)
		throws UnsupportedEncodingException
	{
        // A null replacement charset means the META tag is left as it is.
        return getContentStringAndReplaceCharset (data, httpHeaderCharset, contentType, null, composerDefaultCharset);
	}


	/**
	 * Decode content and then replace the charset in the meta tag.
	 *
	 * @param data                      The content to decode.  Cannot be null.
	 * @param httpHeaderCharset         An HTTP header charset to decode the data with.  May invalid or null.
	 * @param contentType               The content type.  META tags are not examined when it is 1.
	 * @param charsetToReplaceInMetaTag The charset to replace in the META tag of the content string.  May be null.
	 * @param composerDefaultCharset    The default charset for decoding.  If null, then the configured
	 *                                  HTTP default charset is used.
	 * @return                          The decoded content string.
	 * @throws UnsupportedEncodingException If the character set is not supported.
	 */
    public static String getContentStringAndReplaceCharset (byte [] data, String httpHeaderCharset, int contentType,
		String charsetToReplaceInMetaTag, String composerDefaultCharset)
		throws UnsupportedEncodingException
	{
		// The match result is kept across steps so that the replacement step can reuse it instead
		// of matching the content a second time.
		MatchResult metaResult = null;
		// This records that the META search already ran and found nothing, so the replacement step
		// does not search again for the same content.
		boolean failedToFindCharset = false;
		String metaCharset = null;	// The value in the META tag, if any
		String content = null;

		// An HTTP header charset takes priority, and the META tag is not examined for decoding in
		// that case.
		if (httpHeaderCharset != null) {
			// If the HTTP header gave us a charset, then just use that
			content = getString (data, httpHeaderCharset);
			Debug.CTV.println("Converted content using HTTP header charset=["+httpHeaderCharset+"]:\r\n" + startOf(content));
		}
		else {
			// No HTTP header charset, we need to figure something else out.

			// First decode it using the default charset.
			//
			if (composerDefaultCharset == null) {
				composerDefaultCharset = HttpDefaultCharset.getInstance().getString();
			}
			// The bytes are decoded with the default charset first, because the META tag can only
			// be read once the bytes are text.
			content = getString (data, composerDefaultCharset);

			// Check if charset in META tag is different from the default charset
			//
            if (contentType != 1)
            {
			    metaResult = matchCharset (content);
			    if (metaResult != null) {
				    metaCharset = metaResult.group(1);
			    }
			    else {
				    failedToFindCharset = true;
			    }
            }

			// The bytes are decoded again only when the META charset differs from the default one,
			// ignoring case; for example, "utf-8" and "UTF-8" do not cause a second decode.
			if (metaCharset != null && ! metaCharset.equalsIgnoreCase(composerDefaultCharset)) {
				content = getString (data, metaCharset);
				Debug.CTV.println("Converted content using META tag charset=["+metaCharset+"]:\r\n" + startOf(content));

				// If the caller requested a replacement for the meta charset, then we'll need a new match result.
				//
                if (contentType != 1 && charsetToReplaceInMetaTag != null)
					metaResult = matchCharset (content);
			}
			else {
				Debug.CTV.println("Converted content using charset=["+composerDefaultCharset+"] (META=["+metaCharset+"]):\r\n" + startOf(content));
			}
		}

        // Now we do the 2nd of our two main functions, which is to replace the charset if needed.
        //
		if (charsetToReplaceInMetaTag != null && contentType != 1
			&& (metaCharset == null || ! charsetToReplaceInMetaTag.equalsIgnoreCase(metaCharset)))
		{
			// When an HTTP header charset was given, no match has run yet, so the content is
			// searched here for the first time.
			if (metaResult == null && ! failedToFindCharset) {
				metaResult = matchCharset (content);
            }

			if (metaResult != null) {
				// Group 1 holds only the charset value, so only that value is replaced and the
				// rest of the tag is kept.
				int start = metaResult.beginOffset(1);
				int end = metaResult.endOffset(1);
				Debug.CTV.println("replaceCharset: Replacing charset ["+metaResult.group(1)+"] with ["+charsetToReplaceInMetaTag+"], Start="+start+", End="+end);
				content = content.substring(0,start) + charsetToReplaceInMetaTag + content.substring(end);
            }
		}

		return content;
	}


	/**
	 * Convert an array of bytes into a string using the given charset.
	 * @param   data     The array of bytes.  Cannot be null.
	 * @param   charset  The charset to use to decode.
	 * @return           The string representation of the data.
	 * @exception  UnsupportedEncodingException  If the charset is not supported.
	 */
	private static String getString (byte [] data, String charset)
		throws UnsupportedEncodingException
	{
		String value = null;

		try {
			value = new String (data, charset);
		}
		catch (Exception e) {
			// Every decoding failure, including an unknown charset name, is reported to callers as
			// an UnsupportedEncodingException.
			String errMsg = "Cannot convert from charset ["+charset+"] - " + e.toString();
			UnsupportedEncodingException uee = new UnsupportedEncodingException (errMsg);
			Debug.CT.println(errMsg);
			throw uee;
		}

		return value;
	}

	/**
	 * Determine if the given string contains a META tag with a character set.
	 *
	 * @param content The content to search.
	 * @return        The match result, or null if there is no match.
	 */
	private static MatchResult matchCharset (String content)
	{
		Matcher matcher = null;
		try {
			// The pattern is compiled again on every call.
			matcher = new Matcher (CHARSET_IN_META_TAG);
		}
		catch (MatcherException e) {
			Debug.kcassert (false, "Invalid regular expression in ContentDecoder: " + CHARSET_IN_META_TAG);
		}

		// This returns null when the content holds no charset META tag.
		MatchResult matched = matcher.matched(content);
		if (matched != null) {
			Debug.CTVV.println ("matchCharset: Group 0: "+matched.group(0));
			Debug.CTVV.println ("matchCharset: Group 1: "+matched.group(1));
		}
		else {
			Debug.CTVV.println ("matchCharset: Matched is null!");
		}
		return matched;
	}


	/**
	 * A utility function to return a subset of the given string.
	 *
	 * @param string  The string.
	 * @return        The string, up to a maximum of the first 500 characters.
	 */
	private static String startOf (String string)
	{
		// The string is cut to at most 500 characters, so short strings are returned whole.
		return string.substring (0, Math.min (500, string.length()));
	}


} // End of public class ContentDecoder
