package com.soltedex.connect.common.content;

import com.solritra.common.lib.CRMString;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.HtmlDecoder;
import com.soltedex.connect.common.lib.URLDecoder;
import com.soltedex.connect.common.net.xhtml.ValidationHandler;
import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;
import com.soltedex.connect.common.sysparam.StringSysParam;
import com.soltedex.connect.common.sysparam.composer.MaxSMSLength;
import com.soltedex.connect.common.sysparam.composer.MaxSMSUnicodeLength;
import com.soltedex.connect.common.sysparam.content.URLDecode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

public class URLLink extends CRMString implements Serializable, Cloneable {
public static final String PROXY_COMPOSER = "Composer";
public static final String PROXY_GUI_CONTENT = "GuiContent";
public static final String PROXY_GUI_LINKS = "GuiLinks";
public static final int HTTP = 0;
public static final int FTP = 1;
public static final int GIF = 2;
public static final int HTTPS = 4;
//This status is used to validate the links that shall not be validated.
//Possible values - VALID(1) INVALID(0) UNVERIFIABLE(2)
public static final int INVALID = 0;
public static final int VALID = 1;
private static final int UNVERIFIABLE = 2;   
public static final String XSL_NAMESPACE_URL = "http://www.w3.org/1999/XSL/Transform";

/**
* Link type: HTTP, FTP, GIF or HTTPS
*/
private int type = HTTP;

/**
* Content this link belongs to
*/
private MessageBodyRow bodyRow = null;

/**
* Company this link belongs to
*/
private long companyId = -1;

private String url;
private String baseUrl = null;
private String name = null;
private int status = VALID;
private VArray mergeTags;
private boolean containMailMerge = false;

/**
    Make a constructor for the CRMString that takes just a String (not index pair).
 *
 */
public URLLink(String url) {
    super(url);
}



/**
    Make a constructor for the CRMString that takes a String and its index pair.
 *
 */
public URLLink(String url, int index, int endIndex) {
    super(url,index,endIndex);
}

/**
    Do clone
 *
 */
public Object clone() {
    URLLink obj = null;
    try {
        obj = (URLLink)super.clone();
        // Copies the positional and url fields again after super.clone(). mergeTags, bodyRow and
        // name are not copied here.
        obj.text = text;
        obj.url = url;
        obj.baseUrl = baseUrl;
        obj.index = index;
        obj.endIndex = endIndex;
    } catch (CloneNotSupportedException t) {
        Debug.kcassert(false);
    }
    return obj;
}

public boolean isUnverifiable() {
	return status == UNVERIFIABLE;
}

public int getStatus() {
	return status;
}

/**
* Get message body row
* @return MessageBodyRow this link belongs to
*/
public MessageBodyRow getMessageBodyRow() {
    return bodyRow;
}

/**
* Add mail merge tag to the link
*
* return true if added
*/
public boolean addMergeTag(MergeTag tag) {
    // A tag is accepted only when it lies fully inside [getPosition(), getEndPosition()]; tags
    // outside this link are rejected and leave the object unchanged.
    if (tag.getBeginIndex() >= getPosition()
        && tag.getEndIndex() <= getEndPosition()) {
        if (mergeTags == null) {
            mergeTags = new VArray();
        }
        mergeTags.addElement(tag);
        containMailMerge = true;
        return true;
    }
    return false;
}

/**
* Append mail merge tag to the end of link
*
* return true if added
*/
public boolean appendMergeTag(MergeTag tag) {
    // Only a tag that begins exactly where the link ends can be appended. The link then grows to
    // cover the tag: its text gets the original tag markup and endIndex moves to the tag's end.
    if (tag.getBeginIndex() != getEndPosition()) {
        return false;
    }
    if (mergeTags == null) {
        mergeTags = new VArray();
    }
    mergeTags.addElement(tag);
    containMailMerge = true;
    // setText also resets url to the new text, so a url computed earlier by calculateMergeTag is
    // dropped here.
    setText(getText() + tag.getOriginalTag());
    endIndex = tag.getEndIndex();
    return true;
}

/**
* Get mail merge tags
* @return VArray array of mail merge tags in the link
*/
public VArray getMergeTags() {
    return mergeTags;
}

/**
* Set mail merge tags
*/
public void setMergeTags(VArray tags) {
    // A null tag list also clears the mail-merge flag.
    containMailMerge = tags != null;
    mergeTags = tags;
}

/**
* Calculates values of mail merge tags
*/
public void calculateMergeTag(Hashtable values, Hashtable macros)
    throws InvalidFieldException {

    StringBuffer sb = new StringBuffer();
    String originalUrl = getText();
    
    // With no merge tags, url is left unchanged, so getUrl() keeps returning the raw text.
    if(mergeTags == null)
    	return;
    int end = getPosition();
    // Walks the merge tags in list order, copying the literal text between tags and appending each
    // tag's computed value; tags must be sorted by position and must not overlap, or substring
    // ranges go backwards or repeat.
    for (int i = 0; i < mergeTags.size(); i++) {
        MergeTag tag = (MergeTag)mergeTags.elementAt(i);
        // Offsets are relative to getPosition(), because tag indexes are positions in the whole
        // content while originalUrl holds only this link's text.
        int begin = end - getPosition();
        int subStringEnd = tag.getBeginIndex() - getPosition();
        // When a base was applied, the original text is shifted by the length of the base taken
        // from originalUrl, so the literal slice before the tag is extended by that length.
        if(hasBaseUrlFlag())
        	subStringEnd+=getBaseUrl(originalUrl).length();
        if (subStringEnd > begin) {
            sb.append(originalUrl.substring(begin, subStringEnd));
        }
        // increase end
        end = tag.getEndIndex();

        String result = tag.calculate(values, macros);
        sb.append(result);
    }
    // Copies any literal tail after the last tag; when the text ends with a tag, end equals
    // getEndPosition() and nothing is added.
    if (end < getEndPosition()) {
        sb.append(originalUrl.substring(end - getPosition()));
    }
    // Only url is replaced; the text keeps the original tag markup, and getUrl() still puts
    // baseUrl in front of the computed value.
    url = sb.toString();
}

/**
* Does it contain mail merge tag
* @return true if it does contain mail merge tag
*/
public boolean containMailMerge() {
    return containMailMerge;
}
/**
    Set reference to the content row
 * @param bodyRow - MessageBodyRow
 */
public void setMessageBodyRow(MessageBodyRow bodyRow) {
    this.bodyRow = bodyRow;
}

/**
    Get link type
 */
public int getType() {
    return type;
}

/**
    Get company id
 */
public long getCompanyId() {
    return companyId;
}

/**
    Get name
 */
public String getName() {
    return name;
}

/**
    Set link type
 */
public void setType(int type) {
    this.type = type;
}

/**
    Set company id
 */
public void setCompanyId(long companyId) {
    this.companyId = companyId;
}

/**
    Set name. Name is truncated to 40 characters.
 */
public void setName(String name) {
    if (name != null) {
        // truncate name
        this.name = CRMString.truncate(name, 40);
    }
}

/**
    Extract base from the full url: the part before any '?', up to and including the last '/'.
    This function can be used to generate base url from site url
 * @param url - String
 * @return String - base url
 */
public static String getBaseUrl(String url) {
    if (url == null || url.trim().length() == 0) {
        return "";
    }
    String base = url;
    int index = -1;
    index = base.indexOf('?');
    if (index != -1) {
        base = base.substring(0, index);
    }
    index = base.lastIndexOf('/');
    if (index == -1) {
        Debug.MS.println("base: " + base);
        return base;
    }
    int sIndex = base.indexOf("://");
    if (index == (sIndex + 2))
        { // something like http://host  ==> http://host/
        return base + "/";
    }
    return base.substring(0, index+1);
}

/**
    Return full url from relative location
 *
 */
public String getUrl() {
    // A relative link stores only its path in url; the full address is baseUrl + url, and baseUrl
    // is null for absolute links.
    return (baseUrl == null) ? url : (baseUrl + url);
}

private boolean baseUrlFlag = false;

/**
 * Return full url w/o tag value.
 * 
 * @return full url cut before the first merge tag
 */
public String getUrlNoMergeTag() {
	String text = getUrl();
	
	VArray tags = MergeTag.parseTagsLocation(text, companyId);

	if (tags.size() > 0) {
		MergeTag tag = (MergeTag)tags.elementAt(0);

		// substring to the first tag
		text = text.substring(0, tag.getBeginIndex());
		// Any tag found sets containMailMerge as a side effect, even though this method only reads
		// the url.
		containMailMerge = true;
	}
	return text;
}

/**
* Convenience routine checks for illegal input and handles malformed url
* exception.
* @param szURL - String
* @returns URL - URL object
* @exception MalformedURLException - Throws if url is not valid
*/
public static URL getURL(String szURL) throws MalformedURLException
{
    if (szURL != null)
        return new URL(szURL);
    else
        throw new MalformedURLException("URL is null!");
}

/**
    Find array of urls from the text. URLs may not be absolute, so we need base url to translate them to
    absolute pathes.
    @return VArray array of URLLink objects that found in the text
 */
public static final VArray parseUrls(String text, int contentType, String baseURL) {
    // FTP and HTTPS content types are scanned as plain text for scheme prefixes; every other type,
    // HTTP and GIF included, is scanned as HTML.
    if ((contentType == URLLink.FTP) || (contentType == URLLink.HTTPS)) {
        return parseTextUrls(text);
    }
    return parseHtmlUrls(text, baseURL);
}

private static final CRMString parseHtmlUrl(String text, String textLF, int begin) {
// locate <a
// location of next occurrance of "href" within "<a"
// return index

	String left = "<a";
    String leftArea = "<area";
    String href = "href=";
    String right = "</a>";
    char rightArea = '>';
	char httpLeftCh = left.charAt(0);
    int textLength = text.length();

	int end = -1;
    // The scan stops early enough that the fixed lookaheads below (i+1, i+2, and the href=
    // substring) stay inside the text. A match of "<a" or "<area" too close to the end is never
    // reported.
    int iMax = textLength - leftArea.length() - href.length() - right.length();
    int hrefSize = href.length();
    char nextCh = ' ';
	
    // The lowercased copy is used for matching and the original text is used for the returned
    // substring. This relies on both strings having the same length and offsets.
    for (int i = begin; i < iMax; i++) {
        if(textLF.charAt(i) == httpLeftCh && textLF.charAt(i+1) == 'a') {
        	// The third character 'r' marks "<area". Its href ends at the closing '>', and the
        	// attribute scan stops at '>'.
        	if (textLF.charAt(i + 2) == 'r') {
	            int iMax2 = iMax + 3; 
	            for (int j = i + 3; j < iMax2; j++) {
	                nextCh = textLF.charAt(j);
	                
	                if(nextCh == 'h' && textLF.substring(j, j+hrefSize).equals(href)) {
	                    int start = j + hrefSize;
	                    
	                    // The search for '>' skips any '>' found between double quotes, so a
	                    // quoted value can hold '>'.
	                    end = CRMString.indexOutOfField(textLF, ">", start, "\"", "\"");
						if (end >= start) {
				            return (new CRMString(text.substring(start, end), start, end));
	                    }
					}
					else if (rightArea == nextCh) {
						break;
					}
				}
			}
			else {
	            int iMax2 = iMax + left.length(); 
	            for (int j = i + left.length(); j < iMax2; j++) {
	                nextCh = textLF.charAt(j);
	                
	                if(nextCh == 'h' && textLF.substring(j, j+hrefSize).equals(href)) {
	                    int start = j + hrefSize;
	                    
	                    // For "<a", the raw result runs from just after href= up to "</a>", so it
	                    // includes the anchor's inner text. breakHtmlRawResult later splits it at
	                    // the first unquoted '>'.
	                    end = CRMString.indexOutOfField(textLF, right, start, "\"", "\"");
						if (end >= start) {
					        // Check for the case that all text starting with href is wrapped in <%[...]%>
					        // if so, just skip once. So the exact text in href between <%[ and first "
					        // will be returned.
					        int macroStart = CRMString.indexOutOfField(textLF, "<%[", start, href, "\"");
					        
					        // An href that starts with a macro right after its opening quote is
					        // skipped, and the scan moves to the next '<a'.
					        if (macroStart - start == 1)
					            break;
					            
				            return (new CRMString(text.substring(start, end), start, end));
	                    }
                    }
					else if (!Character.isWhitespace(nextCh)) {
						break;
                    }
				}
			}
        }
    }
    return null;
}

public static final VArray parseHtmlUrls(String text, String baseURL) {
    VArray vector = new VArray();

    CRMString lastOccurance;
    String textLF = text.toLowerCase();
    int startIndex = 0;
    
    lastOccurance = parseHtmlUrl(text, textLF, startIndex);
    while (lastOccurance != null) { 
        if (lastOccurance.length() > 0) {
			URLLink link = breakHtmlRawResult(lastOccurance, baseURL);
            if (link != null) {
                vector.addElement(link);        
			}
        }
		// The scan resumes after the end of the last raw match. A zero-length match is skipped,
		// but the loop still moves past it.
		startIndex = lastOccurance.getEndPosition();
		lastOccurance = parseHtmlUrl(text, textLF, startIndex);
    }
    return vector;
}

private static final URLLink breakHtmlRawResult(CRMString tag, String baseURL) {
    // raw name is something like "HREF="
    // we need to get tag that is href itself
    String text = tag.getText();
    // make sure it's not anchor and not email url
    String textTrim = text.trim().toLowerCase();
    // Anchors and mailto links are dropped here, with or without a leading quote.
    if (textTrim.startsWith("#") || textTrim.startsWith("\"#") 
    	|| textTrim.startsWith("\"mailto:") 
    	|| textTrim.startsWith("mailto:"))
        return null;
    int position = tag.getPosition(); 
    int endPosition = tag.getEndPosition(); 
    // In "<a" results, the first unquoted '>' separates the attribute value from the inner
    // content. The link ends there, and the inner content becomes the name.
    int index = CRMString.indexOutOfField(text, ">", 0, "\"", "\"");
    String linkUrl = text;
    if (index > 0) {
        linkUrl = text.substring(0, index);
        text = text.substring(index + 1);
        // Moves the end from "</a>" back to the end of the attribute, so the link's positions
        // cover only the URL part.
        endPosition = position + index;
    }
    URLLink link = handleLink(linkUrl, baseURL, position, endPosition);
    String realName = "";
    if (index > 0)
        realName = extractName(text);
    if (realName.length() > 0) {
        link.setName(realName);
    }
    return link;
}

private static String extractName(String text) {
    boolean getRidOf = false;
    StringBuffer name = new StringBuffer();
    // Removes markup between '<' and '>' and collapses each run of whitespace into one space.
    // Example: "Click <b>here</b>\n now" gives "Click here now".
    for (int j = 0; j < text.length(); j++) {
        char ch = text.charAt(j);
        if (ch == '<' && !getRidOf) {
            getRidOf = true;
            continue;
        }
        if (ch == '>' && getRidOf) {
            getRidOf = false;
            continue;
        }
        if (getRidOf) {
            continue;
        }
        if (!Character.isWhitespace(ch)) {
            name.append(ch);
        }
        else {
            name.append(" ");
            while (j < text.length()) {
                char nextCh = text.charAt(j);
                if (Character.isWhitespace(nextCh)) {
                    j++;
                    continue;
                }
                if (nextCh == '<') {
                    getRidOf = true;
                    break;
                }
                else {
                    name.append(nextCh);
                    break;
                }
            }
        }
    }
    return name.toString().trim();
}

private static URLLink handleLink(String linkUrl, String baseUrl, int position, int endPosition) {
    // With double or single quotes, the position moves past the opening quote and the end is set
    // at the closing quote. Example: position 10 with "\"ab\"" gives position 11 and end 13. With
    // no closing quote, the rest of the text is used and the end stays where it was.
    if (linkUrl.startsWith("\"")) {
        position += 1;
        int endQuote = linkUrl.indexOf("\"", 1);
        if (endQuote > 0) {
            endPosition = position + endQuote - 1;
            linkUrl = linkUrl.substring(1, endQuote);
        } else {
            linkUrl = linkUrl.substring(1);
        }
    } else if (!linkUrl.startsWith("'")) {
        // An unquoted value stops at the first whitespace, '"', '<' or '>'.
        for (int j = 0; j < linkUrl.length(); j++) {
            if (!isUrlCharacter(linkUrl.charAt(j))) {
                endPosition = position + j;
                linkUrl = linkUrl.substring(0, j);
                break;
            }
        }
    } else {
        position += 1;
        int endQuote = linkUrl.indexOf("'", 1);
        if (endQuote > 0) {
            endPosition = position + endQuote - 1;
            linkUrl = linkUrl.substring(1, endQuote);
        } else {
            linkUrl = linkUrl.substring(1);
        }
    }
    // Decoding happens after the positions are fixed, so the text length may no longer match
    // endPosition - position.
    if (URLDecode.getInstance().getBoolean()) {
        linkUrl = URLDecoder.decode(linkUrl);
    }
    linkUrl = HtmlDecoder.decode(linkUrl);
    URLLink link = new URLLink(linkUrl, position, endPosition);
    link.setBase(baseUrl);
    return link;
}

public static VArray parseGifs(String content) {
    return parseGifs(content, null);
}

public static VArray parseGifs(String content, String base) {
    VArray result = new VArray();
    CRMString lastOccurance;
    // search url lined
    lastOccurance = CRMString.parseField(content, "<img", "src=", ">", 0, "\"", "\"");
    while (lastOccurance != null) {
        if (lastOccurance.length() > 0) {
            URLLink link = handleLink(lastOccurance.getText(), base, lastOccurance.getPosition(), lastOccurance.getEndPosition());
            link.setType(GIF);
            result.addElement(link);
        }
        int startIndex = lastOccurance.getEndPosition();
        lastOccurance = CRMString.parseField(content, "<img", "src=", ">", startIndex, "\"", "\"");
    }

    return result;
}

/**
    Set url text. Also update url field.
 */
protected void setText(String text) {
    super.setText(text);
    url = text;
}

/**
    Set base on the link. Algo is to get url base from the baseURL and base part of the
    url link. Then concatenate them (except when base from the url starts with / -> in this case
    it will be just host).
    Absolute pathes are not changed.
 */
protected void setBase(String base) {
    String link = getText();
    if (base == null || link == null)
        return;
    // sBase always ends in '/' or is empty. The checks below look at the link's own "://" and
    // never at the base.
    String sBase = getBaseUrl(base);
    int index = link.indexOf("://");
    if (index >= 0) {
        int qIndex = link.indexOf("?");
        int cIndex = link.indexOf(";");
        int sIndex = link.indexOf("/");
        if (((qIndex <= 0) || (qIndex >= index)) &&
            ((cIndex <= 0) || (cIndex >= index)) &&
            ((sIndex <= 0) || (sIndex >= index)) ) {
            return; // this is absolute path - don't change it
        }
    }
    if (link.trim().startsWith("#"))
        return; // this is pointer to anchor, don't change it
     if (link.trim().toLowerCase().startsWith("mailto:"))
        return; // this is mailto, don't change it
    Debug.kcassert(sBase.length() == 0 || sBase.charAt(sBase.length()-1) == '/');
    // A root-relative link keeps its leading '/', so one slash is removed from the base to avoid
    // "//". Only the folder part of the base is used, not the host root.
    if (link.startsWith("/")) {
         // When sBase is empty, it is used as is.
         baseUrl = sBase.length() > 0 ? sBase.substring(0, sBase.length() - 1) : sBase;
    }
    else
        baseUrl = sBase;
    // calculateMergeTag reads this flag to shift its offsets by the base length.
    setBaseUrlFlag(true);
}

/**
    Returns link with added base except when link is absolute address.
    Algo is to get url base from the baseURL and base part of the
    url link. Then concatenate them (except when base from the url starts with / -> in this case
    it will be just host).
    Absolute pathes are not changed. Leading "./" and "../" are resolved against the base.
 */
public static String addBasetoLink(String base, String link) {
    if (base == null || link == null)
        return link;
    String sBase = getBaseUrl(base);
    int index = link.indexOf("://");
    if (index >= 0) {
        int qIndex = link.indexOf("?");
        int cIndex = link.indexOf(";");
        int sIndex = link.indexOf("/");
        if (((qIndex <= 0) || (qIndex >= index)) &&
            ((cIndex <= 0) || (cIndex >= index)) &&
            ((sIndex <= 0) || (sIndex >= index)) ) {
            return link; // this is absolute path - don't change it
        }
    }
    if (link.trim().startsWith("#"))
        return link; // this is pointer to anchor, don't change it
     if (link.trim().toLowerCase().startsWith("mailto:"))
        return link; // this is mailto, don't change it
    Debug.kcassert(sBase.length() == 0 || sBase.charAt(sBase.length()-1) == '/');
    // Here the leading '/' is removed and the link is added to the folder base, so "/x" becomes
    // base-folder + "x", not host root + "x".
    if (link.startsWith("/")) {
        return sBase + link.substring(1);
    }
    if (link.startsWith("./")) { // add to the current level
        return sBase + link.substring(2);
    }
    String sLocation = link;
    while (sLocation.startsWith("../")) {
        sLocation = sLocation.substring(3);
        index = sBase.lastIndexOf('/', sBase.length() - 2);
        if (index > 0)
            sBase = sBase.substring(0, index + 1 /* slash is kept*/);
    }
    return sBase + sLocation;
}



public static final URLLink parseTextUrl(String text, int begin) {
    String http = "http://";
    String https = "https://";
    String ftp = "ftp://";
    
    char httpLeftCh = http.charAt(0);
    char ftpLeftCh = ftp.charAt(0);
    
    int textLength = text.length();
    int iMax = textLength - https.length();
    int httpSize = http.length();
    int ftpSize= ftp.length();
    int httpsSize = https.length();
    
    char nextCh = ' ';
    
    for (int i = begin; i < iMax; i++) {
        nextCh = Character.toLowerCase(text.charAt(i));
        if (nextCh == httpLeftCh ) {
            if(text.substring(i,i+httpSize).toLowerCase().equals(http)) {
            	int j;
                for (j = i + httpSize;
                    j < textLength && isUrlCharacter(text.charAt(j));
                    j++);
                return (new URLLink(text.substring(i, j), i, j));
            }
            else if (text.substring(i,i+httpsSize).toLowerCase().equals(https)) {
            	int j;
                for (j = i + httpsSize;
                    j < textLength && isUrlCharacter(text.charAt(j));
                    j++);
                return (new URLLink(text.substring(i, j), i, j));
            }
        } else if (nextCh == ftpLeftCh ) {
            if(text.substring(i,i+ftpSize).toLowerCase().equals(ftp)) {
            	int j;
                // For ftp, the scan starts at i + httpSize; both prefixes are 7 characters long,
                // so the offset is the same.
                for (j = i + httpSize;
                    j < textLength && isUrlCharacter(text.charAt(j));
                    j++);
                return (new URLLink(text.substring(i, j), i, j));
            }
        }
    }

    return null;
}

public static boolean isUrlCharacter(char ch) {
    return !Character.isWhitespace(ch) && (ch != '"') && (ch != '<') && (ch != '>');
}

public static final VArray parseTextUrls(String text) {
    VArray vector = new VArray();

    URLLink lastOccurance;
    int startIndex = 0;
    lastOccurance = parseTextUrl(text, startIndex);
    while (lastOccurance != null) {
        if (lastOccurance.length() > 0) {
            vector.addElement(lastOccurance);
        }
        startIndex = lastOccurance.getEndPosition();
        lastOccurance = parseTextUrl(text, startIndex);
    }
    return vector;
}

public String toString() {
    return text + ", base: " + baseUrl + ", name: " + name + ", location:" + index + ", endLocation: " + endIndex;
}


/*
* Opens a connection to the url through the given proxy.
* @param szURL - String
* @param proxy - Proxy
* @returns HttpURLConnection - connection to the url
*/
public static HttpURLConnection fetchURL(String szURL, Proxy proxy) 
	throws IOException, MalformedURLException {

	URL url = new URL(szURL);
	
	return (HttpURLConnection)url.openConnection(proxy);
}

/**
    Reads content from openned url. WARNING - this is blocking call!
 * @param url - HttpURLConnection
 * @return byte[] - content in byte array
 * @exception IOException - most likely read error
 * @exception MalformedURLException - most likely internal error
 */
public static byte[] fetchURLBytes(HttpURLConnection urlconn) throws IOException, MalformedURLException
{
    InputStream urlInputStream = null;
	byte[] buf = null;

    // A positive Content-Length only sets the buffer's starting size. The stream is always read to
    // its end whatever the header says.
    int contentLength = urlconn.getContentLength();

    try {
    	urlInputStream = urlconn.getInputStream();
        ByteArrayOutputStream baos = null;
        if(contentLength > 0) baos = new ByteArrayOutputStream(contentLength);
        else baos = new ByteArrayOutputStream();
        buf = new byte[512];
        int cc = 0;

        while ((cc = urlInputStream.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, cc);
        }
        buf = baos.toByteArray();
    } finally {
        if (urlInputStream != null) {
            try { urlInputStream.close(); } catch (Exception x) {}
        }
    }

	return buf;
}

/**
    Get charset of the url.
 * @param - url HttpURLConnection
 * @return String - charset. It may be null if charset was not find
 */
public static String getHttpCharset(HttpURLConnection conn) {
    String charset = null;
    String contentType = conn.getContentType();
    if (contentType != null) {
        String[] attributes = Parser.getTokenArray(contentType, ';');
        for (int i=0;i<attributes.length;i++) {
            int index = attributes[i].indexOf('=');
            if (index > 0) {
                if (attributes[i].substring(0, index).trim().equalsIgnoreCase("charset")) {
                    charset = attributes[i].substring(index+1).trim();
                    // Removes surrounding double quotes. Example: charset="utf-8" gives utf-8. A
                    // value of a single '"' would throw here.
                    if (charset.length() > 0 && charset.charAt(0) == '"')
                        charset = charset.substring(1, charset.length()-1);
                    break;
                }
            }
        }
    }
    return charset;
}

public static boolean isHTML(String url) throws IOException {
    // This asserts that it runs outside the server runtime.
    Debug.kcassert(!CRMRuntime.getInstance().isServer());
    URL httpUrl = null;
    try {
        httpUrl = new URL(url);
    } catch (MalformedURLException ex) {
        return false;
    }

    Proxy proxy = getProxyFromConfig(PROXY_GUI_CONTENT);
    HttpURLConnection urlconn = (HttpURLConnection)httpUrl.openConnection(proxy);
    urlconn.connect();
    // now we have the connection, see if the url is html
    String contentType = urlconn.getContentType();
    // Any content type that contains text/html counts as HTML, for example "text/html;
    // charset=utf-8".
    if (contentType == null || contentType.toLowerCase().indexOf("text/html") <= -1){
    	return false;
    } else {
        return true;
    }
}

public int validate(Proxy proxy) {
    String url = getUrl();
    if(url==null)
    {
   	 status = INVALID;    
    }
    else if(containsMacro(url))
    {
   	 status = UNVERIFIABLE;    	
    }
    else {
    
        URL httpUrl = null;
        try {
            httpUrl = new URL(url);
        } catch (MalformedURLException ex) {
            status = INVALID;
            return status;
        }

        try {
            // Open a connection to the url, connect and get status from the response
            HttpURLConnection urlconn = (HttpURLConnection)httpUrl.openConnection(proxy);
            
            // connect
            urlconn.connect();

            int responseCode = HttpURLConnection.HTTP_OK;
            // see if it is xslt namespace specification
            if(!XSL_NAMESPACE_URL.equalsIgnoreCase(url))
               responseCode = urlconn.getResponseCode();
           
            // Any 2xx response means VALID. Redirects and errors mean INVALID, as does any
            // exception from connecting.
            if (responseCode >= 200 && responseCode < 300) {
              status = VALID;
            } else {
              status = INVALID;
            }

        } catch (Exception x) {
            if (Debug.HT.isEnabled())
                Debug.HT.printException(x, "Error fetching: " + url);
            status = INVALID;
        }
    }
    return status;
}
    
private boolean containsMacro(String url) {
	return url.indexOf(MergeTag.TAG_LEFT_MARK) >= 0;	
}

/*
* url can be both absolute and relative
*/
public static int validateURL(String sURL, Proxy proxy) {
    URLLink link = new URLLink(sURL);
    return link.validate(proxy);
}

/*
* for GUI only
*/
public static int validateURLFromGUI(String url) {
    Proxy proxy = getProxyFromConfig(PROXY_GUI_CONTENT);
    return validateURL(url, proxy);
}

public static boolean validateSMSContentFromGUI(String url, String proxyType, String contentCharset, boolean isUnicode) throws BusinessObjectException
{
	int smsMaxLength = 0;
	int smsMinLength = 0;

	if (!isUnicode) {
		smsMaxLength = MaxSMSLength.getInstance().getInt();
		smsMinLength = MaxSMSLength.getInstance().getMinimumValue();
	}
	else {
		smsMaxLength = MaxSMSUnicodeLength.getInstance().getInt();
		smsMinLength = MaxSMSUnicodeLength.getInstance().getMinimumValue();
	}

	// When the configured maximum equals its minimum, the check is skipped and the content is
	// always accepted, without fetching it.
	if (smsMaxLength == smsMinLength) return true;

    try {
        // proxy
        Proxy proxy = getProxyFromConfig(proxyType);
        HttpURLConnection conn = fetchURL(url, proxy);

        // connect
        conn.connect();

        byte[] buf = fetchURLBytes(conn);

        String content = null;

   		// With no charset given, the platform default charset is used to decode the bytes.
   		if(contentCharset == null)
    		content = new String(buf);
    	else {
    		try {
    			content = new String(buf, contentCharset);
    		}catch(UnsupportedEncodingException e) {
    			if (Debug.HTV.isEnabled())
        			Debug.HTV.printException(e, "Encoding for " + url);
        		throw new BusinessObjectException("UnsupportedEncodingException:"+url);
            }
        }   
        // The check is strictly less than: content whose length equals the maximum returns false.
        if(content!=null &&content.length()<smsMaxLength)
         return true;
	} catch (MalformedURLException ex) {
        if (Debug.HTV.isEnabled())
            Debug.HTV.printException(ex, "Malformed URL " + url);
        throw new BusinessObjectException("MailformedURLException:"+url);
    } catch (IOException ex) {
        if (Debug.HTV.isEnabled())
            Debug.HTV.printException(ex, "IOException for " + url);
        throw new BusinessObjectException("IOException:"+url);
    }       
    
    return false;
}

public static boolean validateSMSContentFromGUI(String url, String contentCharset, boolean isUnicode) {
	return validateSMSContentFromGUI(url, PROXY_GUI_CONTENT, contentCharset, isUnicode );
}

public static boolean validateXHTMLContentFromGUI(String url,
	String contentCharset, int contentType)
{
	boolean bValid = false;
	try {
		// proxy
		Proxy proxy = getProxyFromConfig(PROXY_GUI_CONTENT);
		HttpURLConnection urlconn = fetchURL(url, proxy);
		// connect
		urlconn.connect();

		byte[] buf = fetchURLBytes(urlconn);
		// Empty or missing content returns false without being parsed.
		if(buf!=null && buf.length>0) {

            String headerCharset = getHttpCharset(urlconn);
            String content = ContentDecoder.getContentString(buf, headerCharset, contentType, contentCharset);

			ValidationHandler vh = new ValidationHandler(content, url);

            // call the validation parser  
            vh.parse();

            // now we have all the parsing errors
            List errors = vh.getErrors();  

            if ((errors == null) || errors.size() == 0) {
                bValid = true;
            } else {
                bValid = false;
            }
		}
        
	}catch(Exception ex) {
                
		throw new BusinessObjectException("Exception for " + url +
			" " + ex.getMessage());
	}

	return bValid;
}

    
/**
    Constucts proxy from the parameters
 */
public static Proxy getProxyFromConfig(String user) {
    // Settings are read from keys of the form "HT.<user>.ProxyHost", "HT.<user>.ProxyPort" and
    // "HT.<user>.UseProxy". Example: GuiContent reads "HT.GuiContent.UseProxy". Values are read
    // fresh on every call, bypassing the cache.
    String base = "HT." + user + ".";
    String host = ((StringSysParam)Config.getParam(base + "ProxyHost")).getValueNoCache();
    int port = ((PortSysParam)Config.getParam(base + "ProxyPort")).getValueNoCache();
    boolean use = ((BooleanSysParam)Config.getParam(base + "UseProxy")).getValueNoCache();
    if (!use)
        return Proxy.NO_PROXY;
    InetSocketAddress sa = new InetSocketAddress(host,port);
    return new Proxy(Proxy.Type.HTTP, sa);
}

public boolean hasBaseUrlFlag() {
	return baseUrlFlag;
}

public void setBaseUrlFlag(boolean baseUrlFlag) {
	this.baseUrlFlag = baseUrlFlag;
}

    
}
