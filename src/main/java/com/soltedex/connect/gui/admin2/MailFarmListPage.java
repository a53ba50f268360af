package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.MailFarm;
import com.soltedex.connect.common.bl.admin.MailFarmList;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * The MailFarm List page
 *
 */
public class MailFarmListPage extends ListPage {

  protected MailFarmList mailfarmList = new MailFarmList(nav.getUser());

  /**
   * Constructor
   *
   */
  public MailFarmListPage(AdminNavigator navigator, HttpServletRequest request) {
    super(navigator, request);
    setList(mailfarmList);
  }

  /**
   * Provide the class Compare to use when sorting column n
   *
   */
  @Override
  protected Compare getCompareObject(int column) {
    // Columns other than 0 to 2 return null.
    switch (column) {
      case 0 : // Name column
        return new CompareByName();
      case 1 :
        return this.mailfarmList.new CompareBySeverList();
      case 2 :
        return this.mailfarmList.new CompareByTLSCapable();
    }
    return null;
  }

  /**
   * Called when adding a new mailfarm
   * Create a new mailfarm and set it in the navigator
   * The mailfarm is added to the list after its first save
   */
  @Override
  public void processEvent(ListCreateObjectEvent event) {
    // The new farm is not in the list yet. It is added to the list only after its first save.
    MailFarm mailfarm = new MailFarm();
    nav.setSelectedObject(mailfarm);
    mailfarm.setListToAddAfterFirstSaveToDB(getList());
  }

  /**
   * Called when deleting a mailfarm
   *
   */
  @Override
  public void processEvent(ListDeleteEvent ev) {
    MailFarm mailfarm = ((MailFarm) getList().elementAt(ev.getIndex()));
    String msg = null;
    // The superclass sets the message type. Type 1 asks for confirmation and type 2 reports a
    // failed delete; each gets a message naming the farm.
    super.processEvent(ev);
    if (ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM) {
      msg =
        I18n.get(
          "admin.configuration.mailfarm.list.deleteConfirmation",
          loc,
          mailfarm.getName());
    }
    else {
      if (ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT)
        msg =
          I18n.get(
            "admin.configuration.mailfarm.list.delete.error",
            loc,
            mailfarm.getName());
    }
    if (msg != null)
      ev.setMsgText(msg);
  }
}
