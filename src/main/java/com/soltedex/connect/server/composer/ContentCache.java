package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.ErrorMonitor;
import com.solritra.common.lib.HashCache;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.content.ContentDecoder;
import com.soltedex.connect.common.content.ContentValidator;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.ExpiringHashCache;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.XSLTransformer;
import com.soltedex.connect.common.net.xml.tools.LoggingErrorListener;
import com.soltedex.connect.common.sysparam.composer.ContentCacheSize;
import com.soltedex.connect.common.sysparam.composer.MaxContentError;
import com.soltedex.connect.common.sysparam.composer.MaxFetchingThread;
import com.soltedex.connect.common.sysparam.composer.MessageBodyCharset;
import com.soltedex.connect.server.lib.EmailUrl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.util.Hashtable;

/**
 * KANA Connect Content Cache. Responsible for all operations related to the
 * caching or dynamic/XML/XSL content. The class has the following
 * functionality:
 * <ol>
 * <li>fetches and caches XSL object as well as content to be transformed by
 * the XSL</li>
 * <li>creates objects of PreparedContent class both for XML and other
 * types</li>
 * <li>provides the following methods:</li>
 * <ul>
 * <li>clear cache</li>
 * <li>get method which returns a PreparedContent object</li>
 * </ul>
 * </ol>
 * This is a singleton class: only one instance is constructed and it is held
 * within a static field.
 * 
 * @see PreparedContent
 * @see ExpiringHashCache
 */
public class ContentCache extends CRMObject {
  /** the singleton instance of this class */
  private static ContentCache instance = new ContentCache();

  /** Singleton accesor */
  public static ContentCache getInstance() {
    return instance;
  }

  /** maximum numer of threades that can fetch input data */
  private int MAX_FETCHING;

  /** current number of threads that are currently fetching data */
  private static int currentFetching = 0;

  /**
   * Lock object that no code in this class ever synchronizes on; the fetch throttle waits and
   * notifies on the cache instance itself.
   */
  private Object token = new Object();

  /** maximum number of objects that can be placed in the cache */
  private int MAX_SIZE;

  /** the cache of prepared content objects mapped to email url objects */
  private ExpiringHashCache htab = null;

  /** a cache of monitors for invalid XSL errors */
  private HashCache xslMonitorCache;

  /** enum containing different cache object types */
  private enum CachedObjectTypes {
    XSL_TYPE, // Prepared XSL
    MONITOR_TYPE, // ContentErrorMonitor for URL
    PREPARED_TYPE, // PreparedContent for URL
    XML_STATIC_TYPE
    // Unmodified XML content for static (non-dynamic) URL
  };

  /** maximum number of errors that can be seen by a given cache entry */
  private int MAX_ERROR;

  /** 
   * private constructor: reads the necessary values from the config and
   * constructs the cache object
   */
  private ContentCache() {
    // The sysparam singleton is locked so the three limits and the cache are read and built as one
    // step; the parameters are then registered as immutable, so these values hold for the life of
    // the singleton.
    synchronized (ContentCacheSize.getInstance()) {
      MAX_SIZE = ContentCacheSize.getInstance().getInt();
      htab = new ExpiringHashCache(MAX_SIZE);

      MAX_ERROR = MaxContentError.getInstance().getInt();
      MAX_FETCHING = MaxFetchingThread.getInstance().getInt();

      MaxContentError.getInstance().registerImmutableCached();
      ContentCacheSize.getInstance().registerImmutableCached();

      MaxFetchingThread.getInstance().registerImmutableCached();

      Debug.CFV.println("MAX_SIZE is: " + MAX_SIZE);
      Debug.CFV.println("MAX_ERROR is: " + MAX_ERROR);
      Debug.CFV.println("MAX_FETCHING is: " + MAX_FETCHING);
    }
  }

  /**
   * Method to remove all content from the cache
   */
  public synchronized void clearCache() {
    if (Debug.CFV.isEnabled()) {
      Debug.CFV.println("Cleared content cache");
    }

    htab.clear();
  }

  /**
   * Method to get PreparedContent object describing the way in which content
   * can be generated for the URL
   * @param emailUrl
   *        EmailUrl object for which we get the PC object
   * @return PreparedContent object for the email URL or null if none could be
   *         prepared
   */
  public PreparedContent get(EmailUrl emailUrl) {
    return get(emailUrl, null, null, "Composer");
  }

  /**
   * Method to get PreparedContent object describing the way in which content
   * can be generated for the URL
   * @param emailUrl
   *        EmailUrl object for which we get the PC object
   * @return PreparedContent object for the email URL or null if none could be
   *         prepared
   */
  public PreparedContent get(EmailUrl emailUrl, LoggingErrorListener xslCompilerEL,
      LoggingErrorListener xslExecutorEL, String proxyType) {

    // With no URL there is nothing to fetch or key on, so the status is left unchanged and null is
    // returned.
    if (emailUrl.getUrl() == null) return null;
    
    if (proxyType == null) proxyType = "Composer";
    
    long startTime;
    long endTime;

    Proxy proxy = URLLink.getProxyFromConfig(proxyType);

    String content = null;
    startTime = CRMTime.getCurrentMillis();
    endTime = 0;
    boolean hasAssociatedStylesheet = false;

    PreparedContent prepared = null;
    // The XML branch caches the compiled transformer per URL. A cache miss returns a
    // ContentErrorMonitor instead, which guards the stylesheet fetch.
    if (emailUrl.hasXML() && !emailUrl.getIsAttachment()) {

      Object obj = getFromCache(emailUrl, CachedObjectTypes.XSL_TYPE);
      if (obj != null) {
        endTime = CRMTime.getCurrentMillis() - startTime;
        Debug.CFV.println("Content for URL:[" + emailUrl.getUrl() + "]" + " fetched from cache in " + endTime
            + " ms");
      }
      // The proxy system properties are swapped in for the whole XSL path and restored in the
      // finally block, even on an early return.
      Hashtable<Integer, String> oldProxy = setProxyEnvironment(null, proxy);
      try {
        XSLTransformer trans;
        if (obj instanceof XSLTransformer) {
          trans = (XSLTransformer) obj;
        } else {
          // On a miss, getFromCache has stored this monitor under the monitor key, so repeated
          // failures for the URL accumulate on one instance.
          ContentErrorMonitor monitor = (ContentErrorMonitor) obj;
          content = fetchContentString(emailUrl, monitor, proxy);

          // Status 1 is the only success value set by the fetch methods; any other value means the
          // stylesheet could not be fetched.
          if (emailUrl.getStatus() != EmailUrl.SUCCESS) {
            return null;
          }

          try {
            startTime = CRMTime.getCurrentMillis(); // prepare for metrics
            // acquisition
            trans = new XSLTransformer(xslCompilerEL, xslExecutorEL); // create
            // For a document whose URL contains ".xml" and that names its own stylesheet, the
            // fetched content is the XML itself rather than a stylesheet.
            hasAssociatedStylesheet = hasAssociatedStylesheet(emailUrl, content);
            if (hasAssociatedStylesheet) {
              trans.setAssociatedStylesheet(content, emailUrl.getUrl());
            } else {
              trans.setUpXSLT(content, emailUrl.getBaseUrl());
            }
            endTime = CRMTime.getCurrentMillis() - startTime;
            Debug.CFV.println("Created XSL transformer object for URL:[" + emailUrl + "] in " + endTime + " ms");
          } catch (KcXmlException ex) {
            if (Debug.CFV.isEnabled()) {
              Debug.CFV.printException(ex, "XSL Exception for " + emailUrl);
            }
            logXSLListenerErrors(xslCompilerEL);

            // Compile errors are counted on a separate monitor cache, so a bad stylesheet
            // escalates independently of fetch failures.
            ContentErrorMonitor xslMon = getXslMonitor(emailUrl);
            if (xslMon.isAvailable()) {
              xslMon.failed("Invalid XSL " + emailUrl);
            }

            // Status 5 marks an XSL compile or transform failure. The transformer is not cached,
            // so the next call retries the compile.
            emailUrl.setStatus(EmailUrl.INVALID_XSL);
            return null;
          }

          safePutInCache(emailUrl, trans, CachedObjectTypes.XSL_TYPE);
        }

        String xml = emailUrl.getXml();

        // The XML to transform comes from the URL itself when set. Otherwise dynamic content is
        // fetched every time, while static content is cached under its own key.
        if (xml == null && emailUrl.hasXML() && !emailUrl.getIsAttachment()) {
          if (emailUrl.getIsDynamic()) {
            // When this call just fetched the stylesheet, that same content also serves as the XML
            // input, which is the associated-stylesheet case.
            if (content == null) {
              ContentErrorMonitor cem = new ContentErrorMonitor();

              Debug.CFV.println("Fetching dynamic content for URL:" + emailUrl.getUrl());

              content = fetchContentString(emailUrl, cem, proxy);
            }
          } else {
            obj = getFromCache(emailUrl, CachedObjectTypes.XML_STATIC_TYPE);

            if (obj instanceof String) {
              content = (String) obj;
            } else {
              if (content == null) {
                ContentErrorMonitor cem = new ContentErrorMonitor();

                Debug.CFV.println("Fetching static content for URL:" + emailUrl.getUrl());

                content = fetchContentString(emailUrl, cem, proxy);
              }

              // a failed fetch leaves content null; nothing to cache then
              if (content != null) {
                safePutInCache(emailUrl, content, CachedObjectTypes.XML_STATIC_TYPE);
              }
            }
          }

          // This also catches a failed fetch of the XML, which leaves status 2 or 3.
          if (emailUrl.getStatus() != EmailUrl.SUCCESS) return null;

          xml = content;
        }

        String result = null;
        try {
          startTime = CRMTime.getCurrentMillis(); // prepare to acquire

          Debug.CFV.println("Initiating XSL transformation for URL:" + emailUrl.getUrl());

          result = trans.transform(xml, null, false);

          endTime = CRMTime.getCurrentMillis() - startTime;
          Debug.CFV.println("XSL transformation for URL:" + emailUrl.getUrl() + " ended in " + endTime);

          if (Debug.XMLVV.isEnabled()) {
            Debug.XMLVV.println("XSL processing for " + emailUrl.getUrl() + " input: " + "\"" + xml + "\""
                + " output: " + "\"" + result + "\"");
          }
        } catch (KcXmlException ex) {
          logXSLListenerErrors(xslExecutorEL);
          Debug.CF.println(ex);
          emailUrl.setStatus(EmailUrl.INVALID_XSL);
          return null;
        } catch (RuntimeException e) {
          logXSLListenerErrors(xslExecutorEL);
          Errors.println(e, "Unexpected XSLT exception");

          // log config file
          StringBuffer sb = new StringBuffer("Unexpected XSLT exception - XSL:");
          sb.append(Util.newLine);
          sb.append(content == null ? "[null]" : content).append(Util.newLine);
          sb.append("Unexpected XSLT exception - XML:").append(Util.newLine);
          sb.append(xml == null ? "[null]" : xml).append(Util.newLine);
          Log.println(sb.toString());

          throw e;
        }

        // Status 3 marks a transform that produced no output.
        if (result == null) {
          emailUrl.setStatus(EmailUrl.NO_CONTENT);
          return null;
        }

        prepared = new PreparedContent(emailUrl, result, true);
      } finally {
        setProxyEnvironment(oldProxy, proxy);
      }
    } else { // "html" or other body types
      // Static content and attachments are cached whole as PreparedContent. The lookup and the
      // fetch happen under the cache lock, so concurrent callers for the same URL fetch only once;
      // other cache users wait for that time.
      if (!emailUrl.getIsDynamic() || emailUrl.getIsAttachment()) {
        synchronized (this) {
          Object obj = getFromCache(emailUrl, CachedObjectTypes.PREPARED_TYPE);
          if (obj instanceof PreparedContent) {
            emailUrl.setStatus(EmailUrl.SUCCESS);
            return (PreparedContent) obj;
          }

          ContentErrorMonitor monitor = (ContentErrorMonitor) obj;

          Debug.CFV.println("Initiating dynamic content preparation for URL:" + emailUrl.getUrl());

          prepared = prepare(emailUrl, monitor, proxy);

          // Only successful preparations are cached, so the monitor stays in place to count
          // failures and throttle retries.
          if (emailUrl.getStatus() == EmailUrl.SUCCESS) {
            safePutInCache(emailUrl, prepared, CachedObjectTypes.PREPARED_TYPE);
          }
          return prepared;
        }
      } else {
        // Dynamic content is never cached as PreparedContent. The monitor-key lookup only supplies
        // the per-URL error monitor, so the PreparedContent check here is defensive.
        Object obj = getFromCache(emailUrl, CachedObjectTypes.MONITOR_TYPE);

        if (obj instanceof PreparedContent) {
          emailUrl.setStatus(EmailUrl.SUCCESS);
          return (PreparedContent) obj;
        }

        ContentErrorMonitor monitor = (ContentErrorMonitor) obj;

        Debug.CFV.println("Initiating dynamic content preparation for URL:" + emailUrl.getUrl());

        prepared = prepare(emailUrl, monitor, proxy);
      }
    }

    return prepared;
  }

  /**
   * Log a errors and warnings reported by the XSL error listener to the
   * debug logs and to the error file.
   * @param errListener the XSL error listener.
   */
  private void logXSLListenerErrors(LoggingErrorListener errListener) {
    if (errListener == null) return;

    String messages = errListener.getErrorMessages();
    if (messages == null) return;

    if (Debug.CF.isEnabled()) {
      Debug.CF.println("XSL compiler error(s): " + messages);
    }
    if (errListener.hasErrors()) {
      Errors.println("XSL compiler error(s): " + messages);
    }
  }

  /**
   * Check to see if the XML has an associated stylesheet.
   * @param emailUrl The URL for the content of interest.
   * @param content The content.
   * @return returns true if the content has an associated stylesheet.
   */
  private boolean hasAssociatedStylesheet(EmailUrl emailUrl, String content) {
    boolean result = false;

    // The check applies only when ".xml" occurs past index 0 of the URL, and only the first 1000
    // characters are scanned for the processing instruction.
    if (emailUrl != null && (emailUrl.getUrl().lastIndexOf(".xml") > 0)) {

      if (content.length() > 1000) {
        // only the beginning of the document is searched
        content = content.substring(0, 1000);
      }
      if (content.indexOf("<?xml-stylesheet") >= 0) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Method that implements functionality of acquiring permission to fetch
   * content from one of the sources. If all the threads are busy
   * (currentFetching == MAX_FETCHING) then the thread that encounters the
   * situation will wait on this cache object. When a fetching thread reaches
   * termination in releaseContentFetchingToken() method, the counter of
   * downloading threads is decremented and this object is notified thus
   * waking up the waiting thread.
   */
  private void getContentFetchingToken() {
    synchronized (this) {
      // A MAX_FETCHING of zero or less turns throttling off. With a limit of 4, a fifth concurrent
      // fetcher waits until one releases.
      while (MAX_FETCHING > 0 && currentFetching >= MAX_FETCHING) {
        try {
          this.wait();
        } catch (InterruptedException ex) {
          // An interrupt is logged and the wait resumes, so the thread still blocks until a slot
          // frees.
          Errors.println(ex, "Unexpected interrupt");
        }
      }
      currentFetching++;
    }
  }

  /**
   * Method that implements functionality of releasing the permission to fetch
   * content. This is achieved by decrementing the counter of downloading
   * threads and notifying all threads waiting on this object. The threads
   * will wake up and attempt to acquire permission again
   */
  private synchronized void releaseContentFetchingToken() {
    // Every acquire is paired with this release in a finally block, so the counter cannot leak
    // when a fetch throws.
    currentFetching--;
    this.notifyAll();
  }

  /**
   * Get the monitor for invalid XSL errors from the HashCache, or create a new
   * one and put it into the cache.
   * @param url
   *        the url to build monitors from
   * @return the requested ErrorMonitor
   */
  private synchronized ContentErrorMonitor getXslMonitor(EmailUrl url) {

    if (xslMonitorCache == null) {
      xslMonitorCache = new HashCache(MAX_SIZE);
    }

    ContentErrorMonitor cachedEM = null;

    if (url == null) {
      if (Debug.CFV.isEnabled()) Debug.CFV.println("WARN: ContentCache.getXslMonitor called with null !!!");
    } else {
      cachedEM = (ContentErrorMonitor) xslMonitorCache.get(url);
    }

    if (cachedEM == null) {
      cachedEM = new ContentErrorMonitor("Invalid XSL Content Error");
      // A single escalation at count 1 stops the monitor on the first invalid-XSL failure.
      cachedEM.addEscalation(1, ErrorTypes.INVALID_XSL_CONTENT);
      // A null url still gets a fresh monitor and stores it under a null key.
      xslMonitorCache.put(url, cachedEM);
    }

    return cachedEM;
  }

  /**
   * Gets data associated with emailUrl object and valueType, or sets it to a
   * new ContentErrorMonitor if it doesn't already exist.
   * @param emailUrl
   *        Email URL in question
   * @param valueType
   *        Object type
   * @return Cached object for the emailUrl and valueType
   */
  private synchronized Object getFromCache(EmailUrl emailUrl, CachedObjectTypes valueType) {
    Object obj = safeGetFromCache(emailUrl, valueType);
    // A miss returns the monitor under the MONITOR_TYPE key, inserting one if absent, whatever type
    // was asked for. A later lookup of that type therefore gets the monitor, and callers must
    // handle either a monitor or the cached value.
    if (obj == null) {
      if (Debug.CFV.isEnabled()) {
        Debug.CFV.println("ContentCache doesn't have content for URL=" + emailUrl.getUrl());
      }

      Object stored = safeGetFromCache(emailUrl, CachedObjectTypes.MONITOR_TYPE);
      if (stored instanceof ContentErrorMonitor) {
        return stored;
      }

      ContentErrorMonitor monitor = new ContentErrorMonitor("Invalid URL Error " + emailUrl);

      // The monitor stops after MAX_ERROR failures.
      monitor.addEscalation(MAX_ERROR, ErrorTypes.INVALID_XSL_CONTENT);

      safePutInCache(emailUrl, monitor, CachedObjectTypes.MONITOR_TYPE);
      obj = monitor;
    } else {
      if (Debug.CFV.isEnabled()) {
        Debug.CFV.println("ContentCache has content for URL=" + emailUrl.getUrl());
      }
    }
    return obj;
  }

  /**
   * The method that fetches string content based on a URL passed. The method is
   * normally called by the get() method if the content of interest is not in
   * the cache. Note that the method will not make an attempt to download
   * content from any source if the monitor decides to stop the operation. The
   * actual operation is put inside fetching throttling methods's calls. When
   * fetched successfully, the status of emailurl is set. MD5 is not set here
   * @param emailUrl
   *        the URL of content to be downloaded
   * @param monitor
   *        the ContentErrorMonitor to be used for retrieving the content
   * @return the string containing the content or null if error
   */
  private String fetchContentString(EmailUrl emailUrl, ContentErrorMonitor monitor, Proxy proxy) {
    String content = null;

    // A stopped monitor skips the network entirely and returns null without touching the URL
    // status, so the caller sees whatever status was left before.
    if (!monitor.isAvailable()) {
      Debug.CF.println("Fetching content is not available for " + emailUrl.toString());
      return null;
    }

    getContentFetchingToken();

    try {
      long startTime = CRMTime.getCurrentMillis();

      if (Debug.CFV.isEnabled()) Debug.CFV.println("HTTP Fetch " + emailUrl.getUrl() + " with proxy " + proxy.toString());

      HttpURLConnection urlconn = URLLink.fetchURL(emailUrl.getUrl(), proxy);
      urlconn.connect();
      int responseCode = urlconn.getResponseCode();

      if (Debug.CFV.isEnabled()) Debug.CFV.println("HTTP Fetch " + emailUrl.getUrl() + " response " + responseCode);

      if (responseCode >= 200 && responseCode < 300) {
        // Status is set to 1 before the body is read. An empty or invalid body then drops it to 3,
        // so callers must recheck the status.
        emailUrl.setStatus(EmailUrl.SUCCESS);
        
        emailUrl.setContentTypeString(urlconn.getContentType());
        String headerCharset = URLLink.getHttpCharset(urlconn);
        byte[] bytes = URLLink.fetchURLBytes(urlconn);

        if (bytes != null && bytes.length > 0) {
          String charset = emailUrl.getBodyCharset();
          // The charset set on the URL wins; the system parameter is only the fallback.
          if (charset == null) charset = MessageBodyCharset.getInstance().getString();
          content = ContentDecoder.getContentStringAndReplaceCharset(bytes, headerCharset, emailUrl.getContentType(), charset, emailUrl.getContentCharset());
        }
        
        // Blank or invalid content counts as a monitor failure even after a 2xx response.
        if (content == null || content.trim().length() == 0 || !ContentValidator.getInstance().validate(content)) {
            if (Debug.CFV.isEnabled()) Debug.CFV.println("Null content fetched for " + emailUrl);

            emailUrl.setStatus(EmailUrl.NO_CONTENT);
            monitor.failed("No content: " + emailUrl);
        } else {
          monitor.succeeded();
        }
        
        long endTime = CRMTime.getCurrentMillis() - startTime;
        
        if (Debug.CFV.isEnabled()) Debug.CFV.println("String content for URL:[" + emailUrl.getUrl() + "]" + " has been fetched in " + endTime + " ms");
      } else {
        setFailure(emailUrl, monitor);
      }
    } catch (MalformedURLException ex) {
      setFailure(emailUrl, monitor);
      Debug.CF.println("fetching failed for " + emailUrl + " for " + monitor.toString());
    } catch (UnsupportedEncodingException ex) {
      setFailure(emailUrl, monitor);
      Debug.CF.println("fetching failed for " + emailUrl + " for " + monitor.toString() + ", Exception: " + ex);
    } catch (IOException ex) {
      setFailure(emailUrl, monitor);
      Debug.CF.println("fetching failed for " + emailUrl + " for " + monitor.toString());
    } finally {
      releaseContentFetchingToken();
    }

    return content;
  }

  /**
   * The method that fetches byte content based on a URL passed. The method is
   * normally called by the get() method if the content of interest is not in
   * the cache. Note that the method will not make an attempt to download
   * content from any source if the monitor decides to stop the operation. The
   * actual operation is put inside fetching throttling methods's calls. When
   * fetched successfully, the status of emailurl is set. MD5 is not set here
   * @param emailUrl
   *        the URL of content to be downloaded
   * @param monitor
   *        the ContentErrorMonitor to be used for retrieving the content
   * @return the byte array containing the content or null if error
   */
  private byte[] fetchContentBytes(EmailUrl emailUrl, ContentErrorMonitor monitor, Proxy proxy) {
    byte[] contentBytes = null;

    if (!monitor.isAvailable()) {
      Debug.CF.println("Fetching content is not available for " + emailUrl.toString());
      return null;
    }

    getContentFetchingToken();

    try {
      long startTime = CRMTime.getCurrentMillis();

      if (Debug.CFV.isEnabled()) Debug.CFV.println("HTTP Fetch " + emailUrl.getUrl() + " with proxy " + proxy.toString());

      HttpURLConnection urlconn = URLLink.fetchURL(emailUrl.getUrl(), proxy);
      urlconn.connect();
      int responseCode = urlconn.getResponseCode();

      if (Debug.CFV.isEnabled()) Debug.CFV.println("HTTP Fetch " + emailUrl.getUrl() + " response " + responseCode);

      if (responseCode >= 200 && responseCode < 300) {
        emailUrl.setStatus(EmailUrl.SUCCESS);
        emailUrl.setContentTypeString(urlconn.getContentType());
        contentBytes = URLLink.fetchURLBytes(urlconn);
        
        if (contentBytes == null || contentBytes.length == 0) {
            if (Debug.CFV.isEnabled()) Debug.CFV.println("Null content fetched for " + emailUrl);

            emailUrl.setStatus(EmailUrl.NO_CONTENT);
            monitor.failed("No content: " + emailUrl);
        } else {
          monitor.succeeded();
          
          long endTime = CRMTime.getCurrentMillis() - startTime;
          
          if (Debug.CFV.isEnabled()) Debug.CFV.println("Binary content for URL:[" + emailUrl.getUrl() + "]" + " has been fetched in " + endTime + " ms");
        }
      } else {
        setFailure(emailUrl, monitor);
      }
    } catch (MalformedURLException ex) {
      setFailure(emailUrl, monitor);
      Debug.CF.println("fetching failed for " + emailUrl + " for " + monitor.toString());
    } catch (IOException ex) {
      setFailure(emailUrl, monitor);
      Debug.CF.println("fetching failed for " + emailUrl + " for " + monitor.toString());
    } finally {
      releaseContentFetchingToken();
    }

    return contentBytes;
  }

  /**
   * Set an EmailUrl and its associated monitor to a failed state.
   * @param emailUrl
   *        The URL
   * @param monitor
   *        The monitor
   */
  private void setFailure(EmailUrl emailUrl, ErrorMonitor monitor) {
    // Status 2 marks a transport failure or a non-2xx response.
    emailUrl.setStatus(EmailUrl.FAILURE);
    monitor.failed("fetching failed for " + emailUrl);
  }

  /**
   * Prepares PreparedContent object based on the information in the EmailUrl
   * and ContentErrorMonitor objects. Attachments are fetched as bytes, other
   * content as a string. <strong> WARNING: The returned PreparedContent
   * object is null if the fetch did not leave the URL available. </strong>
   * @param emailUrl
   *        object containing the URL that needs to be prepared
   * @param monitor
   *        object that keeps track of the number of times a fetch error has
   *        occured
   */
  private PreparedContent prepare(EmailUrl emailUrl, ContentErrorMonitor monitor, Proxy proxy) {
    String content = null;
    PreparedContent prepared = null;
    if (emailUrl.getIsAttachment()) {
      byte[] contentBytes = fetchContentBytes(emailUrl, monitor, proxy);

      // A fetch that returns no content still sets status 3, so checking status alone decides
      // whether anything is built.
      if (emailUrl.getStatus() == EmailUrl.SUCCESS) {
        prepared = new PreparedContent(emailUrl, contentBytes);
      }
    } else {
      content = fetchContentString(emailUrl, monitor, proxy);
      if (emailUrl.getStatus() == EmailUrl.SUCCESS) {
        prepared = new PreparedContent(emailUrl, content);
      }
    }

    return prepared;
  }

  /**
   * Inserts the value passed by assigning a key combined from the URL and the
   * object type passed.
   * @param emailUrl
   *        Object with the URL to be inserted
   * @param value
   *        Object to be inserted
   * @param valueType
   *        Object type
   */
  private Object safePutInCache(EmailUrl emailUrl, Object value, CachedObjectTypes valueType) {
    if (emailUrl == null) throw new IllegalArgumentException("Invalid (null) emailUrl object");
    if (value == null) throw new IllegalArgumentException("Invalid (null) value object");

    String url = emailUrl.getUrl();
    Object key = null;

    // A URL without a string is keyed by the EmailUrl object itself, so value types are not
    // separated for such entries.
    if (url == null || url.length() == 0) {
      key = emailUrl;
    } else {
      key = url + valueType;
    }

    return htab.put(key, value);
  }

  /**
   * Reads value corresponding to the specified EmailUrl and valueType from the
   * cache
   * @param emailUrl
   *        Object with the URL to be read
   * @param valueType
   *        Object type to be read
   * @return Object that is stored in the cache or null if none is found
   */
  private Object safeGetFromCache(EmailUrl emailUrl, CachedObjectTypes valueType) {
    if (emailUrl == null) throw new IllegalArgumentException("Invalid (null) emailUrl object");

    String url = emailUrl.getUrl();
    Object key = null;

    if (url == null || url.length() == 0) {
      key = emailUrl;
    } else {
      key = url + valueType;
    }

    return htab.get(key);
  }

  // for communication of proxy configuration with the Java HTTP handler
  private static Integer HOST_KEY = 1;
  private static Integer PORT_KEY = 2;
  private static String NO_HOST = "<no host;>";
  private static String NO_PORT = "<no port;>";

  /**
   * Set or restore the J2SE proxy system properties "http.proxyHost" and
   * "http.proxyPort" to appropriate values.
   * <p>
   * You should always call this method twice for every URL connection: once
   * before obtaining the connection and once after.
   * @param old
   *        The return value of the previous call to this method, or else null
   *        if it's the first call. If null, this method will make changes
   *        (call System.setProperty twice if appropriate). If not null, this
   *        method only reverts those changes (also call System.setProperty
   *        twice if appropriate).
   * @param proxy
   *        The proxy to use. Its address must be an InetSocketAddress.
   * @return A reference for reverting the changes, if any, made by this call.
   *         In the parameter 'old' of a later call to this method, pass the
   *         reference you get here. The magical value is null if there are no
   *         changes made by the first call.
   */
  private Hashtable<Integer, String> setProxyEnvironment(Hashtable<Integer, String> old, Proxy proxy) {
    Hashtable<Integer, String> result = null;
    if (old != null) {
      if (old.get(HOST_KEY) != null && !NO_HOST.equals(old.get(HOST_KEY))) {
        System.setProperty("http.proxyHost", old.get(HOST_KEY));
        Debug.CFV.println("Restored system property <http.proxyHost> to: " + old.get(HOST_KEY));
      }
      if (old.get(PORT_KEY) != null && !NO_PORT.equals(old.get(PORT_KEY))) {
        System.setProperty("http.proxyPort", old.get(PORT_KEY));
        Debug.CFV.println("Restored system property <http.proxyPort> to: " + old.get(PORT_KEY));
      }
    } else if (proxy != null && proxy.type() != Proxy.Type.DIRECT) {
      result = new Hashtable<Integer, String>();
      // This cast fails unless the proxy address is an InetSocketAddress.
      InetSocketAddress sa = (InetSocketAddress) proxy.address();
      String host = sa.getHostName();
      int port = sa.getPort();
      String oldHost = System.setProperty("http.proxyHost", host);
      if (Debug.CFV.isEnabled()) Debug.CFV.println("Set system property <http.proxyHost> to: " + host);

      String oldPort = System.setProperty("http.proxyPort", Integer.toString(port));
      if (Debug.CFV.isEnabled()) Debug.CFV.println("Set system property <http.proxyPort> to: " + Integer.toString(port));

      result.put(HOST_KEY, oldHost == null ? NO_HOST : oldHost);
      result.put(PORT_KEY, oldPort == null ? NO_PORT : oldPort);
    }
    return result;
  }
}
