/*
 * Lists departments for administration: one list is created per page and handed to the ListPage
 * base, which sorts with the comparator chosen per column and routes create and delete events
 * here. Creating a department puts a fresh Department into the navigator as the selected object.
 * Deleting lets the base class run the delete and then words its result message.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Department;
import com.soltedex.connect.common.bl.admin.DepartmentList;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class DepartmentListPage extends ListPage
{
  protected DepartmentList departmentList = new DepartmentList();

  public DepartmentListPage( AdminNavigator navigator, HttpServletRequest request)
  {
    super(navigator, request);
    setList(departmentList);
  }

  /**
   * Only column 0 can be sorted, by name; every other column gets null.
   */
  protected Compare getCompareObject( int column)
  {
    switch (column) {
    case 0:
      return new CompareByName();
    }
    return null;
  }
  public void processEvent(ListCreateObjectEvent event) {

    Department department = new Department();
    nav.setSelectedObject(department);

    // The new department is not added to the list here; the page's list is handed to it through
    // setListToAddAfterFirstSaveToDB.
    department.setListToAddAfterFirstSaveToDB(getList());

  }
   /**
        Delete the department, then set the localized message for the
        result: message type 1 is the delete confirmation, message type 2
        means the department is still referenced and cannot be deleted.
    */
  public void processEvent(ListDeleteEvent ev)
  {

    // The department is read before the base class handles the delete, so its name is still
    // available for the message afterwards.
    final Department dept = (Department)this.getList().elementAt(ev.getIndex());
    String    msg = null;

        super.processEvent(ev);

    if (ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM) {
      msg = I18n.get("admin.department.list.deleteConfirmation", loc, new Object[] {dept.getName() });
    }
    else if (ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT) {
      msg = I18n.get("admin.department.list.delete.constraint.isreferenced", loc, new Object[] {dept.getName() });
    }

    // Any other message type leaves the event's message text as it is.
    if (msg != null)
      ev.setMsgText(msg);

   }
}
