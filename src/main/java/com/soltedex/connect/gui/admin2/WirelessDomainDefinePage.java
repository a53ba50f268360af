/*
 * Defines a new wireless domain on the EmailClient selected in the navigator. setValues reads the
 * "name" parameter and rejects it if it is empty or its domain already exists; otherwise it writes
 * the value to the object as both name and domain name. Failures travel as
 * BusinessObjectException. alertMessage recognises them by comparing the exception message with
 * the two stored strings.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.EmailClient;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class WirelessDomainDefinePage
  extends ListPage
  implements OKCancelPage
  {
  EmailClient wirelessDomain;
  private String _mdomainName = null;

  /**
   * These texts double as markers: alertMessage matches exception messages against them to pick
   * the alert to show.
   */
  private final String DOMAIN_NAME_ALREDY_EXIST = I18n.get("admin.configuration.wireless.domain.define.exists.simple", loc, new Object[0]);
  private final String DOMAIN_NAME_NULL = I18n.get("admin.configuration.wireless.domain.define.empty", loc, new Object[0]);

  public WirelessDomainDefinePage( AdminNavigator navigator, HttpServletRequest request )
    {
    super( navigator, request );
    wirelessDomain = (EmailClient) navigator.getSelectedObject();
    setObject( wirelessDomain );
    }

  @Override
  protected void setValues() throws BusinessObjectException
    {
    String domainName = this.getStringParam("name");

    //Check for the domain name value string and it should not be empty
    if(domainName.equals(""))
    throw new BusinessObjectException(this.DOMAIN_NAME_NULL);
    // The name is stored before the duplicate check so the "exists" alert can name the domain.
    _mdomainName = domainName;

    // see if the domain is already defined
    EmailClientRow emailclientrow = EmailClientTable.getInstance().getEmailClientByDomain(domainName);

    if (emailclientrow != null)
      {
      // A found row counts as a duplicate only if its domain equals the entered name exactly.
      if (emailclientrow.getDomain().equals(domainName))
        {
        throw new BusinessObjectException(this.DOMAIN_NAME_ALREDY_EXIST);
        }
      }

    wirelessDomain.setName(domainName);
    wirelessDomain.setDomainName(
      domainName);
    // Code 4 matches the content type WirelessDomainListPage uses for its list, and MPA support
    // starts off.
    wirelessDomain.setContentTypeCode(4);
    wirelessDomain.setMPASupport(false);
  }


  public String getHtmlDomainName()
    {
    return getHtmlNameValue( "name", wirelessDomain.getName() );
    }

    protected boolean alertMessage(UIEvent ev, Exception ex)
    {
      String sAlertStr = null;

      if (ex.getMessage().equals(this.DOMAIN_NAME_NULL))
      {
         sAlertStr = I18n.get("admin.configuration.wireless.domain.define.empty",
         loc, new Object[0]);
         ev.alertAndStay(sAlertStr);
         return false;
      }
      else if (ex.getMessage().equals(this.DOMAIN_NAME_ALREDY_EXIST))
      {
         // Unlike the stored marker text, this alert is formatted with the rejected domain name.
         sAlertStr = I18n.get("admin.configuration.wireless.domain.define.exists", loc,
       new Object[] { _mdomainName });
        ev.alertAndStay(sAlertStr);
        return false;
      }
      // Any other exception goes to the inherited handling.
      return super.alertMessage(ev, ex);
    }
  }
