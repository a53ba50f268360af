/*
 * Builds a randomized test conversion for a link context, sends it as an HTTP request, and logs
 * what was sent and any cookies returned. handle picks a cookieless path or a cookie path using
 * configured probabilities. Both paths call createConversion, which runs addTotal, addInvoice,
 * addEmail and addInterest in turn, each adding its field with its own configured chance. Both
 * then hand the conversion to sendOutConversion. The static useDatabase flag, read once at class
 * load, decides whether the email and cookies come from database tables or are skipped or taken
 * from the request.
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.http.HttpException;
import com.soltedex.connect.common.http.HttpUrl;
import com.soltedex.connect.common.http.ProxyHost;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LinkContext;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.tracker.Cookie;

import java.net.MalformedURLException;

public class ConversionTesterServiceHandler extends CRMObject implements ServiceHandler
{

  private VCLogger logger = VCLogger.getInstance();

  /**
   * The methods below copy this into locals but read every setting through VCConfig's static
   * getters.
   */
  private VCConfig config = VCConfig.getInstance();

  /**
   * Set once in the static block, so changing DatabaseAccess later has no effect until the class
   * is loaded again.
   */
  private static boolean useDatabase;

  static
  {
    VCConfig.getInstance();
    useDatabase = VCConfig.getBoolean("DatabaseAccess");
  }

  public void handle(ServiceRequest req)
  {
    // The cast below depends on this check; another request type would otherwise fail with a
    // ClassCastException.
    Debug.kcassert(req instanceof ConversionTesterServiceRequest);

    // While the system is flushing, the request is dropped and nothing is built, sent or logged.
    if (SystemSync.isFlushing()) return;

    ConversionTesterServiceRequest ctsr = (ConversionTesterServiceRequest) req;

    double rand = Math.random();
    double beginRang = 0;
    VCConfig.getInstance();
    double endRang = VCConfig.getDouble("CT.NoCookie");

    // Math.random() returns a value in [0, 1), so this holds with probability close to endRang; a
    // draw of exactly 0 goes to the cookie path. Example: CT.NoCookie = 0.2 sends about one
    // request in five without cookies, and a value of 1 or more sends almost all of them that way.
    if (rand > beginRang && rand < endRang)
    {
      noCookieConversion(ctsr);
    }
    else
    {
      cookieConversion(ctsr);
    }
  }

  // conversion without any cookie
  private void noCookieConversion(ConversionTesterServiceRequest ctsr)
  {
    LinkContext ctx = ctsr.getLinkContext();

    VcConversion vcConversion = createConversion(ctx);

    sendOutConversion(vcConversion);
  }

  // conversion with cookies:
  // a) with customer id only;b) with all the cookies from vc cookie
  private void cookieConversion(ConversionTesterServiceRequest ctsr)
  {
    LinkContext ctx = ctsr.getLinkContext();

    double rand = Math.random();
    double beginRang = 0;
    VCConfig.getInstance();
    double endRang = VCConfig.getDouble("CT.CustomerCookieOnly");

    long customerId = ctx.getCustomerId();

    VcConversion vcConversion = createConversion(ctx);

    // Same draw pattern as in handle: CT.CustomerCookieOnly = 0.3 picks case a) about 30% of the
    // time. Case a) is the only branch here that sets the customer id, which sendOutConversion
    // needs before it logs returned cookies.
    if (rand > beginRang && rand < endRang)
    { // case a)
      vcConversion.setCustomerId(customerId);
      Cookie cookie = new Cookie();
      cookie.setName("kc_customer");
      cookie.setValue(String.valueOf(customerId));

      vcConversion.addCookie(cookie);
    }
    else
    { // case b)
      // The whole context is attached, not only the customer id.
      vcConversion.setContext(ctx);
      // With database access, cookies stored for this customer in the VC cookie table replace
      // those in the request; without it, the request's own cookie array is passed through.
      if (useDatabase)
      {
        VArray vcCookieRows = VcCookieTable.getInstance().getRowsByCustomerId(customerId);
        for (int i = 0; i < vcCookieRows.size(); i++)
        {
          VcCookieRow row = (VcCookieRow) vcCookieRows.elementAt(i);

          Cookie cookie = new Cookie();
          cookie.setName(row.getName());
          cookie.setValue(row.getValue());

          vcConversion.addCookie(cookie);
        }
      }
      else
      {
        vcConversion.setCookies(ctsr.getCookies());
      }
    }

    sendOutConversion(vcConversion);

  }

  /**
   * All four optional fields come from independent random draws, so a conversion can end up with
   * none of them.
   */
  private VcConversion createConversion(LinkContext lct)
  {
    VcConversion conversion = new VcConversion();

    addTotal(conversion);

    addInvoice(conversion);

    addEmail(conversion, lct.getCustomerId());

    addInterest(conversion);

    return conversion;
  }

  private void addTotal(VcConversion conversion)
  {
    double rand = Math.random();
    double beginRang = 0;
    VCConfig config = this.config;
    double endRang = VCConfig.getDouble("CT.IncludeTotalValue");

    if (rand > beginRang && rand < endRang)
    {
      VCConfig config1 = this.config;
      long lowEnd = VCConfig.getLong("CT.TotalValueLowEnd");
      VCConfig config2 = this.config;
      long highEnd = VCConfig.getLong("CT.TotalValueHighEnd");
      rand = Math.random();
      // Picks a value from lowEnd up to just under highEnd, truncated toward zero. Example: lowEnd
      // 10, highEnd 110, rand 0.5 gives 10 + 50 = 60.
      long totalValue = lowEnd + (long) (rand * (highEnd - lowEnd));
      conversion.setTotalValue(totalValue);

    }
  }

  private void addInvoice(VcConversion conversion)
  {
    double rand = Math.random();
    double beginRang = 0;
    VCConfig config = this.config;
    double endRang = VCConfig.getDouble("CT.IncludeInvoice");

    if (rand > beginRang && rand < endRang)
    {
      // Gives an invoice number from 0 to 99,999,999, sent as its decimal string.
      long invoiceLong = (long) (Math.random() * 100000000);
      String invoice = String.valueOf(invoiceLong);
      conversion.setInvoice(invoice);
    }
  }

  private void addEmail(VcConversion conversion, long customerId)
  {

    double rand = Math.random();
    double beginRang = 0;
    VCConfig config = this.config;
    double endRang = VCConfig.getDouble("CT.IncludeEmail");

    if (rand > beginRang && rand < endRang)
    {

      rand = Math.random();
      beginRang = 0;
      VCConfig config1 = this.config;
      endRang = VCConfig.getDouble("CT.OtherEmail");

      // Two nested draws: CT.IncludeEmail = 0.5 with CT.OtherEmail = 0.4 gives a generated address
      // about 20% of the time and a stored address, if found, about 30% of the time.
      if (rand > beginRang && rand < endRang)
      {
        conversion.setEmail(createEmail());
      }
      else
      {
        // Without database access, or when the customer row is missing, no email is set even
        // though this branch was chosen.
        if (useDatabase)
        {
          CustomerRow row = (CustomerRow) CustomerTable.getInstance().getRow(customerId);
          if (row != null)
          {
            conversion.setEmail(row.getEmailAddress());
          }
        }
      }

    }
  }

  private void addInterest(VcConversion conversion)
  {
    double rand = Math.random();
    double beginRang = 0;
    VCConfig config = this.config;
    double endRang = VCConfig.getDouble("CT.IncludeInterest");

    if (rand > beginRang && rand < endRang)
    {
      VCConfig config1 = this.config;
      int averageNumber = VCConfig.getInt("CT.AverageNumberOfInterest");
      // Target count from 1 to averageNumber; a value of 0 or less still gives 1.
      int numberOfinterest = 1 + (int) (Math.random() * averageNumber);
      VArray interests = InterestTable.getInstance().getRows();

      int size = interests.size();
      if (size > 0)
      {
        // Each interest row is kept with probability thresh, so about numberOfinterest rows are
        // picked. Example: target 2 over 10 rows gives thresh 0.2; a target at or above the row
        // count keeps every row.
        double thresh = (double) numberOfinterest / (double) size;

        Debug.VC.println("thresh of conversion detector to includ interest is: " + thresh);

        for (int i = 0; i < size; i++)
        {
          if (Math.random() < thresh)
          {
            InterestRow row = (InterestRow) interests.elementAt(i);
            conversion.addInterest(row.getName());
          }
        }
      }

    }
  }

  private String createEmail()
  {
    String emailName = "A";

    // Produces "A", a random number, "@", and a second random number, for example "A1234@5678",
    // with no domain part.
    long tmp = (long) (Math.random() * 100000000);
    emailName += String.valueOf(tmp);
    tmp = (long) (Math.random() * 100000000);

    emailName += "@" + String.valueOf(tmp);

    return emailName;
  }

  private void sendOutConversion(VcConversion conversion)
  {

    try
    {
      Debug.VC.println("output conversin: " + conversion);
      HttpUrl url = new HttpUrl(conversion.getUrl(), ProxyHost.NULL_PROXY);
      url.setFollowRedirects(false);

      // add all cookies
      String sCookie = conversion.getCookieString();
      // A null cookie string means no Cookie header is sent.
      if (sCookie != null)
      {
        url.addHeader("Cookie", sCookie);
        Debug.VC.println("output cookie: " + sCookie);
      }

      // The Cookie header must already be added when the response headers are read.
      String[] setCookie = url.getResponseHeaderValues("set-cookie");

      // log the conversion
      VCLogger.getInstance().log(conversion);

      // log the returned cookies for this customer
      long customerId = conversion.getCustomerId();
      // Returned cookies are logged only when the conversion has a nonzero customer id.
      if (customerId != 0)
      {
        for (int i = 0; i < setCookie.length; i++)
        {
          Cookie cookie = Cookie.createFromSetCookieString(setCookie[i]);
          if (cookie != null)
          {
            VCLogger.getInstance().log(cookie, customerId);
          }
        }
      }

    }
    catch (MalformedURLException ex)
    {
      // Both failures are printed and swallowed, and the conversion is not logged because the
      // logging step comes after the HTTP call.
      Errors.println(ex);
    }
    catch (HttpException ex)
    {
      Errors.println(ex);
    }

  }

}
