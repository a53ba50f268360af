/*
 * Page bean that adds a new body to the navigator's selected message: it offers the email clients
 * the message has not used yet and, on submit, attaches the entered body URL for the chosen
 * client.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class MessageNewContentPage
    extends NewJspPage implements OKCancelPage {
  public static final String P_CLIENT_TYPE = "client_type";
  public static final String P_BODY_URL = "body_url";

  private Campaign _mCamp = null;
  private Interaction _mInter = null;
  private Message _mMessage = null;

  public MessageNewContentPage(CampNavigator nav, HttpServletRequest request) {
    super(nav, request);

    _mCamp = nav.getCampaign();
    _mInter = nav.getInteraction();
    _mMessage = (Message) nav.getSelectedObject();
    setObject(this._mMessage);
  }

  public HtmlSelect getEmailClientList() {
    // Only clients without a body are listed, so a client that already has one is not offered
    // again.
    VArray list = _mMessage.getNotUsedEmailClientList();
    return new HtmlSelect(list);
  }

  public void setValues() throws BusinessObjectException {
    //set the body
    long email_client_id = getIntParam(P_CLIENT_TYPE);
    // The client id is read as an int and widened to long for addBody.
    String body_url = getStringParam(P_BODY_URL);

    _mMessage.addBody(email_client_id, body_url);

  }

}
