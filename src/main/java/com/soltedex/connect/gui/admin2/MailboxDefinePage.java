/*
 * Edits or creates the Mailbox held as the navigator's selected object. setValues copies the form
 * fields onto it, and the getHtml methods render its current values as inputs and radio pairs. For
 * a new mailbox, each radio pair defaults to its first option. The test-connection event applies
 * the form through updateObject, then tests the mailbox and alerts the result.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Mailbox;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.server.receiver.Pop3ImapMailUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides PageFactory and PageEventListener objects for editing or
 * creating a Mailbox
 *
 */
public class MailboxDefinePage extends NewJspPage implements OKCancelPage {

  protected Mailbox mailbox = null;

  public static final String P_SSL_IND = "sslInd";
  public static final String P_SECURE_IND = "secureInd";

  public static final String P_PROTOCOL_IND = "protocolInd";

  public static final String P_HOSTNAME = "hostname";
  public static final String P_USERNAME = "username";
  public static final String P_PASSWORD = "password";
  public static final String P_PROTOCOL = "protocol";
  public static final String P_EMAIL = "email";

  /**
  * Constructor
  *
  */
  public MailboxDefinePage(AdminNavigator nav, HttpServletRequest request) {
    super(nav,request);
    mailbox = (Mailbox)nav.getSelectedObject();
    setObject(mailbox);
  }

  /**
   * Custom method to set field values on the Mailbox
   *
   */
  @Override
  protected void setValues() throws BusinessObjectException {

    String name = getStringParam("name");
    // A null or blank name stops setValues before any field changes, with the localized message
    // and code 1.
    if (name == null || name.trim().length() == 0) {
      throw new BusinessObjectException(I18n.get("admin.messages.mailbox.define.error.name",loc), 1);
    }
    mailbox.setName(name);
    mailbox.setDescription(getStringParam("description"));
    mailbox.setEmail(getStringParam("email"));

    mailbox.setHostname(getStringParam(P_HOSTNAME));
    mailbox.setUsername(getStringParam(P_USERNAME));
    mailbox.setPassword(getStringParam(P_PASSWORD));
    // The protocol is read from the radio group P_PROTOCOL_IND, which getHtmlCheckedProtocol
    // renders, not from P_PROTOCOL.
    mailbox.setProtocol(getIntParam(P_PROTOCOL_IND));
    mailbox.setSSL(getBoolParam(P_SSL_IND));
    mailbox.setSecure(getBoolParam(P_SECURE_IND));

    // New mailboxes start paused
    if (mailbox.isNewMailbox()) {
      mailbox.setStatus(0);
    }
  }

  /**
   * Renders one radio of a pair sharing P_SSL_IND. The first has value 1 and is checked when SSL
   * is on; the second has value 2 and is checked when SSL is off. For a new mailbox the first is
   * checked.
   */
  public String getHtmlCheckedSSL(boolean first) {
    boolean checked=false, disabled=false;
    int value = 1;
    if ( mailbox.isNewMailbox())  {
      checked = first;
    } else if (first)  {
      checked= mailbox.isSSL();
    } else  {
      checked = !mailbox.isSSL();
    }

    if (!first) {
      value = 2;
    }
    return getHtmlNameValue(P_SSL_IND, value, checked, disabled);
  }

   /**
    * Same pairing as getHtmlCheckedSSL, for the P_SECURE_IND group and the secure flag.
    */
   public String getHtmlCheckedSecure(boolean first) {
    boolean checked=false, disabled=false;
    int value = 1;
    if ( mailbox.isNewMailbox())  {
      checked = first;
    } else if (first)  {
      checked=mailbox.isSecure();
    } else  {
      checked=!mailbox.isSecure();
    }

    if (!first) {
      value = 2;
    }
    return getHtmlNameValue(P_SECURE_IND, value, checked, disabled);
  }


  public String getHtmlCheckedProtocol(int type) {
    boolean checked=false, disabled=false;
    int value = 1;
    // A stored protocol of 0 is treated like a new mailbox, so option 1 is checked. Example: with
    // stored protocol 2, only getHtmlCheckedProtocol(2) is checked. The rendered value is always
    // type.
    if ( (mailbox.isNewMailbox()) || (mailbox.getProtocol() == 0) ) {
      checked = (1 == type );
      value = 1;
    } else  {
      value = mailbox.getProtocol();
      checked = (type == value);
    }
    return getHtmlNameValue(P_PROTOCOL_IND, type, checked, disabled);
  }


  /**
   * Returns the name
   *
   */
  public String getHtmlMailboxName() {
    return getHtmlNameValue("name",mailbox.getName());
  }


  /**
   * Returns the description
   *
   */
  public String getHtmlMailboxDescription() {
    return getHtmlNameValue("description",mailbox.getDescription());
  }

  /**
   * The result text is fixed English, not localized, and the page stays either way.
   */
  public void processEvent(TestConnectionEvent ev) {
    updateObject(ev);
    String message = "Connection OK";
    if ( ! Pop3ImapMailUtils.testConnection(mailbox) ) {
      message = "Connection failed!";
    }
    ev.alertAndStay(message);
  }

}
