/*
 * Backs the page that defines one sender of the SMPP server chosen on the profile page. The
 * constructor takes the server, the shared sender list and the selected sender from the navigator.
 * On UpdateAndGoEvent, setValues checks the entered address against the other senders, writes
 * address, TON, NPI and description onto the sender and rejects an empty address; alertMessage
 * decides from the exception message whether to stop. If the event goes on, a sender not yet in
 * the list is added to it and registered as a dependent of the server.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.SmppSenderList;
import com.soltedex.connect.common.bl.admin.SmppSenderObj;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.MasterDataRow;

public class SmppSenderDefinePage extends ListPage {
  SmppSenderObj smppSenderObj;

  /**
   * Entered address kept so alertMessage can quote it in the duplicate alert.
   */
  private String _mSenderAddress = null;
  private SmppServer smppServer = null;
  private SmppSenderList smppSenderList = null;


  
  private String senderAddress = "";
  private static final String SENDER_SAME_NAME =      "SENDER_SAME_NAME";
  private static final String SENDER_SAME_NAME_DELETED =  "SENDER_SAME_NAME_DELETED";
  private static final String TON_NPI_MUST_BE_NUMBER = "TON_NPI_MUST_BE_NUMBER";

  public static String SENDER_ADDRESS = "sender_address";
  public static String SENDER_DESC = "sender_desc";
  public static String SOURCE_TON = "src_ton";
  public static String SOURCE_NPI = "src_npi";


  public SmppSenderDefinePage(final AdminNavigator nav,
                      final HttpServletRequest request) {
    super(nav, request);
    smppServer = nav.getSmppServer();
    // The list is the one SmppProfilePage stored, so additions here show on the profile page.
    smppSenderList = nav.getSmppSenderList();
    smppSenderObj = (SmppSenderObj) nav.getSelectedObject();
    this.setObject(smppServer);
  }

  protected void setValues() throws BusinessObjectException {
    senderAddress =  getStringParam(SENDER_ADDRESS);
    String desc =  getStringParam(SENDER_DESC);
 // check whether the same SMPP sender address already exists
    if (senderAddress != null) {
      _mSenderAddress = senderAddress;


      if (smppSenderList != null) {
        for (int i = 0; i < smppSenderList.size(); i++) {
          SmppSenderObj senderObj = (SmppSenderObj)smppSenderList.elementAt(i);
          // Other senders are matched by ID; the first whose trimmed address equals the entered
          // one, ignoring case, throws at once, so "ABC " clashes with "abc". A deleted sender
          // gives the _DELETED key.
          if (senderObj.getID() != smppSenderObj.getID()) {
            String sSenderName = senderObj.getSenderAddress();
            if ((sSenderName != null)) {
              if (sSenderName != null
                  && senderAddress.trim().equalsIgnoreCase(sSenderName.trim())) {

                int nStatusCode = senderObj.getSmppSenderRow().getStatus();
                if (nStatusCode == MasterDataRow.STATUS_DELETED) {
                  throw new BusinessObjectException(SENDER_SAME_NAME_DELETED);
                } else {
                  throw new BusinessObjectException(SENDER_SAME_NAME);
                }
              }
            }
          }
        } // for
      } // end smppSenderList
    }

    smppSenderObj.setSenderAddress(senderAddress);
    try {

       String ton = getStringParam(SOURCE_TON);
       if (ton != null && ton.length() > 0) {
         smppSenderObj.setSrcTON(ton);
       } else {
         // An empty TON or NPI is stored as "-1"; a non-numeric one raises NumberFormatException,
         // turned into the TON_NPI key.
         smppSenderObj.setSrcTON(String.valueOf(-1));
       }

       String npi =  getStringParam(SOURCE_NPI);
       if (npi != null && npi.length() > 0) {
         smppSenderObj.setSrcNPI(npi);
       } else {
         smppSenderObj.setSrcNPI(String.valueOf(-1));
       }
    } catch (NumberFormatException e) {
      throw new BusinessObjectException(TON_NPI_MUST_BE_NUMBER);
    }

    smppSenderObj.setDescription(desc);
    // The empty-address check comes after all values are written, so the sender already holds the
    // other form values when it throws.
    if (senderAddress.equals("")) {
      throw new BadValueException(I18n.get("admin.configuration.smpp.sender.error.no.address", loc, new Object[0]));
    }
  }

  /**
   * Process the UpdateAndGoEvent for this page
   */
  public void processEvent(UpdateAndGoEvent ev) {
    // When alertMessage returns true after a failure, the sender is still added below.
    try {
      setValues();
    } catch (BusinessObjectException ex) {
      if (!alertMessage(ev, ex)) {
        return;
      }
    }

    // define the SMPP sender
    if (smppSenderList.getIndexOfObject(smppSenderObj) == -1) {
      // A sender already in the list is not added twice.
      smppSenderList.addObjectToList(smppSenderObj);
      smppServer.addSenderAsDependent(smppSenderObj);
    }
  }

  /**
   * Returns false to keep the user here; duplicates and bad TON or NPI always stop, an empty
   * address stops only when the user cancels, and other cases go to the base class.
   */
  protected boolean alertMessage(UIEvent ev, Exception ex) {

    if (ex.getMessage().equals(SENDER_SAME_NAME) ||
        ex.getMessage().equals(SENDER_SAME_NAME_DELETED)) {

      String sAlertStr = I18n.get("admin.configuration.smpp.sender.same.prefix",
                                  loc, new Object[]{_mSenderAddress});
      if (ex.getMessage().equals(SENDER_SAME_NAME_DELETED)) {
        sAlertStr += I18n.get("admin.configuration.smpp.sender.same.exists.deleted", loc, new Object[0]);
      } else {
        sAlertStr += I18n.get("admin.configuration.smpp.sender.same.exists", loc, new Object[0]);
      }
      ev.alertAndStay(sAlertStr);
      return false;
    }else  if (ex.getMessage().equals(TON_NPI_MUST_BE_NUMBER)) {
      String sAlertStr = I18n.get("admin.configuration.smpp.sender.ton.npi.not.number", loc, new Object[0]);
      ev.alertAndStay(sAlertStr);
      return false;
    }else if (senderAddress.equals("")) {
      String msg = "";
      msg = I18n.get("admin.configuration.smpp.sender.empty", loc, new Object[0]);
      // The empty-address confirmation stops the event only on a cancel response.
      if ((!ev.confirm(msg, UIEvent.STAY_IF_OK)) && ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL) {
        return false;
      }
    }

    return super.alertMessage(ev, ex);
  }

}
