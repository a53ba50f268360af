/*
 * Imports wireless domains from an XML file at a URL entered in the "name" field. On OK,
 * processEvent checks that the URL is not empty and ends in ".xml". It then fetches the file
 * through the configured proxy, decodes the bytes using the HTTP header charset, and hands the
 * text to EmailClientParser. The parsed rows replace wirelessdomains, which getImportedDomainList
 * exposes. Any failure while fetching or parsing is converted to a ParseException so that it shows
 * the generic parse-error alert.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.content.ContentDecoder;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.emailclient.EmailClientParser;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKButtonEvent;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;

import javax.servlet.http.HttpServletRequest;

public class WirelessDomainImportPage
  extends ListPage
  implements OKCancelPage
  {
  private DataRowArray wirelessdomains = new DataRowArray();
  /**
   * The proxy is looked up once per class load from the "GuiContent" configuration and shared by
   * all instances.
   */
  private static Proxy proxyContent = URLLink.getProxyFromConfig ("GuiContent");

  public WirelessDomainImportPage( AdminNavigator navigator, HttpServletRequest request )
    {
    super( navigator, request );
   }

  /**
   * Empty because processEvent reads the request itself.
   */
  public void setValues()
    {
    }


  public void processEvent( OKButtonEvent event )
    {
    String url = getStringParam("name");

    // verify no empty string
    if(url.equals(""))
    {
    BusinessObjectException boe = new BusinessObjectException(I18n.get("admin.configuration.wireless.domain.import.empty",
      loc, new Object[0]));
    alertMessage(event, boe);
    }
    //verify the name ends in .xml
    else if(!validateXMLFilename(url))
    {
    BusinessObjectException boe = new BusinessObjectException(I18n.get("admin.configuration.wireless.domain.import.invalid",
     loc, new Object[0]));
    alertMessage(event, boe);
    }
    else
    {
    EmailClientParser emailClientParser = EmailClientParser.getInstance();
    try
    {
    // The connection is opened before the body is fetched so the charset can be read from the
    // response headers.
    HttpURLConnection urlconn = URLLink.fetchURL (
          url,
          proxyContent);
        urlconn.connect ();

        String headerCharset = URLLink.getHttpCharset (urlconn);

        byte[] contentBytes = URLLink.fetchURLBytes (urlconn);

        String content = null;
        // Zero bytes throw an IOException, which the catch below turns into a parse-error alert.
        // Null bytes leave content null when it reaches the parser.
        if (contentBytes != null)
        {
          content = ContentDecoder.getContentString (contentBytes, headerCharset,
            2, null);

      //reject empty content
      if( contentBytes.length == 0 )
        throw new IOException("Zero-length content");
    }
      // The previous import is replaced even when this result is empty.
      wirelessdomains =emailClientParser.getWirelessDomainParsedData(content);
      // ensure we get some content
      if(wirelessdomains.size() ==0)
      {
      BusinessObjectException boe = new BusinessObjectException(I18n.get("admin.configuration.wireless.domain.import.exist",
      loc, new Object[0] ));
      alertMessage(event, boe);
      }
    }
    catch( Exception e )
      {
      // Every failure, from the network or the parser, is rewrapped so alertMessage shows the
      // parse-error alert rather than the raw message.
      alertMessage( event, new ParseException(e.getMessage()) );
      }
      }
    }

  public String getHtmlContent()
    {
    return getHtmlName( "name" );
    }

  protected boolean alertMessage(UIEvent ev, Exception ex)
    {
    if( ex instanceof ParseException )
      {
      ev.alertAndStay( I18n.get("admin.configuration.wireless.domain.parse.error", loc, new Object[0]) );
      return false;
      }
    return super.alertMessage(ev, ex);
    }


  public DataRowArray getImportedDomainList()
    {
    return wirelessdomains;
    }



  /**
   * The suffix check ignores case: "domains.XML" passes, while "domains.xml.txt" does not.
   */
  private boolean validateXMLFilename( String fname )
    {
    if(fname.toLowerCase().endsWith(".xml"))
      return true;
    return false;
    }
}
