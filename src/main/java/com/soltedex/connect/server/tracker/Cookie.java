package com.soltedex.connect.server.tracker;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Cookie wrapper to ease serialization [this really is a struct].
 */
public class Cookie extends CRMObject
{
  private static final String DOMAIN = "domain";
  private static final String PATH = "path";
  private static final String COMMENT = "comment";
  private static final String VERSION = "version";
  private static final String SECURE = "secure";
  private static final String EXPIRES = "expires";
  private static final String MAX_AGE = "max-age";
  /**
   * SimpleDateFormat is not thread-safe; this shared instance is only used inside synchronized
   * (formatter) blocks.
   */
  private static SimpleDateFormat formatter = new SimpleDateFormat(
      "EEE, dd-MMM-yyyy HH:mm:ss z");
  static {
    // These date strings must be parsed in GMT time zone
    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

	private String name;
	private String value;
	private Date expirationDate;
	private long maxAge = 0;
	private String domain;
  private String path = "/";
  private String version = "1";

  public String getValue() {
    return value;
  }
  /**
   * This is useful for "deleting" a cookie, which (AFAICT) is
   * performed by setting the value to "" or null.
   * @param value
   */
  public void setValue(String value) {
    this.value = value;
  }
  public String getDomain() {
    return domain;
  }
  public void setDomain(String domain) {
    this.domain = domain;
  }
  public Date getExpirationDate() {
    return expirationDate;
  }
  public void setExpirationDate(Date date) {
    this.expirationDate = date;
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public long getMaxAge()
  {
    return maxAge;
  }
  public void setMaxAge(long maxAge)
  {
    // Negative values are ignored, leaving the old age and date; zero sets the expiry to now.
    if (maxAge < 0)
      return;
    this.maxAge = maxAge;
    Date date = new Date();
    // maxAge is in seconds; e.g. 3600 sets expiry one hour after this call.
    this.expirationDate = new Date(date.getTime() + maxAge * 1000);
  }
  public String getPath() {
    return path;
  }
  public void setPath(String path) {
    this.path = path;
  }

  /**
   * Utility method to create a Cookie object from a Set-Cookie string.
   * @param cookieStr
   * @return Cookie object
   */
  public static Cookie createFromSetCookieString(String cookieStr) {
    // The first token must be the name=value pair; remaining tokens are attributes. A first token
    // with no "=" gives null.
    String vals[] = Parser.getTokenArray(cookieStr, ';');
    if (vals.length == 0)
      return null;
    Cookie cookie = createCookieByNameValue(vals[0]);
    if (cookie != null) {
      for (int i = 1; i < vals.length; i++) {
        cookie.setCookieAttr(vals[i]);
      }
    }
    return cookie;
  }

  /**
   * Utility method tp create an array of Cookie objects from the Cookie string
   * header in an http request.
   *
   * @param cookies Cookie string
   * @return Array of Cookie
   */
  public static Cookie[] createFromCookieString(String cookies) {
    Cookie[] cookieArray = new Cookie[0];

    // A null header gives an empty array, never null; tokens without "=" are skipped.
    if (cookies == null) return cookieArray;

    String[] vals = Parser.getTokenArray(cookies,';');
    VArray interArray = new VArray();
    for (int i=0; i < vals.length; i++) {
      Cookie cookie = createCookieByNameValue(vals[i]);
      if (cookie != null) {
        interArray.addElement(cookie);
      }
    }

    cookieArray = new Cookie[interArray.size()];
    for (int i=0; i < cookieArray.length; i++) {
      cookieArray[i] = (Cookie) interArray.elementAt(i);
    }
    return cookieArray;
  }

  /**
   * This turns one portion of a Set-Cookie string into a Cookie object.
   * Note that each value could be the name/value pair or one of the attributes,
   * that is format will be one of the following:
   *
   * Name=Value
   * Expires=Date
   * Max-Age=Seconds
   * Domain=Domain
   * Path=Url
   * Secure
   * Version=Version
   *
   * @param nameValue string representation of the cookie
   * @return Cookie
   */
  private static Cookie createCookieByNameValue(String nameValue) {
    // Splits at the first "=", so "a=b=c" gives name "a" and value "b=c".
    int index = nameValue.indexOf("=");
    if (index == -1)
      return null;
    String fieldName = nameValue.substring(0, index).trim();
    String fieldValue = nameValue.substring(index + 1).trim();
    Cookie cookie = new Cookie();
    cookie.setName(fieldName);
    cookie.setValue(fieldValue);
    return cookie;
  }

  private void setNameValuePair(String nameValue) {
    int index = nameValue.indexOf("=");
    if (index == -1) return;
    String fieldName = nameValue.substring(0, index).trim();
    String fieldValue = nameValue.substring(index + 1).trim();
    setName(fieldName);
    setValue(fieldValue);
  }

  /**
   * Sets the cooke attribute based on field name and value.
   *
   * @param nameValue name/value String for the attribute
   */
  private void setCookieAttr(String nameValue) {
    int index = nameValue.indexOf("=");
    // check that there is a = sign
    if (index == -1) return;
    // Attribute names are matched case-insensitively; values keep their case. Flags without "=",
    // such as Secure, are ignored, as are max-age and version.
    String fieldName  = nameValue.substring(0, index).trim().toLowerCase();
    String fieldValue = nameValue.substring(index + 1).trim();

    // parse out the field value
    if (fieldName.equals(EXPIRES)) {
      try {
        // check the date to parse
        String vals[] = Parser.getTokenArray(fieldValue, ' ');
        // now parse the date value
        if (vals.length == 4) {
          Date date = null;
          synchronized (formatter)
          {
            date = formatter.parse(fieldValue);
          }
          setExpirationDate(date);
        }
      } catch (RuntimeException ex) {
        Log.println("RuntimeException: Expiration value " + fieldValue +
                    " could not be parsed by SimpleDateFormat.");
        Log.println(ex.getMessage());
      } catch (ParseException ex) {
        Log.println("ParseException: Expiration value " + fieldValue +
                    " could not be parsed by SimpleDateFormat.");
        Log.println(ex.getMessage());
      }
    } else if (fieldName.equals(PATH)) {
      setPath(fieldValue);
    } else if (fieldName.equals(DOMAIN)) {
      setDomain(fieldValue);
    }
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // A null name or value prints as "null"; path is always written, domain only when set.
    buffer.append(name).append("=");
    buffer.append(value).append("; ");
    buffer.append(PATH).append("=").append(path).append("; ");
    if (expirationDate != null) {
        try {
          String expires;
          synchronized (formatter)
          {
            expires = EXPIRES + "=" + formatter.format(expirationDate) + "; ";
          }
          buffer.append(expires);
        } catch (StringIndexOutOfBoundsException ex) {
          Log.println("Expiration value " + expirationDate +
                      " could not be parsed by SimpleDateFormat.");
          Log.println(ex.getMessage());
        }
      }
    if (domain != null)
      buffer.append(DOMAIN).append("=").append(domain).append("; ");
    return buffer.toString();
  }
}
