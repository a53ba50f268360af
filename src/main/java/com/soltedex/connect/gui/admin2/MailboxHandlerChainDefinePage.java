/*
 * Lets the user choose which reply handlers of the selected mailbox are activated. The list comes
 * from getReplyHandlers(true), and each row is a checkbox named "index" whose value is its list
 * position, checked when the handler is activated in the database. setValues passes the positions
 * of the submitted checkboxes to setActivated.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Mailbox;
import com.soltedex.connect.common.bl.conversation.MailboxReplyHandler;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

 public class MailboxHandlerChainDefinePage extends ListPage implements OKCancelPage {

  protected Mailbox _mMailbox = null;


  public MailboxHandlerChainDefinePage( AdminNavigator nav, HttpServletRequest request ) {
    super(nav,request);
    this._mMailbox = (Mailbox)nav.getSelectedObject();
    setObject(_mMailbox);
    setList(_mMailbox.getReplyHandlers(true));
  }


  @Override
  protected void setValues() throws BusinessObjectException
  {
    // Positions arrive as the values of checked "index" boxes, so unchecked handlers are absent
    // from the array.
    _mMailbox.getReplyHandlers(false).setActivated(getArrayIntParam("index"));
  }


  /**
   * return the checkbox HTML for the reply handler at the given index
   *
   */
  public String getHtmlSelected(int index) {

     // The index must lie within the list built in the constructor.
     MailboxReplyHandler mailboxReplyHandler = (MailboxReplyHandler)getList().elementAt(index);

     Debug.kcassert (null != mailboxReplyHandler);

     boolean checked = mailboxReplyHandler.isActivatedInDB();

     boolean disabled = false;
     return getHtmlNameValue("index",index, checked,disabled);

   }

}
