/*
 * Backs the admin page that edits one SMPP server profile and lists its senders. The constructor
 * takes the server from the navigator, shares its sender list with the navigator and seeds the
 * form strings from the server. Event handlers take the form over through callSetValues or
 * updateObject; setValues copies request parameters into those strings and onto the server,
 * rejects a name used by another server and marks a server with empty required fields as
 * incomplete. Each failure is an exception whose message is a key, and alertMessage turns that key
 * into a localized alert or confirmation and returns whether the page may move on.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.admin.SmppSenderList;
import com.soltedex.connect.common.bl.admin.SmppSenderObj;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.text.Collator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class SmppProfilePage extends ListPage {
  public static final String HOSTNAME = "hostName";
  public static final String NAME = "name";
  public static final String SERVER_PORT = "serverPort";
  public static final String RECV_PORT = "recvPort";
  public static final String USER_LOGIN = "userLogin";
  public static final String PASSWORD = "password";
  public static final String NUM_MSGS_PER_SEC = "numMsgsPerSec";
  public static final String NUMBER_OF_CONN = "numOfConn";
  public static final String KEEP_ALIVE_INTERVAL = "keepAliveInterval";
  public static final String SERVERLIST = "serverlist";
  public static final String VERSION = "version";

  /**
   * Radio values for the version choice; they differ from the SmppServerRow version constants the
   * server stores, so getHtmlSmppVersion and setValues map between the two.
   */
  public static final int SMPP_VERSION_3_3 = 1;
  public static final int SMPP_VERSION_3_4 = 2;

  /**
   * Keys thrown as exception messages by setValues and matched by text in alertMessage.
   */
  private static final String SMPPSERVER_SAME_NAME          = "SMPPSERVER_SAME_NAME";
  private static final String SMPPSERVER_SAME_HOSTNAME      = "SMPPSERVER_SAME_HOSTNAME";
  private static final String SMPPSERVER_SAME_NAME_DELETED     = "SMPPSERVER_SAME_NAME_DELETED";
  private static final String SMPPSERVER_SAME_HOSTNAME_DELETED = "SMPPSERVER_SAME_HOSTNAME_DELETED";
  private static final String SMPPSERVER_PORT_MUST_BE_NUMBER   = "SMPPSERVER_PORT_MUST_BE_NUMBER";
  private static final String SMPPSERVER_MAX_MSGS_MUST_BE_NUMBER   = "SMPPSERVER_MAX_MSGS_MUST_BE_NUMBER";
  private static final String SMPPSERVER_MAX_CONN_MUST_BE_NUMBER   = "SMPPSERVER_MAX_CONN_MUST_BE_NUMBER";
  /**
   * Thrown as a message and compared by exact text in alertMessage, like the keys above.
   */
  private static final String SMPPSERVER_MISSING_ATTRIBUTES = "Not all required attributes are specifed";
  private static final String EMPTY_SERVERLIST = "EMPTY_SERVERLIST";
  public static final String INVALID_SERVERLIST = "INVALID_SERVERLIST";

  private SmppServer smppServer = null;
  private SmppSenderList smppSenderList = null;
  private SmppSenderObj smppSenderObj = null;
  /**
   * Taken once when the page is built; CompareBySenderAddress collates sender addresses for this
   * locale.
   */
  private Locale locale = Localizer.getBrowserLocale();

  /**
   * Last host name and name taken from the form, kept so alertMessage can quote them in the
   * duplicate alert.
   */
  private String _mSmppHostname = null;
  private String _mSmppName = null;

  /**
   * Form values as strings; they start as "" and stay so when the navigator has no server, else
   * the constructor seeds them from the server and setValues overwrites them.
   */
  private String name = "";
  private String hostName = "";
  private String serverPort = "";
  private String loginName = "";
  private String password = "";
  private String maxConn = "";
  private String maxMsgsPerSec = "";
  private String serverList = "";

  public SmppProfilePage(final AdminNavigator nav, final HttpServletRequest request) {
    super(nav, request);

    // set up the object
    smppServer = nav.getSmppServer();
    if (smppServer != null) {
      // set SMPP sender list from the current SMPP server
      smppSenderList = smppServer.getSenders();
      // Stored in the navigator so SmppSenderDefinePage reads and extends this same list.
      nav.setSmppSenderList(smppSenderList);
      setList(smppSenderList);
      setObject(smppServer);

      name = smppServer.getName();
      hostName = smppServer.getHostName();
      serverPort = smppServer.getServerPort();
      loginName = smppServer.getLoginName();
      password = smppServer.getPassword();
      serverList = smppServer.getSenderList(false);
    }
  }

  private void validateDate() throws BusinessObjectException {
  }

  /**
   * Returns the HTML for the SMPP version choice of the given type,
   * checked when it matches the server's current version.
   */
  public String getHtmlSmppVersion(int type) {
    // The radio type uses this page's constants while the server holds SmppServerRow's, so each
    // pair is matched on its own; any other type comes out unchecked.
    boolean checked = false;
    if (type == SMPP_VERSION_3_3 &&
        smppServer.getSmppVersion() == SmppServerRow.SMPP_VERSION_3_3) {
      checked = true;
    } else if (type == SMPP_VERSION_3_4 &&
               smppServer.getSmppVersion() == SmppServerRow.SMPP_VERSION_3_4) {
      checked = true;
    }

    return getHtmlNameValue(VERSION, type, checked, false);
  }

  protected void setValues() throws BusinessObjectException {
    // Starts as this page's 3.4 constant and becomes SmppServerRow's 3.3 constant only when the
    // form picks 3.3.
    int version = SMPP_VERSION_3_4;

    // For an active server the version, name, host, port, login, password and server list keep
    // their current values; only the message rate and connection count are read from the request.
    if (!smppServer.isActiveServer()) {
      int version_type = getIntParam(VERSION);
      if (version_type == SMPP_VERSION_3_3) {
        version = SmppServerRow.SMPP_VERSION_3_3;
      }

      name = getStringParam(NAME);
      hostName = getStringParam(HOSTNAME);
      serverPort = getStringParam(SERVER_PORT);
      loginName = getStringParam(USER_LOGIN);
      password = getStringParam(PASSWORD);
      serverList =  getStringParam(SERVERLIST);
    }

    maxMsgsPerSec =  getStringParam(NUM_MSGS_PER_SEC);
    maxConn =  getStringParam(NUMBER_OF_CONN);


    // check whether the same SMPP server name already exists
    if (hostName != null || name != null) {
      if (hostName != null) {
        _mSmppHostname = hostName;
      }

      if (name != null) {
        _mSmppName = name;
      }

      // Scans every server row except this one (matched by ID) and throws on the first whose
      // trimmed name equals the trimmed entered name; the match is case-sensitive, so " Gate "
      // clashes with "Gate" but not with "gate". The row's status picks the _DELETED or plain key.
      VArray vSmppServerNames = SmppServerTable.getInstance().getSmppServerRows();
      SmppServerRow row = null;
      if (vSmppServerNames != null && vSmppServerNames.size() > 0) {
        for (int i = 0; i < vSmppServerNames.size(); i++) {
          row = (SmppServerRow)vSmppServerNames.elementAt(i);

          if (row.getID() != smppServer.getID()) {
            String sHostName = row.getHostName();
            String sName = row.getName();
            int nStatusCode = row.getStatus();
            String errorMsg = "";

            if ((sHostName != null || sName != null)) {
              if (sName != null && name!= null &&
                  name.trim().equals(sName.trim())) {
                if (nStatusCode != MasterDataRow.STATUS_DELETED)  {
                  errorMsg = SMPPSERVER_SAME_NAME;
                } else {
                  errorMsg = SMPPSERVER_SAME_NAME_DELETED;
                }
              }
            }

            if (errorMsg.length() > 0) {
              throw new BadValueException(errorMsg);
            }
          } // row.getID() != smppServer.getID
        } // for
      } // vSmppServerNames != null
    }

    smppServer.setSmppVersion(version);
    smppServer.setName(name);
    smppServer.setHostName(hostName);
    // convertTextAreaString throws a BadValueException carrying localized text when the list holds
    // a semicolon, before port, login or limits are set.
    smppServer.setServerList(convertTextAreaString(serverList));

    // Each numeric setter runs in its own try so one bad value does not stop the others; a later
    // failure replaces an earlier one, so a bad port plus a bad connection count throws the
    // connection key.
    BadValueException badNumberException = null;
    try {
      if (serverPort != null && serverPort.length() > 0) {
        smppServer.setServerPort(serverPort);
      }
    } catch (NumberFormatException e) {
      badNumberException =
        new BadValueException(SMPPSERVER_PORT_MUST_BE_NUMBER);
    }


    smppServer.setLoginName(loginName);
    smppServer.setPassword(password);
    try {
      if (maxMsgsPerSec != null && maxMsgsPerSec.length() > 0) {
        smppServer.setNumMsgsPerSec(maxMsgsPerSec);
      }
    } catch (NumberFormatException e) {
      badNumberException =
        new BadValueException(SMPPSERVER_MAX_MSGS_MUST_BE_NUMBER);
    }

    try {
      if (maxConn != null && maxConn.length() > 0) {
        smppServer.setMaxConnAllowed(maxConn);
      }
    } catch (NumberFormatException e) {
      badNumberException =
        new BadValueException(SMPPSERVER_MAX_CONN_MUST_BE_NUMBER);
    }

    if (badNumberException != null) throw badNumberException;

    //Users may leave required attributes of a new SMPP server empty so
    //that senders can still be added to it; in that case the server's
    //status is set to incomplete.
    if(name.equals("") || hostName.equals("") || serverPort.equals("") ||
       loginName.equals("") || password.equals("") || smppServer.getSenders().size() == 0) {
      // The incomplete status is set before the throw, so the server keeps it even though the call
      // fails; a server with no senders counts as incomplete too.
      smppServer.setStatus(SmppServerRow.STATUS_INCOMPLETE);
      throw new BadValueException(SMPPSERVER_MISSING_ATTRIBUTES);
    }

    //keep an active status as it is, since this method is called
    //every time before the page changes.
    if(smppServer.getStatus() != SmppServerRow.STATUS_ACTIVE) {
        smppServer.setStatus(SmppServerRow.STATUS_INACTIVE);
    }
  }

  /**
   * Process the UpdateAndGoEvent for this page
   */
  public void processEvent(UpdateAndGoEvent ev) {
    // Without this function permission the user is alerted with the MODIFY_SMPP_PERMISSION key and
    // nothing is saved.
    if ( !isFunctionAllowed(13L) ) {
      ev.alertAndStay(User.MODIFY_SMPP_PERMISSION);
      return;
    }

    // save the SMPP server
    updateObject(ev);
  }

  /**
   * Process the ListCreateEvent for this page Create a new SMPP sender and
   * attach it to this SMPP server
   */
  public void processEvent(ListCreateObjectEvent ev) {
    // validate this SMPP server before creating the sender
    try {
      // The server's form values are taken over first; the new sender is then built for this
      // server.
      callSetValues(ev, false);
      smppSenderObj = new SmppSenderObj(smppServer);
    } catch (BusinessObjectNotCreatedException ex) {
      Debug.kcassert(false, "couldn't create smpp sender object");
    }

    // The navigator carries the new sender to the sender page, and the sender is given this page's
    // list to join after its first save to the database.
    nav.setSelectedObject(smppSenderObj);
    smppSenderObj.setListToAddAfterFirstSaveToDB(getList());
  }

  /**
   * Process a <code>GoNoUpdateEvent</code>
   *
   * Only takes over the entered values; nothing is saved here.
   */
  public void processEvent(GoNoUpdateEvent ev) {
    callSetValues(ev, false);
  }

  public void processEvent(ListDeleteEvent ev) {
    // take over the entered values first
    if (!callSetValues(ev, false)) {
      return;
    }

    // check that there is atleast one sender defined
    if (!smppServer.isStatusIncomplete() && smppSenderList.size() == 1) {
      // A complete server must keep at least one sender, so the last one cannot be removed; an
      // incomplete server may lose it.
      String msg = I18n.get("admin.configuration.smpp.profile.delete.minimal",
                            loc, new Object[0]);
      ev.alertAndStay(msg);
      return;
    }

    // check that the SMPP sender can be deleted
    SmppSenderObj obj = (SmppSenderObj) smppSenderList.elementAt(ev.getIndex());

    // The sender is removed from the list and its row marked deleted only after the user confirms;
    // otherwise an error alert is shown.
    if (obj.canDelete()) {
      // confirm
      if (ev.confirm(I18n.get("admin.configuration.smpp.profile.sender.deleteConfirmation",
                             loc, new Object[0]))) {
        // delete the smpp sender
        smppSenderList.deleteElement(ev.getIndex(), false);
        obj.getSmppSenderRow().setStatus(MasterDataRow.STATUS_DELETED); // set field to be deleted
      }
    } else {
      ev.alert(I18n.get("admin.configuration.smpp.profile.delete.sender.error", loc, new Object[0]));
    }
  }

  /**
   * Returns true to let the event go on and false to keep the user on this page; GoNoUpdateEvent
   * always goes on without a message.
   */
  protected boolean alertMessage(UIEvent ev, Exception ex) {


    // always silently return to the list page
    if (ev instanceof GoNoUpdateEvent) {
      return true;
    }

    // if a required attribute of a new server is missing, tell the user
    // which one
    if (smppServer.isNewObject() && ex.getMessage().equals(SMPPSERVER_MISSING_ATTRIBUTES)) {
      // For a new server only the first empty item is reported, checked in the order name, host,
      // port, login, password, senders; the sender check is skipped when the next page is the
      // sender definition page.
      String msg = "";

      //Check which attribute was empty.
      if(name.equals("")) {
        msg += I18n.get("admin.configuration.smpp.profile.server.name.empty", loc, new Object[0]);
	String next_page = ev.getNextPage();
	// Moving to the advanced or TLV page needs a name, so the user is only alerted and stays.
	if (next_page.equals("smppAdvn.jsp") || next_page.equals("smppServerTLVs.jsp")){
	  msg =  I18n.get("admin.configuration.smpp.profile.server.name.empty.next", loc, new Object[0]);
	  ev.alertAndStay(msg);
	  return false;
	} 
	else {
	  // Both outcomes of this confirmation return false, so the event stops.
	  if (!ev.confirm(msg, UIEvent.STAY_IF_OK) && ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL) {
            return false;
          }
	  return false;
        }
	 
      } else if(hostName.equals("")) {
        msg += I18n.get("admin.configuration.smpp.profile.server.hostname.empty", loc, new Object[0]);
      } else if(serverPort.equals("")) {
        msg += I18n.get("admin.configuration.smpp.profile.server.port.empty", loc, new Object[0]);
      } else if(loginName.equals("")) {
        msg += I18n.get("admin.configuration.smpp.profile.server.login.empty", loc, new Object[0]);
      } else if(password.equals("")) {
        msg += I18n.get("admin.configuration.smpp.profile.server.password.empty", loc, new Object[0]);
      } else if(smppServer.getSenders().size() == 0 && !ev.getNextPage().equals("smppSenderDefine.jsp") ) {
        // don't get senders from table.  It may not have been processed if not previously saved.
        msg += I18n.get("admin.configuration.smpp.profile.server.senders.empty", loc, new Object[0]);
      }

      if(msg.length() > 0) {
        msg += I18n.get("admin.configuration.smpp.profile.server.empty.suffix", loc, new Object[0]);
        // The user is asked whether to go on; confirming returns true, cancelling returns false,
        // and any other response falls through to true.
        if(ev.confirm(msg, UIEvent.STAY_IF_CANCEL)) {
        	return true;
		}
		if (ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL) {
	  		return false;
		}
      }
    }

    // Based upon the error message, encapsulate more meaningful message.
    else {
      // Reached for an existing server or any message other than the missing-attributes one; an
      // existing server with empty fields matches none of these keys and returns true.
      if (ex.getMessage().equals(SMPPSERVER_SAME_NAME) ||
          ex.getMessage().equals(SMPPSERVER_SAME_NAME_DELETED) ||
          ex.getMessage().equals(SMPPSERVER_SAME_HOSTNAME) ||
          ex.getMessage().equals(SMPPSERVER_SAME_HOSTNAME_DELETED)) {

        String sAlertStr = I18n.get("admin.configuration.smpp.profile.server.same.suffix", loc, new Object[0]);
        if (ex.getMessage().equals(SMPPSERVER_SAME_NAME) || ex.getMessage().equals(SMPPSERVER_SAME_NAME_DELETED)) {
            sAlertStr += " "+ I18n.get("admin.configuration.smpp.profile.server.same.name", loc, new Object[0]) + " " + _mSmppName;
        } else {
            // The name case quotes _mSmppName and the host name case quotes _mSmppHostname, then
            // the deleted or plain suffix follows.
            sAlertStr +=  I18n.get("admin.configuration.smpp.profile.server.same.hostname", loc, new Object[0]) + "  '" + _mSmppHostname;
        }

        if (ex.getMessage().equals(SMPPSERVER_SAME_NAME_DELETED) ||
            ex.getMessage().equals(SMPPSERVER_SAME_HOSTNAME_DELETED))  {
                sAlertStr += I18n.get("admin.configuration.smpp.profile.server.same.exists.deleted", loc, new Object[0]);
        } else {
                sAlertStr += I18n.get("admin.configuration.smpp.profile.server.same.exists", loc, new Object[0]);
        }
        ev.alertAndStay(sAlertStr);
        return false;
      } else if (ex.getMessage().equals(SMPPSERVER_PORT_MUST_BE_NUMBER)) {
        String sAlertMsg = I18n.get("admin.configuration.smpp.profile.server.port.not.number", loc, new Object[0]);
        ev.alertAndStay(sAlertMsg);
        return false;
      } else if (ex.getMessage().equals(SMPPSERVER_MAX_MSGS_MUST_BE_NUMBER)) {
        String sAlertMsg = I18n.get("admin.configuration.smpp.profile.server.max.msg.not.number", loc, new Object[0]);
        ev.alertAndStay(sAlertMsg);
        return false;
      } else if (ex.getMessage().equals(SMPPSERVER_MAX_CONN_MUST_BE_NUMBER)) {
        String sAlertMsg = I18n.get("admin.configuration.smpp.profile.server.max.conn.not.number", loc, new Object[0]);
        ev.alertAndStay(sAlertMsg);
        return false;
      } else if (ex.getMessage().equals(INVALID_SERVERLIST)) {
        String sAlertMsg = I18n.get("admin.configuration.smpp.define.error.invalid.server.list", loc, new Object[0]);
        ev.alertAndStay(sAlertMsg);
        return false;
      } else if (ex.getMessage().equals(I18n.get("admin.configuration.mailfarm.define.add.constraint.semicolon", loc, new Object[0]))) {
        ev.alertAndStay(ex.getMessage());
        return false;
      }
    }

    // Any unrecognized message lets the event go on.
    return true;
  }

  /**
   * Get Server List string for TextArea
   */
  public String getTextAreaString() {
    return smppServer.getDisplayServerList(false);
  }

  /**
   * convert "\n" from textArea into ';'
   */
   public String convertTextAreaString(String stringVal) throws BadValueException {
     // Joins the text area lines with ';' after trimming the whole text and each line; "h1\r\n h2
     // " becomes "h1;h2", a blank-only middle line gives "h1;;h2", and "" returns "". A semicolon
     // in the input is rejected, since it is the separator.
     StringBuffer sb = new StringBuffer();
     if (!stringVal.equals("")) {
       stringVal = stringVal.trim();

       if (stringVal.indexOf(';') != -1) {
         throw new BadValueException(I18n.get("admin.configuration.mailfarm.define.add.constraint.semicolon", loc, new Object[0]));
       }
       StringTokenizer values = new StringTokenizer(stringVal, "\n\r");

       if (values.hasMoreTokens()) {
         sb.append(values.nextToken().trim());
       }

       while (values.hasMoreTokens()) {
         sb.append(';');
         sb.append(values.nextToken().trim());
       }
     }
     return sb.toString();
   }

  /**
   * Only column 0 (sender address) is sortable; other columns get null.
   */
  protected Compare getCompareObject(int column) {
    switch (column) {
      case 0:
        return new CompareBySenderAddress();
      default:
        return null;
    }
  }

  public class CompareBySenderAddress implements Compare {
    public int compare(Object obj1, Object obj2) {
      Debug.kcassert(obj1 != null);
      Debug.kcassert(obj2 != null);

      String senderAddress1 = ((SmppSenderObj)obj1).getSenderAddress();
      String senderAddress2 = ((SmppSenderObj)obj2).getSenderAddress();

      // Both addresses are upper-cased before collation so the order ignores letter case; a
      // collator is fetched on each comparison.
      Collator jpCollator = Collator.getInstance(locale);
      return jpCollator.compare(senderAddress1.toUpperCase(),
                                senderAddress2.toUpperCase());
    }
  }

}
