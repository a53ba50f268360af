/*
 * Admin main page with nothing to edit: updateObject always returns false and setValues reads no
 * request parameters.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class AdminMainPage extends NewJspPage {
  public AdminMainPage(NewNavigator nav, HttpServletRequest request) {
    super(nav, request);
  }

  protected boolean updateObject(UIEvent ev) { return false; }
  protected void setValues() {}
}
