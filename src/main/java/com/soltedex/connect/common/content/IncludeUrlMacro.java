/*
 * Macro that replaces an include tag with content fetched from a URL through the shared content
 * cache, falling back to the URL text itself when nothing is returned; the no-argument form yields
 * an empty string.
 */
package com.soltedex.connect.common.content;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.ContentCache;
import com.soltedex.connect.server.composer.PreparedContent;
import com.soltedex.connect.server.lib.EmailUrl;

public class IncludeUrlMacro extends Macro {

  public static final String TAG = "includeUrl";

  public IncludeUrlMacro() {
  }

  public VArray<Object> getBasicFields() {
    return new VArray<Object>(0);
  }

  public String calculate() {
      if (Debug.CFV.isEnabled()) {
          Debug.CFV.println(TAG+".fetch()");
          Debug.CFV.println("no param");
      }
      return "";
  }

  /**
   * Replace embedded content with content fetched from the provided url.
   * @param url              reference to content 
   * @return                 new content, or the url itself if the content could not be fetched
   */
  public String calculate(String url) {
      if (Debug.CFV.isEnabled()) {
          Debug.CFV.println(TAG+".fetch("+url+")");
          Debug.CFV.println("single param: "+url);
      }
      // Describes a plain fetch: the content is not parsed for tags, is not dynamic and is not an
      // attachment.
      EmailUrl emailurl = new EmailUrl();
      emailurl.setUrl(url);
      emailurl.setParsableContent(false);
      emailurl.setIsDynamic(false);
      emailurl.setIsAttachment(false);

      // Default result, so a failed fetch leaves the URL string in the content rather than null.
      String sContent = url;
      PreparedContent pContent = ContentCache.getInstance().get(emailurl);
      if(pContent != null) {
          sContent = pContent.getPreparedContentAsString();
      } else {
          Debug.CF.println("Error fetching content for "+ TAG+" tag for url: "+url);
          // Reported on both the debug channel and standard output.
          System.out.println("Error fetching content for "+ TAG+" tag for url: "+url);
      }
      return sContent;
  }
}
