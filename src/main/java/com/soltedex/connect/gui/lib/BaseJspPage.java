/*
 * Turns an HTTP request, or a URI plus a raw query string, into a table of named parameters and
 * offers typed getters and URL-rebuilding helpers over it. Either setURL variant resets the table,
 * the URI and the query string together. Each value is stored as a String, or as a VArray when the
 * name carries several values. When the input-filtering system parameter is on, listed content
 * fields have markup escaped while merge-tag delimiters are kept. The typed getters turn missing
 * or unparseable values into defaults or zero rather than throwing, and the nav_button helpers
 * report which form button was pressed.
 */
package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.content.MergeTag;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.URLDecoder;
import com.soltedex.connect.common.sysparam.content.UseInputFiltering;
import com.soltedex.connect.common.sysparam.internationalization.GuiCharset;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class BaseJspPage extends CRMObject implements ParametersConstants {

  /**
   * Maps each parameter name to a String, or to a VArray of Strings when the name appears more
   * than once; every getter below has to handle both shapes.
   */
  protected Hashtable params = new Hashtable();
  protected String queryString = "";
  protected String thisURI = "";
  /**
   * Starts as English and is replaced by the request's locale only in the request constructor.
   */
  public Locale loc = Locale.ENGLISH;

  public BaseJspPage() {
  }

  public BaseJspPage(HttpServletRequest request) {
	loc = request.getLocale();
    setURL(request);
  }

  public BaseJspPage(String URI, String query) {
    setURL(URI, query);
  }

  public void setURL(HttpServletRequest request) {
    if (request != null) {
      params = new Hashtable();
      thisURI = request.getRequestURI();

      // Kept as the raw query text and used by the thisQueryWithout and thisPage helpers; it may
      // be null when the request has no query.
      queryString = request.getQueryString();

      String pagePath = getPagePath(request);
      String val = null;
      String name = null;
      String[] vals = null;
      VArray varray = null;
      Enumeration en = request.getParameterNames();
      while (en.hasMoreElements()) {
        try {
          name = (String) en.nextElement();
          vals = request.getParameterValues(name);
          // Names with several values become a VArray and single values a plain String; a null
          // entry is stored as "" so element positions still match the request.
          if (vals.length > 1) {
            varray = new VArray();
            for (int i = 0; i < vals.length; i++) {
              String str = "";
              if (vals[i] != null) {
            	  str = vals[i];
            	  // Filtering runs before the charset conversion, so the escaping works on the raw
            	  // ISO-8859-1 decoded text.
            	  if(UseInputFiltering.getInstance().getBoolean())
            		  str = filterParameter(name, str, pagePath);
            	  str = getUnicodeString(str);
              }  
              varray.addElement(str);
            }
            params.put(name, varray);
          } else {
            val = request.getParameter(name);
            String str = "";
            if(val != null){
            	str = val;
            	if(UseInputFiltering.getInstance().getBoolean())
                    str = filterParameter(name, str, pagePath);
            	str = getUnicodeString(str);
            }	
            params.put(name, str);
          }
        } catch (Exception ex) {
          // ignored;
        }
      }
    }
  }
  
  private static String getPagePath(HttpServletRequest request) {
    String servletPath = request.getServletPath();
    String pathInfo = request.getPathInfo();
    return (servletPath == null ? "" : servletPath)
        + (pathInfo == null ? "" : pathInfo);
  }

  private String filterParameter(String name, String parameter, String from){
	// Any path containing "admin.jsp" is returned untouched, so admin pages keep their markup.
	if(from.contains("admin.jsp")){
	  return parameter;
	}
	// Only these content field names get merge-tag-aware filtering; all other names go straight
	// through filterString at the end of the method.
	if(name.equals("subject") || name.equals("sender") || name.equals("html") || name.equals("text") 
			|| name.equals("aol") || name.equals("shorttext") || 
			name.equals("referral")){
	  int indexStart = parameter.indexOf(MergeTag.TAG_LEFT_MARK);
	  int indexEnd = parameter.indexOf(MergeTag.TAG_RIGHT_MARK);
	  int fromIndex = 0;
	  StringBuilder builder = new StringBuilder();
	  // The loop needs a left mark that comes no later than a right mark; with no such pair the
	  // whole value is filtered as plain text.
	  if(indexStart != -1 && indexEnd != -1 && indexStart <= indexEnd){
	    while(indexStart != -1 && indexEnd != -1 && indexStart <= indexEnd){
	      builder.append(filterString(parameter.substring(fromIndex, indexStart)));
	      // Min keeps the tag body from starting past the right mark when the two marks overlap.
	      int innerStart = Math.min(indexStart + String.valueOf(MergeTag.TAG_LEFT_MARK).length(), indexEnd);
	      // The tag delimiters are copied as they are, while the text before the tag and the tag
	      // body are escaped, so merge tags survive filtering.
	      builder.append(parameter.substring(indexStart, innerStart));
	      builder.append(filterString(parameter.substring(innerStart, indexEnd)));
	      // Two characters starting at the right mark are copied as the closing delimiter and
	      // scanning resumes right after them.
	      builder.append(parameter.substring(indexEnd, indexEnd+2));
	      fromIndex = indexEnd+2;
	      indexStart = parameter.indexOf(MergeTag.TAG_LEFT_MARK, fromIndex);
	      indexEnd = parameter.indexOf(MergeTag.TAG_RIGHT_MARK, fromIndex);
	    }
	    // Text after the last tag is filtered too; a value ending exactly at a tag adds nothing.
	    if(fromIndex < parameter.length())
	      builder.append(filterString(parameter.substring(fromIndex)));
	    return builder.toString();
	  }
	} 
    return filterString(parameter);
  }
  
  private String filterString(String parameter){
	if(parameter.length() == 0) return parameter;
	// Script openings are removed before "<" is escaped, because after escaping they would read
	// "&lt;script" and no longer match; the javascript: pattern likewise runs before quotes are
	// escaped, and its "\"\"" replacement then becomes two &quot; entities.
	parameter = parameter.replaceAll("<[\\s]*((?i)script)", "")
						 .replaceAll("</script>", "")
						 .replaceAll("<", "&lt;")
						 .replaceAll(">", "&gt;")
						 .replaceAll("eval\\((.*)\\)", "")
          				 .replaceAll("[\\\"\\'][\\s]*((?i)javascript):(.*)[\\\"\\']", "\"\"")
          				 .replaceAll("'", "&#39;")
          				 .replaceAll("\"", "&quot;");
    return parameter;
  }

  private String getUnicodeString(String byteStr) {
    String unicodeStr = null;
    try {
      // The servlet container decodes the value as ISO-8859-1; taking those bytes back and
      // decoding them with the GUI charset recovers characters sent in that charset.
      byte[] bytes = byteStr.getBytes("ISO-8859-1");
      unicodeStr = new String(bytes, getInputCharset());
    } 
    catch (UnsupportedEncodingException e) {
      unicodeStr = e.toString();
    }
    return unicodeStr;
  }
  
  private String getCharset(){
	  // Read without the cache, so a change to the GUI charset takes effect on the next parameter.
	  return GuiCharset.getInstance().getValueNoCache();
  }
  
  private String getInputCharset(){
	  return getCharset();
  }

  public void setURL(String URI, String query) {
    params = new Hashtable();
    thisURI = URI;
    queryString = query;
    if (queryString != null) {
      String val = null;
      String name = null;
      String par = null;
      // Pairs are split on "&" and then on "=", so "a=1=2" stores only "1" for a, and a name with
      // no value throws inside the try and is skipped.
      StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
      while (tokenizer.hasMoreTokens()) {
        par = tokenizer.nextToken();
        StringTokenizer tokenizer2 = new StringTokenizer(par, "=");
        try {
          name = tokenizer2.nextToken();
          val = tokenizer2.nextToken();
          if (val == null) val = "";
          else val = getUnicodeString(val);
          // A repeated name turns its stored String into a VArray, e.g. "id=3&id=5" leaves id as
          // VArray [3, 5].
          if (params.containsKey(name)) {
            params.put(name, addVArray(name, val));
          } else {
            params.put(name, val);
          }
        } catch (Exception ex) {
          // ignored;
        }
      }
    }
  }

  public HttpServletRequest getRequest() {
    return BaseServlet.getRequest();
  }

  public String getPageURI() {
    return BaseServlet.getRequest().getRequestURI();
  }

  private VArray addVArray(String name, String val) {
    VArray p = null;
    Object obj = params.get(name);
    // The first value seen was stored as a String, so it is wrapped together with the new one in a
    // fresh VArray.
    if (!(obj instanceof VArray)) {
      p = new VArray();
      p.addElement(obj);
    } else {
      p = (VArray) obj;
    }
    p.addElement(val);
    return p;
  }

  protected long[] getArryLongParam(String name) {
        long[] val;
        try {
                // Three cases: a VArray is parsed element by element with 0 for bad entries; a
                // single String makes this cast throw, giving a one-element array; an absent name
                // gives null, so size() throws and an empty array is returned.
                VArray valArray = (VArray) params.get(name);
                val = new long[valArray.size()];
                for (int i = 0; i < valArray.size(); i++) {
                        try {
                                val[i] = Long.parseLong((String) valArray.elementAt(i));
                        } catch (Exception ex) {
                                val[i] = 0L;
                        }
                }
        }
        catch (Exception ex) {
                if (isQueryParamExist(name)) {
                        val = new long[1];
                        val[0] = getLongParam(name);
                }
                else {
                        val = new long[0];
                }
        }
        return val;
  }
  
  /**
   * This method retreives the parameters with the same name, an returns them
   * as array of double.
   * @param name the parameter name
   * @param rightDigits the number of right digits
   * @return the array of double
   */
  protected double[] getArrayDoubleParam(String name, int rightDigits) {
        // Scale factor for rounding, e.g. rightDigits 2 turns 1.236 into 123.6, Math.round gives
        // 124, and dividing by 100 gives 1.24.
        double p = Math.pow(10, rightDigits);
        double[] val;
        try {
                VArray valArray = (VArray) params.get(name);
                val = new double[valArray.size()];
                for (int i = 0; i < valArray.size(); i++) {
                        try {
                                Double d = new Double((String) valArray.elementAt(i));
                                double my_val = d.doubleValue() * p;
                                val[i] = Math.round(my_val) / p;
                        } catch (Exception ex) {
                                val[i] = 0.0;
                        }
                }
        }
        catch (Exception ex) {
                if (isQueryParamExist(name)) {
                        val = new double[1];
                        val[0] = getDoubleParam(name, rightDigits);
                }
                else {
                        val = new double[0];
                }
        }
        return val;
  }

  /**
   * This method retreives the parameters with the same name, from given browser locale, an returns them
   * as array of double.
   * @param name the parameter name
   * @param rightDigits the number of right digits
   * @return the array of double
   */
  protected double[] getArrayDoubleParamBrowserLocale(String name, int rightDigits, Locale locale) {
	double p = Math.pow(10, rightDigits);
	double[] val;
	try {
	  VArray valArray = (VArray) params.get(name);
	  val = new double[valArray.size()];
	  for (int i = 0; i < valArray.size(); i++) {
	    try {
		  String strVal = (String) valArray.elementAt(i);
		  // Parsed with the given locale, so a German locale reads "1,5" as 1.5 where the default
		  // parse would not.
		  Number n = NumberFormat.getInstance(locale).parse(strVal);
		  double my_val = n.doubleValue() * p;
		  val[i] = Math.round(my_val) / p;
		} catch (Exception ex) {
		  val[i] = 0.0;
		}
	  }
	}
	catch (Exception ex) {
	  if (isQueryParamExist(name)) {
	    val = new double[1];
		val[0] = getDoubleParamBrowserLocale(name, rightDigits, locale);
	  }
	  else {
	    val = new double[0];
	  }
	}
	return val;
  }

  protected VArray getArrayStringParam(String name) {
    // A single String value is wrapped in a new VArray and an absent name gives an empty one, so
    // callers can always iterate the result.
    if (isQueryParamExist(name)) {
      if (params.get(name) instanceof VArray) {
        return (VArray) params.get(name);
      }
      else {
        VArray vA = new VArray();
        vA.addElement(params.get(name));
        return vA;
      }
     }
    return new VArray();
  }

  protected String getStringParam(String name, String def) {
    // The cast throws ClassCastException when the name holds several values.
    String val = (String) params.get(name);
    if (val == null)
      return def;

    return val;
  }
  
  protected String getStringParam(String name) {
    String val = (String) params.get(name);
    if (val == null)
      val = "";

	return val;
  }
  
  protected Date getDateParam(String name, Date defaultValue) {
    String val = (String)params.get(name);
    if (null == val) {
      return defaultValue;
    }
    // The pattern comes from the browser locale's date-time format, and the value is URL-decoded
    // before parsing; a ParseException gives the default.
    SimpleDateFormat df = new SimpleDateFormat(Localizer.getDateTimeFormatterString(Localizer.getBrowserLocale()));
    try {
      return df.parse(URLDecoder.decode(val));
    } catch (ParseException de) {
    //ignored;
  }
    return defaultValue;
  }
  
  protected boolean getBoolParam(String name, boolean defaultVal) {
    String val = (String) params.get(name);
    if (val == null)
      return defaultVal;
    // Only a value that parses to the integer 1 counts as true, so "true" or "yes" read as false.
    return getIntParam(name) == 1;
  }

  /**
   *	Return boolean parameter value for specified name
   */
	protected boolean getBoolParam(final String name) {
		return getBoolParam(name, false);
	}

  protected long getLongParam(String name, long defaultVal) {
    String val = (String) params.get(name);
    // The default is used only when the name is absent; a present but non-numeric value still
    // yields 0 from the one-argument form.
    if (val == null)
      return defaultVal;
    return getLongParam(name);
  }
  
	protected long getLongParam(String name) {
		long val;
		try {
			val = Long.parseLong((String) params.get(name));
		}
		catch (Exception ex) {
			val = 0L;
		}

    return val;
  }
  protected int getIntParam(String name, int defaultVal) {
    String val = (String) params.get(name);
    if (val == null)
      return defaultVal;
    return getIntParam(name);
  }

  protected int getIntParam(String name) {
	int val;
    try {
        // A missing name (null), text that is not an integer and a multi-valued name all give 0.
        val = Integer.parseInt((String) params.get(name));
    }
    catch (Exception ex) {
        val = 0;
    }

    return val;
  }

    /**
     * @param name Name of parameter to check
     * @return returns true if given parameter has integer type
     */
    protected boolean isParamInt(String name){
    try {
        // Unlike getIntParam, this tells a stored "0" apart from an absent or non-numeric value.
        Integer.parseInt((String) params.get(name));
        return true;
    }
    catch (Exception ex) {
        return false;
    }
    }

    protected int[] getArrayIntParam(String name) {
        int[] val;
        try {
            VArray valArray = (VArray) params.get(name);
            val = new int[valArray.size()];
            for (int i = 0; i < valArray.size(); i++) {
                try {
                    val[i] = Integer.parseInt((String) valArray.elementAt(i));
                } catch (Exception ex) {
                    val[i] = 0;
                }
            }
        }
        catch (Exception ex) {
            if (isQueryParamExist(name)) {
                val = new int[1];
                val[0] = getIntParam(name);
            }
            else {
                val = new int[0];
            }
        }
        return val;
    }


	protected long[] getArrayLongParam(String name) {
		long[] val;
		try {
			VArray valArray = (VArray) params.get(name);
			val = new long[valArray.size()];
			for (int i = 0; i < valArray.size(); i++) {
				try {
					val[i] = Long.parseLong((String) valArray.elementAt(i));
				}
				catch (Exception ex) {
					val[i] = 0;
				}
			}
		}
		catch (Exception ex) {
			if (isQueryParamExist(name)) {
				val = new long[1];
				val[0] = getLongParam(name);
			}
			else {
				val = new long[0];
			}
		}
		return val;
	}

  protected double getDoubleParam(String name, double rightDigits) {
	double val;  
	try {
      // rightDigits is a double here, so a fractional value is passed straight to Math.pow.
      double p = Math.pow(10, rightDigits);
      Number n = 
        NumberFormat.getInstance().parse((String) params.get(name));
      val = n.doubleValue() * p;
      val = Math.round(val) / p;
    }
    catch (Exception ex) {
        val = 0d;
    }

    return val;
  }

  /**
   * This method retreives the parameter, from given browser locale, named <i>name</i> 
   * and returns its value as double, rounded to <i>rightDigits</i> digits
   * after the decimal point.
   * @param name the parameter name
   * @param rightDigits the number of right digits
   * @param locale the locale used to parse the value
   * @return the value of the parameter in double format
   */
  protected double getDoubleParamBrowserLocale(String name, double rightDigits, Locale locale) {
	double val;
	try {
	  double p = Math.pow(10, rightDigits);
	  Number n = 
      NumberFormat.getInstance(locale).parse((String) params.get(name));
	  val = n.doubleValue() * p;
	  val = Math.round(val) / p;
	}
	catch (Exception ex) {
	  val = 0d;
	}

	return val;
  }

  public String thisQueryWithout(String i_query, String i_paramName) {
    String query = "";
    String p = "";
    if (i_query != null && !i_query.equals("")) {
      // Names are compared without regard to case, e.g. removing "b" from "a=1&B=2&c=3" gives
      // "a=1&c=3".
      String paramName = i_paramName.toLowerCase();
      StringTokenizer tokenizer = new StringTokenizer(i_query, "&");
      while (tokenizer.hasMoreTokens()) {
        p = tokenizer.nextToken();
        StringTokenizer tokenizer2 = new StringTokenizer(p, "=");
        if (!tokenizer2.nextToken().toLowerCase().equals(paramName)) {
          query += p + "&";
        }
      }
      // Each kept pair was followed by "&", so the last one is trimmed; if every pair is removed
      // the result is "".
      if (query.endsWith("&"))
        query = query.substring(0, query.length() - 1);
    }
    return query;
  }

  public String thisQueryWithout(String i_paramName) {
    return thisQueryWithout(queryString, i_paramName);
  }

  public String thisQueryWithoutValue(String i_paramName) {
    String query = thisQueryWithout(i_paramName);
    // Returns a query ending in "name=" so a caller can append the new value directly.
    if (query.equals("")) return i_paramName + "=";
    return query + "&" + i_paramName + "=";
  }

  public String thisPageWithoutValue(String i_URL, String i_paramName) {
    String res = thisPageWithout(i_URL, i_paramName);
    if (res.indexOf("?") < 0)
      res += "?";
    else
      res += "&";
    res += i_paramName + "=";
    return res;
  }

  public String thisPageWithoutValue(String i_paramName) {
    String url = thisURI;
    if (queryString != null) {
      // Rebuilds the current full URL so the URL variant can strip the parameter from its query
      // part.
      url += "?" + queryString;
    }
    return thisPageWithoutValue(url, i_paramName);
  }

  public String thisPageWithout(String i_URL, String i_paramName) {
    String uri = null;
    String query = null;
    String res = "";
    // Splitting on "?" gives the URI first and the query second; a missing query makes the second
    // nextToken throw and the URI is returned as it is.
    StringTokenizer tokenizer = new StringTokenizer(i_URL, "?");
    try {
      uri = tokenizer.nextToken();
      query = tokenizer.nextToken();
    } catch (NoSuchElementException ex) {
      // no query part
      if (uri == null) uri = i_URL;
      return uri;
    }
    query = thisQueryWithout(query, i_paramName);
    if (query.equals(""))
      res = uri;
    else
      res = uri + "?" + query;
    return res;
  }

  public String thisPageWithout(String i_paramName) {
    String query = thisQueryWithout(i_paramName);
    if (query.equals(""))
      return thisURI;
    return thisURI + "?" + query;
  }

  public String getQueryParam(String name) {
    String val = (String) params.get(name);
    if (val == null)
      return "";
    // The value is returned as stored, after filtering and charset conversion, with no URL
    // encoding.
    return name + "=" + val;
  }

  public boolean isQueryParamExist(String name) {
    Object val = params.get(name);
    return val != null;
  }

  public String getQueryParams(String i_params) {
    String p = null;
    String val = "";
    String res = "";
    // The names are comma-separated and each present one adds "name=value&", e.g. "a,b" with only
    // a=1 present gives "a=1&" with the trailing "&" left on.
    StringTokenizer tokenizer = new StringTokenizer(i_params, ",");
    while (tokenizer.hasMoreTokens()) {
      p = tokenizer.nextToken();
      val = getQueryParam(p);
      if (!val.equals(""))
        res += getQueryParam(p) + "&";
    }
    return res;
  }

  public String toCurrencyString (double in) {
    // Formats with the JVM default locale's currency, not with loc.
    NumberFormat form = NumberFormat.getCurrencyInstance();
    return form.format(in);
  }

  public String update() {
    // Prints a debug line and returns null.
    Debug.CE.println("updating BaseJspPage!");
    return null;
  }

  public void save() {
  }

  public int getNextPageToDisplay() {
    return 0;
  }

  public String getRedirectUrl() {
    return null;
  }

  public String getErrorMessage() {
    return null;
  }

  /*
    The following methods help in processing button clicks.
    The clicked button's value is read from the "nav_button" parameter.
 */

  public boolean doneClicked() {
    return buttonClicked("done");
  }

  public boolean okClicked() {
    return buttonClicked("ok");
  }

  public boolean cancelClicked() {
    return buttonClicked("cancel");
  }

  public boolean viewClicked() {
    return buttonClicked("view");
  }

  public boolean nextClicked() {
    return buttonClicked("next");
  }

  public boolean prevClicked() {
    return buttonClicked("prev");
  }

  public boolean editClicked() {
    return buttonClicked("edit");
  }

  public boolean submitClicked() {
	  // Unlike the nav_button checks, this only tests whether a "submit" parameter was sent at
	  // all.
	  return isQueryParamExist("submit");
  }

  public boolean newCustomerClicked() {
    return buttonClicked("newCustomer");
  }

  protected boolean buttonClicked(String butName) {
    // getStringParam returns "" for an absent name, so the null test never matters and no button
    // matches.
    String button = getStringParam("nav_button");
    if (button != null && button.equals(butName)) {
      return true;
    }
    return false;
  }

  /**
   * @return user specific date format string formatted for JavaScript, e.g.,
   * "MM/dd/yyyy" becomes "mm/dd/yy".
   */
  public static String getDateFormatJS() {
    String dateFormat = Localizer.getDateFormatterString(Localizer
        .getBrowserLocale());
    return dateFormat.replace("D", "d").replace("M", "m").replace("yyyy", "yy");
  }

  /**
   * @return user specific date-time format string without the date format part,
   * formatted for JavaScript.
   */
  public static String getTimeFormatJS() {
    String dateTimeFormat = Localizer.getDateTimeFormatterString(Localizer
        .getBrowserLocale());
    String dateFormat = Localizer.getDateFormatterString(Localizer
        .getBrowserLocale());
    // Removing the date pattern from the date-time pattern leaves the time part, e.g. "MM/dd/yyyy
    // HH:mm a" becomes " HH:mm a", then "hh:mm t" after the replacements and trim.
    String timeFormat = dateTimeFormat.replace(dateFormat, "");
    return timeFormat.replace("H", "h").replace("M", "m").replace("a", "t")
        .trim();
  }

  /**
   * generate string representation of the <code>date</code>
   * <p>
   *
   * @param date
   *          date to convert
   * @return user specific date format. empty string if <code>date</code> is
   *         null.
   */
  public static String formatDate(Date date) {
    if (null == date)
      return "";
    String dateTimeFormat = Localizer.getDateTimeFormatterString(Localizer
        .getBrowserLocale());
    // Uses the full date-time pattern of the browser locale, so the output includes the time as
    // well as the date.
    DateFormat fmt = new SimpleDateFormat(dateTimeFormat);
    return fmt.format(date);
  }
}
