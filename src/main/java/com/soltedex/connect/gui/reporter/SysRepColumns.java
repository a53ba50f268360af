/*
 * Builds the HTML checkbox list for choosing report columns, with the initial selection taken from
 * the d query parameter as a bit mask.
 */
package com.soltedex.connect.gui.reporter;

import javax.servlet.http.HttpServletRequest;

public class SysRepColumns extends SystemInstancesReport {
  public SysRepColumns(HttpServletRequest request) {
    super(request);
    displayColumnMask =  getLongParam("d");
  }

  protected void setDisplayColumnMask(long columns) { displayColumnMask = columns; }

  protected void addDefaultTableAttributes() { }

  public String getHTML() {
    String res = "";
    // val is the mask bit for column i and doubles each pass (1, 2, 4, ...); a box is checked when
    // its bit is set, so a mask of 5 checks columns 0 and 2.
    long val = 1;
    long hiddenVal = 0;
    String checked = "";

    for( int i = 0; i < columnAttributes.size(); i++) {
      if( val == val) { // every column is listed in UI
        if( val == (val & displayColumnMask)) {
          checked = " CHECKED";
        } else {
          checked = "";
        }

        res = res + "<INPUT TYPE=checkbox NAME=\"Meas\"" + " VALUE=" + val + checked;
        res = res + ">";
        res = res + columnAttributes.getTitle(i) + "<BR>";
        res = res + "\n";
      } else if( val == (val & displayColumnMask)) { // hidden column
        hiddenVal += val;
      }

      val *= 2;
    }

    res = res + "<INPUT TYPE=HIDDEN NAME=hiddenVal VALUE=" + hiddenVal + "> \n";

    return res;
  }
}
